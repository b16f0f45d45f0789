/*
 * A plain holder that pairs a panel's key with its caption.
 */
package com.vellelia.myerp.billui.rights;

public class PanelRightEntry {

	/**
	 * 区域编码
	 */
	public String panelKey;
	
	/**
	 * 区域标题
	 */
	public String panelCaption;

}
