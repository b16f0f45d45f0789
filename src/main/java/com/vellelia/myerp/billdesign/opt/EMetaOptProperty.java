/*
 * Defines a fixed set of operation properties as static instances. Each has a numeric id, a
 * bilingual caption, an edit-type code and, for choice properties, a default value that holds the
 * selectable items. fromName maps a case-insensitive name to its instance, and toString maps the
 * id back to that name, so the two round-trip for every instance. getMainProperties and
 * getReserveProperties return the instances grouped into two lists. The constructor is private, so
 * the static instances are the only ones.
 */
package com.vellelia.myerp.billdesign.opt;

import com.vellelia.myerp.billmeta.EBillUIOptType;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.util.ArrayList;

public class EMetaOptProperty extends EProperty {

	/**
	 * Holds the caption returned by getPropertyKey, not the lookup name that fromName and toString
	 * use.
	 */
	private String name = null;
	/**
	 * Edit-type code read through getType; the static instances use only 0, 1, 4, 7, 9 and 11.
	 */
	private int type = -1;
	/**
	 * Holds the item array for choice properties and is null for all others.
	 */
	private Object defaultValue = null;
	/**
	 * These arrays must stay above the constants that use them. Static fields initialize in
	 * textual order, so moving the arrays below would pass null into those constructors.
	 */
	private static final PropListItem[] boolItems = new PropListItem[] { new PropListItem("true", "是"),
			new PropListItem("false", "否") };
	/**
	 * Values run from "0" to "5"; after the first entry, the labels come from EBillUIOptType
	 * names.
	 */
	private static final PropListItem[] optTypeItems = new PropListItem[] { new PropListItem("0", "Default"),
			new PropListItem("1", EBillUIOptType.SAVE.toString()),
			new PropListItem("2", EBillUIOptType.QUIT.toString()),
			new PropListItem("3", EBillUIOptType.AUDIT.toString()),
			new PropListItem("4", EBillUIOptType.QUOTE.toString()),
			new PropListItem("5", EBillUIOptType.PUSH.toString()) };
	/**
	 * No constant uses ids 4, 7 or 12.
	 */
	public static final EMetaOptProperty key = new EMetaOptProperty(0, "标识 (Key)", 0, null);
	public static final EMetaOptProperty caption = new EMetaOptProperty(1, "名称 (Caption)", 0, null);
	public static final EMetaOptProperty icon = new EMetaOptProperty(2, "图片 (Icon)", 9, null);
	/**
	 * Each call to shortCutItems builds a new array, so ShortCuts and ShortCuts2 hold separate
	 * arrays with the same items.
	 */
	private static EMetaOptProperty shortCuts = new EMetaOptProperty(3, "快捷键 (ShortCuts)", 9, shortCutItems());
	private static EMetaOptProperty preCondition = new EMetaOptProperty(5, "前置条件 (PreCondition)", 7, null);
	public static final EMetaOptProperty subOptKeys = new EMetaOptProperty(6, "子操作 (SubOptKeys)", 11, null);
	private static EMetaOptProperty canBeReserve = new EMetaOptProperty(8, "可否反操作 (CanBeReserve)", 1, boolItems);
	private static EMetaOptProperty reserveCaption = new EMetaOptProperty(9, "反操作名称 (ReserveCaption)", 0, null);
	public static final EMetaOptProperty reserveIcon = new EMetaOptProperty(10, "反操作图片 (ReserveIcon)", 9, null);
	private static EMetaOptProperty reservePreCondition = new EMetaOptProperty(11, "反操作前置条件 (ReservePreCondition)", 7,
			null);
	private static EMetaOptProperty isInWorkFlow = new EMetaOptProperty(13, "是否审批流操作 (IsInWorkFlow)", 1, boolItems);
	private static EMetaOptProperty needRowCheck = new EMetaOptProperty(14, "是否检查界面错误 (NeedRowCheck)", 1, boolItems);
	private static EMetaOptProperty optType = new EMetaOptProperty(15, "操作类型 (OptType)", 1, optTypeItems);
	private static EMetaOptProperty multiAllow = new EMetaOptProperty(16, "批量操作 (MultiAllow)", 1, boolItems);
	private static EMetaOptProperty checked = new EMetaOptProperty(17, "处于点击状态 (Checked)", 7, null);
	private static EMetaOptProperty canGray = new EMetaOptProperty(18, "不可用时是否可见 (CanGray)", 4, boolItems);
	private static EMetaOptProperty optProgId = new EMetaOptProperty(19, "OptProgID", 0, null);
	private static EMetaOptProperty optInUI = new EMetaOptProperty(20, "是否用于界面操作 (OptInUI)", 1, boolItems);
	private static EMetaOptProperty optInMulti = new EMetaOptProperty(21, "是否用于批量操作 (OptInMulti)", 1, boolItems);
	public static final EMetaOptProperty emopCheckRules = new EMetaOptProperty(22, "检查 (Checkrules)", 7, null);
	private static EMetaOptProperty runAsExp = new EMetaOptProperty(23, "执行公式 (RunAsExp)", 7, null);
	public static final EMetaOptProperty emopReserveCheckRules = new EMetaOptProperty(24, "反操作检查 (ReserveCheckRules)", 7,
			null);
	private static EMetaOptProperty postTriggers = new EMetaOptProperty(25, "后置触发器 (PostTriggers)", 7, null);
	private static EMetaOptProperty preTriggers = new EMetaOptProperty(26, "前置触发器 (PreTriggers)", 7, null);
	private static EMetaOptProperty shortCuts2 = new EMetaOptProperty(27, "快捷键2 (ShortCuts2)", 9, shortCutItems());
	private static EMetaOptProperty dataAffect = new EMetaOptProperty(28, "是否修改数据 (DataAffect)", 1, boolItems);

