package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billui.report.ReportPageInfo;
import com.vellelia.myerp.billui.report.ReportPropertyDialog;

import java.awt.Frame;

/**
 * Modal page setup dialog of the bill forms: the report designer's page setup dialog working on
 * PageInfo. The caller reads getPageInfo after it closes; null means cancelled.
 */
public class PageSetupDialog extends ReportPropertyDialog {

	private static final long serialVersionUID = 1L;

	public PageSetupDialog(Frame frame) {
		super(frame);
	}

	private static PageInfo toPageInfo(ReportPageInfo info) {
		if (info == null) {
			return null;
		}
		PageInfo pageInfo = new PageInfo();
		pageInfo.setPageWidth(info.getPageWidth());
		pageInfo.setPageHeight(info.getPageHeight());
		pageInfo.setLandscape(info.isLandscape());
		pageInfo.setLeftMargin(info.getLeftMargin());
		pageInfo.setRightMargin(info.getRightMargin());
		pageInfo.setTopMargin(info.getTopMargin());
		pageInfo.setBottomMargin(info.getBottomMargin());
		pageInfo.setDynamicRow(info.isDynamicRow());
		pageInfo.setDetailRowCounts(info.getDetailRowCounts());
		return pageInfo;
	}

	/** The settings shown in the dialog now. */
	@Override
	public PageInfo getDefaultPageInfo() {
		return toPageInfo(super.getDefaultPageInfo());
	}

	/** The settings confirmed with OK, null when the dialog was cancelled. */
	public PageInfo getPageInfo() {
		return toPageInfo(getReportPageInfo());
	}
}
