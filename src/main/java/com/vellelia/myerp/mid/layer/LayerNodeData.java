/*
 * Represents one node of a layer relation tree whose levels and items come from layer metadata. A
 * node starts with no children; the first getChildNodes call queries dictionary tables for them,
 * and later calls return the same list. Children get this node as parent and share its context and
 * relation. Every node gets a primaryID from a class-wide counter.
 */
package com.vellelia.myerp.mid.layer;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.layer.LayerMetaItem;
import com.vellelia.myerp.billmeta.layer.LayerMetaItemCollection;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevel;
import com.vellelia.myerp.billmeta.layer.LayerMetaLevelCollection;
import com.vellelia.myerp.billmeta.layer.LayerMetaLinkedRelation;
import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.datamap.mid.data.INodeData;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 构成参照过滤关系的节点数据类
 * 
 * 
 */
public class LayerNodeData implements INodeData {

	/**
	 * 层次参照型关系的节点数据
	 */
	private LayerNodeData(MBillContext ctx, LayerMetaLinkedRelation layerRelation, LayerMetaItem layerItem, int id, String code, String name, LayerNodeData perantNode) {
		this._id = id;
		this.Code = code;
		this.Name = name;
		this._layerIndex = layerItem.getLevelIndex();
		this._layerRelation = layerRelation;
		this._ctx = ctx;
		this._layerItem = layerItem;
		this._perantNode = perantNode;
		this.childNodes = new ArrayList<INodeData>();
		// The counter advances under the class lock, so nodes get distinct primary IDs 1, 2, 3 and
		// so on across threads.
		synchronized (LayerNodeData.class) {
			_tmpID++;
			this._primaryID = _tmpID;
		}
	}

	private int _id = 0;
	private String Code;
	private String Name;
	private int _layerIndex;
	private LayerNodeData _perantNode;
	private ArrayList<INodeData> childNodes = null;

	private LayerMetaLinkedRelation _layerRelation;

	private boolean isLoaded = false;
	private MBillContext _ctx = null;
	private LayerMetaItem _layerItem;

	private static int _tmpID = 0;

	/**
	 * Only DICT items load anything: first the rows of the same table whose parentid equals this
	 * id (for id 7, "parentid=7 and " plus the item filter), then the items of the child levels.
	 * Other source types leave the list empty. isLoaded is set only after both loads return.
	 */
	private void loadChildNodes() throws Throwable {
		if (this._layerItem.SourceType == ELayerSourceType.DICT) {
			loadDictChilds(this._layerItem, this._layerIndex, "parentid=" + this._id + " and " + getLayerFilter(this._layerItem));
			loadChildsNextDictLayer();
		}
		this.isLoaded = true;
	}

	@Override
	public ArrayList<INodeData> getChildNodes() throws Throwable {
		if (isLoaded == false) {
			this.loadChildNodes();
		}
		return this.childNodes;
	}

	@Override
	public int getLayerIndex() {
		return this._layerIndex;
	}

	@Override
	public LayerNodeData getPerantNodeData() {
		return this._perantNode;
	}

	/**
	 * Joins data source, id, layer index and name with '@': source X, id 7, index 2 and name N
	 * give "X@7@2@N".
	 */
	public String getKey() {
		return this._layerItem.DataSource + "@" + this._id + "@" + this._layerIndex + "@" + this.Name;
	}

	/**
	 * Reads id, code, name and parentid from the table named by PropItems.Item(1) of the item's
	 * meta table. It keeps rows with id above 0 that match the filter, and they become children of
	 * this node.
	 */
	private void loadDictChilds(LayerMetaItem nodeItem, int layerIndex, String filter) throws Throwable {
		BillMetaLinkedTable metaTable = _ctx.getMetaTable(nodeItem.DataSource);
		String tableName1 = metaTable.PropItems.Item(1).TableName;
		BKRowSet rst = null;
		rst = _ctx.executeSQL("select id,code,name,parentid from " + tableName1 + " where id>0 and " + filter);
		// Both branches add one child per row with the same id, code and name, all parented to
		// this node.
		if (nodeItem.ShowType == ELayerShowType.NOTREE)
			rst2NodeDatas(rst, layerIndex, nodeItem, this);
		else
			loadOtherDicChildsWithTree(rst, tableName1, layerIndex, nodeItem, this);
	}
 
