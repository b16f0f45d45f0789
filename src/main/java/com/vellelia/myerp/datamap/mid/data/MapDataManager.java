/*
 * Builds, stores and applies trees of links between business documents. Each link is a MapItem
 * keyed by its target row ID. Links come either from the scm_maprelation table or from a source-ID
 * column on a target table, and are followed downstream (source to target) or upstream (target to
 * source). mergeRelationRows turns each query result into items under a parent node, and
 * joinColumnValues turns the result into the ID list for the next hop. The same code serializes
 * the tree, generates SQL that writes changed items back to scm_maprelation, and pushes field
 * values ("feedback") from a source document onto its related documents. Each load creates its own
 * MapRelationCache, so query results are shared only within that load. Methods that evaluate
 * formulas swap the context's current bill document and put the previous one back afterwards.
 */
package com.vellelia.myerp.datamap.mid.data;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.SerializeUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.common.MultiMapInfo;
import com.vellelia.myerp.datamap.dataaccess.BillDocumentMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.dataaccess.ITreeFieldController;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.exp.MapDocumentExpEval;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaData;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBill;
import com.vellelia.myerp.datamap.meta.MapMetaFeedBackBillCollection;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdgeCollection;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.MapMetaRelation;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTable;
import com.vellelia.myerp.datamap.meta.MapMetaSourceTableCollection;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTable;
import com.vellelia.myerp.datamap.meta.MapMetaTargetTableCollection;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;
import com.vellelia.myerp.db.DBCommands;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MBillDoc;
import com.vellelia.myerp.mid.BillMidLib.MBillOperation;
import com.vellelia.myerp.om.ModCommon;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import lombok.SneakyThrows;

import unnamed.BillDocumentFactory;
import unnamed.EntryRegistry;
import unnamed.IntPoint;
import unnamed.KeyGroupInfo;
import unnamed.MapRelationCache;
import unnamed.NodeTree;
import unnamed.OperateType;
import unnamed.TreeDataBuilder;

/**
 * Only static methods and no fields; the one piece of shared state per load is the
 * MapRelationCache created inside each public entry point.
 */
public class MapDataManager {
	/**
	 * 按 "关系标识:源ID列表;..." 形式的串加载映射关系, 返回 MapData 的二进制表达形式
	 * @param context
	 * @param metaKey 业务单据标识
	 * @param relationSpec 关系标识及源ID列表
	 * @return
	 */
	@SneakyThrows
	public static byte[] getMapDataBytesByRelationKeys(MBillContext context, String metaKey, String relationSpec) {
		// The level stays at 1 here, so this method merges the direct relation rows and walks
		// upstream; the downstream walk guarded by iLevel > 1 is not entered.
		int iLevel = 1;
		MapData mapData = new MapData();
		// An unknown document key, or an empty spec below, serializes an empty MapData rather than
		// failing.
		if (context.getBillMetaData().MetaTables.Item(metaKey) == null) {
			return SerializeUtil.writeObject(mapData);
		}
		if (relationSpec == null || relationSpec.length() == 0) {
			return SerializeUtil.writeObject(mapData);
		}
		// The spec is split on ';' and then each part on ':'; for example "R1:10,11;R2:5" gives
		// relation R1 with IDs "10,11" and relation R2 with ID "5".
		String[] rlkeys = StringUtil.split(relationSpec, ";");
		MapRelationCache cache = new MapRelationCache(context);
		if (rlkeys.length > 0) {
			for (int i = 0; i < rlkeys.length; i++) {
				String[] values = StringUtil.split(rlkeys[i], ":");
				// A segment without ':' ends the whole call: segments already merged are returned,
				// later ones are never read, and removeRootItems/updateBatch are not run on this
				// early exit.
				if (values.length < 2) {
					// 格式不完整时直接返回已加载的部分
					return SerializeUtil.writeObject(mapData);
				}
				// normalizeIdList rebuilds the list from parsed numbers, so " 10, ,11" becomes
				// "10,11"; a non-numeric ID throws NumberFormatException, which @SneakyThrows lets
				// pass to the caller.
				String srcIds = normalizeIdList(values[1]);
				MapMetaLinkedRelation relation = context.getMetaRelation(values[0]);
				DataMapPrimaryInfo mainInfo = relation.getPushPrimaryInfo();
				if (mainInfo.hasPrimary()) {
					BKRowSet rowSet;
					// With no source-ID field on the target table, links can only come from
					// scm_maprelation; otherwise they are derived from the target table's own
					// source-ID column by buildRelationRowSet.
					if (mainInfo.getSrcIDOnTgtField() == null) {
						rowSet = queryRelationsBySrcIds(context, relation, srcIds);
					} else {
						rowSet = querySrcRelationRows(context, relation, cache, srcIds);
					}
					mergeRelationRows(rowSet, mapData, relation.getKey());
					// The target IDs of this hop would seed a downstream walk; they are joined
					// after the merge, from the same rowset.
					String tgtIDs = joinColumnValues(rowSet, "TgtID");
					if (iLevel > 1) {
						collectDownstreamItems(context, relation.TgtBillKey, tgtIDs, mapData, 1, iLevel, cache);
					}
					// Walks upward from the given source IDs through every relation whose target
					// document is this relation's source document.
					collectUpstreamItems(context, relation, srcIds, mapData, cache);
				}
			}
		}
		// Root items are stripped before serializing, matching what loadBillMapData does when
		// isClearRoot is true.
		mapData.removeRootItems();
		mapData.updateBatch();
		return SerializeUtil.writeObject(mapData);
	}

	/**
	 * 获得业务单据的 MapData 的二进制表达形式
	 * @param context
	 * @param metaKey 业务单据标识
	 * @param billID 单据ID
	 * @param isAllLayer 查询所有相关联的单据，还是仅查询直接映射关系,FALSE表示仅直接映射关系
	 * @return
	 */
	@SneakyThrows
	public static byte[] getBillMapDataBytes(MBillContext context, String metaKey, int billID, boolean isAllLayer) {
		// true maps to a depth of 9999, which in practice walks until no further target IDs are
		// found; false keeps only the direct relations.
		MapData data = MapDataManager.getBillMapData(context, metaKey, billID, isAllLayer ? 9999 : 1);
		return SerializeUtil.writeObject(data);
	}

	/*
	 * 加载当前单据关联的映射关系,可以只加载下一级,也可以加载所有级联的数据
	 */
	public static MapData getBillMapData(MBillContext context, String metaKey, int billID, int iLevel) throws Throwable {
		// Always clears root items; callers that need them call loadBillMapData with isClearRoot
		// set to false.
		return loadBillMapData(context, metaKey, billID, iLevel, true);
	}

	/**
	 * 加载单据的映射关系
	 * 
	 * @param context
	 * @param metaKey
	 * @param billID
	 * @param iLevel 向下查询的最大层级
	 * @param isClearRoot 是否移除根节点
	 * @return
	 */
	@SneakyThrows
	public static MapData loadBillMapData(MBillContext context, String metaKey, int billID, int iLevel,
			boolean isClearRoot) {
		// A fresh MapData per call; the relation key recorded on it lets later code holding this
		// object tell that the bill's downstream links were loaded.
		MapData mapData = new MapData();
		if (context.getBillMetaData().MetaTables.Item(metaKey) != null) {
			MapRelationCache cache = new MapRelationCache(context);
			String sKey = MapData.makeMapKey(metaKey, billID);
			if (!mapData.hasRelationKey(sKey)) {
				MapMetaData metaData = context.getMapMetaData();
				// Relations in which this document is the source drive the downstream part; the
				// upstream part is loaded afterwards by collectSourceMapItems.
				ArrayList<MapMetaRelation> arrRelations = metaData.getRelevantRelationAsSrc(metaKey);
				if (arrRelations != null) {
					MapMetaLinkedRelation relamap = null;

					for (MapMetaRelation relation : arrRelations) {
						relamap = context.getMetaRelation(relation.getKey());
						DataMapPrimaryInfo info = relamap.getPushPrimaryInfo();
						//主表推单
						if(isPushRelation(relamap)){
							String primaryID = null;
							if(info != null){
								String srcTableName = info.primarySrcTableName;
								// A SQL-backed source table name may be a formula, which is
								// evaluated to text first; a plain select is wrapped as a derived
								// table, so "select a from b" becomes "(select a from b) TS".
								if(info.isPrimarySqlSource()){
									if (BillNormal.IsFormula(srcTableName)) {
										srcTableName = VarUtil.toString(context.evaluate(srcTableName, ""));
									}
									
									if(srcTableName.trim().toLowerCase().startsWith("select ")){
										srcTableName = "("+srcTableName+") TS";
									}
								}
								// Reads the source primary IDs belonging to this bill, e.g. rows
								// 10 and 12 give "10,12"; when no positive IDs exist
								// joinColumnValues returns null and the relation is skipped.
								primaryID = joinColumnValues(cache.getRowSet("select "+info.getSrcPrimaryColumnName()+" from "+srcTableName+" where billid="+billID), info.getSrcPrimaryColumnName());
							}
							if(primaryID != null && primaryID.length() != 0){
								// iLevel is passed as the maximum depth; pushRelationItems starts
								// its recursive walk at level 2, so a maximum of 1 keeps only the
								// first hop.
								pushRelationItems(context, relamap, primaryID, info, mapData, "TgtID", iLevel, cache);
							}						
						}
					}
				}
				mapData.addRelationKey(sKey);
			}
			// Runs after the downstream part so both directions end up in the same MapData before
			// roots are cleared and the batch is updated.
			collectSourceMapItems(context, metaKey, billID, mapData, cache);

			if (isClearRoot) {
				mapData.removeRootItems();
			}
			mapData.updateBatch();
		}
		return mapData;
	}
	
