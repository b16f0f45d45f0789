/*
 * Subclasses the base common module unchanged, adding only a serialization version.
 */
package com.vellelia.myerp.billui.mod;

public class ModCommon extends com.vellelia.myerp.om.ModCommon {

	private static final long serialVersionUID = 1L;

}
