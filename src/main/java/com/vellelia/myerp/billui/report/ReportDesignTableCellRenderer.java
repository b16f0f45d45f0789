package com.vellelia.myerp.billui.report;

public class ReportDesignTableCellRenderer {
}