	/**
	 * 根据单据ID向上查询相关联的源单据映射关系
	 * @param aContext
	 * @param metaKey
	 * @param aBillID
	 * @param aMapData
	 * @param cache
	 */
	@SneakyThrows
	private static void collectSourceMapItems(MBillContext aContext, String metaKey, int aBillID, MapData aMapData,
			MapRelationCache cache) {
		if (aContext.getBillMetaData().MetaTables.Item(metaKey) == null) {
			return;
		}
		
		MapMetaData metaData = aContext.getMapMetaData();
		// These are relations in which this document is the target, i.e. its upstream sources.
		ArrayList<MapMetaRelation> arrRelations = metaData.getRelevantRelationAsTgt(metaKey);
		if (arrRelations == null) {
			// updateBatch runs on this early exit only; on the normal path the caller runs it.
			aMapData.updateBatch();
			return;
		}
		
		MapMetaLinkedRelation relamap = null;
		DataMapPrimaryInfo mainInfo = null;
		for (MapMetaRelation relation : arrRelations) {
			relamap = aContext.getMetaRelation(relation.getKey());
			if(relamap == null){
				continue;
			}
			mainInfo = relamap.getPushPrimaryInfo();
			//存在表体属性映射关系时跳过
			if(relamap.RelationFieldKey.trim().length() > 0){
				continue;
			}
			
			// A target primary field is required because the bill's own target-row IDs are read
			// through it just below.
			if(mainInfo == null || mainInfo.getTgtPrimaryField() == null){
				continue;
			}
			
			//获取ID值
			String primaryID = joinColumnValues(cache.getRowSet("select "+mainInfo.getTgtPrimaryField().getDBColumnName()+" from "+mainInfo.primaryTgtTableName+" where billid="+aBillID), mainInfo.getTgtPrimaryField().getDBColumnName());
			if(primaryID == null || primaryID.length() ==0){
				continue;
			}
			
			BKRowSet rowSet;			
			if(mainInfo.getSrcIDOnTgtField() == null){
				//从映射关系表查询
				rowSet = queryRelationsByTgtIds(aContext, relamap.getKey(),primaryID);
			}else{
				//从目标表的源ID字段查询
				rowSet = queryTgtRelationRows(aContext, relamap, cache, primaryID);
			}
			
			//将BKRowset加入映射中相关关系表
			mergeRelationRows(rowSet, aMapData, relamap.getKey());
			
			//继续向上查询
			String sSrcIDs = joinColumnValues(rowSet, "SrcID");
			// Continues from the source IDs just found; the upward walk ends when a hop yields no
			// positive SrcID or no relation has that document as target.
			collectUpstreamItems(aContext, relamap, sSrcIDs, aMapData, cache);
		}
	}

	/**
	 * 向下查询映射关系
	 * @param context （上下文）
	 * @param metaKey （单据标识）
	 * @param billID 源ID列表
	 * @param mapData 映射关系表
	 * @param iLevel 当前层级
	 * @param iMaxLevel 最大查询层级
	 * @param cache 映射关系缓存
	 */
	@SneakyThrows
	private static void collectDownstreamItems(MBillContext context, String metaKey, String billID, MapData mapData,
			int iLevel, int iMaxLevel, MapRelationCache cache) {
		
		// Returns quietly for an unknown document key, an empty ID list, or a depth past the
		// maximum; each recursive call re-checks all three.
		if (context.getBillMetaData().MetaTables.Item(metaKey) == null) {
			return;
		}
		
		if (billID == null || billID.length() == 0) {
			return;
		}

		// With iMaxLevel 2 and a start at 1, two hops are loaded; a start of 2 with a maximum of 1
		// loads nothing here.
		if (iLevel > iMaxLevel) {
			return;
		}
		MapMetaData metaData = context.getMapMetaData();
		MapMetaLinkedRelation relamap;
		DataMapPrimaryInfo mainInfo;
		ArrayList<MapMetaRelation> arrRelations = metaData.getRelevantRelationAsSrc(metaKey);
		if (arrRelations == null) {
			return;
		}
		
		// Every relation leaving this document type is queried with the same comma-separated ID
		// list produced by the previous hop.
		for (MapMetaRelation relation : arrRelations) {
			relamap = context.getMetaRelation(relation.getKey());
			mainInfo = relamap.getPushPrimaryInfo();
			// Relations with a body-field mapping are skipped here as in the other walks; they are
			// not followed by these generic walks.
			if(relamap.RelationFieldKey.trim().length() > 0){
				continue;
			}
			
			if (mainInfo == null || !mainInfo.hasPrimary()) {
				continue;
			}
			
			BKRowSet rowSet;
			BillMetaField relation_SrcIDFields = mainInfo.getSrcIDOnTgtField();
			if (relation_SrcIDFields == null) {
				rowSet = MapDataManager.queryRelationsBySrcIds(context, relamap, billID);
			} else {
				rowSet = MapDataManager.querySrcRelationRows(context, relamap, cache, billID);
			}

			mergeRelationRows(rowSet, mapData, relamap.getKey());

			String tgtIDs = MapDataManager.joinColumnValues(rowSet, "TgtID");
			// Each relation recurses separately with its own target IDs and the level raised by
			// one; a null or empty list stops that branch at the guard above.
			collectDownstreamItems(context, relamap.TgtBillKey, tgtIDs, mapData, iLevel + 1, iMaxLevel, cache);
		}
	}

	/**
	 * Upward counterpart of collectDownstreamItems with no depth limit: it takes the relations
	 * whose target is the source document of aMetaRelation and looks up rows whose target IDs are
	 * aTgtIDs, then repeats from their SrcIDs.
	 */
	@SneakyThrows
	private static void collectUpstreamItems(MBillContext context, MapMetaLinkedRelation aMetaRelation,
			String aTgtIDs, MapData mapData, MapRelationCache cache) {
		if (aTgtIDs == null || aTgtIDs.length() == 0) {
			return;
		}
		MapMetaData metaData = context.getMapMetaData();
		MapMetaLinkedRelation relamap;
		DataMapPrimaryInfo mainInfo;
		// The next hop up is found through the source document of the relation just followed.
		ArrayList<MapMetaRelation> arrRelations = metaData.getRelevantRelationAsTgt(aMetaRelation.SrcBillKey);
		if (arrRelations == null) {
			return;
		}
		for (MapMetaRelation relation : arrRelations) {
			relamap = context.getMetaRelation(relation.getKey());
			mainInfo = relamap.getPushPrimaryInfo();
			if(relamap.RelationFieldKey.trim().length() > 0){
				continue;
			}
			
			if (mainInfo == null || !mainInfo.hasPrimary()) {
				continue;
			}
			BKRowSet rowSet;
			BillMetaField relation_SrcIDFields = mainInfo.getSrcIDOnTgtField();
			if (relation_SrcIDFields == null) {
				rowSet = MapDataManager.queryRelationsByTgtIds(context, relation.getKey(), aTgtIDs);
			} else {
				rowSet = MapDataManager.queryTgtRelationRows(context, relamap, cache, aTgtIDs);
			}
			mergeRelationRows(rowSet, mapData, relamap.getKey());
			String sSrcIDs = MapDataManager.joinColumnValues(rowSet, "SrcID");
			collectUpstreamItems(context, relamap, sSrcIDs, mapData, cache);
		}
	}

	/**
	 * Reads full scm_maprelation rows for the given target IDs and relation; aTgtIDs must be a
	 * non-empty comma list of numbers for the IN clause to parse.
	 */
	@SneakyThrows
	private static BKRowSet queryRelationsByTgtIds(MBillContext aContext, String relationKey,
			String aTgtIDs) {
		String sql = "select * from scm_maprelation where tgtid in (" + aTgtIDs + ") and RelationKey='"
				+ relationKey + "'";
		return aContext.executeSQL(sql);
	}

	/**
	 * Same as the target-ID lookup but matches SrcID; used for the downstream direction.
	 */
	@SneakyThrows
	private static BKRowSet queryRelationsBySrcIds(MBillContext aContext,
			MapMetaLinkedRelation relation, String aSrcIDs) {
		String sql = "select * from scm_maprelation where srcid in (" + aSrcIDs + ") and RelationKey='"
				+ relation.getKey() + "'";
		return aContext.executeSQL(sql);
	}

	/**
	 * 按目标ID查询关系数据
	 * @param aContext
	 * @param aMetaRelation
	 * @param cache
	 * @param aTgtIDs
	 * @return
	 */
	private static BKRowSet queryTgtRelationRows(MBillContext aContext,
			MapMetaLinkedRelation aMetaRelation, MapRelationCache cache, String aTgtIDs) {
		BKRowSet rstTT = MapDataManager.buildRelationRowSet(aContext, aMetaRelation,
				aTgtIDs, cache, true);
		return rstTT;
	}

	/**
	 * Downstream direction: the IDs are source IDs, so buildRelationRowSet filters on the
	 * source-ID column of the target table.
	 */
	private static BKRowSet querySrcRelationRows(MBillContext aContext,
			MapMetaLinkedRelation aMetaRelation, MapRelationCache cache, String aSrcIDs) {
		BKRowSet rstTT = MapDataManager.buildRelationRowSet(aContext, aMetaRelation,
				aSrcIDs, cache, false);
		return rstTT;
	}

