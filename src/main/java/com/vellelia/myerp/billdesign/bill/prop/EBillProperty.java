/*
 * Fixed set of bill-level design properties, each carrying an integer id, a caption, a kind code
 * and a default value. The instances are built once, in static fields, when the class loads.
 * toString turns an id into its stored name, and forName turns that name back, ignoring case, into
 * the same shared instance. listForTableType picks which of these properties apply to a given
 * table type, in display order. Ids 0 to 18, 109, 110 and 131 to 134 are the only ones toString
 * accepts.
 */
package com.vellelia.myerp.billdesign.bill.prop;

import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.AbstractEnum;
import com.vellelia.myerp.common.struct.PropListItem;

import java.util.ArrayList;

public class EBillProperty extends AbstractEnum {

  /**
   * Passed only as the last argument of the five-argument constructor, which does not read it, so
   * its value never changes a property.
   */
  private static boolean defaultsLoaded = false;
  private String caption = "";

  /**
   * The kind codes used below are 0, 1, 7 and 11. Kind-1 entries take boolChoices as their default
   * and all others take an empty string. The -1 starting value is always overwritten by a
   * constructor.
   */
  private int kind = -1;

  private Object defaultValue = null;

  /**
   * One shared array of value/label pairs, used as the default of every kind-1 property. It must
   * stay declared above those properties: static fields are set in textual order, so moving it
   * lower would leave their default null.
   */
  private static final PropListItem[] boolChoices = {
      new PropListItem("true", "是"), new PropListItem("false", "否")};

  /**
   * Passes the id to the base class's set, then stores the caption, kind and default exactly as
   * given.
   */
  private EBillProperty(int id, String captionText, int propKind, Object defValue) {
    set(id);
    caption = captionText;
    defaultValue = defValue;
    kind = propKind;
  }

  // formula property: the kind is always 7
  private EBillProperty(int id, String captionText, int propKind, Object defValue, boolean formula) {
    set(id);
    // propKind and formula are not read here. Each five-argument call in this class already passes
    // 7, so the forced kind equals the argument given.
    caption = captionText;
    defaultValue = defValue;
    kind = 7;
  }

  public final String getCaption() {
    return caption;
  }

  public final int getKind() {
    return kind;
  }

  public final Object getDefaultValue() {
    return defaultValue;
  }

