package com.vellelia.myerp.billmeta.layer;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

import com.vellelia.myerp.billmeta.layer.type.ELayerReferType;
import com.vellelia.myerp.billmeta.layer.type.ELayerShowType;
import com.vellelia.myerp.billmeta.layer.type.ELayerSourceType;

import com.vellelia.myerp.billmeta.KeyPairObject;

/**
 * One layer of a layered dictionary relation: where its data comes from, how it refers to the
 * layer above and how it is shown, with the levels of the layers below it.
 */
public class LayerMetaItem extends KeyPairObject {

	private static final long serialVersionUID = 1L;

	public LayerMetaItem() {
		childLayerLevels = new LayerMetaLevelCollection(this);
	}

	public LayerMetaItem(XMLPropertyBagBaseObject parent) {
		this();
		setParentItem(parent);
	}

	public String Caption = "";
	public String DataSource = "";
	public int Height;
	public boolean IsForFilter;
	public boolean IsPrimary;
	public String ReferField = "";
	public ELayerReferType ReferType;
	public ELayerShowType ShowType;
	public ELayerSourceType SourceType;
	public int StartX;
	public int StartY;
	public int Width;
	/**
	 * The levels below this item, each holding the items of the next layer.
	 */
	public LayerMetaLevelCollection childLayerLevels;
	private String filter = "";
	private int levelIndex;

	/**
	 * The condition the data of this layer is filtered by.
	 */
	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter == null ? "" : filter;
	}

	/**
	 * The index of the level this item is in; 0 for the root item.
	 */
	public int getLevelIndex() {
		return levelIndex;
	}

	public void setLevelIndex(int levelIndex) {
		this.levelIndex = levelIndex;
	}

	@Override
	public String getMetaName() {
		return "LayerMetaItem";
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.Key = XMLPropertyBag.readAttribute(element, "Key", "");
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.DataSource = XMLPropertyBag.readAttribute(element, "DataSource", "");
		this.Height = XMLPropertyBag.readAttributeInt(element, "Height", 0);
		this.IsForFilter = XMLPropertyBag.readAttribute(element, "IsForFilter", false);
		this.IsPrimary = XMLPropertyBag.readAttribute(element, "IsPrimary", false);
		this.ReferField = XMLPropertyBag.readAttribute(element, "ReferField", "");
		this.ReferType = ELayerReferType.parse(XMLPropertyBag.readAttribute(element, "ReferType", ""));
		this.ShowType = ELayerShowType.parse(XMLPropertyBag.readAttribute(element, "ShowType", ""));
		this.SourceType = ELayerSourceType.parse(XMLPropertyBag.readAttribute(element, "SourceType", ""));
		this.StartX = XMLPropertyBag.readAttributeInt(element, "StartX", 0);
		this.StartY = XMLPropertyBag.readAttributeInt(element, "StartY", 0);
		this.Width = XMLPropertyBag.readAttributeInt(element, "Width", 0);
		this.filter = XMLPropertyBag.readAttribute(element, "Filter", "");
		this.levelIndex = XMLPropertyBag.readAttributeInt(element, "LevelIndex", 0);
		this.childLayerLevels = new LayerMetaLevelCollection(this);
		XMLPropertyBag.readProperties(doc, "LayerMetaLevelCollection", element, this.childLayerLevels, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "Key", this.Key, "");
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, "");
		XMLPropertyBag.writeAttribute(element, "DataSource", this.DataSource, "");
		XMLPropertyBag.writeAttribute(element, "Height", Integer.valueOf(this.Height), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "IsForFilter", Boolean.valueOf(this.IsForFilter), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "IsPrimary", Boolean.valueOf(this.IsPrimary), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "ReferField", this.ReferField, "");
		XMLPropertyBag.writeAttribute(element, "ReferType", ELayerReferType.toString(this.ReferType), "");
		XMLPropertyBag.writeAttribute(element, "ShowType", ELayerShowType.toString(this.ShowType), "");
		XMLPropertyBag.writeAttribute(element, "SourceType", ELayerSourceType.toString(this.SourceType), "");
		XMLPropertyBag.writeAttribute(element, "StartX", Integer.valueOf(this.StartX), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "StartY", Integer.valueOf(this.StartY), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Width", Integer.valueOf(this.Width), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Filter", this.filter, "");
		XMLPropertyBag.writeAttribute(element, "LevelIndex", Integer.valueOf(this.levelIndex), Integer.valueOf(0));
		if (this.childLayerLevels.Count() > 0) {
			XMLPropertyBag.writeProperties(doc, "LayerMetaLevelCollection", element, this.childLayerLevels, flag);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.Key = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.DataSource = StringUtil.readUTF(in);
		this.Height = in.readInt();
		this.IsForFilter = in.readBoolean();
		this.IsPrimary = in.readBoolean();
		this.ReferField = StringUtil.readUTF(in);
		this.ReferType = ELayerReferType.parse(StringUtil.readUTF(in));
		this.ShowType = ELayerShowType.parse(StringUtil.readUTF(in));
		this.SourceType = ELayerSourceType.parse(StringUtil.readUTF(in));
		this.StartX = in.readInt();
		this.StartY = in.readInt();
		this.Width = in.readInt();
		this.filter = StringUtil.readUTF(in);
		this.levelIndex = in.readInt();
		this.childLayerLevels = new LayerMetaLevelCollection(this);
		this.childLayerLevels.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.Key);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.DataSource);
		out.writeInt(this.Height);
		out.writeBoolean(this.IsForFilter);
		out.writeBoolean(this.IsPrimary);
		StringUtil.writeUTF(out, this.ReferField);
		StringUtil.writeUTF(out, ELayerReferType.toString(this.ReferType));
		StringUtil.writeUTF(out, ELayerShowType.toString(this.ShowType));
		StringUtil.writeUTF(out, ELayerSourceType.toString(this.SourceType));
		out.writeInt(this.StartX);
		out.writeInt(this.StartY);
		out.writeInt(this.Width);
		StringUtil.writeUTF(out, this.filter);
		out.writeInt(this.levelIndex);
		this.childLayerLevels.writeExternal(out);
	}
}
