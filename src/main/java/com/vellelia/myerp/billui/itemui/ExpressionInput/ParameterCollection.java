/*
 * Keyless collection of Parameter items, named "Parameter" in XML, streamed as an int count
 * followed by each parameter's fields.
 */
package com.vellelia.myerp.billui.itemui.ExpressionInput;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Iterator;

public final class ParameterCollection extends GenericNoKeyCollection implements Externalizable
{
	private static String metaName	= "ParameterCollection";
	private static String itemName	= "Parameter";
  	
  	public final String getMetaName()
  	{
  		return metaName;
  	}
  	
  	ParameterCollection()
  	{
  		super(Parameter.class,itemName);
  	}

  	/**
  	 * Appends to the existing items without clearing, and each new Parameter gets this collection
  	 * as its parent.
  	 */
  	public final void readExternal(ObjectInput in) throws IOException
  	{
  		int c = in.readInt();
  		for (int i = 0; i < c; ++i)
  		{
  			Parameter obj = new Parameter(this);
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
  			Parameter obj = (Parameter) it.next();
  			obj.writeExternal(out);
  		}
  	}
  	
  	/**
  	 * Looks only at the final item by index; an empty collection gives false.
  	 */
  	public final boolean isLastTypeOne()
  	{
  		boolean ret = false;
  		if(this.Count()>0)
  		{
  			Parameter p = (Parameter)this.Item(this.Count()-1);
  			ret		= p.isTypeOne();
  		}
  		else
  		{
  			ret		= false;
  		}
  		 		
  		return ret;
  	}
}
