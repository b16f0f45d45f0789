/*
 * Offers six JTattoo look-and-feels as radio items in one "Look & Feel" menu. Each item's initial
 * check comes from the shared GUIProperties. Choosing an item calls updateLookAndFeel, which
 * stores the choice in GUIProperties, installs it through UIManager and refreshes the running
 * applet. There is one factory, created on the first getInstance, and one static GUIProperties
 * used by every instance.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.core.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

class LookAndFeelFactory {
	GUIProperties getGuiProps() {
		return guiProps;
	}

	/**
	 * Created on the first getInstance call, with no locking, so it should be first reached from a
	 * single thread.
	 */
	static LookAndFeelFactory factory = null;
	static GUIProperties guiProps = new GUIProperties();
	/**
	 * One group per factory: every item added through this factory, even across several menus, is
	 * mutually exclusive with all the others.
	 */
	private ButtonGroup plafGroup = new ButtonGroup();

	static LookAndFeelFactory getInstance() {
		if (factory == null) {
			factory = new LookAndFeelFactory();
		}
		return factory;
	}

	JMenu createLookAndFeelMenu() {
		JMenu LookFeelMenu = new JMenu("Look & Feel");
		LookFeelMenu.setMnemonic('L');

		// Acryl
		JRadioButtonMenuItem radioMenuItem = new JRadioButtonMenuItem("Acryl");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.acryl.AcrylLookAndFeel");
			}
		});
		// If GUIProperties reports none of the six looks, the menu opens with no item checked.
		radioMenuItem.setSelected(getGuiProps().isAcrylLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		// Aero
		radioMenuItem = new JRadioButtonMenuItem("Aero");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.aero.AeroLookAndFeel");
			}
		});
		radioMenuItem.setSelected(getGuiProps().isAeroLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		// Bernstein
		radioMenuItem = new JRadioButtonMenuItem("Bernstein");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.bernstein.BernsteinLookAndFeel");
			}
		});
		radioMenuItem.setSelected(getGuiProps().isBernsteinLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		// Fast
		radioMenuItem = new JRadioButtonMenuItem("Fast");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.fast.FastLookAndFeel");
			}
		});
		radioMenuItem.setSelected(getGuiProps().isFastLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		// McWin
		radioMenuItem = new JRadioButtonMenuItem("McWin");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.mcwin.McWinLookAndFeel");
			}
		});
		radioMenuItem.setSelected(getGuiProps().isMcWinLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		// Smart
		radioMenuItem = new JRadioButtonMenuItem("Smart");
		radioMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				updateLookAndFeel("com.jtattoo.plaf.smart.SmartLookAndFeel");
			}
		});
		radioMenuItem.setSelected(getGuiProps().isSmartLook());
		plafGroup.add(radioMenuItem);
		LookFeelMenu.add(radioMenuItem);

		return LookFeelMenu;
	}

	void updateLookAndFeel(String lf) {
		try {
			// Only the Metal look gets a theme reset, to DefaultMetalTheme, before it is
			// installed.
			if (lf.equals("javax.swing.plaf.metal.MetalLookAndFeel")) {
				MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
			}
			// GUIProperties is updated before the switch is tried, so after a failure it still
			// holds the new name.
			guiProps.setTheme("Default");
			guiProps.setLookAndFeel(lf);
			UIManager.setLookAndFeel(guiProps.getLookAndFeel());
			// If the startup object is not an MDIMainObject, the ClassCastException is caught
			// below and only logged.
			JApplet main = ((MDIMainObject) App.getStartUp()).applet;
			// The root pane is updated first, then the whole tree, so existing components take new
			// UI delegates and the look changes without a restart.
			main.getRootPane().updateUI();
			SwingUtilities.updateComponentTreeUI(main);
		} catch (Throwable ex) {
			DebugUtil.debug(">Failed loading L&F: " + guiProps.getLookAndFeel() + " Exception: " + ex.getMessage());
		}
	}

}