  /**
   * Maps the numeric id to the name forName accepts, so forName(p.toString()) returns p for every
   * property defined here; for example, id 2 gives CaptionFormula, which leads back to
   * captionFormulaProperty.
   */
  @Override
  public String toString() {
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

    case 109:
      return "Note";

    case 110:
      return "EnableTabOrder";
    case 131:
    	return "DictAutoMatchKeys";
    case 132:
    	return "PostDataShowAction";    	
    case 133:
    	return "SceneWidth";
    case 134:
    	return "SceneHeight";
    }
    // Any id without a case throws here, rather than producing a name that forName could not
    // resolve.
    throw new RuntimeException((new StringBuilder())
        .append("未知类型:").append(get()).toString());
  }

  /**
   * Linear lookup that ignores case, so "dsn" and "DSN" both give dsnProperty. It returns the
   * shared instance rather than a new one, so callers may compare results with ==. A null name
   * matches no test and reaches the exception.
   */
  public static EBillProperty forName(String s) {
    if ("caption".equalsIgnoreCase(s))
      return captionProperty;
    if ("key".equalsIgnoreCase(s))
      return keyProperty;
    if ("CaptionFormula".equalsIgnoreCase(s))
      return captionFormulaProperty;
    if ("DictShowCaption".equalsIgnoreCase(s))
      return dictShowCaptionProperty;
    if ("CheckRules".equalsIgnoreCase(s))
      return checkRulesProperty;
    if ("EntryUIOpt".equalsIgnoreCase(s))
      return entryUiOptProperty;
    if ("CloseUIOpt".equalsIgnoreCase(s))
      return closeUiOptProperty;
    if ("SaveUIOpt".equalsIgnoreCase(s))
      return saveUiOptProperty;
    if ("DictBlurFields".equalsIgnoreCase(s))
      return dictBlurFieldsProperty;
    if ("RightsFilter".equalsIgnoreCase(s))
      return rightsFilterProperty;
    if ("WithoutFilter".equalsIgnoreCase(s))
      return withoutFilterProperty;
    if ("DicGroupFilter".equalsIgnoreCase(s))
      return dicGroupFilterProperty;
    if ("DicCacheAll".equalsIgnoreCase(s))
      return dicCacheAllProperty;
    if ("DicChainDataItem".equalsIgnoreCase(s))
      return dicChainDataItemProperty;
    if ("SingleNodeRight".equalsIgnoreCase(s))
      return singleNodeRightProperty;
    if ("Total".equalsIgnoreCase(s))
      return totalProperty;
    if ("PopHeight".equalsIgnoreCase(s))
      return popHeightProperty;
    if ("PopWidth".equalsIgnoreCase(s))
      return popWidthProperty;
    if ("DSN".equalsIgnoreCase(s))
      return dsnProperty;
    if ("Note".equalsIgnoreCase(s))
      return noteProperty;
    if ("EnableTabOrder".equalsIgnoreCase(s))
      return enableTabOrderProperty;
    if ("DictAutoMatchKeys".equalsIgnoreCase(s))
		return dictAutoMatchKeysProperty;
    if ("PostDataShowAction".equalsIgnoreCase(s))
		return postDataShowActionProperty;
    if ("SceneWidth".equalsIgnoreCase(s))
  		return sceneWidthProperty;
    if ("SceneHeight".equalsIgnoreCase(s))
  		return sceneHeightProperty;
    // Unknown names and null both end here; there is no fallback property.
    throw new RuntimeException((new StringBuilder()).append("未知行类型").append(
        s).toString());
  }

  /**
   * Builds a new list on each call, so callers may change it freely. Twelve properties apply to
   * every table type, then come the type-specific ones, then four trailing ones. Worked counts:
   * ebttDictionary gives 12+5+4=21 entries, ebttMultiBill 12+1+2+4=19, ebttReport 12+2+4=18, and
   * any other type, null included, gives 16. Table types are compared by reference.
   */
  public static ArrayList listForTableType(EBillTableType tableType) {
    ArrayList list = new ArrayList();
    list.add(keyProperty);
    list.add(captionProperty);
    list.add(captionFormulaProperty);
    list.add(dictShowCaptionProperty);
    list.add(entryUiOptProperty);
    list.add(closeUiOptProperty);
    list.add(saveUiOptProperty);
    list.add(singleNodeRightProperty);
    list.add(popHeightProperty);
    list.add(popWidthProperty);
    list.add(checkRulesProperty);
    list.add(noteProperty);
    if (tableType == EBillTableType.ebttMultiBill)
      list.add(dsnProperty);
    if (tableType == EBillTableType.ebttDictionary) {
      list.add(dictBlurFieldsProperty);
      list.add(dicGroupFilterProperty);
      list.add(dicChainDataItemProperty);
      list.add(dicCacheAllProperty);
      list.add(rightsFilterProperty);
    }
    // Multi-bill tables match here as well as in the dsn check above, so they get both dsn and
    // these two flags.
    if (tableType == EBillTableType.ebttReport
        || tableType == EBillTableType.ebttMultiBill) {
      list.add(withoutFilterProperty);
      list.add(totalProperty);
    }
    list.add(enableTabOrderProperty);
    list.add(postDataShowActionProperty);
    list.add(sceneWidthProperty);
    list.add(sceneHeightProperty);
    return list;
  }

  /**
   * Every property except key and note is private, so outside code reaches these only through
   * forName and listForTableType.
   */
  private static EBillProperty captionProperty = new EBillProperty(1, "名称", 0,
      "");
  private static EBillProperty captionFormulaProperty = new EBillProperty(2,
      "名称公式", 7, "", defaultsLoaded);
  private static EBillProperty dictShowCaptionProperty = new EBillProperty(3,
      "字典显示内容", 7, "", defaultsLoaded);
  private static EBillProperty checkRulesProperty = new EBillProperty(4,
      "单据检查公式", 7, "", defaultsLoaded);
  private static EBillProperty entryUiOptProperty = new EBillProperty(5,
      "入口操作", 7, "", defaultsLoaded);
  private static EBillProperty closeUiOptProperty = new EBillProperty(6,
      "关闭操作", 7, "", defaultsLoaded);
  private static EBillProperty saveUiOptProperty = new EBillProperty(7,
      "保存操作", 7, "", defaultsLoaded);
  private static EBillProperty dictBlurFieldsProperty = new EBillProperty(8,
      "模糊查询字段", 7, "", defaultsLoaded);
  private static EBillProperty rightsFilterProperty = new EBillProperty(9,
      "数据权限过滤", 7, "", defaultsLoaded);
  /**
   * One of the six kind-1 properties, whose default is the whole boolChoices array rather than a
   * single value.
   */
  private static EBillProperty withoutFilterProperty = new EBillProperty(10,
      "无过滤条件", 1, boolChoices);
  private static EBillProperty dicGroupFilterProperty = new EBillProperty(11,
      "字典分组条件", 7, "", defaultsLoaded);
  private static EBillProperty dicCacheAllProperty = new EBillProperty(12,
      "载入字典所有节点", 1, boolChoices);
  private static EBillProperty dicChainDataItemProperty = new EBillProperty(13,
      "链式字典", 1, boolChoices);
  private static EBillProperty singleNodeRightProperty = new EBillProperty(14,
      "单节点权限", 1, boolChoices);

  private static EBillProperty totalProperty = new EBillProperty(15, "是否汇总",
      1, boolChoices);
  private static EBillProperty popHeightProperty = new EBillProperty(16,
      "弹出框高度", 0, "");
  private static EBillProperty popWidthProperty = new EBillProperty(17,
      "弹出框宽度", 0, "");

  private static EBillProperty dsnProperty = new EBillProperty(18, "外部数据源",
      0, "");

  /**
   * The only two public instances; both also appear in every list that listForTableType returns.
   */
  public static final EBillProperty keyProperty = new EBillProperty(0, "标识", 0,
      "");
  public static final EBillProperty noteProperty = new EBillProperty(109, "注释",
      11, "");
  private static EBillProperty enableTabOrderProperty = new EBillProperty(110,
      "启用Tab顺序", 1, boolChoices);
  /**
   * listForTableType adds this for no table type, so forName is the only way shown here to obtain
   * it.
   */
  private static EBillProperty dictAutoMatchKeysProperty = new EBillProperty(131,
	      "字典自动匹配字段", 0, "");
  /**
   * Built with the four-argument constructor but given kind 7 explicitly, matching the formula
   * properties above.
   */
  private static EBillProperty postDataShowActionProperty = new EBillProperty(132,
	      "数据显示后事件", 7, "");
  private static EBillProperty sceneWidthProperty = new EBillProperty(133,
	      "设计器布景宽度", 0, "");
  private static EBillProperty sceneHeightProperty = new EBillProperty(134,
	      "设计器布景高度", 0, "");
}
