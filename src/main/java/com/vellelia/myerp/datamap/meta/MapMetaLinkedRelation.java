/*
 * Holds the metadata for one link from a source bill to a target bill: bill keys, push-quantity
 * formulas, tree display options, and child push, feedback, bill and relation-field collections.
 * It round-trips through XML attributes and child elements via XMLPropertyBag, and through a
 * binary stream via Externalizable, each in its own fixed order. save and load use a file named
 * after the key, and LockVersion rejects overwriting a newer stored copy. From the push source
 * tables it lazily builds pipe sections plus one shared DataMapPrimaryInfo for the focus and
 * relation fields. Feedback sections are built per feedback bill the same way, and a parent
 * relation's sections are cloned in first when ParentRelationKey names one.
 */
package com.vellelia.myerp.datamap.meta;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.GridTreeFieldController;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.meta.bill.MapMetaBillCollection;
import com.vellelia.myerp.datamap.meta.type.ELineType;
import com.vellelia.myerp.datamap.meta.type.EMapSourceType;
import com.vellelia.myerp.exception.BKError;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Computed state (pipe sections, primary info, tree controllers) is derived from the stored
 * properties on first use and is neither written to XML nor streamed.
 */
public class MapMetaLinkedRelation extends KeyPairObject
		implements Cloneable, Externalizable {
	private static final long serialVersionUID = 1L;

	// 保存时用于检测并发修改的版本号
	private int LockVersion = 0;

	/**
	 * Used as the file name stem (Key + ".xml"), inside the default push formulas, and as the
	 * prefix of both UI option keys.
	 */
	private String Key;
	private String Caption;
	public String SrcBillKey = "";
	public String TgtBillKey = "";
	
	public String RelationFieldKey = ""; /* 保存关联关系的关联字段 */
	public String SrcBillIDFieldKey = ""; /* 保存关联关系的源单ID字段 */
	/**
	 * Holds formula text rather than a number; when the XML attribute is missing, ReadProperties
	 * fills in a source-minus-pushed formula for this relation.
	 */
	public String MaxPushValue = "";  /* 最大下推数量 */
	public String MinPushValue = "";  /* 最小下推数量 */
	public String DefaultPushValue = ""; /* 默认下推数量 */
	/**
	 * Null only until ReadProperties runs, which defaults it to an empty string; calcSection
	 * applies it only when the target bill has a field with this key.
	 */
	public String RelationKeyOnTgtField = null; /* 目标单上的关联字段Key */
	
	/**
	 * Overwritten by calcSection with the filter of whichever source table holds a focus or
	 * relation edge, so the last such edge processed wins.
	 */
	public String PrimaryFilter = null;
	/**
	 * When non-empty, initSectionsByParent copies that relation's push sections into this one
	 * before its own sections are built.
	 */
	public String ParentRelationKey = null;

	/**
	 * The four child objects are created by init, and are recreated in readExternal and
	 * writeExternal if they are null.
	 */
	private MapMetaPush metaPush = null;
	private MapMetaFeedBack metaFeedBack = null;
	private MapMetaBillCollection metaBillCollection = null;
	private MapMetaRelationFieldCollection metaRelationFields = null;

	/**
	 * Null means not yet computed; calcPushArrSection assigns it only after a full build and
	 * resets it to null when the build fails.
	 */
	private LinkedHashMap<String, MapMetaPipeSection> mapPipeSection = null;
	
	/* 是否允许超单 */
	public String AllowOver = "false";

	/* 目标单据编辑时源单树表格的显示方式，默认No */
	public String SrcTreeFields = "No";
	/* 源单编辑时目标单树表格的显示方式，默认No */
	public String TgtTreeFields = "No";
	
	/* 是否只显示具有关联关系的树表格或树视图 */
	public boolean IsOnlyShowSrcTreeFields = false;
	public boolean IsOnlyShowTgtTreeFields = false;
	
	/**
	 * Maps each feedback bill key to that bill's sections; filled in one pass on the first
	 * getFeedBackArrSection call.
	 */
	private HashMap<String, HashMap<String, MapMetaPipeSection>> feedbackPipeSections = null;

	/**
	 * init runs here so ReadProperties and every getter can reach the child collections straight
	 * away.
	 */
	public MapMetaLinkedRelation(String Key, String Caption) {
		this.Key = Key;
		this.Caption = Caption;
		init();
	}

	private void init() {
		metaPush = new MapMetaPush(this);
		metaFeedBack = new MapMetaFeedBack(this);
		metaBillCollection = new MapMetaBillCollection(this);
		metaRelationFields = new MapMetaRelationFieldCollection(this);
	}

	@Override
	public String getMetaName() {
		return "MapMetaRelation";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		LockVersion = XMLPropertyBag.readAttributeInt(element, "LockVersion", 0);
		SrcBillKey = XMLPropertyBag.readAttribute(element, "SrcBillKey", "");
		TgtBillKey = XMLPropertyBag.readAttribute(element, "TgtBillKey", "");
		AllowOver = XMLPropertyBag.readAttribute(element, "AllowOver", "false");
		SrcTreeFields = XMLPropertyBag.readAttribute(element, "SrcTreeFields", "No");
		TgtTreeFields = XMLPropertyBag.readAttribute(element, "TgtTreeFields", "No");
		IsOnlyShowSrcTreeFields = XMLPropertyBag.readAttribute(element, "IsOnlyShowSrcTreeFields", Boolean.valueOf(false));
		IsOnlyShowTgtTreeFields = XMLPropertyBag.readAttribute(element, "IsOnlyShowTgtTreeFields", Boolean.valueOf(false));
		RelationFieldKey = XMLPropertyBag.readAttribute(element, "RelationFieldKey", "");
		SrcBillIDFieldKey = XMLPropertyBag.readAttribute(element, "SrcBillIDFieldKey", "");
		// Defaults to an empty string, so after a read this field is never null even though its
		// initializer is.
		RelationKeyOnTgtField = XMLPropertyBag.readAttribute(element, "RelationKeyOnTgtField", "");
		MinPushValue = XMLPropertyBag.readAttribute(element, "MinPushValue", "0.0");
		// The defaults embed this relation's key in braces, e.g. for key R1 the max becomes
		// WFMapSourceData({R1})-WFMapPushedData({R1}); MinPushValue above defaults to "0.0".
		MaxPushValue = XMLPropertyBag.readAttribute(element, "MaxPushValue", "WFMapSourceData({" + Key + "})-WFMapPushedData({" + Key + "})");
		DefaultPushValue = XMLPropertyBag.readAttribute(element, "DefaultPushValue", "WFMapSourceData({" + Key + "})-WFMapPushedData({" + Key + "})");
		
		ParentRelationKey = XMLPropertyBag.readAttribute(element, "ParentRelationKey", "");
		// Child elements are read in the same order WriteProperties writes them: relation fields,
		// push, feedback, bill collection.
		XMLPropertyBag.readProperties(doc, "RelationFieldCollection", element, metaRelationFields, flag);
		XMLPropertyBag.readProperties(doc, "Push", element, metaPush, flag);
		XMLPropertyBag.readProperties(doc, "FeedBack", element, metaFeedBack, flag);
		XMLPropertyBag.readProperties(doc, "BillCollection", element, metaBillCollection, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// Written with 0 as its default, matching the 0 that ReadProperties falls back to.
		XMLPropertyBag.writeAttribute(element, "LockVersion", Integer.valueOf(LockVersion), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "SrcBillKey", SrcBillKey);
		XMLPropertyBag.writeAttribute(element, "TgtBillKey", TgtBillKey);
		XMLPropertyBag.writeAttribute(element, "AllowOver", AllowOver, "false");
		XMLPropertyBag.writeAttribute(element, "SrcTreeFields", SrcTreeFields);
		XMLPropertyBag.writeAttribute(element, "TgtTreeFields", TgtTreeFields);
		XMLPropertyBag.writeAttribute(element, "IsOnlyShowSrcTreeFields", Boolean.valueOf(IsOnlyShowSrcTreeFields), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "IsOnlyShowTgtTreeFields", Boolean.valueOf(IsOnlyShowTgtTreeFields), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "RelationFieldKey", RelationFieldKey);
		XMLPropertyBag.writeAttribute(element, "SrcBillIDFieldKey", SrcBillIDFieldKey);
		XMLPropertyBag.writeAttribute(element, "RelationKeyOnTgtField", RelationKeyOnTgtField);
		XMLPropertyBag.writeAttribute(element, "MinPushValue", MinPushValue);
		XMLPropertyBag.writeAttribute(element, "MaxPushValue", MaxPushValue);
		XMLPropertyBag.writeAttribute(element, "DefaultPushValue", DefaultPushValue);
		
		XMLPropertyBag.writeAttribute(element, "ParentRelationKey", ParentRelationKey);
		XMLPropertyBag.writeProperties(doc, "RelationFieldCollection", element, metaRelationFields, flag);
		XMLPropertyBag.writeProperties(doc, "Push", element, metaPush, flag);
		XMLPropertyBag.writeProperties(doc, "FeedBack", element, metaFeedBack, flag);
		XMLPropertyBag.writeProperties(doc, "BillCollection", element, metaBillCollection, flag);
	}

	// Push
	public MapMetaSourceTableCollection getPushSourceTables() {
		return metaPush.getSourceTables();
	}

	// FeedBack
	public MapMetaFeedBackBillCollection getFeedBackBills() {
		return metaFeedBack.getFeedBackBills();
	}

	// Bill
	public MapMetaBillCollection getBillCollection() {
		return metaBillCollection;
	}
	
	//FeedBack
	public MapMetaFeedBackBill getFeedBackBill(String feedBackBillKey){
		// Looks up one feedback bill by key in the collection returned by getFeedBackBills.
		return getFeedBackBills().Item(feedBackBillKey);
	}
	
	public MapMetaSourceTableCollection getFeedBackSourceTables(String feedBackBillKey){
		// The key should name an existing feedback bill, since the lookup result is used directly.
		return getFeedBackBills().Item(feedBackBillKey).getFeedBackSourceTables();
	}
	
	public MapMetaRelationFieldCollection getRelationFields() {
		return metaRelationFields;
	}
	
	/**
	 * 保存到文件
	 * 
	 * @param bAddNew 为true时跳过版本检查
	 * @throws Throwable
	 */
	public void save(IFileResolver resolver, boolean bAddNew) throws Throwable {
		/* 读取已保存的内容，用于比较LockVersion */
		MapMetaLinkedRelation oldTable = new MapMetaLinkedRelation(Key, Caption);
		// The stored copy goes into a throwaway instance so this object's own fields are not
		// touched by the comparison.
		boolean bValidLock = true;
		if (!bAddNew) {
			// Skipped for a new relation; if reading fails, ret is false and the save goes ahead
			// with no version check.
			boolean ret = XMLPropertyBag.readProperties(resolver, (Key + ".xml"), null, "MapMetaRelation", oldTable, 0, 6);
			// Example: this copy was loaded at version 3 and another save has since stored 4; 4 >
			// 3, so the save is refused with BKError 12335.
			if (ret && oldTable.LockVersion > this.LockVersion){
				bValidLock = false;
			}
		}
		if (!bValidLock) {
			throw new BKError(12335, "", "单据" + Caption + "已在其他地方修改！请重新载入后在编辑。");
		}
		// Incremented before writing so the file carries the new number, and any other copy still
		// holding the old number fails its next check.
		this.LockVersion++;
		XMLPropertyBag.writeProperties(resolver, (Key + ".xml"), null, "MapMetaRelation", this, 0, 6);
	}

	public void save(IFileResolver resolver) throws Throwable {
		// Delegates with bAddNew false, so the version check always runs.
		save(resolver, false);
	}

	public boolean load(IFileResolver resolver) throws Throwable {
		// Returns the XMLPropertyBag result, which tells whether the file was read.
		return XMLPropertyBag.readProperties(resolver, (Key + ".xml"), "PropertyBag", "MapMetaRelation", this, 0, 6);
	}
	
	/**
	 * Double-checked so concurrent first callers build the sections once. The map returned is the
	 * cached instance itself. It is a LinkedHashMap, so iteration follows insertion order:
	 * inherited parent sections first, then this relation's own sections in source-table and
	 * target-table order.
	 */
	public HashMap<String, MapMetaPipeSection> getPushArrSection() throws Throwable {
		if (mapPipeSection == null) {
			synchronized (this) {
				if (mapPipeSection == null) {
					calcPushArrSection();
				}
			}
		}
		return mapPipeSection;
	}

	/**
	 * Scans every section's edges in order and returns the source key of the first edge whose
	 * target key matches ignoring case, or null when none matches.
	 */
	public String getSrcFieldKeyByTgtFieldKey(String tgtFieldKey) throws Throwable {
		HashMap<String, MapMetaPipeSection> arrSection = getPushArrSection();
		for (Map.Entry<String, MapMetaPipeSection> entry : arrSection.entrySet()) {
			MapMetaPipeSection pipSection = entry.getValue();
			for (MapMetaFieldEdge fieldEdge : (Collection<MapMetaFieldEdge>) pipSection.fieldEdgeValues()) {
				if (fieldEdge.TgtKey.equalsIgnoreCase(tgtFieldKey)) {
					return fieldEdge.SrcKey;
				}
			}
		}
		return null;
	}

	/**
	 * Builds all feedback sections on the first call, without the lock getPushArrSection uses; an
	 * unknown bill key yields null from the map lookup.
	 */
	public HashMap<String, MapMetaPipeSection> getFeedBackArrSection(String tgtBillKey) throws Throwable {
		if (feedbackPipeSections == null) {
			calcFeedBackArrSection();
		}
		return feedbackPipeSections.get(tgtBillKey);
	}

	/**
	 * Makes sure the push build has run, because _primaryInfo is only set as a side effect of it.
	 * The result can still be null when neither the inherited primary section nor calcSection sets
	 * it.
	 */
	public DataMapPrimaryInfo getPushPrimaryInfo() throws Throwable {
		if (mapPipeSection == null) {
			calcPushArrSection();
		}
		return _primaryInfo;
	}
	
	/**
	 * One object shared by every push section that holds a relation edge; calcSection fills it in,
	 * and initSectionsByParent may take it from a vest parent's primary section.
	 */
	private DataMapPrimaryInfo _primaryInfo = null;

	private void calcPushArrSection() throws Throwable {
		try {				
			// Built into a local map and assigned only on success, so no caller sees a half-built
			// set of sections.
			LinkedHashMap<String, MapMetaPipeSection> tmp = new LinkedHashMap<String, MapMetaPipeSection>();
			MapMetaSourceTableCollection pushSourceTables = getPushSourceTables();
			// Parent sections go in first so that calcSection, which reuses a section already
			// stored under the same key, merges this relation's edges into the inherited section
			// instead of replacing it.
			initSectionsByParent(tmp);
			// A vest map only inherits: none of its own source tables are processed.
			if (!isVestMap())
			{
				calcSection(SrcBillKey, TgtBillKey, pushSourceTables, tmp, false);
			}
			mapPipeSection = tmp;
		} catch (Throwable e) {
			_primaryInfo = null;
			mapPipeSection = null;
			e.printStackTrace();
			// Only the message is carried into the new Throwable; the original stack trace goes to
			// standard error just before.
			throw new Throwable(e.getMessage());
		}
	}
	
	/**
	 * Does nothing when no parent key is set or the parent relation is not found. Calling the
	 * parent's getPushArrSection builds the parent's sections first, so a chain of parents
	 * resolves one level at a time. Cloned sections are stored, so changes made here go to the
	 * clones rather than to the sections cached in the parent map.
	 */
	private void initSectionsByParent(LinkedHashMap<String, MapMetaPipeSection> section) throws Throwable {
		if (ParentRelationKey == null || ParentRelationKey.length() == 0) {
			return;
		}
		MapMetaLinkedRelation parentRelation = this.getParentMetaData().getMapLinkedRelation(ParentRelationKey, true);
		if (parentRelation == null) {
			return;
		}
		HashMap<String, MapMetaPipeSection> parentMapSection = parentRelation.getPushArrSection();		
		for (Map.Entry<String, MapMetaPipeSection> entry : parentMapSection.entrySet()) {
			MapMetaPipeSection cloneSection = entry.getValue().clone();
			section.put(entry.getKey(), cloneSection);
			//设置主信息
			if (!isVestMap())
			{
				// For a non-vest map the inherited primary info and relation edges are stripped,
				// so this relation's own calcSection decides the primary section.
				cloneSection.primaryInfo = null;
				cloneSection.removeRelationEdge();
				continue;
			} 
			else if (cloneSection.isPrimarySection()) {
				// For a vest map the parent's primary section and its primary info are kept, but
				// the push quantities are replaced with this relation's formulas.
				_primaryInfo = cloneSection.primaryInfo;
				//覆盖继承过来的主信息中的下推数量设置
				_primaryInfo.setMaxPushValue(MaxPushValue);
				_primaryInfo.setMinPushValue(MinPushValue);
				_primaryInfo.setDefPushValue(DefaultPushValue);
			}
		}
	}
	
	/**
	 * Push sections are built first so the push state exists before any feedback pass. Each
	 * feedback bill is mapped from this relation's target bill to that feedback bill, with
	 * isFeedBack set. Each bill gets a fresh map, and its entry replaces any earlier one for the
	 * same key.
	 */
	private void calcFeedBackArrSection() throws Throwable {
		if (mapPipeSection == null) {
			calcPushArrSection();
		}
		if (feedbackPipeSections == null) {
			feedbackPipeSections = new HashMap<String, HashMap<String, MapMetaPipeSection>>();
		}
		MapMetaFeedBackBill feedbackBill = null;
		MapMetaSourceTableCollection feedbackSourceTables = null;
		for (MapMetaFeedBackBill metaFeedBackbill : getFeedBackBills().values()) {
			LinkedHashMap<String, MapMetaPipeSection> hashMapSection = new LinkedHashMap<String, MapMetaPipeSection>();
			feedbackBill = metaFeedBackbill;
			feedbackSourceTables = feedbackBill.getFeedBackSourceTables();
			calcSection(TgtBillKey, feedbackBill.getKey(), feedbackSourceTables, hashMapSection, true);
			feedbackPipeSections.put(feedbackBill.getKey(), hashMapSection);
		}
	}

	private String srcIDFiledKeyOnTgt = null;

	public String getSrcIDFiledKeyOnTgt() {
		return srcIDFiledKeyOnTgt;
	}

	/**
	 * Both controllers are rebuilt on each push build and stay null until one has run.
	 */
	private ITreeFieldController srcTreeFieldController = null;
	private ITreeFieldController tgtTreeFieldController = null;

	public ITreeFieldController getSrcTreeFieldController() {
		return srcTreeFieldController;
	}

	public ITreeFieldController getTgtTreeFieldController() {
		return tgtTreeFieldController;
	}

	/**
	 * Returns only the first section in insertion order whose source table index matches, even
	 * when one source table feeds several target tables. getMapPipeSectionsBySrcTableIndex returns
	 * all such sections of one source type.
	 */
	public MapMetaPipeSection getMapPipeSectionBySrcTableIndex(int tblIndex) throws Throwable {
		HashMap<String, MapMetaPipeSection> arrSection = getPushArrSection();
		for (Map.Entry<String, MapMetaPipeSection> entry : arrSection.entrySet()) {
			MapMetaPipeSection pipSection = entry.getValue();
			if (pipSection.getSrcTableIndex() == tblIndex) {
				return pipSection;
			}
		}
		return null;
	}

	public List<MapMetaPipeSection> getMapPipeSectionsBySrcTableIndex(int tblIndex, EMapSourceType type) throws Throwable {
		// Returns an empty list, not null, when nothing matches.
		List<MapMetaPipeSection> list = new Vector<MapMetaPipeSection>();
		HashMap<String, MapMetaPipeSection> arrSection = getPushArrSection();
		for (Map.Entry<String, MapMetaPipeSection> entry : arrSection.entrySet()) {
			MapMetaPipeSection pipSection = entry.getValue();
			if (pipSection.getSrcTableIndex() == tblIndex && type == pipSection.getMapSourceType()) {
				list.add(pipSection);
			}
		}
		return list;
	}
	
	/**
	 * The primary section is the first one carrying primary info, which a relation edge or an
	 * inherited vest primary section provides.
	 */
	public MapMetaPipeSection getPrimaryPipeSection() throws Throwable {
		HashMap<String, MapMetaPipeSection> arrSection = getPushArrSection();
		for (Map.Entry<String, MapMetaPipeSection> entry : arrSection.entrySet()) {
			MapMetaPipeSection pipSection = entry.getValue();
			if (pipSection.primaryInfo != null) {
				return pipSection;
			}
		}
		return null;
	}

	/**
	 * 生成管道段的Key：目标表为单表头时包含源表索引，否则只由目标单Key和目标表索引组成
	 * 
	 * @param srcTableIndex
	 * @param tgtTableIndex
	 * @return
	 */
	private String getPipeSectionKey(int srcTableIndex, int tgtTableIndex) {
		// Example: for target bill SO, single table 2 fed by source table 0 gives key "0.SO.2",
		// while detail table 3 gives "SO.3". Every source table feeding a detail table therefore
		// shares one section, but each source feeding a single table gets its own section.
		BillMetaLinkedTable tgtMetaTable = getParentMetaData().MetaTables.Item(
	             this.TgtBillKey).getLinkedTable();
	    boolean isTgtSingle = tgtMetaTable.IsSingleTable(tgtTableIndex);
	    String key = isTgtSingle ? srcTableIndex + "." + this.TgtBillKey + "." + 
	             tgtTableIndex : this.TgtBillKey + "." + tgtTableIndex;
		return key;
	}

	public MapMetaPipeSection getPipeSection(int srcTableIndex, int tgtTableIndex) {
		String key = getPipeSectionKey(srcTableIndex, tgtTableIndex);
		// Reads the cached map directly, so a push build must already have run or mapPipeSection
		// is still null.
		return mapPipeSection.get(key);
	}

	/**
	 * Checks that both bills exist in the parent metadata, throwing BKError with this relation's
	 * key if not. It then walks every source-table and target-table pair, creating or reusing one
	 * section per pipe key and filling it with table indices, filter, data source and field edges.
	 * Push mode also fills the shared primary info.
	 */
	private void calcSection(String srcBillKey, String tgtBillKey, MapMetaSourceTableCollection mapSourceTables,
	         LinkedHashMap<String, MapMetaPipeSection> hashmapSection, boolean isFeedBack) {
	    if (!getParentMetaData().MetaTables.exists(srcBillKey)) {
	         throw new BKError(getKey() + "中源单" + srcBillKey + "在配置中不存在");
	    }
	    if (!getParentMetaData().MetaTables.exists(tgtBillKey)) {
	         throw new BKError(getKey() + "中目标单" + tgtBillKey + "在配置中不存在");
	    }
		BillMetaLinkedTable srcMetaTable = getParentMetaData().MetaTables.Item(srcBillKey).getLinkedTable();
		BillMetaLinkedTable tgtMetaTable = getParentMetaData().MetaTables.Item(tgtBillKey).getLinkedTable();
		MapMetaPipeSection pipeSection = null;
		MapMetaTargetTableCollection mapTargetTables = null;
		MapMetaFieldEdgeCollection mapFieldEdges = null;
		
		if (!isFeedBack)
		{
			srcTreeFieldController = new GridTreeFieldController(srcMetaTable);
			tgtTreeFieldController = new GridTreeFieldController(tgtMetaTable);
		}

		for (MapMetaSourceTable mapSourceTable : mapSourceTables.values()) {
			mapTargetTables = mapSourceTable.getMapTargetTables();
			int srcTableIndex = mapSourceTable.getTableIndex();

			for (MapMetaTargetTable mapTargetTable : mapTargetTables.values()) {
				int tgtTableIndex = mapTargetTable.getTableIndex();

				// 跳过无效的目标表索引
				if (tgtTableIndex == -1 || tgtTableIndex > tgtMetaTable.GetTableCount())
				{
					continue;
				}

				boolean isTgtSingle = tgtMetaTable.IsSingleTable(tgtTableIndex);
				String hashKey = getPipeSectionKey(srcTableIndex, tgtTableIndex);
				// Reusing an existing entry, whether inherited or created for an earlier source
				// table, lets edges accumulate in one section.
				if (hashmapSection.containsKey(hashKey)) {
					pipeSection = hashmapSection.get(hashKey);
				} else {
					pipeSection = new MapMetaPipeSection(hashKey, this.Key);
					hashmapSection.put(hashKey, pipeSection);
				}

				// The single flag can only go from true to false: once any target of the section
				// is not single, it stays not single.
				if (pipeSection.isSingle()) {
					pipeSection.setSingle(isTgtSingle);
				}

				int tgtGridIndex = tgtMetaTable.GetGridIndexByTableIndex(tgtTableIndex);
				pipeSection.setTgtDtlIndex(tgtGridIndex);
				pipeSection.setTgtTableIndex(tgtTableIndex);
				pipeSection.setRowTrigger(mapTargetTable.getRowTrigger());

				// Grid index and the grid filter setting apply only to Table sources, and the grid
				// filter setting only when the source table is not single.
				if (mapSourceTable.Type == EMapSourceType.Table) {
					boolean isSrcSingle = srcMetaTable.IsSingleTable(srcTableIndex);
					int srcGridIndex = srcMetaTable.GetGridIndexByTableIndex(srcTableIndex);
					pipeSection.setSrcDtlIndex(srcGridIndex);
					if (!isSrcSingle) {
						pipeSection.setIgnoreGridFilter(mapSourceTable.IsIgnoreGridFilter);
					}
				}
				// On a shared section each later source table overwrites the source index, filter
				// and data source, so the last one processed wins.
				pipeSection.setSrcTableIndex(srcTableIndex);
				pipeSection.setFilter(mapSourceTable.Filter);
				
				// 记录数据源及其类型
				pipeSection.setDataSource(mapSourceTable.DataSource, mapSourceTable.Type);
				
				if (!isFeedBack) {
					// Created once and reused for every section. Its data source is overwritten
					// per source table, so it ends up with the last one.
					if (_primaryInfo == null) {
						_primaryInfo = new DataMapPrimaryInfo(this.getKey());
					}
					
					_primaryInfo.setDataSource(mapSourceTable.DataSource);
					
					mapFieldEdges = mapTargetTable.getMapFieldEdges();
					for (MapMetaFieldEdge edge : mapFieldEdges.values()) {
						// Usual edges are only copied. Focus edges are copied and also set the
						// focus field: SQL and service sources pass the raw source key because
						// there is no source bill field to resolve, while bill sources resolve
						// both fields. Focus edges also apply the over-push and quantity settings.
						if (edge.lineType == ELineType.USUAL) {
							pipeSection.addFieldEdge(edge);
						} else if (edge.lineType == ELineType.FOCUS) {
							pipeSection.addFieldEdge(edge);
							if (pipeSection.isSqlSouce() || pipeSection.isServiceSouce()) {
								_primaryInfo.setFocusField(edge.SrcKey, 
										tgtMetaTable.MetaFields.Item(edge.TgtKey), mapSourceTable.Type);
							} else {
								//普通DM
								_primaryInfo.setFocusField(srcMetaTable.MetaFields.Item(edge.SrcKey), 
										tgtMetaTable.MetaFields.Item(edge.TgtKey));
							}
							
							_primaryInfo.setOverPushFormula(AllowOver);
							_primaryInfo.setMaxPushValue(MaxPushValue);
							_primaryInfo.setMinPushValue(MinPushValue);
							_primaryInfo.setDefPushValue(DefaultPushValue);
							PrimaryFilter = mapSourceTable.Filter;
						} else if (edge.lineType == ELineType.RELATION) {
							// A relation edge marks this section as primary by attaching the
							// shared primary info and recording table indices, names and primary
							// fields. The edge itself is not added to the section's field edges.
							pipeSection.primaryInfo = _primaryInfo;
							_primaryInfo.setPrimaryTableIndex(srcTableIndex, tgtTableIndex);
							
							if (pipeSection.isSqlSouce() || pipeSection.isServiceSouce()) {
								_primaryInfo.setPrimaryTableName(srcMetaTable.getTableName(srcTableIndex), tgtMetaTable.getTableName(tgtTableIndex));
								_primaryInfo.setPrimaryField(edge.SrcKey, tgtMetaTable.MetaFields.Item(edge.TgtKey), mapSourceTable.Type);
							} else {
								//普通DM
								_primaryInfo.setPrimaryTableName(srcMetaTable.getTableName(srcTableIndex), tgtMetaTable.getTableName(tgtTableIndex));
								_primaryInfo.setPrimaryField(srcMetaTable.MetaFields.Item(edge.SrcKey), tgtMetaTable.MetaFields.Item(edge.TgtKey));	
							}
							PrimaryFilter = mapSourceTable.Filter;
						}
						// Applies to every edge type: both the target key and the source key are
						// registered as not modifiable.
						if (!edge.isAllowModify) {
							_primaryInfo.addTgtFieldNotAllowModify(edge.TgtKey);
							_primaryInfo.addSrcFieldNotAllowModify(edge.SrcKey);
						}
					}
					// 获取源单ID映射到目标单的字段
					if (_primaryInfo.hasPrimary()) {
						for (MapMetaFieldEdge edge : mapFieldEdges.values()) {
							if (edge.SrcKey.equalsIgnoreCase(_primaryInfo.getSrcPrimaryFieldKey())
									&& !edge.TgtKey.equalsIgnoreCase(_primaryInfo.getTgtPrimaryField().getKey())) {
								_primaryInfo.setSrcIDOnTgtField(tgtMetaTable.MetaFields.Item(edge.TgtKey));
							}
						}
					}
				} else {
					// Feedback sections copy every edge type and leave the primary info untouched.
					mapFieldEdges = mapTargetTable.getMapFieldEdges();
					for (MapMetaFieldEdge edge : mapFieldEdges.values()) {
						pipeSection.addFieldEdge(edge);
					}
				}
			}
		}
		// Runs after the loops on both push and feedback builds, as long as primary info exists.
		if (_primaryInfo != null) {
			_primaryInfo.setRelationFieldKey(RelationFieldKey);
			_primaryInfo.setSrcBillIDFieldKey(SrcBillIDFieldKey);
		}		
		if (_primaryInfo != null && tgtMetaTable.MetaFields.exists(RelationKeyOnTgtField)) {
			_primaryInfo.setRelationKeyOnTgt(tgtMetaTable.MetaFields.Item(RelationKeyOnTgtField));
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// Must read in exactly the order writeExternal writes; the stream order differs from the
		// XML order. LockVersion, PrimaryFilter and all computed sections are not in the stream,
		// and the sections are rebuilt on first use.
		Key = StringUtil.readInternUTF(in);
		Caption =StringUtil.readInternUTF(in);
		SrcBillKey = StringUtil.readInternUTF(in);
		TgtBillKey = StringUtil.readInternUTF(in);
		AllowOver = StringUtil.readInternUTF(in);
		SrcTreeFields =StringUtil.readInternUTF(in);
		TgtTreeFields = StringUtil.readInternUTF(in);
		IsOnlyShowSrcTreeFields = in.readBoolean();
		IsOnlyShowTgtTreeFields = in.readBoolean();
		RelationFieldKey=StringUtil.readInternUTF(in);
		SrcBillIDFieldKey=StringUtil.readInternUTF(in);
		RelationKeyOnTgtField=StringUtil.readInternUTF(in);
		MaxPushValue = StringUtil.readInternUTF(in);
		MinPushValue = StringUtil.readInternUTF(in);
		DefaultPushValue = StringUtil.readInternUTF(in);
		ParentRelationKey = StringUtil.readInternUTF(in);
		// The child objects may be null here because the two-argument constructor that calls init
		// is not the one used to create instances for Externalizable.
		if (metaPush == null) {
			metaPush = new MapMetaPush(this);
		}
		metaPush.readExternal(in);

		if (metaFeedBack == null) {
			metaFeedBack = new MapMetaFeedBack(this);
		}
		metaFeedBack.readExternal(in);

		if (metaBillCollection == null) {
			metaBillCollection = new MapMetaBillCollection(this);
		}
		metaBillCollection.readExternal(in);

		if (metaRelationFields == null) {
			metaRelationFields = new MapMetaRelationFieldCollection(this);
		}
		metaRelationFields.readExternal(in);

	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Field order here defines the stream format read back by readExternal.
		StringUtil.writeUTF(out,Key);
		StringUtil.writeUTF(out,Caption);
		StringUtil.writeUTF(out, SrcBillKey);
		StringUtil.writeUTF(out, TgtBillKey);
		StringUtil.writeUTF(out, AllowOver);
		StringUtil.writeUTF(out, SrcTreeFields);
		StringUtil.writeUTF(out, TgtTreeFields);
		out.writeBoolean(IsOnlyShowSrcTreeFields);
		out.writeBoolean(IsOnlyShowTgtTreeFields);
		StringUtil.writeUTF(out, RelationFieldKey);
		StringUtil.writeUTF(out, SrcBillIDFieldKey);
		StringUtil.writeUTF(out, RelationKeyOnTgtField);
		StringUtil.writeUTF(out, MaxPushValue);
		StringUtil.writeUTF(out, MinPushValue);
		StringUtil.writeUTF(out, DefaultPushValue);
		StringUtil.writeUTF(out, ParentRelationKey);
		if (metaPush == null) {
			metaPush = new MapMetaPush(this);
		}
		metaPush.writeExternal(out);

		if (metaFeedBack == null) {
			metaFeedBack = new MapMetaFeedBack(this);
		}
		metaFeedBack.writeExternal(out);

		if (metaBillCollection == null) {
			metaBillCollection = new MapMetaBillCollection(this);
		}
		metaBillCollection.writeExternal(out);

		if (metaRelationFields == null) {
			metaRelationFields = new MapMetaRelationFieldCollection(this);
		}
		metaRelationFields.writeExternal(out);
	}

	@Override
	public String getKey() {
		return Key;
	}
	
	public String getCaption() {
		return this.Caption;
	}
	
	public boolean isRelationFromBill() throws Throwable {
		// True only when the push build recorded a target field holding the source ID, which
		// calcSection sets after finding a primary relation edge.
		DataMapPrimaryInfo info = this.getPushPrimaryInfo();
		if (info == null) {
			return false;
		}
		return info.getSrcIDOnTgtField() != null;
	}
	
	/* 下推界面选项的Key */
	public String getRelationUIOptKey_Push() {
		// Example: relation key R1 gives "R1_Push_Opt".
		return this.Key + "_Push_Opt";
	}
	
	/* 引用界面选项的Key */
	public String getRelationUIOptKey_Quote() {
		return this.Key + "_Quote_Opt";
	}
	
	/* 获取下推源表中第一个SQL类型源的数据源 */
	public String getFirstSQLSource() {
		// Walks the push source tables in collection order and ignores service and table sources;
		// returns null when no SQL source exists.
		MapMetaSourceTableCollection pushSourceTables = getPushSourceTables();
		for (MapMetaSourceTable mapSourceTable : pushSourceTables.values()) {
			if (mapSourceTable.Type == EMapSourceType.SQL) {
				return mapSourceTable.DataSource;
			}
		}
		return null;
	}
		
	/* 源单或目标单是否为Vest */
	public boolean isVestMap(){
		// Both bill keys must be registered in the parent metadata's MetaTables. The result
		// decides whether calcPushArrSection builds this relation's own sections or only inherits
		// the parent's.
		return this.getParentMetaData().MetaTables.Item(this.SrcBillKey).isVest()
				|| this.getParentMetaData().MetaTables.Item(this.TgtBillKey).isVest();
	}
	
	/* 是否有主表头 */
	public boolean hasPrimary() throws Throwable {
		// Triggers the push build when it has not run yet.
		DataMapPrimaryInfo primaryInfo = getPushPrimaryInfo();
		return primaryInfo != null && primaryInfo.hasPrimary();
	}	
}
