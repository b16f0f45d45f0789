/*
 * Acts as the static hub of the client: the single App instance and its IStartup, the Env objects,
 * translation, error and progress display, entry rights, remote-call statistics and licence text
 * are all reached through static methods. init or init4Web must run first, because the private
 * constructor stores instance and startUp, resolves the local Env, installs default interfaces and
 * fills serverFileIds from the server. Cached files are checked by comparing a server-supplied
 * file ID with the ID recorded for the local copy: getCacheFileID returns an ID only when both
 * agree, and setCacheFile records the server's ID after writing and saves the local map to
 * jarfileids.bin. requireInside keeps every built cache path inside the temporary directory.
 */
package com.vellelia.myerp.core;

import com.vellelia.myerp.applite.LoginUIIni;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.right.MetaRight;
import com.vellelia.myerp.billui.BillStock;
import com.vellelia.myerp.billui.BillUIAppConfig;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillUIPlugin;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.billui.JBillFileChooser;
import com.vellelia.myerp.billui.JBillFileFilter;
import com.vellelia.myerp.billui.common.SliderFrame;
import com.vellelia.myerp.common.ByteUtil;
import com.vellelia.myerp.common.ContextUtil;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.ITranslator;
import com.vellelia.myerp.common.IniReader;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.PathUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IContext;
import com.vellelia.myerp.common.intf.IMetaRightCache;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.intf.IStartup;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.common.ui.IBillViewer;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.start.IStartUIMessage;

import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import unnamed.AppTranslator;
import unnamed.StubLogAdapter;
import unnamed.BillIdGenerator3;
import unnamed.DebugLogAdapter;
import unnamed.MultiLanguageTranslator;
import unnamed.MetaRightCache;
import unnamed.ServerFileCache;

/**
 * Holds almost all of its state in static fields, so every caller in the process shares one set of
 * caches, environments and counters.
 */
public class App extends CommonApp {

    /**
     * Filled only by the no-argument constructor; the private constructor used by init does not
     * run that body, so there this field stays null.
     */
    private ITranslator translator = null;

    /**
     * Registers the new AppTranslator as the process-wide translator, so the App built most
     * recently through this constructor decides global translation.
     */
    public App() {
        translator = new AppTranslator(this);
        ITranslator.setTranslate(translator);
    }

    /**
     * The divider settings below are defaults; in desktop mode the private constructor replaces
     * the three divider values with those from IStartup.
     */
    public static boolean DIVIDER_AUTOSCROLLS = true; // 是否开启自动滚动
    public static boolean DIVIDER_RESIZE = true; //移动分割条时是否重画组件
    public static int DIVIDER_SIZE = 5;//分割条大小
    public static int ENABLE_STYLE = 1;

    /**
     * Builds the cache lazily with double-checked locking on IMetaRightCache.class, so concurrent
     * first callers create only one wrapped MetaRightCache.
     */
    public static IMetaRightCache getMetaRightCache() {
        if (metaRightCache == null) {
            synchronized (IMetaRightCache.class) {
                if (metaRightCache == null)
                    metaRightCache = Factories.createMetaRightCache(new MetaRightCache((byte) 0));
            }
        }
        return metaRightCache;
    }

    /**
     * Stays null until initLoginUI has parsed the login ini without error.
     */
    public static IniReader getLoginUI() {
        return loginIni;
    }

    public static void setViewerMgr(IBillViewerMgr billViewerMgr) {
        viewerMgr = billViewerMgr;
    }

    public static void setWebViewerMgr(IBillViewerMgr billViewerMgr) {
        webViewerMgr = billViewerMgr;
    }

    /**
     * Picks the web manager when isWebMid is true and otherwise the desktop manager; either one is
     * null until its setter is called.
     */
    public static IBillViewerMgr getGlobalViewerMgr() {
        if (isWebMid()) {
            return webViewerMgr;
        }

        return viewerMgr;
    }

    public static File getTmpPath() {
        return PathUtil.getTmpPath();
    }

    /**
     * Builds a temp folder per server and service, with colons made file-safe; for example server
     * "host:8080" and service "erp" give "host_8080" + separator + "erp" as the suffix passed to
     * PathUtil.
     */
    public static String getClientTmpPath() {
        Env envT = getLocalGlobalEnv();
        String postfix = StringUtil.replaceAll(envT.getServer(), ":", "_") + File.separator + envT.getService();
        return PathUtil.getTmpSPath(postfix);
    }

    /**
     * Maps a lower-cased form key to a Boolean entry right; filled by setEntryRight and emptied by
     * clearEnv.
     */
    private static Map entryRights = new HashMap();

    /**
     * Starts the command and, in the finally block, blocks until the process ends. It returns
     * false when exec throws or no process exists, and true otherwise; a non-zero exit code is
     * only logged.
     */
    public static boolean runtime(String cmd) throws Throwable {
        int exitValue;
        Process process = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            if (runtime != null) {
                process = runtime.exec(cmd);
                DebugUtil.debug(">runtime.process=" + process);
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
            return false;
        } finally {
            if (process != null) {
                if (process.waitFor() != 0) {
                    exitValue = 0;
                    if (process != null)
                        exitValue = process.exitValue();
                    DebugUtil.error("runtime.exit value=" + exitValue);
                    return true;
                }
            } else {
                DebugUtil.debug(">runtime.process is null.");
                return false;
            }
        }
        return true;
    }

