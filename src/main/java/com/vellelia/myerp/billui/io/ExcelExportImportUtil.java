/*
 * Implements IExcelExportImport by forwarding every call unchanged to one ExcelExportImport
 * instance, created in the constructor with this object passed in. Because that instance lives as
 * long as this wrapper, its template state, current handler and temp file name persist between
 * calls. For example, openTmpfile here reopens whatever file the last export or import produced.
 * Likewise, setSingleShowProgressBar must be called before an export or import for the chosen
 * handler to pick it up.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.midproxy.Env;

import java.io.InputStream;

public class ExcelExportImportUtil implements IExcelExportImport {
    private ExcelExportImport excel;

    public ExcelExportImportUtil() {
        this.excel = new ExcelExportImport(this);
    }


    @Override
    public void setSingleShowProgressBar(boolean bSingleShowProgressBar) {
        excel.setSingleShowProgressBar(bSingleShowProgressBar);
    }

    @Override
    public void exportToExcel(BillViewer ui, String sTempFileName, String sExportFileName) throws Throwable {
        excel.exportToExcel(ui, sTempFileName, sExportFileName);
    }

    @Override
    public void exportToExcel(BillViewer ui, InputStream TempFile, String sExportFileName, boolean bExportAll, boolean isMulti) throws Throwable {
        excel.exportToExcel(ui, TempFile, sExportFileName, bExportAll, isMulti);
    }

    @Override
    public void exportToExcelForTools(BillViewer ui, String sTempFileName, String sExportFileName, Integer[] IDs) throws Throwable {
        excel.exportToExcelForTools(ui, sTempFileName, sExportFileName, IDs);
    }

    @Override
    public void importBillFromExcel(BillViewer ui, String files[], boolean bView, boolean bCheckUIRule, final boolean bRunTriggers) throws Throwable {
        excel.importBillFromExcel(ui, files, bView, bCheckUIRule, bRunTriggers);
    }

    @Override
    public void importBillFromExcel(Env env, IBillViewerMgr viewerMgr, String sImportFileName, boolean bView, boolean bReplace, boolean bCheckUIRule) throws Throwable {
        excel.importBillFromExcel(env, viewerMgr, sImportFileName, bView, bReplace, bCheckUIRule);
    }

    @Override
    public void openTmpfile() throws Throwable {
        excel.openTmpfile();
    }
}
