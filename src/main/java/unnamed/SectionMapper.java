/*
 * Maps the rows of one pipe section from a source onto target rows. It copies values along the
 * section's field edges and, when the section's tables are the primary pair, records
 * source-to-target links with pushed quantities in a MapData. Source rows come from the source
 * provider, from a SQL query built from the section's data source and filter, or from a service
 * expression that must yield a BKRowSet. In each case the loop runs over the keys of rowValues,
 * read after the mapper has been passed to filterDataRows, and calls mapRow for each key. mapRow
 * decides whether a row may be pushed, then applies the edges, registers MapItems and runs the
 * target row's processing and trigger.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.dataaccess.IMapDataProvider;
import com.vellelia.myerp.datamap.dataaccess.IMapDataRowAccess;
import com.vellelia.myerp.datamap.datamap.MapMetaPipeSection;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaFieldEdge;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.datamap.meta.type.EFeedBackType;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SectionMapper {
	/**
	 * Built once from the section's field edges. applyEdges rebinds its source and target row
	 * access for every row, so one holder serves all rows.
	 */
	private DataRowHolder rowHolder;
	/**
	 * Keyed by source row index and kept in insertion order, so rows are mapped in the order they
	 * were added. The mapping loops read only the keys.
	 */
	public LinkedHashMap rowValues = new LinkedHashMap();
	public MapMetaPipeSection pipeSection = null;
	public DataMapPrimaryInfo primaryInfo = null;
	/**
	 * Both table indices are used to fetch row access and are compared with the primary table pair
	 * in primaryInfo to decide whether MapItems are recorded.
	 */
	private int srcTableIndex;
	private int tgtTableIndex;
	/**
	 * Relation key passed to getRowAccess. It is also the default relation key stored on MapItems
	 * and used for metadata lookups.
	 */
	private String tgtKey;
	/**
	 * When set and the section is primary, this row set replaces both the SQL query and the
	 * service evaluation.
	 */
	private BKRowSet primaryRowSet;

	public SectionMapper(MapMetaPipeSection section, BKRowSet rowSet) {
		this.rowHolder = null;
		this.tgtKey = null;
		this.primaryRowSet = null;
		this.pipeSection = section;
		this.primaryInfo = this.pipeSection.primaryInfo;
		this.srcTableIndex = section.getSrcTableIndex();
		this.tgtTableIndex = section.tgtTableIndex;
		this.tgtKey = section.tgtKey;
		this.primaryRowSet = rowSet;
		this.rowHolder = new DataRowHolder(section.fieldEdgeValues());
	}

	/**
	 * Re-adding an existing rowIndex replaces its value but keeps its original position, because a
	 * LinkedHashMap keeps insertion order on re-put.
	 */
	public final void addRowValue(int rowIndex, BigDecimal value) {
		this.rowValues.put(rowIndex, value);
	}

	/**
	 * Resolves the service data source through the target provider, unless the primary row set
	 * applies, and maps its rows.
	 */
	private void processServiceSection(IMapDataProvider provider, MapData mapData) throws Throwable {
		Object result = null;
		String dataSource = this.pipeSection.dataSource;
		if(this.pipeSection.isPrimarySection() && this.primaryRowSet != null) {
			result = this.primaryRowSet;
		} else {
			result = provider.evaluate(dataSource, "");
		}

		if(result instanceof BKRowSet) {
			BKRowSet rowSet = (BKRowSet)result;
			String filter = VarUtil.toString(provider.evaluate(this.pipeSection.getFilter(), ""));
			// The status is captured before the filter is set and restored after mapping, so
			// filtering and mapping do not leave the row set with a different status.
			String rowSetStatus = rowSet.getRowSetStatus();
			rowSet.setFilter(filter);
			this.processRows(provider, mapData, rowSet);
			rowSet.setRowSetStatus(rowSetStatus);
		} else {
			// Any non-BKRowSet result aborts the whole section mapping.
			throw new Throwable("映射中定义的服务" + dataSource + "返回结果必须是BKRowSet类型");
		}
	}

	/**
	 * Wraps a fetched row set as a source provider. Each row is written to the target row at
	 * getMaxTgtRowIndex, which is read again for every source row. Null tree arguments skip all
	 * node tree checks in mapRow.
	 */
	private void processRows(IMapDataProvider provider, MapData mapData, BKRowSet rowSet) throws Throwable {
		IMapDataProvider rowSetProvider = new RowSetMapDataProvider(rowSet);
		rowSetProvider.filterDataRows(this, this.pipeSection.getFilter(), false);

		for(Map.Entry entry : (Set<Map.Entry>)this.rowValues.entrySet()) {
			int rowIndex = ((Integer)entry.getKey()).intValue();
			int tgtRowIndex = provider.getMaxTgtRowIndex(this.tgtTableIndex);
			this.mapRow(rowSetProvider, provider, rowSetProvider.getRowAccess(this.srcTableIndex, rowIndex, true, this.tgtKey), provider.getRowAccess(this.tgtTableIndex, tgtRowIndex, false, this.tgtKey), mapData, (NodeTree)null, (String)null);
		}

	}

	/**
	 * Maps without a node tree, a parent index key or an Env, so the SQL branch queries with a
	 * null env.
	 */
	public final void mapSection(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, MapData mapData) throws Throwable {
		this.mapSectionWithRules(srcProvider, tgtProvider, mapData, (NodeTree)null, (String)null, (Env)null);
	}

	public final void mapSectionWithRules(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, MapData mapData, NodeTree nodeTree, String parentIndexKey, Env env) throws Throwable {
		if(this.pipeSection.isSqlSouce()) {
			// Evaluated before the branch, but used only when building the SQL text.
			String filter = VarUtil.toString(tgtProvider.evaluate(this.pipeSection.getFilter(), ""));
			BKRowSet rowSet;
			if(this.pipeSection.isPrimarySection() && this.primaryRowSet != null) {
				rowSet = this.primaryRowSet;
			} else {
				String dataSource;
				if(BillNormal.IsFormula(dataSource = this.pipeSection.dataSource)) {
					dataSource = VarUtil.toString(tgtProvider.evaluate(dataSource, ""));
				}

				if(StringUtil.isBlankOrNull(filter)) {
					// Keeps the where clause valid: a blank filter on data source T_Order gives
					// "select * from T_Order where 1=1".
					filter = "1=1";
				}

				// a full select statement is wrapped as a sub query
				if(dataSource.trim().toLowerCase().startsWith("select ")) {
					dataSource = "(" + dataSource + ") TS ";
				}

				String sql = "select * from " + dataSource + " where " + filter;
				// Example: data source "select a from T" with filter "a>0" runs "select * from
				// (select a from T) TS  where a>0".
				rowSet = BKMSysBase.SysDBQuery_DBQuery(sql, false, env);
			}

			this.processRows(tgtProvider, mapData, rowSet);
		} else if(this.pipeSection.isServiceSouce()) {
			this.processServiceSection(tgtProvider, mapData);
		} else {
			// Clears any earlier filter on the source provider before this section's filter is
			// applied. backUpFilter runs only after every row has been mapped.
			srcProvider.clearProviderFilter(this);
			srcProvider.filterDataRows(this, this.pipeSection.getFilter(), false);

			for(Map.Entry entry : (Set<Map.Entry>)this.rowValues.entrySet()) {
				int rowIndex = ((Integer)entry.getKey()).intValue();
				int tgtRowIndex = tgtProvider.getMaxTgtRowIndex(this.tgtTableIndex);
				this.mapRow(srcProvider, tgtProvider, srcProvider.getRowAccess(this.srcTableIndex, rowIndex, true, this.tgtKey), tgtProvider.getRowAccess(this.tgtTableIndex, tgtRowIndex, false, this.tgtKey), mapData, nodeTree, parentIndexKey);
			}

			srcProvider.backUpFilter(this);
		}

	}

	/**
	 * Returns true when the row was written to the target, and false when it was skipped by a node
	 * tree, parent index or remaining focus check.
	 */
	public final boolean mapRow(IMapDataProvider srcProvider, IMapDataProvider tgtProvider, IMapDataRowAccess srcRow, IMapDataRowAccess tgtRow, MapData mapData, NodeTree nodeTree, String parentIndexKey) throws Throwable {
		int primaryID = srcRow.getPrimaryID();
		// A detail row is one whose primary ID differs from the source bill ID while the target
		// table is not a single table.
		boolean detailRow = primaryID != srcProvider.getBillID() && !tgtProvider.isSingleTable(this.tgtTableIndex);
		// a detail row whose node was already handled is skipped
		if(nodeTree != null && detailRow) {
			boolean handled;
			if(nodeTree.nodeMap.containsKey(primaryID)) {
				TreeNode4 node = (TreeNode4)nodeTree.nodeMap.get(primaryID);
				handled = node.expanded;
			} else {
				handled = false;
			}

			if(handled) {
				return false;
			}
		}

		int parentIndex = 0;
		if(parentIndexKey != null) {
			if(nodeTree.nodeMap.containsKey(primaryID)) {
				TreeNode4 node = (TreeNode4)nodeTree.nodeMap.get(primaryID);
				if(node.parent != null) {
					parentIndex = node.parent.index;
				}
			}

			if(parentIndex == 0) {
				return false;
			}
		}

		BigDecimal focusValue = BigDecimal.ZERO;
		String relationKey = this.tgtKey;
		// Focus checks run only when this section maps the primary source table to the primary
		// target table. Otherwise focusValue stays 0 and nothing blocks the row.
		if(this.primaryInfo != null && this.primaryInfo.hasPrimary() && this.srcTableIndex == this.primaryInfo.getPrimarySrcTableIndex() && this.tgtTableIndex == this.primaryInfo.getPrimaryTgtTableIndex()) {
			boolean allowOver = true;
			if(!this.pipeSection.isSqlSouce() && !this.pipeSection.isServiceSouce()) {
				// Without focus or defPushValue, focusValue stays 0 and allowOver stays true, so
				// the row always passes the checks below.
				if(this.primaryInfo.hasFocus() && this.primaryInfo.defPushValue != null && this.primaryInfo.defPushValue.length() > 0) {
					focusValue = VarUtil.toBigDecimal(srcRow.getValueAt(this.primaryInfo.defPushValue, false));
					allowOver = srcRow.evaluateCondition(this.primaryInfo.overPushFormula);
				}
			} else {
				String relationFieldKey;
				if((relationFieldKey = this.primaryInfo.relationFieldKey) != null && relationFieldKey.length() > 0) {
					relationKey = VarUtil.toString(srcRow.getValueAt(relationFieldKey, false));
				}

				// For SQL and service sources, the push rules come from the relation metadata
				// named by the row's relation field, falling back to tgtKey.
				DataMapPrimaryInfo pushPrimaryInfo = BillUIHelp.getMetaRelation(relationKey).getPushPrimaryInfo();
				int srcPrimaryID = VarUtil.toInt(srcRow.getValueAt(this.primaryInfo.getSrcPrimaryFieldKey(), false));
				if(pushPrimaryInfo != null && pushPrimaryInfo.hasFocus()) {
					BigDecimal remaining;
					if(this.primaryInfo.hasFocus()) {
						remaining = VarUtil.toBigDecimal(srcRow.getValueAt(this.primaryInfo.getSrcFocusFieldKey(), false));
					} else {
						remaining = VarUtil.toBigDecimal(srcRow.getValueAt(pushPrimaryInfo.getSrcFocusFieldKey(), false));
					}

					// subtract what was already pushed from this source row
					List mappedItems;
					if((mappedItems = mapData.getMapItemsBySrcIDAndRelationKey(srcPrimaryID, relationKey)) != null) {
						for(MapItem item : (List<MapItem>)mappedItems) {
							remaining = remaining.subtract(item.getFocusValue());
						}
					}

					focusValue = remaining;
					allowOver = srcRow.evaluateCondition(pushPrimaryInfo.overPushFormula);
				}
			}

			// Marking the blocked node as expanded makes the detail check at the top of this
			// method skip later rows of that node.
			if(nodeTree != null && focusValue.compareTo(BigDecimal.ZERO) <= 0 && !allowOver) {
				int srcRowID = srcRow.getPrimaryID();
				if(nodeTree.nodeMap.containsKey(srcRowID)) {
					TreeNode4 node = (TreeNode4)nodeTree.nodeMap.get(srcRowID);
					node.expanded = true;
				}

				return false;
			}

			if(focusValue.compareTo(BigDecimal.ZERO) <= 0 && !allowOver) {
				return false;
			}
		}

		if(parentIndexKey != null) {
			tgtRow.setValueAt(parentIndexKey, Integer.valueOf(parentIndex));
		}

		applyEdges(this.rowHolder, srcRow, tgtRow, focusValue);
		// The tree is updated only when source and target are both single tables or both multi
		// tables. node.index receives the target row ID, which child rows later read as their
		// parent index.
		if((!srcProvider.isSingleTable(this.srcTableIndex) && !tgtProvider.isSingleTable(this.tgtTableIndex)
				|| srcProvider.isSingleTable(this.srcTableIndex) && tgtProvider.isSingleTable(this.tgtTableIndex)) && nodeTree != null && nodeTree.hasNodes()) {
			int srcRowID = srcRow.getPrimaryID();
			int tgtRowID = tgtRow.getPrimaryID();
			if(nodeTree.nodeMap.containsKey(srcRowID)) {
				TreeNode4 node = (TreeNode4)nodeTree.nodeMap.get(srcRowID);
				node.index = tgtRowID;
				node.expanded = true;
			}
		}

		if(this.primaryInfo != null && mapData != null && this.primaryInfo.hasPrimary() && this.srcTableIndex == this.primaryInfo.getPrimarySrcTableIndex() && this.tgtTableIndex == this.primaryInfo.getPrimaryTgtTableIndex()) {
			int srcPrimaryID = VarUtil.toInt(srcRow.getValueAt(this.primaryInfo.getSrcPrimaryFieldKey(), false));
			int tgtPrimaryID = VarUtil.toInt(tgtRow.getValueAt(this.primaryInfo.getTgtPrimaryFieldKey(), false));
			int srcBillID;
			// A bill table supplies its own bill ID. Other tables read it from the configured
			// field or "BillID", falling back to the source primary ID when the value is not
			// positive.
			if(srcProvider.getTableType() == EBillTableType.ebttBill) {
				srcBillID = srcProvider.getBillID();
			} else {
				String billIDKey;
				if((billIDKey = this.primaryInfo.srcBillIDFieldKey) == null || billIDKey.trim().length() == 0) {
					billIDKey = "BillID";
				}

				if((srcBillID = VarUtil.toInt(srcRow.getValueAt(billIDKey, false))) <= 0) {
					srcBillID = srcPrimaryID;
				}
			}

			int tgtBillID = tgtProvider.getBillID();
			// A target row without its own primary ID is linked to the target bill ID.
			if(tgtPrimaryID == 0) {
				tgtPrimaryID = tgtBillID;
			}

			String relationFieldKey = this.primaryInfo.relationFieldKey;
			// For multi-bill sources or primary SQL and service sources, each row may carry its
			// own relation key, which replaces tgtKey.
			if ((srcProvider.getTableType() == EBillTableType.ebttMultiBill
					|| this.primaryInfo.isPrimaryServiceSource() || this.primaryInfo.isPrimarySqlSource())) {
				if (relationFieldKey != null && relationFieldKey.length() > 0) {
					relationKey = VarUtil.toString(srcRow.getValueAt(relationFieldKey, false));
				}
			}

			if(this.primaryInfo.relationKeyOnTgt != null) {
				tgtRow.setValueAt(this.primaryInfo.relationKeyOnTgt.getKey(), relationKey);
			}

			BigDecimal srcFocusValue = BigDecimal.ZERO;
			if(this.primaryInfo.hasFocus()) {
				srcFocusValue = VarUtil.toBigDecimal(srcRow.getValueAt(this.primaryInfo.getSrcFocusFieldKey(), false));
			}

			// A root item (parent 0, root flag 1) is added once per source primary ID with the
			// full source focus. The child item then records what this row pushed.
			if(!mapData.containsPriamryID(srcPrimaryID)) {
				addItem(mapData, 0, srcPrimaryID, srcBillID, tgtBillID, 1, srcFocusValue, srcFocusValue, relationKey);
			}

			addItem(mapData, srcPrimaryID, tgtPrimaryID, srcBillID, tgtBillID, 0, srcFocusValue, focusValue, relationKey);
		}

		// Row processing and the section's row trigger run only after every edge, parent index and
		// relation key value has been written.
		tgtRow.processRow();
		tgtRow.evaluate(this.pipeSection.rowTrigger);
		return true;
	}

	/**
	 * Pushes one row for caller-supplied bill IDs, with no node tree, parent index or
	 * remaining-value checks. The relation key is always tgtKey.
	 */
	public final boolean mapRowDirect(int srcBillID, int tgtBillID, IMapDataRowAccess srcRow, IMapDataRowAccess tgtRow, MapData mapData, NodeTree nodeTree, String parentIndexKey) throws Throwable {
		MapMetaLinkedRelation relation = BillUIHelp.getMetaRelation(this.tgtKey);
		BigDecimal focusValue = BigDecimal.ZERO;
		if(this.primaryInfo != null && this.primaryInfo.hasFocus()) {
			focusValue = VarUtil.toBigDecimal(srcRow.getValueAt(this.primaryInfo.defPushValue, false));
			// The row is refused only when the relation's AllowOver condition fails and the push
			// value is zero or negative.
			if(!srcRow.evaluateCondition(relation.AllowOver) && focusValue.signum() <= 0) {
				return false;
			}
		}

		applyEdges(this.rowHolder, srcRow, tgtRow, focusValue);
		if(this.primaryInfo != null && mapData != null && this.primaryInfo.hasPrimary() && this.srcTableIndex == this.primaryInfo.getPrimarySrcTableIndex() && this.tgtTableIndex == this.primaryInfo.getPrimaryTgtTableIndex()) {
			int srcPrimaryID = VarUtil.toInt(srcRow.getValueAt(this.primaryInfo.getSrcPrimaryFieldKey(), false));
			int tgtPrimaryID = VarUtil.toInt(tgtRow.getValueAt(this.primaryInfo.getTgtPrimaryFieldKey(), false));
			if(this.primaryInfo.relationKeyOnTgt != null) {
				tgtRow.setValueAt(this.primaryInfo.relationKeyOnTgt.getKey(), this.tgtKey);
			}

			BigDecimal srcFocusValue = BigDecimal.ZERO;
			if(this.primaryInfo.hasFocus()) {
				srcFocusValue = VarUtil.toBigDecimal(srcRow.getValueAt(this.primaryInfo.getSrcFocusFieldKey(), false));
			}

			if(!mapData.containsPriamryID(srcPrimaryID)) {
				addItem(mapData, 0, srcPrimaryID, srcBillID, tgtBillID, 1, srcFocusValue, srcFocusValue, this.tgtKey);
			}

			addItem(mapData, srcPrimaryID, tgtPrimaryID, srcBillID, tgtBillID, 0, srcFocusValue, focusValue, this.tgtKey);
		}

		tgtRow.processRow();
		tgtRow.evaluate(this.pipeSection.rowTrigger);
		return true;
	}

	/**
	 * rootFlag 1 marks a root item and 0 marks a child. The child is linked only if its parent
	 * item is already in mapData, and srcID is set only in that case.
	 */
	private static void addItem(MapData mapData, int parentID, int itemID, int srcBillID, int tgtBillID, int rootFlag, BigDecimal srcFocusValue, BigDecimal focusValue, String relationKey) {
		MapItem item;
		(item = new MapItem(parentID, itemID, srcBillID, tgtBillID, relationKey, rootFlag)).setFocusValue(focusValue);
		item.srcFocusValue = srcFocusValue;
		mapData.addMapItem(item, true);
		// link the new item to its parent item
		if(parentID != 0) {
			MapItem parentItem;
			if((parentItem = mapData.getMapItem(parentID)) != null) {
				parentItem.addChildID(itemID);
				item.srcID = parentID;
			}
		}

	}

	/**
	 * For each edge whose condition holds on the source row, writes a value to the target key.
	 * Focus edges write focusValue, and ChangedValue edges merge the source change into the
	 * current target value.
	 */
	private static void applyEdges(DataRowHolder holder, IMapDataRowAccess srcRow, IMapDataRowAccess tgtRow, BigDecimal focusValue) throws Throwable {
		holder.dataAccess = srcRow;
		holder.secondaryDataAccess = tgtRow;

		for(MapMetaFieldEdge edge : (Collection<MapMetaFieldEdge>)holder.rows) {
			Object value = holder.dataAccess.getValueAt(edge.SrcKey, false);
			if(holder.dataAccess.evaluateCondition(edge.Condition)) {
				if(edge.isFocusEdge()) {
					value = focusValue;
				} else if(edge.feedBackType == EFeedBackType.ChangedValue) {
					// add the change of the source value to the current target value
					Object tgtValue = holder.secondaryDataAccess.getValueAt(edge.TgtKey, false);
					Object oldValue = holder.dataAccess.getValueAt(edge.SrcKey, true);
					if(value != null && tgtValue != null) {
						if(value instanceof String) {
							value = value + ";" + tgtValue;
						} else if(value instanceof Date) {
							value = DateUtil.getStringValueNew((Date)value) + ";" + DateUtil.getStringValueNew((Date)tgtValue);
						} else if(value instanceof Integer) {
							value = new Integer(VarUtil.toInt(tgtValue) + (VarUtil.toInt(value) - VarUtil.toInt(oldValue)));
						} else if(value instanceof Long) {
							value = new Long(VarUtil.toLong(tgtValue) + (VarUtil.toLong(value) - VarUtil.toLong(oldValue)));
						} else if(value instanceof Double | value instanceof Float) {
							value = new Double(VarUtil.toDouble(tgtValue) + (VarUtil.toDouble(value) - VarUtil.toDouble(oldValue)));
						} else if(value instanceof BigDecimal) {
							value = VarUtil.toBigDecimal(tgtValue).add(VarUtil.toBigDecimal(value).subtract(VarUtil.toBigDecimal(oldValue)));
						}
					}
				}

				holder.secondaryDataAccess.setValueAt(edge.TgtKey, value);
			}
		}

	}
}
