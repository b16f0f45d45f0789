package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.StringUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 控件用户界面通用属性：所在面板、位置、大小、标题、颜色及可见/可用条件
 */
public class BillMetaUICommon extends XMLPropertyBagObject {

	private static final long serialVersionUID = 1L;

	private static String METANAME = "BillMetaUICommon";

	/**
	 * 所在面板Key
	 */
	public String PanelKey = "";
	public int left = 0;
	public int top = 0;
	public int width = 0;
	public int height = 0;
	public String caption = "";
	public String InnerCaption = "";
	public String color = "";
	public String backGround = "";
	public String VisibleWhen = "";
	public String EnabledWhen = "";
	public String AdvancedSearchWhen = "";

	public BillMetaUICommon() {
	}

	public BillMetaUICommon(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
	}

	@Override
	public String getMetaName() {
		return METANAME;
	}

	public Map<String, Object> toAttributeMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PanelKey", this.PanelKey);
		map.put("Left", Integer.toString(this.left));
		map.put("Top", Integer.toString(this.top));
		map.put("Width", Integer.toString(this.width));
		map.put("Height", Integer.toString(this.height));
		map.put("Caption", this.caption);
		map.put("InnerCaption", this.InnerCaption);
		map.put("Color", this.color);
		map.put("BackGround", this.backGround);
		map.put("VisibleWhen", this.VisibleWhen);
		map.put("EnabledWhen", this.EnabledWhen);
		map.put("AdvancedSearchWhen", this.AdvancedSearchWhen);
		return map;
	}

	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("PanelKey")) {
			this.PanelKey = map.get("PanelKey");
		}
		if (map.containsKey("Left")) {
			this.left = Integer.parseInt(map.get("Left"));
		}
		if (map.containsKey("Top")) {
			this.top = Integer.parseInt(map.get("Top"));
		}
		if (map.containsKey("Width")) {
			this.width = Integer.parseInt(map.get("Width"));
		}
		if (map.containsKey("Height")) {
			this.height = Integer.parseInt(map.get("Height"));
		}
		if (map.containsKey("Caption")) {
			this.caption = map.get("Caption");
		}
		if (map.containsKey("InnerCaption")) {
			this.InnerCaption = map.get("InnerCaption");
		}
		if (map.containsKey("Color")) {
			this.color = map.get("Color");
		}
		if (map.containsKey("BackGround")) {
			this.backGround = map.get("BackGround");
		}
		if (map.containsKey("VisibleWhen")) {
			this.VisibleWhen = map.get("VisibleWhen");
		}
		if (map.containsKey("EnabledWhen")) {
			this.EnabledWhen = map.get("EnabledWhen");
		}
		if (map.containsKey("AdvancedSearchWhen")) {
			this.AdvancedSearchWhen = map.get("AdvancedSearchWhen");
		}
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.PanelKey = XMLPropertyBag.readAttribute(element, "PanelKey", "");
		this.left = XMLPropertyBag.readAttributeInt(element, "Left", 0);
		this.top = XMLPropertyBag.readAttributeInt(element, "Top", 0);
		this.width = XMLPropertyBag.readAttributeInt(element, "Width", 0);
		this.height = XMLPropertyBag.readAttributeInt(element, "Height", 0);
		this.caption = XMLPropertyBag.readAttribute(element, "Caption", "");
		this.InnerCaption = XMLPropertyBag.readAttribute(element, "InnerCaption", "");
		this.color = XMLPropertyBag.readAttribute(element, "Color", "");
		this.backGround = XMLPropertyBag.readAttribute(element, "BackGround", "");
		this.VisibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", "");
		this.EnabledWhen = XMLPropertyBag.readAttribute(element, "EnabledWhen", "");
		this.AdvancedSearchWhen = XMLPropertyBag.readAttribute(element, "AdvancedSearchWhen", "");
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "PanelKey", this.PanelKey, "");
		XMLPropertyBag.writeAttribute(element, "Left", Integer.valueOf(this.left), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Top", Integer.valueOf(this.top), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Width", Integer.valueOf(this.width), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Height", Integer.valueOf(this.height), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Caption", this.caption, "");
		XMLPropertyBag.writeAttribute(element, "InnerCaption", this.InnerCaption, "");
		XMLPropertyBag.writeAttribute(element, "Color", this.color, "");
		XMLPropertyBag.writeAttribute(element, "BackGround", this.backGround, "");
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", this.VisibleWhen, "");
		XMLPropertyBag.writeAttribute(element, "EnabledWhen", this.EnabledWhen, "");
		XMLPropertyBag.writeAttribute(element, "AdvancedSearchWhen", this.AdvancedSearchWhen, "");
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.PanelKey = StringUtil.readUTF(in);
		this.left = in.readInt();
		this.top = in.readInt();
		this.width = in.readInt();
		this.height = in.readInt();
		this.caption = StringUtil.readUTF(in);
		this.InnerCaption = StringUtil.readUTF(in);
		this.color = StringUtil.readUTF(in);
		this.backGround = StringUtil.readUTF(in);
		this.VisibleWhen = StringUtil.readUTF(in);
		this.EnabledWhen = StringUtil.readUTF(in);
		this.AdvancedSearchWhen = StringUtil.readUTF(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.PanelKey);
		out.writeInt(this.left);
		out.writeInt(this.top);
		out.writeInt(this.width);
		out.writeInt(this.height);
		StringUtil.writeUTF(out, this.caption);
		StringUtil.writeUTF(out, this.InnerCaption);
		StringUtil.writeUTF(out, this.color);
		StringUtil.writeUTF(out, this.backGround);
		StringUtil.writeUTF(out, this.VisibleWhen);
		StringUtil.writeUTF(out, this.EnabledWhen);
		StringUtil.writeUTF(out, this.AdvancedSearchWhen);
	}
}
