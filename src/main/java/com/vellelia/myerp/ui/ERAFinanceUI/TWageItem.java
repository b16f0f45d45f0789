/*
 * Plain field holder for a wage item, with no methods.
 */
package com.vellelia.myerp.ui.ERAFinanceUI;

class TWageItem {
	int ID;
	String Code;
	String Name;
	int CanEdit;
	String sFormula;
	int Status;
	int Tleft;
	int Tright;
	int IsZero;
	int Location;

}
