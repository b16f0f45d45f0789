/*
 * Works on a bill form for a viewer through loadControl and configControl, plus a setTransLang
 * flag.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billform.BillForm;

public interface IBillFormRenderer {
	boolean loadControl(BillForm billForm, BillViewer bv);
	boolean configControl(BillForm billForm, BillViewer bv);
	void setTransLang(boolean transflag);	
}
