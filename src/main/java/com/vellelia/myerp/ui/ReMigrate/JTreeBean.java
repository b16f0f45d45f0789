package com.vellelia.myerp.ui.ReMigrate;

import javax.swing.Icon;

/**
 * A tree node object with a caption and an icon.
 */
public class JTreeBean {
	private String caption;
	private Icon icon;

	public JTreeBean(String caption, Icon icon) {
		this.caption = caption;
		this.icon = icon;
	}

	public Icon getIcon() {
		return icon;
	}

	@Override
	public String toString() {
		return caption;
	}
}
