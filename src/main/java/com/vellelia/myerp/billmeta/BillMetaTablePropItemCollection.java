/*
 * Keeps the ordered table items of a bill, addressed by 1-based index, with lookups by alias,
 * table name or key that return 0 or null when nothing matches. Binary serialization rebuilds each
 * item with this collection as its parent, so that item-side index lookups keep working. Items
 * counted as extension tables are left out of the written stream.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericNoKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.apache.commons.lang.StringUtils;

public class BillMetaTablePropItemCollection extends GenericNoKeyCollection<BillMetaTablePropItem> implements Externalizable
{
	private static String METANAME = "BillMetaTablePropItemCollection";
	private static final long serialVersionUID = 1L;

	@Override
	public String getMetaName() {
		return METANAME;
	}

	/**
	 * Returns the 1-based index of the first item whose alias matches Alias through the
	 * ";"-separated check. If no alias matches, it falls back to an exact table-name match
	 * ignoring case, and 0 still means not found.
	 */
	public int GetTableIndexByAlias(String Alias)
	{
		int RetIndex = 0;
		for (int j = 1, reverseTmpVal = Elements.size(); j <= reverseTmpVal; j++)
		{
			BillMetaTablePropItem item = this.Item(j);
			if (StringUtil.instr(item.getAlias(), Alias,";"))
			{
				RetIndex = j;
				break;
			}
		}
		if( RetIndex == 0 ){
			RetIndex = GetTableIndexByName(Alias);
		}
		return RetIndex;
	}

	public int GetTableIndexByName(String Name)
	{
		int RetIndex = 0;
		for (int j = 1, reverseTmpVal = Elements.size(); j <= reverseTmpVal; j++)
		{
			BillMetaTablePropItem item = this.Item(j);
			if (item.TableName.equalsIgnoreCase(Name))
			{
				RetIndex = j;
				break;
			}
		}
		return RetIndex;
	}

	public BillMetaTablePropItem itemByKey(String tableKey){

		for(BillMetaTablePropItem metaItem : this.Elements){
			if( StringUtils.equalsIgnoreCase(metaItem.Key, tableKey) ){
				return metaItem;
			}
		}
		return null;
	}

	public BillMetaTablePropItemCollection()
	{
		super(BillMetaTablePropItem.class, XML_ELEMENTKEY);
	}

	public BillMetaTablePropItemCollection(XMLPropertyBagBaseObject ParentItem)
	{
		super(BillMetaTablePropItem.class, XML_ELEMENTKEY);
		this.setParentItem(ParentItem);
	}

	@Override
	public BillMetaTablePropItem Item(int Index)
	{
		BillMetaTablePropItem tablePropItem = null;
		if (Index > 0 && Index <= Elements.size())
		{
			tablePropItem = Elements.get(Index - 1);
			return tablePropItem;
		}
		else
		{
			return null;
		}
	}

	private static String XML_ELEMENTKEY = "BillMetaTablePropItem";

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			// The item is given this collection as its parent before it is read, since its
			// getTableIndex and doAfterReadProperties may rely on it.
			BillMetaTablePropItem o = new BillMetaTablePropItem(this);
			o.readExternal(in);
			this.Add(o);
		}
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// 扩展表不参与序列化
		int nCount = this.Count() - _extTableCount;
		out.writeInt(nCount);
		for (int i = 0; i < nCount; i++)
		{
			Elements.get(i).writeExternal(out);
		}
	}

	private int _extTableCount = 0;

	public void increaseExtTableCount(){
		_extTableCount++;
	}

	public int getExtTableCount(){
		return _extTableCount;
	}

	public void resetExtTableCount(){
		_extTableCount = 0;
	}
}
