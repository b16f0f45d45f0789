/*
 * Abstract enum-style base in which each subclass supplies its property key.
 */
package com.vellelia.myerp.uicontroldesign;

import com.vellelia.myerp.common.AbstractEnum;

public abstract class EProperty extends AbstractEnum {
	
	public abstract String getPropertyKey();
}
