/*
 * Loads, caches and serves the bill metadata model for the middle tier. getBillMetaData builds it
 * once from the serialized BillMeta.bmc. It then loads every other config into additionalMetaMap,
 * merges them, checks table licences, adds built-in tables that the configuration lacks, and
 * applies the global invalid-character setting. refreshMetaData clears the cache through
 * resetMetaData and rebuilds it from XML or encoded .bm files via initMetaData. Per-bill linked
 * tables are built on demand by buildLinkedTable, and loadMetaTable attaches them and runs
 * template and vest post-processing. The static cache is shared by all methods; the linked-table
 * getters and setBillMetaData use it without locking and without triggering a load.
 */
package com.vellelia.myerp.mid.BillMidLib;

import com.vellelia.myerp.billmeta.BillMetaClientConfig;
import com.vellelia.myerp.billmeta.BillMetaCommon;
import com.vellelia.myerp.billmeta.BillMetaCreateSqlCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaGlobalSetting;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaSettingItem;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.BillMetaTableTemplateProcess;
import com.vellelia.myerp.billmeta.BillMetaTableVestProcess;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.billmeta.dictstruct.BillMetaDictStructMap;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.layer.LayerMetaData;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.vest.VestXmlNodeCreator4Designer;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.XmlNode;
import com.vellelia.myerp.common.XmlSaxReader;
import com.vellelia.myerp.common.io.CloseUtil;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.ConfigXMLtoBMC;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.license.YigoLicenseUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import lombok.SneakyThrows;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import unnamed.AmountField;
import unnamed.TempBillMetaTable;
import unnamed.MoneyField;

public class MBillMetaData extends BillMetaCommon implements Serializable {
	
	/**
	 * Process-wide assembled metadata; null means not yet loaded or reset, and getBillMetaData
	 * rebuilds it on the next call.
	 */
	private static BillMetaData billMetaDataCache = null;
	/**
	 * Built once by getDictStructMap; resetMetaData does not clear it, so it survives metadata
	 * refreshes.
	 */
	private static BillMetaDictStructMap dictStructMapCache = null;

	/**
	 * The order matters: the config-to-BMC step runs before BillMeta.bmc is read from the bmc
	 * directory of the config returned for the given name. Sub-configs are then merged and inner
	 * config is read before licences are checked and built-in tables are added.
	 */
	public static synchronized BillMetaData getBillMetaData() throws Throwable {
		if (billMetaDataCache == null) {
			ConfigXMLtoBMC.configXMLtoBMC();
			BillMetaMidResourceResolver resolver = new BillMetaMidResourceResolver();
			BillMetaData billMetaData = BillMetaData.getInstance(resolver);
			Config primaryConfig = ConfigManager.getInstance().getConfig("");
			loadFromBmcFile(billMetaData, primaryConfig);
			// A null private table collection after deserialization counts as a failed load; the
			// cache stays null, so a later call tries again from the start.
			if (billMetaData.getPrivateMetaTables() == null) {
				throw new BKError("BillMeta.xml读取错误，请检查配置及路径。");
			} else {
				// The cache must be set before loadAdditionalMetaData, because that method writes
				// additionalMetaMap on billMetaDataCache rather than on the local variable.
				billMetaDataCache = billMetaData;
				try {
					loadAdditionalMetaData();
					billMetaDataCache.unionAdditionalMetaData();
					billMetaDataCache.readInnerConfig();
				} catch (Throwable e) {
					// Only failures in this block clear the cache; an exception from the licence
					// check or table additions below leaves the assembled object cached.
					billMetaDataCache = null;
					throw e;
				}
			}
			// The licence check runs on the merged MetaTables, so tables contributed by
			// sub-configs are included.
			YigoLicenseUtil.checkTableLicense(billMetaData.MetaTables);
			// Each built-in table is added only when MetaOtherTables lacks it, so a definition
			// coming from configuration is kept as it is.
			if(!billMetaData.MetaOtherTables.exists("SCM_MapTree")) {
				addMapTreeTable(billMetaData);
			}
			if(!billMetaData.MetaOtherTables.exists("CP_BASEINF")) {
				addCpBaseInfTable(billMetaData);
			}
			if(!billMetaData.MetaOtherTables.exists("SCM_LockNum")) {
				addLockNumTable(billMetaData);
			}
			if(!billMetaData.MetaOtherTables.exists("SCM_CostingHistory")) {
			}
			if(!billMetaData.MetaOtherTables.exists("STR_TBL_CREDIT")) {
			}
			if(!billMetaData.MetaOtherTables.exists("S_LOGIN")) {
				addSLoginTable(billMetaData);
			}
			if(!billMetaData.MetaOtherTables.exists("SCM_BusinessLog")) {
				addBusinessLogTable(billMetaData);
			}
			// This check and addUseByMobileTable both use MetaTables only, unlike the other
			// built-in tables, which also go into MetaOtherTables.
			if(!billMetaData.MetaTables.exists("S_UseByMobile")) {
				addUseByMobileTable(billMetaData);
			}
			//增加global 检查非法字符区域
			BillMetaGlobalSetting setting = billMetaDataCache.readSetting(resolver,
					"GlobalClientSetting.xml", false);
			// When the settings file or the DefaultInvalidChars item is absent, the static client
			// value keeps whatever it held before.
			if (setting != null) {
				BillMetaSettingItem item = setting.Item("DefaultInvalidChars");
				if (item != null) {
					BillMetaClientConfig.DefaultInvalidChars = item.Value;
				}
			}
			// Publishes the fully assembled object as the shared instance only after every
			// addition above has been made.
			BillMetaData.setInstance(billMetaDataCache);
			
			// This flag only ever turns DBManager.isUpdateSameValue off; nothing here turns it
			// back on, and refreshMetaData never touches it.
			if(billMetaDataCache.globalFormulaPropertyAsERP) {
				DBManager.isUpdateSameValue = false;
			}
		}
		return billMetaDataCache;
	}

