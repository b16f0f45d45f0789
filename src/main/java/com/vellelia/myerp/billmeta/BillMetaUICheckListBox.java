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

public class BillMetaUICheckListBox extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUICheckListBox() {
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUICheckListBox(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public EnumAlignment Alignment;
	public String Caption;
	public String InitFormula;
	public BillMetaUICommon UICommon;
	public BillMetaUIInnerLabel UIInnerLabel;
	public String Value;

	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUICheckListBox";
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
		map.put("Caption", this.Caption);
		map.put("InitFormula", this.InitFormula);
		map.put("Value", this.Value);
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("Caption")) {
			this.Caption = map.get("Caption");
		}
		if (map.containsKey("InitFormula")) {
			this.InitFormula = map.get("InitFormula");
		}
		if (map.containsKey("Value")) {
			this.Value = map.get("Value");
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.InitFormula = XMLPropertyBag.readAttribute(element, "InitFormula", (String) null);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		this.Value = XMLPropertyBag.readAttribute(element, "Value", (String) null);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		if (this.Alignment != null) {
			XMLPropertyBag.writeAttribute(element, "alignment", this.Alignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "InitFormula", this.InitFormula, (String) null);
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		XMLPropertyBag.writeAttribute(element, "Value", this.Value, (String) null);
		if (this.VAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "VAlignment", this.VAlignment.toString());
		}
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		this.Caption = StringUtil.readUTF(in);
		this.InitFormula = StringUtil.readUTF(in);
		this.UICommon.readExternal(in);
		this.UIInnerLabel.readExternal(in);
		this.Value = StringUtil.readUTF(in);
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.InitFormula);
		this.UICommon.writeExternal(out);
		this.UIInnerLabel.writeExternal(out);
		StringUtil.writeUTF(out, this.Value);
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
