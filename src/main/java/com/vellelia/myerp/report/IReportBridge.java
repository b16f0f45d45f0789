/*
 * Declares what a report designer host provides: icons and images, handling of commands sent by a
 * JDesignCmdButton with its numeric id, font and field details, an edit state taken from the
 * constants below, and the loading, saving and reloading of report definitions and formulas.
 */
package com.vellelia.myerp.report;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.EBillTableType;

import java.awt.Font;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

public interface IReportBridge {
	/**
	 * These values are passed to setEditState and returned by getEditState; they run from 0 for
	 * empty to 3 for editing a report.
	 */
	public static final int EMPTY_STATE = 0;
	public static final int INIT_STATE = 1;
	public static final int REPORT_INIT_STATE = 2;
	public static final int REPORT_EDIT_STATE = 3;

	public Icon getIcon(String menuTag, boolean isEnabled);

	public BufferedImage getBufferedImage(String fileName);

	public void doCmd(JDesignCmdButton source, int command_id);

	public void setFontInfo(Font font);

	public void setFieldInfo(BillMetaField bmf);

	public void setEditState(int editState);

	public int getEditState();

	public String getLinkedTableFileName(EBillTableType ttype, String tabletag);

	public void setModifiedFlag(boolean modify);

	public void setReportName(String name);

	public void saveReportProfile(String profileFile);

	public void createDefaultReportFromTemplate(int index, String reportID,
			String templateFile, EBillTableType ttype);

	public void loadFormula();

	public void reload();

	public void setFieldPropEnable(boolean val);
}
