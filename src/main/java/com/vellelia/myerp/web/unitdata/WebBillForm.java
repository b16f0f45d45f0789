/*
 * Extends WebPanel with two nullable settings, a close-action string and a modal flag, and
 * inherits all serialization from WebComponent.
 */
package com.vellelia.myerp.web.unitdata;

public class WebBillForm extends WebPanel {

	private String closeAction;
	
	private Boolean modal;
	
	public String getCloseAction() {
		return closeAction;
	}

	public void setCloseAction(String closeAction) {
		this.closeAction = closeAction;
	}

	public Boolean getModal() {
		return modal;
	}

	public void setModal(Boolean modal) {
		this.modal = modal;
	}
}