	private void loadChildsNextDictLayer() throws Throwable {
		BillMetaLinkedTable metaTable = null;
		BillMetaLinkedTable metaTablePre = _ctx.getMetaTable(this._layerItem.DataSource);
		LayerMetaItemCollection nodeItems = null;
		LayerMetaItem nodeItem = null;
		BillMetaField referField = null;

		String sReferColumn = null;
		String sReferField = null;
		String sFilter = null;
		LayerMetaLevelCollection childLayerLevels = this._layerItem.childLayerLevels;
		for (LayerMetaLevel layerLevel : childLayerLevels.values()) {
			int layerIndex = layerLevel.LevelIndex;
			nodeItems = layerLevel.layerItems;
			// The loop body builds sFilter first, and the update clause then calls loadDictChilds
			// with it, so each item's query runs right after its filter is built.
			for (Iterator iterator = nodeItems.values().iterator(); iterator.hasNext(); loadDictChilds(nodeItem, layerIndex, sFilter)) {
				nodeItem = (LayerMetaItem) iterator.next();
				metaTable = _ctx.getMetaTable(nodeItem.DataSource);
				// POINT means the child table holds a field pointing at this node, giving
				// "<column>=<id> and <filter>". A field missing from that table throws with a
				// message naming the field, the table key and the relation key.
				if (nodeItem.ReferType == ELayerReferType.POINT) {
					sReferField = nodeItem.ReferField;
					referField = metaTable.MetaFields.Item(sReferField);
					if (referField == null)
						throw new Throwable((new StringBuilder()).append("\u5B57\u6BB5").append(sReferField).append("\u5728").append(metaTable.Key).append("\u4E0A\u4E0D\u5B58\u5728,\u8BF7\u68C0\u67E5").append(this._layerRelation.Key).append("\u914D\u7F6E!").toString());
					sReferColumn = referField.getDBColumnName();
					sFilter = (new StringBuilder()).append(sReferColumn).append("=").append(this._id).append(" and ").append(getLayerFilter(nodeItem)).toString();
				} else {
					// Otherwise this node's own table holds the reference: the children are the
					// ids stored in that column of this node's row, read from the table chosen by
					// the field's DB location.
					sReferField = nodeItem.ReferField;
					referField = metaTablePre.MetaFields.Item(sReferField);
					sReferColumn = referField.getDBColumnName();
					String tableName1 = metaTablePre.PropItems.Item(referField.getDBLocation()).TableName;
					sFilter = (new StringBuilder()).append(" id in (select ").append(sReferColumn).append(" from ").append(tableName1).append(" where id=").append(this._id).append(")").append(" and ").append(getLayerFilter(nodeItem)).toString();
				}
			}

		}

	}

	private void loadOtherDicChildsWithTree(BKRowSet rst, String tablename, int layerIndex, LayerMetaItem layerItem, LayerNodeData perantNodeData) throws Throwable {
		BKRowSet nextRst = null;
		rst.bkFirst();
		for (int n = 0; n < rst.bkSize(); n++) {
			int id = rst.bkGetInt("id");
			String code = rst.bkGetString("code");
			String name = rst.bkGetString("name");
			LayerNodeData nodeData = new LayerNodeData(_ctx, _layerRelation, layerItem, id, code, name, perantNodeData);
			this.childNodes.add(nodeData);
			rst.bkNext();
		}
	}

	private void rst2NodeDatas(BKRowSet rst, int layerIndex, LayerMetaItem layerItem, LayerNodeData perantNodeData) throws Throwable {
		rst.bkFirst();
		for (int n = 0; n < rst.bkSize(); n++) {
			int id = rst.bkGetInt("id");
			String code = rst.bkGetString("code");
			String name = rst.bkGetString("name");
			LayerNodeData nodeData = new LayerNodeData(_ctx, _layerRelation, layerItem, id, code, name, perantNodeData);
			this.childNodes.add(nodeData);
			rst.bkNext();
		}
	}

	/**
	 * The root has id 0, an empty code, the relation caption as its name, no parent, and the
	 * relation's root item, so its first load looks for rows with parentid=0.
	 */
	public static LayerNodeData createRootInstance(MBillContext ctx, String layerRelationKey) throws Throwable {
		LayerMetaLinkedRelation layerRelation = ctx.getLayerMetaRelation(layerRelationKey);
		return new LayerNodeData(ctx, layerRelation, layerRelation.getRootLayerItem(), 0, "", layerRelation.Caption, null);
	}

	/**
	 * Builds a node for the given item and id with no parent, so it is the top of the tree it
	 * starts.
	 */
	public static synchronized LayerNodeData createOtherInstance(MBillContext ctx, String layerRelationKey, String layerItemKey, int id, String code, String name) throws Throwable {
		LayerMetaLinkedRelation layerRelation = ctx.getLayerMetaRelation(layerRelationKey);
		LayerMetaItem layerItem = layerRelation.getLayerItem(layerItemKey);
		return new LayerNodeData(ctx, layerRelation, layerItem, id, code, name, null);
	}

	@Override
	public int getId() {
		return this._id;
	}

	@Override
	public String getCode() {
		return this.Code;
	}

	@Override
	public String getName() {
		return this.Name;
	}

	@Override
	public String getCaption() {
		return this.Name;
	}

	@Override
	public String getLayerItemKey() {
		return this._layerItem.getKey();
	}

	@Override
	public int getPrimaryID() {
		return this._primaryID;
	}

	/**
	 * Field initializers run before the constructor body wherever they sit in the class, so the
	 * constructor's value always replaces this 0.
	 */
	private int _primaryID = 0;

	private String getLayerFilter(LayerMetaItem layerItem) throws Throwable {
		return layerItem.getFilter();
	}

}
