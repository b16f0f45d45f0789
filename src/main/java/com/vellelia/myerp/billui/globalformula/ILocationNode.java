/*
 * Exposes the location a node stands for through a single accessor.
 */
package com.vellelia.myerp.billui.globalformula;

import com.vellelia.myerp.exp.dependence.ILocation;

public interface ILocationNode {

	ILocation getLocation();
}
