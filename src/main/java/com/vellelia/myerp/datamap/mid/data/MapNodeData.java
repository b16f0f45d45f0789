/*
 * Builds a lazily expanded tree of bill-to-bill mapping records, where each node's caption lists
 * field values read from the database. createRootInstance loads the MapData once and makes a root
 * with primary ID 0. getChildNodes asks that MapData for items whose source ID equals the node's
 * primary ID, and wraps each item as a child sharing the same context and MapData. For each item,
 * buildCaption queries the source bill and appends its values to this node's own caption, then
 * queries the target bill to form the child's caption. visitedKeys tracks fields already shown,
 * and each child inherits its parent's target field list, so values are not printed twice.
 */
package com.vellelia.myerp.datamap.mid.data;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.common.DataMapPrimaryInfo;
import com.vellelia.myerp.datamap.maptree.MapData;
import com.vellelia.myerp.datamap.maptree.MapItem;
import com.vellelia.myerp.datamap.meta.MapMetaLinkedRelation;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MapNodeData implements INodeData {
	/**
	 * Returned by getId; for children it holds the bill ID chosen in getChildNodes, and for the
	 * root the ID passed to createRootInstance.
	 */
	private int nodeId = 0;
	/**
	 * Looked up as a source ID to find child mapping items; 0 for the root, the item's target ID
	 * for children.
	 */
	private int primaryId = 0;

	private MBillContext context = null;

	private MapNodeData parentNode;

	/**
	 * Filled once by getChildNodes and returned as the same list on later calls.
	 */
	private ArrayList childNodes = new ArrayList();

	private boolean childrenLoaded = false;

	/**
	 * Mutable: buildCaptionText appends source field lines to it while this node's children are
	 * built, and getName rewrites it in place.
	 */
	private String caption = "";

	/**
	 * 层级项目标识
	 */
	private String layerItemKey = null;

	/**
	 * 映射关系数据
	 */
	private MapData mapData = null;

	/**
	 * Comma-separated field keys whose values this node's caption already shows; starts as the
	 * parent's target field list and grows as source fields are appended.
	 */
	private String visitedKeys = "";

	/**
	 * Private, so nodes come only from createRootInstance or getChildNodes; ignoreFields seeds
	 * visitedKeys.
	 */
	private MapNodeData(MBillContext context, String layerItemKey, String ignoreFields, MapData mapData, int nodeId,
			int primaryId, String caption, MapNodeData parentNode) {

		super();

		this.nodeId = nodeId;
		this.primaryId = primaryId;
		this.parentNode = parentNode;
		this.context = context;

		this.mapData = mapData;
		this.caption = caption;
		this.layerItemKey = layerItemKey;
		this.visitedKeys = ignoreFields;
	}

	@Override
	public ArrayList getChildNodes() {
		try {
			if (!childrenLoaded) {
				// 获取子节点的映射项
				ArrayList childNodes = mapData.getMapItemsBySrcID(this.primaryId);
				if (childNodes != null) {
					int nodeIDTemp = 0;
					int billIDTemp = 0;

					// 子节点层级数据的标识
					RefParameter<String> layerItemKey = new RefParameter<String>();
					// 子节点已访问过的字段
					RefParameter<String> visitedKeys = new RefParameter<String>();

					// 遍历子节点的明细
					MapItem dtl;
					for (Iterator iterator = childNodes.iterator(); iterator.hasNext();) {
						// At the root (primaryId 0) a child's ID comes from the item's source
						// bill, deeper down from its target bill; the child's primary ID is the
						// item's target ID, so its own children are items sourced from that
						// record.
						dtl = (MapItem) iterator.next();

						// 节点所属单据的ID
						billIDTemp = (primaryId != 0) ? dtl.getTgtBillID() : dtl.getSrcBillID();
						// 单据主键对应的ID
						nodeIDTemp = dtl.getTgtID();
						// 生成Node节点的Caption
						String caption = buildCaption(dtl, visitedKeys, layerItemKey);

						// 生成子节点数据
						MapNodeData childNodeData = new MapNodeData(context, layerItemKey.getValue(),
								visitedKeys.getValue(), mapData, billIDTemp, nodeIDTemp, caption, this);

						this.childNodes.add(childNodeData);
					}

				}
			}

			// Set even after a null lookup, so a node without mapping items is not queried again.
			this.childrenLoaded = true;

			return this.childNodes;
		} catch (Throwable e) {
			// Checked exceptions from the database layer pass through unchanged although this
			// method declares none.
			throw rethrow(e);
		}
	}

	/**
	 * 生成子节点的Caption，并设置其层级标识与已访问字段
	 */
	private String buildCaption(MapItem dtl, RefParameter<String> visitedKeys,
			RefParameter<String> layerItemKey) throws Throwable {
		String caption = "";
		String srcKey = "";

		// 关系
		MapMetaLinkedRelation linkRelation = context.getMetaRelation(dtl.getRelationKey());

		// 获取主字段的信息
		DataMapPrimaryInfo primaryInfo = linkRelation.getPushPrimaryInfo();

		// Root items set only the layer key to the source bill key and get an empty caption; no
		// query is run.
		if (dtl.isRoot()) {

			layerItemKey.setValue(linkRelation.SrcBillKey);
			caption = "";

		} else {

			// 源Bill
			{
				// Source values go onto this node's caption, not the child's, because
				// buildCaptionText runs with hasVisitedKeys true; its return value is ignored.
				srcKey = linkRelation.SrcBillKey;
				// 源Bill的元数据
				BillMetaLinkedTable srcMetaTable = context.getMetaTable(srcKey);

				String fieldKeys = linkRelation.SrcTreeFields;

				// Unless limited to the configured tree fields, the row-number and focus fields
				// are appended to the list.
				if (!linkRelation.IsOnlyShowSrcTreeFields) {
					fieldKeys = appendTreeFields(srcMetaTable, primaryInfo.focusSrcField,
							primaryInfo.getPrimarySrcTableIndex(), fieldKeys);
				}

				BKRowSet rowset = executeDataQuery(srcMetaTable, primaryInfo.primarySrcField, fieldKeys,
						dtl.getSrcID());

				// 把源字段追加到当前节点的Caption
				this.buildCaptionText(rowset, srcMetaTable, fieldKeys, true);
			}

			// 目标Bill
			{
				srcKey = linkRelation.TgtBillKey;
				// 目标Bill的元数据
				BillMetaLinkedTable tgtMetaTable = context.getMetaTable(srcKey);

				String fieldKeys = linkRelation.TgtTreeFields;

				if (!linkRelation.IsOnlyShowTgtTreeFields) {
					fieldKeys = appendTreeFields(tgtMetaTable, primaryInfo.getTgtFocusField(),
							primaryInfo.getPrimarySrcTableIndex(), fieldKeys);
				}

				BillMetaField tgtPrimaryField = primaryInfo.getTgtPrimaryField();

				// The child inherits the target field list as its visited keys, so when it builds
				// its own children it skips source fields already in its caption.
				visitedKeys.setValue(fieldKeys);

				BKRowSet rowset = executeDataQuery(tgtMetaTable, tgtPrimaryField, fieldKeys, dtl.getTgtID());

				// 构建Caption
				String caption1 = this.buildCaptionText(rowset, tgtMetaTable, fieldKeys, false);

				// The child's layer key is the target bill key.
				layerItemKey.setValue(srcKey);
				caption = caption1;
			}
		}

		return caption;
	}

	/**
	 * 树节点字段
	 * @param table 表元数据
	 * @param focusField 焦点字段
	 * @param mainTableIndex 表的索引
	 * @return
	 */
	private static String appendTreeFields(BillMetaLinkedTable table, BillMetaField focusField, int mainTableIndex,
			String fieldKeys) {

		String result = fieldKeys;
		BillMetaField rowNo = null;
		// A row-number field is looked up only when the table index maps to a grid index of 0 or
		// more.
		int dtlIndex = table.GetGridIndexByTableIndex(mainTableIndex);
		if(dtlIndex >=0){
			rowNo = table.getDtlRowNo(dtlIndex);
		}
		
		// Example: fieldKeys "A,B", row-number key "RowNo" and focus key "A" give "A,B,RowNo"; a
		// key is added only when StringUtil.instr does not find it in the list.
		if ((rowNo != null) && (!StringUtil.instr(fieldKeys, rowNo.Key, ","))) {
			result = result + "," + rowNo.Key;
		}

		if ((focusField != null) && (!StringUtil.instr(fieldKeys, focusField.getKey(), ","))) {
			result = result + "," + focusField.getKey();
		}

		return result;
	}

	private BKRowSet executeDataQuery(BillMetaLinkedTable metaTable, BillMetaField primaryField, String fieldKeys,
			int primaryId) throws Throwable {

		String primaryKey = "BillDtlID";
		if (primaryField != null) {
			primaryKey = primaryField.getDBColumnName();
		}

		// Index 1 is the primary table when its first property item is marked ForUpdateDB, else
		// index 2; buildSelectSql picks it the same way, so the WHERE clause names a table in the
		// FROM list.
		Integer primaryTableIndex = metaTable.PropItems.Item(1).ForUpdateDB ? 1 : 2;

		String primaryTableName = metaTable.getTableName(primaryTableIndex);

		String sql = null;

		if (primaryField != null) {

			// Matches rows by bill ID on the primary table or by the primary field's column;
			// adding that field's key to the select list also joins its table, so the OR condition
			// can reference it.
			sql = buildSelectSql(metaTable, fieldKeys + "," + primaryField.getKey()) + " where "+ primaryTableName + ".BillID=" + primaryId + " or " + metaTable.getTableName(Integer.valueOf(primaryField.getDBLocation())) + "." + primaryKey + "=" + primaryId;
		} else {
			sql = buildSelectSql(metaTable, fieldKeys) + " where " + primaryTableName + ".BillID=" + primaryId;
		}

		BKRowSet rs = context.executeSQL(sql);

		return rs;
	}

	private String buildCaptionText(BKRowSet rs, BillMetaLinkedTable metaTable, String keys, boolean hasVisitedKeys)
			throws Throwable {
		// The local caption starts from the table caption and is returned; in source mode
		// (hasVisitedKeys true) lines go to this.caption instead.
		String caption = metaTable.Caption;
		BillMetaField field = null;

		String[] fields = keys.split(",");

		// Only the first row is read; an empty result leaves both captions unchanged.
		if (rs.bkSize() > 0) {
			rs.bkFirst();

			for (int i = 0; i < fields.length; i++) {
				// 跳过已经访问过的字段
				if (hasVisitedKeys && StringUtil.instr(visitedKeys, fields[i], ","))
					continue;

				// Fields unknown to the metadata or with no database location add no line but, in
				// source mode, still join visitedKeys.
				if (metaTable.MetaFields.exists(fields[i])
						&& ((field = metaTable.MetaFields.Item(fields[i]))
								.getDBLocation() != EBillFieldLocation.ebflNone.get())) {
					// 字段的值
					Object fvalue = null;

					// 根据字段类型获字段的值
					switch (field.FieldType.get()) {
					case EBillFieldType.ebftConstItemID: {
						int id = rs.bkGetInt(field.DBColumnName);
						String itemKey = field.getItemKey();

						// Item IDs are not resolved here: the value is a GetItemPropByID call
						// wrapped in the two marker characters that getName later turns into an
						// expression.
						fvalue = "\u007fGetItemPropByID(" + itemKey + "," + id + ",Name)" + "\u20AC";

						break;
					}
					case EBillFieldType.ebftConstInt:
					case EBillFieldType.ebftConstStatus:
					case EBillFieldType.ebftConstBillType:
					case EBillFieldType.ebftConstSelect:
					case EBillFieldType.ebftConstRowNo:
					case EBillFieldType.ebftConstBillID:
					case EBillFieldType.ebftConstBillDtlID:
					case EBillFieldType.ebftConstDateInt: {
						fvalue = rs.bkGetInt(field.DBColumnName);
						break;
					}

					case EBillFieldType.ebftConstAmount:
					case EBillFieldType.ebftConstMoney:
					case EBillFieldType.ebftConstDecimal: {
						fvalue = rs.bkGetBigDecimal(field.DBColumnName, field.DecScale);
						break;
					}

					case EBillFieldType.ebftConstDate:
					case EBillFieldType.ebftConstTimeStamp: {
						fvalue = VarUtil.toString(rs.bkGetDate(field.DBColumnName));
						break;
					}

					case EBillFieldType.ebftConstVarchar: {
						fvalue = rs.bkGetString(field.DBColumnName);
						break;
					}

					default: {
						fvalue = rs.bkGetString(field.DBColumnName);
					}
					}

					// Example: field caption "Qty" with value 5 appends "\nQty:5", with the table
					// caption put in front first if this.caption is empty.
					if (hasVisitedKeys) {
						// 源字段追加到当前节点自身的Caption
						if (this.caption.length() == 0) {
							this.caption = metaTable.Caption;
						}

						this.caption = this.caption + "\n" + field.Caption + ":" + fvalue;
					} else {
						caption = caption + "\n" + field.Caption + ":" + fvalue;
					}

				}

				// 添加已经访问过的字段
				if (hasVisitedKeys) {
					// Recording each source field here stops it being appended again when the next
					// child of this node is built.
					if ((visitedKeys == null) || (visitedKeys.length() == 0))
						visitedKeys = fields[i];
					else
						visitedKeys = visitedKeys + "," + fields[i];
				}

			}

		}

		return caption;
	}

	private static String buildSelectSql(BillMetaLinkedTable metaTable, String fields) {
		String sql = "";
		String fromSql = "";

		// Table indexes already in the FROM clause; the primary table is registered first.
		HashMap<Integer, String> hashmap = new HashMap<Integer, String>();
		
		Integer primaryTableIndex = metaTable.PropItems.Item(1).ForUpdateDB ? 1 : 2;
		
		hashmap.put(primaryTableIndex, "");
		fromSql = metaTable.getTableName(primaryTableIndex);

		String primaryTableName = fromSql;

		String[] keys = fields.split(",");
		String key = null;
		BillMetaField field = null;
		String fTabName = null;
		String tablePrefix = "";

		for (int i = 0; i < keys.length; i++) {
			key = keys[i];
			// Fields missing from the metadata or stored nowhere in the database are left out of
			// the select list.
			if ((!metaTable.MetaFields.exists(key))
					|| (((field = metaTable.MetaFields.Item(key))
							.getDBLocation() == EBillFieldLocation.ebflNone.get()))) {
				continue;
			}

			// 如果表未被加入
			if (!hashmap.containsKey(Integer.valueOf(field.getDBLocation()))) {

				fTabName = metaTable.getTableName(field.getDBLocation());

				// Each further table is right-joined to the primary table on BillID once.
				fromSql = fromSql + " right join " + fTabName + " on " + primaryTableName + "."
						+ "BillID" + "=" + fTabName + "." + "BillID";

				hashmap.put(Integer.valueOf(field.getDBLocation()), "");

			}

			// Head fields are qualified with the primary table name, others with their own table's
			// name.
			tablePrefix = (field.getDBLocation() == EBillFieldLocation.ebflHead.get())
					? primaryTableName + "."
					: metaTable.getTableName(Integer.valueOf(field.getDBLocation())) + ".";
			if (!sql.contains("," + tablePrefix + field.DBColumnName + ",")) {
				if (sql.length() == 0)
					sql = tablePrefix + field.DBColumnName;
				else {
					sql = sql + "," + tablePrefix + field.DBColumnName;
				}
			}
		}

		// Example: fields "A,B" with A in head table P and B in table T give "select P.a,T.b from
		// P right join T on P.BillID=T.BillID".
		sql = "select " + sql + " from " + fromSql;

		return sql;
	}

	public static MapNodeData createRootInstance(MBillContext context, String layerItemKey, int primaryId)
			throws Throwable {
		// Loaded once here; every node built from this root shares this MapData.
		MapData mapDataObj = MapDataManager.loadBillMapData(context, layerItemKey, primaryId, 9999, false);

		// The root gets primaryId as its node ID, primary ID 0, no visited keys and no parent.
		return new MapNodeData(context, layerItemKey, "", mapDataObj, primaryId, 0, "映射关系", null);
	}

	@Override
	public int getId() {

		return this.nodeId;
	}

	@Override
	public String getCode() {
		return caption;
	}

	@Override
	public String getName() {
		if (StringUtil.instr(caption, "\u20AC", "")) {
			caption = StringUtil.replaceAll(caption, "\u007F", "} &");
			caption = StringUtil.replaceAll(caption, "\u20AC", " & {");
			caption = "={" + caption + "}";
		}
		return caption;
	}

	@Override
	public String getCaption() {
		return caption;
	}

	/**
	 * Returns 0 for every node, whatever its depth.
	 */
	@Override
	public int getLayerIndex() {
		return 0;
	}

	@Override
	public INodeData getPerantNodeData() {
		return parentNode;
	}

	@Override
	public String getLayerItemKey() {
		return layerItemKey;
	}

	@Override
	public int getPrimaryID() {
		return primaryId;
	}

	/**
	 * 不声明地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The generic return type lets callers write throw rethrow(e), so the compiler sees the
		// path end; T is inferred as an unchecked type, so no throws clause is needed.
		throw (T) thrown;
	}

}