	/**
	 * Builds rows shaped like scm_maprelation from the mapped tables themselves in two queries:
	 * first the target table (alias TT) gives TgtBillID, TgtID, SrcID, FocusValue and RelationKey,
	 * then the source table (alias TS) is queried for the SrcIDs found;
	 * MapRelationCache.updateSrcValues combines both results.
	 */
	@SneakyThrows
	private static BKRowSet buildRelationRowSet(MBillContext aContext, MapMetaLinkedRelation relation, String aIds,
			MapRelationCache cache, boolean aTgtQry) {
		DataMapPrimaryInfo mainInfo = relation.getPushPrimaryInfo();
		// Any missing piece of primary info returns null; mergeRelationRows ignores null and
		// joinColumnValues turns it into "".
		if (mainInfo == null)
			return null;
		if (mainInfo.getTgtPrimaryField() == null)
			return null;
		if (mainInfo.getSrcIDOnTgtField() == null)
			return null;

		String srcTableName = mainInfo.primarySrcTableName;
		if (mainInfo.isPrimarySqlSource()) {
			if (BillNormal.IsFormula(srcTableName)) {
				srcTableName = VarUtil.toString(aContext.evaluate(srcTableName, ""));
			}
			// Here the select is wrapped without an alias because " TS" is appended when the
			// source query is built below.
			if (srcTableName.trim().toLowerCase().startsWith("select ")) {
				srcTableName = "(" + srcTableName + ")";
			} else if (srcTableName.trim().toLowerCase().startsWith("(")) {
				srcTableName = StringUtil.mid(srcTableName, 0, srcTableName.lastIndexOf(")") + 1);
			}
		}

		String tgtTableName = mainInfo.primaryTgtTableName;
		String srcPrimaryField = mainInfo.getSrcPrimaryColumnName();
		String tgtPrimaryField = mainInfo.tgtPrimaryColumnName;
		String srcIDField = mainInfo.getSrcIDOnTgtField().getDBColumnName();

		String srcFocusField = null;
		String tgtFocusField = null;
		if (mainInfo.getTgtFocusField() != null) {
			tgtFocusField = mainInfo.getTgtFocusField().getDBColumnName();
			srcFocusField = mainInfo.getSrcFocusColumnName();
		}

		String relationKeyOnTgt = null;
		if (mainInfo.relationKeyOnTgt != null) {
			relationKeyOnTgt = mainInfo.relationKeyOnTgt.getDBColumnName();
		}

		// The column aliases below are the names mergeRelationRows reads, so they must match
		// scm_maprelation's column names.
		final String srcTableAlia = "TS";
		final String tgtTableAlia = "TT";

		String SrcBillID = "SrcBillID"; //源单据ID别名为:SrcBillID
		String TgtBillID = "TgtBillID";
		String SrcID = "SrcID";			//源单据明细ID别名为:SrcID
		String TgtID = "TgtID";
		String FocusValue = "FocusValue";
		String SrcFocusValue = "SrcFocusValue";
		String RelationKey = "RelationKey";
		String NodeType = "nodetype";
		String RelationID = "relationid";
		StringBuilder sbSql = new StringBuilder();
		// Columns with no value on the target side are filled with constants, e.g. "select 0 as
		// relationid,0 as nodetype,0 as SrcBillID,0.0 as SrcFocusValue,TT.billid as
		// TgtBillID,TT.<pk> as TgtID,TT.<srcid> as SrcID".
		sbSql.append("select ")
			 .append("0 as ").append(RelationID).append(",")
			 .append("0 as ").append(NodeType).append(",")
			 .append("0 as ").append(SrcBillID).append(",")
			 .append("0.0 as ").append(SrcFocusValue).append(",")
			 .append(tgtTableAlia).append(".").append("billid as ").append(TgtBillID).append(",")
			 .append(tgtTableAlia).append(".").append(tgtPrimaryField).append(" as ").append(TgtID).append(",")
			 .append(tgtTableAlia).append(".").append(srcIDField).append(" as ").append(SrcID);
		
		// Without a target focus field, FocusValue is a constant 0.0 for every row.
		if (tgtFocusField == null) {
			sbSql.append(",").append("0.0 as ").append(FocusValue);
		} else {
			sbSql.append(",").append(tgtTableAlia).append(".").append(tgtFocusField).append(" as ")
			.append(FocusValue);
		}
		
		sbSql.append(",");
		// Without a relation-key column every row gets this relation's key as a literal; with one,
		// each row carries its own key, and mergeRelationRows's filter keeps only rows of the
		// relation being merged.
		if (relationKeyOnTgt == null) {
			sbSql.append("'");
			sbSql.append(relation.getKey());
			sbSql.append("' as ");
		} else {
			sbSql.append(tgtTableAlia).append(".").append(relationKeyOnTgt).append(" as ");
		}
		
		sbSql.append(RelationKey).append(" from ")
		.append(tgtTableName).append(" ").append(tgtTableAlia).append(" where ");
		// aTgtQry selects the column that the IDs are matched against: the target primary column
		// for upward lookups, the source-ID column for downward ones.
		if (aTgtQry)
			sbSql.append(tgtTableAlia).append(".").append(tgtPrimaryField).append(" in (").append(aIds).append(")");
		else
			sbSql.append(tgtTableAlia).append(".").append(srcIDField).append(" in (").append(aIds).append(")");

		String tgtSql = sbSql.toString();
		BKRowSet tgtRst = cache.getRowSet(tgtSql);

		// When no target row has a positive source ID the target rows are returned as they are;
		// their SrcBillID is the constant 0, so mergeRelationRows's SrcBillID>0 filter keeps none
		// of them.
		String SrcIDs = joinColumnValues(tgtRst, "SrcID");
		if (SrcIDs == null || SrcIDs.length() == 0) {
			return tgtRst;
		}

		boolean isByConstValue = false;
		String fs_fieldKey = cache.getRelevantColumns(relation.SrcBillKey, srcTableName);
		// When the cache gives no relevant source columns, a constant 0.0 takes their place in the
		// source select.
		if (fs_fieldKey == null || fs_fieldKey.length() == 0) {
			isByConstValue = true;
		}
		sbSql = new StringBuilder().append("select ").append(srcTableAlia).append(".").append("billid as ")
				.append(SrcBillID).append(",").append(srcTableAlia).append(".").append(srcPrimaryField).append(" as ")
				.append(SrcID).append(",").append(isByConstValue ? "0.0" : fs_fieldKey).append(" from ").append(srcTableName)
				.append(" ").append(srcTableAlia).append(" where ").append(srcTableAlia).append(".").append(srcPrimaryField)
				.append(" in (").append(SrcIDs).append(")");
		String sBillql = sbSql.toString();
		// 源表与目标表查询组合后的结果按两条语句缓存
		String sBillKey = sBillql.toLowerCase() + ":" + tgtSql.toLowerCase();
		if (cache.valueCache.containsKey(sBillKey)) {
			return (BKRowSet) cache.valueCache.get(sBillKey);
		}

		// srcFocusField is null when the relation has no target focus field; updateSrcValues
		// receives the source rows, the target rows and that field.
		BKRowSet srcRst = MapRelationCache.updateSrcValues(cache.getRowSet(sBillql), cache.getRowSet(tgtSql), srcFocusField);
		cache.valueCache.put(sBillKey, srcRst);
		return srcRst;
	}

	@SneakyThrows
	private static void mergeRelationRows(BKRowSet aRstTT, MapData aMapData, String relationKey) {
		if (aRstTT == null)
			return;
		// Only rows of this relation with positive SrcID and SrcBillID are taken; e.g. a row with
		// SrcBillID 0 from an unresolved source lookup is skipped.
		aRstTT.setFilter("RelationKey='" + relationKey + "' and " + "SrcID" + ">0 and " + "SrcBillID" + ">0");
		// Deleted rows stay visible so they still produce items, which then carry the delete
		// status used by genSqlsByMapData.
		aRstTT.bkSetShowDeleted(true);
		aRstTT.bkFirst();
		for (int i = 0; i < aRstTT.bkSize(); i++) {
			MapItem item = null;
			int tgtID = aRstTT.bkGetInt("TgtID");
			// The first row for a TgtID creates the item; a later row for the same TgtID
			// overwrites its source, key and focus fields in place but keeps its status.
			if (!aMapData.containsPriamryID(tgtID)) {
				int srcID = aRstTT.bkGetInt("SrcID");
				tgtID = aRstTT.bkGetInt("TgtID");
				int srcBillID = aRstTT.bkGetInt("SrcBillID");
				int tgtBillID = aRstTT.bkGetInt("TgtBillID");
				int nodeType = aRstTT.bkGetInt("NodeType");
				String rlkey = aRstTT.bkGetString("RelationKey");
				BigDecimal value = aRstTT.bkGetBigDecimal("FocusValue");
				BigDecimal srcvalue = aRstTT.bkGetBigDecimal("SrcFocusValue");

				item = new MapItem(srcID, tgtID, srcBillID, tgtBillID, rlkey, nodeType);
				item.setFocusValue(value);
				item.srcFocusValue = srcvalue;
				// The rowset flag is matched against the OperateType names ignoring case, so
				// "DELETE" gives delete; any other flag, including an empty one, gives none.
				String status = aRstTT.getRowSetFlag();
				if (OperateType.delete.toString().equalsIgnoreCase(status)) {
					item.status = OperateType.delete;
				} else if (OperateType.update.toString().equalsIgnoreCase(status)) {
					item.status = OperateType.update;
				} else if (OperateType.insert.toString().equalsIgnoreCase(status)) {
					item.status = OperateType.insert;
				} else {
					item.status = OperateType.none;
				}
				aMapData.addMapItem(item, true);
			} else {
				// in refresh data, the operation type don't need update.
				item = aMapData.getMapItem(tgtID);
				item.srcBillID = aRstTT.bkGetInt("SrcBillID");
				item.srcID = aRstTT.bkGetInt("SrcID");
				item.relationKey = aRstTT.bkGetString("RelationKey");
				// Resetting nodeType to 0 turns an item that was first created as a parent
				// placeholder (nodeType 1) into a normal link node once its own relation row is
				// seen.
				item.nodeType = 0;
				item.setFocusValue(aRstTT.bkGetBigDecimal("FocusValue"));
				item.srcFocusValue = aRstTT.bkGetBigDecimal("SrcFocusValue");
			}

			// 源节点不存在时补一个父节点
			MapItem parentItem = aMapData.getMapItem(item.getSrcID());
			if (parentItem == null) {
				// The placeholder has source 0, target equal to the child's source ID, both bill
				// IDs set to the child's source bill, nodeType 1 and the child's source focus
				// value; e.g. a row 10 (bill 3) to 20 (bill 5) yields item 20 and placeholder (0,
				// 10, 3, 3, key, 1).
				parentItem = new MapItem(0, item.getSrcID(), item.getSrcBillID(), item.getSrcBillID(),
						item.getRelationKey(), 1);
				parentItem.setFocusValue(item.getSrcFocusValue());
				aMapData.addMapItem(parentItem, true);
			}
			// Linking both ways keeps the child's srcID equal to its parent's primary ID, which
			// applyFeedBackToTargets relies on when it climbs through getParent.
			parentItem.addChildID(item.getPrimaryID());
			item.srcID = parentItem.getPrimaryID();
			aRstTT.bkNext();
		}
	}

	/**
	 * 获取行集对象指定列中大于0的值以逗号隔开的字符串, 没有值时返回null
	 * @param doc RowSet集合对象
	 * @param columnKey 指定列的KEY
	 * @return
	 */
	@SneakyThrows
	private static String joinColumnValues(BKRowSet doc, String columnKey) {
		if (doc == null) {
			return "";
		}
		String items = "";
		// The rowset status is saved before the cursor is moved and put back on both return paths,
		// so callers find the rowset as it was.
		String dstr = doc.getRowSetStatus();
		doc.bkFirst();
		for (int i = 0; i < doc.bkSize(); i++) {
			int value = doc.bkGetInt(columnKey);
			if (value > 0) {
				items += "," + value;
			}
			doc.bkNext();
		}

		if (items.length() == 0) {
			doc.setRowSetStatus(dstr);
			return null;
		}
		// Drops the leading comma that each appended value brings.
		items = StringUtil.mid(items, 1);
		doc.setRowSetStatus(dstr);
		return items;
	}

	/**
	 * Appends SQL for changed items to cmds without running it: a deleted root gets its own delete
	 * by tgtid and relation key, other deleted items share one delete by tgtid alone, inserted
	 * items get an insert, updated items get an update keyed by TgtID and RelationKey, and items
	 * with status none produce nothing.
	 */
	public static void genSqlsByMapData(MBillContext context, MapData mapData, DBCommands cmds)
			throws Throwable {
		if (mapData == null)
			return;
		String sIds = "";
		// Column order here must match the order of the values in the insert below.
		String cmd = "SrcID,TgtID,SrcBillID,TgtBillID,SrcFocusValue,FocusValue,RelationKey,NodeType";
		for (Map.Entry it : (Set<Map.Entry>) mapData.entrySet()) {
			MapItem aItem = (MapItem) it.getValue();
			MapMetaLinkedRelation map = context.getMetaRelation(aItem.getRelationKey());
			if (map == null || map.isRelationFromBill()) { // 单据内生成的关系不需要生成映射关系
				continue;
			}

			// Deletion is tested first, so an item flagged both deleted and inserted only ever
			// produces a delete.
			if (aItem.isDeleted()) {
				if (aItem.isRoot()) {
					cmds.add("delete from scm_maprelation where tgtid=" + aItem.getPrimaryID() + " and RelationKey='"
							+ aItem.getRelationKey() + "'");
				} else {
					sIds += "," + aItem.getPrimaryID();
				}

				continue;
			}
			if (aItem.isInserted()) {
				String cmd2 = "insert into scm_maprelation (" + cmd + ") values (" + aItem.getSrcID() + ","
						+ aItem.getTgtID() + "," + aItem.getSrcBillID() + "," + aItem.getTgtBillID() + ","
						+ aItem.getSrcFocusValue() + "," + aItem.getFocusValue() + "," + "'" + aItem.getRelationKey()
						+ "'" + "," + aItem.getNodeType() + ")";
				cmds.add(cmd2);
				continue;
			}
			if (aItem.status == OperateType.update) {
				String cmd2 = "update scm_maprelation set SrcID=" + aItem.getSrcID() + ",TgtID=" + aItem.getTgtID()
						+ ",SrcBillID=" + aItem.getSrcBillID() + ",TgtBillID=" + aItem.getTgtBillID() + ",FocusValue="
						+ aItem.getFocusValue() + "," + "SrcFocusValue=" + aItem.getSrcFocusValue() + ",NodeType="
						+ aItem.getNodeType() + " where TgtID=" + aItem.getTgtID() + " and RelationKey='"
						+ aItem.getRelationKey() + "'";
				cmds.add(cmd2);
				continue;
			}
		}
		// Non-root deletions are batched, e.g. items 20 and 21 give "delete from scm_maprelation
		// where tgtid in (20,21)".
		if (sIds.length() > 0) {
			sIds = StringUtil.mid(sIds, 1);
			cmds.add("delete from scm_maprelation where tgtid in (" + sIds + ")");
		}
	}

