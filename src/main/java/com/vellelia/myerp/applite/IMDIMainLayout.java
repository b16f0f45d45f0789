/*
 * Contract for the main window layout; DefaultMDIMainLayout needs the three setters called before
 * createLayout.
 */
package com.vellelia.myerp.applite;

public interface IMDIMainLayout {

	public void setProfile(MDILayoutProfile profile);

	public void setDesktop(MDIDesktopPane desktop);

	public void setTarget(IMDIMainLayoutTarget target);

	public void preCreateLayout();

	public void createLayout();

	public void setLeftMenuVisible(boolean visible, boolean setDividerSpan);

	public void revalidate();

	public void setLeftMenuDisable(boolean disable);

}
