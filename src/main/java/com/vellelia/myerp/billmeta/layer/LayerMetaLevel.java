package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

/**
 * A column of the layer designer holding the items of one layer below an item.
 */
public class LayerMetaLevel extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public LayerMetaLevel() {
		layerItems = new LayerMetaItemCollection(this);
	}

	public LayerMetaLevel(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public int Height;
	public int LevelIndex;
	public int StartX;
	public int StartY;
	public int Width;
	/**
	 * The items of this level.
	 */
	public LayerMetaItemCollection layerItems;

	/**
	 * A level without a key of its own is known by its level index.
	 */
	@Override
	public String getKey() {
		return Key == null || Key.length() == 0 ? String.valueOf(LevelIndex) : Key;
	}

	@Override
	public String getMetaName() {
		return "LayerMetaLevel";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Height = XMLPropertyBag.readAttributeInt(element, "Height", 0);
		this.LevelIndex = XMLPropertyBag.readAttributeInt(element, "LevelIndex", 0);
		this.StartX = XMLPropertyBag.readAttributeInt(element, "StartX", 0);
		this.StartY = XMLPropertyBag.readAttributeInt(element, "StartY", 0);
		this.Width = XMLPropertyBag.readAttributeInt(element, "Width", 0);
		this.layerItems = new LayerMetaItemCollection(this);
		XMLPropertyBag.readProperties(doc, "LayerMetaItemCollection", element, this.layerItems, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Height", Integer.valueOf(this.Height), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "LevelIndex", Integer.valueOf(this.LevelIndex), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "StartX", Integer.valueOf(this.StartX), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "StartY", Integer.valueOf(this.StartY), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Width", Integer.valueOf(this.Width), Integer.valueOf(0));
		XMLPropertyBag.writeProperties(doc, "LayerMetaItemCollection", element, this.layerItems, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Height = in.readInt();
		this.LevelIndex = in.readInt();
		this.StartX = in.readInt();
		this.StartY = in.readInt();
		this.Width = in.readInt();
		this.layerItems = new LayerMetaItemCollection(this);
		this.layerItems.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		out.writeInt(this.Height);
		out.writeInt(this.LevelIndex);
		out.writeInt(this.StartX);
		out.writeInt(this.StartY);
		out.writeInt(this.Width);
		this.layerItems.writeExternal(out);
	}
}
