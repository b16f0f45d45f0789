/*
 * Declares an editor pane that holds a URL or HTML text, plus a flag marking it as a web browser.
 */
package com.vellelia.myerp.billform.intf;

/** 控件适配 EditorPane */
public interface IUnitEditorPane {
	void setURL(String url);

	String getURL();

	void setIsWebBrowser(boolean b);

	boolean isWebBrowser();

	void setHtml(String html);

	String getHtml();
}
