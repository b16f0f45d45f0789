/*
 * An empty border with a fixed 3-pixel inset on every side, whatever component it is asked about.
 */
package com.vellelia.myerp.report;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.border.EmptyBorder;

@SuppressWarnings("serial")
public class NoPaintBorder extends EmptyBorder {

	public NoPaintBorder() {
		super(new Insets(3, 3, 3, 3));
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return getBorderInsets();
	}
}
