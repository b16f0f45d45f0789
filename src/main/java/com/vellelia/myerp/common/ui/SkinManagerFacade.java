package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.skin.SkinManager;
import com.vellelia.myerp.skin.windows.WindowsTabbedPaneUI;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * One place for windows to set up the look and feel and to read the colours of the current skin.
 */
public class SkinManagerFacade {

	private static boolean initialized = false;

	private SkinManagerFacade() {
	}

	/**
	 * Installs the platform look and feel with the skin's tab UI once; later calls do nothing. A failure is printed and
	 * the current look and feel stays.
	 */
	public static synchronized void init() {
		if (initialized) {
			return;
		}
		initialized = true;
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			UIManager.put("TabbedPaneUI", WindowsTabbedPaneUI.class.getName());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same set-up as init, for the start-up that then applies the loaded skin profile through
	 * SkinManager.
	 */
	public static void initWithProfile() {
		init();
	}

	public static Color getPanelBackground() {
		return SkinManager.getSkin().getPanelBackground();
	}

	public static Color getSkinTextDisableBackground() {
		return SkinManager.getSkin().getTextDisableBackground();
	}

	/**
	 * Background of grid headers, or null when the look and feel defines none.
	 */
	public static Color getGridHeadBackColor() {
		return UIManager.getColor("TableHeader.background");
	}

	/**
	 * Foreground of grid headers, or null when the look and feel defines none.
	 */
	public static Color getGridForeBackColor() {
		return UIManager.getColor("TableHeader.foreground");
	}
}
