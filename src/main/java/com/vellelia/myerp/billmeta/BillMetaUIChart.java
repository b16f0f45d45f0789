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

import com.vellelia.myerp.common.ERowType;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaUIChart extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUIChart() {
		UICommon = new BillMetaUICommon(this);
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIChart(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UICommon = new BillMetaUICommon(this);
		UIFont = new BillMetaUIFont(this);
	}

	public int BindingType;
	public String Category;
	public String CategoryDataBinding;
	public String CategoryLabel;
	public int ChartType;
	public int GridIndex;
	public String Series;
	public String SeriesDataBinding;
	public boolean SeriesInRow;
	public String SeriesLabel;
	public ERowType SourceRowType;
	public String Title;
	public BillMetaUICommon UICommon;
	public String expandCoulmn;
	public String expandGroupCoulmn;
	public boolean useCoulmnExpand;

	public EnumAlignment Alignment;
	public EnumAlignment VAlignment;
	public BillMetaUIFont UIFont;

	@Override
	public String getMetaName() {
		return "BillMetaUIChart";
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
		map.put("BindingType", Integer.toString(this.BindingType));
		map.put("Category", this.Category);
		map.put("CategoryDataBinding", this.CategoryDataBinding);
		map.put("CategoryLabel", this.CategoryLabel);
		map.put("ChartType", Integer.toString(this.ChartType));
		map.put("GridIndex", Integer.toString(this.GridIndex));
		map.put("Series", this.Series);
		map.put("SeriesDataBinding", this.SeriesDataBinding);
		map.put("SeriesInRow", Boolean.toString(this.SeriesInRow));
		map.put("SeriesLabel", this.SeriesLabel);
		map.put("Title", this.Title);
		map.put("expandCoulmn", this.expandCoulmn);
		map.put("expandGroupCoulmn", this.expandGroupCoulmn);
		map.put("useCoulmnExpand", Boolean.toString(this.useCoulmnExpand));
		map.put("UICommon", this.UICommon.toAttributeMap());

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("BindingType")) {
			this.BindingType = Integer.parseInt(map.get("BindingType"));
		}
		if (map.containsKey("Category")) {
			this.Category = map.get("Category");
		}
		if (map.containsKey("CategoryDataBinding")) {
			this.CategoryDataBinding = map.get("CategoryDataBinding");
		}
		if (map.containsKey("CategoryLabel")) {
			this.CategoryLabel = map.get("CategoryLabel");
		}
		if (map.containsKey("ChartType")) {
			this.ChartType = Integer.parseInt(map.get("ChartType"));
		}
		if (map.containsKey("GridIndex")) {
			this.GridIndex = Integer.parseInt(map.get("GridIndex"));
		}
		if (map.containsKey("Series")) {
			this.Series = map.get("Series");
		}
		if (map.containsKey("SeriesDataBinding")) {
			this.SeriesDataBinding = map.get("SeriesDataBinding");
		}
		if (map.containsKey("SeriesInRow")) {
			this.SeriesInRow = Boolean.parseBoolean(map.get("SeriesInRow"));
		}
		if (map.containsKey("SeriesLabel")) {
			this.SeriesLabel = map.get("SeriesLabel");
		}
		if (map.containsKey("Title")) {
			this.Title = map.get("Title");
		}
		if (map.containsKey("expandCoulmn")) {
			this.expandCoulmn = map.get("expandCoulmn");
		}
		if (map.containsKey("expandGroupCoulmn")) {
			this.expandGroupCoulmn = map.get("expandGroupCoulmn");
		}
		if (map.containsKey("useCoulmnExpand")) {
			this.useCoulmnExpand = Boolean.parseBoolean(map.get("useCoulmnExpand"));
		}
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.BindingType = XMLPropertyBag.readAttributeInt(element, "BindingType", 0);
		this.Category = XMLPropertyBag.readAttribute(element, "Category", (String) null);
		this.CategoryDataBinding = XMLPropertyBag.readAttribute(element, "CategoryDataBinding", (String) null);
		this.CategoryLabel = XMLPropertyBag.readAttribute(element, "CategoryLabel", (String) null);
		this.ChartType = XMLPropertyBag.readAttributeInt(element, "ChartType", 0);
		this.GridIndex = XMLPropertyBag.readAttributeInt(element, "GridIndex", 0);
		this.Series = XMLPropertyBag.readAttribute(element, "Series", (String) null);
		this.SeriesDataBinding = XMLPropertyBag.readAttribute(element, "SeriesDataBinding", (String) null);
		this.SeriesInRow = XMLPropertyBag.readAttribute(element, "SeriesInRow", false);
		this.SeriesLabel = XMLPropertyBag.readAttribute(element, "SeriesLabel", (String) null);
		String sSourceRowType = XMLPropertyBag.readAttribute(element, "SourceRowType", (String) null);
		this.SourceRowType = sSourceRowType == null ? null : ERowType.parse(sSourceRowType);
		this.Title = XMLPropertyBag.readAttribute(element, "Title", (String) null);
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		this.expandCoulmn = XMLPropertyBag.readAttribute(element, "expandCoulmn", (String) null);
		this.expandGroupCoulmn = XMLPropertyBag.readAttribute(element, "expandGroupCoulmn", (String) null);
		this.useCoulmnExpand = XMLPropertyBag.readAttribute(element, "useCoulmnExpand", false);
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? null : EnumAlignment.parse(sAlignment);
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "BindingType", Integer.valueOf(this.BindingType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Category", this.Category, (String) null);
		XMLPropertyBag.writeAttribute(element, "CategoryDataBinding", this.CategoryDataBinding, (String) null);
		XMLPropertyBag.writeAttribute(element, "CategoryLabel", this.CategoryLabel, (String) null);
		XMLPropertyBag.writeAttribute(element, "ChartType", Integer.valueOf(this.ChartType), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "GridIndex", Integer.valueOf(this.GridIndex), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "Series", this.Series, (String) null);
		XMLPropertyBag.writeAttribute(element, "SeriesDataBinding", this.SeriesDataBinding, (String) null);
		XMLPropertyBag.writeAttribute(element, "SeriesInRow", Boolean.valueOf(this.SeriesInRow), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "SeriesLabel", this.SeriesLabel, (String) null);
		if (this.SourceRowType != null) {
			XMLPropertyBag.writeAttribute(element, "SourceRowType", this.SourceRowType.toString());
		}
		XMLPropertyBag.writeAttribute(element, "Title", this.Title, (String) null);
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, this.UICommon, flag);
		XMLPropertyBag.writeAttribute(element, "expandCoulmn", this.expandCoulmn, (String) null);
		XMLPropertyBag.writeAttribute(element, "expandGroupCoulmn", this.expandGroupCoulmn, (String) null);
		XMLPropertyBag.writeAttribute(element, "useCoulmnExpand", Boolean.valueOf(this.useCoulmnExpand), Boolean.FALSE);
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
		this.BindingType = in.readInt();
		this.Category = StringUtil.readUTF(in);
		this.CategoryDataBinding = StringUtil.readUTF(in);
		this.CategoryLabel = StringUtil.readUTF(in);
		this.ChartType = in.readInt();
		this.GridIndex = in.readInt();
		this.Series = StringUtil.readUTF(in);
		this.SeriesDataBinding = StringUtil.readUTF(in);
		this.SeriesInRow = in.readBoolean();
		this.SeriesLabel = StringUtil.readUTF(in);
		int iSourceRowType = in.readInt();
		this.SourceRowType = iSourceRowType == Integer.MIN_VALUE ? null : ERowType.getObject(iSourceRowType);
		this.Title = StringUtil.readUTF(in);
		this.UICommon.readExternal(in);
		this.expandCoulmn = StringUtil.readUTF(in);
		this.expandGroupCoulmn = StringUtil.readUTF(in);
		this.useCoulmnExpand = in.readBoolean();
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
		this.UIFont.readExternal(in);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(this.BindingType);
		StringUtil.writeUTF(out, this.Category);
		StringUtil.writeUTF(out, this.CategoryDataBinding);
		StringUtil.writeUTF(out, this.CategoryLabel);
		out.writeInt(this.ChartType);
		out.writeInt(this.GridIndex);
		StringUtil.writeUTF(out, this.Series);
		StringUtil.writeUTF(out, this.SeriesDataBinding);
		out.writeBoolean(this.SeriesInRow);
		StringUtil.writeUTF(out, this.SeriesLabel);
		out.writeInt(this.SourceRowType == null ? Integer.MIN_VALUE : this.SourceRowType.get());
		StringUtil.writeUTF(out, this.Title);
		this.UICommon.writeExternal(out);
		StringUtil.writeUTF(out, this.expandCoulmn);
		StringUtil.writeUTF(out, this.expandGroupCoulmn);
		out.writeBoolean(this.useCoulmnExpand);
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
		this.UIFont.writeExternal(out);
	}
}
