/*
 * A progress dialog that does nothing: every setter and display call is empty and checkCancel
 * always returns false, so code polling it never cancels.
 */
package com.vellelia.myerp.billui.io;

public class WebProgressDialog implements IProgressDialog  {

	@Override
	public void setLabInfo(String labinfo) {
	}

	@Override
	public void finished() {
	}

	@Override
	public void setDataCount(int allCount) {
	}

	@Override
	public void setCurrDataIndex(int index) {
	}

	@Override
	public boolean checkCancel() {
		return false;
	}

	@Override
	public void currDataIncrease() {
	}

	@Override
	public void setIsStop(boolean isStop) {
	}

	@Override
	public void setPos(int height) {
	}

	@Override
	public void setVisible(boolean b) {
	}

}
