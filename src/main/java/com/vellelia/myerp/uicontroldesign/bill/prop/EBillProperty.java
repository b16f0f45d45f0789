/*
 * Enumerates the bill-level properties shown in the designer as singleton instances, each with a
 * numeric id, a caption, a type code and a default value. toString turns an id into its English
 * name, and getByName does the reverse without regard to case. getPropertiesByTableType picks
 * which properties apply to a given bill table type. Both lookups throw a RuntimeException for
 * unknown input.
 */
package com.vellelia.myerp.uicontroldesign.bill.prop;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.struct.PropListItem;
import com.vellelia.myerp.uicontroldesign.EProperty;

import java.util.ArrayList;

public class EBillProperty extends EProperty {
	private static boolean flag = false;
	private String caption;
	private int type;
	private Object defaultValue;

	/**
	 * Must stay declared above the instances at the end of the class. Static fields initialize in
	 * textual order, so moving this below them would give the boolean properties a null default.
	 */
	private static final PropListItem[] boolOptions = { new PropListItem("true", "是"), new PropListItem("false", "否") };

	/**
	 * Sets the id, caption, type code and default value. Instances are created only in the static
	 * fields below, since both constructors are private.
	 */
	private EBillProperty(int aId, String aCaption, int aType, Object aDefaultValue) {
		caption = "";
		type = -1;
		defaultValue = null;
		set(aId);
		caption = aCaption;
		defaultValue = aDefaultValue;
		type = aType;
	}

	/**
	 * Stores type code 7 whatever aType says; every call in this class already passes 7 for aType.
	 */
	private EBillProperty(int aId, String aCaption, int aType, Object aDefaultValue, boolean fomula) {
		caption = "";
		type = -1;
		defaultValue = null;
		set(aId);
		caption = aCaption;
		defaultValue = aDefaultValue;
		type = 7;
	}

	@Override
	public final String getPropertyKey() {
		return caption;
	}

	/**
	 * Type code from construction. Each instance with code 1 here has boolOptions as its default
	 * value, while the others default to an empty string.
	 */
	public final int getType() {
		return type;
	}

	public final Object getDefaultValue() {
		return defaultValue;
	}

	@Override
	public String toString() {
		// Ids run 0 to 19, then 109 to 110, 120 to 121 and 130 to 134. The cases must match the
		// static instances below; for example, id 16 yields "PopHeight".
		switch (get()) {
		case 0:
			return "key";
		case 1:
			return "caption";
		case 2:
			return "CaptionFormula";
		case 3:
			return "DictShowCaption";
		case 4:
			return "CheckRules";
		case 5:
			return "EntryUIOpt";
		case 6:
			return "CloseUIOpt";
		case 7:
			return "SaveUIOpt";
		case 8:
			return "DictBlurFields";
		case 9:
			return "RightsFilter";
		case 10:
			return "WithoutFilter";
		case 11:
			return "DicGroupFilter";
		case 12:
			return "DicCacheAll";
		case 13:
			return "DicChainDataItem";
		case 14:
			return "SingleNodeRight";
		case 15:
			return "Total";
		case 16:
			return "PopHeight";
		case 17:
			return "PopWidth";
		case 18:
			return "DSN";
		case 19:
			return "InsCount";
		case 109:
			return "Note";
		case 110:
			return "EnableTabOrder";
		case 120:
			return "MidEvalExp";
		case 121:
			return "Exp";
		case 130:
			return "PropItemTableName";
		case 131:
			return "DictAutoMatchKeys";
		case 132:
			return "PostDataShowAction";
		case 133:
			return "SceneWidth";
		case 134:
			return "SceneHeight";
		}
		// Reached for any id without a case; the message appends the id.
		throw new RuntimeException((new StringBuilder()).append("未知类型:").append(get()).toString());
	}

