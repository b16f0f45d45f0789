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

import com.vellelia.myerp.common.ECellExpandType;
import com.vellelia.myerp.common.ECellGroupExpand;
import com.vellelia.myerp.common.ECellGroupType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.EnumAlignment;
import java.awt.Color;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;

public class BillMetaUIGridCell extends IBillMetaUIElement {

	private static final long serialVersionUID = 1L;

	public BillMetaUIGridCell() {
		UIFont = new BillMetaUIFont(this);
	}

	public BillMetaUIGridCell(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		UIFont = new BillMetaUIFont(this);
	}

	public String AdvancedSearchWhen;
	public EnumAlignment Alignment = EnumAlignment.eaLEFTORTOP;
	public boolean AlwaysResetFilter;
	public Boolean AutoComplete;
	public String Background;
	public String ButtonClickTrg;
	public String Caption;
	public String CellEnabledWhen;
	public EGridColType CellType;
	public String Color;
	public String ColumnAngles;
	public String ColumnCaptions;
	public String DateTimeFormat;
	public boolean DateTimeIsNull;
	public boolean DicMultiSelected;
	public String DictOwnerData;
	public boolean DictSeekConfirm;
	public EDictionaryStyle DictStyle = EDictionaryStyle.vtBrowseArrowVisible;
	public boolean EnableDictAutoMatch;
	public String EnabledWhen;
	public String Icon = "";
	public String InvalidChars;
	public boolean IsProgress;
	public int MaxHeight;
	public int MaxWidth;
	public boolean MultiLine;
	public boolean NullAllowed;
	public String OnlyDate;
	public boolean PictureStretch;
	public boolean TextEditable;
	public boolean ThreeState = true;
	public BillMetaUIFont UIFont;
	public boolean UpperCase;
	public String Value;
	public String VisibleWhen;
	public String Width;
	public EnumAlignment ZeroAlignment;
	public String ZeroShowString;
	public String expandDictKey;
	public int expandType;
	public int groupAndExpand;
	public int groupType;

	public EnumAlignment VAlignment;

	@Override
	public String getMetaName() {
		return "BillMetaUIGridCell";
	}

	/**
	 * A cell lies in its grid, so its panel is the panel of the grid that holds its field.
	 */
	@Override
	public String getPanelKey() {
		if (getParentItem() instanceof BillMetaField && ((BillMetaField) getParentItem()).GridIndex >= 0) {
			return ((BillMetaField) getParentItem()).getPanelKey();
		}
		return null;
	}

	/**
	 * Cells have no head position; the grid lays them out.
	 */
	@Override
	public int left() {
		return 0;
	}

	@Override
	public int top() {
		return 0;
	}

