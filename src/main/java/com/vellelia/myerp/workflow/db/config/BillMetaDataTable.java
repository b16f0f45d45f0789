/*
 * Groups column definitions under a table key and caption and serializes the whole group. The
 * binary form writes key, caption, a column count, then each column's own record, so a two-column
 * table writes int 2 followed by two column records. readExternal rebuilds the columns in that
 * order and gives each one this table as its parent. The XML form writes the table's own
 * attributes and leaves the columns to the parent collection class.
 */
package com.vellelia.myerp.workflow.db.config;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaDataTable extends GenericKeyCollection<BillMetaDataCoulmn> implements Externalizable 
{
	public static final String METANAME = "BillMetaDataTable";
	private String key = "";
	private String caption = "";
	
	public BillMetaDataTable()
	{
		super(BillMetaDataCoulmn.class, BillMetaDataCoulmn.METANAME);
	}
	
	@Override
	public String getMetaName()
	{
		return METANAME;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException 
	{
		key = StringUtil.readUTF(in);
		caption = StringUtil.readUTF(in);
		// The count read here sets how many column records are consumed; the columns read are
		// added to the collection as it already stands.
		int iCount = in.readInt();
		for(int i=0; i<iCount; i++)
		{
			BillMetaDataCoulmn item = new BillMetaDataCoulmn(this);
			item.readExternal(in);
			this.Add(item);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		StringUtil.writeUTF(out, key);
		StringUtil.writeUTF(out, caption);
		int iCount = this.Count();
		out.writeInt(iCount);
		for(int i=0; i<iCount; i++)
		{
			BillMetaDataCoulmn item = this.Item(i);
			item.writeExternal(out);
		}

	}

	@Override
	public void ReadProperties(Document doc, Element ele, int version) 
	{
		key = XMLPropertyBag.readAttribute(ele, "Key", "");
		caption = XMLPropertyBag.readAttribute(ele, "Caption", "");
		// The table's own attributes are read before the inherited handling of the collection.
		super.ReadProperties(doc, ele, version);
	}

	@Override
	public void WriteProperties(Document doc, Element ele, int version) 
	{
		XMLPropertyBag.writeAttribute(ele, "Key", key, "");
		XMLPropertyBag.writeAttribute(ele, "Caption", caption, "");
		super.WriteProperties(doc, ele, version);

	}

	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getKey() {
		return key;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

}
