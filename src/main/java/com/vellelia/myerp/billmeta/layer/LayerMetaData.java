/*
 * Holds the table of layer relations stored in LayerMeta.xml, with a lock counter that detects
 * edits made elsewhere. It can be filled from XML (ReadProperties, reached through load) or from a
 * binary stream (readExternal), and both paths mark it loaded. save rereads the file into a
 * separate instance and refuses to write if the stored LockVersion is newer. It then raises its
 * own LockVersion, backs up the previous contents and writes itself. unionLayerData merges
 * relations from another instance and rejects duplicate keys.
 */
package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.XMLPropertyBagObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.om.ModCommon;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@SuppressWarnings({ "serial", "unused" })
public class LayerMetaData extends XMLPropertyBagObject implements Externalizable 
{
	static final public String META_NAME = "LayerMetaData";

	// Replaced by a fresh collection whenever the XML has a LayerMetaRelationCollection element;
	// otherwise the one from init is kept.
	private LayerMetaRelationCollection _layerRelations = null;
	private boolean isLoaded = false;
	
	// save compares this with the stored file and raises it before writing. Example: stored 5 and
	// this 5 passes, becomes 6 and is written; stored 6 and this 5 raises BKError 12335.
	public int LockVersion = 0;

	private static LayerMetaData INSTANCE = null;

	private LayerMetaData() 
	{
		init();
	}
	private void init() {
		_layerRelations = new LayerMetaRelationCollection(this);
	}
	// Returns the same instance on every call after the first; it holds no relations until load or
	// ReadProperties runs on it.
	public static LayerMetaData getInstance() 
	{
		if (INSTANCE == null) 
		{
			INSTANCE = new LayerMetaData();
		}
		return INSTANCE;																				
	}
	public static LayerMetaData newInstance() 
	{
		return new LayerMetaData();
	}

	@Override
	public void WriteProperties(Document doc, Element element, final int flag) 
	{
		XMLPropertyBag.writeAttribute(element, "LockVersion", LockVersion, 0);
		XMLPropertyBag.writeProperties(doc, "LayerMetaRelationCollection", element, _layerRelations, flag);
	}

	@Override
	public void ReadProperties(Document doc, Element element, final int flag)
	{
		// A missing attribute gives 0.
		LockVersion = XMLPropertyBag.readAttributeInt(element, "LockVersion", 0);

		NodeList children = element.getChildNodes();
		int length = children.getLength();
		for (int i = 0; i < length; i++) 
		{
			Node node = children.item(i);
			if (node instanceof Element) 
			{
				Element el = (Element) node;
				String strNodeName = node.getNodeName();
				// The name match ignores case. Each matching child builds a new collection, so if
				// several appear the last one wins. Other element names are skipped.
				if (strNodeName.equalsIgnoreCase("LayerMetaRelationCollection")) 
				{
					_layerRelations = new LayerMetaRelationCollection(this);
					_layerRelations.ReadProperties(doc, el, flag);
				}
			}
		}
		isLoaded = true;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException 
	{
		// Must read in the order writeExternal writes: the lock int, then the relation collection.
		this.LockVersion = in.readInt();
		if (_layerRelations == null)
			_layerRelations = new LayerMetaRelationCollection(this);
		_layerRelations.readExternal(in);
		this.isLoaded = true;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeInt(this.LockVersion);
		// An empty collection is created when none exists, so the stream always has a collection
		// section for readExternal to consume.
		if (_layerRelations == null)
			_layerRelations = new LayerMetaRelationCollection(this);
		_layerRelations.writeExternal(out);
	}
	
	@Override
	public String getMetaName()
	{
		return META_NAME;
	}
	
	public LayerMetaRelationCollection getLayerRelations()
	{
		return _layerRelations;
	}
	
	public void removeRelation(String key)
	{
		_layerRelations.Remove(key);
	}
	
	public void load(IFileResolver resolver)
	{
		try 
		{
			// Any exception is logged and swallowed, so isLoaded keeps its earlier value.
			XMLPropertyBag.readProperties(resolver, "LayerMeta.xml", "PropertyBag", META_NAME, this, 0, 0);
			this.isLoaded = true;
		}
		catch (Throwable e) 
			{
			DebugUtil.error(e);
		}
	}

	public void save(IMetaResourceResolver resolver) 
	{
		try 
		{
			LayerMetaData oldMetaData = new LayerMetaData();
			boolean bValidLock = true;
			boolean ret = XMLPropertyBag.readProperties(resolver, "LayerMeta.xml", "PropertyBag", META_NAME, oldMetaData, 0, 0);
			// When ret is false the lock check is skipped and the write goes ahead.
			if (ret) 
			{
				if (oldMetaData.LockVersion > this.LockVersion) 
				{
					bValidLock = false;
				}
			}
			if (!bValidLock) 
			{
				throw new BKError(12335, "", "LayerMeta.xml已在其他地方修改！请重新载入后在编辑。");
			}
			
			// Raised before writing, so the file holds the new value and the next save from an
			// older copy fails the check.
			this.LockVersion++;						
			
			if (_layerRelations == null)
				_layerRelations = new LayerMetaRelationCollection(this);
			else
			{
				// The backup goes under Bak with a timestamp in its name, and holds oldMetaData
				// (the previous file contents), not this instance.
				String sBakPath = "Bak" + File.separator + "LayerMeta" + ModCommon.format(new Date(), "yyyyMMddhhmmss") + ".xml";
				XMLPropertyBag.writeProperties(resolver, sBakPath, null, META_NAME, oldMetaData, 0, 0);
			}
			
			XMLPropertyBag.writeProperties(resolver, "LayerMeta.xml", null, META_NAME, this, 0, 0);
			
		}
		catch (Throwable e) 
		{
			// Everything, including the lock conflict above, is logged here and passed to the
			// caller.
			DebugUtil.error(e);
			if (e instanceof BKError)
				throw (BKError) e;
			// Exceptions other than BKError are wrapped in a BKError that carries their string
			// form.
			throw new BKError(String.valueOf(e));
		}
	}

	public boolean isLoaded()
	{
		return isLoaded;
	}
	
	// Stops at the first duplicate Key with a BKError that names path. Relations added before that
	// point stay in this collection.
	public void unionLayerData(LayerMetaData oMapData, String path)
	{
		if (oMapData.getLayerRelations() == null) return;
		
		if (this._layerRelations == null)
			this._layerRelations = new LayerMetaRelationCollection(this);
		
		for(LayerMetaRelation layerRelation : oMapData.getLayerRelations().values())
		{
			if (this._layerRelations.exists(layerRelation.Key))
			{
				throw new BKError("在配置" + path + "中 存在重复的多层字典Key:" + layerRelation.Key);
			}
			this._layerRelations.Add(layerRelation);
		}
	}
}
