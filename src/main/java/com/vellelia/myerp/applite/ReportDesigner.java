/*
 * Opens a maximized frame whose content is a ReportDesignForm built from the given resolver and a
 * fixed report directory. In embedded mode closing disposes only this frame; otherwise closing
 * exits the application.
 */
package com.vellelia.myerp.applite;

import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.report.ReportDesignForm;

import javax.swing.JFrame;

public class ReportDesigner extends JFrame {

	private static final long serialVersionUID = 1L;

	public ReportDesigner(IFileResolver resolver, String title, boolean embededMode) {
		super(title);

		// The resolver must be stored before createReportPane, which builds the form from it.
		_resolver = resolver;
		createReportPane();

		this.setSize(400, 300);

		if (embededMode) {
			this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		} else {
			this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		}

		this.setExtendedState(JFrame.MAXIMIZED_BOTH);

		this.setVisible(true);

	}

	private IFileResolver _resolver = null;
	private ReportDesignForm reportDesignForm = null;

	private void createReportPane() {

		reportDesignForm = new ReportDesignForm(_resolver, true, "E:\\myerp_eap\\Config\\Module\\SCM\\Report\\", null);
		setContentPane(reportDesignForm);
	}
}
