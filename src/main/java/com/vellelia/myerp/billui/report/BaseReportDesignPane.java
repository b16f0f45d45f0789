/*
 * Keeps one shared panel that shows each open report design as a tab. newReport builds a dom4j
 * document whose root Report element carries the given name and passes it to openReport.
 * openReport wraps the document in a ReportDesignReport, records it in reportList and adds it as a
 * tab titled by its name. closeReport undoes both steps, and getSelectReport reads back the report
 * in the current tab.
 */
package com.vellelia.myerp.billui.report;

import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class BaseReportDesignPane extends JPanel {
    private static final long serialVersionUID = 1L;
    Vector<ReportDesignReport> reportList = new Vector<ReportDesignReport>();
    public JTabbedPane tabbedPane;

    /**
     * Created when the class loads; the constructor is private, so getInstance is the only way to
     * reach the panel.
     */
    private static BaseReportDesignPane _instance = new BaseReportDesignPane();

    public static BaseReportDesignPane getInstance() {
        return _instance;
    }

    private BaseReportDesignPane() {
        this.setLayout(null);
        
        tabbedPane = new JTabbedPane();
        tabbedPane.setBounds(0,0,1000,700);
        this.add(tabbedPane);
    }

    public ReportDesignReport newReport(String reportName) {
    	
        Document document = DocumentHelper.createDocument();
        Element eReport = document.addElement("Report");
        eReport.addAttribute("ReportName", reportName);
        
        return openReport(document);
    }

    public ReportDesignReport openReport(Document document) {                
    	ReportDesignReport report = null;
        report = new ReportDesignReport(document);
        reportList.add(report);
        
        tabbedPane.add(report.get_name(), report);

        return report;
    }

    public void closeReport(ReportDesignReport report) {
        // A report this panel did not open is ignored, so closing the same report a second time
        // does nothing.
        int index = reportList.indexOf(report);
        if (-1 == index)
            return;
        reportList.remove(report);
        tabbedPane.remove(report);
    }

    public ReportDesignReport getSelectReport() {
        ReportDesignReport report = (ReportDesignReport) tabbedPane
                .getSelectedComponent();

        return report;
    }

}