	/**
	 * Builds Ctrl+A to Ctrl+Z and Alt+A to Alt+Z (52 items), then Shift+F1 to Shift+F12 and F1 to
	 * F12 (24 items), giving 76 in that order.
	 */
	private static PropListItem[] shortCutItems() {
		ArrayList<PropListItem> itemList = new ArrayList<PropListItem>();
		String[] CtrlOrAlt = new String[] { "Ctrl+", "Alt+" };
		for (int k = 0; k < CtrlOrAlt.length; ++k) {
			// Codes 65 to 90 are the ASCII letters A to Z, so k=0 with i=65 gives "Ctrl+A".
			for (int i = 65; i <= 90; ++i) {
				String f = CtrlOrAlt[k];
				char c = (char) i;
				String str = f + c;
				PropListItem item = new PropListItem(str);
				itemList.add(item);
			}
		}
		// The empty prefix produces the plain keys, such as "F5", which all come after the Shift+
		// entries.
		String[] ShiftOrNull = new String[] { "Shift+", "" };
		for (int k = 0; k < ShiftOrNull.length; ++k) {
			for (int i = 1; i <= 12; ++i) {
				String shift = ShiftOrNull[k];
				String str = shift + "F" + i;
				PropListItem item = new PropListItem(str);
				itemList.add(item);
			}
		}
		return itemList.toArray(new PropListItem[0]);
	}

	private EMetaOptProperty(int id, String caption, int editType, Object defaultValue) {
		// The id is stored in the base class, and toString reads it back through get().
		super.set(id);
		this.name = caption;
		this.type = editType;
		this.defaultValue = defaultValue;
	}

	public final Object getDefaultValue() {
		return defaultValue;
	}

	public final int getType() {
		return type;
	}

	@Override
	public final String getPropertyKey() {
		return this.name;
	}

	/**
	 * Matching ignores case, so "optprogid" finds optProgId. A null or unknown name matches no
	 * branch and ends in the RuntimeException.
	 */
	public static EMetaOptProperty fromName(String name) {
		if ("key".equalsIgnoreCase(name)) {
			return EMetaOptProperty.key;
		}
		if ("caption".equalsIgnoreCase(name)) {
			return EMetaOptProperty.caption;
		}
		if ("icon".equalsIgnoreCase(name)) {
			return EMetaOptProperty.icon;
		}
		if ("ShortCuts".equalsIgnoreCase(name)) {
			return EMetaOptProperty.shortCuts;
		}
		if ("PreCondition".equalsIgnoreCase(name)) {
			return EMetaOptProperty.preCondition;
		}
		if ("SubOptKeys".equalsIgnoreCase(name)) {
			return EMetaOptProperty.subOptKeys;
		}
		if ("CanBeReserve".equalsIgnoreCase(name)) {
			return EMetaOptProperty.canBeReserve;
		}
		if ("ReserveCaption".equalsIgnoreCase(name)) {
			return EMetaOptProperty.reserveCaption;
		}
		if ("ReserveIcon".equalsIgnoreCase(name)) {
			return EMetaOptProperty.reserveIcon;
		}
		if ("ReservePreCondition".equalsIgnoreCase(name)) {
			return EMetaOptProperty.reservePreCondition;
		}
		if ("IsInWorkFlow".equalsIgnoreCase(name)) {
			return EMetaOptProperty.isInWorkFlow;
		}
		if ("NeedRowCheck".equalsIgnoreCase(name)) {
			return EMetaOptProperty.needRowCheck;
		}
		if ("OptType".equalsIgnoreCase(name)) {
			return EMetaOptProperty.optType;
		}
		if ("MultiAllow".equalsIgnoreCase(name)) {
			return EMetaOptProperty.multiAllow;
		}
		if ("Checked".equalsIgnoreCase(name)) {
			return EMetaOptProperty.checked;
		}
		if ("CanGray".equalsIgnoreCase(name)) {
			return EMetaOptProperty.canGray;
		}
		if ("OptProgID".equalsIgnoreCase(name)) {
			return EMetaOptProperty.optProgId;
		}
		if ("OptInUI".equalsIgnoreCase(name)) {
			return EMetaOptProperty.optInUI;
		}
		if ("OptInMulti".equalsIgnoreCase(name)) {
			return EMetaOptProperty.optInMulti;
		}
		// The name "CheckRules" maps to the field emopCheckRules, and "ReserveCheckRules" maps to
		// emopReserveCheckRules.
		if ("CheckRules".equalsIgnoreCase(name)) {
			return EMetaOptProperty.emopCheckRules;
		}
		if ("RunAsExp".equalsIgnoreCase(name)) {
			return EMetaOptProperty.runAsExp;
		}
		if ("ReserveCheckRules".equalsIgnoreCase(name)) {
			return EMetaOptProperty.emopReserveCheckRules;
		}
		if ("PostTriggers".equalsIgnoreCase(name)) {
			return EMetaOptProperty.postTriggers;
		}
		if ("PreTriggers".equalsIgnoreCase(name)) {
			return EMetaOptProperty.preTriggers;
		}
		if ("ShortCuts2".equalsIgnoreCase(name)) {
			return EMetaOptProperty.shortCuts2;
		}
		if ("DataAffect".equalsIgnoreCase(name)) {
			return EMetaOptProperty.dataAffect;
		}
		throw new RuntimeException("未知类型");
	}

