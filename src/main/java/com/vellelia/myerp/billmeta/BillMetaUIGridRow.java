/*
 * Abstract base for one grid row template: a key, an ordered list of bound fields, a row height,
 * colors, a row type number and a set of cell formats. Subclasses supply getMetaRowType, and the
 * is...Row tests compare it with 1 (fixed), 3 (data), 4 (subtotal) and 5 (expand). The field list
 * lives only in memory. XML and the binary stream both carry it as a key string that
 * setColFieldKeys resolves against the parent linked table's fields, so the parent must be set
 * before either reader runs.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

abstract public class BillMetaUIGridRow extends KeyPairObject implements java.io.Externalizable {

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridRow() {
		// Cell formats are created in both constructors, so ReadProperties and readExternal can
		// fill them without a null check.
		this.MetaUIGridCellFormats = new BillMetaUIGridCellFormats(this);
	}

	public BillMetaUIGridRow(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		this.MetaUIGridCellFormats = new BillMetaUIGridCellFormats(this);
	}

	/**
	 * 键值
	 */
	public String Key;

	public String VirtualKey;

	/**
	 * 键值
	 */
	public String getKey() {
		return this.Key;
	};

	/**
	 * May be null until setColFieldKeys, clearFields or an insertField overload creates it.
	 * getField, indexOfField, containsField, removeField, insertFields and toString use it
	 * directly.
	 */
	transient protected ArrayList<BillMetaField> ColFieldKeys;

	/**
	 * 获取 Key键列表，如 Code=Item.Code,Name=Item.Name
	 * 
	 * @return
	 */
	public String getColFieldKeys() {
		return BillHelper.GetFieldArrayStr(this.ColFieldKeys);
	}

	/**
	 * 获取 Keys键列表，如 Code=Item.Code,Name=Item.Name
	 * 
	 * @return
	 */
	public ArrayList<BillMetaField> getColFields() {
		return this.ColFieldKeys;
	}

	/**
	 * 设置列字段关键字集合，如 Code=Item.Code,Name=Item.Name
	 * 
	 * @param keyStr
	 */
	public void setColFieldKeys(String keyStr) {
		if (this.ColFieldKeys == null)
			this.ColFieldKeys = new ArrayList<BillMetaField>();
		// The existing list is passed in to be filled. getParentLinkedTable() must not return null
		// here, or the MetaFields access throws.
		BillHelper.GetFieldArrayFromStr(keyStr, this.getParentLinkedTable().MetaFields, this.ColFieldKeys);
	}

	/**
	 * 设置列字段集合
	 * 
	 * @param s
	 */
	public void setColFields(ArrayList<BillMetaField> s) {
		// Stores the caller's list itself, so later changes made through either reference are
		// shared.
		this.ColFieldKeys = s;
	}

	/**
	 * 获取列字段
	 * 
	 * @param index
	 * @return
	 */
	public BillMetaField getField(int index) {
		return this.ColFieldKeys.get(index);
	}

	/**
	 * 获取字段的索引值
	 * 
	 * @param metaFld
	 * @return
	 */
	public int indexOfField(BillMetaField metaFld) {
		return ColFieldKeys.indexOf(metaFld);
	}

	/**
	 * 判断字段是否在元数据中
	 */
	public boolean containsField(BillMetaField metaFld) {
		return ColFieldKeys.contains(metaFld);
	}

	/**
	 * 移除字段
	 * 
	 * @param metaFld
	 */
	public int removeField(BillMetaField metaFld) {
		// A field not in the list gives -1, and remove(-1) then throws IndexOutOfBoundsException.
		int result = ColFieldKeys.indexOf(metaFld);
		ColFieldKeys.remove(result);
		return result;
	}

	/**
	 * 移除所有字段
	 */
	public void clearFields() {
		if (this.ColFieldKeys != null) {
			this.ColFieldKeys.clear();
		} else {
			this.ColFieldKeys = new ArrayList<BillMetaField>();
		}
	}

	/**
	 * 插入元数据字段集合
	 */
	public void insertFields(int index, BillMetaFieldCollection metaFlds) {
		Iterator<BillMetaField> i = metaFlds.iterator();
		while (i.hasNext()) {
			// index advances after each add, so the inserted fields keep their order. Example:
			// [A,B] with insertFields(1,{X,Y}) gives [A,X,Y,B].
			ColFieldKeys.add(index++, i.next());
		}
	}

	/**
	 * 插入元数据
	 */
	public void insertField(int index, BillMetaField metaFld) {
		if (this.ColFieldKeys == null) {
			this.ColFieldKeys = new ArrayList<BillMetaField>();
		}
		ColFieldKeys.add(index, metaFld);
	}

	public void insertField(BillMetaField metaFld) {
		if (this.ColFieldKeys == null) {
			this.ColFieldKeys = new ArrayList<BillMetaField>();
		}
		ColFieldKeys.add(metaFld);
	}

	public void ReadProperties(org.w3c.dom.Document doc, org.w3c.dom.Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		setColFieldKeys(XMLPropertyBag.readAttribute(element, "ColFieldKeys", ""));
		this.RowHeight = XMLPropertyBag.readAttribute(element, "RowHeight", "-1");
		XMLPropertyBag.readProperties(doc, "BillMetaUIGridCellFormats", element, this.MetaUIGridCellFormats, flag);
		this.BackColor = XMLPropertyBag.readAttribute(element, "BackColor", "");
		this.ForeColor = XMLPropertyBag.readAttribute(element, "ForeColor", "");
		String sRowType = XMLPropertyBag.readAttribute(element, "RowType", "0");
		// A non-numeric RowType attribute makes parseInt throw NumberFormatException.
		this.rowType = Integer.parseInt(sRowType);
	}

	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, null);
		XMLPropertyBag.writeAttribute(element, "ColFieldKeys", getColFieldKeys(), "");
		XMLPropertyBag.writeAttribute(element, "RowHeight", RowHeight, "-1");
		XMLPropertyBag.writeAttribute(element, "BackColor", BackColor, "");
		XMLPropertyBag.writeAttribute(element, "ForeColor", ForeColor, "");
		// Cell formats get a child element only when at least one exists.
		if (this.MetaUIGridCellFormats != null && this.MetaUIGridCellFormats.Count() != 0)
			XMLPropertyBag.writeProperties(doc, "BillMetaUIGridCellFormats", element, this.MetaUIGridCellFormats,
					flag);
		XMLPropertyBag.writeAttribute(element, "RowType", Integer.valueOf(rowType), Integer.valueOf(0));
		if (DataConstant.isNewDesigner) {
			XMLPropertyBag.writeAttribute(element, "VirtualKey", VirtualKey, "");
		}
	}

	public BillMetaUIGridCellFormats MetaUIGridCellFormats;

	/**
	 * Throws NullPointerException while ColFieldKeys is still null.
	 */
	public String toString() {
		return Key + ":" + ColFieldKeys.toString();
	}

	/**
	 * 行高
	 */
	public String RowHeight = "-1";
	public String BackColor;
	public String ForeColor;
	public int rowType = 0;

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		// Fields travel as their key string and are resolved again here, so the parent requirement
		// of ReadProperties applies. The read order must match writeExternal exactly.
		setColFieldKeys(StringUtil.readUTF(in));
		this.RowHeight = StringUtil.readUTF(in);
		this.MetaUIGridCellFormats.readExternal(in);
		this.BackColor = StringUtil.readUTF(in);
		this.ForeColor = StringUtil.readUTF(in);
		this.rowType = in.readInt();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.getColFieldKeys());
		StringUtil.writeUTF(out, this.RowHeight);
		this.MetaUIGridCellFormats.writeExternal(out);
		StringUtil.writeUTF(out, this.BackColor);
		StringUtil.writeUTF(out, this.ForeColor);
		out.writeInt(this.rowType);
	}

	public abstract int getMetaRowType();

	public boolean isFixedRow() {
		return this.getMetaRowType() == 1;
	}

	public boolean isSubTotalRow() {
		return this.getMetaRowType() == 4;
	}

	public boolean isDataRow() {
		return this.getMetaRowType() == 3;
	}

	public boolean isExpandRow() {
		return this.getMetaRowType() == 5;
	}
}
