/*
 * Integer selectors 0 to 2 for the mapping functions, kept as static ints.
 */
package com.vellelia.myerp.generalcmddef;

public class CMidFunctionStubID {
	public final static int MapDictValue = 0;
	public final static int MapID2Prop = 1;

	public final static int MapProp2ID = 2;
}