	/**
	 * The column width when Width holds a number, else 0 (Width may be a formula).
	 */
	@Override
	public int width() {
		if (Width == null) {
			return 0;
		}
		try {
			return Integer.parseInt(Width.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int height() {
		return 0;
	}

	@Override
	public String getVisibleWhen() {
		return VisibleWhen;
	}

	@Override
	public void setVisibleWhen(String VisibleWhen) {
		this.VisibleWhen = VisibleWhen;
	}

	@Override
	public String getEnabledWhen() {
		return EnabledWhen;
	}

	@Override
	public void setEnabledWhen(String EnabledWhen) {
		this.EnabledWhen = EnabledWhen;
	}

	@Override
	public boolean isHeadControl() {
		return false;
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
		map.put("AdvancedSearchWhen", this.AdvancedSearchWhen);
		map.put("AlwaysResetFilter", Boolean.toString(this.AlwaysResetFilter));
		map.put("Background", this.Background);
		map.put("ButtonClickTrg", this.ButtonClickTrg);
		map.put("Caption", this.Caption);
		map.put("CellEnabledWhen", this.CellEnabledWhen);
		map.put("Color", this.Color);
		map.put("ColumnAngles", this.ColumnAngles);
		map.put("ColumnCaptions", this.ColumnCaptions);
		map.put("DateTimeFormat", this.DateTimeFormat);
		map.put("DateTimeIsNull", Boolean.toString(this.DateTimeIsNull));
		map.put("DicMultiSelected", Boolean.toString(this.DicMultiSelected));
		map.put("DictOwnerData", this.DictOwnerData);
		map.put("DictSeekConfirm", Boolean.toString(this.DictSeekConfirm));
		map.put("EnableDictAutoMatch", Boolean.toString(this.EnableDictAutoMatch));
		map.put("EnabledWhen", this.EnabledWhen);
		map.put("Icon", this.Icon);
		map.put("InvalidChars", this.InvalidChars);
		map.put("IsProgress", Boolean.toString(this.IsProgress));
		map.put("MaxHeight", Integer.toString(this.MaxHeight));
		map.put("MaxWidth", Integer.toString(this.MaxWidth));
		map.put("MultiLine", Boolean.toString(this.MultiLine));
		map.put("NullAllowed", Boolean.toString(this.NullAllowed));
		map.put("OnlyDate", this.OnlyDate);
		map.put("PictureStretch", Boolean.toString(this.PictureStretch));
		map.put("TextEditable", Boolean.toString(this.TextEditable));
		map.put("ThreeState", Boolean.toString(this.ThreeState));
		map.put("UpperCase", Boolean.toString(this.UpperCase));
		map.put("Value", this.Value);
		map.put("VisibleWhen", this.VisibleWhen);
		map.put("Width", this.Width);
		map.put("ZeroShowString", this.ZeroShowString);
		map.put("expandDictKey", this.expandDictKey);
		map.put("groupAndExpand", Integer.toString(this.groupAndExpand));

		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("AdvancedSearchWhen")) {
			this.AdvancedSearchWhen = map.get("AdvancedSearchWhen");
		}
		if (map.containsKey("AlwaysResetFilter")) {
			this.AlwaysResetFilter = Boolean.parseBoolean(map.get("AlwaysResetFilter"));
		}
		if (map.containsKey("Background")) {
			this.Background = map.get("Background");
		}
		if (map.containsKey("ButtonClickTrg")) {
			this.ButtonClickTrg = map.get("ButtonClickTrg");
		}
		if (map.containsKey("Caption")) {
			this.Caption = map.get("Caption");
		}
		if (map.containsKey("CellEnabledWhen")) {
			this.CellEnabledWhen = map.get("CellEnabledWhen");
		}
		if (map.containsKey("Color")) {
			this.Color = map.get("Color");
		}
		if (map.containsKey("ColumnAngles")) {
			this.ColumnAngles = map.get("ColumnAngles");
		}
		if (map.containsKey("ColumnCaptions")) {
			this.ColumnCaptions = map.get("ColumnCaptions");
		}
		if (map.containsKey("DateTimeFormat")) {
			this.DateTimeFormat = map.get("DateTimeFormat");
		}
		if (map.containsKey("DateTimeIsNull")) {
			this.DateTimeIsNull = Boolean.parseBoolean(map.get("DateTimeIsNull"));
		}
		if (map.containsKey("DicMultiSelected")) {
			this.DicMultiSelected = Boolean.parseBoolean(map.get("DicMultiSelected"));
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
		if (map.containsKey("EnabledWhen")) {
			this.EnabledWhen = map.get("EnabledWhen");
		}
		if (map.containsKey("Icon")) {
			this.Icon = map.get("Icon");
		}
		if (map.containsKey("InvalidChars")) {
			this.InvalidChars = map.get("InvalidChars");
		}
		if (map.containsKey("IsProgress")) {
			this.IsProgress = Boolean.parseBoolean(map.get("IsProgress"));
		}
		if (map.containsKey("MaxHeight")) {
			this.MaxHeight = Integer.parseInt(map.get("MaxHeight"));
		}
		if (map.containsKey("MaxWidth")) {
			this.MaxWidth = Integer.parseInt(map.get("MaxWidth"));
		}
		if (map.containsKey("MultiLine")) {
			this.MultiLine = Boolean.parseBoolean(map.get("MultiLine"));
		}
		if (map.containsKey("NullAllowed")) {
			this.NullAllowed = Boolean.parseBoolean(map.get("NullAllowed"));
		}
		if (map.containsKey("OnlyDate")) {
			this.OnlyDate = map.get("OnlyDate");
		}
		if (map.containsKey("PictureStretch")) {
			this.PictureStretch = Boolean.parseBoolean(map.get("PictureStretch"));
		}
		if (map.containsKey("TextEditable")) {
			this.TextEditable = Boolean.parseBoolean(map.get("TextEditable"));
		}
		if (map.containsKey("ThreeState")) {
			this.ThreeState = Boolean.parseBoolean(map.get("ThreeState"));
		}
		if (map.containsKey("UpperCase")) {
			this.UpperCase = Boolean.parseBoolean(map.get("UpperCase"));
		}
		if (map.containsKey("Value")) {
			this.Value = map.get("Value");
		}
		if (map.containsKey("VisibleWhen")) {
			this.VisibleWhen = map.get("VisibleWhen");
		}
		if (map.containsKey("Width")) {
			this.Width = map.get("Width");
		}
		if (map.containsKey("ZeroShowString")) {
			this.ZeroShowString = map.get("ZeroShowString");
		}
		if (map.containsKey("expandDictKey")) {
			this.expandDictKey = map.get("expandDictKey");
		}
		if (map.containsKey("groupAndExpand")) {
			this.groupAndExpand = Integer.parseInt(map.get("groupAndExpand"));
		}

		this.UIFont.setAttributeByMap(map);
	}

	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		this.AdvancedSearchWhen = XMLPropertyBag.readAttribute(element, "AdvancedSearchWhen", (String) null);
		String sAlignment = XMLPropertyBag.readAttribute(element, "alignment", (String) null);
		this.Alignment = sAlignment == null ? EnumAlignment.eaLEFTORTOP : EnumAlignment.parse(sAlignment);
		this.AlwaysResetFilter = XMLPropertyBag.readAttribute(element, "AlwaysResetFilter", false);
		this.Background = XMLPropertyBag.readAttribute(element, "Background", (String) null);
		this.ButtonClickTrg = XMLPropertyBag.readAttribute(element, "ButtonClickTrg", (String) null);
		this.Caption = XMLPropertyBag.readAttribute(element, "Caption", (String) null);
		this.CellEnabledWhen = XMLPropertyBag.readAttribute(element, "CellEnabledWhen", (String) null);
		String sCellType = XMLPropertyBag.readAttribute(element, "CellType", (String) null);
		this.CellType = sCellType == null ? null : EGridColType.parse(sCellType);
		this.Color = XMLPropertyBag.readAttribute(element, "Color", (String) null);
		this.ColumnAngles = XMLPropertyBag.readAttribute(element, "ColumnAngles", (String) null);
		this.ColumnCaptions = XMLPropertyBag.readAttribute(element, "ColumnCaptions", (String) null);
		this.DateTimeFormat = XMLPropertyBag.readAttribute(element, "DateTimeFormat", (String) null);
		this.DateTimeIsNull = XMLPropertyBag.readAttribute(element, "DateTimeIsNull", false);
		this.DicMultiSelected = XMLPropertyBag.readAttribute(element, "DicMultiSelected", false);
		this.DictOwnerData = XMLPropertyBag.readAttribute(element, "DictOwnerData", (String) null);
		this.DictSeekConfirm = XMLPropertyBag.readAttribute(element, "DictSeekConfirm", false);
		String sDictStyle = XMLPropertyBag.readAttribute(element, "DictStyle", (String) null);
		this.DictStyle = sDictStyle == null ? EDictionaryStyle.vtBrowseArrowVisible : EDictionaryStyle.parse(sDictStyle);
		this.EnableDictAutoMatch = XMLPropertyBag.readAttribute(element, "EnableDictAutoMatch", false);
		this.EnabledWhen = XMLPropertyBag.readAttribute(element, "EnabledWhen", (String) null);
		this.Icon = XMLPropertyBag.readAttribute(element, "Icon", "");
		this.InvalidChars = XMLPropertyBag.readAttribute(element, "InvalidChars", (String) null);
		this.IsProgress = XMLPropertyBag.readAttribute(element, "IsProgress", false);
		this.MaxHeight = XMLPropertyBag.readAttributeInt(element, "MaxHeight", 0);
		this.MaxWidth = XMLPropertyBag.readAttributeInt(element, "MaxWidth", 0);
		this.MultiLine = XMLPropertyBag.readAttribute(element, "MultiLine", false);
		this.NullAllowed = XMLPropertyBag.readAttribute(element, "NullAllowed", false);
		this.OnlyDate = XMLPropertyBag.readAttribute(element, "OnlyDate", (String) null);
		this.PictureStretch = XMLPropertyBag.readAttribute(element, "PictureStretch", false);
		this.TextEditable = XMLPropertyBag.readAttribute(element, "TextEditable", false);
		this.ThreeState = XMLPropertyBag.readAttribute(element, "ThreeState", true);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		this.UpperCase = XMLPropertyBag.readAttribute(element, "UpperCase", false);
		this.Value = XMLPropertyBag.readAttribute(element, "Value", (String) null);
		this.VisibleWhen = XMLPropertyBag.readAttribute(element, "VisibleWhen", (String) null);
		this.Width = XMLPropertyBag.readAttribute(element, "Width", (String) null);
		String sZeroAlignment = XMLPropertyBag.readAttribute(element, "ZeroAlignment", (String) null);
		this.ZeroAlignment = sZeroAlignment == null ? null : EnumAlignment.parse(sZeroAlignment);
		this.ZeroShowString = XMLPropertyBag.readAttribute(element, "ZeroShowString", (String) null);
		this.expandDictKey = XMLPropertyBag.readAttribute(element, "expandDictKey", (String) null);
		String sexpandType = XMLPropertyBag.readAttribute(element, "expandType", (String) null);
		this.expandType = sexpandType == null ? 0 : ECellExpandType.parse(sexpandType).get();
		this.groupAndExpand = XMLPropertyBag.readAttributeInt(element, "groupAndExpand", 0);
		String sgroupType = XMLPropertyBag.readAttribute(element, "groupType", (String) null);
		this.groupType = sgroupType == null ? 0 : ECellGroupType.parse(sgroupType).get();
		String sVAlignment = XMLPropertyBag.readAttribute(element, "VAlignment", (String) null);
		this.VAlignment = sVAlignment == null ? null : EnumAlignment.parse(sVAlignment);
	}

	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		XMLPropertyBag.writeAttribute(element, "AdvancedSearchWhen", this.AdvancedSearchWhen, (String) null);
		if (this.Alignment != null) {
			XMLPropertyBag.writeAttribute(element, "alignment", this.Alignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "AlwaysResetFilter", Boolean.valueOf(this.AlwaysResetFilter), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Background", this.Background, (String) null);
		XMLPropertyBag.writeAttribute(element, "ButtonClickTrg", this.ButtonClickTrg, (String) null);
		XMLPropertyBag.writeAttribute(element, "Caption", this.Caption, (String) null);
		XMLPropertyBag.writeAttribute(element, "CellEnabledWhen", this.CellEnabledWhen, (String) null);
		if (this.CellType != null) {
			XMLPropertyBag.writeAttribute(element, "CellType", this.CellType.toString());
		}
		XMLPropertyBag.writeAttribute(element, "Color", this.Color, (String) null);
		XMLPropertyBag.writeAttribute(element, "ColumnAngles", this.ColumnAngles, (String) null);
		XMLPropertyBag.writeAttribute(element, "ColumnCaptions", this.ColumnCaptions, (String) null);
		XMLPropertyBag.writeAttribute(element, "DateTimeFormat", this.DateTimeFormat, (String) null);
		XMLPropertyBag.writeAttribute(element, "DateTimeIsNull", Boolean.valueOf(this.DateTimeIsNull), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "DicMultiSelected", Boolean.valueOf(this.DicMultiSelected), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "DictOwnerData", this.DictOwnerData, (String) null);
		XMLPropertyBag.writeAttribute(element, "DictSeekConfirm", Boolean.valueOf(this.DictSeekConfirm), Boolean.FALSE);
		if (this.DictStyle != null) {
			XMLPropertyBag.writeAttribute(element, "DictStyle", this.DictStyle.toString());
		}
		XMLPropertyBag.writeAttribute(element, "EnableDictAutoMatch", Boolean.valueOf(this.EnableDictAutoMatch), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "EnabledWhen", this.EnabledWhen, (String) null);
		XMLPropertyBag.writeAttribute(element, "Icon", this.Icon, "");
		XMLPropertyBag.writeAttribute(element, "InvalidChars", this.InvalidChars, (String) null);
		XMLPropertyBag.writeAttribute(element, "IsProgress", Boolean.valueOf(this.IsProgress), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "MaxHeight", Integer.valueOf(this.MaxHeight), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MaxWidth", Integer.valueOf(this.MaxWidth), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "MultiLine", Boolean.valueOf(this.MultiLine), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "NullAllowed", Boolean.valueOf(this.NullAllowed), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "OnlyDate", this.OnlyDate, (String) null);
		XMLPropertyBag.writeAttribute(element, "PictureStretch", Boolean.valueOf(this.PictureStretch), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "TextEditable", Boolean.valueOf(this.TextEditable), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "ThreeState", Boolean.valueOf(this.ThreeState), Boolean.TRUE);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, this.UIFont, flag);
		XMLPropertyBag.writeAttribute(element, "UpperCase", Boolean.valueOf(this.UpperCase), Boolean.FALSE);
		XMLPropertyBag.writeAttribute(element, "Value", this.Value, (String) null);
		XMLPropertyBag.writeAttribute(element, "VisibleWhen", this.VisibleWhen, (String) null);
		XMLPropertyBag.writeAttribute(element, "Width", this.Width, (String) null);
		if (this.ZeroAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "ZeroAlignment", this.ZeroAlignment.toString());
		}
		XMLPropertyBag.writeAttribute(element, "ZeroShowString", this.ZeroShowString, (String) null);
		XMLPropertyBag.writeAttribute(element, "expandDictKey", this.expandDictKey, (String) null);
		if (this.expandType != ECellExpandType.etConstDict) {
			XMLPropertyBag.writeAttribute(element, "expandType", ECellExpandType.getObject(this.expandType).toString());
		}
		XMLPropertyBag.writeAttribute(element, "groupAndExpand", Integer.valueOf(this.groupAndExpand), Integer.valueOf(0));
		if (this.groupType != ECellGroupType.etConstData) {
			XMLPropertyBag.writeAttribute(element, "groupType", ECellGroupType.getObject(this.groupType).toString());
		}
		if (this.VAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "VAlignment", this.VAlignment.toString());
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		this.AdvancedSearchWhen = StringUtil.readUTF(in);
		int iAlignment = in.readInt();
		this.Alignment = iAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iAlignment);
		this.AlwaysResetFilter = in.readBoolean();
		this.Background = StringUtil.readUTF(in);
		this.ButtonClickTrg = StringUtil.readUTF(in);
		this.Caption = StringUtil.readUTF(in);
		this.CellEnabledWhen = StringUtil.readUTF(in);
		int iCellType = in.readInt();
		this.CellType = iCellType == Integer.MIN_VALUE ? null : EGridColType.getObject(iCellType);
		this.Color = StringUtil.readUTF(in);
		this.ColumnAngles = StringUtil.readUTF(in);
		this.ColumnCaptions = StringUtil.readUTF(in);
		this.DateTimeFormat = StringUtil.readUTF(in);
		this.DateTimeIsNull = in.readBoolean();
		this.DicMultiSelected = in.readBoolean();
		this.DictOwnerData = StringUtil.readUTF(in);
		this.DictSeekConfirm = in.readBoolean();
		this.EnableDictAutoMatch = in.readBoolean();
		this.EnabledWhen = StringUtil.readUTF(in);
		this.Icon = StringUtil.readUTF(in);
		this.InvalidChars = StringUtil.readUTF(in);
		this.IsProgress = in.readBoolean();
		this.MaxHeight = in.readInt();
		this.MaxWidth = in.readInt();
		this.MultiLine = in.readBoolean();
		this.NullAllowed = in.readBoolean();
		this.OnlyDate = StringUtil.readUTF(in);
		this.PictureStretch = in.readBoolean();
		this.TextEditable = in.readBoolean();
		this.ThreeState = in.readBoolean();
		this.UIFont.readExternal(in);
		this.UpperCase = in.readBoolean();
		this.Value = StringUtil.readUTF(in);
		this.VisibleWhen = StringUtil.readUTF(in);
		this.Width = StringUtil.readUTF(in);
		int iZeroAlignment = in.readInt();
		this.ZeroAlignment = iZeroAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iZeroAlignment);
		this.ZeroShowString = StringUtil.readUTF(in);
		this.expandDictKey = StringUtil.readUTF(in);
		this.expandType = in.readInt();
		this.groupAndExpand = in.readInt();
		this.groupType = in.readInt();
		int iVAlignment = in.readInt();
		this.VAlignment = iVAlignment == Integer.MIN_VALUE ? null : EnumAlignment.getObject(iVAlignment);
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		StringUtil.writeUTF(out, this.AdvancedSearchWhen);
		out.writeInt(this.Alignment == null ? Integer.MIN_VALUE : this.Alignment.get());
		out.writeBoolean(this.AlwaysResetFilter);
		StringUtil.writeUTF(out, this.Background);
		StringUtil.writeUTF(out, this.ButtonClickTrg);
		StringUtil.writeUTF(out, this.Caption);
		StringUtil.writeUTF(out, this.CellEnabledWhen);
		out.writeInt(this.CellType == null ? Integer.MIN_VALUE : this.CellType.get());
		StringUtil.writeUTF(out, this.Color);
		StringUtil.writeUTF(out, this.ColumnAngles);
		StringUtil.writeUTF(out, this.ColumnCaptions);
		StringUtil.writeUTF(out, this.DateTimeFormat);
		out.writeBoolean(this.DateTimeIsNull);
		out.writeBoolean(this.DicMultiSelected);
		StringUtil.writeUTF(out, this.DictOwnerData);
		out.writeBoolean(this.DictSeekConfirm);
		out.writeBoolean(this.EnableDictAutoMatch);
		StringUtil.writeUTF(out, this.EnabledWhen);
		StringUtil.writeUTF(out, this.Icon);
		StringUtil.writeUTF(out, this.InvalidChars);
		out.writeBoolean(this.IsProgress);
		out.writeInt(this.MaxHeight);
		out.writeInt(this.MaxWidth);
		out.writeBoolean(this.MultiLine);
		out.writeBoolean(this.NullAllowed);
		StringUtil.writeUTF(out, this.OnlyDate);
		out.writeBoolean(this.PictureStretch);
		out.writeBoolean(this.TextEditable);
		out.writeBoolean(this.ThreeState);
		this.UIFont.writeExternal(out);
		out.writeBoolean(this.UpperCase);
		StringUtil.writeUTF(out, this.Value);
		StringUtil.writeUTF(out, this.VisibleWhen);
		StringUtil.writeUTF(out, this.Width);
		out.writeInt(this.ZeroAlignment == null ? Integer.MIN_VALUE : this.ZeroAlignment.get());
		StringUtil.writeUTF(out, this.ZeroShowString);
		StringUtil.writeUTF(out, this.expandDictKey);
		out.writeInt(this.expandType);
		out.writeInt(this.groupAndExpand);
		out.writeInt(this.groupType);
		out.writeInt(this.VAlignment == null ? Integer.MIN_VALUE : this.VAlignment.get());
	}
}
