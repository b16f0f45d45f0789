/*
 * A button that also holds a reference to a separate WebMenu.
 */
package com.vellelia.myerp.web.unitdata;

public class WebSplitButton extends WebButton {

	private WebMenu menu;

	public WebMenu getMenu() {
		return menu;
	}

	public void setMenu(WebMenu menu) {
		this.menu = menu;
	}

}
