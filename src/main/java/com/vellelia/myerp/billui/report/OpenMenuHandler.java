/*
 * Handles the open command. It shows a file chooser limited to XML files, reads the chosen file
 * into a dom4j document and passes that to ReportDesignMainFrame's openReport, then gives the
 * returned report the file's path. One shared instance keeps one chooser, so the next dialog
 * starts where the last file was opened.
 */
package com.vellelia.myerp.billui.report;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;

class OpenMenuHandler implements ActionListener {

    private static OpenMenuHandler _instance = new OpenMenuHandler();

    JFileChooser jfc = new JFileChooser();

    int choice;

    public static OpenMenuHandler getInstance() {
        return _instance;
    }

    private OpenMenuHandler() {
        jfc.setSize(400, 300);
        jfc.setFileFilter(new XmlFileFilter());
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        choice = jfc.showOpenDialog(null);
        if (choice == JFileChooser.APPROVE_OPTION) {
        	String fileName = jfc.getSelectedFile().getAbsolutePath();
        	
        	//存放当前folder路径
        	jfc.setCurrentDirectory(new File(fileName));
            File inputXml = jfc.getSelectedFile();
            SAXReader saxReader = new SAXReader();
            try {
                // do not resolve external entities
                saxReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                Document document = null;
    			document = saxReader.read(inputXml);
    			ReportDesignReport report = ReportDesignMainFrame.getInstance()
					.openReport(document);
    			report.setFileDir(fileName);
             } catch (Exception e) {
                 System.out.println(e.getMessage());
             }
        }
    }

    class XmlFileFilter extends FileFilter {

        @Override
        public boolean accept(File fobj) {
            // Directories are accepted so the user can browse into them; the extension test is
            // case-sensitive, so a file ending in .XML is not listed.
            if (fobj.isDirectory()) {
                return true;
            }
            return fobj.getName().endsWith(".xml");
        }

        @Override
        public String getDescription() {
            return "*.xml";
        }

    }
}
