/*
 * Creates a fixed set of static PropertyDescriptor objects once, when the class is first
 * initialized, and answers lookups for them by string name. Each descriptor is built from a string
 * key, a second string, an Integer code, an optional factory object, a string, a boolean, an
 * optional item list from OptionLists and a group string. Some rows add a trailing boolean.
 * findDescriptor never reads the fields directly: it asks descriptorsByName, a NodeAttributeKeys
 * map created after all descriptors, so which names resolve depends on what that map holds.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyDescriptor;

import java.util.HashMap;

/**
 * Calling findDescriptor is enough to run every initializer below, because invoking a static
 * method initializes the class first. That includes every OptionLists call and every factory
 * construction, and all of them run before the first lookup returns.
 */
public final class PropertyDescriptorRegistry {

  /**
   * Each row with Integer code 0, like this one, passes null for both the factory and the item
   * list.
   */
  static PropertyDescriptor          description                            = new PropertyDescriptor("description", "说明", Integer.valueOf(0), null, "true", true, null, "common");

  /**
   * Differs from description only by the trailing true, the ninth argument. Both constructor forms
   * appear across all the group strings, so each row's form has to be checked on its own.
   */
  static PropertyDescriptor          clientIcon                             = new PropertyDescriptor("clientIcon", "客户端图标", Integer.valueOf(0), null, "true", true, null, "common", true);

  /**
   * Most code-11 rows and every code-12 row create their factory with new. Each descriptor
   * therefore owns a separate factory instance, even where rows share a class: every code-12 row
   * uses PropertyEditorDialogFactoryImpl2.
   */
  static PropertyDescriptor          attributeCollection                    = new PropertyDescriptor("attributeCollection", "变量", Integer.valueOf(11), new PropertyDialogFactory2(), "true", true, null, "control");

  static PropertyDescriptor          customData                             = new PropertyDescriptor("customData", "自定义数据", Integer.valueOf(0), null, "true", true, null, "control", true);

  /**
   * The factory comes from a static method call rather than a constructor, so
   * ExceptionHandlingDialog.createEditorFactory runs during this class's static initialization.
   * Any exception it throws surfaces as ExceptionInInitializerError on first use of
   * PropertyDescriptorRegistry.
   */
  static PropertyDescriptor          exceptionEntries                       = new PropertyDescriptor("exceptionEntries", "异常处理方法", Integer.valueOf(11), ExceptionHandlingDialog.createEditorFactory(), "true", true, null, "control", true);

  static PropertyDescriptor          nodeChartAttribute                     = new PropertyDescriptor("nodeChartAttribute", "图表绘制属性", Integer.valueOf(11), new BillPropertyEditorDialogFactory(), "true", true, null, "common", true);

