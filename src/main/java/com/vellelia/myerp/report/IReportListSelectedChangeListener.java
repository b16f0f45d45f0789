/*
 * Callbacks for a report list: one is told of selection changes, the other is asked about the
 * current report.
 */
package com.vellelia.myerp.report;

import unnamed.LinkedTableInfo;

public interface IReportListSelectedChangeListener {
	public void SelectedChanged(LinkedTableInfo tableInfo);

	public boolean isCurrentReport(LinkedTableInfo tableInfo);
}