	/**
	 * 判断选单单据的数据是否已经被下推过
	 * @param context
	 * @param billDoc
	 * @param mapInfo
	 * @return
	 */
	@SneakyThrows
	public static boolean canBillBeChanged(MBillContext context, BillDocument billDoc, String mapInfo) {
		// mapInfo is parsed into a main relation key plus the list of relation keys, each with its
		// own target field and condition.
		MultiMapInfo info = new MultiMapInfo(mapInfo);
		MapMetaLinkedRelation relation = context.getMetaRelation(info.getMainRelationKey());

		// 1,如果找不到当前的关系
		if (relation == null) {
			return true;
		}

		// 2, 如果选单单据不是主要关系的源单据
		if (billDoc.getMetaKey().equalsIgnoreCase(relation.SrcBillKey) == false) {
			return true;
		}

		DataMapPrimaryInfo mainInfo = relation.getPushPrimaryInfo();
		if (mainInfo == null) {
			return true;
		}

		int srcTableIndex = mainInfo.getPrimarySrcTableIndex();
		if (srcTableIndex == -1) {
			return true;
		}

		// The one-level map data is loaded once and stored on the document, so later calls reuse
		// it.
		MapData mapData = billDoc.getMapData();
		if (mapData == null) {
			mapData = MapDataManager.getBillMapData(context, billDoc.getMetaKey(), billDoc.getBillID(), 1);
			billDoc.setMapData(mapData);
		}

		// 保存原来的 billDoc, 然后临时设置为源单据, 相应公式能正常计算.
		BillDocument billDocTmp;
		billDocTmp = context.getBillDoc();
		// The document under test becomes the context's current document so that field formulas
		// evaluate against it; each return below puts the saved one back.
		context.setBillDoc(billDoc);

		srcTableIndex = mainInfo.getPrimarySrcTableIndex();
		List<IMapDataRowAccess> srcRowAccess = new Vector<IMapDataRowAccess>();

		IMapDataRowAccess rowAccessBase;
		MapDocumentExpEval exp = new MapDocumentExpEval(context, billDoc);

		BillDocumentMapDataProvider rowAccess = new BillDocumentMapDataProvider(
				billDoc, exp);

		// Fills srcRowAccess with the source-table rows that match each relation's target-field
		// condition, tagged with that relation's key.
		for (String rly : (List<String>) info.relationKeys) {
			rowAccess.getRowAccessByCondition(srcTableIndex, info.getTargetField(rly),
					srcRowAccess, rly);
		}
		ITreeFieldController treeCtrl = relation.getSrcTreeFieldController();
		String curKeys = null;
		for (int i = 0, cnt = srcRowAccess.size(); i < cnt; i++) {
			rowAccessBase = srcRowAccess.get(i);
			curKeys = rowAccessBase.getRelationKey();

			// 比较两个关系的源单据的主表定义的数据源是否一样,不一样说明是从两个单据带出来的数据的.
			MapMetaLinkedRelation curRelation = context.getMetaRelation(curKeys);
			DataMapPrimaryInfo curInfo = curRelation.getPushPrimaryInfo();

			// A row whose relation uses the same source table as the main relation is judged by
			// its own max-push value; e.g. a value of 3 means it was already pushed.
			if (curInfo.getPrimarySrcTableIndex() == mainInfo.getPrimarySrcTableIndex()) {
				BigDecimal pushBigValue = VarUtil.toBigDecimal(rowAccessBase
						.getValueAt(curInfo.getMaxPushValue(), false));
				if (pushBigValue.compareTo(BigDecimal.ZERO) > 0) {
					// have merge
					context.setBillDoc(billDocTmp);
					return true;
				}
				continue;
			}

			// Rows from a different source table are traced back through the document's tree to
			// the rows of that relation's own source table before their push values are checked.
			TreeDataBuilder treeBuilder = new TreeDataBuilder(billDoc);
			NodeTree tree = treeBuilder.getTree();
			List<IMapDataRowAccess> curRowAccess = new Vector<IMapDataRowAccess>();
			String conditonValue = info.getCondition(curKeys);
			int id = VarUtil.toInt(rowAccessBase.getValueAt(mainInfo.getSrcPrimaryFieldKey(), false));
			String conditonValue2;
			// With an explicit condition the filter is "<condition>=<id>", e.g. "fid=42"; without
			// one the tree-collected values are wrapped as "Or(...)", or passed on unchanged when
			// empty.
			if (conditonValue != null) {
				conditonValue2 = conditonValue + "=" + id;
			} else {
				conditonValue2 = tree.collectValues(id,
						treeCtrl.getCurLinkField(curInfo.getPrimarySrcTableIndex())
								.getKey());
				if (conditonValue2 != null && conditonValue2.length() > 0) {
					conditonValue2 = "Or(" + conditonValue2 + ")";
				}
			}
			rowAccess.getRowAccessByCondition(
					curInfo.getPrimarySrcTableIndex(), conditonValue2,
					curRowAccess, curKeys);
			IMapDataRowAccess curAccess;
			BigDecimal pushBigValue;
			for (int j = 0, cnt2 = curRowAccess.size(); j < cnt2; j++) {
				curAccess = curRowAccess.get(j);
				pushBigValue = VarUtil.toBigDecimal(curAccess.getValueAt(
						curInfo.getMaxPushValue(), false));
				if (pushBigValue.compareTo(BigDecimal.ZERO) > 0) {
					// has merge
					context.setBillDoc(billDocTmp);
					return true;
				}
			}
		}
		// Reached only when no examined row had a positive push value.
		context.setBillDoc(billDocTmp);
		return false;
	}

	/**
	 * 应用自定义创建单据配置的表头及明细字段值
	 * 
	 * @param tgtBillDoc
	 * @param info
	 * @param mainInfo
	 */
	@SneakyThrows
	public static void applyAutoCreateValues(BillDocument tgtBillDoc, MapAutoCreateBillInfo info, DataMapPrimaryInfo mainInfo) {
		// 先设置表头值
		MapAutoCreateDtlInfo headerInfo;
		headerInfo = info.getDtlInfo(-1);
		if (headerInfo != null) {
			for (Map.Entry itemValue : (Set<Map.Entry>) headerInfo.tgtFieldValues.entrySet()) {
				tgtBillDoc.SetFieldValueByKey((String) itemValue.getKey(), itemValue.getValue());
			}
		}

		int primaryIndex = -1;
		if (mainInfo != null) {
			primaryIndex = mainInfo.getPrimaryTgtTableIndex();
		}
		// Without a primary target table only the header values are applied.
		if (primaryIndex == -1) {
			return;
		}
		BillMetaField dbColumnTgtID = mainInfo.getTgtPrimaryField();
		if (dbColumnTgtID == null) {
			return;
		}
		MapData mapData = tgtBillDoc.getMapData();
		MapItem leftItem;
		MapAutoCreateDtlInfo autoItem;
		BKRowSet rstTarget = tgtBillDoc.getRst(primaryIndex);
		rstTarget.bkFirst();
		int value;
		// Values are written while the cursor rests on the current target row, and every path
		// through the loop advances the cursor exactly once.
		for (int i = 0; i < rstTarget.bkSize(); i++) {
			value = rstTarget.bkGetInt(dbColumnTgtID.getDBColumnName());
			leftItem = mapData.getMapItem(value);
			autoItem = info.getDtlInfo(leftItem.getSrcID());
			if(autoItem == null){
				rstTarget.bkNext();
				continue;
			}
			if(autoItem.tgtFieldValues == null){
				rstTarget.bkNext();
				continue;
			}
			for (Map.Entry itemValue : (Set<Map.Entry>) autoItem.tgtFieldValues.entrySet()) {
				tgtBillDoc.SetFieldValueByKey((String) itemValue.getKey(), itemValue.getValue());
			}
			rstTarget.bkNext();
		}
	}
	
	/**
	 * 对指定单据对象执行相关关系的拆分及合并的反馈更新处理
	 * @param context 上下文环境
	 * @param srcDoc 源单据对象
	 * @throws Throwable
	 */
	public static void doBillFeedback(MBillContext context, BillDocument srcDoc) throws Throwable {
		MapData srcMapData = srcDoc.getMapData();
		String srcMetaKey = srcDoc.getMetaKey();
		RefParameter<String> relationKeys = new RefParameter<String>("");
		HashMap<String, MapMetaFeedBackBill> feedKeyHash = new HashMap<String, MapMetaFeedBackBill>();
		MapDataManager.collectFeedBackBills(context, srcDoc, srcMetaKey, feedKeyHash, false, relationKeys);
		// Either no feedback bill applies or no changed row carried IDs, so there is nothing to
		// push.
		if (feedKeyHash.size() == 0 || relationKeys.getValue().length() == 0) {
			return;
		}

		MapData newTgtMapData = new MapData();
		loadTargetRelationItems(context, relationKeys.getValue(), newTgtMapData);
		// srcDoc's items override the statuses of freshly loaded items with the same ID, so links
		// already flagged deleted in memory are treated as deleted.
		mergeMapData(srcMapData, newTgtMapData);

		applyFeedBackToTargets(context, srcDoc, newTgtMapData, feedKeyHash);
	}

