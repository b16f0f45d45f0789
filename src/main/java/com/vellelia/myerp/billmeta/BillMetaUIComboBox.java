package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.common.StringUtil;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import com.vellelia.myerp.common.EnumAlignment;
import java.util.HashMap;
import java.util.Map;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaUIComboBox extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUIComboBox() {
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIComboBox(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public boolean AlwaysCalcDropItems;
	public String Caption;
	public String InitFormula;
	public boolean NullAllowed;
	public EComboBoxConstants Style;
	public BillMetaUICommon UICommon;
	public BillMetaUIInnerLabel UIInnerLabel;
	public String Value;

	public EnumAlignment Alignment;
	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUIComboBox";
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
		map.put("AlwaysCalcDropItems", Boolean.toString(this.AlwaysCalcDropItems));
		map.put("Caption", this.Caption);
		map.put("InitFormula", this.InitFormula);
		map.put("NullAllowed", Boolean.toString(this.NullAllowed));
		map.put("Value", this.Value);
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("AlwaysCalcDropItems")) {
			this.AlwaysCalcDropItems = Boolean.parseBoolean(map.get("AlwaysCalcDropItems"));
		}
		if (map.containsKey("Caption")) {
			this.Caption = map.get("Caption");
		}
		if (map.containsKey("InitFormula")) {
			this.InitFormula = map.get("InitFormula");
		}
		if (map.containsKey("NullAllowed")) {
			this.NullAllowed = Boolean.parseBoolean(map.get("NullAllowed"));
		}
		if (map.containsKey("Value")) {
			this.Value = map.get("Value");
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.AlwaysCalcDropItems = XMLPropertyBag.readAttribute(element, "AlwaysCalcDropItems", false);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.InitFormula = XMLPropertyBag.readAttribute(element, "InitFormula", (String) null);
		this.NullAllowed = XMLPropertyBag.readAttribute(element, "NullAllowed", false);
		String sStyle = XMLPropertyBag.readAttribute(element, "Style", (String) null);
		this.Style = sStyle == null ? null : EComboBoxConstants.parse(sStyle);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		this.Value = XMLPropertyBag.readAttribute(element, "Value", (String) null);
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "AlwaysCalcDropItems", Boolean.valueOf(this.AlwaysCalcDropItems), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "InitFormula", this.InitFormula, (String) null);
		XMLPropertyBag.writeAttribute(element, "NullAllowed", Boolean.valueOf(this.NullAllowed), Boolean.FALSE);
		if (this.Style != null) {
			XMLPropertyBag.writeAttribute(element, "Style", this.Style.toString());
		}
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		XMLPropertyBag.writeAttribute(element, "Value", this.Value, (String) null);
		if (this.Alignment != null) {
			XMLPropertyBag.writeAttribute(element, "alignment", this.Alignment.toString());
		}
		if (this.VAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "VAlignment", this.VAlignment.toString());
		}
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.AlwaysCalcDropItems = in.readBoolean();
		this.Caption = StringUtil.readUTF(in);
		this.InitFormula = StringUtil.readUTF(in);
		this.NullAllowed = in.readBoolean();
		int iStyle = in.readInt();
		this.Style = iStyle == Integer.MIN_VALUE ? null : new EComboBoxConstants(iStyle);
		this.UICommon.readExternal(in);
		this.UIInnerLabel.readExternal(in);
		this.Value = StringUtil.readUTF(in);
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(this.AlwaysCalcDropItems);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.InitFormula);
		out.writeBoolean(this.NullAllowed);
		out.writeInt(this.Style == null ? Integer.MIN_VALUE : this.Style.get());
		this.UICommon.writeExternal(out);
		this.UIInnerLabel.writeExternal(out);
		StringUtil.writeUTF(out, this.Value);
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