	/**
	 * Matches aProp against the English names ignoring case, so "popheight" and "POPHEIGHT" both
	 * return popHeight. It is the inverse of toString for the names it lists.
	 */
	public static EBillProperty getByName(String aProp) {
		if ("caption".equalsIgnoreCase(aProp))
			return captionProperty;
		if ("key".equalsIgnoreCase(aProp))
			return key;
		if ("CaptionFormula".equalsIgnoreCase(aProp))
			return captionFormula;
		if ("DictShowCaption".equalsIgnoreCase(aProp))
			return dictShowCaption;
		if ("CheckRules".equalsIgnoreCase(aProp))
			return ebpCheckRules;
		if ("EntryUIOpt".equalsIgnoreCase(aProp))
			return entryUIOpt;
		if ("CloseUIOpt".equalsIgnoreCase(aProp))
			return closeUIOpt;
		if ("SaveUIOpt".equalsIgnoreCase(aProp))
			return saveUIOpt;
		if ("DictBlurFields".equalsIgnoreCase(aProp))
			return dictBlurFields;
		if ("RightsFilter".equalsIgnoreCase(aProp))
			return rightsFilter;
		if ("WithoutFilter".equalsIgnoreCase(aProp))
			return withoutFilter;
		if ("DicGroupFilter".equalsIgnoreCase(aProp))
			return dicGroupFilter;
		if ("DicCacheAll".equalsIgnoreCase(aProp))
			return dicCacheAll;
		if ("DicChainDataItem".equalsIgnoreCase(aProp))
			return dicChainDataItem;
		if ("SingleNodeRight".equalsIgnoreCase(aProp))
			return singleNodeRight;
		if ("Total".equalsIgnoreCase(aProp))
			return total;
		if ("PopHeight".equalsIgnoreCase(aProp))
			return popHeight;
		if ("PopWidth".equalsIgnoreCase(aProp))
			return popWidth;
		if ("DSN".equalsIgnoreCase(aProp))
			return dsn;
		if ("Note".equalsIgnoreCase(aProp))
			return note;
		if ("EnableTabOrder".equalsIgnoreCase(aProp))
			return enableTabOrder;
		if ("MidEvalExp".equalsIgnoreCase(aProp))
			return ebpMidEvalExp;
		if ("Exp".equalsIgnoreCase(aProp))
			return ebpExp;
		if ("InsCount".equalsIgnoreCase(aProp))
			return insCount;
		if ("DictAutoMatchKeys".equalsIgnoreCase(aProp))
			return dictAutoMatchKeys;
		if ("PostDataShowAction".equalsIgnoreCase(aProp))
			return postDataShowAction;
		if ("SceneWidth".equalsIgnoreCase(aProp))
			return sceneWidth;
		if ("SceneHeight".equalsIgnoreCase(aProp))
			return sceneHeight;
		else
			throw new RuntimeException((new StringBuilder()).append("未知行类型").append(aProp).toString());
	}

	/**
	 * Builds a fresh list on each call: thirteen common properties first, then type-specific ones,
	 * then four trailing ones. For example, ebttMultiBill gives 13 plus dsn plus withoutFilter and
	 * total plus 4, which is 20 entries. A dictionary table gets 22, a report 19 and any other
	 * type 17.
	 */
	public static ArrayList getPropertiesByTableType(EBillTableType aTableType) {
		ArrayList result = new ArrayList();
		result.add(key);
		result.add(captionProperty);
		result.add(captionFormula);
		result.add(dictShowCaption);

		result.add(entryUIOpt);
		result.add(closeUIOpt);
		result.add(saveUIOpt);
		result.add(singleNodeRight);
		result.add(insCount);
		result.add(popHeight);
		result.add(popWidth);
		
		result.add(ebpCheckRules);
		result.add(note);
		// These comparisons use ==, so aTableType must be the same EBillTableType constant
		// instance. A multi-bill table matches both this check and the report check below.
		if (aTableType == EBillTableType.ebttMultiBill)
			result.add(dsn);
		if (aTableType == EBillTableType.ebttDictionary) {
			result.add(dictBlurFields);
			result.add(dicGroupFilter);
			result.add(dicChainDataItem);
			result.add(dicCacheAll);
			result.add(rightsFilter);
		}
		if (aTableType == EBillTableType.ebttReport || aTableType == EBillTableType.ebttMultiBill) {
			result.add(withoutFilter);
			result.add(total);
		}

		// Added for every table type after the type-specific block, so these four always end the
		// list.
		result.add(enableTabOrder);
		
		result.add(postDataShowAction);
		
		result.add(sceneWidth);
		result.add(sceneHeight);

		return result;
	}

