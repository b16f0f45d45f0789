/*
 * Holds the metadata for one data table, such as its key, physical table name, filters and flags,
 * together with a keyed collection of BillField entries inherited from GenericKeyCollection. It
 * persists in two ways. ReadProperties and WriteProperties map each field to an XML attribute and
 * then hand the same node to the superclass for the child fields. readExternal and writeExternal
 * stream the same fields positionally, followed by a count and each BillField. The two stream
 * methods write no field names, so their order must stay identical.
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

public class DataTableMeta extends GenericKeyCollection<BillField> {
	/**
	 * Private, with no accessor shown; it is set only by ReadProperties or readExternal and is
	 * written back by both save paths.
	 */
	private String key;

	public String tableName;

	public String tableNameAlias;

	public String balanceKey;

	public String balancePoint;

	/**
	 * Starts at 1 in the constructor and falls back to 1 when the XML attribute is absent, so both
	 * creation paths agree.
	 */
	public int detailSpanCount;

	/**
	 * The constructor sets this to false, but ReadProperties defaults it to true. A table read
	 * from XML without a ForUpdateDB attribute therefore ends up true.
	 */
	public boolean forUpdateDB;
	
	public boolean loadDataEveryTime;

	public String defaultFilter;

	public String whereClause;

	public String billRightsFilter;

	public String alias;

	public DataTableMeta() {
		// Passes BillField as the element type and the name "Field" to the collection base. The
		// constructor then overrides the field defaults that differ from Java's zero values.
		super(BillField.class, "Field");
		this.detailSpanCount = 1;
		this.forUpdateDB = false;
		this.loadDataEveryTime = false;
	}

	public String getMetaName() {
		return "DataTable";
	}

	// 从XML读取属性
	public void ReadProperties(Document doc, Element node, int intFormat) {
		// Key, TableName and TableNameAlias fall back to an empty string when absent. All the
		// other string attributes fall back to null.
		this.key = XMLPropertyBag.readAttribute(node, "Key", "");
		this.tableName = XMLPropertyBag.readAttribute(node, "TableName", "");
		this.tableNameAlias = XMLPropertyBag.readAttribute(node,
				"TableNameAlias", "");
		this.balanceKey = XMLPropertyBag.readAttribute(node, "BalanceKey",
				(String) null);
		this.balancePoint = XMLPropertyBag.readAttribute(node, "BalancePoint",
				(String) null);
		this.detailSpanCount = XMLPropertyBag.readAttributeInt(node,
				"DetailSpanCount", 1);
		this.forUpdateDB = XMLPropertyBag.readAttribute(node, "ForUpdateDB",
				Boolean.valueOf(true));
		this.defaultFilter = XMLPropertyBag.readAttribute(node, "DefaultFilter",
				(String) null);
		this.whereClause = XMLPropertyBag.readAttribute(node, "WhereClause",
				(String) null);
		// Like ForUpdateDB, this boolean is read with a boxed default and defaults to false when
		// the attribute is missing.
		this.loadDataEveryTime = XMLPropertyBag.readAttribute(node, "LoadDataEveryTime", Boolean.valueOf(false));
		this.alias = XMLPropertyBag.readAttribute(node, "Alias", (String) null);
		this.billRightsFilter = XMLPropertyBag.readAttribute(node,
				"BillRightsFilter", (String) null);

		// Runs after the table's own attributes are set, so the superclass reads the child fields
		// from the same element.
		super.ReadProperties(doc, node, intFormat);
	}

	// 保存属性到XML格式
	public void WriteProperties(Document doc, Element node, int intFormat) {
		// For most attributes the last argument repeats the default used when reading, for example
		// DetailSpanCount 1 and ForUpdateDB true, so a value round-trips through XML unchanged.
		XMLPropertyBag.writeAttribute(node, "Key", this.key, "");
		XMLPropertyBag.writeAttribute(node, "TableName", this.tableName, (String) null);
		XMLPropertyBag.writeAttribute(node, "TableNameAlias",
				this.tableNameAlias, "");
		XMLPropertyBag.writeAttribute(node, "BalanceKey", this.balanceKey,
				(String) null);
		XMLPropertyBag.writeAttribute(node, "BalancePoint", this.balancePoint,
				(String) null);
		XMLPropertyBag.writeAttribute(node, "DetailSpanCount",
				Integer.valueOf(this.detailSpanCount), Integer.valueOf(1));
		XMLPropertyBag.writeAttribute(node, "ForUpdateDB",
				Boolean.valueOf(this.forUpdateDB), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(node, "DefaultFilter", this.defaultFilter,
				(String) null);
		XMLPropertyBag.writeAttribute(node, "WhereClause", this.whereClause,
				(String) null);
		XMLPropertyBag.writeAttribute(node, "LoadDataEveryTime", Boolean.valueOf(this.loadDataEveryTime), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(node, "Alias", this.alias, (String) null);
		XMLPropertyBag.writeAttribute(node, "BillRightsFilter",
				this.billRightsFilter, (String) null);

		// The child fields are written after this element's attributes, which mirrors the order
		// used in ReadProperties.
		super.WriteProperties(doc, node, intFormat);
	}

	/**
	 * Reads, in order, five strings, an int, a boolean, two strings, a boolean and two strings,
	 * then the field list. Any change here must be made the same way in writeExternal, or every
	 * later value is misread.
	 */
	public void readExternal(ObjectInput input) throws IOException {
		this.key = StringUtil.readUTF(input);
		this.tableName = StringUtil.readUTF(input);
		this.tableNameAlias = StringUtil.readUTF(input);
		this.balanceKey = StringUtil.readUTF(input);
		this.balancePoint = StringUtil.readUTF(input);
		this.detailSpanCount = input.readInt();
		this.forUpdateDB = input.readBoolean();
		this.defaultFilter = StringUtil.readUTF(input);
		this.whereClause = StringUtil.readUTF(input);
		this.loadDataEveryTime = input.readBoolean();
		this.alias = StringUtil.readUTF(input);
		this.billRightsFilter = StringUtil.readUTF(input);

		// The field count precedes the fields. Each BillField is created empty, fills itself from
		// the stream and is then added; a count of 0 adds nothing.
		int size = input.readInt();
		for (int i = 0; i < size; i++) {
			BillField newObj = new BillField();
			newObj.readExternal(input);
			Add(newObj);
		}
	}

	public void writeExternal(ObjectOutput output) throws IOException {
		StringUtil.writeUTF(output, this.key);
		StringUtil.writeUTF(output, this.tableName);
		StringUtil.writeUTF(output, this.tableNameAlias);
		StringUtil.writeUTF(output, this.balanceKey);
		StringUtil.writeUTF(output, this.balancePoint);
		output.writeInt(this.detailSpanCount);
		output.writeBoolean(this.forUpdateDB);
		StringUtil.writeUTF(output, this.defaultFilter);
		StringUtil.writeUTF(output, this.whereClause);
		output.writeBoolean(this.loadDataEveryTime);
		StringUtil.writeUTF(output, this.alias);
		StringUtil.writeUTF(output, this.billRightsFilter);

		// Each element is looked up in Elements by its Integer position 0..count-1, so the written
		// count and the keys used for lookup must match.
		int count = Count();
		output.writeInt(count);
		for (int i = 0; i < count; i++)
			Elements.get(Integer.valueOf(i))
					.writeExternal(output);
	}
}
