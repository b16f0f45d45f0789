/*
 * Contract for a progress dialog: label text, total count and current index, position, stop flag,
 * cancellation check and visibility.
 */
package com.vellelia.myerp.billui.io;

public interface IProgressDialog{
	public void setLabInfo(String labTextInfo);
	public void finished();
	public void setDataCount(int nDataCount);
	public void setCurrDataIndex(int nIndex);
	public void setIsStop(boolean bStop);
	public boolean checkCancel();
	public void currDataIncrease();
	public void setPos(int posValue);
	public void setVisible(boolean isVible);
}
