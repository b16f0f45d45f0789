/*
 * Contract for setting, loading and saving a HistoryInfo record.
 */
package com.vellelia.myerp.designer;

public interface IHistory {
	public void setHistoryInfo(HistoryInfo info);

	public HistoryInfo loadHistory();

	public void saveHistory(HistoryInfo info);
}