	/**
	 * Reads <serverConfigPath>/Module/SCM/Bill/DictStructMap.xml, with the path resolved
	 * case-insensitively. A missing file or an unreadable document still caches an empty map, so
	 * later calls do not retry.
	 */
	public static synchronized BillMetaDictStructMap getDictStructMap() {
		if (dictStructMapCache == null) {
			BillMetaDictStructMap dss = new BillMetaDictStructMap();
			Document xmlDoc = null;
			String serverConfigPath = SPM.getServerConfigPath();
			String strFileXml = serverConfigPath + File.separator + "Module" + File.separator
					+ "SCM" + File.separator + "Bill" + File.separator;
			String strDictStructMapFile = strFileXml + "DictStructMap.xml";
			String strDictStructMapFilePath = FilePathIngoreCase.getPath(strDictStructMapFile);
			File f1 = new File(strDictStructMapFilePath);
			if (f1.exists()) {
				xmlDoc = XMLPropertyBag.readDocument(strDictStructMapFilePath);
				if (xmlDoc != null) {
					dss.load(xmlDoc);
				}
			}
			dictStructMapCache = dss;
		}
		return dictStructMapCache;
	}

	@SneakyThrows
	private static void loadAdditionalMetaData() {
		// A new map replaces any previous one on each load. Its insertion order follows
		// ConfigManager's iteration order, and unionAdditionalMetaData then receives the entries
		// in that order.
		billMetaDataCache.additionalMetaMap = new LinkedHashMap<String, BillMetaData>(); // 存放子配置表的元数据
		ConfigManager cmgr = ConfigManager.getInstance();
		for (Iterator iterator = cmgr.iterator(); iterator.hasNext();) {
			Config config = (Config) iterator.next();
			// The main config is already loaded into billMetaDataCache, so only sub-configs are
			// processed here.
			if (config.isMainConfig())
				continue;
			// Each sub-config gets a resolver rooted at its own path, so its BillMeta and related
			// files are looked up under its directory.
			BillMetaMidResourceResolver subresolver = new BillMetaMidResourceResolver(config.path);
			BillMetaData metaData = new BillMetaData(subresolver);
			metaData.isAdditionalMetaData = true;
			metaData.configName = config.name;
			// Design configs are parsed from their XML or .bm files; all other sub-configs are
			// deserialized from BillMeta.bmc under their bmcDir.
			if (config.isDesignConfig()) { // 设计器下需要读取文件
				initMetaData(metaData, config.path, subresolver);
			} else {
				loadFromBmcFile(metaData, config);
			}
			// One sub-config without tables aborts the whole load with an error naming that
			// config; getBillMetaData then clears the cache.
			if (metaData.getPrivateMetaTables() == null) {
				throw new BKError("子配置" + config.name + "的BillMeta.xml读取错误，请检查配置及路径。");
			}
			billMetaDataCache.additionalMetaMap.put(config.name, metaData);
		}
		
	}

