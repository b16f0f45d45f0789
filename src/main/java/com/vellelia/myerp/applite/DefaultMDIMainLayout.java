/*
 * Builds the main window: a split pane with the target's menu tree on one side and its workspace
 * on the other, placed in the center of the desktop's content pane, with the main menu bar added
 * at the north edge. setProfile, setDesktop and setTarget must all be called before createLayout,
 * and the desktop's initContentPane must already have run, because createLayout adds straight into
 * getContentPane. preCreateLayout should run first, since UIManager defaults only reach menus
 * whose UI is installed afterwards. The later calls all act on the split pane that createLayout
 * stores, so they need createLayout to have run.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.billform.split.BillSplitDistance;
import com.vellelia.myerp.billform.split.JBillSplitPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.UIManager;

public class DefaultMDIMainLayout implements IMDIMainLayout {

	private MDIDesktopPane _desktop = null;
	private IMDIMainLayoutTarget _target = null;
	private MDILayoutProfile _profile = null;

	public void setProfile(MDILayoutProfile profile) {
		_profile = profile;
	}

	public void setDesktop(MDIDesktopPane desktop) {
		_desktop = desktop;
	}

	public void setTarget(IMDIMainLayoutTarget target) {
		_target = target;
	}

	/**
	 * Both fields are set by createLayout; splitLineWidth is kept so that showing the left menu
	 * again restores the divider width after hiding it set the width to 0.
	 */
	private JBillSplitPane splitPane = null;
	private int splitLineWidth = 10;

	public void preCreateLayout() {
		// Swing reads these defaults when a menu installs its UI delegate, so menus created before
		// this call keep their old colours.
		UIManager.put("Menu.background", new Color(4, 100, 172));
		UIManager.put("MenuBar.background", new Color(4, 100, 172));
		UIManager.put("MenuItem.background", new Color(4, 100, 172));
		UIManager.put("Menu.foreground", Color.white);
	}

	public void createLayout() {
		// With no LeftMenuPaneWidth entry, or an empty one, the width stays 200; a non-numeric
		// value throws NumberFormatException out of createLayout.
		int leftMenuPaneWidth = 200;
		String strLeftMenuPaneWidth = _profile.getProfile("LeftMenuPaneWidth");
		if (strLeftMenuPaneWidth != null && !strLeftMenuPaneWidth.isEmpty())
			leftMenuPaneWidth = Integer.parseInt(strLeftMenuPaneWidth);
		BillSplitDistance distFirst = new BillSplitDistance(true, leftMenuPaneWidth, 1.0);
		BillSplitDistance distSecond = new BillSplitDistance(false, -1, 1.0);
		splitPane = new JBillSplitPane(1, distFirst, distSecond);
		splitPane.setResizable(true);
		splitPane.setOneTouchExpandable(true);
		// Reset here so a profile without splitLineWidth always yields 10.
		splitLineWidth = 10;
		String ssplitLineWidth = _profile.getProfile("splitLineWidth");
		if (ssplitLineWidth != null && !ssplitLineWidth.isEmpty())
			splitLineWidth = Integer.parseInt(ssplitLineWidth);
		splitPane.setDividerSpan(splitLineWidth);
		splitPane.setLeftButtonName("main_fold_left");
		splitPane.setRightButtonName("main_fold_right");

		// The content pane has a BorderLayout (see MDIDesktopPane.initContentPane), so CENTER
		// takes the space left over after the NORTH menu bar.
		_desktop.getContentPane().add(splitPane, BorderLayout.CENTER);

		Component menuTree = _target.getMenuTree();
		splitPane.setFirstComponent(menuTree);
		Component workspace = _target.getWorkspace();
		splitPane.setSecondComponent(workspace);

		MainMenuBar menuBar = _target.getMainMenuBar();
		// Only "true" in any letter case turns the logo on; a missing key or any other text turns
		// it off.
		String showDefaultLogo = _profile.getProfile("ShowDefaultLogo");
		if (showDefaultLogo != null && showDefaultLogo.equalsIgnoreCase("True"))
			menuBar.getMenuBar().setShowDefaultLogo(true);
		else
			menuBar.getMenuBar().setShowDefaultLogo(false);
		_desktop.getContentPane().add(_target.getMainMenuBar(), BorderLayout.NORTH);
	}

	/**
	 * Showing restores the stored divider width and unfolds; hiding folds the first component and
	 * zeroes the divider only when setDividerSpan is true, so with false a thin divider stays
	 * visible.
	 */
	public void setLeftMenuVisible(boolean visible, boolean setDividerSpan) {
		if (visible) {
			splitPane.setDividerSpan(splitLineWidth);
			splitPane.resetFold();
		} else {
			if (setDividerSpan) {
				splitPane.setDividerSpan(0);
			}
			splitPane.foldFirst();
		}
	}

	public void revalidate() {
		splitPane.revalidate();
		splitPane.repaint();
		_desktop.repaint();
	}

	public void setLeftMenuDisable(boolean disable) {
		// Folds with the divider width unchanged and then hides the divider itself.
		setLeftMenuVisible(false, false);
		splitPane.setDividerVisible(false);
	}

}
