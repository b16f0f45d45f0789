package com.vellelia.myerp.mid.BKMSysBase;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintMode;
import com.vellelia.myerp.billmeta.print.PrintModeItem;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.ISMSSender;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FileAccess;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.VBByteBuffer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.cache.SharedProperty;
import com.vellelia.myerp.mid.cache.SharedPropertyGroup;
import com.vellelia.myerp.mid.dispatch.IniUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.design.JRDesignQuery;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.util.JRLoader;
import net.sf.jasperreports.engine.util.JRSaver;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import unnamed.LicenseInfo;
import unnamed.LicenseGuard10;
import unnamed.PrintFileResolver;
import unnamed.ThreadSleeper;

public class SysFileBank {
    private static HashMap configBillDirCache;

    public static void FileUpload(MBillContext env, String strRemotePath, String strLocalPath, byte[] byteFileData, String fileDate, Integer nWriteOffset, Integer nDataSize, Long nFileSize, Boolean uiParam) {
        try {
            LicenseGuard10.checkByRandomSeed(env);
            boolean isMobileServer = fileDate.startsWith("ID:");
            boolean isMergeServer = fileDate.startsWith("MERGE:");
            String os = System.getProperty("os.name");
            os = os.toUpperCase(Locale.ENGLISH);
            if (os.indexOf("AIX") != -1) {
                strLocalPath = new String(strLocalPath.getBytes("GBK"), "ISO8859_1");
            }
            if (StringUtil.isBlankOrNull(strRemotePath)) {
                strRemotePath = SPM.getServerConfigPath();
            }
            String newFileName = normalizePath(strLocalPath, false);
            newFileName = strRemotePath + "\\" + newFileName;
            newFileName = FilePathIngoreCase.getPath(newFileName);
            DebugUtil.debug(">FileUpload.sNewFileName=" + newFileName);
            File nFile = new File(newFileName);
            if (!nFile.getParentFile().exists()) {
                nFile.getParentFile().mkdirs();
            }
            if ((nWriteOffset.intValue() == 0) && (nDataSize.intValue() == nFileSize.intValue())) {
                FileUtil.writeFile(byteFileData, nFile);
            } else {
                if (isMergeServer) {
                    Thread.sleep(100L);
                    String path = nFile.getParent() + File.separator + nFile.getName() + "_bak";
                    File f = new File(path);
                    if (!f.exists()) {
                        return;
                    }
                    String filename = path + File.separator + nFile.getName();
                    String dataSize = fileDate.substring("MERGE:".length());
                    String[] sNum = dataSize.split(",");
                    int dataCount = Integer.valueOf(sNum[0]).intValue();
                    FileAccess rf = null;
                    try {
                        new File(newFileName).delete();
                        rf = new FileAccess(newFileName, 0L);
                        for (int i = 0; i < dataCount; i++) {
                            rf.seek(i * nDataSize.intValue());
                            String tmpname = filename + "." + i + ".bak";
                            byteFileData = FileUtil.readFile(tmpname);
                            int dataLen = byteFileData.length;
                            rf.write(byteFileData, 0, dataLen);
                        }
                    } finally {
                        CloseUtil.close(rf);
                        for (int i = 0; i < dataCount; i++) {
                            String tmpname = filename + "." + i + ".bak";
                            File delf = new File(tmpname);
                            delf.delete();
                        }
                        f.delete();
                    }
                } else if (isMobileServer) {
                    String path = nFile.getParent() + File.separator + nFile.getName() + "_bak";
                    File f = new File(path);
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    String filename = path + File.separator + nFile.getName();
                    String tmpname = filename + "." + fileDate.substring("ID:".length()) + ".bak";
                    nFile = new File(tmpname);
                    FileUtil.writeFile(byteFileData, nFile);
                } else {
                    File f = new File(newFileName + ".bak");
                    if (nWriteOffset.intValue() == 0) {
                        if (f.exists()) {
                            f.delete();
                        } else {
                            File pf = f.getParentFile();
                            if (!pf.exists()) {
                                pf.mkdirs();
                            }
                            f.createNewFile();
                        }
                    }
                    FileUtil.writeFile(f.getAbsolutePath(), nWriteOffset.intValue(), byteFileData, 0, nDataSize.intValue());
                    if (nWriteOffset.intValue() + nDataSize.intValue() >= nFileSize.longValue()) {
                        f.renameTo(nFile);
                    }
                }
            }
            if (!"0".equals(fileDate) && !isMergeServer && !isMobileServer) {
                BigDecimal x = new BigDecimal(fileDate);
                nFile.setLastModified(x.longValue());
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void FileUpload(MBillContext env, String strRemotePath, byte[] byteFileData, RefParameter sFileDate, RefParameter nWriteOffset, RefParameter uiParam1, Integer nFileSize, Boolean uiParam) {
        LicenseGuard10.checkByClock(env);
        String strLocalPath = "";
        FileUpload(env, strLocalPath, strRemotePath, byteFileData, sFileDate, nWriteOffset, uiParam1, nFileSize, uiParam);
    }

    public static void FileUpload(MBillContext env, String strRemotePath, String strLocalPath, byte[] byteFileData, RefParameter sFileDate, RefParameter nWriteOffset, RefParameter nDataSize, Integer nFileSize, Boolean uiParam) {
        try {
            LicenseGuard10.checkByNanoTime(env);
            if (StringUtil.isBlankOrNull(strRemotePath)) {
                strRemotePath = SPM.getServerConfigPath();
            }
            String newFileName = normalizePath(strLocalPath, false);
            newFileName = strRemotePath + newFileName;
            String tmpFileName = newFileName + ".!";
            File nTmpFile = new File(FilePathIngoreCase.getPath(tmpFileName));
            if ((byteFileData != null) && (((Integer) nDataSize.refValue).intValue() != 1)) {
                if (!nTmpFile.exists()) {
                    File pf = nTmpFile.getParentFile();
                    if (!pf.exists()) {
                        pf.mkdirs();
                    }
                    nTmpFile.createNewFile();
                }
                FileUtil.writeFile(byteFileData, nTmpFile);
                nWriteOffset.refValue = Integer.valueOf(((Integer) nWriteOffset.refValue).intValue() + ((Integer) nDataSize.refValue).intValue());
            } else if ((nFileSize.intValue() == 0) && (((Integer) nWriteOffset.refValue).intValue() == 1)) {
                File pf = nTmpFile.getParentFile();
                if (!pf.exists()) {
                    pf.mkdirs();
                }
                nTmpFile.createNewFile();
            }
            if (((Integer) nWriteOffset.refValue).intValue() > nFileSize.intValue()) {
                BigDecimal x = new BigDecimal((String) sFileDate.getValue());
                nTmpFile.setLastModified(x.longValue());
                File nFile = new File(newFileName);
                if (nFile.delete()) {
                    if (nTmpFile.renameTo(nFile)) {
                        nTmpFile.delete();
                    }
                }
                packFileInfo(new RefParameter(), new RefParameter(nFileSize), sFileDate);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void FileUpload(MBillContext env, String strRemotePath, byte[] byteFileData, String sFileDate, RefParameter nWriteOffset, Integer nDataSize, Integer nFileSize, Boolean uiParam) {
        LicenseGuard10.checkByRandomSeed(env);
        String strLocalPath = "";
        FileUpload(env, strLocalPath, strRemotePath, byteFileData, new RefParameter(sFileDate), nWriteOffset, new RefParameter(nDataSize), nFileSize, uiParam);
    }

    public static void FileUpload(MBillContext env, String strRemotePath, String strLocalPath, byte[] byteFileData, String sFileDate, RefParameter nWriteOffset, Integer nFileSize, Integer uiParam1, Boolean uiParam) {
        LicenseGuard10.checkByNanoTime(env);
        FileUpload(env, strRemotePath, strLocalPath, byteFileData, new RefParameter(sFileDate), nWriteOffset, new RefParameter(nFileSize), uiParam1, uiParam);
    }

    public static void FileUpload(MBillContext env, String strRemotePath, byte[] byteFileData, RefParameter sFileDate, RefParameter nWriteOffset, Integer nDataSize, Integer nFileSize, Boolean uiParam) {
        LicenseGuard10.checkByClock(env);
        String strLocalPath = "";
        FileUpload(env, strLocalPath, strRemotePath, byteFileData, sFileDate, nWriteOffset, nDataSize, nFileSize, uiParam);
    }

    public static void FileUpload(MBillContext env, String strRemotePath, String strLocalPath, byte[] byteFileData, RefParameter sFileDate, RefParameter nWriteOffset, Integer nDataSize, Integer nFileSize, Boolean uiParam) {
        LicenseGuard10.checkByClock(env);
        FileUpload(env, strRemotePath, strLocalPath, byteFileData, sFileDate, nWriteOffset, new RefParameter(nDataSize), nFileSize, uiParam);
    }

    public static int UsingFolder(MBillContext env, String strLocalPath, Boolean uiParam, RefParameter arrFullName, RefParameter arrLength, RefParameter arrFileDate) {
        LicenseGuard10.checkByNanoTime(env);
        RefParameter serverConfigPath = new RefParameter();
        SharedProperty propertyTable = takeSPM(serverConfigPath);
        String fileName = normalizePath(strLocalPath, true);
        ArrayList dirsList = new ArrayList();
        collectFolderEntries(propertyTable, (String) serverConfigPath.refValue, fileName, arrFullName, arrLength, arrFileDate, dirsList);
        if (uiParam) {
            for (int i = 0; i < dirsList.size(); i++) {
                collectFolderEntries(propertyTable, (String) serverConfigPath.refValue, (String) dirsList.get(i), arrFullName, arrLength, arrFileDate, dirsList);
            }
        }
        return ((String[]) arrFullName.refValue).length;
    }

    private static void collectFolderEntries(SharedProperty propertyTable, String serverConfigPath, String fileName, RefParameter arrFullName, RefParameter arrLength, RefParameter arrFileDate, ArrayList dirsList) {
        String sFiles = "";
        RefParameter fileLength = new RefParameter();
        RefParameter fileDate = new RefParameter();
        RefParameter packedInfo = new RefParameter();
        ArrayList fullnameList = new ArrayList();
        ArrayList lenList = new ArrayList();
        ArrayList dateList = new ArrayList();
        if (arrFullName.getValue() != null) {
            for (int i = 0; i < ((String[]) arrFullName.refValue).length; i++) {
                fullnameList.add(((String[]) arrFullName.refValue)[i]);
            }
        }
        if (arrLength.getValue() != null) {
            for (int i = 0; i < ((Integer[]) arrLength.refValue).length; i++) {
                lenList.add(((Integer[]) arrLength.refValue)[i]);
            }
        }
        if (arrFileDate.getValue() != null) {
            for (int i = 0; i < ((String[]) arrFileDate.refValue).length; i++) {
                dateList.add(((String[]) arrFileDate.refValue)[i]);
            }
        }
        if ((propertyTable.get(fileName) != null) && (!"".equals(propertyTable.get(fileName)))) {
            String sFileNames = (String) propertyTable.get(fileName);
            String[] fNames = StringUtil.split(sFileNames, DataConstant.STR_SEPARATOR);
            for (int i = 0; i < fNames.length; i++) {
                if (StringUtil.right(fNames[i], 1).equals("/")) {
                    dirsList.add(fileName + fNames[i]);
                    continue;
                }
                File st = new File(serverConfigPath + fileName + fNames[i]);
                addFileEntry(propertyTable, fileName, st, fileLength, fileDate, packedInfo, fullnameList, lenList, dateList);
            }
        } else {
            File[] aFile;
            File f = new File(serverConfigPath + fileName);
            if (!f.exists()) {
                propertyTable.put(fileName, "");
                return;
            }
            aFile = f.listFiles();
            for (int i = 0; i < aFile.length; i++) {
                String filename;
                if (aFile[i].isDirectory()) {
                    filename = aFile[i].getName();
                    filename = filename + "\\";
                    dirsList.add(fileName + aFile[i].getName() + "\\");
                } else {
                    filename = aFile[i].getName();
                    boolean ret = addFileEntry(propertyTable, fileName, aFile[i], fileLength, fileDate, packedInfo, fullnameList, lenList, dateList);
                    if (!ret) {
                        continue;
                    }
                }
                sFiles = sFiles + DataConstant.STR_SEPARATOR + filename;
            }
            propertyTable.put(fileName, sFiles);
        }
        arrFullName.setValue(fullnameList.toArray(new String[0]));
        arrLength.setValue(lenList.toArray(new Integer[0]));
        arrFileDate.setValue(dateList.toArray(new String[0]));
    }

    private static boolean addFileEntry(SharedProperty propertyTable, String fileName, File st, RefParameter fileLength, RefParameter fileDate, RefParameter packedInfo, ArrayList fullnameList, ArrayList lenList, ArrayList dateList) {
        if (!st.exists()) {
            return false;
        }
        fileLength.setValue(new Integer((int) st.length()));
        fileDate.setValue(lastModifiedStamp(st));
        packFileInfo(packedInfo, fileLength, fileDate);
        propertyTable.put(normalizePath(fileName + st.getName(), false), packedInfo.getValue());
        fullnameList.add(fileName + st.getName());
        lenList.add(fileLength.getValue());
        dateList.add(fileDate.getValue());
        return true;
    }

    private static String lastModifiedStamp(File file) {
        long m = file.lastModified() * 12L;
        String ts = Long.toString(m);
        String suffix = "";
        int i;
        for (i = 0; i < 14 - ts.length(); i++) {
            suffix = suffix + "0";
        }
        ts = ts.substring(2, ts.length());
        ts = "12" + ts + suffix;
        return ts;
    }

    public static boolean UploadAttachMent(MBillContext env, byte[] obj, String sFileName) throws Throwable {
        LicenseGuard10.checkByMathRandom(env);
        String fileName = sFileName;
        fileName = toLocalEncodedPath(fileName);
        File file = new File(FilePathIngoreCase.getPath(fileName));
        File pf = file.getParentFile();
        if (!pf.exists()) {
            pf.mkdirs();
        }
        FileUtil.writeFile(obj, file);
        DebugUtil.debug(">saveUploadFile:" + fileName);
        return true;
    }

    public static byte[] DownLoadAbsFile(MBillContext env, String fileName) throws Throwable {
        LicenseGuard10.checkByHash(env);
        fileName = toLocalEncodedPath(fileName);
        DebugUtil.debug(">mid.downloadABSFile=" + fileName);
        File file = new File(FilePathIngoreCase.getPath(fileName));
        if (!file.exists()) {
            BKError e = new BKError("文件 #" + fileName + "# 不存在");
            throw e;
        }
        byte[] byteFileData = FileUtil.readFile(file);
        return byteFileData;
    }

    public static File getFile(String fileName) {
        return getFile(fileName, "");
    }

    public static File getFile(String fileName, String serverPath) {
        String basePath = SPM.getServerPath();
        if ((fileName != null) && (fileName.startsWith(basePath))) {
            return new File(FilePathIngoreCase.getPath(fileName));
        }
        if (StringUtil.isBlankOrNull(serverPath)) {
            serverPath = SPM.getServerConfigPath();
        }
        String relativePath = normalizePath(fileName, false);
        String fullPath = serverPath + File.separator + relativePath;
        fullPath = FilePathIngoreCase.getPath(fullPath);
        File file = new File(fullPath);
        if (!file.exists()) {
            String[] overrideConfigs;
            int count = (overrideConfigs = BillMetaData.OVERRIDE_CONFIGS).length;
            for (int j = 0; j < count; j++) {
                String s = overrideConfigs[j];
                if ((relativePath.toLowerCase().endsWith("\\" + s.toLowerCase() + ".xml")) || (relativePath.toLowerCase().endsWith("/" + s.toLowerCase() + ".xml"))) {
                    fullPath = serverPath + File.separator + "Update" + File.separator + relativePath;
                    fullPath = FilePathIngoreCase.getPath(fullPath);
                    File f = new File(fullPath);
                    return f;
                }
            }
        }
        if ((!file.exists()) && (fullPath.toLowerCase().endsWith(".ico"))) {
            String path = serverPath + File.separator + "MODULE" + File.separator + "SCM" + File.separator + "ICON" + File.separator + "DefaultBill.ico";
            file = new File(FilePathIngoreCase.getPath(path));
        }
        return file;
    }

    public static String getFileKey(File file) {
        return getFileKey(file, "", "");
    }

    public static File getConfigBillDirectory(String configName) {
        if (configBillDirCache == null) {
            configBillDirCache = new HashMap();
            File f = new File(FilePathIngoreCase.getPath(SPM.getServerConfigPath() + File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill"));
            configBillDirCache.put("", f);
            HashMap additionalConfigMap = SPM.getAdditionalConfigMap();
            if (additionalConfigMap != null) {
                for (String key : (Set<String>) additionalConfigMap.keySet()) {
                    f = new File(FilePathIngoreCase.getPath((String) additionalConfigMap.get(key) + File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill"));
                    configBillDirCache.put(key, f);
                }
            }
        }
        return (File) configBillDirCache.get(configName);
    }

    public static String getFileKey(File file, String configName, String serverPath) {
        try {
            if (StringUtil.isBlankOrNull(serverPath)) {
                serverPath = SPM.getServerConfigPath();
            }
            String key = file.getCanonicalPath();
            if ((key != null) && (key.startsWith(serverPath))) {
                key = key.substring(serverPath.length());
            }
            String postFix;
            if ((file.getParentFile().equals(getConfigBillDirectory(configName))) && ((postFix = FileUtil.getPostFix(file.getName())) != null) && ((postFix.equalsIgnoreCase("xml")) || (postFix.equalsIgnoreCase("bm")))) {
                key = key.substring(0, key.length() - postFix.length() - 1);
            }
            key = ByteUtil.toSafeKey(key);
            if ((key != null) && (key.startsWith("update_"))) {
                key = key.substring("update_".length());
            }
            if (!StringUtil.isBlankOrNull(configName)) {
                key = configName.toLowerCase() + "_" + key;
            }
            return key;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] FileDownload(MBillContext env, String fileName, Integer nDataBegin, RefParameter nDataLen, RefParameter nFullSize) {
        LicenseGuard10.checkByClock(env);
        String strRemotePath = "";
        return FileDownload(env, strRemotePath, fileName, nDataBegin, nDataLen, nFullSize);
    }

    public static byte[] FileDownload(MBillContext env, String strRemotePath, String fileName, Integer nDataBegin, RefParameter nDataLen, RefParameter nFullSize) {
        try {
            LicenseGuard10.checkByRandomSeed(env);
            DebugUtil.debug(">mid.downloadFile=" + fileName);
            fileName = toLocalEncodedPath(fileName);
            File file = getFile(fileName, strRemotePath);
            if (!file.exists()) {
                DebugUtil.error(">File:" + fileName + "不存在.");
                nFullSize.setValue(Integer.valueOf(0));
                return "".getBytes();
            }
            if (file.isDirectory()) {
                nFullSize.setValue(Integer.valueOf(0));
                return "".getBytes();
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                int len = (int) file.length();
                nFullSize.setValue(Integer.valueOf(len));
                int nBlockSize = nDataBegin.intValue();
                int nSize = ((Integer) nDataLen.getValue()).intValue();
                byte[] byteFileData = ByteUtil.getBytes(fis, nBlockSize, nSize, len);
                return byteFileData;
            } finally {
                CloseUtil.close(fis);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] configDownload(MBillContext env, String tableKey, String configName, int downloadType) {
        try {
            LicenseGuard10.checkByClock(env);
            if (tableKey.equalsIgnoreCase("billmeta.xml")) {
                return SerializeUtil.writeObjectNotNull(env.getBillMetaData().getMetaDataByConfigName(configName));
            }
            if (tableKey.equalsIgnoreCase("mapmeta.xml")) {
                return SerializeUtil.writeObjectNotNull(env.getMapMetaData());
            }
            DebugUtil.debug(">mid.download=" + tableKey);
            KeyPairObject node = null;
            if (downloadType == 6) {
                node = env.getMetaRelation(tableKey);
            } else {
                node = env.getMetaTable(tableKey);
            }
            if (node == null) {
                DebugUtil.error(">TableKey:" + tableKey + "不存在.");
            }
            return SerializeUtil.writeObjectNotNull(node);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] FileDownloadPart(MBillContext env, String strRemotePath, String fileName, int nFulloffset, int nReadLen) {
        try {
            LicenseGuard10.checkByMathRandom(env);
            fileName = toLocalEncodedPath(fileName);
            File file = getFile(fileName, strRemotePath);
            byte[] data = FileUtil.readFile(file.getAbsolutePath(), nFulloffset, 0, nReadLen);
            return data;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] FileDownload(MBillContext env, String strRemotePath, Integer requestRevison, Integer nFullSize, RefParameter fileDate) throws Throwable {
        LicenseGuard10.checkByHash(env);
        String strLocalPath = "";
        return FileDownload(env, strLocalPath, strRemotePath, requestRevison, nFullSize, fileDate);
    }

    public static byte[] FileDownload(MBillContext env, String strRemotePath, String strLocalPath, Integer requestRevison, Integer nFullSize, RefParameter fileDate) {
        LicenseGuard10.checkByRandomSeed(env);
        return FileDownload(env, strRemotePath, strLocalPath, requestRevison, new RefParameter(nFullSize), fileDate);
    }

    public static String GetServerAccessoryType(MBillContext env) {
        LicenseGuard10.checkByMathRandom(env);
        try {
            return SPM.getServerAccessoryType();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "file";
    }

    public static boolean UsingFile(MBillContext env, String strRemotePath, Integer nFullSize, RefParameter fileDate) {
        LicenseGuard10.checkByHash(env);
        return UsingFile(env, strRemotePath, new RefParameter(nFullSize), fileDate);
    }

    public static boolean UsingFile(MBillContext env, String strRemotePath, RefParameter nFullSize, RefParameter fileDate) {
        LicenseGuard10.checkByClock(env);
        RefParameter messages = new RefParameter();
        RefParameter serverConfigPath = new RefParameter();
        SharedProperty propertyTable = takeSPM(serverConfigPath);
        String filename = normalizePath(strRemotePath, false);
        if (propertyTable.get(filename) != null) {
            messages.setValue((byte[]) propertyTable.get(filename));
            VBByteBuffer readUnpackMessage = new VBByteBuffer((byte[]) messages.getValue());
            nFullSize.setValue(Integer.valueOf(readUnpackMessage.getInt()));
            fileDate.setValue(readUnpackMessage.getString());
            return true;
        }
        nFullSize.setValue(Integer.valueOf(0));
        fileDate.setValue("12000000000000");
        packFileInfo(messages, nFullSize, fileDate);
        String serverPath = (String) serverConfigPath.refValue;
        File file = new File(serverPath + filename);
        if (!file.exists()) {
            if (filename.toLowerCase().endsWith(".ico")) {
                return false;
            }
            return false;
        }
        if (!file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            return false;
        }
        nFullSize.setValue(Integer.valueOf((int) file.length()));
        fileDate.setValue(lastModifiedStamp(file));
        packFileInfo(messages, nFullSize, fileDate);
        propertyTable.put(filename, messages.getValue());
        String fileName = filename;
        SharedProperty propertyTable1 = propertyTable;
        String dirName;
        // Append the file to its parent folder's cached listing
        if ((fileName != null) && (!(dirName = fileName.substring(0, fileName.lastIndexOf("/")) + "/").equals("/"))) {
            if (propertyTable1.get(dirName) != null) {
                String fileList = (String) propertyTable1.get(dirName);
                if ((DataConstant.STR_SEPARATOR + fileList + DataConstant.STR_SEPARATOR).indexOf(DataConstant.STR_SEPARATOR + fileName + DataConstant.STR_SEPARATOR) == -1) {
                    propertyTable1.put(dirName, fileList + DataConstant.STR_SEPARATOR + fileName);
                }
            }
        }
        return true;
    }

    private static void packFileInfo(RefParameter messages, RefParameter nFullSize, RefParameter fileDate) {
        VBByteBuffer buf = new VBByteBuffer();
        buf.putInt(((Integer) nFullSize.getValue()).intValue());
        buf.putString((String) fileDate.getValue());
        byte[] pack = buf.array();
        messages.setValue(pack);
    }

    private static String normalizePath(String filename, boolean isFolder) {
        if (StringUtil.isBlankOrNull(filename)) {
            return filename;
        }
        int l = filename.length();
        int s = 0;
        char c;
        for (;;) {
            if ((s >= filename.length()) || (((c = filename.charAt(s)) != '.') && (c != '\\'))) break;
            s++;
        }
        int e = l - 1;
        for (;;) {
            if ((e <= 0) || (((c = filename.charAt(e)) != '.') && (c != '\\'))) break;
            e--;
        }
        filename = filename.substring(s, e + 1) + (isFolder ? "/" : "");
        return filename;
    }

    public static SharedProperty takeSPM(RefParameter configPath) {
        SharedPropertyGroup spm = SPM.createPropertyGroup("FileBank");
        SharedProperty propertyTable = (SharedProperty) spm.getProperty("FileBank");
        if ((propertyTable == null) || (propertyTable.get("<configpath>") == null)) {
            propertyTable = new SharedProperty();
            propertyTable.put("<configpath>", SPM.getServerConfigPath());
            propertyTable.put("<lcid>", new Long(0L));
            spm.putProperty("FileBank", propertyTable);
        }
        configPath.setValue((String) propertyTable.get("<configpath>"));
        return propertyTable;
    }

    public static byte[] GetJasperReport(MBillContext env, byte[] reportDesignBuffer) {
        try {
            LicenseGuard10.checkByMathRandom(env);
            ByteArrayInputStream b = new ByteArrayInputStream(reportDesignBuffer);
            ObjectInputStream oin = new ObjectInputStream(b);
            JasperDesign design = (JasperDesign) JRLoader.loadObject(oin);
            JasperReport r = JasperCompileManager.compileReport(design);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            JRSaver.saveObject(r, oos);
            byte[] s1 = bos.toByteArray();
            bos.close();
            oos.close();
            return s1;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] GetJasperReportByName(MBillContext env, String filename) {
        try {
            LicenseGuard10.checkByNanoTime(env);
            RefParameter serverConfigPath = new RefParameter();
            takeSPM(serverConfigPath);
            filename = normalizePath(filename, false);
            String fullname = (String) serverConfigPath.refValue + File.separator + "Module" + File.separator + "SCM" + File.separator + "print" + File.separator + filename;
            fullname = FilePathIngoreCase.getPath(fullname);
            JasperReport r = JasperCompileManager.compileReport(fullname);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            JRSaver.saveObject(r, oos);
            byte[] s = bos.toByteArray();
            bos.close();
            oos.close();
            return s;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] GetJasperPrintByName(MBillContext env, String filename, String criteriaSql, String reports_param_key_values, String configName) {
        try {
            LicenseGuard10.checkByHash(env);
            RefParameter serverConfigPath = new RefParameter();
            HashMap additionalConfigMap = SPM.getAdditionalConfigMap();
            if ((additionalConfigMap != null) && (!StringUtil.isBlankOrNull(configName))) {
                serverConfigPath.refValue = additionalConfigMap.get(configName);
            } else {
                takeSPM(serverConfigPath);
            }
            String fullname = (String) serverConfigPath.refValue + File.separator + "Module" + File.separator + "SCM" + File.separator + "print" + File.separator;

            String[] reports = filename.split(":");
            String[] paras = reports_param_key_values.split(":");
            HashMap parameters = new HashMap();
            parameters.put("SUBREPORT_DIR", fullname);
            parameters.put("DATA_FILTER", criteriaSql);
            env.setParameter("rfc_p__SUBREPORT_DIR", fullname);
            env.setParameter("rfc_p__DATA_FILTER", criteriaSql);
            for (int i = 0; i < paras.length - 1; i += 2) {
                parameters.put(paras[i], paras[i + 1]);
                env.setParameter("rfc_p__" + paras[i], paras[i + 1]);
                System.out.println("para:" + paras[i] + "=" + paras[i + 1]);
            }
            byte[] s = null;
            for (int i = reports.length - 1; i >= 0; i--) {
                String s_jrxmlname = fullname + reports[i];
                DebugUtil.debug(">load jrxml:" + s_jrxmlname);
                JasperDesign jd = JRXmlLoader.load(s_jrxmlname);
                if (jd.getQuery() != null) {
                    String text = jd.getQuery().getText();
                    if ((text != null) && (text.startsWith("="))) {
                        text = env.getMidExp().evaluateString(text.substring(1));
                    }
                    JRDesignQuery query = new JRDesignQuery();
                    if (!StringUtil.isBlankOrNull(criteriaSql)) {
                        if (criteriaSql.trim().startsWith("select")) {
                            query.setText(criteriaSql);
                            System.out.println("-----------1.\n " + criteriaSql);
                        } else if ((criteriaSql.trim().endsWith(" and")) || (criteriaSql.trim().endsWith(" or")) || (criteriaSql.trim().endsWith(" where"))) {
                            query.setText(text + " " + criteriaSql);
                            System.out.println("-----------2.\n " + text + " " + criteriaSql);
                        } else {
                            query.setText(text + " where " + criteriaSql);
                            System.out.println("-----------3.\n " + text + " where " + criteriaSql);
                        }
                        jd.setQuery(query);
                    } else {
                        query.setText(text);
                        jd.setQuery(query);
                    }
                }
                if (i == 0) {
                    JasperReport report = JasperCompileManager.compileReport(jd);
                    JasperPrint jprint = JasperFillManager.fillReport(report, parameters, env.getDBM().getConnection());
                    ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
                    ObjectOutputStream oos2 = new ObjectOutputStream(bos2);
                    try {
                        JRSaver.saveObject(jprint, oos2);
                        s = bos2.toByteArray();
                    } finally {
                        CloseUtil.close(bos2);
                        CloseUtil.close(oos2);
                    }
                } else {
                    String s_jrxmlname2 = fullname + reports[i].substring(0, reports[i].length() - 6) + ".jasper";

                    JasperCompileManager.compileReportToFile(jd, s_jrxmlname2);
                    JasperReport r2 = (JasperReport) JRLoader.loadObject(new File(s_jrxmlname2));
                    JasperFillManager.fillReport(r2, parameters, env.getDBM().getConnection());
                }
            }
            return s;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] GetCrystalCmdReportByName(MBillContext env, String filename, String[] poolings, boolean filloption, String criteriaSql) {
        LicenseGuard10.checkByClock(env);
        return null;
    }

    public static byte[] GetCrystalTableReportByName(MBillContext env, String filename, String criteriaSql) {
        LicenseGuard10.checkByClock(env);
        return null;
    }

    public static boolean deletePrintTemplate(MBillContext env, String billKey, String templateKey) {
        try {
            LicenseGuard10.checkByRandomSeed(env);
            String configName = env.getBillMetaData().getConfigNameByBillKey(billKey);
            BillPrintModes bpm = loadPrintModes(configName);
            PrintModes pms = bpm.getDefaultModes();
            PrintMode pm = (PrintMode) pms.Item(billKey);
            PrintModeItem pmi = (PrintModeItem) pm.Item(templateKey);
            String file = pmi.File;
            pm.Remove(templateKey);
            savePrintModes(configName);
            File prt = new File(PrintFileResolver.getInstance(configName).resolvePath(file));
            if (prt.exists()) {
                return prt.delete();
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private static void savePrintModes(String configName) {
        BillPrintModes bpm = loadPrintModes(configName);
        synchronized (bpm) {
            XMLPropertyBagPrint.setPrintResourceResolver(PrintFileResolver.getInstance(configName));
            XMLPropertyBagPrint.writePrintProperties("BillPrintMode.xml", bpm, 0);
        }
    }

    private static BillPrintModes loadPrintModes(String configName) {
        BillPrintModes bpm = BillPrintModes.getInstance(configName, true);
        if (!bpm.isRead()) {
            XMLPropertyBagPrint.setPrintResourceResolver(PrintFileResolver.getInstance(configName));
            XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", bpm, 0);
        }
        return bpm;
    }

    private static String toLocalEncodedPath(String path) {
        String result = path;
        String os = System.getProperty("os.name");
        os = os.toUpperCase(Locale.ENGLISH);
        if (os.indexOf("AIX") != -1) {
            try {
                result = new String(path.getBytes("GBK"), "ISO8859_1");
            } catch (UnsupportedEncodingException ex) {
            }
        }
        return result;
    }

    public static void renamePrintTemplate(MBillContext env, String billKey, String oldName, String newName) {
        try {
            LicenseGuard10.checkByHash(env);
            String configName = env.getBillMetaData().getConfigNameByBillKey(billKey);
            BillPrintModes bpm = loadPrintModes(configName);
            PrintModes pms = bpm.getDefaultModes();
            PrintMode pm = (PrintMode) pms.Item(billKey);
            PrintModeItem pmi = (PrintModeItem) pm.Item(oldName);
            String file = pmi.File;
            File prt = new File(PrintFileResolver.getInstance(configName).resolvePath(file));
            newName = toLocalEncodedPath(newName);
            String pm_File = newName + ".xml";
            if (prt.exists()) {
                if (pm.getDefaultKey().equalsIgnoreCase(oldName)) {
                    pm.setDefaultKey(newName);
                }
                pm.Remove(oldName);
                PrintModeItem x = new PrintModeItem();
                x.Key = newName;
                x.File = pm_File;
                pm.Add(x);
                File prt1 = new File(PrintFileResolver.getInstance(configName).resolvePath(pm_File));
                prt.renameTo(prt1);
                savePrintModes(configName);
            } else {
                BKError e = new BKError(12345, "", "打印模板 " + file + " 不存在,请检查服务器模板。");

                throw e;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static void setDefaultPrintTemplate(MBillContext env, String billKey, String templateKey) {
        try {
            LicenseGuard10.checkByRandomSeed(env);
            String configName = env.getBillMetaData().getConfigNameByBillKey(billKey);
            BillPrintModes bpm = loadPrintModes(configName);
            PrintModes pms = bpm.getDefaultModes();
            PrintMode pm = (PrintMode) pms.Item(billKey);
            pm.setDefaultKey(templateKey);
            savePrintModes(configName);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static boolean IsExistFile(MBillContext env, String fileName) {
        LicenseGuard10.checkByHash(env);
        fileName = toLocalEncodedPath(fileName);
        File file = new File(FilePathIngoreCase.getPath(fileName));
        return file.exists();
    }

    public static boolean IsExists(MBillContext env, String filePath) {
        LicenseGuard10.checkByMathRandom(env);
        filePath = toLocalEncodedPath(filePath);
        String serverPath = SPM.getServerPath();
        if ((serverPath.endsWith("\\")) || (serverPath.endsWith("/"))) {
            serverPath = serverPath.substring(0, serverPath.length() - 1);
        }
        File file = new File(FilePathIngoreCase.getPath(serverPath + filePath));
        return file.exists();
    }

    public static boolean IsExistConfigFile(MBillContext env, String serverSubPath, String filePath) {
        LicenseGuard10.checkByNanoTime(env);
        String fullPath;
        if (StringUtil.isBlankOrNull(serverSubPath)) {
            fullPath = SPM.getServerConfigPath();
        } else {
            fullPath = serverSubPath;
        }
        if ((fullPath.endsWith("\\")) || (fullPath.endsWith("/"))) {
            fullPath = fullPath.substring(0, fullPath.length() - 1);
        }
        File file = new File(FilePathIngoreCase.getPath(fullPath + filePath));
        return file.exists();
    }

    public static boolean DeleteConfigFile(MBillContext env, String serverSubPath, String filename) {
        LicenseGuard10.checkByNanoTime(env);
        File f = getFile(filename, serverSubPath);
        if (f == null) {
            return true;
        }
        String key = getFileKey(f);
        SPM.clearFileIDByKey(key);
        return f.delete();
    }

    public static boolean DeleteAbsFile(MBillContext env, String filePath) {
        LicenseGuard10.checkByHash(env);
        filePath = toLocalEncodedPath(filePath);
        filePath = FilePathIngoreCase.getPath(filePath);
        File file = new File(filePath);
        return file.delete();
    }

    public static boolean CopyAbsFile(MBillContext envrionment, String fromAbsFilePath, String toAbsFilePath) {
        try {
            LicenseGuard10.checkByRandomSeed(envrionment);
            fromAbsFilePath = FilePathIngoreCase.getPath(fromAbsFilePath);
            File file = new File(fromAbsFilePath);
            if (file.exists()) {
                byte[] obj = FileUtil.readFile(file);
                FileUtil.writeFile(obj, new File(FilePathIngoreCase.getPath(toAbsFilePath)));
            }
            return true;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static byte[] DownloadFileIDs(MBillContext env, String key, String rootPath, String advanced) {
        LicenseGuard10.checkByMathRandom(env);
        return SPM.seriCacheMap(advanced, key, rootPath);
    }

    public static byte[] DownloadFileIDs() {
        return SPM.seriCacheMap();
    }

    public static byte[] DownloadMobileFileIDs(MBillContext env, String key) throws Throwable {
        LicenseGuard10.checkByNanoTime(env);
        return SPM.seriCacheMobileMap(key);
    }

    public static void ReloadFileIDByKey(MBillContext env, String key) {
        LicenseGuard10.checkByNanoTime(env);
        SPM.clearFileIDByKey(key);
    }

    public static String getServerPort() {
        return SPM.getServerPort();
    }

    public static String GetConfigPath(MBillContext env) throws Throwable {
        LicenseGuard10.checkByRandomSeed(env);
        return SPM.getServerConfigPath();
    }

    public static String GetServerPath(MBillContext env) {
        LicenseGuard10.checkByNanoTime(env);
        return SPM.getServerPath();
    }

    public static String RetrievePrintTempList(MBillContext env, String role, String billKey) {
        try {
            LicenseGuard10.checkByClock(env);
            BillPrintModes bpm = new BillPrintModes();
            String configName = env.getBillMetaData().getConfigNameByBillKey(role);
            XMLPropertyBagPrint.setPrintResourceResolver(PrintFileResolver.getInstance(configName));
            XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", bpm, 0);
            if ((role == null) || (role.isEmpty())) {
                role = "Default";
            }
            PrintModes pms = bpm.PrintModesCollection.Item(role);
            if (pms != null) {
                PrintMode pm = pms.Item(billKey);
                if (pm != null) {
                    return pm.getAllTemplateKey();
                }
            }
            return "";
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Boolean AppendPrintTempList(MBillContext env, String role, String billKey, String templateKey, String templateFilePath) {
        try {
            LicenseGuard10.checkByNanoTime(env);
            String configName = env.getBillMetaData().getConfigNameByBillKey(billKey);
            BillPrintModes bpm = loadPrintModes(configName);
            if ((role == null) || (role.isEmpty())) {
                role = "Default";
            }
            PrintModes pms = bpm.getPrintModes(role, true);
            if (pms != null) {
                PrintMode pm = pms.Item(billKey);
                if (pm == null) {
                    pm = new PrintMode();
                    pm.Key = billKey;
                    pms.Add(pm);
                }
                if (pm.exists(templateKey)) {
                    return Boolean.valueOf(false);
                }
                PrintModeItem pmi = new PrintModeItem();
                pmi.Key = templateKey;
                pmi.File = templateFilePath;
                pm.Add(pmi);
                savePrintModes(configName);
                return Boolean.valueOf(true);
            }
            return Boolean.valueOf(false);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String[] GetFileList(MBillContext env, String dir) {
        LicenseGuard10.checkByRandomSeed(env);
        File f = new File(dir);
        String[] arStrings = null;
        if ((f.exists()) && (f.isDirectory())) {
            arStrings = f.list();
        }
        return arStrings;
    }

    public static boolean runtime(MBillContext env, String cmd) {
        try {
            LicenseGuard10.checkByRandomSeed(env);
            Process process = null;
            try {
                Runtime runtime;
                if ((runtime = Runtime.getRuntime()) != null) {
                    process = runtime.exec(cmd);
                    DebugUtil.debug(">runtime.process=" + process);
                    return true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                if (process == null) {
                    DebugUtil.debug(">runtime.process is null.");
                    return false;
                }
                if (process.waitFor() != 0) {
                    int exitValue = 0;
                    if (process != null) {
                        exitValue = process.exitValue();
                    }
                    DebugUtil.error("runtime.exit value=" + exitValue);
                    return true;
                }
            }
            return false;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static String sendSMS(MBillContext env, String phoneStr, String content) {
        LicenseGuard10.checkByMathRandom(env);
        ISMSSender smsSender = Factories.createSMSSender(null);
        smsSender.setPhoneStr(phoneStr);
        smsSender.setUserName(IniUtil.getLoginUIIni("SMS", "USERNAME"));
        smsSender.setPassWord(IniUtil.getLoginUIIni("SMS", "PASSWORD"));
        smsSender.setCodeID(IniUtil.getLoginUIIni("SMS", "CODEID"));
        String res = "";
        try {
            res = smsSender.send();
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
        String errStr = smsSender.getError();
        if (errStr.length() > 0) {
            BKError bke = new BKError(12345, null, errStr);
            throw bke;
        }
        return res;
    }

    public static void main(String[] args) {
        try {
            Process pp = Runtime.getRuntime().exec("cmd.exe /c start iexplore http://www.vendor.example");
            try {
                InputStream is = pp.getInputStream();
                byte[] bytes = ByteUtil.getBytes(is);
                DebugUtil.debug(">runtime.process.bytes=" + new String(bytes));
            } catch (Throwable t) {
                t.printStackTrace();
            }
            new ThreadSleeper();
            ThreadSleeper.sleepForever(new LicenseInfo());
            DebugUtil.debug("openTestPage");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
