/*
 * Holds one column definition of bill metadata: key, caption, DataType code, a type parameter
 * string and a primary-key flag. It carries these in two forms, binary through Externalizable and
 * XML attributes through ReadProperties and WriteProperties. The two binary methods must handle
 * the same fields in the same order, and the XML read defaults match the field initializers.
 */
package com.vellelia.myerp.workflow.db.config;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaDataCoulmn extends KeyPairObject implements Externalizable 
{	
	public static final String METANAME = "BillMetaDataCoulmn";
	private String key = "";
	private String caption = "";
	private int dataType = DataType.INTEGER;//默认为Integer类型
	/**
	 * DecodeHelper reads this as a length such as "255", or as "length,decimals" such as "18,2"
	 * when dataType is BIGDECIMAL.
	 */
	private String dataTypePara = "";//数据类型参数
	private boolean pk = false;//是否是主键
	
	/**
	 * Externalizable deserialization creates the object through a public no-argument constructor
	 * before calling readExternal, so this constructor must stay.
	 */
	public BillMetaDataCoulmn()
	{
		
	}
	
	public BillMetaDataCoulmn(XMLPropertyBagBaseObject parent)
	{
		this.setParentItem(parent);
	}
	
	@Override
	public String getMetaName() {
		return METANAME;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException 
	{
		// Fields are read in exactly the order writeExternal writes them: key, caption, type code,
		// parameter, key flag; changing one side alone misaligns every later field.
		key = StringUtil.readUTF(in);
		caption = StringUtil.readUTF(in);
		dataType = in.readInt();
		dataTypePara = StringUtil.readUTF(in);
		pk = in.readBoolean();	
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{
		StringUtil.writeUTF(out, key);
		StringUtil.writeUTF(out, caption);
		out.writeInt(dataType);
		StringUtil.writeUTF(out, dataTypePara);
		out.writeBoolean(pk);
	}
	
	@Override
	public String getKey()
	{
		return key;
	}

	@Override
	public void ReadProperties(Document doc, Element ele, int version)
	{
		// Missing attributes fall back to "", DataType.INTEGER and false, the same values a new
		// instance starts with.
		key = XMLPropertyBag.readAttribute(ele, "Key", "");
		caption = XMLPropertyBag.readAttribute(ele, "Caption","");
		dataType = XMLPropertyBag.readAttributeInt(ele, "DataType", DataType.INTEGER);
		dataTypePara = XMLPropertyBag.readAttribute(ele, "DataTypePara", "");
		pk = XMLPropertyBag.readAttribute(ele, "IsPK", false);
		
	}

	@Override
	public void WriteProperties(Document doc, Element ele, int version)
	{
		XMLPropertyBag.writeAttribute(ele, "Key", key, "");
		XMLPropertyBag.writeAttribute(ele, "Caption", caption, "");
		XMLPropertyBag.writeAttribute(ele, "DataType", dataType, DataType.INTEGER);
		XMLPropertyBag.writeAttribute(ele, "DataTypePara", dataTypePara, "");
		XMLPropertyBag.writeAttribute(ele, "IsPK", pk, false);
	}
	
	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDataTypePara() {
		return dataTypePara;
	}

	public void setDataTypePara(String dataTypePara) {
		this.dataTypePara = dataTypePara;
	}

	public boolean isPK() {
		return pk;
	}

	public void setPK(boolean pk) {
		this.pk = pk;
	}

	public void setKey(String key) {
		this.key = key;
	}

}
