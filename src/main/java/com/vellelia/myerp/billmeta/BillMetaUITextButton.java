/*
 * Describes a text box with an attached button as a bill UI element: its text, alignment, input
 * limits, button click trigger and button image, plus three child parts for common layout, font
 * and inner label. The same properties move three ways: binary streams via
 * readExternal/writeExternal, XML attributes via WriteProperties/ReadProperties, and string maps
 * via toAttributeMap/setAttributeByMap. Each constructor builds the child parts first, so later
 * reads and writes can hand their sections to them. Panel key, position, size and the
 * visible/enabled conditions are all read from UICommon rather than stored here.
 */
package com.vellelia.myerp.billmeta;

import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBagBaseObject;
import com.vellelia.myerp.common.EnumAlignment;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 带按钮文本控件类
 *
 */
public class BillMetaUITextButton extends IBillMetaUIElement {
	/**
	 * Returned by getMetaName as this element's type name.
	 */
	private static String METANAME = "BillMetaUITextButton";

	/**
	 * 文本框内容
	 */
	public String Text;

	/**
	 * 文字排列（左对齐、右对齐）
	 */
	public EnumAlignment Alignment;

	/**
	 * 是否是多行文本框
	 */
	public boolean MultiLine;

	/**
	 * 控件用户界面通用属性
	 */
	public BillMetaUICommon UICommon;
	/**
	 * 控件字体属性
	 */
	public BillMetaUIFont UIFont;
	/**
	 * 控件内部标签属性
	 */
	public BillMetaUIInnerLabel UIInnerLabel;

	/**
	 * 是否大写
	 */
	public boolean UpperCase = false;

	/**
	 * 最大长度
	 */
	public int MaxLenth;

	/**
	 * Text shown for a zero value; null is its default in both XML read and write.
	 */
	public String ZeroShowString = null;

	/**
	 * Alignment that goes with ZeroShowString; init sets it to centre, which is also its XML
	 * default.
	 */
	public EnumAlignment ZeroAlignment = null;
	/**
	 * 文本框不允许输入的字符集
	 */
	public String InvalidChars;

	/**
	 * 是否支持富文本
	 */
	public boolean RichEditor = false;
	/**
	 * 文本框内容是否可编辑
	 */
	public boolean TextEditable = true;
	/**
	 * 按钮的点击事件
	 */
	public String ButtonClickTrg;
	/**
	 * 按钮的图片信息
	 */
	public String BackImage = "";
	/**
	 * 字典数据的归属
	 */
	public String DictOwnerData = null;

	/**
	 * 是否是密码框
	 */
	public boolean isPassword;

	/**
	 * Persisted like the other flags, with false as its XML default; it is stored under the name
	 * IsTrim in both XML and maps.
	 */
	public boolean IsTrim;

	private static final long serialVersionUID = 1L;

	/**
	 * Creates the child parts with this object as their parent and sets the non-zero defaults.
	 * readExternal fills these child parts in place rather than creating them, so it depends on
	 * this having run first.
	 */
	private void init() {
		UICommon = new BillMetaUICommon(this);
		UIFont = new BillMetaUIFont(this);
		UIInnerLabel = new BillMetaUIInnerLabel(this);
		// The XML read and write methods repeat this exact string as the InvalidChars default, so
		// all three places must change together.
		InvalidChars = "%*\\\"+?><:";
		Alignment = EnumAlignment.eaLEFTORTOP;
		ZeroAlignment = EnumAlignment.eaCENTER;
	}

	public BillMetaUITextButton() {
		init();
	}

	/**
	 * Links this element to its container so upward walks such as BillMetaUtil.getParentMetaData
	 * can start from it.
	 */
	public BillMetaUITextButton(XMLPropertyBagBaseObject parent) {
		setParentItem(parent);
		init();
	}