	/**
	 * Returns the name that fromName accepts for each id; for example, id 22 yields "CheckRules",
	 * which fromName maps back to emopCheckRules. The default branch throws for ids that have no
	 * constant.
	 */
	public String toString() {
		int type = this.get();
		switch (type) {
		case 0:
			return "key";
		case 1:
			return "caption";
		case 2:
			return "icon";
		case 3:
			return "ShortCuts";
		case 5:
			return "PreCondition";
		case 6:
			return "SubOptKeys";
		case 8:
			return "CanBeReserve";
		case 9:
			return "ReserveCaption";
		case 10:
			return "ReserveIcon";
		case 11:
			return "ReservePreCondition";
		case 13:
			return "IsInWorkFlow";
		case 14:
			return "NeedRowCheck";
		case 15:
			return "OptType";
		case 16:
			return "MultiAllow";
		case 17:
			return "Checked";
		case 18:
			return "CanGray";
		case 19:
			return "OptProgID";
		case 20:
			return "OptInUI";
		case 21:
			return "OptInMulti";
		case 22:
			return "CheckRules";
		case 23:
			return "RunAsExp";
		case 24:
			return "ReserveCheckRules";
		case 25:
			return "PostTriggers";
		case 26:
			return "PreTriggers";
		case 27:
			return "ShortCuts2";
		case 28:
			return "DataAffect";
		default:
			throw new RuntimeException("未知类型");
		}
	}

	/**
	 * Returns a new list of 18 properties in a fixed order, with ShortCuts2 directly after
	 * ShortCuts. It has no OptType, OptProgID, OptInUI, OptInMulti, check-rule or trigger entries.
	 */
	public static ArrayList getMainProperties() {
		ArrayList<EMetaOptProperty> res = new ArrayList<EMetaOptProperty>();
		res.add(EMetaOptProperty.key);
		res.add(EMetaOptProperty.caption);
		res.add(EMetaOptProperty.icon);
		res.add(EMetaOptProperty.shortCuts);
		res.add(EMetaOptProperty.shortCuts2);
		res.add(EMetaOptProperty.preCondition);
		res.add(EMetaOptProperty.subOptKeys);
		res.add(EMetaOptProperty.canBeReserve);
		res.add(EMetaOptProperty.reserveCaption);
		res.add(EMetaOptProperty.reserveIcon);
		res.add(EMetaOptProperty.reservePreCondition);
		res.add(EMetaOptProperty.isInWorkFlow);
		res.add(EMetaOptProperty.needRowCheck);
		res.add(EMetaOptProperty.multiAllow);
		res.add(EMetaOptProperty.checked);
		res.add(EMetaOptProperty.canGray);
		res.add(EMetaOptProperty.runAsExp);
		res.add(EMetaOptProperty.dataAffect);
		return res;
	}

	/**
	 * Returns a new list of 8 properties; key and CanBeReserve are also in the main list.
	 */
	public static ArrayList getReserveProperties() {
		ArrayList<EMetaOptProperty> res = new ArrayList<EMetaOptProperty>();
		res.add(EMetaOptProperty.key);
		res.add(EMetaOptProperty.optInUI);
		res.add(EMetaOptProperty.optInMulti);
		res.add(EMetaOptProperty.canBeReserve);
		res.add(EMetaOptProperty.emopCheckRules);
		res.add(EMetaOptProperty.emopReserveCheckRules);
		res.add(EMetaOptProperty.preTriggers);
		res.add(EMetaOptProperty.postTriggers);
		return res;
	}

}
