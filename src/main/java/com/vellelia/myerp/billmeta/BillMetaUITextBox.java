package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import java.util.HashMap;
import java.util.Map;

import com.vellelia.myerp.common.EnumAlignment;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaUITextBox extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUITextBox() {
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUITextBox(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public EnumAlignment Alignment;
	public String DictOwnerData;
	public int FocusPolicy;
	public String InvalidChars;
	public boolean IsTrim;
	public int MaxLenth;
	public boolean MultiLine;
	public boolean RichEditor;
	public BillMetaUICommon UICommon;
	public BillMetaUIInnerLabel UIInnerLabel;
	public boolean UpperCase;
	public EnumAlignment ZeroAlignment;
	public String ZeroShowString;
	public boolean isPassword;

	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUITextBox";
	}

	@Override
	public String getPanelKey() {
		return UICommon.PanelKey;
	}

	@Override
	public int left() {
		return UICommon.left;
	}

	@Override
	public int top() {
		return UICommon.top;
	}

	@Override
	public int width() {
		return UICommon.width;
	}

	@Override
	public int height() {
		return UICommon.height;
	}

	@Override
	public String getVisibleWhen() {
		return UICommon.VisibleWhen;
	}

	@Override
	public void setVisibleWhen(String VisibleWhen) {
		UICommon.VisibleWhen = VisibleWhen;
	}

	@Override
	public String getEnabledWhen() {
		return UICommon.EnabledWhen;
	}

	@Override
	public void setEnabledWhen(String EnabledWhen) {
		UICommon.EnabledWhen = EnabledWhen;
	}

	@Override
	public boolean isHeadControl() {
		return true;
	}

	@Override
	public EnumAlignment getHAlignment() {
		return Alignment;
	}

	@Override
	public void setHAlignment(EnumAlignment HAlignment) {
		Alignment = HAlignment;
	}

	@Override
	public EnumAlignment getVAlignment() {
		return VAlignment;
	}

	@Override
	public void setVAlignment(EnumAlignment VAlignment) {
		this.VAlignment = VAlignment;
	}

	@Override
	public BillMetaUIFont getUIFont() {
		return UIFont;
	}

	@Override
	public void setUIFont(BillMetaUIFont UIFont) {
		this.UIFont = UIFont;
	}

	@Override
	public Map<String, Object> toAttributeMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("DictOwnerData", this.DictOwnerData);
		map.put("FocusPolicy", Integer.toString(this.FocusPolicy));
		map.put("InvalidChars", this.InvalidChars);
		map.put("IsTrim", Boolean.toString(this.IsTrim));
		map.put("MaxLenth", Integer.toString(this.MaxLenth));
		map.put("MultiLine", Boolean.toString(this.MultiLine));
		map.put("RichEditor", Boolean.toString(this.RichEditor));
		map.put("UpperCase", Boolean.toString(this.UpperCase));
		map.put("ZeroShowString", this.ZeroShowString);
		map.put("isPassword", Boolean.toString(this.isPassword));
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("DictOwnerData")) {
			this.DictOwnerData = map.get("DictOwnerData");
		}
		if (map.containsKey("FocusPolicy")) {
			this.FocusPolicy = Integer.parseInt(map.get("FocusPolicy"));
		}
		if (map.containsKey("InvalidChars")) {
			this.InvalidChars = map.get("InvalidChars");
		}
		if (map.containsKey("IsTrim")) {
			this.IsTrim = Boolean.parseBoolean(map.get("IsTrim"));
		}
		if (map.containsKey("MaxLenth")) {
			this.MaxLenth = Integer.parseInt(map.get("MaxLenth"));
		}
		if (map.containsKey("MultiLine")) {
			this.MultiLine = Boolean.parseBoolean(map.get("MultiLine"));
		}
		if (map.containsKey("RichEditor")) {
			this.RichEditor = Boolean.parseBoolean(map.get("RichEditor"));
		}
		if (map.containsKey("UpperCase")) {
			this.UpperCase = Boolean.parseBoolean(map.get("UpperCase"));
		}
		if (map.containsKey("ZeroShowString")) {
			this.ZeroShowString = map.get("ZeroShowString");
		}
		if (map.containsKey("isPassword")) {
			this.isPassword = Boolean.parseBoolean(map.get("isPassword"));
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		this.DictOwnerData = XMLPropertyBag.readAttribute(element, "DictOwnerData", (String) null);
		this.FocusPolicy = XMLPropertyBag.readAttributeInt(element, "FocusPolicy", 0);
		this.InvalidChars = XMLPropertyBag.readAttribute(element, "InvalidChars", (String) null);
		this.IsTrim = XMLPropertyBag.readAttribute(element, "IsTrim", false);
		this.MaxLenth = XMLPropertyBag.readAttributeInt(element, "MaxLenth", 0);
		this.MultiLine = XMLPropertyBag.readAttribute(element, "MultiLine", false);
		this.RichEditor = XMLPropertyBag.readAttribute(element, "RichEditor", false);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		this.UpperCase = XMLPropertyBag.readAttribute(element, "UpperCase", false);
		String sZeroAlignment = XMLPropertyBag.readAttribute(element, "ZeroAlignment", (String) null);
		this.ZeroAlignment = sZeroAlignment == null ? null : EnumAlignment.parse(sZeroAlignment);
		this.ZeroShowString = XMLPropertyBag.readAttribute(element, "ZeroShowString", (String) null);
		this.isPassword = XMLPropertyBag.readAttribute(element, "isPassword", false);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		if (this.Alignment != null) {
			XMLPropertyBag.writeAttribute(element, "alignment", this.Alignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "DictOwnerData", this.DictOwnerData, (String) null);
		XMLPropertyBag.writeAttribute(element, "FocusPolicy", Integer.valueOf(this.FocusPolicy), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "InvalidChars", this.InvalidChars, (String) null);
		XMLPropertyBag.writeAttribute(element, "IsTrim", Boolean.valueOf(this.IsTrim), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "MaxLenth", Integer.valueOf(this.MaxLenth), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MultiLine", Boolean.valueOf(this.MultiLine), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "RichEditor", Boolean.valueOf(this.RichEditor), Boolean.FALSE);
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		XMLPropertyBag.writeAttribute(element, "UpperCase", Boolean.valueOf(this.UpperCase), Boolean.FALSE);
		if (this.ZeroAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "ZeroAlignment", this.ZeroAlignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "ZeroShowString", this.ZeroShowString, (String) null);
		XMLPropertyBag.writeAttribute(element, "isPassword", Boolean.valueOf(this.isPassword), Boolean.FALSE);
		if (this.VAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "VAlignment", this.VAlignment.toString());
		}
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		this.DictOwnerData = StringUtil.readUTF(in);
		this.FocusPolicy = in.readInt();
		this.InvalidChars = StringUtil.readUTF(in);
		this.IsTrim = in.readBoolean();
		this.MaxLenth = in.readInt();
		this.MultiLine = in.readBoolean();
		this.RichEditor = in.readBoolean();
		this.UICommon.readExternal(in);
		this.UIInnerLabel.readExternal(in);
		this.UpperCase = in.readBoolean();
		int iZeroAlignment = in.readInt();
		this.ZeroAlignment = iZeroAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iZeroAlignment);
		this.ZeroShowString = StringUtil.readUTF(in);
		this.isPassword = in.readBoolean();
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		StringUtil.writeUTF(out, this.DictOwnerData);
		out.writeInt(this.FocusPolicy);
		StringUtil.writeUTF(out, this.InvalidChars);
		out.writeBoolean(this.IsTrim);
		out.writeInt(this.MaxLenth);
		out.writeBoolean(this.MultiLine);
		out.writeBoolean(this.RichEditor);
		this.UICommon.writeExternal(out);
		this.UIInnerLabel.writeExternal(out);
		out.writeBoolean(this.UpperCase);
		out.writeInt(this.ZeroAlignment == null ? Integer.MIN_VALUE : this.ZeroAlignment.get());
		StringUtil.writeUTF(out, this.ZeroShowString);
		out.writeBoolean(this.isPassword);
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
