package com.vellelia.myerp.skin.windows;

import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Arrow button of combo boxes and dropdown editors; direction is a SwingConstants direction.
 */
public class WindowsArrowButton extends BasicArrowButton {

	private static final long serialVersionUID = 1L;

	public WindowsArrowButton(int direction) {
		super(direction);
	}
}
