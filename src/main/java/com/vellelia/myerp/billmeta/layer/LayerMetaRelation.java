/*
 * One entry of the layer relation table: a key and caption read from XML attributes or a binary
 * stream. The detailed layout for the entry lives in a separate file named after the key. It is
 * loaded into a LayerMetaLinkedRelation on first request and then cached, and reLinkedRelation
 * clears the loaded flag to force a reload.
 */
package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.IFileResolver;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LayerMetaRelation extends KeyPairObject implements Externalizable 
{
	static final public String META_NAME = "LayerMetaRelation";

	public String Key;
	public String Caption;
	
	public LayerMetaRelation()
	{
		
	}
	public LayerMetaRelation(XMLPropertyBagBaseObject parent)
	{
		setParentItem(parent);
	}
	@Override
	public String getKey()
	{
		return Key;
	}

	@Override
	public void WriteProperties(Document doc, Element element, final int flag) 
	{
		XMLPropertyBag.writeAttribute(element, "Key", this.Key);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption);
	}

	@Override
	public void ReadProperties(Document doc, Element element, final int flag)
	{
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,ClassNotFoundException 
	{
		// Must match the order writeExternal uses: Key, then Caption. Both strings are interned.
		this.Key = in.readUTF().intern();
		this.Caption = in.readUTF().intern();
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// writeUTF throws NullPointerException if Key or Caption is null.
		out.writeUTF(this.Key);
		out.writeUTF(this.Caption);
	}
	
	@Override
	public String getMetaName()
	{
		return META_NAME;
	}

	private boolean isLinkedLoaded = false;
	private LayerMetaLinkedRelation linkedRelation = null;
	
	public boolean isLinkedTableLoad()
	{
		return this.isLinkedLoaded;
	}
	
	/**
	 * Lowercased form of Key + ".xml".
	 */
	public String getLinkedTableFile()
	{
		return (this.Key + ".xml").toLowerCase();
	}

	
	public LayerMetaLinkedRelation getLinkedRelationEx(IFileResolver resolver)
	{
		return internalLinkedTableEx(resolver);
	}
	private LayerMetaLinkedRelation internalLinkedTableEx(IFileResolver resolver)
	{
		
		// Locks on this, so concurrent callers share one load. A failed load is printed and leaves
		// isLinkedLoaded false, so the next call tries again, and the object that was created is
		// still returned.
		synchronized(this)
		{
			if (!this.isLinkedLoaded)
			{
				try 
				{
					// The object is reused across reloads, so reLinkedRelation refills the same
					// instance rather than replacing it.
					if (this.linkedRelation == null)
					{
						this.linkedRelation = new LayerMetaLinkedRelation(this.Key, this.Caption);
					}
					this.linkedRelation.load(resolver);
					this.isLinkedLoaded = true;
				}
				catch (Throwable e) 
				{
					e.printStackTrace();
				}				
			}
		}

		return this.linkedRelation;
	}
	
	public LayerMetaLinkedRelation getLinkedRelation()
	{
		return this.internalLinkedTableEx(null);
	}
	
	public LayerMetaLinkedRelation getLinkedRelationCur()
	{
		return this.linkedRelation;
	}

	public LayerMetaLinkedRelation reLinkedRelation(IFileResolver resolver)
	{
		// The flag is cleared outside the lock; the call below then reloads under it.
		this.isLinkedLoaded = false;
		
		this.internalLinkedTableEx(resolver);
		
		return this.linkedRelation;
	}
	
}
