package com.vellelia.myerp.common.ui;

import com.vellelia.myerp.billui.report.ReportPageInfo;

/**
 * Page size (in 0.1 mm), margins and orientation chosen in the PageSetupDialog; the same settings
 * as the report designer's ReportPageInfo.
 */
public class PageInfo extends ReportPageInfo {
}