	/**
	 * Builds the CP_BaseInf table definition in memory and registers it in both MetaTables and
	 * MetaOtherTables, so later exists checks find it.
	 */
	private static void addCpBaseInfTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "CP_BaseInf");
		((TempBillMetaTable) billMetaTable).addTextField("CorpID");
		((TempBillMetaTable) billMetaTable).addSizedField("SubSysCode", 30);
		((TempBillMetaTable) billMetaTable).addSizedField("Code", 30);
		((TempBillMetaTable) billMetaTable).addSizedField("Resourcestr", 100);
		((TempBillMetaTable) billMetaTable).addSizedField("Notes", 250);
		((TempBillMetaTable) billMetaTable).addSizedField("Value", 250);
		((TempBillMetaTable) billMetaTable).addSizedField("Attribute", 1);
		((TempBillMetaTable) billMetaTable).addTextField("Type");
		((TempBillMetaTable) billMetaTable).addTextField("UpdateByID");
		((TempBillMetaTable) billMetaTable).addLinkedField("UpdateTime");
		((TempBillMetaTable) billMetaTable).addTextField("UpdateNum");
		billMetaData.MetaTables.Add(billMetaTable);
		billMetaData.MetaOtherTables.Add(billMetaTable);
	}

	
	/**
	 * Builds the s_login session table and registers it in both collections, like the other
	 * built-in tables.
	 */
	private static void addSLoginTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "s_login");
		((TempBillMetaTable) billMetaTable).addTextField("SessionID");
		((TempBillMetaTable) billMetaTable).addTextField("SessionMode");
		((TempBillMetaTable) billMetaTable).addSizedField("computerName", 250);
		((TempBillMetaTable) billMetaTable).addSizedField("SubSystemCode", 30);
		((TempBillMetaTable) billMetaTable).addTextField("CorpID");
		((TempBillMetaTable) billMetaTable).addTextField("OperatorID");
		((TempBillMetaTable) billMetaTable).addLinkedField("LoginTime");
		((TempBillMetaTable) billMetaTable).addLinkedField("LastActiveTime");
		((TempBillMetaTable) billMetaTable).addTextField("RoleID");
		((TempBillMetaTable) billMetaTable).addSizedField("WSID", 100);
		billMetaData.MetaTables.Add(billMetaTable);
		billMetaData.MetaOtherTables.Add(billMetaTable);
	}
	/**
	 * Builds the SCM_BusinessLog table and registers it in both MetaTables and MetaOtherTables.
	 */
	private static void addBusinessLogTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "SCM_BusinessLog");
		((TempBillMetaTable) billMetaTable).addTextField("ID");
		((TempBillMetaTable) billMetaTable).addTextField("userID");
		((TempBillMetaTable) billMetaTable).addTextField("RoleID");
		((TempBillMetaTable) billMetaTable).addTextField("corpID");
		((TempBillMetaTable) billMetaTable).addLinkedField("createtime");
		((TempBillMetaTable) billMetaTable).addSizedField("LogType", 50);
		((TempBillMetaTable) billMetaTable).addSizedField("LogTag", 50);
		((TempBillMetaTable) billMetaTable).addSizedField("TableType", 50);
		((TempBillMetaTable) billMetaTable).addSizedField("MetaKey", 100);
		((TempBillMetaTable) billMetaTable).addSizedField("TableCaption", 50);
		((TempBillMetaTable) billMetaTable).addSizedField("BillID", 50);
		((TempBillMetaTable) billMetaTable).addSizedField("LogInfo", 250);
		((TempBillMetaTable) billMetaTable).addSizedField("note", 250);
		billMetaData.MetaTables.Add(billMetaTable);
		billMetaData.MetaOtherTables.Add(billMetaTable);
	}
	/**
	 * Registers S_UseByMobile, with its single ID field, in MetaTables only; MetaOtherTables never
	 * receives it.
	 */
	private static void addUseByMobileTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "S_UseByMobile");
		((TempBillMetaTable) billMetaTable).addTextField("ID");
		billMetaData.MetaTables.Add(billMetaTable);
	}

	/**
	 * Builds the SCM_LockNum table with three text fields and registers it in both collections.
	 */
	private static void addLockNumTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "SCM_LockNum");
		((TempBillMetaTable) billMetaTable).addTextField("BillID");
		((TempBillMetaTable) billMetaTable).addTextField("LockNum");
		((TempBillMetaTable) billMetaTable).addTextField("DtlLockNum");
		billMetaData.MetaTables.Add(billMetaTable);
		billMetaData.MetaOtherTables.Add(billMetaTable);
	}
	/**
	 * Builds the SCM_MapTree table and registers it in both collections. The field order follows
	 * the calls below.
	 */
	private static void addMapTreeTable(BillMetaData billMetaData) {
		BillMetaTable billMetaTable = new TempBillMetaTable(billMetaData.getFileResolver(), "SCM_MapTree");
		((TempBillMetaTable) billMetaTable).addTextField("MapDataID");
		((TempBillMetaTable) billMetaTable).addTextField("TreeID");
		((TempBillMetaTable) billMetaTable).addTextField("EdgeID");
		((TempBillMetaTable) billMetaTable).addTextField("BillType");
		((TempBillMetaTable) billMetaTable).addTextField("BillID");
		((TempBillMetaTable) billMetaTable).addTextField("BillDtlID");
		// Amount and Money are added straight to the linked table's MetaFields as typed fields,
		// which places them between BillDtlID and TreeLeft.
		billMetaTable.getLinkedTable().MetaFields.Add(new AmountField("Amount"));
		billMetaTable.getLinkedTable().MetaFields.Add(new MoneyField("Money"));
		((TempBillMetaTable) billMetaTable).addTextField("TreeLeft");
		((TempBillMetaTable) billMetaTable).addTextField("TreeRight");
		((TempBillMetaTable) billMetaTable).addTextField("ParentID");
		((TempBillMetaTable) billMetaTable).addSizedField("Focus", 120);
		billMetaData.MetaTables.Add(billMetaTable);
		billMetaData.MetaOtherTables.Add(billMetaTable);
	}

	/**
	 * Resolves <billMetaDir>/Module/SCM/Bill/ case-insensitively and prefers BillMeta.xml, falls
	 * back to BillMeta.bm, and otherwise throws an error naming the missing XML path. Parts
	 * already filled on billMetaData are not read again, so repeated calls on one object are
	 * cheap.
	 */
	public static final void initMetaData(BillMetaData billMetaData, String billMetaDir,
			BillMetaMidResourceResolver resolver) throws Throwable {
		BillMetaCreateSqlCollection metaCreateSqlCollection;
		BillMetaCreateSqlCollection metaCreateSqlCollection2;
		String strFileXml = billMetaDir + File.separator + "Module" + File.separator
				+ "SCM" + File.separator + "Bill" + File.separator;
		String strBillMetaFile = strFileXml + "BillMeta.xml";
		String strBillMetaFilePath = FilePathIngoreCase.getPath(strBillMetaFile);
		File f = new File(strBillMetaFilePath);
		if (f.exists()) {
			// In the XML route, CreateTableSql.xml is read into the collection only when the
			// collection is still null.
			if (billMetaData.getPrivateCreateSqlCollection() == null) {
				metaCreateSqlCollection2 = new BillMetaCreateSqlCollection(billMetaData);
				billMetaData.setPrivateCreateSqlCollection(metaCreateSqlCollection2);
				XMLPropertyBag.readProperties(resolver, "CreateTableSql.xml", "PropertyBag",
						"BillMetaCreateSqlCollection", billMetaData.getPrivateCreateSqlCollection(), 0, 0);
			}
			// MetaTables being non-null marks the object as already loaded, so BillMeta.xml is
			// skipped.
			if (billMetaData.MetaTables == null) {
				XMLPropertyBag.readProperties(resolver, "BillMeta.xml", "PropertyBag",
						"BillMetaData", billMetaData, 0, 0);
			}
			return;
		}
		String strBillMetaBM = strFileXml + "BillMeta.bm";
		String strBillMetaBMPath = FilePathIngoreCase.getPath(strBillMetaBM);
		File fBM = new File(strBillMetaBMPath);
		// In the .bm route, each file is read through readDecodedXmlFile instead of the resolver.
		if (fBM.exists()) {
			if (billMetaData.getPrivateCreateSqlCollection() == null) {
				billMetaData.setPrivateCreateSqlCollection(new BillMetaCreateSqlCollection(billMetaData));
			}
			String strCreateTableSql = strFileXml + "CreateTableSql.bm";
			String strCreateTableSqlPath = FilePathIngoreCase.getPath(strCreateTableSql);
			File fCreTabSql = new File(strCreateTableSqlPath);
			// Without CreateTableSql.bm, this route still reads CreateTableSql.xml through the
			// resolver, so one directory may hold .bm metadata alongside XML create statements.
			if (!fCreTabSql.exists()) {
				XMLPropertyBag.readProperties(resolver, "CreateTableSql.xml", "PropertyBag",
						"BillMetaCreateSqlCollection", billMetaData.getPrivateCreateSqlCollection(), 0, 0);
			} else {
				metaCreateSqlCollection = billMetaData.getPrivateCreateSqlCollection();
				readDecodedXmlFile(fCreTabSql, metaCreateSqlCollection, "BillMetaCreateSqlCollection");
			}
			if (billMetaData.MetaTables == null) {
				readDecodedXmlFile(fBM, billMetaData, "BillMetaData");
			}
			return;
		}
		// Reached only when neither BillMeta.xml nor BillMeta.bm exists; the message names the XML
		// path.
		throw new BKError("文件" + f.getAbsolutePath() + "不存在,请检查配置目录结构.");
	}

	/**
	 * Deserializes BillMeta.bmc from config.bmcDir directly into the given object, filling its
	 * fields in place.
	 */
	private static void loadFromBmcFile(BillMetaData billMetaData, Config config) {
		File file = new File(config.bmcDir, "BillMeta.bmc");
		SerializeUtil.readObjectNotNull(billMetaData, file);
	}
	
	// Decodes the .bm file line by line and loads the resulting XML into the property bag
	@SneakyThrows
	private static void readDecodedXmlFile(File strFilePath, IXMLPropertyBag element, String name) {
		InputStreamReader inputStreamReader = null;
		BufferedReader bufferedReader = null;
		ByteArrayInputStream bai = null;
		Document xmlRes = null;
		try {
			inputStreamReader = new InputStreamReader(new FileInputStream(strFilePath), "utf-8");
			bufferedReader = new BufferedReader(inputStreamReader);
			StringBuffer buffer = new StringBuffer();
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				buffer.append(BMEncDecTools.decryptXML(line));
				buffer.append("\n");
			}
			bai = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8"));
			if (!DataConstant.isNewDesigner) {
				DocumentBuilder builder;
				try {
					builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					throw BKException.dealEx(e);
				}
				xmlRes = builder.parse(bai);
			} else {
				DOMParser p = new DOMParser();
				p.parse(new InputSource(bai));
				xmlRes = p.getDocument();
			}
			// The finally block closes the byte stream and the underlying reader even when
			// decoding or parsing throws.
			bufferedReader.close();
		} finally {
			CloseUtil.close(bai);
			CloseUtil.close(inputStreamReader);
		}
		// A successful parse always leaves xmlRes set here; an empty document has no root, and
		// then nothing is read.
		Element elements = xmlRes.getDocumentElement();
		if (elements != null)
			XMLPropertyBag.readProperties(xmlRes, name, elements, element, 0);
	}

	@SneakyThrows
	public static synchronized void resetMetaData() {
		if (billMetaDataCache != null) {
			billMetaDataCache.MetaTables = null;
			billMetaDataCache.MetaCreateSqlCollection = null;
			billMetaDataCache.MetaAllMenuData.menuRoot = null;
			billMetaDataCache.layerMetaData = null;
			billMetaDataCache._layerMetaData = null;
			billMetaDataCache.mapMetaData = null;
			billMetaDataCache._mapMetaData = null;
			billMetaDataCache.setPrivateCreateSqlCollection(null);
			if (billMetaDataCache.additionalMetaMap != null) {
				for (BillMetaData metaData : billMetaDataCache.additionalMetaMap.values()) {
					metaData.setPrivateCreateSqlCollection(null);
				}
			}
			billMetaDataCache = null;
		}
		ConfigXMLtoBMC.configXMLtoBMCAgain();
	}

	@SneakyThrows
	public static synchronized void refreshMetaData() {
		resetMetaData();
		BillMetaMidResourceResolver resolver = new BillMetaMidResourceResolver();
		BillMetaData billMetaData = BillMetaData.getInstance(resolver);
		String serverConfigPath = SPM.getServerConfigPath();
		initMetaData(billMetaData, serverConfigPath, resolver);
		if (billMetaData.getPrivateMetaTables() == null) {
			throw new BKError("BillMeta.xml读取错误，请检查配置及路径。");
		}
		// The cache must be assigned before loadAdditionalMetaData, for the same reason as in
		// getBillMetaData.
		billMetaDataCache = billMetaData;
		loadAdditionalMetaData();
		billMetaDataCache.unionAdditionalMetaData();
		billMetaDataCache.readInnerConfig();
		YigoLicenseUtil.checkTableLicense(billMetaData.MetaTables);
		// The built-in tables are added under the same conditions as in getBillMetaData.
		if(!billMetaData.MetaOtherTables.exists("SCM_MapTree")) {
			addMapTreeTable(billMetaData);
		}
		if(!billMetaData.MetaOtherTables.exists("CP_BASEINF")) {
			addCpBaseInfTable(billMetaData);
		}
		if(!billMetaData.MetaOtherTables.exists("SCM_LockNum")) {
			addLockNumTable(billMetaData);
		}
		if(!billMetaData.MetaOtherTables.exists("SCM_CostingHistory")) {
		}
		if(!billMetaData.MetaOtherTables.exists("STR_TBL_CREDIT")) {
		}
		if(!billMetaData.MetaOtherTables.exists("S_LOGIN")) {
			addSLoginTable(billMetaData);
		}
		if(!billMetaData.MetaOtherTables.exists("SCM_BusinessLog")) {
			addBusinessLogTable(billMetaData);
		}
		if(!billMetaData.MetaTables.exists("S_UseByMobile")) {
			addUseByMobileTable(billMetaData);
		}
		 //增加global 检查非法字符区域
		BillMetaGlobalSetting setting = billMetaDataCache.readSetting(resolver,
				"GlobalClientSetting.xml", false);
		if (setting != null) {
			BillMetaSettingItem item = setting.Item("DefaultInvalidChars");
			if (item != null) {
				BillMetaClientConfig.DefaultInvalidChars = item.Value;
			}
		}
	}

	/**
	 * The result is neither attached to the MetaTable entry nor post-processed. The cache must
	 * already be loaded, because this method does not call getBillMetaData.
	 */
	public static BillMetaLinkedTable getBillLinkedTable(String billKey) {
		return buildLinkedTable(billMetaDataCache, billKey);
	}

	@SneakyThrows
	private static BillMetaLinkedTable buildLinkedTable(BillMetaData billMetaData, String billKey) {
		BillMetaTable billMetatable = billMetaData.MetaTables.ItemNotNull(billKey);
		EBillTableType tableType = billMetatable.TableType;
		String FileName = tableType + "_" + billKey + ".xml";
		String configName = billMetaData.getConfigNameByBillKey(billKey);
		String configPath = SPM.getConfigPath(configName);
		String strFileXml = configPath + File.separator + "Module" + File.separator + "SCM" + File.separator + "Bill"
				+ File.separator;
		String strFile = strFileXml + FileName;
		File f = new File(FilePathIngoreCase.getPath(strFile));
		// The linked table is built over the private tables of whichever metadata owns billKey,
		// which may be a sub-config.
		BillMetaLinkedTable initBillLinkedTable = new BillMetaLinkedTable(
				billMetaData.getMetaDataByBillKey(billKey).getPrivateMetaTables());
		if (!f.exists()) { // 用bm考虑
			String strFileBM = tableType + "_" + billKey + ".bm";
			String strFileBMPath = strFileXml + strFileBM;
			String strFileBMPath2 = FilePathIngoreCase.getPath(strFileBMPath);
			File f1 = new File(strFileBMPath2);
			// The classpath copy is used only when the .bm file is also absent and the key is an
			// inner bill.
			if (!f1.exists() && BillMetaData.isInnerBill(billKey)) { // 是内部单据,bin包中有,从bin包中取
				InputStream myis = null;
				DocumentBuilder builder = null;
				Document document = null;
				try {
					builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				} catch (ParserConfigurationException e) {
					throw BKException.dealEx(e);
				}
				// The resource name has no leading slash, so Class.getResourceAsStream resolves it
				// relative to BillMetaData's package.
				myis = BillMetaData.class
						.getResourceAsStream(billMetaData.MetaTables.ItemNotNull(billKey).TableType + "_" + billKey
								+ ".xml");
				if (!DataConstant.isNewDesigner) {
					document = builder.parse(myis);
				} else {
					DOMParser p = new DOMParser();
					p.parse(new InputSource(myis));
					document = p.getDocument();
				}
				Element elements = document.getDocumentElement();
				if (elements != null) {
					XMLPropertyBag.readProperties(document, "BillMetaTable", elements, initBillLinkedTable, 0);
				}
			} else if (f1.exists()) {
				readDecodedXmlFile(f1, initBillLinkedTable, "BillMetaTable");
			} else {
				DebugUtil.error("配置[" + billKey + "]不存在，请检查。");
				// This fallback is an empty linked table over the main MetaTables. It returns
				// early, so doAfterReadConfig is skipped.
				return new BillMetaLinkedTable(billMetaData.MetaTables);
			}
		} else {
			BillMetaMidResourceResolver myResolver = new BillMetaMidResourceResolver(configPath);
			// For a vest table, the source table's XML is read from the source key's own config
			// and merged with this table's XML. The merged node is turned back into text, parsed
			// as a DOM and read like a normal table file.
			if (billMetatable.isVest()) { // 虚表
				String sourceKey = billMetatable.sourceKey;
				String configSource = billMetaData.getConfigNameByBillKey(sourceKey);
				String configSourcePath = SPM.getConfigPath(configSource);
				BillMetaMidResourceResolver myResolver2 = new BillMetaMidResourceResolver(configSourcePath);
				BillMetaTable sourceTable = billMetaData.MetaTables.ItemNotNull(sourceKey);
				EBillTableType sourceTableType = sourceTable.TableType;
				String sourceFileName = sourceTableType + "_" + sourceKey + ".xml";
				InputStream srcTableIS = myResolver2.getInputStream(sourceFileName, 0);
				XmlSaxReader reader = new XmlSaxReader();
				XmlNode srcTableNode = reader.getRootXmlNode(srcTableIS);

				InputStream destTableIS = myResolver.getInputStream(FileName, 0);
				reader = new XmlSaxReader();
				XmlNode destTableNode = reader.getRootXmlNode(destTableIS);
				VestXmlNodeCreator4Designer xmlNodeCreator = new VestXmlNodeCreator4Designer();
				XmlNode destinationRootNode = xmlNodeCreator.createVestXml4Design(srcTableNode, destTableNode);
				String destinationRootNodePropertyXml = destinationRootNode.getStream();
				byte[] bytes = destinationRootNodePropertyXml.getBytes("UTF-8");
				Document destinationPropertyXmlDocument = UtilXml.XmlByte2Document(bytes);
				Element destinationRootNodeElement = destinationPropertyXmlDocument.getDocumentElement();
				XMLPropertyBag.readProperties(destinationPropertyXmlDocument, "BillMetaTable", destinationRootNodeElement,
						initBillLinkedTable, 0);
			} else {
				XMLPropertyBag.readProperties(myResolver, FileName, "PropertyBag", "BillMetaTable", initBillLinkedTable,
						0, 0);
			}
		}

		// 新设计器中表达式后置处理
		if (DataConstant.isNewDesigner) {
			initBillLinkedTable.doAfterReadConfig(true);
		}
		return initBillLinkedTable;
	}

	@SneakyThrows
	public static BillMetaLinkedTable loadLinkedTable(String billKey) {
		return loadMetaTable(billMetaDataCache, billKey);
	}

	/**
	 * Builds the linked table and attaches it to the MetaTable entry, replacing any earlier one.
	 * Template processing then runs, followed by vest processing for vest tables only; both run
	 * after the attachment.
	 */
	public static BillMetaLinkedTable loadMetaTable(BillMetaData billMetaData, String key) throws Throwable {
		BillMetaLinkedTable billLinkedTable = buildLinkedTable(billMetaData, key);

		// setup MetaTable
		BillMetaTable metaTable = billMetaData.MetaTables.ItemNotNull(key);
		metaTable.setLinkedTable(billLinkedTable);

		BillMetaTableTemplateProcess process = new BillMetaTableTemplateProcess(billMetaData, billLinkedTable);
		process.doProccess();

		if (billLinkedTable.isVest()) {
			BillMetaTableVestProcess vestProcess = new BillMetaTableVestProcess(billMetaData, billLinkedTable);
			vestProcess.doProccess();
		}

		return billLinkedTable;
	}

	/**
	 * Does the same as loadLinkedTable but lets checked exceptions propagate. It also uses the
	 * cache without loading it first.
	 */
	public static BillMetaLinkedTable getMetaTable(String billKey) throws Throwable {
		return MBillMetaData.loadMetaTable(billMetaDataCache, billKey);
	}

	/**
	 * Prefers the serialized file given by ConfigXMLtoBMC.getBMCFile for the key's config. An
	 * empty file still yields an empty linked table, which is attached. Neither template nor vest
	 * processing runs on this path; a missing file falls back to loadMetaTable.
	 */
	public static BillMetaLinkedTable loadMetaTableFromBMC(BillMetaData billMetaData, String key) throws Throwable {
		// setup MetaTable
		BillMetaTable mTable = billMetaData.MetaTables.ItemNotNull(key);
		String configName = billMetaData.getConfigNameByBillKey(key);
		Config config = ConfigManager.getInstance().getConfig(configName);
		File bmcFile = ConfigXMLtoBMC.getBMCFile(config, mTable);
		if (bmcFile.exists()) {
			BillMetaLinkedTable metaTable = new BillMetaLinkedTable(
					billMetaData.getMetaDataByBillKey(key).getPrivateMetaTables());
			byte[] bmcBytes = FileUtil.readFile(bmcFile);
			if (bmcBytes != null && bmcBytes.length > 0) {
				SerializeUtil.readObjectNotNull(metaTable, bmcBytes);
			}
			mTable.setLinkedTable(metaTable);
			return metaTable;
		}
		return loadMetaTable(billMetaData, key);
	}

	@SneakyThrows
	public static synchronized MapMetaData getMapMetaData() {
		// Going through getBillMetaData means the first call to any of these accessors triggers
		// the full load.
		BillMetaData data = getBillMetaData();
		return data.mapMetaData;
	}

	@SneakyThrows
	public static synchronized MapMetaLinkedRelation getMapRelationByKey(String key) {
		BillMetaData data = getBillMetaData();
		// Finds whichever metadata, main or sub-config, owns the map key, and asks that object for
		// the relation.
		BillMetaData metaData = data.getMetaDataByMapKey(key);
		return metaData.getMapLinkedRelation(key, false);
	}

	@SneakyThrows
	public static synchronized LayerMetaData getLayerMetaData() {
		BillMetaData data = getBillMetaData();
		return data.layerMetaData;
	}

	@SneakyThrows
	public static synchronized LayerMetaLinkedRelation getLayerRelationByKey(String key) {
		BillMetaData data = getBillMetaData();
		// The owner of the layer relation key is looked up the same way as for map relations.
		BillMetaData metaData = data.getMetaDataByLayerRelationKey(key);
		return metaData.getLayerLinkedRelation(key, false);
	}

	public static IFileResolver createFileResolver() {
		// Each call returns a new resolver made with the no-argument constructor.
		return new BillMetaMidResourceResolver();
	}

	public static void setBillMetaData(BillMetaData metaData) {
		// Replaces the cache without locking and without the checks or table additions of
		// getBillMetaData; a non-null value is then returned as-is by later getBillMetaData calls.
		billMetaDataCache = metaData;
	}


}
