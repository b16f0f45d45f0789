package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BillMetaTableCollection extends GenericKeyCollection<BillMetaTable> implements Externalizable
{
	private static String	METANAME	= "BillMetaTableCollection";
	
	/**
	 * 序列化版本号
	 */
	private static final long	serialVersionUID	= 1L;
	
	@Override
	public String getMetaName()
	{
		return METANAME;
	}
	
	public BillMetaTableCollection()
	{
		super(BillMetaTable.class, XML_ELEMENTKEY);
	}
	
	public BillMetaTableCollection(XMLPropertyBagBaseObject oParentItem)
	{
		super(BillMetaTable.class, XML_ELEMENTKEY);
		this.setParentItem(oParentItem);
	}
	
	@Override
	public void WriteProperties(Document Doc, Element Element, int RecursionBits)
	{
		//写出前移除自动生成的元素，写出后再把它们加回到最后
		{
			BillMetaTableCollection oTblCol = new BillMetaTableCollection();
			BillMetaTable oTbl;
			
			// Removal shifts later tables down one place, so l-- re-examines the same index.
			for (int l = 0; l < super.Count(); l++)
			{
				oTbl = super.Item(l);
				if (oTbl.bAutoGenerate)
				{
					super.Remove(oTbl.Key);
					oTblCol.Add(oTbl);
					l--;
				}
			}
			
			super.WriteProperties(Doc, Element, RecursionBits);
			
			// Removed tables are added back after writing, so they are left out of the XML but
			// stay in the collection. The ID and vest maps are not changed by this round trip.
			for (int l = 0; l < oTblCol.Count(); l++)
			{
				super.Add(oTblCol.Item(l));
			}
		}
	}
	
	public String getBillKeyByID(int key2ID)
	{
		BillMetaTable t = this.getMetaTableByID(key2ID);
		return t != null ? t.Key : null;
	}
	
	public BillMetaTable getMetaTableByID(int key2ID)
	{
		if (m_ID2Key == null)
		{
			// The lock is class-level, so this build also blocks builds in every other collection
			// instance.
			synchronized (BillMetaTableCollection.class)
			{
				if (m_ID2Key == null)
				{
					HashMap<String, BillMetaTable> map = new HashMap<String, BillMetaTable>();
					Iterator<BillMetaTable> it = Elements.values().iterator();
					while (it.hasNext())
					{
						BillMetaTable o = it.next();
						// Tables that share a Key2ID collide on one entry, and the one iterated
						// last wins.
						map.put("Bill" + o.Key2ID, o);
					}
					m_ID2Key = map;
				}
			}
		}
		if (m_ID2Key.containsKey("Bill" + key2ID))
		{
			return m_ID2Key.get("Bill" + key2ID);
		}
		else
		{
			// An unknown ID trips the assertion only when assertions are enabled; otherwise null
			// is returned.
			assert false;
			return null;
		}
	}
	
	public void addMetaTable(BillMetaTable metaTable)
	{
		super.Add(metaTable);
		// Indexes are updated only if already built. An unbuilt index picks up the new table when
		// it is first built.
		if (m_ID2Key != null)
		{
			m_ID2Key.put("Bill" + metaTable.Key2ID, metaTable);
		}
		this.addVestRecord(mapVest, metaTable);
	}
	
	public void removeMetaTable(int key2ID)
	{
		// The lookup builds the ID map if needed, so m_ID2Key is non-null below. The table's key
		// ID is then released through BillKey2ID.
		BillMetaTable metaTable = this.getMetaTableByID(key2ID); 
		if (metaTable != null)
		{
			m_ID2Key.remove("Bill" + key2ID);		
			super.Remove(metaTable.getKey());
			BillKey2ID.releaseBillIDByKey(metaTable.Key);
			this.removeVestRecord(metaTable);
		}
	}
		
	public void removeMetaTable(BillMetaTable metaTable)
	{
		String key = metaTable.Key;
		int key2ID = metaTable.Key2ID;
		super.Remove(key);
		// Here the ID map may not be built yet, so it is checked before removing.
		if (m_ID2Key != null && m_ID2Key.containsKey("Bill" + key2ID))
		{
			m_ID2Key.remove("Bill" + key2ID);
		}
		BillKey2ID.releaseBillIDByKey(key);	
		this.removeVestRecord(metaTable);
	}
	
	private static String	XML_ELEMENTKEY	= "BillMetaTable";
	private volatile HashMap<String, BillMetaTable>	m_ID2Key;
	
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		int count = in.readInt();
		for (int i = 0; i < count; i++)
		{
			BillMetaTable table = new BillMetaTable(this);
			table.readExternal(in);
			// The base Add is used, so the ID and vest maps are not updated here.
			this.Add(table);			
		}
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(this.Count());
		for (BillMetaTable table : this.values())
		{
			table.writeExternal(out);
		}
	}
	
	@Override
	public BillMetaTable ItemNotNull(String key)
	{
		BillMetaTable t = Elements.get(key);
		if (t == null)
		{
			throw new  RuntimeException("在BillMetaTableCollection中不存在Key为" + key + "的对象.");
		}
		return t;
	}
	
	/**
	 * Maps a source key to the keys of its vest tables. It stays null until hasVest first builds
	 * it.
	 */
	private volatile HashMapKeyIgnoreCase<List<String>> mapVest = null;
	public boolean hasVest(String metaKey)
	{
		if(mapVest == null)
		{
			synchronized (BillMetaTableCollection.class)
			{
				if(mapVest == null)
				{
					HashMapKeyIgnoreCase<List<String>> map = new HashMapKeyIgnoreCase<List<String>>();
					Iterator<BillMetaTable> it = Elements.values().iterator();
					while (it.hasNext())
					{
						BillMetaTable o = it.next();
						this.addVestRecord(map, o);
					}
					mapVest = map;
				}
			}
		}
		// True when at least one vest table names metaKey as its source. removeVestRecord drops
		// empty lists, so this turns false once the last vest is removed.
		return mapVest.containsKey(metaKey);
	}
	
	private void addVestRecord(HashMapKeyIgnoreCase<List<String>> mapVest, BillMetaTable metaTable)
	{
		// The parameter shadows the field so hasVest can fill a local map before assigning it. A
		// null map means the index is not built yet, and the call does nothing.
		if(metaTable.isVest())
		{
			if(mapVest == null)
			{
				return;
			}
			
			List<String> listVestKeys = null;			
			String sourceKey = metaTable.sourceKey;
			if(!mapVest.containsKey(sourceKey))
			{
				listVestKeys = new ArrayList<String>();
				mapVest.put(sourceKey, listVestKeys);
			}
			// Each key is added once per source, so tables A and B both sourced from S give S
			// mapped to [A, B].
			listVestKeys = mapVest.get(sourceKey);
			if(!listVestKeys.contains(metaTable.Key))
				listVestKeys.add(metaTable.Key);
		}
	}
	
	private void removeVestRecord(BillMetaTable metaTable)
	{
		if(metaTable.isVest())
		{
			if(mapVest == null)
			{
				return;
			}
			
			List<String> listVestKeys = null;			
			String sourceKey = metaTable.sourceKey;			
			listVestKeys = mapVest.get(sourceKey);
			if(listVestKeys != null)
			{
				listVestKeys.remove(metaTable.Key);
				if(listVestKeys.isEmpty())
					mapVest.remove(sourceKey);
			}
		}
	}
}
