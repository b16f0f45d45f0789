/*
 * Declares a factory that creates a SubOpt for an operation key.
 */
package com.vellelia.myerp.billui.uiopt;

import com.vellelia.myerp.billui.subopt.SubOpt;

public interface ISubOptFactory {
	
	SubOpt createSubOpt(String optKey);

}
