/*
 * Window panel that adds a close action and the modal and plain flags on top of WebPanel. All
 * three values are nullable.
 */
package com.vellelia.myerp.web.unitdata;

public class WebWindow extends WebPanel
{

	private String closeAction;

	/**
	 * 是否为模式窗口
	 */
	private Boolean modal;

	/**
	 * 是否为简单窗口
	 */
	private Boolean plain;

	public String getCloseAction()
	{
		return closeAction;
	}

	public void setCloseAction(String closeAction)
	{
		this.closeAction = closeAction;
	}

	public Boolean getModal()
	{
		return modal;
	}

	public void setModal(Boolean modal)
	{
		this.modal = modal;
	}

	public Boolean getPlain()
	{
		return plain;
	}

	public void setPlain(Boolean plain)
	{
		this.plain = plain;
	}

}
