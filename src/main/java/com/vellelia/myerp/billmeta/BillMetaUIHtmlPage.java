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

public class BillMetaUIHtmlPage extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUIHtmlPage() {
		UICommon = new BillMetaUICommon(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIHtmlPage(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIFont = new BillMetaUIFont(this);
	}

	public boolean IsWebBrowser;
	public String Scrolling;
	public BillMetaUICommon UICommon;
	public String URL;

	public EnumAlignment Alignment;
	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUIHtmlPage";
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
		map.put("IsWebBrowser", Boolean.toString(this.IsWebBrowser));
		map.put("Scrolling", this.Scrolling);
		map.put("URL", this.URL);
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("IsWebBrowser")) {
			this.IsWebBrowser = Boolean.parseBoolean(map.get("IsWebBrowser"));
		}
		if (map.containsKey("Scrolling")) {
			this.Scrolling = map.get("Scrolling");
		}
		if (map.containsKey("URL")) {
			this.URL = map.get("URL");
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.IsWebBrowser = XMLPropertyBag.readAttribute(element, "IsWebBrowser", false);
		this.Scrolling = XMLPropertyBag.readAttribute(element, "Scrolling", (String) null);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		this.URL = XMLPropertyBag.readAttribute(element, "URL", (String) null);
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "IsWebBrowser", Boolean.valueOf(this.IsWebBrowser), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Scrolling", this.Scrolling, (String) null);
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeAttribute(element, "URL", this.URL, (String) null);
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
		this.IsWebBrowser = in.readBoolean();
		this.Scrolling = StringUtil.readUTF(in);
		this.UICommon.readExternal(in);
		this.URL = StringUtil.readUTF(in);
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeBoolean(this.IsWebBrowser);
		StringUtil.writeUTF(out, this.Scrolling);
		this.UICommon.writeExternal(out);
		StringUtil.writeUTF(out, this.URL);
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
