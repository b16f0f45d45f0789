/*
 * Drives the form's progressBar1 and its lblCostMonth label through a BillViewer during
 * long-running steps. The constructor binds the bar and turns on its text painting.
 * PrepareProgress resets the range to 0..iMax and clears the label, and each Update advances the
 * bar and shows a status text, redrawing the label at once. mUIDoc is static, so every instance
 * uses the viewer of the most recently constructed Progress.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.billform.intf.IUnitTypeProgressBar;
import com.vellelia.myerp.billui.BillViewer;

public class Progress {
	private static final String progressBar1 = "progressBar1";
	private static final String lblCostMonth = "lblCostMonth";

	private static final int StartProgressBarPos = 0;

	private static BillViewer mUIDoc;

	private IUnitTypeProgressBar progress;

	public Progress(BillViewer oUIDoc) {
		mUIDoc = oUIDoc;
		progress = mUIDoc.getBillForm().getProgressBarType(progressBar1);
		progress.setStringPainted(true);
	}

	public void PrepareProgress(int iMax) throws Throwable {
		InitProgress(StartProgressBarPos, StartProgressBarPos + iMax, 0);
	}

	public void Update(int iStep, String sStatus) throws Throwable {
		// Adds iStep to the current position; after PrepareProgress(4), Update(2, s) moves the bar
		// from 0 to 2.
		progress.setPos(progress.getPos() + iStep);
		mUIDoc.setValue(lblCostMonth, sStatus);
		mUIDoc.getBillForm().drawHeadImmediately(lblCostMonth);
	}

	public void Update(String sStatus) throws Throwable {
		progress.setPos(progress.getPos() + 1);
		mUIDoc.setValue(lblCostMonth, sStatus);
		mUIDoc.getBillForm().drawHeadImmediately(lblCostMonth);
	}

	public void Stop() {

	}

	private void InitProgress(int iMinValue, int iMaxValue, int Pos) throws Throwable {
		// Clamps Pos into the range; with range 0..4, Pos 0 stays 0 and Pos 9 would become 4.
		int value = (Pos > iMaxValue) ? iMaxValue : Pos;
		value = (value < iMinValue) ? iMinValue : value;
		progress.setMinPos(iMinValue);
		progress.setMaxPos(iMaxValue);
		progress.setPos(value);
		mUIDoc.setValue(lblCostMonth, "");
		mUIDoc.getBillForm().drawHeadImmediately(lblCostMonth);
	}
}