	/**
	 * For each relation in which srcMetaKey is the target, registers under
	 * "relationKey@feedBillKey" the feedback bills whose condition holds, and in normal mode also
	 * builds relationKeys as "R1:7,9;R2:4" from the changed rows; with isCheckDownData set, only
	 * the reversed condition is tested and relationKeys is left untouched.
	 */
	@SneakyThrows
	private static void collectFeedBackBills(MBillContext context, BillDocument srcDoc, String srcMetaKey,
			HashMap<String, MapMetaFeedBackBill> feedKeyHash, boolean isCheckDownData,
			RefParameter<String> relationKeys) {

		MapMetaData metaData = context.getMapMetaData();
		MapMetaLinkedRelation relamap;
		DataMapPrimaryInfo mainInfo;
		ArrayList<MapMetaRelation> arrRelations = metaData.getRelevantRelationAsTgt(srcMetaKey);
		if (arrRelations == null) {
			return;
		}

		String curValue;
		MapDocumentExpEval exp = new MapDocumentExpEval(context, srcDoc);

		for (MapMetaRelation relation : arrRelations) {
			relamap = context.getMetaRelation(relation.getKey());
			mainInfo = relamap.getPushPrimaryInfo();

			if (mainInfo == null || !mainInfo.hasPrimary()) {
				continue;
			}

			MapMetaFeedBackBillCollection feedBills = relamap.getFeedBackBills();
			RefParameter<String> feedTgtIds = new RefParameter<String>("");
			for (MapMetaFeedBackBill feedBill : feedBills.Elements.values()) {
				Boolean lastReverse;
				boolean featFlag = false;
				boolean featFlag1 = false;

				curValue = feedBill.FeedBackCondition;

				// In check-down mode featFlag stays false, so registration depends only on the
				// reversed evaluation.
				if (isCheckDownData == false && exp.evaluateBoolean(curValue, "")) {
					featFlag = true;
				}

				lastReverse = srcDoc.getReverseValue();
				// The condition is evaluated a second time with the document's reverse value set
				// to true, and the previous setting is restored straight afterwards.
				srcDoc.setReverseValue(true);
				featFlag1 = exp.evaluateBoolean(curValue, "");
				srcDoc.setReverseValue(lastReverse);

				if (featFlag || featFlag1) {
					if (isCheckDownData == false) {
						boolean hasFeedIds = false;
						MapMetaSourceTableCollection FeedBackSourceTables = feedBill.getFeedBackSourceTables();
						if (FeedBackSourceTables != null) {
							MapMetaTargetTable metaTgtTable;
							MapMetaTargetTableCollection metaTgtTables;

							BillMetaLinkedTable metaTable = srcDoc.getMetaTable();
							MapMetaFieldEdgeCollection edges;
							MapMetaFieldEdge metaFld;

							BKRowSet rstSrc;
							String srctmp;
							BKRowSet rstSrc2;

							String FeedBackTableIds = feedTgtIds.getValue();
							rstSrc2 = srcDoc.getRst(mainInfo.getPrimaryTgtTableIndex());
							for (MapMetaSourceTable metaSourceTable : FeedBackSourceTables.values()) {
								metaTgtTables = metaSourceTable.getMapTargetTables();

								for (Iterator tgtIt = metaTgtTables.values().iterator(); tgtIt.hasNext();) {
									metaTgtTable = (MapMetaTargetTable) tgtIt.next();
									edges = metaTgtTable.getMapFieldEdges();

									for (Iterator edgeIt = edges.values().iterator(); edgeIt.hasNext();) {
										metaFld = (MapMetaFieldEdge) edgeIt.next();
										srctmp = metaFld.SrcKey;
										rstSrc = rstSrc2;
										BillMetaField metaSrcField = null;

										// The rowset used is the one that holds the edge's source
										// field; a source key that is not a field falls back to
										// the primary target rowset.
										if (metaTable.MetaFields.exists(srctmp)) {
											metaSrcField = metaTable.MetaFields.Item(srctmp);
											rstSrc = srcDoc.getRst(metaSrcField.getDBLocation());
										}
										String oldstate1 = rstSrc.getRowSetStatus();
										String oldstate2 = rstSrc2.getRowSetStatus();
										rstSrc.bkSetShowDeleted(true);
										rstSrc2.bkSetShowDeleted(true);
										rstSrc.bkFirst();
										rstSrc2.bkFirst();
										String SMetaTgtId = mainInfo.tgtPrimaryColumnName;
										String colSrcId = mainInfo.getSrcIDOnTgtField() == null ? null : mainInfo.getSrcIDOnTgtField().getDBColumnName();

										for (int j = 0; j < rstSrc.bkSize(); j++) {
											// 只处理有变更标记的行
											if (!"".equals(rstSrc.getRowSetFlag())) {
												int tgtID = 0;
												// k is the source ID stored on the primary target
												// row; both it and the target ID must be positive
												// for the row to count.
												int k = colSrcId == null ? 0 : rstSrc2.bkGetInt(colSrcId);
												// For an ordinary updated row the target ID is taken
												// only when the field's text actually changed (e.g.
												// "5" to "6"); deleted or inserted rows, or rows of
												// an unknown field, are always taken.
												if (!rstSrc.rowDeleted() && !rstSrc.rowInserted() && metaSrcField != null) {
													if (rstSrc.rowUpdated()) {
														String newV = VarUtil.toString(rstSrc.bkGetObject(metaSrcField.getDBColumnName(),
																false));
														String oldV = VarUtil.toString(rstSrc
																.bkGetObject(metaSrcField.getDBColumnName(), true));
														if (oldV.equals(newV) == false) {
															tgtID = rstSrc2.bkGetInt(SMetaTgtId);
														}
													}
												} else {
													tgtID = rstSrc2.bkGetInt(SMetaTgtId);
												}

												if (k > 0 && tgtID > 0) {
													// An ID is appended only when the list does not
													// already contain it, so repeated edges over the
													// same row add it once.
													if (StringUtil.instr(FeedBackTableIds, tgtID + "", ",") == false) {
														FeedBackTableIds = FeedBackTableIds + "," + tgtID;
														feedTgtIds.setValue(FeedBackTableIds);
													}
												}
											}
											rstSrc.bkNext();
										}

										rstSrc.setRowSetStatus(oldstate1);
										rstSrc2.setRowSetStatus(oldstate2);
									}
								}
							}
							hasFeedIds = feedTgtIds.getValue().length() > 0;
						}

						if (hasFeedIds == false) {
							continue;
						}
					}
					// Only bills that passed the condition and, in normal mode, found changed IDs
					// are registered.
					feedKeyHash.put(relation.getKey() + "@" + feedBill.getKey(), feedBill);
				}

			}
			if (isCheckDownData == false) {
				curValue = feedTgtIds.getValue();
				if (curValue.length() > 0) {
					curValue = StringUtil.mid(curValue, 1);
					// The leading comma of the ID list is cut here and the leading ';' of the
					// whole spec below, e.g. ";R1:7,9" becomes "R1:7,9".
					relationKeys.setValue(relationKeys.getValue() + ";" + relation.getKey() + ":" + curValue);
				}
			}
		}
		if (isCheckDownData == false) {
			curValue = relationKeys.getValue();
			if (relationKeys.getValue().length() > 0) {
				curValue = StringUtil.mid(curValue, 1);
				relationKeys.setValue(curValue);
			}
		}
	}

	/**
	 * 删除源单据时对目标单据的相应字段执行反馈处理.
	 * 
	 * @param context
	 * @param srcDoc
	 * @throws Throwable
	 */
	public static void deleteBillFeedBack(MBillContext context, BillDocument srcDoc) throws Throwable {
		MapData mapData = srcDoc.getMapData();
		String srcMetaKey = srcDoc.getMetaKey();
		int srcBillID = srcDoc.getBillID();

		MapData downMapData = new MapData();
		BillDocument fromDoc = context.getBillDoc();

		BKRowSet rst;
		int i, j;
		String sDtIds = "";
		// Table 0 is skipped; every other table with a billdtlid column contributes its detail
		// IDs, deleted rows included.
		for (i = 1; i < fromDoc.getMetaTable().GetTableCount(); i++) {
			rst = fromDoc.getRst(i);
			if (rst == null || !rst.existColumn("billdtlid")) {
				continue;
			}
			String tt = rst.getRowSetStatus();
			rst.bkSetShowDeleted(true);
			rst.bkFirst();
			for (j = 0; j < rst.bkSize(); j++) {
				sDtIds += "," + rst.bkGetInt("billdtlid");
				rst.bkNext();
			}
			rst.setRowSetStatus(tt);
		}
		// The bill ID is placed in front of the comma-led detail list, e.g. bill 100 with details
		// 101 and 102 gives "100,101,102"; with no details the list is just "100".
		sDtIds = fromDoc.getBillID() + sDtIds;
		// 首先查询所有相关联的下层依赖单据,判断是否做过合并拆分.
		collectDownstreamItems(context, context.getBillDoc().getMetaKey(), sDtIds, downMapData, 1, 2,
				new MapRelationCache(context));
		if (downMapData.size() != 0) {
			ArrayList<MapItem> curSrcitems = downMapData.getMapItemsBySrcBillID(srcBillID);
			if (curSrcitems != null) {
				// Any downstream link whose source bill is this document blocks the delete.
				throw new Throwable("当前单据已经做过映射,无法删除,请删除目标单据后再试!");
			}
		}

		RefParameter<String> feedTgtIds = new RefParameter<String>("");
		HashMap<String, MapMetaFeedBackBill> feedKeyHash = new HashMap<String, MapMetaFeedBackBill>();

		// Check-down mode registers feedback bills by the reversed condition only and collects no
		// IDs.
		MapDataManager.collectFeedBackBills(context, srcDoc, srcMetaKey, feedKeyHash, true, feedTgtIds);
		if (feedKeyHash.size() == 0) {
			return;
		}
		MapRelationCache cache = new MapRelationCache(context);
		MapData newTgtMapData = new MapData();
		collectSourceMapItems(context, srcMetaKey, srcBillID, newTgtMapData, cache);
		mergeMapData(mapData, newTgtMapData);
		if (newTgtMapData.size() == 0)
			return;

		ArrayList<MapItem> curSrcitems = newTgtMapData.getMapItemsBySrcBillID(srcBillID);

		if (curSrcitems != null) {
			throw new Throwable("当前单据已经做过映射,无法删除,请删除目标单据后再试!");
		}

		// Links that target this document are flagged deleted so that applyFeedBackToTargets
		// treats their current values as absent and only the old values are taken off.
		ArrayList<MapItem> items = filterItemsByTgtBill(srcBillID, newTgtMapData);
		for (MapItem item : items) {
			item.setFlagDeleted();
		}

		applyFeedBackToTargets(context, srcDoc, newTgtMapData, feedKeyHash);
		// Runs only after the feedback has been applied.
		context.executeSQL("delete from scm_maprelation where tgtbillid=" + srcBillID);
	}

