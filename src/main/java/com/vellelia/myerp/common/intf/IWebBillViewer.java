/*
 * Declares the per-view state the web layer keeps around an IBillViewer. It covers the form model,
 * a last-active time, a progress value with extra JSON commands, a clipboard string per container,
 * a disk address, and the context, client and view IDs that locate the view.
 */
package com.vellelia.myerp.common.intf;

import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IYIGOContainer;

import net.sf.json.JSONArray;

public interface IWebBillViewer {
	void setBillFormModel(IWebBillFormModelBean billFormModel);

	IWebBillFormModelBean getBillFormModel();

	IBillViewer getBillViewer();

	/**
	 * Takes no argument, so the implementation picks the time; getActiveTime returns it as a long.
	 */
	void setActiveTime();

	long getActiveTime();

	void setBillViewer(IBillViewer billViewer);

	int getProgress();

	void setProgress(int progress);

	JSONArray getProgressExCmds();

	void setProgressExCmds(JSONArray progressExCmds);

	public String getClipboardString(IYIGOContainer yigoContainer);
	
	public void setClipboardString(IYIGOContainer yigoContainer , String content);
	
	void setDiskAddress(String strDiskAddress);

	String getDiskAddress();
	
    public String getContextID();

    public String getClientID();

    public String getViewID();
    
    void clear();
}
