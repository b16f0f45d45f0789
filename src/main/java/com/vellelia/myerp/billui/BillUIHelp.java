/*
 * Static helpers that load and cache the client's bill metadata and the objects derived from it.
 * getBillMetaData lazily reads the main metadata file plus each additional configuration's
 * metadata into one shared BillMetaData, and most other lookups (tables, layer and map relations,
 * config names, icon helpers) go through it. Resolvers, user properties, table type extensions,
 * print modes and icon helpers are kept in static fields after first use. The reload methods
 * refresh the shared metadata or single tables after clearing cached MD5 values, and reset drops
 * the cached metadata and user properties before reloading.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.applite.MDIMainObject;
import com.vellelia.myerp.billdesignapp.BillDesignMgrPane;
import com.vellelia.myerp.billmeta.BillMetaClientConfig;
import com.vellelia.myerp.billmeta.BillMetaCommon;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaGlobalSetting;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSettingItem;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaUserProp;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.print.BillPrintModes;
import com.vellelia.myerp.billmeta.print.PrintModes;
import com.vellelia.myerp.billmeta.print.XMLPropertyBagPrint;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.RttiUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.domformat.AttrSortConfig;
import com.vellelia.myerp.common.domformat.DomAttributeSortPersist;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.core.BillMetaRemoteResolver;
import com.vellelia.myerp.core.BillPrintModelLocalResolver;
import com.vellelia.myerp.core.FileDownload;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;
import com.vellelia.myerp.workflow.common.WorkFlowDics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import unnamed.TableTypeExtendCollection;

public class BillUIHelp extends BillMetaCommon {
	private static BillMetaUserProp userProp = null;
	private static BillMetaData billMetaData = null;
	private static BillMetaGlobalSetting globalSetting = null;
	private static BillPrintModes billPrintModes = null;
	private static boolean metaLoaded = false;
	private static Thread loadThread = null;

	/**
	 * Built with null and used to read the main metadata, table type extension and user property
	 * files. It is a separate object from the defaultResolver that getResolver builds.
	 */
	public static final BillMetaRemoteResolver RESOLVER_INSTANCE = new BillMetaRemoteResolver(null);
	private static BillMetaRemoteResolver defaultResolver = null;
	/**
	 * Holds resolvers for non-blank keys only; the blank-key resolver lives in defaultResolver
	 * instead.
	 */
	private static HashMap resolverCache = new HashMap();
	private static TableTypeExtendCollection tableTypeExtend = null;

	private static boolean rightLoading = false;
	/**
	 * Created on the first getUIIconHelper call and keyed by configuration name.
	 */
	private static HashMap iconHelperCache;

	public static BillMetaRemoteResolver getResolver(String key) {
		// A blank or null key returns the existing default resolver; on the first such call the
		// code falls through and builds it.
		if (defaultResolver != null && StringUtil.isBlankOrNull(key))
			return defaultResolver;
		if (resolverCache.containsKey(key)) {
			return (BillMetaRemoteResolver) resolverCache.get(key);
		}

		// Attribute sort rules come from attrsort.txt in the directory holding BillDesignMgrPane's
		// class or jar. If the file is missing, the error is logged and the resolver is built with
		// an unread config.
		String isFilePath = getClassDirectory(BillDesignMgrPane.class);
		AttrSortConfig config = new AttrSortConfig();
		try {
			config.read(new FileInputStream(isFilePath + File.separatorChar + "attrsort.txt"));
		} catch (FileNotFoundException e) {
			DebugUtil.error(e);
		}
		DomAttributeSortPersist sortPersist = new DomAttributeSortPersist(config);

		// Only non-blank keys are cached in resolverCache, while a blank key replaces
		// defaultResolver, so the two kinds never mix.
		if (key != null && key.trim().length() != 0) {
			resolverCache.put(key, new BillMetaRemoteResolver(key, sortPersist));
			return (BillMetaRemoteResolver) resolverCache.get(key);
		} else {
			defaultResolver = new BillMetaRemoteResolver(sortPersist);
		}
		return defaultResolver;
	}

	public static BillMetaRemoteResolver getDefaultResolver() {
		return getResolver(null);
	}

	// Returns the directory (or the jar's directory) the given class was loaded from.
	private static String getClassDirectory(Class aClass) {
		// Turns the package into a resource path. For example, com.a.B gives cls "B.class" and
		// packName "com/a/", and the class loader is then asked for "com/a/B.class".
		ClassLoader cld = aClass.getClassLoader();
		String cls = aClass.getName() + ".class";
		Package pack = aClass.getPackage();
		String packName = "";

		if (pack != null) {
			packName = pack.getName();
			cls = cls.substring(packName.length() + 1);
			if (packName.indexOf(".") < 0) {
				packName = packName + "/";
			} else {
				String str = packName;
				packName = "";
				int pos = 0;
				for (int p = str.indexOf("."); p != -1; p = str.indexOf(".", pos)) {
					packName = packName + str.substring(pos, p) + "/";
					pos = p + 1;
				}
				packName = packName + str.substring(pos) + "/";
			}
		}

		URL achiveURL = cld.getResource(packName + cls);
		String ret = achiveURL.getPath();
		int pos;

		// A jar path like "file:/opt/x.jar!/com/a/B.class" loses "file:" and everything from
		// "/com/a/B.class", leaving "/opt/x.jar!", which is then cut back to "/opt". A directory
		// path like "/opt/classes/com/a/B.class" gives "/opt/classes".
		if ((pos = ret.indexOf("file:")) >= 0)
			ret = ret.substring(pos + 5);
		ret = ret.substring(0, ret.indexOf(packName + cls) - 1);
		if (ret.endsWith("!"))
			ret = ret.substring(0, ret.lastIndexOf("/"));
		try {
			// Decodes URL escapes such as %20 so the path can be used as a file path; failures are
			// rethrown through BKException.dealEx.
			return URLDecoder.decode(ret, "utf-8");
		} catch (Throwable t) {
			throw BKException.dealEx(t);
		}
	}

	private static BillMetaData loadBillMetaData() {
		File file;
		App.clearAllMD5();
		try {
			file = BKMSysBase.getFileDownloadPath("", ConfigXMLtoBMC.Str_MetaDataBMCFilePath, App.getEnv(null), null, true);
			// An existing instance is reused and read into again instead of being replaced.
			if (billMetaData == null)
				billMetaData = BillMetaData.getInstance(RESOLVER_INSTANCE);
			SerializeUtil.readObjectNotNull(billMetaData, file);
			loadAdditionalMetaData();
			billMetaData.unionAdditionalMetaData();
			billMetaData.readInnerConfig();		
		} catch (Throwable t) {
			DebugUtil.error(t);
		}
		return billMetaData;
	}

	private static void loadAdditionalMetaData() throws Throwable {
		HashMap configMap = App.getAdditionalConfigMap(App.getLocalGlobalEnv());
		// With no additional configurations, any existing additionalMetaMap is left untouched.
		if (configMap == null)
			return;
		// Requires billMetaData to be set. Each load starts a fresh map that follows the config
		// map's key order, and each entry gets its own resolver for its key and is flagged as
		// additional before being read.
		billMetaData.additionalMetaMap = new LinkedHashMap<String, BillMetaData>();
		for (String key : (Set<String>) configMap.keySet()) {
			BillMetaRemoteResolver resolver = new BillMetaRemoteResolver(key, null);
			BillMetaData metaData = new BillMetaData(resolver);
			metaData.isAdditionalMetaData = true;
			metaData.configName = key;
			SerializeUtil.readObjectNotNull(metaData, BKMSysBase.getFileDownloadPath(key, ConfigXMLtoBMC.Str_MetaDataBMCFilePath, App.getEnv(null), null, true));
			billMetaData.additionalMetaMap.put(key, metaData);
		}
	}

	public static final void initClientGlobalSetting(IFileResolver resolver) throws Throwable {
		// Requires billMetaData to be loaded. The only setting copied out is DefaultInvalidChars,
		// which overwrites the static value in BillMetaClientConfig when present.
		globalSetting = billMetaData.readClientSetting(resolver);
		if (globalSetting != null) {
			BillMetaSettingItem item = globalSetting.Item("DefaultInvalidChars");
			if (item != null)
				BillMetaClientConfig.DefaultInvalidChars = item.Value;
		}
	}

	public static TableTypeExtendCollection getTableTypeExtend() {
		// Read once from TableTypeExtend.xml; later calls return the same collection without
		// rereading.
		if (tableTypeExtend == null) {
			tableTypeExtend = new TableTypeExtendCollection();
			XMLPropertyBag.readObject(RESOLVER_INSTANCE, "TableTypeExtend.xml", "TableTypeExtend", "TableTypeExtend", tableTypeExtend, 0, 0);
		}
		return tableTypeExtend;
	}

	public static BillMetaData getBillMetaData() {
		// In new designer mode the metadata comes by reflection from
		// MBillMetaData.getBillMetaData. A failure only prints the stack trace and returns null,
		// so the next call tries again.
		if (DataConstant.isNewDesigner) {
			if (billMetaData == null) {
				try {
					billMetaData = (BillMetaData) RttiUtil.invoke("com.vellelia.myerp.mid.BillMidLib.MBillMetaData",
							"getBillMetaData", new Class[0], new Object[0]);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			return billMetaData;
		}
		if (billMetaData != null) {
			return billMetaData;
		}
		try {
			billMetaData = BillMetaData.getInstance(RESOLVER_INSTANCE);
			// Null MetaTables means the shared instance has not been read yet, so the file,
			// additional configurations, inner config and client settings are loaded. An already
			// filled instance skips straight to registration.
			if (billMetaData.MetaTables == null)
			{
				File file = BKMSysBase.getFileDownloadPath("", ConfigXMLtoBMC.Str_MetaDataBMCFilePath, App.getEnv(null), null, true);
				SerializeUtil.readObjectNotNull(billMetaData, file);
				loadAdditionalMetaData();
				billMetaData.unionAdditionalMetaData();
				billMetaData.readInnerConfig();
				BillUIHelp.initClientGlobalSetting(RESOLVER_INSTANCE);
			}
			// Runs whether or not the data was just read: workflow dictionaries are initialised
			// from it and it becomes BillMetaData's shared instance.
			WorkFlowDics.init(billMetaData);
			BillMetaData.setInstance(billMetaData);
			metaLoaded = true;
			metaLoaded = true;
		} catch (Throwable e) {
			// billMetaData is already assigned when most of these failures occur, so the next call
			// returns that object without trying the load again.
			DebugUtil.error(e);
			throw new RuntimeException("配置文件读取错误，请检查配置及路径。");
		}

		return billMetaData;
	}

	public static BillMetaLinkedTable getMetaTable(String tableKey) {
		return getBillMetaData().MetaTables.ItemNotNull(tableKey).getLinkedTable();
	}


	public static BillPrintModes getLocalBillPrintModes(String type) {

		// Print modes are read from BillPrintMode.xml only while this type's instance reports not
		// read. The static print resource resolver is switched to this type first, so the read
		// goes through this type's local resolver.
		billPrintModes = BillPrintModes.getInstance(type,false);
		if (!billPrintModes.isRead()) {

			XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(type));
			XMLPropertyBagPrint.readPrintProperties("BillPrintMode.xml", billPrintModes, 0);
			// If reading leaves no default modes, a PrintModes with key and name "Default" is
			// added.
			if (billPrintModes.getDefaultModes() == null) {
				PrintModes bbPrintModes = new PrintModes();
				bbPrintModes.Key = "Default";
				bbPrintModes.Name = "Default";
				billPrintModes.PrintModesCollection.Add(bbPrintModes);
			}

		}

		return billPrintModes;
	}
	public static void saveBillPrintModes(String type, BillPrintModes modes) {
		// The print resource resolver is static shared state, so it is set again here before
		// writing in case another type was read last.
		XMLPropertyBagPrint.setPrintResourceResolver(BillPrintModelLocalResolver.getInstance(type));
		XMLPropertyBagPrint.writePrintProperties("BillPrintMode.xml",
				modes, 0);
	}

	public static String getBillIDFldKey(BillMetaLinkedTable tbData, int dtlTableIndex) {
		// Returns the key of the first field of type ebftBillID in the detail table's field
		// iteration order, or null if there is none.
		Iterator baseAttrKeysItr = tbData.getDtlFields(dtlTableIndex).values().iterator();
		while (baseAttrKeysItr.hasNext()) {
			BillMetaField tableField = (BillMetaField) baseAttrKeysItr.next();
			if (tableField.FieldType == EBillFieldType.ebftBillID)
				return tableField.Key;
		}
		return null;
	}

	public static DoPrintImp getIDoPrint(BillViewer billView) {
		DoPrintImp idoprint = new DoPrintImp(billView);
		return idoprint;
	}

	 public static void refreshBillMeta(Boolean isExistUniName) {
	      // Reloads all metadata, then for each table that has a linked table file, resolves the
	      // module path under the table's configuration and clears its cached MD5. Tables are
	      // relinked only when the flag is true, and a null Boolean throws NullPointerException on
	      // unboxing.
	      billMetaData = loadBillMetaData();
	      BillMetaTableCollection billMetatTable = billMetaData.MetaTables;
	      for (Iterator tableIterator = billMetatTable.iterator(); tableIterator.hasNext();) {
	          BillMetaTable billMetaTable = (BillMetaTable) tableIterator.next();
	          String modulePath = billMetaTable.getLinkedTableFile();
	          if( StringUtil.isBlankOrNull(modulePath) ) {
	            continue;
	          }
	          String configName = billMetaData.getConfigNameByBillKey( billMetaTable.Key );
	          BillMetaRemoteResolver billFileResolver = new BillMetaRemoteResolver(configName, null);
	          modulePath = billFileResolver.getModulePath(modulePath); 
	          App.clearMetaMD5(modulePath);
	          if(isExistUniName){
	            billMetaTable.reLinkedTable();
	          }
	      }
	    }

	    public static void reLoadAllMenu(MDIMainObject mdiMain) {
	        try {
	            String moduleID = "/System/flash/AllMenus.xml";
	            // The menu file's MD5 is cleared before downloading, and the parsed root then
	            // replaces menuRoot. Each recorded subsystem's sysdef.xml MD5 is cleared before
	            // the subsystem set is emptied, and only then does the main window reload
	            // subsystem menus.
	            App.clearMetaMD5("/System/flash/AllMenus.xml");

	            byte[] bytes = null;

	            bytes = FileDownload.instance.downloadFile(moduleID);
				getBillMetaData().MetaAllMenuData.menuRoot = UtilXml.XmlByte2Element(bytes);

				for(String subsysName : getBillMetaData().MetaAllMenuData.moSubSystem)
					App.clearMetaMD5("/Subsystem/" + subsysName + "/Headline/sysdef.xml");
				getBillMetaData().MetaAllMenuData.moSubSystem = new HashSet<>();
				
	            mdiMain.loadSubsysMenu();
	        } catch (Throwable e) {
	            throw BKException.dealEx(e);
	        }      
	    }

	    public static void reLoadByTablename(String _key){
	    // Only an empty string returns early here; a key not in the collection fails the exists
	    // check and nothing happens.
	    if( ( "".equals(_key) ) ) {
	      return;
	    }
	    if( billMetaData == null ) {
	      billMetaData = loadBillMetaData();
	    }
	    BillMetaTableCollection billMetatTable =null;
	    billMetatTable = billMetaData.MetaTables;
	    if( billMetatTable.exists( _key ) ) {
	      BillMetaTable billMetaTable =  billMetatTable.Item( _key );
	      String modulePath = billMetaTable.getLinkedTableFile();      
	        if( StringUtil.isBlankOrNull(modulePath) ) {
	          return;
	        }
	      
	        // Unlike refreshBillMeta, the module path comes from the table's own file resolver.
	        // Server file IDs are reloaded for the table's configuration before relinking.
	        IFileResolver billFileResolver = billMetaTable.getFileResolver();
	        modulePath = billFileResolver.getModulePath(modulePath);
	      App.clearMetaMD5(modulePath);
	      App.reloadServerFileIDs(modulePath,billMetaData.getConfigNameByBillKey(_key));
	      billMetaTable.reLinkedTable();
	    }
	    
	  }
	    
	    public static List getConfigFileKeys(){
	      if( ( billMetaData == null ) ) {
	           billMetaData = loadBillMetaData();
	        }

	        BillMetaTableCollection billMetatTable = billMetaData.MetaTables;

	        // Keys follow the table collection's values() iteration order.
	        List l= new ArrayList();
	        for (Iterator it = billMetatTable.values().iterator(); it.hasNext(); ) {
	         BillMetaTable billMetaTable= (BillMetaTable)it.next();
	         l.add(billMetaTable.Key);
	       }
	        return l;
	    }
	public static boolean getIsLoadingRight(){
			// Always false.
			return false;
	  }

	private static BillMetaUserProp loadUserProp(Env env) {
		// Cached after the first call until reset. env is only used to check that UserProFile
		// exists, and the XML is read only while MetaProps is still null.
		if (userProp != null)
			return userProp;
		try {
			userProp = BillMetaUserProp.INSTANCE;
			if (userProp.MetaProps == null && BKMSysBase.isExistConfigFile("UserProFile", env)) {
				XMLPropertyBag.readProperties(RESOLVER_INSTANCE, "UserProFile.xml", "PropertyBag", "BillMetaUserProp", userProp, 0, 0);
			}
		} catch (Throwable e) {
			// Errors are logged, and the singleton is still cached and returned.
			DebugUtil.error(e);
		}
		return userProp;
	}

	public static Object getUserProp(Env env, int propkind, String componentName) {
		BillMetaUserProp userProp = loadUserProp(env);
		// Only propkind 0 is handled, and it returns the component's UIFont. Other kinds, unknown
		// components or missing properties give null.
		switch (propkind) {
		case 0:
			return (userProp == null || userProp.MetaProps == null || !userProp.MetaProps.exists(componentName)) ? null
					: userProp.MetaProps.Item(componentName).UIFont;
		}
		return null;
	}

	public static String[] getItemInfos(Object schema) {
		// Example: "a@b;c@d@e" keeps the last ';' piece "c@d@e" and returns its '@' parts c, d and
		// e. Null comes back only when the first split yields no pieces.
		String schemastr = VariantConvertor.toString(schema);
		String[] temp = StringUtil.split(schemastr, ";");
		if (temp.length > 0) {
			schemastr = VariantConvertor.toString(temp[temp.length - 1]);
			return StringUtil.split(schemastr, "@");
		} else
			return null;
	}

	public static BillUIIconHelper getUIIconHelper(String billKey) {
		if (iconHelperCache == null)
			iconHelperCache = new HashMap();
		// Helpers are cached by configuration name, so bills that share a configuration share one
		// helper; the empty name maps to the shared default instance.
		String configName = getBillMetaData().getConfigNameByBillKey(billKey);
		if (iconHelperCache.containsKey(configName))
			return (BillUIIconHelper) iconHelperCache.get(configName);

		BillUIIconHelper iconHelper;
		if (configName.length() == 0) {
			iconHelper = BillUIIconHelper.getInstance();
		} else {
			iconHelper = new BillUIIconHelper(configName);
		}

		iconHelperCache.put(configName, iconHelper);

		return iconHelper;
	}

	public static String getConfigPathByName(Env env, String name) {
		// A blank name gives the main configuration path; otherwise the name is looked up among
		// additional configurations, giving null if it is absent.
		if (StringUtil.isBlankOrNull(name))
			return App.getConfigPath(env);
		return (String) App.getAdditionalConfigMap(env).get(name);
	}

	public static String getConfigPathByConfigName(String billKey) {
		return getConfigPathByName(App.getLocalGlobalEnv(), billKey);
	}

	public static String getConfigNameByBillKey(String billKey) {
		// Reads the field directly, so the metadata must already be loaded, for example through
		// getBillMetaData.
		return billMetaData.getConfigNameByBillKey(billKey);
	}

	public static String getConfigPathByBillKey(String billKey) {
		return getConfigPathByConfigName(getConfigNameByBillKey(billKey));
	}

	public static LayerMetaData getLayerMetaData() {
		return getBillMetaData().layerMetaData;
	}

	public static LayerMetaLinkedRelation getLayerRelation(String key) {
		BillMetaData metaData = getBillMetaData();
		// Switches to the metadata set, main or additional, that owns the key before asking it for
		// the relation.
		metaData = metaData.getMetaDataByLayerRelationKey(key);
		return metaData.getLayerLinkedRelation(key, false);
	}

	public static MapMetaLinkedRelation getMetaRelation(String key) {
		BillMetaData metaData = getBillMetaData();
		// Same two-step lookup, keyed by map relation.
		metaData = metaData.getMetaDataByMapKey(key);
		return metaData.getMapLinkedRelation(key, false);
	}

	public static String getSourceKeyByTable(String tableKey) {
		return getMetaTable(tableKey).getSourceKey();
	}

	public static void reset() throws Throwable {
		// Both caches are cleared before getBillMetaData reloads, so client settings are read
		// again through the fresh metadata's resolver.
		userProp = null;
		billMetaData = null;
		initClientGlobalSetting(getBillMetaData().getFileResolver());
	}

}