	/**
	 * Ids must stay unique and match the cases in toString and the names in getByName. The public
	 * instances are reachable directly; the private ones only through getByName or
	 * getPropertiesByTableType.
	 */
	public static final EBillProperty key = new EBillProperty(0, "\u6807\u8BC6", 0, "");
	private static EBillProperty captionProperty = new EBillProperty(1, "\u540D\u79F0", 0, "");
	private static EBillProperty captionFormula = new EBillProperty(2, "\u540D\u79F0\u516C\u5F0F", 7, "", flag);
	private static EBillProperty dictShowCaption = new EBillProperty(3, "\u5B57\u5178\u663E\u793A\u5185\u5BB9", 7, "", flag);
	public static final EBillProperty ebpCheckRules = new EBillProperty(4, "\u5355\u636E\u68C0\u67E5\u516C\u5F0F", 7, "", flag);
	private static EBillProperty entryUIOpt = new EBillProperty(5, "\u5165\u53E3\u64CD\u4F5C", 0, "");
	private static EBillProperty closeUIOpt = new EBillProperty(6, "\u5173\u95ED\u64CD\u4F5C", 0, "");
	private static EBillProperty saveUIOpt = new EBillProperty(7, "\u4FDD\u5B58\u64CD\u4F5C", 0, "");
	private static EBillProperty dictBlurFields = new EBillProperty(8, "\u6A21\u7CCA\u67E5\u8BE2\u5B57\u6BB5", 7, "", flag);
	private static EBillProperty rightsFilter = new EBillProperty(9, "\u6570\u636E\u6743\u9650\u8FC7\u6EE4", 7, "", flag);
	private static EBillProperty withoutFilter = new EBillProperty(10, "\u65E0\u8FC7\u6EE4\u6761\u4EF6", 1, boolOptions);
	private static EBillProperty dicGroupFilter = new EBillProperty(11, "\u5B57\u5178\u5206\u7EC4\u6761\u4EF6", 7, "", flag);
	private static EBillProperty dicCacheAll = new EBillProperty(12, "\u8F7D\u5165\u5B57\u5178\u6240\u6709\u8282\u70B9", 1, boolOptions);
	private static EBillProperty dicChainDataItem = new EBillProperty(13, "\u94FE\u5F0F\u5B57\u5178", 1, boolOptions);
	private static EBillProperty singleNodeRight = new EBillProperty(14, "\u5355\u8282\u70B9\u6743\u9650", 1, boolOptions);
	private static EBillProperty total = new EBillProperty(15, "\u662F\u5426\u6C47\u603B", 1, boolOptions);
	private static EBillProperty popHeight = new EBillProperty(16, "\u5F39\u51FA\u6846\u9AD8\u5EA6", 0, "");
	private static EBillProperty popWidth = new EBillProperty(17, "\u5F39\u51FA\u6846\u5BBD\u5EA6", 0, "");
	private static EBillProperty dsn = new EBillProperty(18, "\u5916\u90E8\u6570\u636E\u6E90", 0, "");
	private static EBillProperty insCount = new EBillProperty(19, "\u53EF\u6253\u5F00\u8868\u5355\u6570", 0, "");
	
	public static final EBillProperty note = new EBillProperty(109, "\u6CE8\u91CA", 11, "");
	private static EBillProperty enableTabOrder = new EBillProperty(110, "\u542F\u7528Tab\u987A\u5E8F", 1, boolOptions);
	
	/**
	 * ebpMidEvalExp and ebpExp are reachable by name but never added by getPropertiesByTableType;
	 * neither is ebpPropItemTableName or dictAutoMatchKeys.
	 */
	public static final EBillProperty ebpMidEvalExp = new EBillProperty(120, "\u53EA\u7528\u4E8E\u6807\u8BC6\u4E2D\u95F4\u5C42\u8868\u8FBE\u5F0F\u8BA1\u7B97,\u754C\u9762\u4E0D\u53EF\u89C1", 0, "");
	public static final EBillProperty ebpExp = new EBillProperty(121, "\u53EA\u7528\u4E8E\u6807\u8BC6\u4E8C\u6B21\u5F00\u53D1\u4E2D\u7684\u8868\u8FBE\u5F0F\u8BA1\u7B97,\u754C\u9762\u4E0D\u53EF\u89C1", 0, "");
	
	public static final EBillProperty ebpPropItemTableName = new EBillProperty(130, "\u6570\u636E\u6E90\u7684TableName", 0, "");
	private static EBillProperty dictAutoMatchKeys = new EBillProperty(131, "\u5B57\u5178\u81EA\u52A8\u5339\u914D\u5B57\u6BB5", 0, "");
	
	/**
	 * Created through the four-argument constructor, yet given type code 7, the same code the
	 * five-argument constructor forces.
	 */
	private static EBillProperty postDataShowAction = new EBillProperty(132, "\u6570\u636E\u663E\u793A\u540E\u4E8B\u4EF6", 7, "");
	
	private static EBillProperty sceneWidth = new EBillProperty(133, "\u8BBE\u8BA1\u5668\u5E03\u666F\u5BBD\u5EA6", 0, "");
	private static EBillProperty sceneHeight = new EBillProperty(134, "\u8BBE\u8BA1\u5668\u5E03\u666F\u9AD8\u5EA6", 0, "");

}
