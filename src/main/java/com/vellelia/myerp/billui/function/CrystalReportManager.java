/*
 * Fetches a report as bytes through BKMSysBase and writes them to a PDF file the user picks in a
 * save dialog. The command-report and table-report methods follow the same steps and differ only
 * in the fetch call. Each returns true only when the dialog is approved, the fetch succeeds, it
 * returns non-null bytes, and the write completes. The dialog is shown before the report is
 * fetched, so cancelling skips the fetch.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class CrystalReportManager {
    public static boolean GetCrystalCmdReportByName(Env env, Component parent, String reportName, String[] vQuery,
            boolean replaceWhere, String format) {

        // Fetches the command-style report, passing the query values and replace-where flag, and
        // saves it as PDF. The result is false on cancel, fetch failure, null bytes or a write
        // error.
        JBillFileChooser jc = App.getStaticFileChooser("pdf", "PDF file");
        int hInput = jc.showSaveDialog(parent);
        // 0: the user approved the save dialog
        if (hInput == 0) {
            byte[] bytes = null;
            try {
                // Any Throwable from the fetch ends the method with false and nothing written.
                bytes = BKMSysBase.GetCrystalCmdReportByName(reportName, vQuery, replaceWhere, format, env);
            } catch (Throwable e) {
                return false;
            }

            File f = jc.getSelectedFile();
            String path = f.getAbsolutePath();
            String name = f.getName();
            name = name.toLowerCase();
            // The test runs on the lower-cased name, so "Report.PDF" is kept as is and "report"
            // becomes "report.pdf". Any name containing ".pdf" anywhere, such as "a.pdf.txt", also
            // gets no suffix.
            if (name.indexOf(".pdf") == -1) path += ".pdf";
            File fn = new File(path);
            // Null bytes from the fetch fall through to the final false without creating a file.
            if (bytes != null && f != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(fn);
                    out.write(bytes);
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            // A failure while closing is only printed; the method still returns
                            // true.
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Same flow as the command-report method, but it fetches a table report by name and format
     * only.
     */
    public static boolean GetCrystalTableReportByName(Env env, Component parent, String reportName, String format) {
        JBillFileChooser jc = App.getStaticFileChooser("pdf", "PDF file");
        int hInput = jc.showSaveDialog(parent);
        // 0: the user approved the save dialog
        if (hInput == 0) {
            byte[] bytes = null;
            try {
                bytes = BKMSysBase.GetCrystalTableReportByName(reportName, format, env);
            } catch (Throwable e) {
                return false;
            }

            File f = jc.getSelectedFile();
            String path = f.getAbsolutePath();
            String name = f.getName();
            name = name.toLowerCase();
            if (name.indexOf(".pdf") == -1) path += ".pdf";
            File fn = new File(path);
            if (bytes != null && f != null) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(fn);
                    out.write(bytes);
                } catch (FileNotFoundException e) {
                    return false;
                } catch (IOException e) {
                    return false;
                } finally {
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }
}
