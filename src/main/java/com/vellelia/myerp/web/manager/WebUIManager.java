/*
 * Turns the panel an IWebUILoader returns for an entry expression into JSON text.
 */
package com.vellelia.myerp.web.manager;

public class WebUIManager {
	
	protected IWebUILoader uiLoader;
	
	public WebUIManager(){
		
	}
	
	public WebUIManager(IWebUILoader loader){
		this.uiLoader = loader;
	}
	
	public String getUIJson(String entryExp) throws Exception{
		if(uiLoader == null)
			throw new Exception("getUIJson发生异常,uiLoader=" + uiLoader);
		// getUIComp runs twice per call, once for this null check and again for the result, so the
		// loader does its work twice.
		if(uiLoader.getUIComp(entryExp) == null )
			throw new Exception("getUIJson发生异常,tableKey=" + entryExp);
		return uiLoader.getUIComp(entryExp).toJson();
	}

	public IWebUILoader getUiLoader() {
		return uiLoader;
	}

	public void setUiLoader(IWebUILoader uiLoader) {
		this.uiLoader = uiLoader;
	}
	
	
}
