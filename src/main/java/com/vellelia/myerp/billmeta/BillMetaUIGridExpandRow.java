package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 表格扩展行：按扩展字段的取值展开为多行
 */
public class BillMetaUIGridExpandRow extends BillMetaUIGridRow {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaUIGridExpandRow";

	/**
	 * 扩展字段Key
	 */
	public String ExpandFldKey = "";

	public BillMetaUIGridExpandRow() {
	}

	public BillMetaUIGridExpandRow(XMLPropertyBagBaseObject parent) {
		super(parent);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	@Override
	public int getMetaRowType() {
		return 5;
	}

	/**
	 * The expand field, or null when ExpandFldKey is empty or not a field of the linked table.
	 */
	public BillMetaField getExpandFld() {
		if (StringUtil.isBlankOrNull(ExpandFldKey)) {
			return null;
		}
		BillMetaLinkedTable table = getParentLinkedTable();
		return table == null ? null : table.MetaFields.Item(ExpandFldKey);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		super.ReadProperties(doc, element, flag);
		this.ExpandFldKey = XMLPropertyBag.readAttribute(element, "ExpandFldKey", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		super.WriteProperties(doc, element, flag);
		XMLPropertyBag.writeAttribute(element, "ExpandFldKey", this.ExpandFldKey, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		this.ExpandFldKey = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		super.writeExternal(out);
		StringUtil.writeUTF(out, this.ExpandFldKey);
	}
}
