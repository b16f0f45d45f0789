/*
 * Launches the report designer by initializing the shared main frame, then showing it.
 */
package com.vellelia.myerp.billui.report;

public class TestReport {

	public static void main(String[] args) {
		startUI();
	}
	
	public static void startUI() {
		ReportDesignMainFrame.getInstance().init();
		ReportDesignMainFrame.getInstance().setVisible(true);
	}
	
}
