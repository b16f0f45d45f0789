/*
 * Copies bill records between the database and XML files kept under each config's
 * Module/SCM/initializeData folder. Export selects the primary IDs, loads each record as a
 * BillDocument, turns it into an Entity and writes all entities under one root element. Import
 * collects the files not yet recorded as imported from every config, then sorts them so that
 * tables referenced by primary-key fields load first. It then imports each entity in its own
 * sub-context, matching existing rows by primary-key fields. One IItemIDCodeConvertor is shared
 * across the whole import run, and setAllCodeNotFound is called on it only after every file has
 * been processed.
 */
package com.vellelia.myerp.initializedata;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.UtilXml;
import com.vellelia.myerp.common.datatype.BKBookmark;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.graph.Graph;
import com.vellelia.myerp.common.graph.INodeElement;
import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMItemDBProcess.CDBRights;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.Config;
import com.vellelia.myerp.mid.ConfigManager;
import com.vellelia.myerp.mid.cache.SPM;
import com.vellelia.myerp.mid.dev.MapMidHelper;
import com.vellelia.myerp.workflow.db.DBChecker;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InitializeData {
	/**
	 * Child elements of this file name tables through their MetaTableKey attribute; existing rows
	 * of those tables are left untouched on import. Like the primary-key file, it is excluded from
	 * the list of data files to import.
	 */
	private static final String NoUpdateMetaTableKeys = "NoUpdateMetaTables.xml";
	private static final String PrimaryKeysFileName = "primaryKeys.xml";

	/**
	 * Exports every record of the table to <config path>/Module/SCM/initializeData/<Key>.xml,
	 * using the config that owns the bill key. When getAllID finds no IDs, db2xmlString returns
	 * null and no file is written or overwritten.
	 */
	public static void db2xml(MBillContext context, BillMetaLinkedTable metaTable) throws Throwable {
		Integer[] ids = getAllID(context, metaTable);
		String xml = db2xmlString(context, metaTable, ids);
		if (xml == null) {
			return;
		}
		String path = SPM.getConfigPath(metaTable.getParentMetaData().getConfigNameByBillKey(metaTable.Key));
		String filePath = path + File.separator + "Module" + File.separator + "SCM" + File.separator + "initializeData" + File.separator + metaTable.Key + ".xml";
		filePath = FilePathIngoreCase.getPath(filePath);
		FileUtils.writeStringToFile(new File(filePath), xml, "UTF-8");
	}

	/**
	 * Each ID is loaded in its own sub-context, which is completed and closed even if loading or
	 * parsing throws. The entity is parsed with the outer context. Returns null for a null or
	 * empty ID array, so entities2xml never receives an empty list from here.
	 */
	protected static String db2xmlString(MBillContext context, BillMetaLinkedTable metaTable, Integer[] ids) throws Throwable {
		if (ids == null || ids.length == 0) {
			return null;
		}
		IItemIDCodeConvertor itemIDCodeConvertor = new ItemIDCodeConvertor();
		List<Entity> entities = new ArrayList<Entity>();
		for (Integer id : ids) {
			MBillContext subContext = new MBillContext(context);
			try {
				BillDocument doc = MapMidHelper.loadObjectByID(subContext, metaTable.Key, id);
				Entity entity = Entity.parseFromDocument(context, doc, itemIDCodeConvertor);
				entities.add(entity);
			} finally {
				subContext.setComplete();
				subContext.close();
			}
		}
		String xml = entities2xml(entities);
		return xml;
	}

	/**
	 * Builds SQL of the form "select <pk> from <primary table>". With cluster ID 3 and a cluster
	 * field C on a dictionary, it becomes "... where C=3 and (status = 0 or status = 1) order by
	 * tleft". Without a cluster field, only the status filter follows "where".
	 */
	protected static Integer[] getAllID(MBillContext context, BillMetaLinkedTable metaTable) throws Throwable {
		int primaryTableIndex = Entity.getPrimaryTableIndex(metaTable);
		String sql = "select " + metaTable.getTablePropItem(primaryTableIndex).GetPrimaryField().getDBColumnName() + " from "
				+ metaTable.getTableName(primaryTableIndex);
		boolean hasWhereInSQL = false;
		int clusterID = context.getEnv().getClusterID();
		if (clusterID > 0) {
			BillMetaField cluster = metaTable.getTablePropItem(primaryTableIndex).getClusterField();
			if (cluster != null) {
				sql += " where " + cluster.getDBColumnName() + "=" + clusterID;
				hasWhereInSQL = true;
			}
		}
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			// Chooses "and" or "where" depending on whether the cluster condition already opened
			// the WHERE clause.
			sql += hasWhereInSQL ? " and " : " where ";
			sql += "(status = 0 or status = 1) order by tleft";
		}
		BKRowSet rst = context.getDBM().getResultSet(sql);
		List<Integer> ids = new ArrayList<Integer>();
		for (BKBookmark bkmk : rst.getAllBookmark()) {
			int id = VariantConvertor.toInt(rst.bkGetObject(bkmk, 1));
			// Non-positive IDs are dropped, so the result holds positive IDs only, in row-set
			// order.
			if (id > 0) {
				ids.add(id);
			}
		}
		return ids.toArray(new Integer[0]);
	}

	/**
	 * Needs a non-empty list, because the table is taken from the first entity and all entities
	 * are assumed to share it. The root element is named after the table key plus "s", for example
	 * "Materials".
	 */
	private static String entities2xml(List<Entity> entities) {
		BillMetaLinkedTable metaTable = entities.get(0).metaTable;
		Document doc = UtilXml.createDocument();
		Element root = doc.createElement(metaTable.Key + "s");
		for (Entity entity : entities) {
			if (metaTable.TableType == EBillTableType.ebttDictionary) {
				BillMetaField codeField = metaTable.MetaFields.ItemNotNull("Code");
				// Entity tables are held in a zero-based list while table indices are one-based,
				// hence the -1. The Code comes from the first row of the primary table.
				String code = entity.tables.get(entity.getPrimaryTableIndex() - 1).rows.get(0).getValueByField(codeField).toString();
				// Dictionary rows whose Code starts with "TEST_" in any letter case are left out
				// of the export.
				if (StringUtils.startsWithIgnoreCase(code, "TEST_")) {
					continue;
				}
			}
			root.appendChild(entity.toXmlElement(doc));
		}
		String xml = UtilXml.node2str(root);
		return UtilXml.formatXml(xml);
	}

	/**
	 * Parses each element child of the root into an Entity. Text and comment nodes between
	 * elements are skipped.
	 */
	private static List<Entity> xml2entities(MBillContext context, String xml) throws Throwable {
		List<Entity> result = new ArrayList<Entity>();
		Document doc = UtilXml.XmlString2Document(xml);
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		int count = list.getLength();
		BillMetaData metaData = context.getBillMetaData();
		for (int i = 0; i < count; i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				result.add(Entity.parseFromXmlElement(metaData, e));
			}
		}
		return result;
	}

	/**
	 * Import runs unless the system property initializeData parses as false; any value other than
	 * a case-insensitive "true" disables it. Only an unset property counts as enabled by default.
	 * DBChecker runs first in its own completed sub-context.
	 */
	public static void xml2db(MBillContext context) throws Throwable{
		String initializeData = System.getProperty("initializeData", "True");
		if(!Boolean.parseBoolean(initializeData)){
			return;
		}

		MBillContext workFlowContext = new MBillContext(context);
		try {
			DBChecker.check(workFlowContext.getDBM());
		} finally {
			workFlowContext.setComplete();
			workFlowContext.close();
		}

		// The static flag is reset before the convertor for this run is created.
		ItemIDCodeConvertor.isTableCreated = false;
		IItemIDCodeConvertor itemIDCodeConvertor = new ItemIDCodeConvertor();
		FileImportRecorder fileImportRecorder = new FileImportRecorder(context);
		BillMetaData metaData = context.getBillMetaData();
		Set<BillMetaLinkedTable> noUpdateMetaTables = readNoUpdateMetaTables(metaData);
		List<EntityPrimaryKey> primaryKeys = readEntityPrimaryKey(metaData);
		List<InitializeFile> needImportFiles = new ArrayList<InitializeFile>();
		Iterator<Config> it = ConfigManager.getInstance().iterator();
		while(it.hasNext()){
			Config config = it.next();
			InitializeFile[] files = listNeedImportFiles(context, config, fileImportRecorder);
			if (files != null) {
				for (InitializeFile file : files) {
					needImportFiles.add(file);
				}
			}
		}
		// With no pending files, the method returns before sorting and before setAllCodeNotFound
		// runs.
		if (needImportFiles.size() == 0) {
			return;
		}
		// If there is a dependency cycle, sorting throws BKError before any file is imported.
		needImportFiles = sortFile(needImportFiles, metaData, primaryKeys);
		DebugUtil.info("初始化需要按顺序导入如下文件:" + needImportFiles);
		for (InitializeFile file : needImportFiles) {
			// A file that fails is logged by the per-file overload and stays unrecorded, so the
			// other files still import and it is retried next run.
			xml2db(context, file, itemIDCodeConvertor, noUpdateMetaTables, primaryKeys, fileImportRecorder);
		}
		MBillContext subContext = new MBillContext(context);
		try {
			itemIDCodeConvertor.setAllCodeNotFound(subContext);
		} finally {
			subContext.setComplete();
			subContext.close();
		}
	}

	/**
	 * Each file becomes a graph node that carries the tables its primary-key fields reference. The
	 * topological order gives the import order, and a cycle raises a "circular dependency between
	 * imported files" error.
	 */
	private static List<InitializeFile> sortFile(List<InitializeFile> needImportFiles, BillMetaData metaData, List<EntityPrimaryKey> primaryKeys) {
		Graph g = new Graph();
		for (InitializeFile file : needImportFiles) {
			BillMetaLinkedTable metaTable = getMetaTable(metaData, file);
			BillMetaLinkedTable[] tmp = getDependMetaTables(metaTable, metaData, primaryKeys);
			FileSortElement element = new FileSortElement(file, metaTable, tmp);
			g.addElement(element);
		}
		g.createGraph();
		LinkedList<INodeElement> arrResult = new LinkedList<INodeElement>();

		if (g.topoSort(arrResult, null)) {
			Iterator<INodeElement> it = arrResult.iterator();
			List<InitializeFile> result = new ArrayList<InitializeFile>();
			while (it.hasNext()) {
				FileSortElement element = (FileSortElement) it.next();
				result.add(element.file);
			}
			return result;
		} else {
			throw new BKError("导入的文件之间存在循环依赖.");
		}
	}

	/**
	 * Each primary-key field with a non-null item key adds the linked table it references, so
	 * duplicates are kept. Through getPrimaryFields, this throws for a non-dictionary table that
	 * has no configured primary key.
	 */
	protected static BillMetaLinkedTable[] getDependMetaTables(BillMetaLinkedTable metaTable, BillMetaData metaData, List<EntityPrimaryKey> primaryKeys) {
		EntityPrimaryKey primaryKey = getPrimaryKey(metaTable, primaryKeys);
		List<BillMetaField> primaryFields = getPrimaryFields(metaTable, primaryKey);
		List<BillMetaLinkedTable> dependMetaTables = new ArrayList<BillMetaLinkedTable>();
		for (BillMetaField field : primaryFields) {
			String itemKey = field.getItemKey();
			if (itemKey != null) {
				BillMetaLinkedTable dependMetaTable = metaData.MetaTables.ItemNotNull(itemKey).getLinkedTable();
				dependMetaTables.add(dependMetaTable);
			}
		}
		return dependMetaTables.toArray(new BillMetaLinkedTable[0]);
	}

	/**
	 * The table key is the file name up to the first dot, so "Material.xml" gives "Material" and
	 * "A.b.xml" gives "A".
	 */
	private static BillMetaLinkedTable getMetaTable(BillMetaData metaData, InitializeFile file) {
		String fileName = file.file.getName();
		int pos = fileName.indexOf('.');
		String key = fileName.substring(0, pos);
		return metaData.MetaTables.ItemNotNull(key).getLinkedTable();
	}

	/**
	 * Builds the union of tables listed in the no-update file of every config; a config without
	 * that file adds nothing.
	 */
	static Set<BillMetaLinkedTable> readNoUpdateMetaTables(BillMetaData metaData) throws Throwable {
		Set<BillMetaLinkedTable> result = new HashSet<BillMetaLinkedTable>();
		Iterator<Config> it = ConfigManager.getInstance().iterator();
		while(it.hasNext()){
			Config config = it.next();
			String noUpdateMetaTableKeysPath = config.path + File.separator + "Module" + File.separator + "SCM" + File.separator + "initializeData" + File.separator + NoUpdateMetaTableKeys;
			noUpdateMetaTableKeysPath = FilePathIngoreCase.getPath(noUpdateMetaTableKeysPath);
			File noUpdateMetaTableKeysFile = new File(noUpdateMetaTableKeysPath);
			if (noUpdateMetaTableKeysFile.exists() && !noUpdateMetaTableKeysFile.isDirectory()) {
				String xml = FileUtils.readFileToString(noUpdateMetaTableKeysFile, "utf-8");
				Document doc = UtilXml.XmlString2Document(xml);
				Element root = doc.getDocumentElement();
				NodeList list = root.getChildNodes();
				int count = list.getLength();
				for (int i = 0; i < count; i++) {
					Node node = list.item(i);
					if (node instanceof Element) {
						Element e = (Element) node;
						String metaTableKey = e.getAttribute("MetaTableKey");
						BillMetaLinkedTable metaTable = metaData.MetaTables.ItemNotNull(metaTableKey).getLinkedTable();
						result.add(metaTable);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Primary-key definitions from all configs are appended in config iteration order.
	 * getPrimaryKey returns the first match, so for a duplicated table the earliest config wins.
	 */
	protected static List<EntityPrimaryKey> readEntityPrimaryKey(BillMetaData metaData) throws Throwable {
		List<EntityPrimaryKey> result = new ArrayList<EntityPrimaryKey>();
		Iterator<Config> it = ConfigManager.getInstance().iterator();
		while(it.hasNext()){
			Config config = it.next();
			String primaryKeysPath = config.path + File.separator + "Module" + File.separator + "SCM" + File.separator + "initializeData" + File.separator + PrimaryKeysFileName;
			primaryKeysPath = FilePathIngoreCase.getPath(primaryKeysPath);
			File primaryKeysFile = new File(primaryKeysPath);
			if (primaryKeysFile.exists() && !primaryKeysFile.isDirectory()) {
				String xml = FileUtils.readFileToString(primaryKeysFile, "utf-8");
				xml2entityPrimaryKeys(metaData, xml, result);
			}
		}
		return result;
	}

	private static void xml2entityPrimaryKeys(BillMetaData metaData, String xml, List<EntityPrimaryKey> entityPrimaryKeys) throws Throwable {
		Document doc = UtilXml.XmlString2Document(xml);
		Element root = doc.getDocumentElement();
		NodeList list = root.getChildNodes();
		int count = list.getLength();
		for (int i = 0; i < count; i++) {
			Node node = list.item(i);
			if (node instanceof Element) {
				Element e = (Element) node;
				entityPrimaryKeys.add(EntityPrimaryKey.parseFromXmlElement(metaData, e));
			}
		}
	}

	/**
	 * The filter is used as a visitor. It always returns false, so listFiles' own result is empty,
	 * and matches are collected into result instead. Only names ending in lowercase ".xml" are
	 * taken, minus the two control files. A file whose imported-check throws is printed and
	 * skipped. Returns null when the folder does not exist.
	 */
	private static InitializeFile[] listNeedImportFiles(MBillContext context, final Config config, final FileImportRecorder fileImportRecorder) throws Throwable {
		String initPath = config.path + File.separator + "Module" + File.separator + "SCM" + File.separator + "initializeData" + File.separator;
		initPath = FilePathIngoreCase.getPath(initPath);
		File initFile = new File(initPath);
		if (initFile.exists() && initFile.isDirectory()) {
			final List<InitializeFile> result = new ArrayList<InitializeFile>();
			initFile.listFiles(new FileFilter() {
				public boolean accept(File file) {
					String fileName = file.getName();
					if (fileName.endsWith(".xml") && !fileName.equalsIgnoreCase(InitializeData.PrimaryKeysFileName) && !fileName.equalsIgnoreCase(InitializeData.NoUpdateMetaTableKeys)) {
						InitializeFile initFile = new InitializeFile(config, file);
						try {
							if (!fileImportRecorder.isFileImported(initFile)) {
								result.add(initFile);
							}
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
					return false;
				}
			});
			return result.toArray(new InitializeFile[0]);
		} else {
			return null;
		}
	}

	/**
	 * The file is recorded as imported only after its XML imports without an exception. Any
	 * Throwable is logged and swallowed.
	 */
	private static void xml2db(MBillContext context, InitializeFile file, IItemIDCodeConvertor itemIDCodeConvertor, Set<BillMetaLinkedTable> noUpdateMetaTables, List<EntityPrimaryKey> primaryKeys,
			FileImportRecorder fileImportRecorder) {
		try {
			String xml = FileUtils.readFileToString(file.file, "utf-8");
			xml2db(context, xml, itemIDCodeConvertor, noUpdateMetaTables, primaryKeys);
			fileImportRecorder.fileImported(file);
		} catch (Throwable e) {
			DebugUtil.error("InitializeData error.", e);
		}
	}

	/**
	 * All entities in one XML string are assumed to belong to the first entity's table. For a
	 * dictionary, the row with ID -1 is deleted in a separate sub-context first. The finally block
	 * then marks the dictionary as needing initialization, even when importing the entities fails
	 * partway.
	 */
	protected static void xml2db(MBillContext context, String xml, IItemIDCodeConvertor itemIDCodeConvertor, Set<BillMetaLinkedTable> noUpdateMetaTables, List<EntityPrimaryKey> primaryKeys) throws Throwable {
		boolean isNeedInitialize = false;
		String itemKey = null;
		try {
			List<Entity> entities = xml2entities(context, xml);
			if (entities == null || entities.size() == 0) {
				return;
			}
			BillMetaLinkedTable metaTable = entities.get(0).metaTable;
			boolean noUpdate = noUpdateMetaTables.contains(metaTable);
			if (metaTable.TableType == EBillTableType.ebttDictionary) {
				MBillContext subContext = new MBillContext(context);
				try {
					itemKey = metaTable.Key;
					isNeedInitialize = true;
					subContext.executeSQL("delete from " + metaTable.getTableName(metaTable.getDictPrimaryTableIndex()) + " where ID=-1");
				} finally {
					subContext.setComplete();
					subContext.close();
				}
			}
			EntityPrimaryKey primaryKey = getPrimaryKey(metaTable, primaryKeys);
			// Each entity commits in its own sub-context, so entities saved before a failure stay
			// saved.
			for (Entity entity : entities) {
				xml2db(context, entity, itemIDCodeConvertor, noUpdate, primaryKey);
			}
		} finally {
			if (isNeedInitialize) {
				CDBRights.setDicNeedInitialize(itemKey);
			}
		}
	}

	/**
	 * Matches the entity against existing rows with the primary-key WHERE clause built by
	 * genWhereClause. When no clause can be built, the entity counts as new. A match on a
	 * no-update table returns without changes. A match on another table is loaded and overlaid. A
	 * new entity gets a fresh reset document. setComplete is reached only after a save, so the
	 * early returns just close the sub-context.
	 */
	private static void xml2db(MBillContext context, Entity entity, IItemIDCodeConvertor itemIDCodeConvertor, boolean noUpdate, EntityPrimaryKey primaryKey) throws Throwable {
		MBillContext subContext = new MBillContext(context);
		try {
			BillMetaLinkedTable metaTable = entity.metaTable;
			int primaryTableIndex = entity.getPrimaryTableIndex();
			// Under cluster 999, the sub-context switches to the entity's own cluster. The cluster
			// field holds a code, which the convertor turns into an ID, and the switch happens
			// only when that ID is positive.
			if(subContext.getEnv().getClusterID() == 999){
				BillMetaField clientField = metaTable.getTablePropItem(primaryTableIndex).getClusterField();
				if(clientField != null){
					String clientCodeID = (String)entity.tables.get(primaryTableIndex - 1).rows.get(0).getValueByField(clientField);
					int clientID = itemIDCodeConvertor.getIDByCode(subContext, clientField.getItemKey(), clientCodeID);
					if(clientID > 0){
						subContext.getEnv().setClusterID(clientID);
					}
				}
			}
			PrepareSQL sql = new PrepareSQL();
			int tableCount = metaTable.GetTableCount();
			BillMetaField primaryField;
			// A single-table bill is keyed by its primary field; a multi-table bill is matched
			// through the bill-ID field of its primary table.
			if (tableCount == 1) {
				primaryField = metaTable.getTablePropItem(1).GetPrimaryField();
			} else {
				primaryField = metaTable.getTablePropItem(primaryTableIndex).getBillIDField();
			}
			sql.sql = "select " + primaryField.getDBColumnName() + " from " + metaTable.getTableName(primaryTableIndex) + " where ";
			boolean hasData = false;
			int existEntityID = -1;
			if (entity.genWhereClause(getPrimaryFields(metaTable, primaryKey), subContext, itemIDCodeConvertor, sql)) {
				BKRowSet rst = subContext.getDBM().getPrepareResultSet(sql.sql, sql.getParas());
				if (rst.bkFirst()) {
					existEntityID = rst.bkGetInt(1);
					hasData = true;
				}
			}
			BillDocument doc = null;
			if (hasData) {
				if (noUpdate) {
					return;
				} else {
					doc = MapMidHelper.loadObjectByID(subContext, metaTable.Key, existEntityID);
				}
			} else {
				doc = new BillDocument(subContext.getEnv(), metaTable);
				doc.reset();
			}
			entity.toDocument(subContext, doc, itemIDCodeConvertor, primaryKey);
			// Saving is skipped when an existing document has no changed rows after the overlay,
			// which keeps unchanged rows from being rewritten.
			if (hasData && !isDocumentChanged(doc)) {
				return;
			}
			subContext.doMidSubOperation(doc, "saveObject", false);
			subContext.setComplete();
		} finally {
			subContext.close();
		}
	}

	/**
	 * Only tables marked ForUpdateDB are checked; table indices run from 1 to the table count.
	 */
	private static boolean isDocumentChanged(BillDocument doc) throws Throwable {
		BillMetaLinkedTable metaTable = doc.getMetaTable();
		int tableCount = metaTable.GetTableCount();
		for (int tableIndex = 1; tableIndex <= tableCount; tableIndex++) {
			BillMetaTablePropItem propItem = metaTable.PropItems.Item(tableIndex);
			if (propItem.ForUpdateDB) {
				BKRowSet rst = doc.getRst(tableIndex);
				if (rst.hasChangedRow()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Linear search that returns the first definition for the table, or null when none is
	 * configured.
	 */
	private static EntityPrimaryKey getPrimaryKey(BillMetaLinkedTable metaTable, List<EntityPrimaryKey> primaryKeys) {
		for (EntityPrimaryKey pk : primaryKeys) {
			if (pk.metaTable.equals(metaTable)) {
				return pk;
			}
		}
		return null;
	}

	/**
	 * Configured keys win. A dictionary otherwise defaults to Code plus the primary table's
	 * cluster field, when that field exists. Any other table without a configured key raises an
	 * error asking for its key in primaryKeys.xml.
	 */
	private static List<BillMetaField> getPrimaryFields(BillMetaLinkedTable metaTable, EntityPrimaryKey primaryKey) {
		if (primaryKey != null) {
			return primaryKey.keys;
		}
		if (metaTable.TableType == EBillTableType.ebttDictionary) {
			List<BillMetaField> result = new ArrayList<BillMetaField>();
			BillMetaField code = metaTable.MetaFields.ItemNotNull("Code");
			result.add(code);

			BillMetaField cluster = metaTable.getTablePropItem(metaTable.getDictPrimaryTableIndex()).getClusterField();
			if (cluster != null) {
				result.add(cluster);
			}
			return result;
		} else {
			throw new RuntimeException("请在文件" + PrimaryKeysFileName + "文件中指定表单" + metaTable.Caption + "(" + metaTable.Key + ")的主键.");
		}
	}
}