	/**
	 * 根据反馈公式配置对目标单据进行更新.
	 * @param context mid上下文环境对象
	 * @param srcDoc 源单据对象
	 * @param newTgtMapData 合并及拆分表后的集合
	 * @param feedKeyHash 反馈关系相关关系
	 */
	@SneakyThrows
	private static void applyFeedBackToTargets(MBillContext context, BillDocument srcDoc, MapData newTgtMapData,
			HashMap<String, MapMetaFeedBackBill> feedKeyHash) {
		BillDocument tmpcontextDoc = context.getBillDoc();
		EntryRegistry entryRegistry = new EntryRegistry();
		int srcBillID = srcDoc.getBillID();
		// Only normal link nodes (nodeType 0) that target srcDoc are considered; parent
		// placeholders are left out.
		ArrayList<MapItem> mapitems = filterItemsByTgtBill(srcBillID, newTgtMapData);
		ArrayList<MapItem> items;
		String[] strs;
		MapMetaFeedBackBill feedBill;
		String relationKey;
		String fstr;
		for (Map.Entry<String, MapMetaFeedBackBill> it : feedKeyHash.entrySet()) {
			strs = StringUtil.split(it.getKey(), "@");
			relationKey = strs[0];
			feedBill = it.getValue();
			fstr = feedBill.getKey();
			items = mapitems;
			MapItem leftItem;
			for (MapItem rightItem : items) {
				leftItem = rightItem;
				if (relationKey.equalsIgnoreCase(rightItem.getRelationKey()) == false) {
					continue;
				}
				while (leftItem.isRoot() == false) {
					MapMetaLinkedRelation mrelation = context.getMetaRelation(leftItem.getRelationKey());
					// 如果是当前源单据的关系,添加进需要执行后续公式的单据键值集合中
					if (mrelation.SrcBillKey.equalsIgnoreCase(fstr)) {
						// When the starting link itself matches, its own source IDs are recorded;
						// when a parent matched, that parent's source IDs are recorded instead, so
						// the entry points at the document the feedback bill names.
						if (rightItem == leftItem) {
							entryRegistry.addEntry(fstr, rightItem.getRelationKey(), leftItem.getRelationKey(), 
									rightItem.getTgtID(), rightItem.getTgtBillID(),
									rightItem.getSrcID(), rightItem.getSrcBillID());
							break;
						} else if (leftItem.isRoot()) { // 也就是上层单据为根节点
							entryRegistry.addEntry(fstr, rightItem.getRelationKey(), leftItem.getRelationKey(), 
									rightItem.getTgtID(), rightItem.getTgtBillID(),
									leftItem.getTgtID(), leftItem.getSrcBillID());
							break;
						} else {
							entryRegistry.addEntry(fstr, rightItem.getRelationKey(), leftItem.getRelationKey(),
									rightItem.getTgtID(), rightItem.getTgtBillID(),
									leftItem.getSrcID(), leftItem.getSrcBillID());
							break;
						}
					}
					MapItem p = null;
					// A missing parent ends the climb without recording anything for this link.
					p = newTgtMapData.getMapItem(leftItem.getParent());
					if (p == null) {
						break;
					}
					leftItem = p;
				}
			}
		}

		{// 反馈处理
			MapDocumentExpEval exp = new MapDocumentExpEval(context, srcDoc);
			KeyGroupInfo groupInfo;

			for (Map.Entry it : (Set<Map.Entry>) entryRegistry.entries.entrySet()) {
				groupInfo = (KeyGroupInfo) it.getValue();
				if (groupInfo.type <= 0) {
					// 没有需要更新的单据
					continue;
				}

				// label names the relation whose target primary column finds the rows in srcDoc;
				// remark names the relation whose source side describes the document being loaded.
				MapMetaLinkedRelation relation = context.getMetaRelation(groupInfo.label);
				DataMapPrimaryInfo primaryInfo = relation.getPushPrimaryInfo();
				BillMetaField dbColumnTgtID = primaryInfo.getTgtPrimaryField();
				
				String sTgtID = dbColumnTgtID.getDBColumnName();
				BKRowSet rst = srcDoc.getRst((primaryInfo.getPrimaryTgtTableIndex()));
				String tt = rst.getRowSetStatus();
				rst.bkSetShowDeleted(true);
				DataMapPrimaryInfo mapInfo = context.getMetaRelation(groupInfo.remark).getPushPrimaryInfo();

				// 构建并加载目标单据
				int primarySrcTableIndex = mapInfo.getPrimarySrcTableIndex();
				BillMetaLinkedTable tgtMetaTable = context.getMetaTable(groupInfo.name);
				BillDocument billDoc = new BillDocument(context.getEnv(), tgtMetaTable);
				String srcPrimaryColumnName = mapInfo.getSrcPrimaryColumnName();
				String srcIDs = groupInfo.joinItemIds();
				// Loads only the bill whose ID is the group's type, and only the source rows
				// listed in the group.
				billDoc.setTableFilter(0, "billid=" + groupInfo.type);
				billDoc.setTableFilter(primarySrcTableIndex, srcPrimaryColumnName + " in (" + srcIDs + ")");
				MBillOperation.MidSubOperationWC(context, billDoc, "LoadObject", null);

				HashMap feedBackArrSection = relation.getFeedBackArrSection(billDoc.getMetaKey());
				BKRowSet srcRst = billDoc.getRst((mapInfo.getPrimarySrcTableIndex()));
				BillMetaField srcMetaID = mapInfo.primarySrcField;
				String sSrcID;
				// Source rows are matched on the primary source field's column when one is set or
				// the source is a plain table; otherwise on the source primary column name.
				if ((!mapInfo.isPrimaryServiceSource() && !mapInfo.isPrimarySqlSource()) || srcMetaID != null) {
					sSrcID = srcMetaID.getDBColumnName();
				} else {
					sSrcID = mapInfo.getSrcPrimaryColumnName();
				}
				// 目标字段全部在表头时只需处理一次
				int row = 1;
				boolean valueChanged = false;
				HashMap<String, Object> nullHash = new HashMap<String, Object>();
				BigDecimal bigDecimalValue, newValue, oldValue;
				Object curValue = null;
				MapItem mapItem;
				MapMetaPipeSection srcPipVector;
				BillMetaField srcMetaFld;
				// Each pair holds the target row ID in x and the source row ID in y; both rowsets
				// are filtered to that pair before the edges are evaluated.
				for (IntPoint wd : (Vector<IntPoint>) groupInfo.items) {
					int destID = wd.x;
					int srcID = wd.y;

					mapItem = newTgtMapData.getMapItem(destID);
					rst.setFilter(sTgtID + "=" + destID);
					srcRst.setFilter(sSrcID + "=" + srcID);

					for (Iterator mt = feedBackArrSection.entrySet().iterator(); mt.hasNext();) {
						srcPipVector = (MapMetaPipeSection) ((Map.Entry) mt.next()).getValue();
						for (MapMetaFieldEdge fieldEdge : (Collection<MapMetaFieldEdge>) srcPipVector.fieldEdgeValues()) {
							String fieldKey = fieldEdge.getKey();
							// Keys are field key plus source bill ID, e.g. "Amount"+"100"; a
							// header-to-header edge is recorded after its first use and skipped
							// for later pairs, so it is applied once per bill.
							if (nullHash.containsKey(fieldKey + srcDoc.getBillID())) {
								continue;
							}
							Object oldValue1 = null;
							boolean curCondition = false;
							boolean oldCondition = false;
							BillMetaField meta2 = null;
							srcMetaFld = srcDoc.getMetaTable().MetaFields.Item(fieldEdge.SrcKey);
							meta2 = billDoc.getMetaTable().MetaFields.Item(fieldEdge.TgtKey);
							curCondition = exp.evaluateBoolean(fieldEdge.Condition, "");
							curValue = null;
							// An edge whose source key is not a field of the source document is
							// evaluated as an expression.
							if (curCondition && srcMetaFld == null) {
								curValue = exp.evaluate(fieldEdge.SrcKey, "");
							}
							Boolean lastReverse;
							lastReverse = srcDoc.getReverseValue();
							srcDoc.setReverseValue(true);
							oldCondition = exp.evaluateBoolean(fieldEdge.Condition, "");
							if (oldCondition && srcMetaFld == null) {
								oldValue1 = exp.evaluate(fieldEdge.SrcKey, "");
							}

							srcDoc.setReverseValue(lastReverse);
							int tgtDBLocation = billDoc.getMetaTable().MetaFields
									.Item(fieldEdge.TgtKey).getDBLocation();
							// One edge whose target lies in a detail table is enough to set row to
							// 0, so the pair loop runs over every pair instead of stopping after
							// the first.
							if (!billDoc.getMetaTable().IsSingleTable(tgtDBLocation)) {
								row = 0;
							}

							if (curCondition || oldCondition) {
								if (meta2 != null
										&& billDoc.getMetaTable().IsSingleTable(meta2.getDBLocation())
										&& (srcMetaFld == null
												|| srcDoc.getMetaTable().IsSingleTable(srcMetaFld.getDBLocation()))) {
									nullHash.put(fieldEdge.getKey() + srcDoc.getBillID(), null);
								}
								if (oldCondition && srcMetaFld != null) {
									oldValue1 = srcDoc.GetFieldValueByKey(fieldEdge.SrcKey, true);
								}
								// A failing current condition or a deleted link leaves no current
								// value, so only the old value is taken off.
								if (curCondition == false || mapItem.isDeleted()) {
									curValue = null;
								} else {
									if (srcMetaFld != null) {
										curValue = srcDoc.GetFieldValueByKey(fieldEdge.SrcKey);
									}
								}
								// Decimal ChangedValue edges add the difference to the target:
								// target 100, old 30, new 45 gives 115; valueChanged is set only
								// for a non-zero difference, while plain assignments always mark a
								// change.
								if (fieldEdge.feedBackType == EFeedBackType.ChangedValue
										&& ModCommon.isBizDecimalType(meta2.FieldType)) {
									bigDecimalValue = VarUtil.toBigDecimal(curValue);
									bigDecimalValue = bigDecimalValue.subtract(VarUtil.toBigDecimal(oldValue1));
									oldValue = VarUtil.toBigDecimal(billDoc.GetFieldValueByKey(fieldEdge.TgtKey));
									if (!valueChanged) {
										if (0 != bigDecimalValue.compareTo(BigDecimal.ZERO)) {
											valueChanged = true;
										}
									}
									newValue = oldValue.add(bigDecimalValue);
									billDoc.SetFieldValueByKey(fieldEdge.TgtKey, newValue);
								} else {// 一般就是赋值
									billDoc.SetFieldValueByKey(fieldEdge.TgtKey, curValue);
									valueChanged = true;
								}
							}

						}
					}
					if (row > 0) {
						break;
					}

				}
				rst.setRowSetStatus(tt);
				// A document is saved only when something changed, through the feedback save
				// formula with the loaded document made current, or else through SaveObject(TRUE).
				if (valueChanged) {
					MapMetaFeedBackBill feedBill0 = relation.getFeedBackBill(billDoc.getMetaKey());
					if (feedBill0 != null && feedBill0.FeedBackSaveFormula != null
							&& feedBill0.FeedBackSaveFormula.length() > 0) {
						BillDocument lastDoc = context.getBillDoc();
						context.setBillDoc(billDoc);
						context.evaluate(feedBill0.FeedBackSaveFormula, "");
						context.setBillDoc(lastDoc);
					} else {
						MBillOperation.MidSubOperationWC(context, billDoc, "SaveObject(TRUE)", false);
					}
				}
			}
		}
		context.setBillDoc(tmpcontextDoc);
	}

