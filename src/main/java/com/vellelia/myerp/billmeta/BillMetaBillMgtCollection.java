/*
 * Holds a bill's migration mappings as a keyed collection of BillMetaBillMgt entries stored under
 * the element name BillMetaBillMgt. existSrcBillKey reports whether any entry migrates from a
 * given bill, and the binary form is a count followed by each entry in turn.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 迁移表集合
 * */
public class BillMetaBillMgtCollection  extends GenericKeyCollection<BillMetaBillMgt>
{ 	
	
	public static String METANAME = "BillMetaBillMgtCollection";
 
    @Override
    public String getMetaName() {
		return METANAME;
	}
	
	private static final long serialVersionUID = 1l;
	/**
	 * 构造函数
	 * */
	public BillMetaBillMgtCollection()
	{ 
		super(BillMetaBillMgt.class,XML_ELEMENTKEY);		 
	} 
	
	/**
	 * 构造函数
	 * */
	public BillMetaBillMgtCollection(XMLPropertyBagBaseObject parent)
	{
		super(BillMetaBillMgt.class,XML_ELEMENTKEY);
		setParentItem(parent);
	}
	
	/**
	 * Static, so it is assigned when the class is initialized, before either constructor passes it
	 * to the superclass.
	 */
	private static String XML_ELEMENTKEY = "BillMetaBillMgt";	 
		 
	/**
	 * 是否存在当前单据为来源单据
	 * */
	public boolean existSrcBillKey(String sKey)
	{
		for (BillMetaBillMgt oBillMgt : this.values())
		{
			// Compares the raw SrcBillKey ignoring case, so an entry with a null SrcBillKey never
			// matches; sKey itself must not be null.
			if (sKey.equalsIgnoreCase(oBillMgt.SrcBillKey))
				return true;
		}
		return false;
	}

	@Override
	public void readExternal(ObjectInput in)throws IOException, ClassNotFoundException
	{		
		int count=in.readInt();		
		for(int i=0;i<count;i++)
		{			
			// Each entry gets this collection as its parent before reading, and the loop runs for
			// the count that writeExternal wrote first.
			BillMetaBillMgt o=new BillMetaBillMgt(this);
			o.readExternal(in);
			this.Add(o);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException 
	{	
		out.writeInt(this.Count());
		for(BillMetaBillMgt o:this.values())
		{
			o.writeExternal(out);
		}
	}
	
}
