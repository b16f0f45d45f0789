/*
 * Runs one mapping from a source data provider into a target provider, driven by relation metadata
 * looked up through BillUIHelp. doMap creates the target provider if none was given, marks it as
 * mapping and loads the source data. It then maps either every section of the main relation or,
 * for multi-relation mapping, the primary source rows of every relation key, sorted and mapped row
 * by row. Each section is mapped by a new SectionMapper that carries the row set given to
 * setPrimarySeviceRst, so that setter must be called before doMap to take effect.
 */
package com.vellelia.myerp.datamap.datamap;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.dataaccess.ITreeDataCreator;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.exception.BKError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.NodeTree;
import unnamed.RowIndexComparator;
import unnamed.SectionMapper;

/**
 * 表示一次数据映射过程
 * 
 * 
 */
public class DataMapPipeLine {
	private IMapDataProvider srcProvider = null;
	/**
	 * When null, doMap creates a target from the source provider for the relation's target bill
	 * and stores it here, so a later doMap call reuses that same target.
	 */
	private IMapDataProvider tgtProvider = null;
	/**
	 * Its multiMapped flag chooses, in doMap, between per-section mapping of the main relation and
	 * row-by-row mapping across several relation keys.
	 */
	private MultiMapInfo multiMapInfo = null;
	/**
	 * Handed to every SectionMapper built by createSectionMapper; it stays null unless
	 * setPrimarySeviceRst is called.
	 */
	private BKRowSet primaryRowSet = null;

	public DataMapPipeLine(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, String mainRelationKey) {
		// The single-key form wraps the key in a MultiMapInfo, from which doMap reads it back
		// through getMainRelationKey.
		this(srcProvider, tgtProvider, new MultiMapInfo(mainRelationKey));
	}
	
	public DataMapPipeLine(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, MultiMapInfo multiMapInfo) {
		this.srcProvider = srcProvider;
		this.tgtProvider = tgtProvider;
		this.multiMapInfo = multiMapInfo;
	}
	
