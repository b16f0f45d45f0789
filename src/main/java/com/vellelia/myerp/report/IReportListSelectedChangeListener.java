package com.vellelia.myerp.report;

import unnamed.TableInfo;

/**
 * Notified when the selected report in a list changes.
 */
public interface IReportListSelectedChangeListener {
	public void SelectedChanged(TableInfo tableInfo);

	public boolean isCurrentReport(TableInfo tableInfo);
}
