/*
 * Wraps a bill viewer for a web client, tracking last-activity time, clipboard text and progress
 * state. It holds the live viewer in memory mode, or a form model bean with a disk address after
 * the state has been saved. The cache strategies read activeTime and diskAddress to decide expiry,
 * and clear releases both forms while keeping the view ID cached.
 */
package com.vellelia.myerp.mid.web.billui;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.intf.IWebBillFormModelBean;
import com.vellelia.myerp.common.intf.IWebBillViewer;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.common.ui.IYIGOContainer;
import com.vellelia.myerp.mid.web.util.WebClipBoard;

import java.io.Serializable;

import net.sf.json.JSONArray;

public class WebBillViewer implements IWebBillViewer, Serializable{
	//进度控制
    private int progress = -1;
    private JSONArray progressExCmds = null;
    private WebClipBoard clipboard = new WebClipBoard();
    
    //内存模式
    private transient IBillViewer billViewer;
    
	public WebBillViewer(IBillViewer billViewer) {
		this.billViewer = billViewer;
		// The client ID is copied here so it stays available after clear drops the viewer; a null
		// billViewer argument throws NullPointerException.
		this.clientId = billViewer.getClientID();
		setActiveTime();
	}
	
	public int getProgress() {
		return progress;
	}
	public void setProgress(int p) {
		this.progress = p;
	}

	public JSONArray getProgressExCmds() {
		return progressExCmds;
	}
	public void setProgressExCmds(JSONArray cmds) {
		this.progressExCmds = cmds;
	}
	
	public void setClipboardString(IYIGOContainer owner, String val){
		// Both updates happen under the clipboard lock, the same lock getClipboardString reads
		// under.
		synchronized (clipboard) {
			clipboard.setOwner(owner);
			clipboard.setContents(val);
		}
	}
	
	public String getClipboardString(IYIGOContainer owner){
		synchronized (clipboard) {
			String str = clipboard.getContents();
			return str;
		}
	}
	
	//超时能力的支持
	private long activeTime;
	public void setActiveTime() {
		// Milliseconds since the epoch; the cache strategies subtract this from currentTimeMillis
		// and compare the result to their OVERTIME limits.
		activeTime = System.currentTimeMillis();
	}
	public long getActiveTime() {
		return activeTime;
	}
	
	//基本信息
	private String diskAddress;
	private String viewId;
	private String clientId;
	public IBillViewer getBillViewer() {
		return billViewer;
	}
	public void setBillViewer(IBillViewer billViewer) {
		this.billViewer = billViewer;
	}
	public String getClientID(){
		return clientId;
	}
	
	public String getContextID() {
		if(billViewer != null)
			return billViewer.getContextID();
		return null;
	}
	
	public String getViewID() {
		// The view ID is fetched once and cached, so it stays readable after the viewer is cleared
		// or detached.
		if(viewId == null && billViewer != null){
			viewId = billViewer.getViewID();
		}
		return viewId;
	}
	
	public void clear() {
		if(billViewer != null){
			// Called first to cache the view ID before billViewer is nulled, since providers and
			// the disk strategy still look viewers up by it afterwards.
			getViewID();
			try{
				billViewer.clear();
			} catch (Throwable e) {
				DebugUtil.error(e);
			} finally {
				// Each field is nulled in finally even if its clear throws, so a failed clear is
				// logged and not retried.
				billViewer = null;
			}
		}
		if(billFormModel != null){
			try{
				billFormModel.clear();
			} catch (Throwable e) {
				DebugUtil.error(e);
			} finally {
				billFormModel = null;
			}
		}
	}
	
	//磁盘模式
	private IWebBillFormModelBean billFormModel;
	public String getDiskAddress() {
		return diskAddress;
	}
	public void setDiskAddress(String diskAddress) {
		this.diskAddress = diskAddress;
	}
	public IWebBillFormModelBean getBillFormModel() {
		return billFormModel;
	}
	public void setBillFormModel(IWebBillFormModelBean billFormModel) {
		this.billFormModel = billFormModel;
	}
}