	/**
	 * 
	 * 执行映射过程
	 * 
	 * @param mapData
	 * @param context
	 * @return 返回映射之后的目标提供者
	 * @throws Throwable
	 * 
	 */
	public IMapDataProvider doMap(final MapData mapData, final Env context) throws Throwable {
		String srcRelationKey = multiMapInfo.getMainRelationKey();
		// The main relation's metadata supplies the source and target bill keys, the push primary
		// info and the map of sections used below.
		MapMetaLinkedRelation mapMetaRelation = BillUIHelp.getMetaRelation(srcRelationKey);

		// 创建目标数据提供者
		tgtProvider = (tgtProvider == null) ? srcProvider.createTargetProvider(mapData, mapMetaRelation.TgtBillKey) : tgtProvider;
		// The target stays in mapping status until the last step of doMap, which resets it only
		// when every step before it returns normally.
		tgtProvider.setMapStatus(true);
		
		// This may be null; the filter steps test for that, and the multi-relation branch reads
		// it.
		DataMapPrimaryInfo primaryInfo = mapMetaRelation.getPushPrimaryInfo();
		BillMetaLinkedTable metaSrcTable = BillUIHelp.getMetaTable(mapMetaRelation.SrcBillKey);
		NodeTree nodeTree = null;
		ITreeDataCreator treeDataCreator = null;
		
		// With no source provider, nodeTree stays null, so the grid filter clearing and the backup
		// below are both skipped.
		if (this.srcProvider != null) {
			treeDataCreator = this.srcProvider.getTreeDataCreator();
			nodeTree = treeDataCreator.getTree();
			this.srcProvider.loadMapData(srcRelationKey, context);
		}
		
		// Grid filters on the primary source table are cleared only for a bill-type source table
		// with primary info and a non-empty tree; the same test at the end decides whether the
		// filters are backed up.
		if ((primaryInfo != null) && (metaSrcTable.TableType == EBillTableType.ebttBill) && (nodeTree!=null) && nodeTree.hasNodes()) {
			srcProvider.clearAllGridFilter(primaryInfo.getPrimarySrcTableIndex());
		}
		
		if (!multiMapInfo.multiMapped) {
			HashMap pushArrSection = mapMetaRelation.getPushArrSection();
			
			// Sections come from a HashMap, so they are mapped in the map's iteration order, not
			// in configuration order.
			for (Iterator it = pushArrSection.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				MapMetaPipeSection pipeSection = (MapMetaPipeSection) entry.getValue();
				
				int srcTableIndex = pipeSection.getSrcTableIndex();
				String lastTgtFieldKey = resolveTgtFieldKey(mapMetaRelation, srcTableIndex, pipeSection.tgtTableIndex);
				createSectionMapper(pipeSection).mapSectionWithRules(
						srcProvider, tgtProvider, mapData, nodeTree, lastTgtFieldKey, context);
			}
		} else { // 主从关联映射
			// All relation keys append into one shared list. Each relation's rows are the rows of
			// the main primary source table that match that relation's target-field condition, and
			// each row is tagged with its relation key.
			int priSrcTableIdx = primaryInfo.getPrimarySrcTableIndex();
			List relationKeys = multiMapInfo.relationKeys;
			Vector rowAccesses = new Vector();
			boolean multiTgtPrimary = false;
			
			for (Iterator it = relationKeys.iterator(); it.hasNext();) {
				String relationKeyI = (String) it.next();
				MapMetaLinkedRelation metaRelationI = BillUIHelp.getMetaRelation(relationKeyI);
				DataMapPrimaryInfo priInfo = metaRelationI.getPushPrimaryInfo();
				
				if ((priInfo != null)) {
					// A single relation whose primary goes to a different target table than the
					// main relation's is enough to switch to per-row mapping.
					if (priInfo.getPrimaryTgtTableIndex() != primaryInfo.getPrimaryTgtTableIndex()) {
						multiTgtPrimary = true;
					}
					String condition = multiMapInfo.getTargetField(relationKeyI);
					srcProvider.getRowAccessByCondition(priSrcTableIdx, condition, rowAccesses, relationKeyI);
				}
			}
			
			// Rows gathered from different relations are merged into the order set by
			// RowIndexComparator, rather than left grouped by relation.
			Collections.sort(rowAccesses, new RowIndexComparator());
	
			// 主表映射到不同的目标表时逐行映射，否则按表映射
			if (multiTgtPrimary) {
				mapByRowAccesses(mapMetaRelation, rowAccesses, mapData, nodeTree, context);
			} else {
				mapSectionRows(mapMetaRelation, rowAccesses, mapData, context);
			}
		}

		if ((primaryInfo != null) && (metaSrcTable.TableType == EBillTableType.ebttBill) && (nodeTree!=null) && nodeTree.hasNodes()) {
			srcProvider.backUpAllFilter();
		}
		
		// 映射结束
		tgtProvider.setMapStatus(false);
		
		// This is the same provider held in the field, including one created above.
		return tgtProvider;
	}
	
