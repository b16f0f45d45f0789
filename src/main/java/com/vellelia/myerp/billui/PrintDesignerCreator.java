/*
 * Builds a PrintDesigner either for an existing print template or for a new one. It fills in the
 * designer's key, file and mode settings, which save() later uses. An existing client template is
 * read from its local path. An existing server template is first downloaded into a local path. A
 * new template gets a default file generated from the bill before it opens. Both lookup methods
 * return null when the template file is not found.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billui.mod.ModPrintHelper;
import com.vellelia.myerp.billui.subopt.print.DesignerPrintUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.BillPrintModelRemoteResolver;
import com.vellelia.myerp.printvo.PrintTable;

import java.awt.Frame;
import java.io.File;

/**
 * 打印模板快速设计器创建器
 */
public class PrintDesignerCreator {

    /**
     * Both branches find the template's file name through the print-mode entry for sKey. They set
     * isNew to false, so that save() takes the saveModify path, which only acts for server
     * templates.
     */
    public static PrintDesigner modifyPrintTemplate(BillViewer ui, String sPrintModeKey, String sKey, boolean isServerTemp) {
        String sConfigName = ui.getConfigName();
        PrintDesigner designer = null;
        if (!isServerTemp) {
            PrintMode printMode = DesignerPrintUtil.getClientPrintTemplates(sConfigName, sPrintModeKey);
            String sFileName = printMode.Item(sKey).File;
            String sFilePath = BillPrintModelLocalResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
            File file = new File(sFilePath);
            if (!file.exists()) {
                return null;
            }
            designer = open(ui, sFilePath);
            designer.setPrintModeKey(sPrintModeKey);
            designer.setFileName(sFileName);
            designer.setKey(sKey);
            designer.setFilePath(sFilePath);
            designer.setIsNew(false);
            designer.setIsServerTemp(isServerTemp);
        } else {
            PrintMode printMode = DesignerPrintUtil.getServerPrintTemplates(sConfigName, sPrintModeKey);
            String sFileName = printMode.Item(sKey).File;
            String sFilePath = BillPrintModelRemoteResolver.getInstance(sConfigName).getPrintModelLocalPath(sFileName);
            // The download comes before the existence check, so a null result means the file was
            // still absent after the download.
            BillPrintModelRemoteResolver.getInstance(sConfigName).downloadPrintTemplate(ui.getConfigName(), sFileName);
            File file = new File(sFilePath);
            if (!file.exists()) {
                return null;
            }
            designer = open(ui, sFilePath);
            designer.setPrintModeKey(sPrintModeKey);
            designer.setFileName(sFileName);
            designer.setKey(sKey);
            designer.setFilePath(sFilePath);
            designer.setIsNew(false);
            designer.setIsServerTemp(isServerTemp);
        }
        return designer;
    }

    /**
     * A blank or null key returns null. Otherwise the file is named after the key; for example,
     * the key "A4" gives "A4.xml", resolved to a local or server-side path by isServerTemp.
     */
    public static PrintDesigner createPrintTemplate(BillViewer ui, String sPrintModeKey, boolean isServerTemp, String sKey) {

        if (StringUtil.isBlankOrNull(sKey)) {
            return null;
        }
        String sFileName = sKey + ".xml";

        String filePath = DesignerPrintUtil.getFilePath(ui.getConfigName(), isServerTemp, sFileName);
        try {
            // The bill view is shown before the default template is generated; any failure here is
            // only printed, and creation goes on.
            ui.showBill(false, false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        PrintTable printTable = new PrintTable();
        // Writes a default template file at filePath, so that open() finds content to load. The
        // designer is marked new, so save() takes the saveNew path.
        ModPrintHelper.createDefaultTemplate(ui, filePath, true, "", printTable, false);
        PrintDesigner designer = null;
        designer = open(ui, filePath);
        designer.setPrintModeKey(sPrintModeKey);
        designer.setFileName(sFileName);
        designer.setKey(sKey);
        designer.setFilePath(filePath);
        designer.setIsNew(true);
        designer.setIsServerTemp(isServerTemp);

        return designer;
    }

    /**
     * Creates the designer with no frame and no file resolver, so its parent window is null. The
     * design pane loads the file at once.
     */
    private static PrintDesigner open(BillViewer ui, String filePath) {
        PrintDesigner designer = new PrintDesigner((Frame) null, filePath, null, ui);
        return designer;
    }
}