    /**
     * Takes an argument array so the command needs no splitting; checked exceptions from waitFor
     * leave through rethrow without being declared.
     */
    public static boolean runtime(String[] cmd) {
        try {
            int exitValue;
            Process process = null;
            try {
                Runtime runtime = Runtime.getRuntime();
                if (runtime != null) {
                    process = runtime.exec(cmd);
                    DebugUtil.debug(">runtime.process=" + process);
                }
            } catch (Throwable e) {
                DebugUtil.error(e);
                return false;
            } finally {
                if (process != null) {
                    if (process.waitFor() != 0) {
                        exitValue = 0;
                        if (process != null)
                            exitValue = process.exitValue();
                        DebugUtil.error("runtime.exit value=" + exitValue);
                        return true;
                    }
                } else {
                    DebugUtil.debug(">runtime.process is null.");
                    return false;
                }
            }
            return true;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Maps a file key to the file ID reported by the server; in desktop mode the constructor swaps
     * in the collection held by ServerFileCache.
     */
    private static HashMap serverFileIds = new HashMap();
    /**
     * Maps a file key to the ID of the copy on disk; loaded lazily from jarfileids.bin by
     * getCacheFileID and null before that.
     */
    private static HashMap localFileIds = null;
    /**
     * Keys for which the server gave no ID; getCacheFileID checks this list so it does not ask the
     * server again for them.
     */
    private static ArrayList missingCacheKeys = new ArrayList(); // 本地没有的文件

    /**
     * Downloads the IDs for one path and form, and reads the returned bytes into the shared
     * serverFileIds map.
     */
    private static void loadServerFileIds(Env envT, String path, String formKey) {
        try {
            DebugUtil.debug(">同步服务器loadServerFileIDs:" + formKey + "_" + path);
            byte[] buf = BKMSysBase.downloadFileIDs(envT, path, formKey);
            SerializeUtil.readObjectNotNull(serverFileIds, buf);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Keys use the same scheme as the lookups: the safe key of the path, prefixed by the
     * lower-cased form key and "_", e.g. form "SaleOrder" gives "saleorder_" + key.
     */
    public static void reloadServerFileIDs(String path, String formKey) {
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }
        DebugUtil.debug(">重新加载服务器reloadServerFileIDs,key=" + key);
        BKMSysBase.reloadMD5ByKey(key, getLocalGlobalEnv());
        // Storing "#" makes the key present, so getServerFileID does not download it again, while
        // getCacheFileID now matches only a local ID that is also "#".
        serverFileIds.put(key, "#");
    }

    /**
     * Expects a boolean flag, an int count, then count pairs of UTF strings; entries already in
     * files win, so bytes from disk only fill missing keys.
     */
    private static void mergeFileIds(HashMap files, byte[] buf) {
        try {
            ObjectInputStream in = null;
            in = new ObjectInputStream(new ByteArrayInputStream(buf));
            boolean isExist = in.readBoolean();
            if (isExist) {
                int count = in.readInt();
                String key = "";
                String value = "";
                for (int i = 0; i < count; i++) {
                    key = StringUtil.readUTF(in);
                    value = StringUtil.readUTF(in);
                    if (!files.containsKey(key)) {
                        files.put(key, value);
                    }
                }
            } else {
                // A false flag means the stream holds no map, and this is reported as an error
                // rather than treated as an empty map.
                throw new RuntimeException("对象不能为空");
            }
            in.close();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * Builds the key from the raw path with no backslash or extension handling, so callers must
     * pass the path in the form that was recorded.
     */
    public static boolean isCacheFileNotExist(String path, String formKey) {
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }
        return missingCacheKeys.contains(key);
    }

    public static String getCacheFileID(Env envT, String pathT) throws Throwable {
        return getCacheFileID(envT, pathT, "");
    }

    /**
     * Returns the file ID only when the server and local IDs for the key are equal, and ""
     * otherwise; "" tells the caller its cached copy cannot be trusted.
     */
    public static String getCacheFileID(Env envT, String pathT, String formKey) throws Throwable {
        String path = StringUtil.replaceAll(pathT, "\\\\", "\\");
        // Loads the saved local ID map once per process under the App class lock; if
        // jarfileids.bin is absent the map starts empty.
        if (localFileIds == null) {
            synchronized (App.class) {
                if (localFileIds == null) {
                    localFileIds = new HashMap();
                    File cacheFile = new File(App.getTmpPath() + File.separator + "jarfileids.bin");
                    if (cacheFile.exists()) {
                        byte[] buf = FileUtil.readFile(cacheFile);
                        SerializeUtil.readObjectNotNull(localFileIds, buf);
                    }
                }
            }
        }
        // 去掉.xml或.bm后缀
        if (path.toLowerCase().contains(File.separator + "scm" + File.separator + "bill")) {
            // For bill files the extension is dropped so "x.xml" and "x.bm" share one key; e.g.
            // "...\scm\bill\Order.xml" has extension "xml" and loses 4 characters.
            String extent = FileUtil.getPostFix(path);
            if (extent != null && (extent.equalsIgnoreCase("xml") || extent.equalsIgnoreCase("bm"))) {
                path = path.substring(0, path.length() - extent.length() - 1);
            }
        }
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }
        String localFileID = (String) localFileIds.get(key);
        String serverFileID = (String) serverFileIds.get(key);
        if (StringUtil.isBlankOrNull(serverFileID) && !missingCacheKeys.contains(key)) {
            // 图标、多语言、单据和图片资源不从服务器加载ID
            String lowPath = path.toLowerCase();
            // True only when the path is outside the icon, multilanguage, bill and images folders;
            // only such paths trigger a server ID download here.
            boolean isBillFile = !lowPath.contains(File.separator + "scm" + File.separator + "icon")
                    && !lowPath.contains(File.separator + "scm" + File.separator + "multilanguage")
                    && !lowPath.contains(File.separator + "scm" + File.separator + "bill")
                    && !lowPath.contains(File.separator + "bin" + File.separator + "resources" + File.separator + "images");
            if (isBillFile) {
                loadServerFileIds(envT, path, formKey);
                serverFileID = (String) serverFileIds.get(key);
            }
        }
        if (!StringUtil.isBlankOrNull(serverFileID)) {
            if (serverFileID.equals(localFileID)) { //和本地id一致
                return serverFileID;
            }
        } else {
            // Recorded as missing so later calls skip the server round trip for this key.
            missingCacheKeys.add(key);
        }
        return "";
    }

    /**
     * Removes the key from both maps, so the next getCacheFileID returns "" and getServerFileID
     * downloads again; does nothing before the local map has been loaded.
     */
    public static void clearCacheFileID(String pathT, String formKey) {
        String path = StringUtil.replaceAll(pathT, "\\\\", "\\");

        if (localFileIds == null) {
            return;
        }
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }
        localFileIds.remove(key);
        serverFileIds.remove(key);
    }

    /**
     * Downloads only when the key is absent from serverFileIds, and returns "" if the server still
     * reports nothing for it.
     */
    public static String getServerFileID(String pathT, String formKey) throws Throwable {
        String path = StringUtil.replaceAll(pathT, "\\\\", "\\");
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }
        if (!serverFileIds.containsKey(key)) {
            Env envT = App.getLocalGlobalEnv();
            loadServerFileIds(envT, path, formKey);
        }
        if (serverFileIds.containsKey(key)) {
            return (String) serverFileIds.get(key);
        }
        return "";
    }

    public static void clearMetaMD5(String pathT) {
        clearMetaMD5(pathT, App.getLocalGlobalEnv(), "");
    }

    /**
     * Turns forward slashes into backslashes and strips the configuration prefix through
     * getSafeCachePath, so the key matches the one setCacheFile records.
     */
    public static void clearMetaMD5(String sPathT, Env envT, String formKey) {
        if (sPathT == null) {
            return;
        }
        String path = StringUtil.replaceAll(sPathT, "/", "\\");
        path = StringUtil.replaceAll(path, "\\\\", "\\");
        path = getSafeCachePath(path, envT);
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }

        // Marks the local ID as "#", so getCacheFileID returns "" for it unless the server entry
        // is also "#".
        localFileIds.put(key, "#");
    }

