/*
 * A formula definition with Name, Caption, Result, Type, a parameter list and an example text. It
 * is persisted both as an Externalizable stream and as XML property-bag attributes and elements.
 * Each read method must mirror the field order of its write counterpart; in the stream the example
 * comes after the parameters, so reordering would break data already written.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.IXMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Formula extends XMLPropertyBagObject implements Externalizable
{
	private static String metaName	= "Formula";
	
	public String Name				= null;
	public String Caption			= null;
	public String Result			= null;
	public int    Type				= 0;
	private String example			= null;
	public ParameterCollection parameters = new ParameterCollection();
  	
  	public String getMetaName()
  	{
  		return metaName;
  	}
  	
  	public Formula()
  	{
  		super();
  	}
  	
  	public Formula(XMLPropertyBagObject parent)
  	{
  		super();
  		this.setParentItem(parent);
  	}
  	
  	public void readExternal(ObjectInput in) throws IOException
    {
    		Name		= StringUtil.readUTF(in);
    		Caption		= StringUtil.readUTF(in);
    		Result		= StringUtil.readUTF(in);
    		Type		= in.readInt();
    		// ParameterCollection.readExternal appends without clearing, so reading into a Formula
    		// that already has parameters keeps the old ones as well.
    		parameters.readExternal(in);

    		example		= StringUtil.readUTF(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
    		StringUtil.writeUTF(out, Name);
    		StringUtil.writeUTF(out, Caption);
    		StringUtil.writeUTF(out, Result);
    		out.writeInt(Type);
    		parameters.writeExternal(out);

    		StringUtil.writeUTF(out, example);
    }

  	/**
  	 * Missing attributes fall back to "" and 0; example is read from a child element, not from an
  	 * attribute.
  	 */
  	public void ReadProperties(Document xmlDoc, Element element, int propertyFilter)
  	{
  		Name = XMLPropertyBag.readAttribute(element, "Name", "");
  		Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
  		Result = XMLPropertyBag.readAttribute(element, "Result", "");
  		Type = XMLPropertyBag.readAttributeInt(element, "Type", 0);
  		// Parameters are read from this same element, matching how WriteProperties writes them as
  		// its child elements.
  		this.parameters.ReadProperties(xmlDoc, element, propertyFilter);

  		example = XMLPropertyBag.readElement(element, "example", "");
  	}

  	public void WriteProperties(Document xmlDoc, Element element, int propertyFilter)
  	{
  		XMLPropertyBag.writeAttribute(element, "Name", this.Name, "");
  		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
  		XMLPropertyBag.writeAttribute(element, "Result", this.Result, "");
  		XMLPropertyBag.writeAttribute(element, "Type", Integer.valueOf(this.Type), Integer.valueOf(0));

  		// Each Parameter is written as a child element named by its own meta name, through the
  		// generic property-bag writer rather than through the collection.
  		for (int i = 0; i < parameters.Count(); i++)
  		{
  			XMLPropertyBag.writeProperties(xmlDoc, ((Parameter) this.parameters.Item(i)).getMetaName(),
  					element, (IXMLPropertyBag) this.parameters.Item(i), propertyFilter);
  		}
  		
  		XMLPropertyBag.writeElement(xmlDoc, element, "example", this.example);
  	}
  	
  	public ParameterCollection getParameters()
  	{
  		return this.parameters;
  	}
}
