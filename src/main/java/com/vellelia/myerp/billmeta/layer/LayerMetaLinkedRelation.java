/*
 * Describes one layered layout: a direction, a start position, a size and a tree of layer items
 * rooted at rootLayerItem. Each item holds levels and each level holds child items. ReadProperties
 * and readExternal refill these fields and clear the two cached lookups, so getLastLayerItem and
 * getPrimaryLayerItem recompute against the new tree. The lookups walk the tree depth first: by
 * key ignoring case, by highest level index, and by the primary flag. load and save go through
 * XMLPropertyBag with the given resolver.
 */
package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.billmeta.layer.type.ELayerDirection;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.StringUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LayerMetaLinkedRelation extends KeyPairObject implements Cloneable, Externalizable 
{
	static final public String META_NAME = "LayerMetaRelation";

	/**
	 * Key also gives the file name used by load(resolver) and save: Key + ".xml". Key and Caption
	 * are set only by the two-argument constructor; the XML and binary readers leave them as they
	 * are.
	 */
	public String Key;
	public String Caption;
	
	public ELayerDirection Direction = ELayerDirection.HORIZONTAL;

	public int StartX;
	
	public int StartY;
	
	public int Height;
	
	public int Width;
	
	private LayerMetaItem rootLayerItem;
	
	/**
	 * LayerMetaRelation uses this constructor for the relation it loads on demand.
	 */
	public LayerMetaLinkedRelation(String Key, String Caption)
	{
		this.Key = Key;
		this.Caption = Caption;
		init();
	}
	public LayerMetaLinkedRelation(XMLPropertyBagBaseObject parent)
	{
		init();
		setParentItem(parent);
	}
	private void init()
	{
		rootLayerItem = new LayerMetaItem(this);
	}
	
	@Override
	public String getKey()
	{
		return Key;
	}

	@Override
	public void WriteProperties(Document doc, Element element, final int flag) 
	{
		// Direction is always written. The four ints are passed 0 as their default, matching the 0
		// defaults in ReadProperties.
		XMLPropertyBag.writeAttribute(element, "Direction", ELayerDirection.toString(this.Direction));
		XMLPropertyBag.writeAttribute(element, "StartX", this.StartX, 0);
		XMLPropertyBag.writeAttribute(element, "StartY", this.StartY, 0);
		XMLPropertyBag.writeAttribute(element, "Height", this.Height, 0);
		XMLPropertyBag.writeAttribute(element, "Width", this.Width, 0);
		XMLPropertyBag.writeProperties(doc, "LayerMetaItem", element, rootLayerItem, flag);
	}

	@Override
	public void ReadProperties(Document doc, Element element, final int flag)
	{
		// The caches are cleared first, so lookups after a reload do not return items from the
		// previous tree.
		this.lastLayerItem = null;
		this.primaryLayerItem = null;
		this.hasPrimaryCalced = false;
		this.Direction = ELayerDirection.parse(XMLPropertyBag.readAttribute(element, "Direction", ELayerDirection.toString(ELayerDirection.HORIZONTAL)));
		this.StartX = XMLPropertyBag.readAttributeInt(element, "StartX", 0);
		this.StartY = XMLPropertyBag.readAttributeInt(element, "StartY", 0);
		this.Height = XMLPropertyBag.readAttributeInt(element, "Height", 0);
		this.Width = XMLPropertyBag.readAttributeInt(element, "Width", 0);
		// Fills the existing root item in place from the LayerMetaItem child element.
		XMLPropertyBag.readProperties(doc, "LayerMetaItem", element, this.rootLayerItem, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
	{
		this.lastLayerItem = null;
		this.primaryLayerItem = null;
		this.hasPrimaryCalced = false;
		// Must match the order writeExternal uses: direction string, StartX, StartY, Height,
		// Width, then the root item.
		this.Direction = ELayerDirection.parse(StringUtil.readInternUTF(in));
		this.StartX = in.readInt();			
		this.StartY = in.readInt();
		this.Height = in.readInt();					
		this.Width = in.readInt();				

		if (rootLayerItem == null)
			rootLayerItem = new LayerMetaItem(this);
		rootLayerItem.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeUTF(ELayerDirection.toString(this.Direction));
		out.writeInt(this.StartX);			
		out.writeInt(this.StartY);
		out.writeInt(this.Height);					
		out.writeInt(this.Width);				
		
		if (rootLayerItem == null)
			rootLayerItem = new LayerMetaItem(this);
		rootLayerItem.writeExternal(out);
	}
	
	@Override
	public String getMetaName()
	{
		return META_NAME;
	}
	
	public LayerMetaItem getRootLayerItem()
	{
		return rootLayerItem;
	}
	
	/**
	 * Writes to Key + ".xml" through the resolver; exceptions pass to the caller.
	 */
	public void save(IFileResolver resolver, boolean bAddNew) throws Throwable
	{
		XMLPropertyBag.writeProperties(resolver, this.Key + ".xml", null, META_NAME, this, 0, 0);
	}
	
	public LayerMetaItem getLayerItem(String layerItemKey)
	{
		return getLayer(layerItemKey, this.rootLayerItem);
	}
	/**
	 * Within each level, every child is compared first and then its subtree is searched, so a
	 * match deep under an earlier child wins over a later sibling. Example: root R has children A
	 * (with child C) and B; searching "c" checks A, then finds C before B is looked at. A null
	 * keyFind throws NullPointerException.
	 */
	private LayerMetaItem getLayer(String keyFind, LayerMetaItem layerItem)
	{
		if (keyFind.equalsIgnoreCase(this.rootLayerItem.Key))
			return this.rootLayerItem;

		LayerMetaItem findedItem = null;
		for(LayerMetaLevel layerLevel : layerItem.childLayerLevels.values())
		{
			for(LayerMetaItem childLayerItem : layerLevel.layerItems.values())
			{
				if (keyFind.equalsIgnoreCase(childLayerItem.Key))
				{
					return childLayerItem;
				}
				findedItem = getLayer(keyFind, childLayerItem);
				if (findedItem != null)
				{
					return findedItem;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * Starts from the root and keeps the first item found with a strictly greater level index, so
	 * ties keep the earlier item in traversal order. Example: root at level 0 with children A and
	 * B at level 1 gives A. The result is cached until the next read.
	 */
	public LayerMetaItem getLastLayerItem()
	{
		if (this.lastLayerItem == null)
		{
			this.lastLayerItem = this.rootLayerItem;
			loopLastLayerItem(this.rootLayerItem);				
		}
		return this.lastLayerItem;
	}
	private LayerMetaItem lastLayerItem = null;
	private LayerMetaItem primaryLayerItem = null;

	private void loopLastLayerItem(LayerMetaItem layerItem)
	{
		if (layerItem.getLevelIndex() > this.lastLayerItem.getLevelIndex())
		{
			this.lastLayerItem = layerItem;
		}
		for(LayerMetaLevel layerLevel : layerItem.childLayerLevels.values())
		{						
			for(LayerMetaItem childLayerItem : layerLevel.layerItems.values())
			{
				loopLastLayerItem(childLayerItem);
			}
		}
	}
	
	/**
	 * A separate flag is needed because null is a valid result (no primary item); without it the
	 * tree would be walked again on every call.
	 */
	private boolean hasPrimaryCalced = false;
	public LayerMetaItem getPrimaryLayerItem()
	{
		if (this.primaryLayerItem == null && !this.hasPrimaryCalced)
		{
			loopPrimaryLayerItem(this.rootLayerItem);
			this.hasPrimaryCalced = true;
		}
		return this.primaryLayerItem;
	}

	/**
	 * The return only stops that branch, so items below a primary item are not visited. Sibling
	 * loops carry on, and when several items are primary, the last one visited is kept.
	 */
	private void loopPrimaryLayerItem(LayerMetaItem layerItem)
	{
		if (layerItem.IsPrimary)
		{
			this.primaryLayerItem = layerItem;
			return;
		}
		for(LayerMetaLevel layerLevel : layerItem.childLayerLevels.values())
		{						
			for(LayerMetaItem childLayerItem : layerLevel.layerItems.values())
			{
				loopPrimaryLayerItem(childLayerItem);
			}
		}
	}
	
	
	public void save(IFileResolver resolver) throws Throwable 
	{
		save(resolver, false);
	}
	/**
	 * Reads the named file instead of the name derived from Key.
	 */
	public void load(IFileResolver resolver, String fileName) throws Throwable 
	{
		XMLPropertyBag.readProperties(resolver, fileName, "PropertyBag", META_NAME, this, 0, 0);
	}
	
	public void load(IFileResolver resolver) throws Throwable 
	{
		XMLPropertyBag.readProperties(resolver, this.Key + ".xml", "PropertyBag", META_NAME, this, 0, 0);
	}

}