  /**
   * Each code-10 row, like this one, passes null for the factory and an OptionLists item list. The
   * key string "IsDataSense" differs in case from the field name, and String keys compare
   * case-sensitively, so a lookup by name must use the string exactly as written here, not the
   * field name.
   */
  static PropertyDescriptor          isDataSense                            = new PropertyDescriptor("IsDataSense", "是否受数据影响", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control", true);

  static PropertyDescriptor          nodePostTrigger                        = new PropertyDescriptor("NodePostTrigger", "任务执行后处理", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "control", true);

  static PropertyDescriptor          preCondition                           = new PropertyDescriptor("preCondition", "工作项提交前置条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_ui");

  static PropertyDescriptor          enableWhen                             = new PropertyDescriptor("enableWhen", "可用条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_ui", true);

  static PropertyDescriptor          resultInfoTable                        = new PropertyDescriptor("resultInfoTable", "用户信息对照表", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl6(), "true", true, null, "work_item_ui", true);

  static PropertyDescriptor          action                                 = new PropertyDescriptor("action", "界面操作执行公式", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_ui");

  /**
   * The fifth argument is the empty string here and in activeCondition, while most rows pass
   * "true". The other values used in that slot are "-1", "false", "left" and "top".
   */
  static PropertyDescriptor          commitCondition                        = new PropertyDescriptor("CommitCondition", "提交条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "", true, null, "work_item_ui", true);

  static PropertyDescriptor          activeCondition                        = new PropertyDescriptor("ActiveCondition", "活动条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "", true, null, "work_item_ui", true);

  static PropertyDescriptor          mainButtonVisable                      = new PropertyDescriptor("mainButtonVisable", "父节点操作是否显示", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "work_item", true);

  static PropertyDescriptor          multipleInstance                       = new PropertyDescriptor("multipleInstance", "工作项多实例", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "work_item", true);

  static PropertyDescriptor          assistanceAction                       = new PropertyDescriptor("assistanceAction", "请求协助操作", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item", true);

  static PropertyDescriptor          customUIOpt                            = new PropertyDescriptor("customUIOpt", "工作项打开触发器(公式)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_ui", true);

  static PropertyDescriptor          postCreateWorkItemTrigger              = new PropertyDescriptor("postCreateWorkItemTrigger", "工作项生成触发器(公式)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_mid", true);

  static PropertyDescriptor          postFinishWorkItemTrigger              = new PropertyDescriptor("postFinishWorkItemTrigger", "工作项提交触发器(公式)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_mid", true);

  static PropertyDescriptor          autoTask                               = new PropertyDescriptor("autoTask", "中间层自动任务", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "work_item_mid");

  static PropertyDescriptor          desc4WorkItem                          = new PropertyDescriptor("desc4WorkItem", "工作项名称", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_mid");

  static PropertyDescriptor          customExecuteWorkItemWrap              = new PropertyDescriptor("customExecuteWorkItemWrap", "执行工作项模式", Integer.valueOf(11), new DefaultPropertyEditorDialogFactory(), "true", true, null, "work_item_ui", true);

  static PropertyDescriptor          nodeBill                               = new PropertyDescriptor("nodeBill", "节点绑定单据", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl5(), "true", true, null, "work_item_ui", true);

  static PropertyDescriptor          participatorCollection                 = new PropertyDescriptor("participatorCollection", "工作项参与者", Integer.valueOf(11), new DefaultPropertyEditorDialogFactory2(), "true", true, null, "work_item_mid");

  static PropertyDescriptor          mobileTask                             = new PropertyDescriptor("mobileTask", "在移动设备中启用", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "work_item_ui", true);

  static PropertyDescriptor          timeOutCollection                      = new PropertyDescriptor("timeOutCollection", "工作项超时设置", Integer.valueOf(11), new DefaultPropertyEditorDialogFactory3(), "true", true, null, "work_item_mid", true);

  static PropertyDescriptor          buttonIcon                             = new PropertyDescriptor("buttonIcon", "按钮图标", Integer.valueOf(0), null, "true", true, null, "common", true);

  static PropertyDescriptor          billInfoCollection                     = new PropertyDescriptor("billInfoCollection", "单据权限", Integer.valueOf(11), new BillInfoDialogFactory(), "true", true, null, "work_item_mid");

  static PropertyDescriptor          judge                                  = new PropertyDescriptor("judge", "判定条件", Integer.valueOf(11), new DefaultPropertyEditorDialogFactory4(), "true", true, null, "control");

  static PropertyDescriptor          isForkModel                            = new PropertyDescriptor("isForkModel", "使用分支模式", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control", true);

  static PropertyDescriptor          subWorkFlowKey                         = new PropertyDescriptor("subWorkFlowKey", "嵌入流程标识", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl7(), "true", true, null, "control");

  static PropertyDescriptor          syncMode                               = new PropertyDescriptor("syncMode", "子流程使用同步模式", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control");

  static PropertyDescriptor          subInstanceTrigger                     = new PropertyDescriptor("SubInstanceTrigger", "子流程触发器(公式)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_mid", true);

  static PropertyDescriptor          forkType                               = new PropertyDescriptor("forkType", "分支类型", Integer.valueOf(10), null, "true", true, OptionLists.forkTypeItems, "control");

  static PropertyDescriptor          groupkey                               = new PropertyDescriptor("groupkey", "分组标识", Integer.valueOf(0), null, "true", true, null, "common");

  static PropertyDescriptor          joinCondition                          = new PropertyDescriptor("joinCondition", "合并条件", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl10(), "true", true, null, "control");

  /**
   * OptionLists.loadStatusItems() is evaluated once, while this field is initialized, not on each
   * lookup. auditdenystate makes its own separate call to the same method further down.
   */
  static PropertyDescriptor          state                                  = new PropertyDescriptor("state", "单据状态", Integer.valueOf(10), null, "true", true, OptionLists.loadStatusItems(), "control");

  static PropertyDescriptor          optTrigger                             = new PropertyDescriptor("optTrigger", "是否执行子操作触发", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control");

  static PropertyDescriptor          optKey                                 = new PropertyDescriptor("optKey", "子操作", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          auditdenystateoptTrigger               = new PropertyDescriptor("auditdenystateoptTrigger", "状态是否执行子操作触发", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control", true);

  /**
   * optKey and auditdenystateoptKey pass the same second string, so that string does not tell
   * descriptors apart. The first strings of all rows are distinct, counting case.
   */
  static PropertyDescriptor          auditdenystateoptKey                   = new PropertyDescriptor("auditdenystateoptKey", "子操作", Integer.valueOf(0), null, "true", true, null, "control", true);

  static PropertyDescriptor          voteConditionType                      = new PropertyDescriptor("voteConditionType", "投票条件类型", Integer.valueOf(10), null, "true", true, OptionLists.conditionTypeItems, "control");

  static PropertyDescriptor          voteCondition                          = new PropertyDescriptor("voteCondition", "投票通过条件", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          voteParticipaterCondition              = new PropertyDescriptor("voteParticipaterCondition", "投票参与条件", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          startCaption                           = new PropertyDescriptor("StartCaption", "子流程启动名称", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          auditDenyRouteNode                     = new PropertyDescriptor("AuditDenyRouteNode", "审批驳回流向节点", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl(), "true", true, null, "control");

  static PropertyDescriptor          auditdenystate                         = new PropertyDescriptor("auditdenystate", "审批驳回状态", Integer.valueOf(10), null, "true", true, OptionLists.loadStatusItems(), "control");

  static PropertyDescriptor          isMidDataMap                           = new PropertyDescriptor("isMidDataMap", "是否为自动映射", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control");

  static PropertyDescriptor          userDefinedDataMapButton               = new PropertyDescriptor("userDefinedDataMapButton", "自定义映射按钮", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control", true);

  static PropertyDescriptor          userDefinedDataMapRunClass             = new PropertyDescriptor("userDefinedDataMapRunClass", "自定义映射处理类", Integer.valueOf(0), null, "true", true, null, "control", true);

  static PropertyDescriptor          dataMapCollection                      = new PropertyDescriptor("dataMapCollection", "数据映射设置", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl9(), "true", true, null, "control");

  static PropertyDescriptor          instanceSyncMode                       = new PropertyDescriptor("instanceSyncMode", "同步类型", Integer.valueOf(10), null, "true", true, OptionLists.dispatchModeItems, "control");

  static PropertyDescriptor          triggerType                            = new PropertyDescriptor("triggerType", "同步时机", Integer.valueOf(10), null, "true", true, OptionLists.dataEventItems, "control");

  static PropertyDescriptor          openWorkitemEvent                      = new PropertyDescriptor("OpenWorkitemEvent", "工作项打开事件接口", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          relationKeyMapFormula                  = new PropertyDescriptor("RelationKeyMapFormula", "映射与节点匹配公式", Integer.valueOf(0), null, "true", true, null, "control");

  static PropertyDescriptor          waitSource                             = new PropertyDescriptor("WaitSource", "等待事件来源", Integer.valueOf(10), null, "true", true, OptionLists.waitSourceItems, "work_item");

  static PropertyDescriptor          actionEvent                            = new PropertyDescriptor("ActionEvent", "等待事件", Integer.valueOf(0), null, "true", true, null, "work_item");

  /**
   * One of five rows whose sixth argument is false, together with auditDenyOperation, trgNode,
   * position and packageSubDiagram. Every other row passes true there.
   */
  static PropertyDescriptor          version                                = new PropertyDescriptor("version", "流程版本", Integer.valueOf(0), null, "true", false, null, "common");

  static PropertyDescriptor          desc4Instance                          = new PropertyDescriptor("desc4Instance", "流程描述", Integer.valueOf(0), null, "true", true, null, "common");

  static PropertyDescriptor          startAction                            = new PropertyDescriptor("startAction", "启动操作公式", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  static PropertyDescriptor          reservedBillColumnCollection           = new PropertyDescriptor("reservedBillColumnCollection", "全局单据迁移设置", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl11(), "true", true, null, "control", true);

  static PropertyDescriptor          variableRefDicts                       = new PropertyDescriptor("variableRefDicts", "变量初始值关联字典", Integer.valueOf(11), new PropertyEditorDialogFactoryImpl8(), "true", true, null, "control", true);

  static PropertyDescriptor          startCondition                         = new PropertyDescriptor("startCondition", "启动条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  static PropertyDescriptor          workitemPreAction                      = new PropertyDescriptor("workitemPreAction", "工作项打开前置操作", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  static PropertyDescriptor          entryAction                            = new PropertyDescriptor("entryAction", "工作项打开入口操作", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  static PropertyDescriptor          startInstanceIcon                      = new PropertyDescriptor("startInstanceIcon", "流程启动按钮图标", Integer.valueOf(0), null, "true", true, null, "common", true);

  static PropertyDescriptor          startInstancePreCondition              = new PropertyDescriptor("startInstancePreCondition", "流程启动条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  /**
   * The only row whose fifth argument is "-1", and the only one paired with
   * OptionLists.tristateItems rather than a yes/no or other list.
   */
  static PropertyDescriptor          reStartInstance4BeginNode              = new PropertyDescriptor("ReStartInstance4BeginNode", "开始节点重启流程", Integer.valueOf(10), null, "-1", true, OptionLists.tristateItems, "control", true);

  static PropertyDescriptor          auditDenyOperation                     = new PropertyDescriptor("AuditDenyOperation", "审批驳回操作", Integer.valueOf(10), null, "true", false, OptionLists.nodeTypeItems, "control", true);

  static PropertyDescriptor          trgNode                                = new PropertyDescriptor("TrgNode", "目标节点", Integer.valueOf(0), null, "true", false, null, "common");

  static PropertyDescriptor          condition                              = new PropertyDescriptor("Condition", "条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "control");

  static PropertyDescriptor          brokenLine                             = new PropertyDescriptor("BrokenLine", "是否折线", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "control");

  static PropertyDescriptor          position                               = new PropertyDescriptor("Position", "位置", Integer.valueOf(0), null, "true", false, null, "common");

  static PropertyDescriptor          transitionType                         = new PropertyDescriptor("TransitionType", "连接线类型", Integer.valueOf(10), null, "", true, OptionLists.getProcessTypeItems(), "common");

  static PropertyDescriptor          transitionFunctionType                 = new PropertyDescriptor("TransitionFunctionType", "流转类型", Integer.valueOf(10), null, "", true, OptionLists.getRouteTypeItems(), "control", true);

  /**
   * transitionType, transitionFunctionType, metaKey, billKey and mapRelationKey get their item
   * lists from OptionLists method calls instead of fields. Those calls run in declaration order
   * during class initialization, and metaKey and billKey each make a separate loadBillItems call.
   */
  static PropertyDescriptor          metaKey                                = new PropertyDescriptor("MetaKey", "关联单据", Integer.valueOf(10), null, "", true, OptionLists.loadBillItems(), "control");

  /**
   * showType, isPrimary and isForFilter are the only final fields. Every other descriptor field
   * can be reassigned by code in package unnamed, which does not go through descriptorsByName.
   */
  final static PropertyDescriptor    showType                               = new PropertyDescriptor("ShowType", "显示方式", Integer.valueOf(10), null, "", true, OptionLists.layerShowItems, "control");

  final static PropertyDescriptor    isPrimary                              = new PropertyDescriptor("IsPrimary", "是否关键项", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "control");

  final static PropertyDescriptor    isForFilter                            = new PropertyDescriptor("IsForFilter", "是否用于过滤", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "control");

  static PropertyDescriptor          billKey                                = new PropertyDescriptor("BillKey", "单据标识", Integer.valueOf(10), null, "", true, OptionLists.loadBillItems(), "control");

  static PropertyDescriptor          mapRelationKey                         = new PropertyDescriptor("MapRelationKey", "映射关系标识", Integer.valueOf(10), null, "", true, OptionLists.loadRelationItems(), "control");

  /**
   * The only code-11 row with a null factory. It is one of two rows, with isOutsideTask, whose
   * fifth argument is "false".
   */
  static PropertyDescriptor          packageSubDiagram                      = new PropertyDescriptor("PackageSubDiagram", "包子图集合", Integer.valueOf(11), null, "false", false, null, "control");

  static PropertyDescriptor          isOutsideTask                          = new PropertyDescriptor("IsOutsideTask", "是否流程外事项", Integer.valueOf(10), null, "false", true, OptionLists.yesNoItems, "work_item", true);

  /**
   * horzAlign and vertAlign are the only rows with the group string "ui". Their fifth arguments,
   * "left" and "top", are the only text values other than "true", "false", "" and "-1" in that
   * slot.
   */
  static PropertyDescriptor          horzAlign                              = new PropertyDescriptor("HorzAlign", "水平对齐方式", Integer.valueOf(10), null, "left", true, OptionLists.horizontalAlignItems, "ui");

  static PropertyDescriptor          vertAlign                              = new PropertyDescriptor("VertAlign", "垂直对齐方式", Integer.valueOf(10), null, "top", true, OptionLists.verticalAlignItems, "ui");

  static PropertyDescriptor          autoSubmit                             = new PropertyDescriptor("autoSubmit", "上一步处理人相同自动提交", Integer.valueOf(10), null, "true", true, OptionLists.yesNoItems, "work_item_mid");

  static PropertyDescriptor          autoSubmitUserInfoFormula              = new PropertyDescriptor("autoSubmitUserInfoFormula", "自动提交的审批意见", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "work_item_mid", true);

  /**
   * Last descriptor. A new descriptor must be declared above descriptorsByName so that it is
   * already initialized when that map is built.
   */
  static PropertyDescriptor          postStartUIAction                      = new PropertyDescriptor("PostStartUIAction", "流程提交后事件(界面)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl2(), "true", true, null, "common", true);

  /**
   * Declared after every descriptor, so by Java's textual order of static initialization all of
   * them already hold their objects when NodeAttributeKeys is constructed. If that constructor
   * reads these fields, moving this line higher would make it see null for those declared below.
   * The raw HashMap type makes get return Object, hence the cast in findDescriptor.
   */
  private static HashMap             descriptorsByName                      = new NodeAttributeKeys();

  /**
   * Returns whatever descriptorsByName.get yields for the exact string given. There is no trimming
   * or case folding, so "isDataSense" and "IsDataSense" are different keys.
   */
  public static PropertyDescriptor findDescriptor(String propertyName) {
    // The cast is checked only at run time because the map is raw. A stored value that is not a
    // PropertyDescriptor throws ClassCastException here, while a null result passes through the
    // cast unchanged.
    return (PropertyDescriptor) PropertyDescriptorRegistry.descriptorsByName.get(propertyName);
  }

}
