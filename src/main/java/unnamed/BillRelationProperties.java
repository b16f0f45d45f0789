/*
 * Holds static descriptors for the properties of a bill relation, each built from a property name,
 * a display caption, a numeric code, an optional editor-dialog factory, a string flag, a boolean,
 * an optional option list and the category "common". getProperty looks a descriptor up by name in
 * a shared map.
 */
package unnamed;

import com.vellelia.myerp.billform.prop.PropertyDescriptor;

import java.util.HashMap;

/**
 * 	单据关系属性
 */
public final class BillRelationProperties
{
	/**
	 * The identifying properties id, key and caption share one pattern: code 0, no editor factory,
	 * no option list, the string "true" and false.
	 */
	public static PropertyDescriptor idProperty = new PropertyDescriptor("id", "序号", Integer.valueOf(0), null, "true", false, null, "common");
	public static PropertyDescriptor keyProperty = new PropertyDescriptor("key", "标识", Integer.valueOf(0), null, "true", false, null, "common");
	public static PropertyDescriptor captionProperty = new PropertyDescriptor("caption", "名称", Integer.valueOf(0), null, "true", false, null, "common");

	/**
	 * The source and target bill keys use the same code-0 pattern as the identifying properties.
	 */
	public static PropertyDescriptor srcBillKeyProperty = new PropertyDescriptor("SrcBillKey", "源单", Integer.valueOf(0), null, "true", false, null, "common");
	public static PropertyDescriptor tgtBillKeyProperty = new PropertyDescriptor("TgtBillKey", "目标单", Integer.valueOf(0), null, "true", false, null, "common");
	/**
	 * In this class, every code-12 descriptor gets its own PropertyEditorDialogFactoryImpl3
	 * instance and an empty string, and has no option list.
	 */
	public static PropertyDescriptor filterProperty = new PropertyDescriptor("Filter", "过滤", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	/**
	 * In this class, every code-10 descriptor has no editor factory and takes its choices from an
	 * OptionLists array; here the choices are yes/no.
	 */
	public static PropertyDescriptor ignoreGridFilterProperty = new PropertyDescriptor("IgnoreGridFilter", "忽略界面过滤", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "common");

	/**
	 * 类型
	 */
	public static PropertyDescriptor typeProperty = new PropertyDescriptor("Type", "来源类型", Integer.valueOf(10), null, "", true, OptionLists.sourceTypeItems, "common");
	/**
	 * The source definition and row trigger are code-12 descriptors, so each gets its own
	 * editor-dialog factory.
	 */
	public static PropertyDescriptor dataSourceProperty = new PropertyDescriptor("DataSource", "来源定义", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	public static PropertyDescriptor rowTriggerProperty = new PropertyDescriptor("RowTrigger", "行事件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	public static PropertyDescriptor allowOverProperty = new PropertyDescriptor("AllowOver", "是否允许超量", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	/**
	 * This is a code-10 yes/no choice like ignoreGridFilterProperty, unlike the neighbouring
	 * code-12 descriptors, which use an editor factory.
	 */
	public static PropertyDescriptor fieldModifyProperty = new PropertyDescriptor("FieldModify", "是否允许修改", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "common");

	/**
	 * The source and target tree-field descriptors take a comma-separated list of field names, as
	 * their captions state.
	 */
	public static PropertyDescriptor srcTreeFieldsProperty = new PropertyDescriptor("SrcTreeFields", "源单关系树显示字段(逗号分割)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	public static PropertyDescriptor tgtTreeFieldsProperty = new PropertyDescriptor("TgtTreeFields", "目标单关系树显示字段(逗号分割)", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	/**
	 * These two yes/no flags pair with the tree-field lists above.
	 */
	public static PropertyDescriptor isOnlyShowSrcTreeFieldsProperty = new PropertyDescriptor("IsOnlyShowSrcTreeFields", "源单在关系树中仅显示定义字段", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "common");
	public static PropertyDescriptor isOnlyShowTgtTreeFieldsProperty = new PropertyDescriptor("IsOnlyShowTgtTreeFields", "目标单在关系树中仅显示定义字段", Integer.valueOf(10), null, "", true, OptionLists.yesNoItems, "common");

	/**
	 * 关联关系字段
	 */
	public static PropertyDescriptor relationFieldKeyProperty = new PropertyDescriptor("RelationFieldKey", "关联关系字段", Integer.valueOf(0), null, "true", true, null, "common");

	/**
	 * 关联源单BillID字段
	 */
	public static PropertyDescriptor srcBillIdFieldKeyProperty = new PropertyDescriptor("SrcBillIDFieldKey", "源单BillID字段", Integer.valueOf(0), null, "true", true, null, "common");
	/**
	 * 关联目标单来源映射存储字段
	 */
	public static PropertyDescriptor relationKeyOnTgtFieldProperty = new PropertyDescriptor("RelationKeyOnTgtField", "目标单来源映射存储字段", Integer.valueOf(0), null, "true", true, null, "common");
	/**
	 * 默认推量
	 */
	public static PropertyDescriptor defaultPushValueProperty = new PropertyDescriptor("DefaultPushValue", "默认下推值", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	/**
	 * 最大推量
	 */
	public static PropertyDescriptor maxPushValueProperty = new PropertyDescriptor("MaxPushValue", "最大下推值", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");
	/**
	 * 最小推量
	 */
	public static PropertyDescriptor minPushValueProperty = new PropertyDescriptor("MinPushValue", "最小下推值", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");

	/**
	 * 父映射Key
	 */
	public static PropertyDescriptor parentRelationKeyProperty = new PropertyDescriptor("ParentRelationKey", "关联父映射Key", Integer.valueOf(0), null, "true", true, null, "common");

	/**
	 * 反填方式
	 */
	public static PropertyDescriptor feedBackTypeProperty = new PropertyDescriptor("FeedBackType", "反填方式", Integer.valueOf(10), null, "", true, OptionLists.feedBackItems, "common");

	/**
	 * 执行条件
	 */
	public static PropertyDescriptor conditionProperty = new PropertyDescriptor("Condition", "执行条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");

	/**
	 * 单据反填条件
	 */
	public static PropertyDescriptor feedBackConditionProperty = new PropertyDescriptor("FeedBackCondition", "单据反填条件", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");

	/**
	 * 反填保存公式
	 */
	public static PropertyDescriptor feedBackSaveFormulaProperty = new PropertyDescriptor("FeedBackSaveFormula", "反填保存公式", Integer.valueOf(12), new PropertyEditorDialogFactoryImpl3(), "", true, null, "common");

	/**
	 * Declared after every descriptor. Static initializers run in textual order, so all descriptor
	 * fields are already assigned when this map is built. Moving it higher would expose them as
	 * null to its constructor, if that constructor reads them.
	 */
	private static HashMap propertiesByName = new BillPropertyMap();

	/**
	 * Returns whatever the shared map holds under the given name, cast to a descriptor.
	 */
	public static PropertyDescriptor getProperty(String n)
	{
		return (PropertyDescriptor) propertiesByName.get(n);
	}
}
