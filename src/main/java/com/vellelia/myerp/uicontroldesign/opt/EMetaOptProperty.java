/*
 * Defines a fixed set of property descriptors for an operation in the UI designer, each built once
 * as a static instance holding an integer id, a display caption, an editor type code and optional
 * choice items. fromName turns a case-insensitive property name into its instance, and toString
 * turns the instance's id back into that same name, so the two must be kept in step when a
 * property is added. getCommonProperties and getMultiProperties return two fixed, ordered
 * selections of these descriptors, the second for the batch case.
 */
package com.vellelia.myerp.uicontroldesign.opt;

import com.vellelia.myerp.billmeta.EBillUIOptType;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.util.ArrayList;

public class EMetaOptProperty extends EProperty {
	/**
	 * Display label mixing Chinese and English text; getPropertyKey returns this rather than the
	 * short name from toString.
	 */
	private String caption = null;
	/**
	 * The -1 default is never observed, since the only constructor always assigns the caller's
	 * code.
	 */
	private int editorType = -1;
	/**
	 * In every instance here this is either a PropListItem array of choices or null; it is typed
	 * Object, so callers must cast.
	 */
	private Object options = null;
	
	/**
	 * Yes/no choices stored as the strings "true" and "false". These arrays must stay declared
	 * above the instances that use them, because static fields initialize in textual order.
	 */
	private static final PropListItem[] boolItems = new PropListItem[] {
			new PropListItem("true", "是"),
			new PropListItem("false", "否")
	};
	
	/**
	 * Choices keyed "0" to "5": "0" is a plain Default entry, and the rest show the text of the
	 * matching EBillUIOptType constant.
	 */
	private static final PropListItem[] optTypeItems = new PropListItem[] {
			new PropListItem("0", "Default"),
			new PropListItem("1", EBillUIOptType.SAVE.toString()),
			new PropListItem("2", EBillUIOptType.QUIT.toString()),
			new PropListItem("3", EBillUIOptType.AUDIT.toString()),
			new PropListItem("4", EBillUIOptType.QUOTE.toString()),
			new PropListItem("5", EBillUIOptType.PUSH.toString())
	};
	
	/**
	 * Ids skip 4, 7 and 12. Public instances can be used directly, while the private ones are
	 * reached only through fromName or the two list methods.
	 */
	public static final EMetaOptProperty key = new EMetaOptProperty(0, "标识 (Key)", 0, null);
	public static final EMetaOptProperty emopCaption = new EMetaOptProperty(1, "名称 (Caption)", 0, null);
	public static final EMetaOptProperty icon = new EMetaOptProperty(2, "图片 (Icon)", 9, null);
	/**
	 * buildShortCutItems runs once per shortcut field, so shortCuts and shortCuts2 each get their
	 * own 76-entry array.
	 */
	private static EMetaOptProperty shortCuts = new EMetaOptProperty(3, "快捷键 (ShortCuts)", 9, buildShortCutItems());
	public static final EMetaOptProperty emopPreCondition = new EMetaOptProperty(5, "前置条件 (PreCondition)", 7, null);
	public static final EMetaOptProperty subOptKeys = new EMetaOptProperty(6, "子操作 (SubOptKeys)", 11, null);
	private static EMetaOptProperty canBeReserve = new EMetaOptProperty(8, "可否反操作 (CanBeReserve)", 1, boolItems);
	private static EMetaOptProperty reserveCaption = new EMetaOptProperty(9, "反操作名称 (ReserveCaption)", 0, null);
	public static final EMetaOptProperty reserveIcon = new EMetaOptProperty(10, "反操作图片 (ReserveIcon)", 9, null);
	private static EMetaOptProperty reservePreCondition = new EMetaOptProperty(11, "反操作前置条件 (ReservePreCondition)", 7, null);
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
	public static final EMetaOptProperty emopRunAsExp = new EMetaOptProperty(23, "执行公式 (RunAsExp)", 7, null);
	private static EMetaOptProperty reserveCheckRules = new EMetaOptProperty(24, "反操作检查 (ReserveCheckRules)", 7, null);
	public static final EMetaOptProperty emopPostTriggers = new EMetaOptProperty(25, "后置触发器 (PostTriggers)", 12, null);
	public static final EMetaOptProperty emopPreTriggers = new EMetaOptProperty(26, "前置触发器 (PreTriggers)", 12, null);
	private static EMetaOptProperty shortCuts2 = new EMetaOptProperty(27, "快捷键2 (ShortCuts2)", 9, buildShortCutItems());
	private static EMetaOptProperty dataAffect = new EMetaOptProperty(28, "是否修改数据 (DataAffect)", 1, boolItems);
	
	// 创建快捷键
	private static PropListItem[] buildShortCutItems() {
		// Builds 76 single-argument items in a fixed order: Ctrl+A to Ctrl+Z, Alt+A to Alt+Z,
		// Shift+F1 to Shift+F12, then F1 to F12.
		ArrayList<PropListItem> items = new ArrayList<PropListItem>();
	    String ctrlAlt[] = new String[]{"Ctrl+","Alt+"};
	    for(int i = 0; i < ctrlAlt.length; i++) 
	    {
	        for(int j = (int)'A'; j <= (int)'Z'; j++) 
	        {
	            // Casting the int back to char gives the letter; for example, i=1 and j=67 yield
	            // "Alt+C".
	            String shortCutIndex = ctrlAlt[i] + (char)j;
	            
	            PropListItem item = new PropListItem(shortCutIndex);
	            
	            items.add(item);
	        }
	    }
	    // F1 到 F12
	    String ShiftFn[]  = new String[]{"Shift+", ""};
	    for(int i = 0; i < ShiftFn.length;i++)
	    {
	        for(int j = 1; j <= 12; j++)
	        {
	            // The empty prefix in the second pass gives the bare key; for example, i=1 and j=5
	            // yield "F5".
	            String shortCutIndex = ShiftFn[i] + "F" + j;
	            PropListItem item = new PropListItem(shortCutIndex);
	            items.add(item);
	        }
	    }
		
		// Passing an empty array lets toArray allocate a PropListItem array of the right size.
		return items.toArray(new PropListItem[0]);
	}
	
