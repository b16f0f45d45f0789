/*
 * One formula parameter with Title, description and a private type code, persisted as an
 * Externalizable stream in the order Title, description, type, and as XML attributes. The
 * description field maps to the "Description" attribute and type maps to "Type", defaulting to 0.
 * Apart from serialization, isTypeOne, which reports type == 1, is the only way to read type.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Parameter extends XMLPropertyBagObject implements Externalizable
{
	private static String metaName	= "Parameter";
	
	public String Title				= null;
	public String description		= null;
	private int type = 0;
	
	public String getMetaName()
  	{
  		return metaName;
  	}
	
	public Parameter()
	{
		super();
	}
	
	/**
	 * ParameterCollection.isLastTypeOne calls this on the collection's final item.
	 */
	public final boolean isTypeOne()
	{
		if(this.type ==1)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	public Parameter(XMLPropertyBagObject parent)
  	{
  		super();
  		this.setParentItem(parent);
  	}
	
	public void readExternal(ObjectInput in) throws IOException
    {
    		Title		= StringUtil.readUTF(in);
    		description	= StringUtil.readUTF(in);
    		// Must stay in the same order as writeExternal.
    		this.type	= in.readInt();
    }

    public void writeExternal(ObjectOutput out) throws IOException
    {
    		StringUtil.writeUTF(out, Title);
    		StringUtil.writeUTF(out, description);
    		out.writeInt(this.type);
    }

  	public void ReadProperties(Document xmlDoc, Element element, int propertyFilter)
  	{
  		Title = XMLPropertyBag.readAttribute(element, "Title", "");
  		description = XMLPropertyBag.readAttribute(element, "Description", "");
  		this.type = XMLPropertyBag.readAttributeInt(element, "Type", 0);
  	}

  	public void WriteProperties(Document xmlDoc, Element element, int propertyFilter)
  	{
  		XMLPropertyBag.writeAttribute(element, "Title", this.Title, "");
  		XMLPropertyBag.writeAttribute(element, "Description", this.description, "");
  		XMLPropertyBag.writeAttribute(element, "Type", Integer.valueOf(this.type), Integer.valueOf(0));
  	}
}
