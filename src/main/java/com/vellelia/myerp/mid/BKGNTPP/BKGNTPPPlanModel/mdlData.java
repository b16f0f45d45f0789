/*
 * Declares an empty class with no fields and no methods.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanModel;

public class mdlData {

	
}