	/**
	 * 从流中读取数据对象
	 * 
	 * @param in
	 *            对象流
	 * @throws IOException
	 *             IO异常
	 * @throws ClassNotFoundException
	 *             类型找不到异常
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		// The field order must match writeExternal exactly, because the stream carries no field
		// names; inserting or moving one field shifts every later read. Alignments arrive as
		// integer codes and are mapped back with EnumAlignment.getObject.
		this.Text = StringUtil.readUTF(in);
		this.Alignment = (EnumAlignment.getObject(in.readInt()));
		this.MultiLine = in.readBoolean();
		this.UpperCase = in.readBoolean();
		this.MaxLenth = in.readInt();
		this.ZeroShowString = StringUtil.readUTF(in);
		this.ZeroAlignment = EnumAlignment.getObject(in.readInt());
		this.InvalidChars = StringUtil.readUTF(in);
		this.isPassword = in.readBoolean();
		this.IsTrim = in.readBoolean();
		this.RichEditor = in.readBoolean();
		// The child parts read their own sections from the middle of the stream, in the order
		// UICommon, UIFont, UIInnerLabel, mirroring writeExternal.
		this.UICommon.readExternal(in);
		this.UIFont.readExternal(in);
		this.UIInnerLabel.readExternal(in);
		this.ButtonClickTrg = StringUtil.readUTF(in);
		this.BackImage = StringUtil.readUTF(in);
		this.TextEditable = in.readBoolean();
		this.DictOwnerData = StringUtil.readUTF(in);
	}

	/**
	 * 将对象写入到流中
	 * 
	 * @param out
	 *            写入对象流
	 * @throws IOException
	 *             IO异常
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// Writes fields in the same order readExternal reads them; alignments go out as integer
		// codes from get().
		StringUtil.writeUTF(out, this.Text);
		out.writeInt(this.Alignment.get());
		out.writeBoolean(this.MultiLine);
		out.writeBoolean(this.UpperCase);
		out.writeInt(this.MaxLenth);
		StringUtil.writeUTF(out, this.ZeroShowString);
		// get() is called on both Alignment and ZeroAlignment, so each must be non-null when
		// streaming, as init leaves them.
		out.writeInt(this.ZeroAlignment.get());
		StringUtil.writeUTF(out, this.InvalidChars);
		out.writeBoolean(this.isPassword);
		out.writeBoolean(this.IsTrim);
		out.writeBoolean(this.RichEditor);
		this.UICommon.writeExternal(out);
		this.UIFont.writeExternal(out);
		this.UIInnerLabel.writeExternal(out);
		StringUtil.writeUTF(out, this.ButtonClickTrg);
		StringUtil.writeUTF(out, this.BackImage);
		out.writeBoolean(this.TextEditable);
		StringUtil.writeUTF(out, this.DictOwnerData);
	}

	/**
	 * 将对象属性写入XML文件
	 */
	@Override
	public void WriteProperties(Document doc, Element element, int flag) {
		// Each call passes the value and then the default that ReadProperties uses for the same
		// attribute. Keep each pair in step, including the lower-case "alignment" name and the
		// PassWord name used for isPassword.
		XMLPropertyBag.writeAttribute(element, "Text", Text, null);
		XMLPropertyBag.writeAttribute(element, "alignment", Alignment.toString(),
				EnumAlignment.eaLEFTORTOP.toString());
		XMLPropertyBag.writeAttribute(element, "MultiLine", Boolean.valueOf(MultiLine), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "UpperCase", Boolean.valueOf(UpperCase), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "MaxLenth", Integer.valueOf(MaxLenth), Integer.valueOf(0));
		XMLPropertyBag.writeAttribute(element, "InvalidChars", InvalidChars, "%*\\\"+?><:");
		XMLPropertyBag.writeAttribute(element, "PassWord", Boolean.valueOf(isPassword), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "IsTrim", Boolean.valueOf(IsTrim), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "RichEditor", Boolean.valueOf(RichEditor), Boolean.valueOf(false));
		XMLPropertyBag.writeAttribute(element, "ZeroShowString", ZeroShowString, null);
		// A null ZeroAlignment is skipped here instead of being written; ReadProperties supplies
		// centre as its default for this attribute.
		if (ZeroAlignment != null) {
			XMLPropertyBag.writeAttribute(element, "ZeroAlignment", ZeroAlignment.toString(),
					EnumAlignment.eaCENTER.toString());
		}
		// Child parts are written as nested sections named by the given tag, and ReadProperties
		// reads them back under the same names.
		XMLPropertyBag.writeProperties(doc, "BillMetaUICommon", element, (XMLPropertyBagBaseObject) this.UICommon, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIFont", element, (XMLPropertyBagBaseObject) this.UIFont, flag);
		XMLPropertyBag.writeProperties(doc, "BillMetaUIInnerLabel", element, (XMLPropertyBagBaseObject) this.UIInnerLabel, flag);
		XMLPropertyBag.writeAttribute(element, "ButtonClickTrg", ButtonClickTrg, null);
		XMLPropertyBag.writeAttribute(element, "BackImage", BackImage, "");
		XMLPropertyBag.writeAttribute(element, "TextEditable", Boolean.valueOf(TextEditable), Boolean.valueOf(true));
		XMLPropertyBag.writeAttribute(element, "DictOwnerData", DictOwnerData, "");
	}

	/**
	 * 从XML文件中读取属性值
	 */
	@Override
	public void ReadProperties(Document doc, Element element, int flag) {
		// Each attribute is read with the same default that WriteProperties paired with it; for
		// example, TextEditable defaults to true.
		Text = XMLPropertyBag.readAttribute(element, "Text", (String) null);
		// Alignment is stored as its toString text and turned back into an enum with
		// EnumAlignment.parse.
		Alignment = EnumAlignment
				.parse(XMLPropertyBag.readAttribute(element, "alignment", EnumAlignment.eaLEFTORTOP.toString()));
		MultiLine = XMLPropertyBag.readAttribute(element, "MultiLine", Boolean.valueOf(false));
		UpperCase = XMLPropertyBag.readAttribute(element, "UpperCase", Boolean.valueOf(false));
		MaxLenth = XMLPropertyBag.readAttributeInt(element, "MaxLenth", 0);
		ZeroShowString = XMLPropertyBag.readAttribute(element, "ZeroShowString", (String) null);
		RichEditor = XMLPropertyBag.readAttribute(element, "RichEditor", Boolean.valueOf(false));
		ZeroAlignment = EnumAlignment.parse(XMLPropertyBag.readAttribute(element, "ZeroAlignment", EnumAlignment.eaCENTER.toString()));
		InvalidChars = XMLPropertyBag.readAttribute(element, "InvalidChars", "%*\\\"+?><:", true);
		isPassword = XMLPropertyBag.readAttribute(element, "PassWord", Boolean.valueOf(false));
		IsTrim = XMLPropertyBag.readAttribute(element, "IsTrim", Boolean.valueOf(false));
		XMLPropertyBag.readProperties(doc, "BillMetaUICommon", element, (XMLPropertyBagBaseObject) this.UICommon, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIFont", element, (XMLPropertyBagBaseObject) this.UIFont, flag);
		XMLPropertyBag.readProperties(doc, "BillMetaUIInnerLabel", element, (XMLPropertyBagBaseObject) this.UIInnerLabel,
				flag);
		ButtonClickTrg = XMLPropertyBag.readAttribute(element, "ButtonClickTrg", (String) null);
		BackImage = XMLPropertyBag.readAttribute(element, "BackImage", "");
		TextEditable = XMLPropertyBag.readAttribute(element, "TextEditable", Boolean.valueOf(true));
		DictOwnerData = XMLPropertyBag.readAttribute(element, "DictOwnerData", "");
	}

	/**
	 * Layout values come from UICommon. These getters dereference it directly, relying on init
	 * having created it.
	 */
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
		// This getter is null-guarded, unlike left/top/width/height, so a missing UICommon gives
		// null rather than an exception.
		if (UICommon == null) {
			return null;
		}
		return UICommon.VisibleWhen;
	}

	@Override
	public void setVisibleWhen(String VisibleWhen) {
	}

	@Override
	public String getEnabledWhen() {
		if (UICommon == null) {
			return null;
		}
		return UICommon.EnabledWhen;
	}

	@Override
	public void setEnabledWhen(String EnabledWhen) {
	}

	@Override
	public boolean isHeadControl() {
		return true;
	}

	/**
	 * Horizontal alignment is the Alignment field itself, so setHAlignment changes what all three
	 * serializations write.
	 */
	@Override
	public EnumAlignment getHAlignment() {
		return Alignment;
	}

	@Override
	public void setHAlignment(EnumAlignment HAlignment) {
		Alignment = HAlignment;
	}

	/**
	 * No vertical alignment is kept; this returns null and setVAlignment discards its argument.
	 */
	@Override
	public EnumAlignment getVAlignment() {
		return null;
	}

	@Override
	public void setVAlignment(EnumAlignment VAlignment) {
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
	public String getMetaName() {
		return METANAME;
	}

	/**
	 * Builds a flat map in which flags and MaxLenth become strings through VariantConvertor, and
	 * UICommon and UIFont are nested as their own maps. Alignment, ZeroAlignment, BackImage and
	 * UIInnerLabel are not included.
	 */
	@Override
	public Map<String, Object> toAttributeMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Text", this.Text);
		map.put("MultiLine", VariantConvertor.toString(Boolean.valueOf(this.MultiLine)));
		map.put("UpperCase", VariantConvertor.toString(Boolean.valueOf(this.UpperCase)));
		map.put("MaxLenth", VariantConvertor.toString(Integer.valueOf(this.MaxLenth)));
		map.put("isPassword", VariantConvertor.toString(Boolean.valueOf(this.isPassword)));
		map.put("IsTrim", VariantConvertor.toString(Boolean.valueOf(this.IsTrim)));
		map.put("ZeroShowString", this.ZeroShowString);
		map.put("InvalidChars", this.InvalidChars);
		map.put("RichEditor", VariantConvertor.toString(Boolean.valueOf(this.RichEditor)));
		map.put("ButtonClickTrg", this.ButtonClickTrg);
		map.put("TextEditable", this.TextEditable);
		map.put("DictOwnerData", this.DictOwnerData);
		map.put("UICommon", this.UICommon.toAttributeMap());
		map.put("UIFont", this.UIFont.toAttributeMap());
		return map;
	}

	/**
	 * Only keys present in the map overwrite fields, so a partial map leaves the rest unchanged;
	 * for example, {"MaxLenth":"20"} sets MaxLenth to 20 and touches nothing else here.
	 */
	@Override
	public void setAttributeByMap(Map<String, String> map) {
		if (map.containsKey("Text")) {
			this.Text = map.get("Text");
		}
		if (map.containsKey("MultiLine")) {
			this.MultiLine = VariantConvertor.toBool(map.get("MultiLine"));
		}
		if (map.containsKey("UpperCase")) {
			this.UpperCase = VariantConvertor.toBool(map.get("UpperCase"));
		}
		if (map.containsKey("MaxLenth")) {
			this.MaxLenth = VariantConvertor.toInt(map.get("MaxLenth"));
		}
		if (map.containsKey("isPassword")) {
			this.isPassword = VariantConvertor.toBool(map.get("isPassword"));
		}
		if (map.containsKey("IsTrim")) {
			this.IsTrim = VariantConvertor.toBool(map.get("IsTrim"));
		}
		if (map.containsKey("ZeroShowString")) {
			this.ZeroShowString = map.get("ZeroShowString");
		}
		if (map.containsKey("InvalidChars")) {
			this.InvalidChars = map.get("InvalidChars");
		}
		if (map.containsKey("RichEditor")) {
			this.RichEditor = VariantConvertor.toBool(map.get("RichEditor"));
		}
		if (map.containsKey("DictOwnerData")) {
			this.DictOwnerData = map.get("DictOwnerData");
		}
		if (map.containsKey("ButtonClickTrg")) {
			this.ButtonClickTrg = map.get("ButtonClickTrg");
		}
		if (map.containsKey("TextEditable")) {
			this.TextEditable = VariantConvertor.toBool(map.get("TextEditable"));
		}
		// The same whole map, not a filtered copy, is handed on to UICommon and UIFont.
		this.UICommon.setAttributeByMap(map);
		this.UIFont.setAttributeByMap(map);
	}
}
