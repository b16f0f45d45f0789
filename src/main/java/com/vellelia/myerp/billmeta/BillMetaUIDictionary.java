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

public class BillMetaUIDictionary extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUIDictionary() {
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIDictionary(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		UIFont = new BillMetaUIFont(this);
	}

	public boolean AllowFolder;
	public boolean AllowLeaf;
	public boolean AllowRoot;
	public boolean AlwaysResetFilter;
	public Boolean AutoComplete;
	public String DictOwnerData;
	public boolean DictSeekConfirm;
	public EDictionaryStyle DictStyle = EDictionaryStyle.vtBrowseArrowVisible;
	public boolean EnableDictAutoMatch;
	public boolean MultiSelected;
	public boolean NullAllowed;
	public boolean ThreeState = true;
	public BillMetaUICommon UICommon;
	public BillMetaUIInnerLabel UIInnerLabel;

	public EnumAlignment Alignment;
	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUIDictionary";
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
		map.put("AllowFolder", Boolean.toString(this.AllowFolder));
		map.put("AllowLeaf", Boolean.toString(this.AllowLeaf));
		map.put("AllowRoot", Boolean.toString(this.AllowRoot));
		map.put("AlwaysResetFilter", Boolean.toString(this.AlwaysResetFilter));
		map.put("DictOwnerData", this.DictOwnerData);
		map.put("DictSeekConfirm", Boolean.toString(this.DictSeekConfirm));
		map.put("EnableDictAutoMatch", Boolean.toString(this.EnableDictAutoMatch));
		map.put("MultiSelected", Boolean.toString(this.MultiSelected));
		map.put("NullAllowed", Boolean.toString(this.NullAllowed));
		map.put("ThreeState", Boolean.toString(this.ThreeState));
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("AllowFolder")) {
			this.AllowFolder = Boolean.parseBoolean(map.get("AllowFolder"));
		}
		if (map.containsKey("AllowLeaf")) {
			this.AllowLeaf = Boolean.parseBoolean(map.get("AllowLeaf"));
		}
		if (map.containsKey("AllowRoot")) {
			this.AllowRoot = Boolean.parseBoolean(map.get("AllowRoot"));
		}
		if (map.containsKey("AlwaysResetFilter")) {
			this.AlwaysResetFilter = Boolean.parseBoolean(map.get("AlwaysResetFilter"));
		}
		if (map.containsKey("DictOwnerData")) {
			this.DictOwnerData = map.get("DictOwnerData");
		}
		if (map.containsKey("DictSeekConfirm")) {
			this.DictSeekConfirm = Boolean.parseBoolean(map.get("DictSeekConfirm"));
		}
		if (map.containsKey("EnableDictAutoMatch")) {
			this.EnableDictAutoMatch = Boolean.parseBoolean(map.get("EnableDictAutoMatch"));
		}
		if (map.containsKey("MultiSelected")) {
			this.MultiSelected = Boolean.parseBoolean(map.get("MultiSelected"));
		}
		if (map.containsKey("NullAllowed")) {
			this.NullAllowed = Boolean.parseBoolean(map.get("NullAllowed"));
		}
		if (map.containsKey("ThreeState")) {
			this.ThreeState = Boolean.parseBoolean(map.get("ThreeState"));
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.AllowFolder = XMLPropertyBag.readAttribute(element, "AllowFolder", false);
		this.AllowLeaf = XMLPropertyBag.readAttribute(element, "AllowLeaf", false);
		this.AllowRoot = XMLPropertyBag.readAttribute(element, "AllowRoot", false);
		this.AlwaysResetFilter = XMLPropertyBag.readAttribute(element, "AlwaysResetFilter", false);
		this.DictOwnerData = XMLPropertyBag.readAttribute(element, "DictOwnerData", (String) null);
		this.DictSeekConfirm = XMLPropertyBag.readAttribute(element, "DictSeekConfirm", false);
		String sDictStyle = XMLPropertyBag.readAttribute(element, "DictStyle", (String) null);
		this.DictStyle = sDictStyle == null ? EDictionaryStyle.vtBrowseArrowVisible : EDictionaryStyle.parse(sDictStyle);
		this.EnableDictAutoMatch = XMLPropertyBag.readAttribute(element, "EnableDictAutoMatch", false);
		this.MultiSelected = XMLPropertyBag.readAttribute(element, "MultiSelected", false);
		this.NullAllowed = XMLPropertyBag.readAttribute(element, "NullAllowed", false);
		this.ThreeState = XMLPropertyBag.readAttribute(element, "ThreeState", true);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "AllowFolder", Boolean.valueOf(this.AllowFolder), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "AllowLeaf", Boolean.valueOf(this.AllowLeaf), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "AllowRoot", Boolean.valueOf(this.AllowRoot), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "AlwaysResetFilter", Boolean.valueOf(this.AlwaysResetFilter), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "DictOwnerData", this.DictOwnerData, (String) null);
		XMLPropertyBag.writeAttribute(element, "DictSeekConfirm", Boolean.valueOf(this.DictSeekConfirm), Boolean.FALSE);
		if (this.DictStyle != null) {
			XMLPropertyBag.writeAttribute(element, "DictStyle", this.DictStyle.toString());
		}
		XMLPropertyBag.writeAttribute(element, "EnableDictAutoMatch", Boolean.valueOf(this.EnableDictAutoMatch), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "MultiSelected", Boolean.valueOf(this.MultiSelected), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "NullAllowed", Boolean.valueOf(this.NullAllowed), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "ThreeState", Boolean.valueOf(this.ThreeState), Boolean.TRUE);
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIInnerLabel", element, this.UIInnerLabel, flag);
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
		this.AllowFolder = in.readBoolean();
		this.AllowLeaf = in.readBoolean();
		this.AllowRoot = in.readBoolean();
		this.AlwaysResetFilter = in.readBoolean();
		this.DictOwnerData = StringUtil.readUTF(in);
		this.DictSeekConfirm = in.readBoolean();
		this.EnableDictAutoMatch = in.readBoolean();
		this.MultiSelected = in.readBoolean();
		this.NullAllowed = in.readBoolean();
		this.ThreeState = in.readBoolean();
		this.UICommon.readExternal(in);
		this.UIInnerLabel.readExternal(in);
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(this.AllowFolder);
		out.writeBoolean(this.AllowLeaf);
		out.writeBoolean(this.AllowRoot);
		out.writeBoolean(this.AlwaysResetFilter);
		StringUtil.writeUTF(out, this.DictOwnerData);
		out.writeBoolean(this.DictSeekConfirm);
		out.writeBoolean(this.EnableDictAutoMatch);
		out.writeBoolean(this.MultiSelected);
		out.writeBoolean(this.NullAllowed);
		out.writeBoolean(this.ThreeState);
		this.UICommon.writeExternal(out);
		this.UIInnerLabel.writeExternal(out);
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
