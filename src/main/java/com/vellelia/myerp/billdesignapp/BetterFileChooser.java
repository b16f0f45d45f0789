package com.vellelia.myerp.billdesignapp;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

/**
 * A file chooser drawn with the platform look and feel, whatever look the designer itself uses.
 */
public class BetterFileChooser extends JFileChooser {
	private static final long serialVersionUID = 1L;

	@Override
	public void updateUI() {
		try {
			javax.swing.LookAndFeel current = UIManager.getLookAndFeel();
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			super.updateUI();
			UIManager.setLookAndFeel(current);
		} catch (Throwable e) {
			super.updateUI();
		}
	}
}
