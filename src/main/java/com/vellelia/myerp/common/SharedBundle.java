/*
 * Resolves the platform's configuration: it loads the core properties bundle, from the classpath
 * or, in new-designer mode, from files under the server's WEB-INF folder. System properties and
 * environment variables are layered beneath that bundle, and in web-mid mode missing keys fall
 * back to a shared IProperties source. The server root, the config directory and the named extra
 * config directories are derived from these properties and cached in static fields, and most file
 * paths here are built from getServerPath. In new-designer mode getBundle itself calls
 * getServerPath, so the server path is resolved before the core bundle. clearPropertiesCache
 * resets only the bundle, not the cached paths.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IProperties;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.ui.CommonApp;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.om.CommonExpContext;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

import sun.util.ResourceBundleEnumeration;

public class SharedBundle {
    /**
     * Property key read in the classic-designer fallback of getServerPath when YIGO_HOME yields
     * nothing; it can come from the core bundle, a system property or an environment variable.
     */
    public static final String SYS_PATH = "SYS_PATH";

    /**
     * First key tried in the classic-designer fallback of getServerPath; the resolved value gets a
     * separator appended before case-insensitive path lookup.
     */
    public static final String YIGO_HOME = "YIGO_HOME";

    public static final String YIGO_DOG_FILE = "yigo.dog.file";

    /**
     * Base name of the invoke bundle, overridable by a system property; it is read once, when the
     * class initializes.
     */
    public static String INVOKE_BUNDLE_NAME = System.getProperty("YIGO.INVOKE_BUNDLE_NAME", "invoke");

    public static String DBCP_BUNDLE_NAME = System.getProperty("YIGO.DBCP_BUNDLE_NAME", "dbcp");

    /**
     * Base name of the core bundle, used both as a classpath bundle name and as a file name plus
     * ".properties"; read once at class initialization.
     */
    public static String CONFIG_BUNDLE_NAME = System.getProperty("YIGO.CONFIG_BUNDLE_NAME", "core");

    /**
     * Copied from CONFIG_BUNDLE_NAME at initialization; getBundle only falls back to
     * WEB-INF/classes when this still equals CONFIG_BUNDLE_NAME, so giving it another value makes
     * a missing designer file an error.
     */
    public static String DESIGNER_CONFIG_BUNDLE_NAME = CONFIG_BUNDLE_NAME;

    public static String TEST_STRING = null;

    /**
     * Cache for getServerPath, resolved once while null; setServerPath overwrites it directly.
     */
    protected static String SERVER_PATH = null;

    /**
     * Cache for getServerConfigPath; it holds the canonical config directory once resolved.
     */
    protected static String SERVER_CONFIG = null;

    protected static String APP_SERVER = null;

    protected static String APP_SERVICE = null;

    /**
     * Semicolon-joined lists kept in step with additionalConfig; after getAdditionalConfigMap the
     * path list holds canonical paths, not the raw property text.
     */
    protected static String additionalConfigName = null;
    protected static String additionalConfigPath = null;

    /**
     * Lazily built by getBundle under the class lock and reset to null by clearPropertiesCache.
     */
    private static ResourceBundle CORE_BUNDLE = null;

    /**
     * Clears the JDK's bundle cache first, so the next classpath lookup rereads the file, and then
     * drops the cached wrapper so getBundle rebuilds it.
     */
    public static final void clearPropertiesCache(){
        ResourceBundle.clearCache();
        synchronized (SharedBundle.class) {
            CORE_BUNDLE = null;
        }
    }

    /**
     * Wrapper returned by getLocalBundle: it answers lookups from one flat map and never consults
     * the shared remote properties.
     */
    static class LocalPropertyResourceBundle extends PropertyResourceBundle {
        /**
         * Starts with the JVM system properties; the constructor then overlays environment
         * variables and then the wrapped bundle, so the precedence is bundle over environment over
         * system property.
         */
        private Map<String, Object> lookup = new HashMap<>((Map) System.getProperties());

        public LocalPropertyResourceBundle(ResourceBundle rs) throws IOException {
            // The superclass is fed an empty stream, so its own table stays empty; all lookups go
            // through the overridden handleGetObject and handleKeySet against the lookup map.
            super(new InputStream() {
                public int read() throws IOException {
                    return -1;
                }
            });
            this.lookup.putAll(System.getenv());
            // Copies every key of the wrapped bundle, including keys it inherits from its parents,
            // overwriting any same-named system property or environment entry.
            final Iterator<String> keys = rs.keySet().iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                this.lookup.put(k, rs.getObject(k));
            }
        }

        @Override
        public Enumeration<String> getKeys() {
            // Enumerates this map's keys together with any parent bundle's keys; the parent is
            // normally null here because none is set.
            ResourceBundle parent = this.parent;
            return new ResourceBundleEnumeration(lookup.keySet(), parent != null ? parent.getKeys() : null);
        }

        @Override
        protected Set<String> handleKeySet() {
            return lookup.keySet();
        }

        @Override
        public boolean containsKey(String key) {
            // The inherited check walks the bundle chain and tests each handleKeySet, so for this
            // class it means the key is present in the lookup map.
            return super.containsKey(key);
        }

        public Object handleGetObject(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            return lookup.get(key);
        }
    }

    /**
     * Same layering as the local wrapper, but a key absent from the map is looked up in the shared
     * IProperties from getCloudProperties; getBundle always returns this type.
     */
    static class CloudPropertyResourceBundle extends PropertyResourceBundle {
        private Map<String, Object> lookup = new HashMap<>((Map) System.getProperties());

        public CloudPropertyResourceBundle(ResourceBundle rs) throws IOException {
            super(new InputStream() {
                public int read() throws IOException {
                    return -1;
                }
            });
            this.lookup.putAll(System.getenv());
            final Iterator<String> keys = rs.keySet().iterator();
            while (keys.hasNext()) {
                String k = keys.next();
                this.lookup.put(k, rs.getObject(k));
            }
        }

        @Override
        public Enumeration<String> getKeys() {
            ResourceBundle parent = this.parent;
            return new ResourceBundleEnumeration(lookup.keySet(), parent != null ? parent.getKeys() : null);
        }

        @Override
        protected Set<String> handleKeySet() {
            return lookup.keySet();
        }

        @Override
        public boolean containsKey(String key) {
            // In web-mid mode a key counts as present when the remote value is non-empty; outside
            // that mode getCloudProperties returns null and only the local map decides.
            boolean hasInLocal = super.containsKey(key);
            if(!hasInLocal){
                try{
                    IProperties properties = getCloudProperties();
                    if(properties == null){
                        return hasInLocal;
                    }
                    return !StringUtil.isEmpty(properties.getProperties(null,key));
                }catch (Throwable ignore){
                    ignore.printStackTrace();
                }
            }
            return hasInLocal;
        }

        @Override
        public Object handleGetObject(String key) {
            if (key == null) {
                throw new NullPointerException();
            }
            // Local values win; the remote source is queried only for keys missing from the map,
            // with null as the first argument to getProperties.
            Object o = lookup.get(key);
            if(o == null){
                try{
                    IProperties properties = getCloudProperties();
                    if(properties == null){
                        return o;
                    }
                    return properties.getProperties(null,key);
                }catch (Throwable ignore){
                    ignore.printStackTrace();
                }
            }
            return o;
        }
    }

    /**
     * Double-checked lazy build of CORE_BUNDLE. New-designer mode reads WEB-INF/<designer
     * name>.properties, falling back to WEB-INF/classes/<core name>.properties only when both
     * names match. Otherwise the bundle comes from the classpath with the root locale and the
     * thread's context class loader. An IOException is wrapped by BKException.dealEx.
     */
    public static final ResourceBundle getBundle() {
        if (CORE_BUNDLE == null) {
            synchronized(SharedBundle.class){
                if(CORE_BUNDLE == null){
                    try {
                        if (DataConstant.isNewDesigner) {
                            // Resolving the server path can itself take the class lock again, via
                            // the synchronized getServerPath; Java monitors are reentrant, so this
                            // does not block.
                            String serverPath = SharedBundle.getServerPath();
                            try {
                                ResourceBundle rs = new PropertyResourceBundle(new FileInputStream(
                                        new File(serverPath + File.separator + "WEB-INF" + File.separator
                                                + DESIGNER_CONFIG_BUNDLE_NAME + ".properties")));
                                CORE_BUNDLE = new CloudPropertyResourceBundle(rs);
                            } catch (FileNotFoundException e) {
                                // When the designer bundle name has been changed, its file is
                                // required and no classpath fallback is tried.
                                if (!DESIGNER_CONFIG_BUNDLE_NAME.equals(CONFIG_BUNDLE_NAME)) {
                                    throw BKException.dealEx(e);
                                } else {
                                    ResourceBundle rs = new PropertyResourceBundle(new FileInputStream(
                                            new File(serverPath + File.separator + "WEB-INF" + File.separator
                                                    + "classes" + File.separator + CONFIG_BUNDLE_NAME + ".properties")));
                                    CORE_BUNDLE = new CloudPropertyResourceBundle(rs);
                                }
                            }
                        } else {
                            // Root locale means only the base "<name>.properties" is sought;
                            // locale-specific variants are not merged in.
                            ResourceBundle rs = ResourceBundle.getBundle(CONFIG_BUNDLE_NAME, Locale.ROOT,
                                    Thread.currentThread().getContextClassLoader());
                            CORE_BUNDLE = new CloudPropertyResourceBundle(rs);
                        }
                    } catch (IOException e) {
                        throw BKException.dealEx(e);
                    }
                }
            }
        }
        return CORE_BUNDLE;
    }

    /**
     * Builds a new wrapper on every call without caching, so each call rereads the JDK-cached
     * bundle plus the current system properties and environment.
     */
    public static final ResourceBundle getLocalBundle() {
        try {
            ResourceBundle rs = ResourceBundle.getBundle(CONFIG_BUNDLE_NAME, Locale.ROOT,
                    Thread.currentThread().getContextClassLoader());
            return new LocalPropertyResourceBundle(rs);
        } catch (IOException e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * New-designer mode reads the file under WEB-INF/classes directly and reports a missing or
     * unreadable file as a BKException naming the path. Otherwise the classpath loader is used,
     * which throws MissingResourceException when the bundle is absent.
     */
    public static final ResourceBundle getDBCPBundle() {
        if (DataConstant.isNewDesigner) {
            String serverPath = SharedBundle.getServerPath();
            String filePath = serverPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator
                    + DBCP_BUNDLE_NAME + ".properties";
            try {
                return new PropertyResourceBundle(new FileInputStream(new File(filePath)));
            } catch (FileNotFoundException e) {
                throw new BKException("文件" + filePath + "不存在.", e);
            } catch (IOException e) {
                throw new BKException("文件" + filePath + "读取错误.", e);
            }
        }
        return ResourceBundle.getBundle(DBCP_BUNDLE_NAME, Locale.ROOT,
                Thread.currentThread().getContextClassLoader());
    }

    /**
     * Same lookup rules as getDBCPBundle, applied to the invoke bundle name; in new-designer mode
     * the file is reopened on each call.
     */
    public static final ResourceBundle getInvokeBundle() {
        if (DataConstant.isNewDesigner) {
            String serverPath = SharedBundle.getServerPath();
            String filePath = serverPath + File.separator + "WEB-INF" + File.separator + "classes" + File.separator
                    + INVOKE_BUNDLE_NAME + ".properties";
            try {
                return new PropertyResourceBundle(new FileInputStream(new File(filePath)));
            } catch (FileNotFoundException e) {
                throw new BKException("文件" + filePath + "不存在.", e);
            } catch (IOException e) {
                throw new BKException("文件" + filePath + "读取错误.", e);
            }
        }
        return ResourceBundle.getBundle(INVOKE_BUNDLE_NAME, Locale.ROOT,
                Thread.currentThread().getContextClassLoader());
    }

    /**
     * A missing key returns the key itself, unlike the core lookups, which return null. The found
     * value is re-decoded by taking each char's low byte and reading the bytes as UTF-8, so text
     * that was stored one byte per char becomes proper characters again. On any failure the key is
     * returned, or the failure is rethrown when throwEx is set.
     */
    public static final String getInvokeProperties(String key, boolean throwEx) {
        try {
            ResourceBundle configBundle = getInvokeBundle();
            if (!configBundle.containsKey(key)) {
                return key;
            }
            String propValue = configBundle.getString(key);
            if (propValue == null) {
                return "";
            }
            return new String(propValue.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Throwable e) {
            DebugUtil.error(e);
            if (throwEx) {
                throw BKException.dealEx(e);
            }
            return key;
        }
    }

    /**
     * Created lazily by getCloudProperties and never reset here, not even by clearPropertiesCache.
     */
    private static IProperties props = null;

    /**
     * Returns null unless the app runs in web-mid mode; otherwise it creates the instance once
     * through Factories, with double-checked locking on the IProperties class object.
     */
    public static final IProperties getCloudProperties(){
        if(!CommonApp.isWebMid()){
            return null;
        }
        if(props == null){
            synchronized (IProperties.class){
                if(props == null){
                    props = Factories.createProperties(null);
                }
            }
        }
        return props;
    }

    /**
     * Outside web-mid mode it delegates to getLocalProperties. Inside it, the remote value is
     * returned as is, with no local fallback, and a null instance or a swallowed failure gives
     * null.
     */
    public static final String getCloudProperties(String key, boolean throwEx){
        if(!CommonApp.isWebMid()){
            return getLocalProperties(key,throwEx);
        }
        try{
            IProperties properties = getCloudProperties();
            if(properties == null){
                return null;
            }
            return properties.getProperties(null,key);
        }catch (Throwable e){
            DebugUtil.error(e);
            if(throwEx){
                throw BKException.dealEx(e);
            }
            return null;
        }
    }

    /**
     * Reads through getBundle, so in web-mid mode a key missing locally can still be answered
     * remotely via CloudPropertyResourceBundle. Absent keys give null, and values get the same
     * ISO-8859-1 to UTF-8 re-decoding as getInvokeProperties.
     */
    public static final String getLocalProperties(String key, boolean throwEx) {
        try {
            ResourceBundle configBundle = getBundle();
            if (!configBundle.containsKey(key)) {
                return null;
            }
            String propValue = configBundle.getString(key);
            if (propValue == null) {
                return "";
            }
            return new String(propValue.getBytes("ISO-8859-1"), "UTF-8");
        } catch (Throwable e) {
            DebugUtil.error(e);
            if (throwEx) {
                throw BKException.dealEx(e);
            }
            return null;
        }
    }

    /**
     * Never throws; a null, empty or blank value, as judged by StringUtil.isBlankOrNull, is
     * replaced by def.
     */
    public static final String getLocalProperties(String key, String def) {
        String val = getLocalProperties(key, false);
        return !StringUtil.isBlankOrNull(val) ? val : def;
    }

    public static final String getLocalProperties(String key) {
        return getLocalProperties(key, true);
    }

    /**
     * In web-mid mode with a remote instance, the remote answer is final even when it is null. The
     * core bundle is used only when that instance is null or outside web-mid mode.
     */
    public static final String getProperties(String key, boolean throwEx){
        if(!CommonApp.isWebMid()){
            return SharedBundle.getLocalProperties(key, throwEx);
        }
        try {
            IProperties properties = getCloudProperties();
            if(properties != null){
                return properties.getProperties(null,key);
            }
            return SharedBundle.getLocalProperties(key, throwEx);
        } catch (Throwable e) {
            DebugUtil.error(e);
            if (throwEx) {
                throw BKException.dealEx(e);
            }
            return null;
        }
    }

    /**
     * Errors are swallowed, and a blank, empty or null result yields def.
     */
    public static final String getProperties(String key,String def){
        String val = getProperties(key,false);
        return !StringUtil.isBlankOrNull(val) ? val : def;
    }

    /**
     * Strict variant: failures are rethrown through BKException.dealEx.
     */
    public static final String getProperties(String key){
        return getProperties(key,true);
    }

    /**
     * Lists plain files in pathName whose names end with the given suffix; it is a plain string
     * suffix test, not a wildcard. The result is ordered by name with a pairwise exchange sort.
     * The array is null when pathName is not a readable directory, since File.listFiles returns
     * null there.
     */
    public static final File[] getPattern(String pathName, final String pattern) throws Throwable {
        File path = new File(pathName);
        File[] files = null;

        files = path.listFiles(new FileFilter() {
            public boolean accept(File pathname) {
                if (pathname.isFile()) {
                    if (pathname.getName().endsWith(pattern)) {
                        return true;
                    }
                }
                return false;
            }
        });

        if (files != null) {
            File tFile = null;
            for (int i = 0; i < (files.length - 1); i++) {
                for (int j = (i + 1); j < files.length; j++) {
                    // String.compareTo is case-sensitive, so uppercase names sort before
                    // lowercase: "B.xml" comes before "a.xml".
                    if (files[i].getName().compareTo(files[j].getName()) > 0) {
                        tFile = files[i];
                        files[i] = files[j];
                        files[j] = tFile;
                    }
                }
            }
        }

        return files;
    }

    /**
     * Reads the raw value with no re-decoding, unlike getLocalProperties; a missing key gives
     * null. The simple getters below follow the same pattern.
     */
    public static final String getServerAccessoryType() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.accessory.type")) {
            return null;
        }
        return configBundle.getString("server.accessory.type");
    }

    public static final String getBridgeServerURL() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("bridge.server.url")) {
            return null;
        }
        return configBundle.getString("bridge.server.url");
    }
    public static final String getServerType() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.type")) {
            return null;
        }
        return configBundle.getString("server.type");
    }

    public static final String getServerMethod() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.method")) {
            return null;
        }
        return configBundle.getString("server.method");
    }

    public static final String getFavoritePersistence() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.favoritePersistence")) {
            return null;
        }
        return configBundle.getString("server.favoritePersistence");
    }

    /**
     * A missing key gives 0, and a present value is converted with VarUtil.toInt.
     */
    public static final Integer getCacheStrategyMark() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.cacheStrategy")) {
            return 0;
        }
        return VarUtil.toInt(configBundle.getString("server.cacheStrategy"));
    }

    public static final String getCacheStrategyPath() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.cacheStrategyPath")) {
            return null;
        }
        return configBundle.getString("server.cacheStrategyPath");
    }

    public static final String getSearchProperties() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.search.properties")) {
            return null;
        }
        return configBundle.getString("server.search.properties");
    }

    public static final String getStaticProperties() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.static.properties")) {
            return null;
        }
        return configBundle.getString("server.static.properties");
    }

    public static final String getServerURL() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.url")) {
            return null;
        }
        return configBundle.getString("server.url");
    }

    public static final String getServerPort() {
        ResourceBundle configBundle = getBundle();
        if (!configBundle.containsKey("server.port")) {
            return null;
        }
        return configBundle.getString("server.port");
    }

    /**
     * Resolves and caches the config directory. A "server.config" value starting with "=" is
     * evaluated as an expression. One starting with "." is taken relative to WEB-INF/classes; for
     * example "./../config" becomes <server>/WEB-INF/config when that folder exists. An empty
     * value falls back to <server>/config. The result is canonicalized and must exist, or a
     * BKError is thrown.
     */
    public static final synchronized String getServerConfigPath() {
        if (SERVER_CONFIG == null) {
            DebugUtil.debug(">loading config path...");
            // Uses getProperties, so in web-mid mode the remote source decides this value.
            SERVER_CONFIG = SharedBundle.getProperties("server.config", false);
            if(!StringUtil.isEmpty(SERVER_CONFIG)){
                if(SERVER_CONFIG.startsWith("=")){
                    try{
                        String pathExp = SERVER_CONFIG.substring(1);
                        SERVER_CONFIG = VarUtil.toString(new CommonExpContext().evaluate(pathExp,"getServerConfigPathExp"));
                    }catch (Throwable ex){
                        throw BKException.dealEx("配置路径错误1",ex);
                    }
                }else{
                    if(SERVER_CONFIG.startsWith(".")){
                        try {
                            File file = new File(SharedBundle.getServerPath() + File.separator + "WEB-INF"
                                    + File.separator + "classes" + File.separator + SERVER_CONFIG);
                            // If the relative folder does not exist, the raw "./..." text is kept
                            // and resolved below against the working directory instead.
                            if (file.exists()) {
                                SERVER_CONFIG = file.getCanonicalPath();
                            }
                        }catch (IOException ex){
                            throw BKException.dealEx("配置路径错误2",ex);
                        }
                    }
                }
            }
            try {
                if (StringUtil.isEmpty(SERVER_CONFIG)) {
                    DebugUtil.debug(">loading config path:" + "use environment&properties path");
                    String serverPath = SharedBundle.getServerPath();
                    if (!StringUtil.isEmpty(serverPath)) {
                        SERVER_CONFIG = serverPath + File.separator + "config";
                    }
                }
                // Case-insensitive lookup is tried first; when its result does not exist, the path
                // exactly as configured is used.
                File file = new File(FilePathIngoreCase.getPath(SERVER_CONFIG));
                if (!file.exists()) {
                    // 分区目录或分离目录或其它,FilePathIngoreCase.getPath 有可能会找它不到
                    file = new File(SERVER_CONFIG);
                }
                SERVER_CONFIG = file.getCanonicalPath();
            } catch (IOException ex) {
                throw BKException.dealEx("配置路径错误3",ex);
            }
            if (StringUtil.isEmpty(SERVER_CONFIG)) {
                throw new RuntimeException("配置路径不能为空:" + SERVER_CONFIG);
            } else {
                if (!new File(SERVER_CONFIG).exists()) {
                    throw new BKError("配置目录" + SERVER_CONFIG + "不存在,请检查core.properties相关内容.");
                }
            }
            DebugUtil.debug(">loading config path.getCanonicalPath:" + SERVER_CONFIG);
        }
        return SERVER_CONFIG;
    }

    /**
     * Passing null makes the next getServerPath resolve the path again.
     */
    public static final void setServerPath(String path) {// 设置了值后，getServerPath()就直接返回它了
        SharedBundle.SERVER_PATH = path;
    }

    /**
     * Derives the server root from the folder holding the platform jar. That folder must be named
     * "lib" and sit directly inside "WEB-INF"; for example /web/app/WEB-INF/lib gives /web/app.
     * Any other layout raises a BKError.
     */
    public static final String getServerPath4Designer() {
        String appPath = DesignerUtil.getAppPath(); // 返回lib目录的路径
        File libFile = new File(appPath);
        if ((libFile == null) || !libFile.getName().equals("lib")) {
            throw new BKError("目前平台jar放在" + appPath + "目录中,请移到 XXX/WEB-INF/lib/目录下");
        }
        File webinfFile = libFile.getParentFile();
        if ((webinfFile == null) || !webinfFile.getName().equals("WEB-INF")) {
            throw new BKError("目前平台jar放在" + appPath + "目录中,请移到 XXX/WEB-INF/lib/目录下");
        }
        try {
            return webinfFile.getParentFile().getCanonicalPath();
        } catch (IOException e) {
            throw BKException.dealEx("服务器路径错误" + webinfFile, e);
        }
    }

    /**
     * Resolves once under the class lock. First it takes the classpath root and, if its parent is
     * WEB-INF, uses the folder two levels up. Failing that, new-designer mode uses the jar
     * location. Otherwise it tries "server.path", then YIGO_HOME, then SYS_PATH, and the result
     * must exist on disk.
     */
    public static final synchronized String getServerPath() {
        if (SERVER_PATH == null) {
            DebugUtil.debug(">loading server path...");
            // Tomcat-style layout example: root <webapps>/erp/WEB-INF/classes gives SERVER_PATH
            // <webapps>/erp.
            URL url = Thread.currentThread().getContextClassLoader().getResource("");// 得到源/classes的地址，形如file:/path，形如file:/C:/...
            File serverPathFile = null;
            if (url != null) {
                try {
                    serverPathFile = new File(url.toURI()); // 结果为源/classes路径，如{webserver}/webapps/{项目名}/WEB-INF/classes
                } catch (URISyntaxException e) {
                    throw BKException.dealEx("服务器路径错误1" + url, e);
                }catch (IllegalArgumentException iae){
                    DebugUtil.debug(">loading server path("+url+")"+" ERROR: "+iae.getMessage());
                }
            }

            if (serverPathFile != null && serverPathFile.getParentFile().getName().equals("WEB-INF")) {
                try {
                    SERVER_PATH = serverPathFile.getParentFile().getParentFile().getCanonicalPath();
                } catch (IOException e) {
                    throw BKException.dealEx("服务器路径错误2" + serverPathFile, e);
                }
            } else if (DataConstant.isNewDesigner) {// 如果是跑现代化设计器
                // 获取服务器路径
                SERVER_PATH = SharedBundle.getServerPath4Designer();
            } else { // 经典设计器
                boolean exists = false;
                File file = null;
                // getLocalBundle includes system properties and environment variables, so
                // "server.path" can also be set as a -D option or an environment variable.
                ResourceBundle configBundle = SharedBundle.getLocalBundle();
                if (configBundle.containsKey("server.path")) {
                    SERVER_PATH = configBundle.getString("server.path");
                    file = new File(FilePathIngoreCase.getPath(SERVER_PATH));
                    exists = file.exists();
                }
                // If server.path is set but does not exist, SERVER_PATH keeps that value, the
                // YIGO_HOME and SYS_PATH fallback is skipped, and the existence check below
                // throws.
                if (!exists) {
                    if (StringUtil.isEmpty(SERVER_PATH)) {
                        DebugUtil.debug(">loading server path:" + "use environment&properties path");
                        // getLocalProperties goes through getBundle; in this branch new-designer
                        // mode is off, so getBundle reads the classpath and does not call
                        // getServerPath again.
                        String temp = SharedBundle.getLocalProperties(YIGO_HOME, false);
                        if (StringUtil.isEmpty(temp)) {
                            temp = SharedBundle.getLocalProperties(SYS_PATH, false);
                        }
                        if (!StringUtil.isEmpty(temp)) {
                            // A separator is appended before the case-insensitive path lookup, and
                            // the result is not canonicalized.
                            SERVER_PATH = temp + File.separator;
                            SERVER_PATH = FilePathIngoreCase.getPath(SERVER_PATH);
                        }
                    }
                } else {
                    try {
                        SERVER_PATH = file.getCanonicalPath();
                    } catch (IOException e) {
                        throw BKException.dealEx("服务器路径错误3" + SERVER_PATH, e);
                    }
                }
                if (StringUtil.isEmpty(SERVER_PATH)) {
                    throw new RuntimeException("服务器路径不能为空:" + SERVER_PATH);
                } else {
                    if (!new File(SERVER_PATH).exists()) {
                        throw new RuntimeException("服务器路径不存在:" + SERVER_PATH);
                    }
                }
            }
            DebugUtil.debug(">loading server path.getCanonicalPath:" + SERVER_PATH);
        }
        return SERVER_PATH;
    }

    /**
     * Cached after the first success, without locking. When the key is missing, getString throws
     * MissingResourceException; a blank value raises a BKError; both are passed through
     * BKException.dealEx.
     */
    public static final String getAppService() {
        try {
            if (APP_SERVICE == null) {
                DebugUtil.debug(">loading path:");
                ResourceBundle configBundle = SharedBundle.getBundle();
                APP_SERVICE = configBundle.getString("APP_SERVICE");
                if (StringUtil.isBlankOrNull(APP_SERVICE)) {
                    throw new BKError(12345, null, "配置中未配置APP_SERVICE！");
                }
                DebugUtil.debug(">APP_SERVICE:" + APP_SERVICE);
            }
            return APP_SERVICE;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * A missing key returns def and caches nothing, so later calls check the bundle again. A key
     * that is present but blank is still an error, not def.
     */
    public static final String getAppService(String def) {
        try {
            if (APP_SERVICE == null) {
                DebugUtil.debug(">loading path:");
                ResourceBundle configBundle = SharedBundle.getBundle();
                if (!configBundle.containsKey("APP_SERVICE")) {
                    return def;
                }
                APP_SERVICE = configBundle.getString("APP_SERVICE");
                if (StringUtil.isBlankOrNull(APP_SERVICE)) {
                    throw new BKError(12345, null, "配置中未配置APP_SERVICE！");
                }
                DebugUtil.debug(">APP_SERVICE:" + APP_SERVICE);
            }
            return APP_SERVICE;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Same caching and error rules as getAppService, applied to the "APP_SERVER" key.
     */
    public static final String getAppServer() {
        try {
            if (APP_SERVER == null) {
                DebugUtil.debug(">loading path:");
                ResourceBundle configBundle = SharedBundle.getBundle();
                APP_SERVER = configBundle.getString("APP_SERVER");
                if (StringUtil.isBlankOrNull(APP_SERVER)) {
                    throw new BKError(12345, null, "配置中未配置APP_SERVER！");
                }
                DebugUtil.debug(">APP_SERVER:" + APP_SERVER);
            }
            return APP_SERVER;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Returns def only when the key is absent; a blank value still fails.
     */
    public static final String getAppServer(String def) {
        try {
            if (APP_SERVER == null) {
                DebugUtil.debug(">loading path:");
                ResourceBundle configBundle = SharedBundle.getBundle();
                if (!configBundle.containsKey("APP_SERVER")) {
                    return def;
                }
                APP_SERVER = configBundle.getString("APP_SERVER");
                if (StringUtil.isBlankOrNull(APP_SERVER)) {
                    throw new BKError(12345, null, "配置中未配置APP_SERVER！");
                }
                DebugUtil.debug(">APP_SERVER:" + APP_SERVER);
            }
            return APP_SERVER;
        } catch (Throwable e) {
            throw BKException.dealEx(e);
        }
    }

    /**
     * Declared as HashMap but filled with a LinkedHashMap, so iteration follows the order of the
     * configured names.
     */
    protected static HashMap<String,String> additionalConfig = null;

    /**
     * Builds the name-to-directory map once. Both properties are semicolon lists paired by index.
     * For example, names "a;b" with paths "./x;/opt/y" map a to the canonical
     * <server>/WEB-INF/classes/x and b to /opt/y. If either property is empty, the map stays
     * empty.
     */
    public static final HashMap<String,String> getAdditionalConfigMap(){
        if(additionalConfig == null){
            // The map is assigned before anything is read, so later calls skip this block even if
            // the build below throws part way.
            additionalConfig = new LinkedHashMap<>();
            String addConfigName = SharedBundle.getProperties("server.additionalConfig.name",false);
            String addConfigPath = SharedBundle.getProperties("server.additionalConfig.path",false);
            if(!StringUtil.isEmpty(addConfigName) && !StringUtil.isEmpty(addConfigPath)){
                additionalConfigName = addConfigName;
                additionalConfigPath = addConfigPath;
                String[] appendConfigNames = StringUtil.split(additionalConfigName,";");
                String[] appendConfigPaths = StringUtil.split(additionalConfigPath,";");
                // Each path is resolved first, by expression for "=" or relative to
                // WEB-INF/classes for ".", and only then are the list lengths compared, so
                // expressions run even when the counts differ.
                for(int i=0;i<appendConfigPaths.length;i++){
                    if(appendConfigPaths[i].startsWith("=")){
                        try{
                            String pathExp = appendConfigPaths[i].substring(1);
                            appendConfigPaths[i] = VarUtil.toString(new CommonExpContext().evaluate(pathExp,"getAdditionalConfigPathExp"));
                        }catch (Throwable ex){
                            throw BKException.dealBKEx(ex);
                        }
                    }else{
                        if(appendConfigPaths[i].startsWith(".")){
                            try {
                                File file = new File(SharedBundle.getServerPath() + File.separator + "WEB-INF"
                                        + File.separator + "classes" + File.separator + appendConfigPaths[i]);
                                appendConfigPaths[i] = file.getCanonicalPath();
                            } catch (IOException ex) {
                                throw BKException.dealBKEx(ex);
                            }
                        }
                    }
                }
                if(appendConfigNames.length != appendConfigPaths.length){
                    throw new BKError(12345,null,"配置中 server.appendConfig.name 和 server.appendConfig.path 数量不一致");
                }else{
                    // Rebuilt from the canonical paths, so getAdditionalConfig reports resolved
                    // directories rather than the property text.
                    additionalConfigPath = "";
                    for(int index=0;index<appendConfigNames.length;index++){
                        File file = new File(FilePathIngoreCase.getPath(appendConfigPaths[index]));
                        if(!file.exists()){
                            throw new BKError("配置路径错误"+appendConfigPaths[index]);
                        }else{
                            String path;
                            try {
                                path = file.getCanonicalPath();
                            }catch (IOException ignore){
                                path = "";
                                ignore.printStackTrace();
                            }
                            additionalConfigPath += (";"+path);
                            additionalConfig.put(appendConfigNames[index],path);
                        }
                    }
                    if(additionalConfigPath.length() > 0){
                        // Drops the leading ";" that the loop puts before the first entry.
                        additionalConfigPath = StringUtil.mid(additionalConfigPath,1);
                    }
                }
            }
        }
        return additionalConfig;
    }

    /**
     * Returns a two-element array, [joined names, joined paths], with "" in place of null, after
     * making sure the map has been built.
     */
    public static final String[] getAdditionalConfig(){
        if(additionalConfig == null){
            getAdditionalConfigMap();
        }
        String[] config = new String[2];
        config[0] = (additionalConfigName == null ? "" : additionalConfigName);
        config[1] = (additionalConfigPath == null ? "" : additionalConfigPath);
        return config;
    }

    /**
     * Adds or replaces an entry without checking or canonicalizing the path. The joined name and
     * path strings are extended with ";" through StringUtil.join, so getAdditionalConfig reflects
     * the addition.
     */
    public static final void appendAdditionalConfig(String name, String path){
        if(additionalConfig == null){
            getAdditionalConfigMap();
        }
        additionalConfig.put(name,path);
        additionalConfigName = StringUtil.join(additionalConfigName,name,";");
        additionalConfigPath = StringUtil.join(additionalConfigPath,path,";");
    }

    /**
     * A blank name selects the main config directory; any other name is looked up among the extra
     * directories, and an unknown name gives null.
     */
    public static String getConfigPath(String configName){
        if(StringUtil.isBlankOrNull(configName)){
            return getServerConfigPath();
        }
        if(additionalConfig == null){
            getAdditionalConfigMap();
        }
        return additionalConfig.get(configName);
    }

}