	/**
	 * Being private, the constructor limits instances to the static fields above; the id given to
	 * set is what toString later switches on through get.
	 */
	private EMetaOptProperty(int property, String caption, int editorType, Object options) {
		set(property);
		this.caption = caption;
		this.editorType = editorType;
		this.options = options;
	}
	
	public final Object getOptions() {
		return options;
	}
	
	public final int getEditorType() {
		return editorType;
	}
	
	/**
	 * Returns the display caption, which fromName does not accept, unlike the name from toString.
	 */
	@Override
	public final String getPropertyKey() {
		return this.caption;
	}
	
	/**
	 * Names are matched ignoring case, so "SHORTCUTS" gives shortCuts. A null or unknown name
	 * matches no branch and throws RuntimeException. Each name here equals what toString returns
	 * for that instance, so the two methods round-trip.
	 */
	public static EMetaOptProperty fromName(String name) {
		if ("key".equalsIgnoreCase(name)) {
			return key;
		} else if ("caption".equalsIgnoreCase(name)) {
			return emopCaption;
		} else if ("icon".equalsIgnoreCase(name)) {
			return icon;
		} else if ("ShortCuts".equalsIgnoreCase(name)) {
			return shortCuts;
		} else if ("PreCondition".equalsIgnoreCase(name)) {
			return emopPreCondition;
		} else if ("SubOptKeys".equalsIgnoreCase(name)) {
			return subOptKeys;
		} else if ("CanBeReserve".equalsIgnoreCase(name)) {
			return canBeReserve;
		} else if ("ReserveCaption".equalsIgnoreCase(name)) {
			return reserveCaption;
		} else if ("ReserveIcon".equalsIgnoreCase(name)) {
			return reserveIcon;
		} else if ("ReservePreCondition".equalsIgnoreCase(name)) {
			return reservePreCondition;
		} else if ("IsInWorkFlow".equalsIgnoreCase(name)) {
			return isInWorkFlow;
		} else if ("NeedRowCheck".equalsIgnoreCase(name)) {
			return needRowCheck;
		} else if ("OptType".equalsIgnoreCase(name)) {
			return optType;
		} else if ("MultiAllow".equalsIgnoreCase(name)) {
			return multiAllow;
		} else if ("Checked".equalsIgnoreCase(name)) {
			return checked;
		} else if ("CanGray".equalsIgnoreCase(name)) {
			return canGray;
		} else if ("OptProgID".equalsIgnoreCase(name)) {
			return optProgId;
		} else if ("OptInUI".equalsIgnoreCase(name)) {
			return optInUI;
		} else if ("OptInMulti".equalsIgnoreCase(name)) {
			return optInMulti;
		} else if ("CheckRules".equalsIgnoreCase(name)) {
			return emopCheckRules;
		} else if ("RunAsExp".equalsIgnoreCase(name)) {
			return emopRunAsExp;
		} else if ("ReserveCheckRules".equalsIgnoreCase(name)) {
			return reserveCheckRules;
		} else if ("PostTriggers".equalsIgnoreCase(name)) {
			return emopPostTriggers;
		} else if ("PreTriggers".equalsIgnoreCase(name)) {
			return emopPreTriggers;
		} else if ("ShortCuts2".equalsIgnoreCase(name)) {
			return shortCuts2;
		} else if ("DataAffect".equalsIgnoreCase(name)) {
			return dataAffect;
		}
		
		throw new RuntimeException("未知类型");
	}
	
	/**
	 * Any id without a case, including 4, 7 and 12, reaches default and throws, although no
	 * instance here carries those ids.
	 */
	@Override
	public String toString() {
		switch(get()) {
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
	 * Builds a new raw list on each call, in this order. It leaves out optType, optProgId,
	 * optInUI, optInMulti, both check-rule properties and both trigger properties.
	 */
	public static ArrayList getCommonProperties() {
		ArrayList array = new ArrayList();
		array.add(key); // key
		array.add(emopCaption); // caption
		array.add(icon); // icon
		array.add(shortCuts); // shortCuts
		array.add(shortCuts2); // shortCuts2
		array.add(emopPreCondition); // preCondition
		array.add(subOptKeys); // subOptKeys
		array.add(canBeReserve); // canBeReserve
		array.add(reserveCaption); // reserveCaption
		array.add(reserveIcon); // reserveIcon
		array.add(reservePreCondition); // reservePreCondition
		array.add(isInWorkFlow); // isInWorkFlow
		array.add(needRowCheck);  // needRowCheck
		array.add(multiAllow); // multiAllow
		array.add(checked); // checked
		array.add(canGray); // canGray
		array.add(emopRunAsExp); // emopRunAsExp
		array.add(dataAffect); //dataAffect
		
		return array;
	}
	
	/**
	 * Also builds a new list on each call. Only key and canBeReserve appear in both lists;
	 * pre-triggers come before post-triggers.
	 */
	public static ArrayList getMultiProperties() {
		ArrayList array = new ArrayList();
		
		// 操作批量类型时
		array.add(key);
		array.add(optInUI);
		array.add(optInMulti);
		array.add(canBeReserve);
		array.add(emopCheckRules);
		array.add(reserveCheckRules);
		array.add(emopPreTriggers);
		array.add(emopPostTriggers);
		
		return array; 
	}
}
