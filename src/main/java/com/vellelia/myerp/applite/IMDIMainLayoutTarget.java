/*
 * Supplies the components a main layout places; DefaultMDIMainLayout uses the menu tree, workspace
 * and menu bar.
 */
package com.vellelia.myerp.applite;

import java.awt.Component;

public interface IMDIMainLayoutTarget {

	public Component getMenuTreeTitle();

	public Component getMenuTree();

	public Component getMainTitle();

	public MainMenuBar getMainMenuBar();

	public Component getWorkspace();

}