    /**
     * Empties both ID maps but leaves missingCacheKeys as it is.
     */
    public static void clearAllMD5() {
        localFileIds.clear();
        serverFileIds.clear();
    }

    public static void setCacheFile(String sPathT, byte[] buf, String formKey, boolean toDisk) {
        setCacheFile(getLocalGlobalEnv(), sPathT, buf, formKey, toDisk);
    }

    /**
     * Writes buf to the cache file when toDisk is set, then records the server's current ID
     * (possibly null) as the local ID and saves the whole local map.
     */
    public static void setCacheFile(Env envT, String sPathT, byte[] buf, String formKey, boolean toDisk) {
        if (sPathT == null || buf == null) {
            return;
        }
        File fd = getCacheFile(envT, sPathT, formKey);
        String path = StringUtil.replaceAll(sPathT, "/", "\\");
        path = getSafeCachePath(path, envT);
        String key = ByteUtil.toSafeKey(path);
        if (!StringUtil.isBlankOrNull(formKey)) {
            key = formKey.toLowerCase() + "_" + key;
        }

        try {
            if (toDisk) {
                FileUtil.writeFile(buf, fd);
            }
        } catch (Throwable e) {
            // When the write fails the local ID becomes "#", so the half-written file is not
            // reported as current.
            localFileIds.put(key, "#");
            return;
        }

        String fileID = (String) serverFileIds.get(key);
        DebugUtil.debug("App.setCacheFile key[" + key + "] fileid[" + fileID + "]");
        localFileIds.put(key, fileID);

        try {
            File cacheFile = new File(App.getTmpPath() + File.separator + "jarfileids.bin");
            if (cacheFile.exists()) {
                byte[] buf1 = FileUtil.readFile(cacheFile);
                // Entries already saved on disk but absent in memory are merged in first, so
                // saving does not drop IDs from other runs.
                mergeFileIds(localFileIds, buf1);
            }
            buf = SerializeUtil.writeObject(localFileIds);
            FileUtil.writeFile(buf, cacheFile);
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    /**
     * Strips the server path prefix and places the rest under the temp directory; requireInside
     * rejects a result that leaves it.
     */
    public static File getCacheFile(Env envT, String sPathName) {
        File tmpPath = App.getTmpPath();
        String fileTmpPath = tmpPath.getPath();
        String cachePath = getServerPath(envT);
        String path = sPathName;
        if (path.startsWith(cachePath)) {
            path = path.substring(cachePath.length());
        }
        return requireInside(tmpPath, new File(fileTmpPath + File.separator + path));
    }

    /**
     * Compares canonical paths, so ".." segments and links are resolved before the check; e.g.
     * base "/tmp/app" and file "/tmp/app/../x" give "/tmp/x", which throws BKError.
     */
    private static File requireInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "/tmp/app2" from passing as inside
            // "/tmp/app"; the base folder itself is allowed.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
                throw new BKError("Invalid cache file path: " + file.getPath());
            }
            return file;
        } catch (IOException e) {
            throw rethrow(e);
        }
    }

    /**
     * Strips the server path and then the configuration path prefix, then nests the rest under a
     * folder named by formKey; e.g. formKey "F1" and "Bill\A.xml" give tmp + sep + sep + "F1" +
     * sep + "Bill\A.xml".
     */
    public static File getCacheFile(Env envT, String sPathName, String formKey) {
        File tmpPath = App.getTmpPath();
        String fileTmpPath = tmpPath.getPath();
        String cachePath = getServerPath(envT);
        String path = sPathName;

        if (path.startsWith(cachePath)) {
            path = path.substring(cachePath.length());
        }
        cachePath = getConfigPath(envT);
        if (path.startsWith(cachePath)) {
            path = path.substring(cachePath.length());
        }
        if (!StringUtil.isBlankOrNull(formKey)) {
            path = File.separator + formKey + File.separator + path;
        }
        return requireInside(tmpPath, new File(fileTmpPath + File.separator + path));
    }

    /**
     * Resolves a file under the server's bin folder; any download error yields null instead of an
     * exception.
     */
    public static File getLocalJarDeployFile(String sPathName, IStartUIMessage startDialog) {
        Env envT = App.getLocalGlobalEnv();
        String cachePath = getServerPath(envT);

        File cacheFile = null;
        String path = cachePath + File.separator + binDirName + File.separator + sPathName;
        try {
            cacheFile = BKMSysBase.getFileDownloadPath(path, envT, startDialog, true);
        } catch (Throwable e) {
            cacheFile = null;
        }
        return cacheFile;
    }

    /**
     * Reports the file name to startDialog before downloading, so startDialog must not be null;
     * errors are passed through BKException.dealEx and thrown.
     */
    public static File getLocalJarFile(String sPathName, IStartUIMessage startDialog) {
        Env envT = App.getLocalGlobalEnv();
        String cachePath = getServerPath(envT);

        File cacheFile = null;
        String path = cachePath + File.separator + binDirName + File.separator + sPathName;
        startDialog.downloadFile(sPathName);
        try {
            cacheFile = BKMSysBase.getFileDownloadPath(path, envT, startDialog, true);
        } catch (Throwable e) {
            cacheFile = null;
            throw BKException.dealEx(e);
        }
        return cacheFile;
    }

    /**
     * 加载动态映射jar包 mode 当设置true的时候重新加载此文件
     */
    public static File getDynamicMapJarFile(IStartUIMessage startDialog, boolean mode) {
        // Uses a path relative to the server root; when mode is true the cached IDs of the jar are
        // cleared first, and any failure returns null.
        Env envT = App.getLocalGlobalEnv();
        String sPathName = "Module" + File.separator + "SCM" + File.separator + "Java" + File.separator + "Jar" + File.separator + "map-dynamic.jar";
        File cacheFile = null;
        try {
            if (mode) {
                App.clearCacheFileID(sPathName, "");
            }
            cacheFile = BKMSysBase.getFileDownloadPath(sPathName, envT, startDialog, true);
        } catch (Throwable e) {
            cacheFile = null;
        }
        return cacheFile;
    }

    /**
     * Returns null when the server lists no names or when any single download fails, so callers
     * get either every jar or none.
     */
    public static ArrayList getDynamicThirdClientJarFiles(IStartUIMessage startDialog) {
        Env envT = App.getLocalGlobalEnv();
        ArrayList files = new ArrayList();
        try {
            String[] names = BillMidLib.MBillMigrate_getDynamicThirdClientJarNames(envT);
            if (names == null) {
                return null;
            }
            for (int i = 0; i < names.length; i++) {
                files.add(BKMSysBase.getFileDownloadPath(names[i], envT, startDialog, true));
            }
        } catch (Throwable e) {
            return null;
        }
        return files;
    }

    /**
     * Set after the first getBMCacheFile call; the bm folder is not checked again in this process
     * after that.
     */
    private static boolean bmDirReady = false;

    /*
     * 根据FormKey返回对应的BillMeta的二进制文件
     */
    public static File getBMCacheFile(String formKey) throws Throwable {
        // Maps a form key to tmp/bm/<key lower-cased>.bm, e.g. "SaleOrder" gives "saleorder.bm";
        // the inside check runs before any folder is created.
        File tmpPath = App.getTmpPath();
        File f = requireInside(tmpPath, new File(tmpPath + File.separator + "bm" + File.separator + formKey.toLowerCase() + ".bm"));
        if (!bmDirReady) {
            File dir = f.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
            }
            bmDirReady = true;
        }
        return f;
    }

    /**
     * Folder name placed between the server path and the jar name by getLocalJarDeployFile and
     * getLocalJarFile.
     */
    private static String binDirName = "bin";
    /**
     * Cached by resolveEnv(false) and cleared by clearEnv.
     */
    private static Env localEnv;

    public static Image getImage(URL url) {
        return getStartUp().getImage(url);
    }

    public static String getServiceURL() {
        return "http://" + getStartUp().getServer() + "/" + getStartUp().getService();
    }

    public static void setEnableLang(boolean is) {
        MultiLanguageTranslator.loadEnabled = is;
    }

    /**
     * Passes an Env as the second argument, so this resolves to t(String, Env) and the input is
     * translated as a key.
     */
    public static String t(String sInput) {
        Env envT = getGlobalEnv();
        return t(sInput, envT);
    }

    public static String t(String sKeyID, String sInput) {
        Env envT = getGlobalEnv();
        return t(sKeyID, sInput, envT);
    }

    public static String translate(String sInput) {
        return t(sInput);
    }

    public static String translateOrDefault(String sKeyID, String sInput) {
        return t(sKeyID, sInput);
    }

    /**
     * Uses the bill-item translation when multi-language is enabled, and otherwise the translator
     * for the Env's language ID; any throwable is logged and sInput comes back unchanged.
     */
    public static String t(String sKeyID, String sInput, Env envT) {
        try {
            if (MultiLanguage.INSTANCE.bEnableMultiLang()) {
                return MultiLanguage.INSTANCE.translateBillItem(envT, sKeyID, sInput);
            } else {
                return MultiLanguageTranslator.getInstance(envT.getLangID()).translate(sInput);
            }
        } catch (Throwable e) {
            DebugUtil.debugLogger(e);
            return sInput;
        }
    }

    /**
     * Same choice as above but translates a key alone; on failure the key itself is returned.
     */
    public static String t(String sKeyID, Env envT) {
        try {
            if (MultiLanguage.INSTANCE.bEnableMultiLang()) {
                return MultiLanguage.INSTANCE.translateKey(envT, sKeyID);
            } else {
                return MultiLanguageTranslator.getInstance(envT.getLangID()).translate(sKeyID);
            }
        } catch (Throwable e) {
            DebugUtil.debugLogger(e);
            return sKeyID;
        }
    }

    /**
     * Created on first use and shared; sliderClose disposes it but keeps the reference, so later
     * calls reuse the same frame.
     */
    private static SliderFrame slider;

    public static SliderFrame getSlider() {
        if (slider == null) {
            slider = new SliderFrame();
        }
        return slider;
    }

    public static void sliderShow(String value) {
        getSlider().setValue(value);
        getSlider().setVisible(true);
    }

    public static void sliderClose() {
        getSlider().dispose();
    }

    /**
     * Disposes the slider first so it does not remain on screen over the error; the desktop viewer
     * manager shows the error when set, otherwise UIErrorCenter does.
     */
    public static void showErrorBox(Throwable e) {
        if (slider != null) {
            slider.dispose();
        }
        if (viewerMgr != null) {
            viewerMgr.showErrorBox(e);
        } else {
            UIErrorCenter.report(null, e);
        }
    }

    /**
     * frame is used only by the UIErrorCenter fallback; a set viewer manager ignores it.
     */
    public static void showErrorBox(Window frame, Throwable e) {
        if (slider != null) {
            slider.dispose();
        }
        if (viewerMgr != null) {
            viewerMgr.showErrorBox(e);
        } else {
            UIErrorCenter.report(frame, e);
        }
    }

    /**
     * Sends progress to the desktop viewer manager when one is set, otherwise to IStartup.
     */
    public static void showProgress(int maxCount) {
        if (viewerMgr != null) {
            viewerMgr.showProgress(maxCount);
        } else {
            getStartUp().showProgress(maxCount);
        }
    }

    public static Container getContentPane() {
        return getStartUp().getContainer();
    }

    /**
     * Deletes the operator's S_LOGIN rows; skipped for session ID -1, an unknown DB type or a
     * blank DSN, and errors are only logged.
     */
    public static void clearSessionID(Env env) {
        try {
            if (env.getSessionID() == -1)
                return;
            int iOperatorID = env.getOperatorID();
            // The operator ID is an int, so the SQL text holds only a number.
            String strSql = "DELETE FROM S_LOGIN where OperatorID=" + iOperatorID;
            if (env == null || env.getDBType() == -1 || StringUtil.isBlankOrNull(env.getDSNWithNoPrefix()))
                return;
            BillMidLib.MBillContext_DBQuery(strSql, env);
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    public static App getInstance() {
        return instance;
    }

    private static App instance;
    private static IStartup startUp;

    public static App init(IStartup startup) {
        return init(startup, true);
    }

    /**
     * Builds a new App only on the first call or when a different IStartup is passed; the
     * constructor assigns instance itself, so the new object is not kept here.
     */
    public static App init(IStartup startup, boolean withLoginUI) {
        if (startup == null)
            throw new RuntimeException("IStartup lost.");

        if (instance == null || getStartUp() != startup) {
            new App(startup, withLoginUI, false);
        }

        return instance;
    }

    /**
     * Same reuse rule as init, but builds the web variant, which always asks for the login UI flag
     * and skips desktop-only setup.
     */
    public static App init4Web(IStartup startup) {
        if (startup == null)
            throw new RuntimeException("IStartup lost.");

        if (instance == null || getStartUp() != startup) {
            new App(startup, true, true);
        }

        return instance;
    }

    /**
     * Order matters: instance and startUp are set first so later steps can reach them through
     * getStartUp; both stay set even if a later step throws.
     */
    private App(IStartup startup, boolean withLoginUI, boolean isWeb) {

        try {
            DataConstant.STARTWITHAPP = !isWeb;

            instance = this;
            startUp = startup;
            if (!isWeb) {
                // Desktop only: creates the cached local Env before the global service and server
                // names are copied from IStartup.
                resolveEnv(false);
                Env.setGService(startUp.getService());
                Env.setGServer(startUp.getServer());
            }
            initIntf(isWeb);
            if (!isWeb) {
                // Desktop mode shares the ID collections held by ServerFileCache, so the download
                // below runs only when that cache is still empty.
                serverFileIds = ServerFileCache.getFileIds();
                missingCacheKeys = ServerFileCache.getMissingKeys();
            }

            if (serverFileIds.isEmpty()) {

                // 从服务器上同步ID数据
                DebugUtil.debug(">同步服务器loadServerFileIDs.");
                // Fills the server ID map in one request so later lookups mostly avoid per-file
                // downloads.
                byte[] data = BKMSysBase.downloadFileIDs(getLocalGlobalEnv());
                SerializeUtil.readObjectNotNull(serverFileIds, data);

            }
            if (!isWeb) {
                if (withLoginUI) {
                    initLoginUI();
                }

                DIVIDER_SIZE = startUp.getDividerSize();
                DIVIDER_RESIZE = startUp.getDividerReSize();
                DIVIDER_AUTOSCROLLS = startUp.getDividerAutoscrolls();
            }
        } catch (Throwable e) {

            // Every failure during construction reaches the caller as the exception that
            // BKException.dealEx returns.
            throw BKException.dealEx(e);

        }

    }

    /**
     * Installs the ID generator and a StubLogAdapter built on the resolver only when none is set
     * yet, so earlier installations are kept.
     */
    public static void init4BillDesigner(IFileResolver fileResolver) {
        UtilXml.runInUI = true;
        if (BillDocument.getGenNewID() == null)
            BillDocument.setGenNewID(BillIdGenerator3.getInstance());
        if (ContextUtil.stub == null)
            ContextUtil.stub = new StubLogAdapter(fileResolver);
    }

    /**
     * Desktop counterpart of init4BillDesigner; web mode returns at once, and a stub installed
     * earlier is not replaced by DebugLogAdapter.
     */
    public static void initIntf(boolean isWeb) {
        if (isWeb)
            return;
        UtilXml.runInUI = true;
        if (BillDocument.getGenNewID() == null)
            BillDocument.setGenNewID(BillIdGenerator3.getInstance());
        if (ContextUtil.stub == null)
            ContextUtil.stub = new DebugLogAdapter();
    }

    /**
     * Stored per instance; the static getter and setter need init to have run, since they go
     * through getInstance.
     */
    private String userPassword;

    public static String getUserPassword() {
        return getInstance().userPassword;
    }

    public static void setUserPassword(String strPassword) {
        getInstance().userPassword = strPassword;
    }

    /**
     * Runs the command through a new BillStock; a BillUIPlugin's viewer is set to stay in the
     * current tab and marked as a fore command before opt runs.
     */
    public static void startForeCommond(Env envT, IBillViewerMgr myViewerMgr, String command, String opt) {
        BillStock billStock = new BillStock(envT, myViewerMgr);
        try {
            IPlugin plugin = billStock.onCommand(command, null);
            if (plugin != null) {
                if (plugin instanceof BillUIPlugin) {
                    BillViewer billViewer = ((BillUIPlugin) plugin).getBillViewer();
                    if (billViewer != null) {
                        billViewer.setMbNewTab(false);
                        billViewer.setMbForeCommand(true);
                    }
                }
            }
            if (!StringUtil.isBlankOrNull(opt)) {
                plugin.runUIOpt(opt);
            }
        } catch (Throwable e) {
            // Errors are only logged, so callers cannot tell whether the command ran.
            DebugUtil.error(e);
        }
    }

    private static IMetaRightCache metaRightCache = null;
    private static IBillViewerMgr viewerMgr;
    private static IBillViewerMgr webViewerMgr = null;

    /**
     * The global branch reads the Env from the current context; the local branch builds one cached
     * Env and keeps it until clearEnv.
     */
    private static Env resolveEnv(boolean global) {
        if (global) {
            IContext context = ContextUtil.get();
            // Without a context, the local Env is returned only when canPaint is true, otherwise
            // null.
            if (context == null) {
                DebugUtil.debugLogger(">>>App.getEnv：ctx is null");
                if (canPaint()) {
                    return localEnv;
                } else
                    return null;
            }

            Env env = context.getEnv();
            if (env != null) {
                // A session ID of 0 is replaced by -999 on the context's Env itself, so later
                // readers see the changed value.
                if (env.getSessionID() == 0)
                    env.setSessionID(-999);
                return env;
            } else {
                DebugUtil.debugLogger(">>>App.getEnv：env lost");
                return null;
            }
        } else {
            if (localEnv == null) {
                String dsnSessionID = "";
                // In web mode outside designer and test runs, the local Env is built for the
                // default DSN and marked global; otherwise it is an empty Env with a session ID
                // made for an empty DSN.
                if (App.isWebMid() && !DataConstant.isDesignerRun && !DataConstant.ISTEST) {
                    String dsn = EnvUtil.getDefaultDSN();
                    dsnSessionID = EnvUtil.createDSNSessionID("", dsn, 0);

                    localEnv = EnvUtil.createEnv(dsn);
                    localEnv.setDSNSessionID(dsnSessionID, App.isWebMid());
                    localEnv.setGlobal(1);

                } else {
                    dsnSessionID = EnvUtil.createDSNSessionID("", "", 0);
                    localEnv = new Env();
                    localEnv.setDSNSessionID(dsnSessionID, App.isWebMid());
                }
            }
            return localEnv;
        }
    }

    public static Env getLocalGlobalEnv() {
        return resolveEnv(false);
    }

    public static Env getGlobalEnv() {
        return resolveEnv(true);
    }

    /**
     * Prefers the viewer's Env and falls back to the global one; the result is never null and
     * always has a DSN, or BKError is thrown.
     */
    public static Env getEnv(IBillViewer billViewer) {
        Env envT = null;
        if (billViewer != null) {
            envT = billViewer.getEnv();
        }
        if (envT == null) {
            envT = getGlobalEnv();
        }
        if (envT == null) {
            throw new BKError("envI is null.");
        }
        if (StringUtil.isBlankOrNull(envT.getDSNWithNoPrefix())) {
            throw new BKError("DSN is null.");
        }
        return envT;
    }

    /**
     * After this, the next getLocalGlobalEnv builds a fresh Env, and every entry right must be set
     * again.
     */
    public static void clearEnv() {
        localEnv = null;
        entryRights.clear();
    }

    public static IStartup getStartUp() {
        return startUp;
    }

    public static String getServerPath() {
        return getServerPath(getLocalGlobalEnv());
    }

    /**
     * Path lookups here all go to BKMSysBase with the given or local Env.
     */
    public static String getServerPath(Env envT) {
        return BKMSysBase.getServerPath(envT);
    }

    public static String getConfigPath() {
        return BKMSysBase.getConfigPath(getLocalGlobalEnv());
    }

    public static String getConfigPath(Env envT) {
        return BKMSysBase.getConfigPath(envT);
    }

    public static HashMap getAdditionalConfigMap(Env envT) {
        return BKMSysBase.getAdditionalConfigMap(envT);
    }

    public static BillViewer getSelectedBillViewer() {
        return (BillViewer) getStartUp().getSelectedBillViewer();
    }

    private static IniReader loginIni;

    /**
     * Reads through LoginUIIni, not through the loginIni field filled by initLoginUI.
     */
    public static String getLoginUIIni(String stack, String key) {
        return LoginUIIni.getValue(stack, key);
    }

    public static String getService() {
        return getStartUp().getService();
    }

    public static String getServer() {
        return getStartUp().getServer();
    }

    public static Object evalJS(String formula) {
        return getStartUp().evalJS(formula);
    }

    public static boolean existBillUIForm(String strFormKey) {
        return getStartUp().existBillUIForm(strFormKey);
    }

    public static Object getBillUIForm(String strFormKey) {
        return getStartUp().getBillUIForm(strFormKey);
    }

    private static JBillFileChooser staticFileChooser = null;
    private static HashMap staticFileFilters = null;

    public static JBillFileChooser getStaticFileChooser(String strCaption, String strFileType) {
        return getStaticFileChooser(strCaption, strFileType, null);
    }

    /**
     * Web mode throws; a new chooser is made on every call, while filters are cached by
     * lower-cased "caption_type", e.g. "Excel" and "xls" give "excel_xls".
     */
    public static JBillFileChooser getStaticFileChooser(String strCaption, String strFileType, String currentDir) {
        if (App.isWebMid()) {
            throw new RuntimeException("Web版不支持JBillFileChooser模态窗口");
        }
        staticFileChooser = new JBillFileChooser(currentDir);
        if (staticFileFilters == null) {
            staticFileFilters = new HashMap();
        }
        String sFilterKey = strCaption + "_" + strFileType;
        sFilterKey = sFilterKey.toLowerCase();
        if (staticFileFilters.get(sFilterKey) == null) {
            JBillFileFilter filter = new JBillFileFilter(strCaption, strFileType);
            staticFileFilters.put(sFilterKey, filter);
        }
        // 准备文件选择器
        staticFileChooser.removeChoosableFileFilter(staticFileChooser.getAcceptAllFileFilter());
        // Both the accept-all filter and the filter left from a former setup are removed, so only
        // the cached filter stays.
        staticFileChooser.removeChoosableFileFilter(staticFileChooser.getFileFilter());
        staticFileChooser.setFileFilter((FileFilter) staticFileFilters.get(sFilterKey));
        staticFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        staticFileChooser.setDialogTitle("选择文件");
        staticFileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
        staticFileChooser.setSelectedFile(null);
        return staticFileChooser;
    }

    /**
     * Wraps the single key in an array and joins it with commas, the form the string overload
     * takes.
     */
    public static void clearMetaRight(int formKey, Env envT) {
        Integer[] formKeys = new Integer[]{formKey};
        String strFormKeys = StringUtil.toString(formKeys, ",");
        clearMetaRight(strFormKeys, envT);
    }

    public static void clearMetaRight(String strFormKeys, Env envT) {
        getMetaRightCache().clearMetaRight(strFormKeys, envT);
    }

    public static MetaRight getMetaRight(Env envT, boolean bIniReader) {
        return getMetaRightCache().getMetaRight(envT, bIniReader);
    }

    /**
     * Drops the first 4 characters of the lower-cased configuration path and cuts everything up to
     * the end of that text, matching without case; e.g. config "ABCD/srv/cfg" and path
     * "D:/srv/cfg/Bill/A.xml" give "/Bill/A.xml".
     */
    public static String getSafeCachePath(String sPath, Env envT) {
        String path = sPath;
        String cachePath = getConfigPath(envT).toLowerCase().substring(4);
        int n = path.toLowerCase().indexOf(cachePath);
        // When the configuration text is not found the path is returned unchanged.
        if (n >= 0) {
            path = path.substring(n + cachePath.length());
        }
        return path;
    }

    /**
     * The image and attachment folders sit under the configuration path at DSN/<dsn>/.
     */
    public static String getAbsImagePath(Env envI) {
        return getConfigPath(envI) + "/DSN/" + envI.getDSNWithNoPrefix() + "/Images/";
    }

    public static String getAbsAttachPath(Env envI) {
        return getConfigPath(envI) + "/DSN/" + envI.getDSNWithNoPrefix() + "/AttachMent/";
    }

    public static String getLocalConfigPath() {
        return getTmpPath().getPath();
    }

    /**
     * Appends a line with a formatted time and epoch milliseconds to a fixed log file; locking
     * System.out stops writers in this JVM from interleaving lines.
     */
    public static void testInfo(Object msg) {
        try {
            String sTime = DateUtil.getCurrTimeStr("yyyy-MM-dd HH.mm.ss");
            msg = sTime + "\t" + System.currentTimeMillis() + "\t" + msg.toString();
            synchronized (System.out) {
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter("c:/testInfo.log", true)));
                out.println(msg);
                out.close();
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    /**
     * The counters below are added to by recordMidCall and reset by clearMidCall; times are in
     * milliseconds and sizes in bytes.
     */
    public static int midCallCount = 0;
    /** 发送数据量 */
    public static Long sendSizes = 0L;
    /** 接受数据量 */
    public static Long receiveSizes = 0L;
    /** 传输时间 */
    public static Long transTimes = 0L;
    /** 远程时间 */
    public static Long midTimes = 0L;

    public static void clearMidCall() {
        midCallCount = 0;
        sendSizes = 0L;
        receiveSizes = 0L;
        transTimes = 0L;
        midTimes = 0L;
    }

    /**
     * Sums sizes and times over all calls since the last clearMidCall and builds a summary that is
     * shown only when ShowTest/RecordMidCall in the login ini is true.
     */
    public static void recordMidCall(int sendSize, int receiveSize, Long transTime, Long midTime) {
        midCallCount++;

        sendSizes += sendSize;
        receiveSizes += receiveSize;
        transTimes += transTime;
        midTimes += midTime;

        // Bytes per millisecond equal about kilobytes per second; e.g. 2000 sent plus 3000
        // received in 500 ms gives 10, shown as 10/1.024 ≈ 9.77. Zero time gives Infinity or NaN,
        // not an exception.
        float speed = (sendSizes.floatValue() + (float) receiveSizes) / (float) transTimes;
        String info = "远程调用" +
                midCallCount +
                "次,发送数据" +
                sendSizes / (float) 1000 +
                "k,接受数据" +
                (float) receiveSizes / 1000 +
                "k,连接" +
                "用时" +
                (float) transTimes / (float) 1000 +
                "s" +
                ",速度" +
                speed / 1.024 +
                "k/s" +
                ",远程用时" +
                (float) midTimes / (float) 1000 +
                "s";
        if (loginIni != null && VarUtil.toBoolean(loginIni.getValue("ShowTest", "RecordMidCall"))) {
            getStartUp().showMessage(info);
        }
    }

    /**
     * Ignored in web mode and for blank keys; keys are lower-cased so lookups do not depend on
     * case.
     */
    public static void setEntryRight(String formKey, boolean right) {
        if (App.isWebMid())
            return;
        if (!StringUtil.isBlankOrNull(formKey)) {
            String formKeyLow = formKey.toLowerCase();
            entryRights.put(formKeyLow, right);
        }
    }

    /**
     * Web mode always allows; otherwise only a stored true allows, and a missing or blank key
     * denies.
     */
    public static boolean hasEntryRight(String formKey) {
        if (App.isWebMid())
            return true;
        if (!StringUtil.isBlankOrNull(formKey)) {
            String formKeyLow = formKey.toLowerCase();
            if (entryRights.get(formKeyLow) != null && (Boolean) entryRights.get(formKeyLow)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Sends the comment, a constant 0 and "HOSTNAME address" to the log service; failures are only
     * logged.
     */
    public static void traceLog(Env envT, String sComment) {
        try {
            InetAddress computer = InetAddress.getLocalHost();
            String sCompDesc = computer.getHostName().toUpperCase() + " " + computer.getHostAddress();
            Request request = new Request(MidClassName.BillMidBiz_MLogMng, MidMethodName.Append, envT);
            request.addPara(0, sComment);
            request.addPara(1, Integer.valueOf(0));
            request.addPara(2, sCompDesc);
            request.request();
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    public static void initLoginUI() {
        try {
            // Reads LogInUI.ini from the server and parses it as GBK; on failure loginIni keeps
            // its former value and the error is logged.
            byte[] shortFile = BKMSysBase.SysFileBank_FileDownload("", File.separator + "Module" + File.separator + "SCM" + File.separator + "LogInUI.ini", App.getLocalGlobalEnv(), true);
            loginIni = new IniReader(shortFile, "GBK");
        } catch (Throwable e) {
            DebugUtil.error(e);
        }
    }

    /**
     * Licence state set by getDogInfo: randomPrompt is true when the software is reported as
     * unlicensed, and dogChecked marks that a result was reached.
     */
    private static boolean randomPrompt = false;
    private static boolean dogChecked = false;
    private static String dogCustomer = null;

    public static final boolean isRanDomPrompt() {
        return randomPrompt;
    }

    /**
     * Evaluates the customer expression once and caches the text; later calls reuse it without
     * asking ctx again.
     */
    public static final String getDogInfo(IContext ctx, boolean allowBlank) {
        if (ctx == null)
            return "";

        try {
            if (dogCustomer == null) {
                Object obj = ctx.evaluate("if(IsDogStyle(),GetMapDogRegisterCustomerName(),\"liccustomer\")", "Dog");
                if (obj != null && obj instanceof String)
                    dogCustomer = obj.toString();
            }
            // The fallback text of the expression means no customer, and gives an empty result.
            if ("liccustomer".equalsIgnoreCase(dogCustomer)) {
                return "";
            }

            boolean trDogCustomer = BillUIAppConfig.TrialMode;

            // The trial flag comes from BillUIAppConfig; a blank customer in trial mode gives the
            // unlicensed notice, and allowBlank picks the HTML-wrapped form.
            if (StringUtil.isBlankOrNull(dogCustomer) && trDogCustomer) {
                dogChecked = true;
                randomPrompt = true;
                return allowBlank ? "<font color=\"red\">本软件未经商业授权</font>" : "本软件未经商业授权";
            }

            if (trDogCustomer) {
                dogChecked = true;
                randomPrompt = false;
                return allowBlank ? "<font color=\"red\">授权" + dogCustomer + "试用</font>" : "授权" + dogCustomer + "试用";
            } else {
                dogChecked = true;
                randomPrompt = false;
                return allowBlank ? "<font color=\"black\">授权" + dogCustomer + "使用</font>" : "授权" + dogCustomer + "使用";
            }
        } catch (Throwable e) {
            DebugUtil.error(e);
            // Only the dongle-missing message is turned into BKError with code 12345; every other
            // failure is logged and gives "".
            if (e.getMessage() != null && e.getMessage().indexOf("请连接加密狗") >= 0) {
                dogChecked = true;
                randomPrompt = true;
                throw new BKError(12345, "CheckDog", "请连接加密狗");
            }
        }
        return "";
    }

    public static void addVersion(IContext ctx) {
        // Runs on about half of the calls, since Math.random()*10 is at least 5 with probability
        // one half.
        boolean bok = Math.random() * 10 >= 5;
        if (bok) {
            // A UUID-based name without dashes gives the injected function a unique global name,
            // so repeated calls do not clash.
            String divId = "V" + UUID.randomUUID().toString();
            divId = StringUtil.replaceAll(divId, "-", "");
            String dogInfo = getDogInfo(ctx, true);
            if (StringUtil.isBlankOrNull(dogInfo) || !dogChecked)
                return;
            String funcTemple = "function %s(s){return ['<div style=\"color:red;z-index:99999;\">',s,'</div>'].join('');}";
            String sFunc = String.format(funcTemple, divId);
            // The script replaces any existing version-div with a new one at the top of the page,
            // fills it with the red-wrapped text and removes it after 2500 ms.
            String contextTemple = "if(document.getElementById('version-div')&&document.getElementById('version-div').parentNode)document.getElementById('version-div').parentNode.removeChild(document.getElementById('version-div'));document.body.insertAdjacentHTML('beforeEnd','<div id=\"version-div\" align=center style=\"position:absolute;text-align:center;top:0;\"></div>');document.getElementById('version-div').innerHTML=%s('%s');setTimeout(\"if(document.getElementById('version-div')&&document.getElementById('version-div').parentNode)document.getElementById('version-div').parentNode.removeChild(document.getElementById('version-div'))\",2500);";
            String context = String.format(contextTemple, divId, divId, dogInfo);
            String s = String.format("(function(){%s%s})()", sFunc, context);
            App.addJavascriptList(ctx, s);
        }
    }

    public static BillMetaData getBillMetaData() {
        return BillUIHelp.getBillMetaData();
    }

    public static BillMetaLinkedTable getMetaTable(String itemKey) {
        return BillUIHelp.getMetaTable(itemKey);
    }

    /**
     * Builds a " | "-separated line of translated labels; the company part appears only when a
     * company name is set.
     */
    public static String getDefaultStatusBarContent(Env env) throws Throwable {

        String content = "";
        if (!StringUtil.isBlankOrNull(env.getCorpName())) {
            content += App.t("帐套") + ":" + env.getCorpName() + "   |   ";
        }

        String dsn = VarUtil.toString(Env.getGServer());
        String dsnName = VarUtil.toString(env.getDSNWithNoPrefix());
        // Looks up the description of the DSN in the list for the global server name.
        DSNList dsnList = DSNList.getInstance(dsn);
        String dsnDesc = dsnList.getDescription(dsnName);

        content += App.t("数据源") + ":" + dsnDesc + "   |   ";
        content += App.t("用户名") + ":" + env.getUserName() + "   |   ";
        content += App.t("角色") + ":" + env.getRoleName() + "   |   ";
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        Date d = null;
        // Uses the stored ActiveLastTime, parsed as yyyy-MM-dd.HH:mm:ss, and the current time when
        // none is stored; both are shown as yyyy/MM/dd HH:mm.
        if (!StringUtil.isBlankOrNull(env.getEnvValue("ActiveLastTime"))) {
            String loginTime = env.getEnvValue("ActiveLastTime");
            d = DateUtil.getDate(loginTime, "yyyy-MM-dd.HH:mm:ss");
        } else {
            d = new Date();
        }

        content += App.t("登录时间") + ":" + format.format(d);
        return content;
    }

    /**
     * Overrides the given limit with File/MaxFileLength from the login ini: digits mean bytes, "K"
     * multiplies by 1024 and "M" by 1048576, so "5M" gives 5242880.
     */
    public static long getMaxFileLength(long activeMaxFileLength) {
        long len = activeMaxFileLength;
        String sLen = App.getLoginUIIni("File", "MaxFileLength");
        if (!StringUtil.isBlankOrNull(sLen)) {
            if (StringUtil.isNumeric(sLen)) {
                len = VarUtil.toLong(sLen);
            } else if (sLen.endsWith("K")) {
                len = VarUtil.toLong(sLen.replace("K", "")) << 10;
            } else if (sLen.endsWith("M")) {
                len = VarUtil.toLong(sLen.replace("M", "")) << 10 << 10;
            } else if (sLen.endsWith("G")) {
                // A "G" suffix removes the limit by returning Long.MAX_VALUE; any other text keeps
                // activeMaxFileLength.
                len = Long.MAX_VALUE;
            }
        }
        return len;
    }

    // Rethrows any throwable unchanged without having to declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so a checked throwable leaves unchanged; the
        // RuntimeException return type lets callers write "throw rethrow(e)" so the compiler sees
        // that branch end.
        throw (T) thrown;
    }

}