	/**
	 * Used when the primaries go to different target tables. Sections met in iteration before the
	 * first section reading the primary source table are mapped whole, and their keys are
	 * recorded. Then each sorted primary row is mapped through its own relation's primary section,
	 * and that relation's other sections are mapped once. Example: rows tagged A, B, A map A's row
	 * and A's other sections, then B's row and any B section key not yet recorded, then A's second
	 * row with no further sections.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void mapByRowAccesses(MapMetaLinkedRelation metaRelation, List rowAccesses, MapData mapData, NodeTree nodeTree, Env context) throws Throwable {
		DataMapPrimaryInfo primaryInfo = metaRelation.getPushPrimaryInfo();
		HashMap pushArrSection = metaRelation.getPushArrSection();
		List orderedPipeSection = new ArrayList();
		
		// 先映射主表之前的各表
		for (Iterator it = pushArrSection.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapMetaPipeSection pipeSection = (MapMetaPipeSection) entry.getValue();

			// Which sections count as before the primary one depends on the HashMap iteration
			// order of the section map.
			if (pipeSection.getSrcTableIndex() == primaryInfo.getPrimarySrcTableIndex()) {
				break;
			}
			
			// These early sections are mapped without rules or a tree field key, unlike the
			// sections mapped inside the row loop.
			createSectionMapper(pipeSection).mapSection(srcProvider, tgtProvider, mapData);

			orderedPipeSection.add(entry.getKey());
		}
		
		for (int i = 0, size = rowAccesses.size(); i < size; i++) {
			IMapDataRowAccess rowAccess = (IMapDataRowAccess) rowAccesses.get(i);
			String relationKey = rowAccess.getRelationKey();
			MapMetaLinkedRelation linkedRelation = BillUIHelp.getMetaRelation(relationKey);
			
			MapMetaPipeSection pipeSection = linkedRelation.getMapPipeSectionBySrcTableIndex(primaryInfo.getPrimarySrcTableIndex());
			// A relation with no section reading the primary source table contributes neither its
			// row nor any of its other sections.
			if (pipeSection == null) {
				continue;
			}
			
			// The target row is taken at the target table's current maximum row index.
			IMapDataRowAccess tgtRowAccess = tgtProvider.getRowAccess(
					pipeSection.tgtTableIndex, tgtProvider.getMaxTgtRowIndex(pipeSection.tgtTableIndex), false, pipeSection.tgtKey);
			String tgtFieldKey = resolveTgtFieldKey(linkedRelation, pipeSection.getSrcTableIndex(), pipeSection.tgtTableIndex);
			
			createSectionMapper(pipeSection).mapRow(
					srcProvider, tgtProvider, rowAccess, tgtRowAccess, mapData, nodeTree, tgtFieldKey);

			// 映射其它表，如果该表已经映射过了，则跳过
			HashMap arrSection = linkedRelation.getPushArrSection();
			// Each non-primary section mapped here is added to orderedPipeSection, so it is
			// mapped only once and not again for later primary rows.
			for (Iterator it = arrSection.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				MapMetaPipeSection pipeSection2 = (MapMetaPipeSection) entry.getValue();

				if (orderedPipeSection.contains(entry.getKey())) {
					continue;
				}
				
				// Sections reading the primary source table are left out here and never recorded,
				// because their rows are mapped one at a time above.
				if (pipeSection2.getSrcTableIndex() != primaryInfo.getPrimarySrcTableIndex()) {
					String tgtFieldKey2 = resolveTgtFieldKey(linkedRelation, pipeSection2.getSrcTableIndex(), pipeSection2.tgtTableIndex);
					createSectionMapper(pipeSection2).mapSectionWithRules(srcProvider, tgtProvider, mapData, nodeTree, tgtFieldKey2, context);
					orderedPipeSection.add(entry.getKey());
				}
			}
		}
	}

	/**
	 * Used when every primary goes to the same target table. The main relation's non-primary
	 * sections are mapped whole first, with no tree and no field key. Each relation key is then
	 * matched to its section into the primary target table, and the sorted rows, or rows joined to
	 * them, are written into consecutive target rows.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void mapSectionRows(MapMetaLinkedRelation metaRelation, List rowAccesses, MapData mapData, Env context) throws Throwable {
		DataMapPrimaryInfo primaryInfo = metaRelation.getPushPrimaryInfo();
		HashMap pushArrSection = metaRelation.getPushArrSection();
		
		// 映射主表以外的表数据
		for (Iterator it = pushArrSection.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			MapMetaPipeSection pipeSection = (MapMetaPipeSection) entry.getValue();

			if (pipeSection.getSrcTableIndex() != primaryInfo.getPrimarySrcTableIndex()) {
				createSectionMapper(pipeSection).mapSectionWithRules(srcProvider, tgtProvider, mapData, null, null, context);
			}
		}
		
		List relationKeys = multiMapInfo.relationKeys;
		String condition = null;
		
		// 将每个关联映射到目标主表的映射段放到map里面
		HashMap orderedPipeSection = new HashMap();
		for (Iterator it = relationKeys.iterator(); it.hasNext();) {
			String relationKey = (String) it.next();
			MapMetaLinkedRelation linkedRelation = BillUIHelp.getMetaRelation(relationKey);
			
			HashMap ps = linkedRelation.getPushArrSection();
			for (Iterator it1 = ps.entrySet().iterator(); it1.hasNext();) {
				Map.Entry entry = (Map.Entry) it1.next();
				MapMetaPipeSection pipeSection = (MapMetaPipeSection) entry.getValue();

				if (pipeSection.tgtTableIndex == primaryInfo.getPrimaryTgtTableIndex()) {
					// When one relation has several sections into the primary target table, the
					// last one met in iteration is kept, because put replaces the earlier entry.
					orderedPipeSection.put(relationKey, pipeSection);
				}
			}
		}
		
		// The counter is shared across all relations. It starts at 1 and advances only when
		// mapRowDirect returns true, so a failed row's target row is reused. Example: rows
		// returning true, false, true are written to target rows 1, 2 and 2, leaving the counter
		// at 3.
		int iTgtRow = 1;		// 目标表的写入行索引，每写入一行则递增
		List condRowAccesses = null;

		for (int i = 0, size = rowAccesses.size(); i < size; i++) {
			IMapDataRowAccess rowAccess = (IMapDataRowAccess) rowAccesses.get(i);
			String relationKey = rowAccess.getRelationKey();
			// Rows whose relation has no section into the primary target table are skipped.
			if (!orderedPipeSection.containsKey(relationKey)) {
				continue;
			}
			
			// 获取可以映射的表
			MapMetaPipeSection pipeSection = (MapMetaPipeSection) orderedPipeSection.get(relationKey);
			
			// 映射段来源为主表时直接映射当前行
			if (pipeSection.getSrcTableIndex() == primaryInfo.getPrimarySrcTableIndex()) {
				IMapDataRowAccess tgtRowAccess = tgtProvider.getRowAccess(pipeSection.tgtTableIndex, iTgtRow, false, pipeSection.tgtKey);
				
				if (createSectionMapper(pipeSection).mapRowDirect(
						srcProvider.getBillID(),
						tgtProvider.getBillID(), 
						rowAccess, tgtRowAccess, 
						mapData, null, null)) {
					iTgtRow++;
				}
				continue;
			}
			
			// 主子关联映射
			condRowAccesses = new Vector();
			// 获取匹配到的行数据
			condition = multiMapInfo.getCondition(relationKey);
			if (condition == null) {
				// A section reading a table other than the primary one needs a join condition;
				// without one the whole mapping stops with BKError.
				throw new BKError("未定义关联映射字段,请检查配置！");
			}
			
			// The filter puts the condition, an equals sign and the row's primary field value
			// together. Example: condition "billid" with value 42 gives "billid=42".
			String lkpSrcFilter = condition + "=" + rowAccess.getValueAt(primaryInfo.getSrcPrimaryFieldKey(), false);
			// A fresh list is used for each primary row, so only the rows matched by that row are
			// mapped into the target rows that follow.
			srcProvider.getRowAccessByCondition(pipeSection.getSrcTableIndex(), lkpSrcFilter, condRowAccesses, relationKey);
			
			// 逐行映射匹配到的行
			for (Iterator it = condRowAccesses.iterator(); it.hasNext();) {
				IMapDataRowAccess condRowAccess = (IMapDataRowAccess) it.next();

				IMapDataRowAccess tgtRowAccess = tgtProvider.getRowAccess(
						pipeSection.tgtTableIndex, iTgtRow, false, pipeSection.tgtKey);
				
				if (createSectionMapper(pipeSection).mapRowDirect(srcProvider.getBillID(), tgtProvider.getBillID(), condRowAccess, tgtRowAccess, mapData, null, null)) {
					iTgtRow++;
				}
			}
		}
	}
	
	/**
	 * Returns the target tree link field key only when the relation has a source tree controller
	 * with a link field for srcTableIdx and a target tree controller with a link field for
	 * tgtTableIdx. In every other case it returns null, and that null is passed on to
	 * SectionMapper.
	 */
	private static String resolveTgtFieldKey(MapMetaLinkedRelation relation, int srcTableIdx, int tgtTableIdx) {
		ITreeFieldController treeFieldController = relation.getSrcTreeFieldController();
		
		if (treeFieldController != null) {
			BillMetaField srcField = treeFieldController.getCurLinkField(srcTableIdx);
			if (srcField == null) {
				return null;
			}
			
			String tgtFieldKey = null;
			
			treeFieldController = relation.getTgtTreeFieldController();
			if (treeFieldController != null) {
				BillMetaField tgtField = treeFieldController.getCurLinkField(tgtTableIdx);
				if (tgtField != null) {
					tgtFieldKey = tgtField.getKey();
				}
			}
			
			return tgtFieldKey;
		}
		
		return null;
	}
	
	private SectionMapper createSectionMapper(MapMetaPipeSection pipeSection) {
		// A new mapper is built on every call. It takes whatever primaryRowSet holds at that
		// moment.
		return new SectionMapper(pipeSection, this.primaryRowSet);
	}

	public void setPrimarySeviceRst(BKRowSet primaryRowSet) {
		this.primaryRowSet = primaryRowSet;
	}
}
