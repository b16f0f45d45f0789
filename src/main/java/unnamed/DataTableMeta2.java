/*
 * Holds the settings of one data table together with a keyed collection of BillFieldMeta items,
 * and saves or loads them in two forms. ReadProperties and WriteProperties map each setting to an
 * XML attribute on the node and then hand the same node to the base collection. readExternal and
 * writeExternal use a binary stream: the scalar settings come first in a fixed order, then an item
 * count, then each item's own stream data. The reader consumes bytes in exactly the order the
 * writer produces them, so both methods must change together.
 */
package unnamed;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DataTable
 */
public class DataTableMeta2 extends GenericKeyCollection<BillFieldMeta> {
	/**
	 * The base collection is given BillFieldMeta as its item class and "Field" as its element
	 * name.
	 */
	public DataTableMeta2() {
		super(BillFieldMeta.class, "Field");
	}

	// 数据表的键
	private String key;

	// 数据表名称
	public String tableName;

	// 数据表名称别名
	public String tableNameAlias;

	// 一对一表体标识
	public String balanceKey;

	// 平衡点
	public String balancePoint;

	// 表体的转置数量
	public int detailSpanCount = 1;

	// 是否支持更新到数据库中
	public boolean forUpdateDB = false;

	// 默认过滤条件
	public String defaultFilter;

	// 是否每次都需要载入对应的数据
	public boolean loadDataEveryTime = false;

	public String whereClause; // 过滤条件

	/*
	 * 单据权限过滤条件
	 */
	public String billRightsFilter;

	/**
	 * 别名
	 */
	public String alias;

	/**
	 * 获得元数据的名称
	 */
	@Override
	public String getMetaName() {
		return "DataTable";
	}

	/**
	 * 读入属性值
	 */
	@Override
	public void ReadProperties(Document doc, Element node, int version) {
		// Key, TableName and TableNameAlias become empty strings when the attribute is missing,
		// while the other text settings become null.
		key = XMLPropertyBag.readAttribute(node, "Key", "");
		tableName = XMLPropertyBag.readAttribute(node, "TableName", "");
		tableNameAlias = XMLPropertyBag.readAttribute(node, "TableNameAlias", "");
		balanceKey = XMLPropertyBag.readAttribute(node, "BalanceKey", (String) null);
		balancePoint = XMLPropertyBag.readAttribute(node, "BalancePoint", (String) null);
		// 默认为1
		detailSpanCount = XMLPropertyBag.readAttributeInt(node, "DetailSpanCount", 1);
		// A missing ForUpdateDB attribute reads as true here, even though the field starts as
		// false; true is also the default passed when writing.
		forUpdateDB = XMLPropertyBag.readAttribute(node, "ForUpdateDB", true);
		this.defaultFilter = XMLPropertyBag.readAttribute(node, "DefaultFilter", (String) null);
		this.whereClause = XMLPropertyBag.readAttribute(node, "WhereClause", (String) null);
		this.loadDataEveryTime = XMLPropertyBag.readAttribute(node, "LoadDataEveryTime", false);
		this.alias = XMLPropertyBag.readAttribute(node, "Alias", (String) null);
		this.billRightsFilter = XMLPropertyBag.readAttribute(node, "BillRightsFilter", (String) null);
		// This object's own attributes are read before the base collection handles the rest of the
		// node.
		super.ReadProperties(doc, node, version);
	}

	/**
	 * 写出属性值
	 */
	@Override
	public void WriteProperties(Document doc, Element node, int version) {
		XMLPropertyBag.writeAttribute(node, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(node, "TableName", this.tableName, null);
		XMLPropertyBag.writeAttribute(node, "TableNameAlias", this.tableNameAlias, "");
		XMLPropertyBag.writeAttribute(node, "BalanceKey", this.balanceKey, null);
		XMLPropertyBag.writeAttribute(node, "BalancePoint", this.balancePoint, null);
		// 默认为1
		XMLPropertyBag.writeAttribute(node, "DetailSpanCount", detailSpanCount, 1);
		XMLPropertyBag.writeAttribute(node, "ForUpdateDB", forUpdateDB, true);
		XMLPropertyBag.writeAttribute(node, "DefaultFilter", this.defaultFilter, null);
		XMLPropertyBag.writeAttribute(node, "WhereClause", this.whereClause, null);
		XMLPropertyBag.writeAttribute(node, "LoadDataEveryTime", this.loadDataEveryTime, false);
		XMLPropertyBag.writeAttribute(node, "Alias", this.alias, null);
		XMLPropertyBag.writeAttribute(node, "BillRightsFilter", this.billRightsFilter, null);
		// Attributes are written first, then the base collection writes its part, in the same
		// order ReadProperties uses.
		super.WriteProperties(doc, node, version);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException {
		// Each readUTF and readInt or readBoolean call here matches one write in writeExternal at
		// the same position; adding, removing or reordering a field on one side only shifts every
		// later value.
		this.key = StringUtil.readUTF(in);
		this.tableName = StringUtil.readUTF(in);
		this.tableNameAlias = StringUtil.readUTF(in);
		this.balanceKey = StringUtil.readUTF(in);
		this.balancePoint = StringUtil.readUTF(in);
		this.detailSpanCount = in.readInt();
		this.forUpdateDB = in.readBoolean();
		this.defaultFilter = StringUtil.readUTF(in);
		this.whereClause = StringUtil.readUTF(in);
		this.loadDataEveryTime = in.readBoolean();
		this.alias = StringUtil.readUTF(in);
		this.billRightsFilter = StringUtil.readUTF(in);
		// The item count follows the last string setting. Items are added with Add after whatever
		// the collection already holds, because nothing is removed first.
		int cnt = in.readInt();

		for (int i = 0; i < cnt; i++) {
			BillFieldMeta item = new BillFieldMeta();
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.key);
		StringUtil.writeUTF(out, this.tableName);
		StringUtil.writeUTF(out, this.tableNameAlias);
		StringUtil.writeUTF(out, this.balanceKey);
		StringUtil.writeUTF(out, this.balancePoint);
		out.writeInt(detailSpanCount);
		out.writeBoolean(this.forUpdateDB);
		StringUtil.writeUTF(out, this.defaultFilter);
		StringUtil.writeUTF(out, this.whereClause);
		out.writeBoolean(this.loadDataEveryTime);
		StringUtil.writeUTF(out, this.alias);
		StringUtil.writeUTF(out, this.billRightsFilter);
		// The count goes out before the items so the reader knows how many BillFieldMeta records
		// follow.
		int cnt = this.Count();
		out.writeInt(cnt);

		for (int i = 0; i < cnt; i++) {
			// Items are written in their Elements list order, which becomes the order Add appends
			// them on reading.
			BillFieldMeta mt = this.Elements.get(i);
			mt.writeExternal(out);
		}
	}
}
