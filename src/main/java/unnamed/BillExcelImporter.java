/*
 * Imports Excel workbooks into bills. Each path is read through the attachment manager when one
 * exists, or from disk otherwise, and is parsed as an HSSF workbook. A sheet named BillKey gives
 * the target bill and the import mode, which pick an ExcelHandler that fills a new BillViewer.
 * Every processed path is then deleted, any failure files the handlers reported are zipped, and
 * the result comes back as JSON. The instance fields carry state between the steps of one call, so
 * one instance must not run two imports at the same time.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.io.ExcelBatchHandlerDefault;
import com.vellelia.myerp.billui.io.ExcelBatchHandlerForDic;
import com.vellelia.myerp.billui.io.ExcelHandler;
import com.vellelia.myerp.billui.io.ExcelSingleHandler;
import com.vellelia.myerp.billui.io.ExcelSingleHandlerForMultiPages;
import com.vellelia.myerp.billui.io.ExcelUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IAttachmentMgr;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.exception.BKError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

final class BillExcelImporter {
    private ExcelHandler handler = null;
    private String billKey = null;
    private boolean singleMode = true;
    private boolean subtotalMode = false;
    private String fileName = "";
    private String failFilePath = "";
    private static IAttachmentMgr attachmentMgr;

    static {
        // Runs once when the class loads; if this yields null, every import reads its paths
        // straight from the local file system.
        attachmentMgr = Factories.createAttachmentMgr(null);
    }

    private static String getFileNameFromPath(String filePath) {
        // Splits on backslashes only: "C:\tmp\a.xls" gives "a.xls", while a path using forward
        // slashes comes back whole.
        String[] filePathArr = filePath.split("\\\\");
        return filePathArr[filePathArr.length - 1];
    }

    final JSONObject importExcel(BillViewer viewer, String[] filePaths, boolean isFromFrm, boolean isCheckUIRule, boolean isRunTrigger) throws Throwable {
        // Cleared at the start of each call, then set to the name the last imported file's handler
        // reported; that name is passed to the next file's handler.
        this.fileName = "";
        List failFiles = new ArrayList();
        ArrayList failSubtotalFilesName = new ArrayList();
        ArrayList filePathList = new ArrayList();
        String[] paths = filePaths;
        int count = filePaths.length;

        for (int index = 0; index < count; ++index) {
            String filePath = paths[index];

            try {
                Env env = App.getEnv(viewer);
                InputStream is = null;

                try {
                    if (attachmentMgr != null) {
                        // The whole file is downloaded into memory, with the path serving as the
                        // key.
                        byte[] fileContent = attachmentMgr.downloadFile(env, filePath);
                        is = new ByteArrayInputStream(fileContent);
                    } else {
                        File file = new File(filePath);
                        if (!file.exists()) {
                            throw new BKError(12345, "WebFormula.excelParaInit", "服务器临时文件不存在:" + filePath);
                        }

                        is = new FileInputStream(filePath);
                    }

                    String fileName = getFileNameFromPath(filePath);
                    Object srcBook = null;

                    try {
                        srcBook = new HSSFWorkbook(is);
                    } catch (Throwable ex) {
                        DebugUtil.error(ex);
                        throw new BKError(12345, null, "文件:" + fileName + " 读取失败,文件内部格式不为Excel格式。");
                    }

                    HSSFSheet sheet = ((HSSFWorkbook) srcBook).getSheet("BillKey");
                    this.billKey = ExcelUtil.getCellValue(sheet, 0, 0);
                    // A BKError thrown in this block ends the whole call: the outer finally only
                    // records the path, so later files are skipped and the delete loop never runs.
                    if (StringUtil.isBlankOrNull(this.billKey)) {
                        throw new BKError(12345, null, "文件:" + fileName + " 读取失败,文件内部格式不为可导入的格式。");
                    }

                    BillMetaLinkedTable tblMeta = BillUIHelp.getMetaTable(this.billKey);
                    // The mode cells are compared case-insensitively; any value other than Single
                    // means batch mode, and any value other than subtotal means a normal import.
                    this.singleMode = String.valueOf(ExcelUtil.getCellValue(sheet, 2, 0)).equalsIgnoreCase("Single");
                    this.subtotalMode = String.valueOf(ExcelUtil.getCellValue(sheet, 5, 0)).equalsIgnoreCase("subtotal");
                    boolean longexcel = false;
                    if (longexcel) {
                        this.handler = new ExcelSingleHandlerForMultiPages((HSSFWorkbook) srcBook);
                    } else if (tblMeta.TableType == EBillTableType.ebttDictionary) {
                        this.handler = new ExcelBatchHandlerForDic((HSSFWorkbook) srcBook);
                    } else if (this.singleMode) {
                        this.handler = new ExcelSingleHandler((HSSFWorkbook) srcBook);
                    } else {
                        this.handler = new ExcelBatchHandlerDefault((HSSFWorkbook) srcBook);
                    }
                } finally {
                    // The stream is closed once the workbook has been built, before the handler
                    // imports anything.
                    CloseUtil.close(is);
                }

                this.handler.setFileName(this.fileName);
                this.handler.setImporttFilePath(filePath);
                // Files in subtotal mode are not imported; only their names are collected, and
                // they are reported later with resultMsg set to false.
                if (this.subtotalMode) {
                    failSubtotalFilesName.add(getFileNameFromPath(filePath));
                } else {
                    BillMetaLinkedTable tbMeta = BillUIHelp.getMetaTable(this.billKey);
                    // Each file goes into its own freshly reset document and viewer, seeded with
                    // the UI variables the handler read from the workbook.
                    BillDocument doc = new BillDocument(App.getEnv(viewer), tbMeta);
                    doc.reset();
                    BillViewer imptViewer = new BillViewer(viewer.getInstanceViewerMgr(), doc);
                    imptViewer.getUIVariable().putAll(this.handler.getUIVariable());
                    // The caller's viewer becomes the parent when the import comes from a form or
                    // runs on the web middle tier.
                    if (isFromFrm || App.isWebMid()) {
                        imptViewer.setBillParent(viewer);
                    }

                    this.handler.setRunTriggers(isRunTrigger);
                    this.handler.setCheckUIRule(isCheckUIRule);
                    this.handler.setBeView(isFromFrm);
                    this.handler.importFromExcel(imptViewer);
                    this.fileName = this.handler.getFileName();
                    this.failFilePath = this.handler.getFailFiles();
                    if (this.failFilePath != null) {
                        failFiles.add(this.failFilePath);
                    }
                }
            } finally {
                // The contains check records each path once, even if the caller passed it twice.
                if (!filePathList.contains(filePath)) {
                    filePathList.add(filePath);
                }

            }
        }

        // Every recorded path is deleted whether or not its import succeeded, and the result of
        // delete is not checked.
        for (String filePath2 : (ArrayList<String>) filePathList) {
            if (!StringUtil.isBlankOrNull(filePath2)) {
                File tempFile = new File(filePath2);
                tempFile.delete();
            }
        }

        JSONObject json = new JSONObject();
        String zipfileName;
        FileInputStream fis;
        if (failFiles.size() > 0) {
            byte[] buffer = new byte[8192];
            // The archive goes in the directory of the first failure file, found by its last
            // backslash; for C:\tmp\f1.xls the prefix is C:\tmp\ followed by a fixed archive name.
            zipfileName = ((String) failFiles.get(0)).substring(0, ((String) failFiles.get(0)).lastIndexOf("\\") + 1) + "未导入成功的数据.zip";
            ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipfileName));

            for (int i = 0; i < failFiles.size(); ++i) {
                File ff = new File((String) failFiles.get(i));
                fis = new FileInputStream(ff);
                ZipEntry ze = new ZipEntry(ff.getName());
                // Entry names are written in the GBK charset.
                zos.setEncoding("GBK");
                zos.putNextEntry(ze);

                int len;
                while ((len = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, len);
                }

                zos.closeEntry();
                fis.close();
            }

            zos.close();
            json.put("unSuccessFilePath", zipfileName);
        }

        // resultMsg is false only when some file was in subtotal mode; failures that handlers
        // report show up only through unSuccessFilePath.
        if (failSubtotalFilesName.size() > 0) {
            json.put("resultMsg", false);
            json.put("failFiles", failSubtotalFilesName);
        } else {
            json.put("resultMsg", true);
        }

        return json;
    }
}
