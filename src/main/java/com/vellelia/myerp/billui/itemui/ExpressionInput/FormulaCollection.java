/*
 * Keyless collection of Formula items, named "Formula" in XML, whose stream form is an int count
 * followed by each formula's own fields in iteration order.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public final class FormulaCollection extends GenericNoKeyCollection implements Externalizable
{
	private static String metaName	= "FormulaCollection";
	private static String itemName	= "Formula";
	
    public final String getMetaName()
  	{
  		return metaName;
  	}
  	
  	/**
  	 * Package-private, so only classes in this package, such as FormulaData, create it.
  	 */
  	FormulaCollection()
  	{
  		super(Formula.class, itemName);
  	}

  	/**
  	 * Items are appended without clearing, each with this collection as its parent.
  	 */
  	public final void readExternal(ObjectInput in) throws IOException
  	{
  		int c = in.readInt();
  		for (int i = 0; i < c; ++i)
  		{
  			Formula obj = new Formula(this);
  			obj.readExternal(in);
  			this.Add(obj);
  		}
  	}

  	public final void writeExternal(ObjectOutput out) throws IOException
  	{
  		out.writeInt(this.Count());
  		Iterator it = this.values().iterator();
  		while (it.hasNext())
  		{
  			Formula obj = (Formula) it.next();
  			obj.writeExternal(out);
  		}
  	}
}
