/*
 * A single, eagerly created designer dialog that holds the report being edited. The private
 * constructor only sizes and titles the window. init then adds the menu bar, a toolbar at the top
 * and a two-column panel holding the scrollable left panel and the right table. openReport builds
 * a report from a dom4j document, hands it to the left panel and keeps it as the current report.
 */
package com.vellelia.myerp.billui.report;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.dom4j.Document;

public class ReportDesignMainFrame extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Created when the class is loaded, so every getInstance call returns this one dialog;
	 * disposing it on close does not clear this reference.
	 */
	private static ReportDesignMainFrame _instance = new ReportDesignMainFrame();
	private ReportDesignReport _report;
	public static ReportDesignMainFrame getInstance(){
		return _instance;
	}
	
	protected YLeftPanel left = new YLeftPanel();
	protected ReportDesignToolBar toolBar = null;
	protected YRightTable right = new YRightTable();
	
	private ReportDesignMainFrame(){
		setSize(1280, 800); // 设计窗口大小
		setTitle("报表");
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Each call adds another menu bar, toolbar and panel to the dialog.
	 */
	public void init() {
		setJMenuBar(new ReportDesignMenuBar(this));
        loadToolBar();

		// 行列的分割器加载
		FormLayout layout = new FormLayout(
				"fill:0px:grow,"+"fill:200px:none", // columns
		"fill:0px:grow");
		JPanel panel = new JPanel();
		getContentPane().add(panel);
		panel.setLayout(layout);
		
		JScrollPane scrollPanel = new JScrollPane(left);
		scrollPanel.getVerticalScrollBar().setUnitIncrement(50);
		// Column 1 grows to take all spare width while column 2 stays 200px wide, so resizing the
		// dialog only widens the left side.
		panel.add(scrollPanel, new CellConstraints(1, 1, 1, 1));
		panel.add(new JScrollPane(right), new CellConstraints(2,1,1,1));
		
	}
	
    private void loadToolBar() {
        toolBar = new ReportDesignToolBar();
        toolBar.setFloatable(false);
        toolBar.setBorder(null);
        getContentPane().add(toolBar, BorderLayout.NORTH);
    }
    
    public static void setCenter(JComponent frame) {
        Toolkit kit = Toolkit.getDefaultToolkit();
        // Halves the free space on each axis: a 1920px-wide screen and a 1280px-wide component
        // give x = 640 >> 1 = 320; a component wider than the screen gives a negative offset.
        frame.setLocation((kit.getScreenSize().width - frame.getWidth()) >> 1,
                (kit.getScreenSize().height - frame.getHeight()) >> 1);
    }

	public ReportDesignReport openReport(Document document) {
        ReportDesignReport report = new ReportDesignReport(document);
        // Replaces any earlier report; getReport returns null until this has run.
        _report = report;
        left.addReport(report); // 左单元格树加载
        report.validate();
        return report;
	}
	
	public ReportDesignReport getReport() {
		return _report;
	}
}
