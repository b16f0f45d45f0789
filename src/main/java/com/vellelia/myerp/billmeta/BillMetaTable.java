/*
 * Describes one bill table entry by its key, caption, type, numeric ID, bit flags, override flag
 * and source key, and reads and writes these as XML attributes and as a binary stream. The table's
 * full linked definition is not stored here but loaded on demand through an IFileResolver.
 * getLinkedTable and getLinkedTableEx load it once and cache it, reLinkedTable and reLinkedTableEx
 * reload it unconditionally, and setLinkedTable replaces it. The cache is transient, so after
 * deserialization it loads again on first use. A table that is not a report and has a non-empty
 * sourceKey counts as a vest of that source.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.Ref;
import com.vellelia.myerp.exception.BKException;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class BillMetaTable extends KeyPairObject implements Externalizable
{
	private static String			METANAME		= "BillMetaTable";
	
	/**
	 * 序列化版本号
	 */
	private static final long		serialVersionUID	= 1L;
	
	@Override
	public String getMetaName()
	{
		return METANAME;
	}
	
	/**
	 * Resolver used by getLinkedTable, and the fallback used by reLinkedTableEx.
	 */
	protected IFileResolver	resolver		= null;
	
	public BillMetaTable()
	{
		super();
		init();
	}
	
	public BillMetaTable(XMLPropertyBagBaseObject oParentItem)
	{
		super();
		this.setParentItem(oParentItem);
		init();
	}
	
	private void init() 
	{
		this.linkedTable = null;
	}
	
	public void setFileResolver(IFileResolver resolver)
	{
		this.resolver = resolver;
	}
	
	public IFileResolver getFileResolver()
	{
		return this.resolver;
	}
	
	public String	Key;
	
	@Override
	public String getKey()
	{
		return Key;
	}
	
	@Override
	public void ReadProperties(Document Doc, Element Element, int RecursionBits)
	{
		// Walks every attribute and matches names exactly. Unknown names are ignored, and absent
		// ones leave the current field values as they were.
		String attN, attV;
		NamedNodeMap atts = Element.getAttributes();
		Node att;
		
		int attCount = atts.getLength();

		for (int i = 0; i < attCount; i++)
		{
			att = atts.item(i);
			attN = att.getNodeName();
			attV = att.getNodeValue();
			if (attN.equals("Key"))
			{
				Key = XMLPropertyBag.getCachedString(attV);
			}
			else if (attN.equals("ID"))
			{
				// A non-numeric ID or BitFlag throws NumberFormatException from Integer.parseInt.
				Key2ID = Integer.parseInt(attV);
			}
			else if (attN.equals("Caption"))
			{
				Caption = XMLPropertyBag.getCachedString(attV);
			}
			else if (attN.equals("TableType"))
			{
				TableType = EBillTableType.parse(attV);
			}
			else if (attN.equals("BitFlag"))
			{
				this.bitFlag = Integer.parseInt(attV);
			}
			else if (attN.equals("Override"))
			{
				this.bOverride = Boolean.parseBoolean(attV);
			}
			else if (attN.equals("SourceKey"))
			{
				this.sourceKey = XMLPropertyBag.getCachedString(attV);
			}
		}
	}
	
	@Override
	public void WriteProperties(Document Doc, Element Element, int RecursionBits)
	{
		XMLPropertyBag.writeAttribute(Element, "Key", Key, "");
		XMLPropertyBag.writeAttribute(Element, "Caption", Caption, (String) null);
		
		// Writing has side effects: a null TableType is set to ebttMultiBill, and a zero Key2ID is
		// assigned from BillKey2ID before it is written.
		if (this.TableType == null)
		{
			TableType = EBillTableType.ebttMultiBill;
		}
		XMLPropertyBag.writeAttribute(Element, "TableType", TableType.toString(), (String) null);
		
		if (Key2ID == 0)
		{
			Key2ID = BillKey2ID.getBillIDByKey(this.Key);
		}
		XMLPropertyBag.writeAttribute(Element, "ID", Key2ID, 0);
		XMLPropertyBag.writeAttribute(Element, "BitFlag", this.bitFlag, 0);
		XMLPropertyBag.writeAttribute(Element, "Override", this.bOverride, false);
		XMLPropertyBag.writeAttribute(Element, "SourceKey", this.sourceKey, "");
	}
	
	public boolean isLinkedTableLoad()
	{
		return this.linkedTable != null;
	}
	
	public String getLinkedTableFile()
	{
		// TableType must be set. For example, a type whose string is "Bill" with Key "Order" gives
		// "bill_order.xml".
		String prefix = TableType.toString();		
		return (prefix + "_" + this.Key + ".xml").toLowerCase();
	}
	
	/**
	 * synchronized以防止资源重复加载
	 * 
	 */
	public BillMetaLinkedTable getLinkedTableEx(IFileResolver resolver) 
	{
		return this.internalLinkedTableEx(resolver, false);
	}
	
	private BillMetaLinkedTable internalLinkedTableEx(IFileResolver resolver, boolean externalized)
	{		
		// Without a resolver the call succeeds only once the table is cached. A cached table is
		// returned even when the resolver is null.
		if (resolver == null && this.linkedTable == null)
			throw new RuntimeException("资源定位(IFileResolver)配置不正确，程序错误！");
		if (this.linkedTable == null)
		{
			// The lock is per table instance, so different tables can load in parallel.
			synchronized (this)
			{		
				//this.linkedTable 排除内部线程在线程池中等待进入的情况
				if (this.linkedTable == null)
				{				
					BillMetaLinkedTable linkedTable = new BillMetaLinkedTable(this.getParentItem());
					try
					{
						Ref<BillMetaLinkedTable> r = new Ref<BillMetaLinkedTable>();
						r.setValue(linkedTable);
						// loadLinkedTable may replace the Ref's value, so the cached result is
						// whatever the Ref holds afterwards, not necessarily the table created
						// above.
						BillMetaUtil.loadLinkedTable(r, this.Key, resolver);	
						this.linkedTable = r.getValue();						
					}
					catch (Throwable e)
					{
						// Clearing on failure lets the next call try the load again. The error is
						// rethrown through BKException.dealEx.
						this.linkedTable = null;
						throw BKException.dealEx(e);	
					}				
				}
			}
		}
		return this.linkedTable;
	}
	
	public BillMetaLinkedTable getLinkedTable() 
	{
		return this.internalLinkedTableEx(this.resolver, true);
	}
	
	public BillMetaLinkedTable reLinkedTableEx(IFileResolver resolver)
	{		
		// Always loads afresh, without the lock, and overwrites the cache only on success, so a
		// failed reload keeps the previously cached table. A null resolver falls back to the
		// stored one.
		BillMetaLinkedTable linkedTable = new BillMetaLinkedTable(this.getParentItem());
		try
		{
			Ref<BillMetaLinkedTable> r = new Ref<BillMetaLinkedTable>();
			r.setValue(linkedTable);
			BillMetaUtil.loadLinkedTable(r, this.Key, resolver != null ? resolver : this.resolver);						
			this.linkedTable = r.getValue();
		} catch (Throwable e)
		{
			 throw BKException.dealEx(e);
		}
		return this.linkedTable;
	}
	
	public BillMetaLinkedTable reLinkedTable() 
	{
		return this.reLinkedTableEx(null);
	}
	
	public void setLinkedTable(BillMetaLinkedTable linkedTbl)
	{
		// Passing null clears the cache, so the next getLinkedTable call loads again.
		this.linkedTable = linkedTbl;
	}
	
	public String			Caption			= "";
	public EBillTableType	TableType;
	public int				Key2ID;
	public boolean			bAutoGenerate	= false;
	private boolean				bOverride = false;
	public String 			sourceKey = "";
	/**
	 * Set only by the loaders or setLinkedTable, and not part of writeExternal.
	 */
	private transient BillMetaLinkedTable	linkedTable;
	
	public boolean isOverride()
	{
		return this.bOverride;
	}
	
	public void setOverride(boolean bOverride)
	{
		this.bOverride = bOverride;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// Must read in writeExternal's order. linkedTable and resolver are left unset here.
		this.Key = in.readUTF();
		this.Caption = in.readUTF();
		this.TableType = EBillTableType.getObject(in.readInt());
		this.bAutoGenerate = in.readBoolean();
		this.Key2ID = in.readInt();
		this.bitFlag = in.readInt();
		this.bOverride = in.readBoolean();
		this.sourceKey = in.readUTF();
	}
	
	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// Key and TableType must be non-null. Caption and sourceKey are written as "" when null,
		// and TableType goes out as its int code.
		out.writeUTF(this.Key);
		out.writeUTF(this.Caption == null ? "" : this.Caption);
		out.writeInt(this.TableType.get());
		out.writeBoolean(this.bAutoGenerate);
		out.writeInt(this.Key2ID);
		out.writeInt(this.bitFlag);
		out.writeBoolean(this.bOverride);
		out.writeUTF(this.sourceKey == null ? "" : this.sourceKey);
	}
	
	private int bitFlag = 0;
	
	/**
	 * Bit masks within bitFlag. The sys-report bit has no setter here and comes only from XML or
	 * the stream.
	 */
	public static final int MASK_EXT_USER_REPORT = 1;
	public static final int MASK_SYS_USER_REPORT = 2;
	
	public void setExtUserReport(boolean b)
	{
		if(b)
		{
			// Only the ext-report bit changes: bitFlag 2 becomes 3 when set and goes back to 2
			// when cleared.
			bitFlag |= MASK_EXT_USER_REPORT;
		}
		else
		{
			bitFlag &= ~MASK_EXT_USER_REPORT;
		}
	}
	
	public boolean isExtUserReport()
	{
		return (bitFlag & MASK_EXT_USER_REPORT) != 0;
	}		
	
	public boolean isSysUserReport()
	{
		return (bitFlag & MASK_SYS_USER_REPORT) != 0;
	}	
	
	@Override
	public String toString()
	{
		return this.Caption + "," + this.Key;
	}


	public String getDetailString()
	{
		// Needs parent metadata with a non-null configName. For example, an empty configName gives
		// "主配置中的表单 " followed by the caption and type_key in parentheses.
		BillMetaData meta = this.getParentMetaData();
		String configName = meta.configName;
		String result = configName.equals("") ? "主配置" : ("配置" + configName);
		result += "中的表单 " + this.Caption + "(" + this.TableType.toString() + "_" + this.Key + ")";
		return result;
	} 
	
	public boolean isVest() 
	{
		// Report tables never count as vests, whatever their sourceKey.
		return this.TableType != EBillTableType.ebttReport && this.sourceKey != null && this.sourceKey.length() > 0; 
	}
}