	/**
	 * Keeps normal link nodes (nodeType 0) that point into the given bill, so the placeholder
	 * parents built by mergeRelationRows are excluded.
	 */
	private static ArrayList<MapItem> filterItemsByTgtBill(int aTgtBillID, MapData mapData) {
		ArrayList<MapItem> items = new ArrayList<MapItem>();

		for (Map.Entry it : (Set<Map.Entry>) mapData.entrySet()) {
			MapItem item = (MapItem) it.getValue();

			if (aTgtBillID == item.getTgtBillID() && item.getNodeType() == 0) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Returns null for an unknown document key; otherwise loads the bill by its header billid
	 * filter.
	 */
	public static BillDocument getBillDoc(MBillContext context, String metaKey, int billID) throws Throwable {
		if (!context.getBillMetaData().MetaTables.exists(metaKey)) {
			return null;
		}
		BillDocument srcBillDoc = new BillDocument(context.getEnv(), context.getMetaTable(metaKey));
		srcBillDoc.setBillID(billID);
		srcBillDoc.setTableFilter(0, "billid=" + billID);
		MBillDoc.loadObject(context, srcBillDoc);
		return srcBillDoc;
	}

	/**
	 * 将源映射表的项合并到目标映射表: 已存在的同步状态, 不存在的加入.
	 * @param srcMapData 当前源单据映射表对象
	 * @param newTgtMapData 当前目标单据映射表对象
	 */
	private static void mergeMapData(MapData srcMapData, MapData newTgtMapData) {
		if (srcMapData == null)
			return;
		MapItem downItem;
		MapItem srcItem;
		int id;

		for (Map.Entry it : (Set<Map.Entry>) srcMapData.entrySet()) {
			srcItem = (MapItem) it.getValue();
			id = srcItem.getPrimaryID();
			if (newTgtMapData.containsPriamryID(id)) {
				downItem = newTgtMapData.getMapItem(id);
				downItem.status = srcItem.status;
			} else {
				newTgtMapData.addMapItem(srcItem, true);
			}
		}
		newTgtMapData.setCurPrimaryID(srcMapData.curPrimaryID);
	}

	/**
	 * 
	 * @param context
	 * @param mainTableKey 目标单据标识
	 * @param fieldKey 源单据中记录目标ID的字段KEY
	 * @param tgtNodeKeys 源单据字段KEY集合
	 * @param tgtFlds 目标单据字段KEY集合
	 * @param stcCondition 来源单据条件
	 * @param isDelete 是否删除
	 */
	@SneakyThrows
	public static void applyFeedBackFields(MBillContext context, String mainTableKey, String fieldKey,
			String[] tgtNodeKeys, String[] tgtFlds, String[] stcCondition, boolean isDelete) {
		if (tgtNodeKeys.length == 0) {
			return;
		}
		BillMetaField metaSrcField;
		BillDocument billDoc = context.getBillDoc();

		BillMetaLinkedTable metaTable = billDoc.getMetaTable();

		metaSrcField = metaTable.MetaFields.ItemNotNull(fieldKey);
		int dbLocation = metaSrcField.getDBLocation();
		BKRowSet rstSrc = billDoc.getRst(dbLocation);
		String tt = rstSrc.getRowSetStatus();
		rstSrc.bkFirst();
		rstSrc.bkSetShowDeleted(true);

		String tgtIds = MapDataManager.joinColumnValues(rstSrc, metaSrcField.getDBColumnName());

		if (StringUtil.isBlankOrNull(tgtIds)) {
			rstSrc.setRowSetStatus(tt);
			return;
		}

		EntryRegistry entryRegistry = new EntryRegistry();
		BillMetaLinkedTable tgtTable = context.getMetaTable(mainTableKey);
		BillMetaField metaTgtField = tgtTable.MetaFields.ItemNotNull(tgtNodeKeys[0]);
		int location = metaTgtField.getDBLocation();
		// A target field in a single (header) table is matched on billid, one in a detail table on
		// billdtlid; the query aliases the match column as billdtlid either way.
		String colID = tgtTable.IsSingleTable(location) ? "billid" : "billdtlid";

		String deleteDynamicSql = tgtTable.getTableName(location);
		String sql = "select billid," + colID + " as billdtlid from " + deleteDynamicSql + " where " + colID
				+ " in (" + tgtIds + ")";
		BKRowSet rstTgt = context.executeSQL(sql);
		String srcColID = metaTable.IsSingleTable(dbLocation) ? "billid" : "billdtlid";
		int i;

		// bkAbsolute positions are 1-based, hence the loop from 1 through bkSize.
		for (i = 1; i <= rstSrc.bkSize(); i++) {
			rstSrc.bkAbsolute(i);
			int StcId = rstSrc.bkGetInt(srcColID);
			int DstId = rstSrc.bkGetInt(metaSrcField.getDBColumnName());

			rstTgt.setFilter(colID + "=" + DstId);
			// The filter narrows rstTgt to the target row, and its billid becomes the group's
			// bill.
			int dMapDataKey = rstTgt.bkGetInt("billid");
			// 按目标单据标识分组, 记录源ID与目标ID的对应关系
			KeyGroupInfo newGroup = new KeyGroupInfo(mainTableKey, dMapDataKey);
			// The registry keeps a single group per mainTableKey: the group built from the first
			// row is kept and later rows only add their (source ID, target ID) pairs to it.
			if (!entryRegistry.entries.containsKey(mainTableKey)) {
				entryRegistry.entries.put(mainTableKey, newGroup);
			}
			KeyGroupInfo curGroup = (KeyGroupInfo) entryRegistry.entries.get(mainTableKey);
			curGroup.items.add(new IntPoint(StcId, DstId));
		}
		rstSrc.bkFirst();

		for (Map.Entry it : (Set<Map.Entry>) entryRegistry.entries.entrySet()) {
			KeyGroupInfo groupInfo = (KeyGroupInfo) it.getValue();
			if (groupInfo.type <= 0) {
				// 没有需要更新的单据
				continue;
			}

			BillDocument tgtDoc = BillDocumentFactory.buildBillDocument(context, groupInfo,
					location, colID);

			BKRowSet rst = tgtDoc.getRst(location);

			boolean valueChanged = false;
			HashMap<String, Object> nullHash = new HashMap<String, Object>();
			BillMetaField srcFld;
			BillMetaField tgtFld;

			for (IntPoint wll : (Vector<IntPoint>) groupInfo.items) {

				int k = wll.x;
				int destID = wll.y;

				rstSrc.setFilter(srcColID + "=" + k);
				rst.setFilter(colID + "=" + destID);

				for (int nn = 0; nn < tgtNodeKeys.length; nn++) {

					// Same once-per-bill rule as applyFeedBackToTargets for header-to-header
					// fields, keyed by field key plus the current bill ID.
					if (nullHash.containsKey(tgtNodeKeys[nn] + billDoc.getBillID())) {
						continue;
					}

					Object oldValue = null;
					boolean curCondition = false;
					boolean oldCondition = false;

					srcFld = metaTable.MetaFields.Item(tgtNodeKeys[nn]);
					tgtFld = tgtTable.MetaFields.Item(tgtFlds[nn]);

					Object curValue = null;

					curCondition = context.evaluateBoolean(stcCondition[nn], "");
					Boolean lastReverse;
					if (curCondition && srcFld == null) {
						curValue = context.evaluate(tgtNodeKeys[nn], "");
					}

					lastReverse = billDoc.getReverseValue();
					billDoc.setReverseValue(true);
					oldCondition = context.evaluateBoolean(stcCondition[nn], "");
					if (oldCondition && srcFld == null) {
						oldValue = context.evaluate(tgtNodeKeys[nn], "");
					}

					billDoc.setReverseValue(lastReverse);

					if (curCondition || oldCondition) {
						if (tgtFld != null
								&& tgtTable.IsSingleTable(tgtFld.getDBLocation())
								&& (srcFld == null || metaTable.IsSingleTable(srcFld.getDBLocation()))) {
							nullHash.put(tgtNodeKeys[nn] + billDoc.getBillID(), null);
						}
						// 删除或条件不再成立时只扣减旧值
						boolean onlyOldValue = oldCondition && (isDelete || !curCondition || rstSrc.isDelete());
						if (oldCondition && srcFld != null) {
							oldValue = billDoc.GetFieldValueByKey(tgtNodeKeys[nn], true);
						}
						if (!onlyOldValue && srcFld != null) {
							curValue = billDoc.GetFieldValueByKey(tgtNodeKeys[nn]);
						}

						// Decimal targets take the difference: target 200, old 50, new 80 gives
						// 230; other types are overwritten with the current value.
						if (ModCommon.isBizDecimalType(tgtFld.FieldType)) {
							BigDecimal bigDecimalValue = VarUtil.toBigDecimal(curValue);
							bigDecimalValue = bigDecimalValue
									.subtract(VarUtil.toBigDecimal(oldValue));
							BigDecimal newValue = VarUtil
									.toBigDecimal(tgtDoc.GetFieldValueByKey(tgtFlds[nn]));
							newValue = newValue.add(bigDecimalValue);
							tgtDoc.SetFieldValueByKey(tgtFlds[nn], newValue);
						} else {
							tgtDoc.SetFieldValueByKey(tgtFlds[nn], curValue);
						}
						valueChanged = true;
					}

				}
			}
			if (valueChanged) {
				MBillOperation.MidSubOperationWC(context, tgtDoc, "SaveObject(TRUE)", false);
			}
		}
		rstSrc.setRowSetStatus(tt);
	}

	/**
	 * 通过拼sql 执行更新.
	 * @param context
	 * @param location
	 * @param aDBTableName 目标表名
	 * @param billColID 源行集中记录目标ID的列
	 * @param tgtNodeKeys
	 * @param tgtFlds
	 * @param stcCondition
	 * @param isDelete
	 * @param aDBBillField 目标表ID字段名称
	 */
	@SneakyThrows
	public static void executeFieldUpdateSql(MBillContext context, int location, String aDBTableName, String billColID,
			String[] tgtNodeKeys, String[] tgtFlds, String[] stcCondition, boolean isDelete, String aDBBillField) {
		if (tgtNodeKeys.length == 0) {
			return;
		}
		BillDocument billDoc = context.getBillDoc();
		BKRowSet rstSrc = billDoc.getRst(location);
		String tt = rstSrc.getRowSetStatus();
		rstSrc.bkFirst();
		rstSrc.bkSetShowDeleted(true);
		String[] fieldSqls = new String[tgtNodeKeys.length];
		int count = tgtNodeKeys.length;

		boolean curCondition = false;
		boolean oldCondition = false;
		DBCommands cmds = new DBCommands(context.getDBM());
		// Each row's clauses overwrite every entry of fieldSqls before use, so nothing carries
		// over from the previous row.
		for (int idx = 1; idx <= rstSrc.bkSize(); idx++) {
			rstSrc.bkAbsolute(idx);
			// The row's fields go into one update, so the first field's condition holds for the row.
			curCondition = context.evaluateBoolean(stcCondition[0], "");

			Boolean lastReverse;
			lastReverse = billDoc.getReverseValue();
			billDoc.setReverseValue(true);
			oldCondition = context.evaluateBoolean(stcCondition[0], "");
			billDoc.setReverseValue(lastReverse);

			if (!curCondition && !oldCondition) {
				continue;
			}

			// The current and the original values of the target-ID column tell whether the row now
			// points at a different target.
			int newTgtFieldValue = rstSrc.bkGetInt(billColID);
			int oldTgtFieldValue = VarUtil.toInt(rstSrc.bkGetObject(billColID, true));
			boolean isCurrentSrcBill = false;
			// The row's contribution is taken off when its old condition held and the row is being
			// deleted or no longer qualifies.
			if (oldCondition && (isDelete || curCondition == false || rstSrc.isDelete())) {
				isCurrentSrcBill = true;
			}
			// The first branch takes the row's field value off the target named by the original
			// ID; this happens for a withdrawn row or when the target ID changed between two
			// positive values.
			if (isCurrentSrcBill == true
					|| (newTgtFieldValue > 0 && oldTgtFieldValue > 0 && newTgtFieldValue != oldTgtFieldValue)) {
				// 从旧的目标单据扣减原有值
				for (int n = 0; n < count; n++) {
					Object diffValue = rstSrc.bkGetObject(tgtNodeKeys[n]);
					String valueFormula = buildIncrementClause(tgtFlds[n], 0.0, diffValue);
					fieldSqls[n] = valueFormula;
				}

				String sql = buildUpdateSql(aDBTableName, fieldSqls, oldTgtFieldValue, aDBBillField);
				cmds.add(sql);
			}
			// Otherwise the new-minus-old difference is added to the current target; e.g. target 7
			// with a quantity going from 40 to 50 gives "update <table> set Qty=Qty+10 where
			// <col>=7".
			if (isCurrentSrcBill == false) {
				// 按新旧值差额更新当前的目标单据
				for (int n = 0; n < count; n++) {
					Object newValue = rstSrc.bkGetObject(tgtNodeKeys[n]);
					Object oldValue = rstSrc.bkGetObject(tgtNodeKeys[n], true);
					String valueFormula = buildIncrementClause(tgtFlds[n], newValue, oldValue);
					fieldSqls[n] = valueFormula;
				}
				String sql = buildUpdateSql(aDBTableName, fieldSqls, newTgtFieldValue, aDBBillField);

				cmds.add(sql);
			}
		}
		cmds.executeUpdate();
		rstSrc.setRowSetStatus(tt);
	}

	/**
	 * When neither value is numeric the field is set to an empty string literal; otherwise it is
	 * incremented by new minus old, e.g. 50 and 40 add 10 in plain decimal text.
	 */
	private static String buildIncrementClause(String fldKey, Object newValue, Object oldValue) {
		String valueFormula;
		if (StringUtil.isNumeric(newValue) == false && StringUtil.isNumeric(oldValue) == false) {
			valueFormula = fldKey + "=''";
		} else {
			valueFormula = fldKey + "=" + fldKey + "+"
					+ VarUtil.toBigDecimal(newValue).subtract(VarUtil.toBigDecimal(oldValue)).toPlainString();
		}
		return valueFormula;
	}

	/**
	 * Joins the clauses with commas and matches one row, e.g. {"A=A+1","B=B+2"} with ID 7 gives
	 * "update T set A=A+1,B=B+2 where <col>=7".
	 */
	private static String buildUpdateSql(String aDBTableName, String[] fieldClms, int aDstFieldValue,
			String aColumnID) {
		String sql = "";
		for (int idx = 0; idx < fieldClms.length; idx++) {
			sql += "," + fieldClms[idx];
		}
		sql = StringUtil.mid(sql, 1);
		sql = "update " + aDBTableName + " set " + sql + " where " + aColumnID + "=" + aDstFieldValue;
		return sql;
	}

	/**
	 * 按 "关系标识:源ID列表;..." 形式的串向下加载映射关系
	 * @param context 数据源
	 * @param relationSpec 映射关系
	 * @param mapData mapData
	 * @throws Throwable
	 */
	public static void loadMapDataByMultiRelationKey_Down(MBillContext context, String relationSpec, MapData mapData)
			throws Throwable {
		String[] rlkeys;
		rlkeys = StringUtil.split(relationSpec, ";");
		MapMetaLinkedRelation metaTemp;
		BKRowSet rst = null;
		String[] leftPart; // 左值
		MapRelationCache cache = new MapRelationCache(context);
		if (rlkeys.length > 0) {
			for (int i = 0; i < rlkeys.length; i++) {
				leftPart = StringUtil.split(rlkeys[i], ":");
				if (leftPart.length < 2) {
					continue;
				}
				metaTemp = context.getMetaRelation(leftPart[0]);
				// Always derives rows from the target table's source-ID column; for a relation
				// without that field buildRelationRowSet returns null and nothing is merged.
				rst = querySrcRelationRows(context, metaTemp, cache, normalizeIdList(leftPart[1]));
				mergeRelationRows(rst, mapData, metaTemp.getKey());
			}
		}
		mapData.removeRootItems();
		mapData.updateBatch();
	}

	/**
	 * 获取单据映射关系
	 * @param aContext
	 * @param aDoc
	 * @param mapData 返回值
	 * @param relationKey
	 */
	@SneakyThrows
	public static void loadDocumentMapData(MBillContext aContext, BillDocument aDoc, MapData mapData,
			String relationKey) {
		// The "|one" key marks a one-level load for this document and relation, so repeated calls
		// on the same MapData return at once; nothing is recorded when the load is skipped, so
		// such calls check again next time.
		String aKey = aDoc.getMetaKey() + "|" + relationKey + "|one";
		String sKey = MapData.makeMapKey(aKey, aDoc.getBillID());
		if (mapData.hasRelationKey(sKey)) {
			return;
		}

		MapMetaLinkedRelation metaTemp = aContext.getMetaRelation(relationKey);

		DataMapPrimaryInfo mainInfo = metaTemp.getPushPrimaryInfo();
		if(!isPushRelation(metaTemp)){
			return;
		}
		
		// Source IDs come from the document's own rowset rather than a database query.
		String primaryValues = joinColumnValues(aDoc.getRst(mainInfo.getPrimarySrcTableIndex()),
				mainInfo.getSrcPrimaryColumnName());

		if (primaryValues == null || primaryValues.length() == 0) {
			return;
		}

		// A depth of 1 keeps just the direct links, since the downstream recursion would start at
		// level 2.
		pushRelationItems(aContext, metaTemp, primaryValues, mainInfo, mapData, "TgtID", 1, new MapRelationCache(aContext));

		mapData.addRelationKey(sKey);
	}

	/**
	 * 判断是否是推单的关系
	 * @param metaTemp
	 * @return
	 */
	@SneakyThrows
	private static boolean isPushRelation(MapMetaLinkedRelation metaTemp) {
		// All three conditions must pass: no body-field mapping, primary info with a primary
		// table, and a source that is not a service.
		DataMapPrimaryInfo mainInfo = metaTemp.getPushPrimaryInfo();
		if(metaTemp.RelationFieldKey.trim().length() > 0){
			return false;//有表体属性映射关系不是主表推单
		}
		
		if (mainInfo == null || !mainInfo.hasPrimary()) {
			return false;
		}
		
		if(mainInfo.isPrimaryServiceSource()){
			return false;//服务数据源
		}
		return true;
	}

	/**
	 * 向下查询单据的映射关系
	 * @param context mid 上下文环境
	 * @param metaRelation 映射关系
	 * @param primaryValues 起始单据ID
	 * @param mainInfo 主表推单对象
	 * @param mapData
	 * @param aTgtKey
	 * @param iLevel
	 * @param cache 
	 */
	private static void pushRelationItems(MBillContext context, MapMetaLinkedRelation metaRelation,
			String primaryValues, DataMapPrimaryInfo mainInfo, MapData mapData, String aTgtKey, int iLevel, MapRelationCache cache) {
		BKRowSet rstTT;
		if (mainInfo.getSrcIDOnTgtField() == null) {
			rstTT = MapDataManager.queryRelationsBySrcIds(context, metaRelation, primaryValues);
		} else {
			rstTT = querySrcRelationRows(context, metaRelation, cache, primaryValues);
		}
		mergeRelationRows(rstTT, mapData, metaRelation.getKey());
		primaryValues = joinColumnValues(rstTT, aTgtKey);
		collectDownstreamItems(context, metaRelation.TgtBillKey, primaryValues, mapData, 2, iLevel, cache);
	}

	/**
	 * 将逗号隔开的ID列表按数值重新拼接
	 * @param ids ID列表
	 * @return
	 */
	private static String normalizeIdList(String ids) {
		// Empty parts are dropped and each ID is parsed as a long and written back, so "10, ,011"
		// becomes "10,11".
		StringBuilder sb = new StringBuilder();
		for (String part : StringUtil.split(ids, ",")) {
			String s = part.trim();
			if (s.length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(Long.parseLong(s));
		}
		return sb.toString();
	}

	/**
	 * The upward counterpart of loadMapDataByMultiRelationKey_Down: for each "relation:targetIDs"
	 * segment it loads rows by target ID and walks up from their SrcIDs; the IDs are used as
	 * given, without normalizeIdList.
	 */
	@SneakyThrows
	private static void loadTargetRelationItems(MBillContext context, String aRelationKeys, MapData mapData) {
		if (aRelationKeys == null || aRelationKeys.length() == 0) {
			return;
		}
		String[] rlkeys = StringUtil.split(aRelationKeys, ";");
		MapMetaLinkedRelation meta;
		BKRowSet rst = null;
		String[] values = null;
		MapRelationCache cache = new MapRelationCache(context);
		if (rlkeys.length > 0) {
			for (int i = 0; i < rlkeys.length; i++) {
				values = StringUtil.split(rlkeys[i], ":");
				if (values.length < 2) {
					// A malformed segment ends the whole call, and root items and the batch update
					// are then left as they are.
					return;
				}
				meta = context.getMetaRelation(values[0]);
				rst = queryTgtRelationRows(context, meta, cache, values[1]);
				mergeRelationRows(rst, mapData, meta.getKey());
				String sSrcIDs3 = joinColumnValues(rst, "SrcID");
				collectUpstreamItems(context, meta, sSrcIDs3, mapData, cache);
			}
		}
		mapData.removeRootItems();
		mapData.updateBatch();
	}
}
