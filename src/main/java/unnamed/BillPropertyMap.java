/*
 * Maps each bill-relation property name onto the matching shared property object held as a static
 * in BillRelationProperties. The names run from the lowercase id, key and caption through the
 * camel-cased SrcBillKey to RelationKeyOnTgtField. The constructor puts all twenty-seven entries,
 * so each new instance is filled and ready for lookup by name.
 */
package unnamed;

final class BillPropertyMap extends java.util.HashMap
{
  BillPropertyMap()
  {
    // Keys are case-sensitive as written. A lookup of "Id" or "srcbillkey" finds no entry, and
    // only the first three names are lowercase.
    put("id", BillRelationProperties.idProperty);
    put("key", BillRelationProperties.keyProperty);
    put("caption", BillRelationProperties.captionProperty);
    put("SrcBillKey", BillRelationProperties.srcBillKeyProperty);
    put("TgtBillKey", BillRelationProperties.tgtBillKeyProperty);
    put("Filter", BillRelationProperties.filterProperty);
    put("IgnoreGridFilter", BillRelationProperties.ignoreGridFilterProperty);
    put("Type", BillRelationProperties.typeProperty);
    put("DataSource", BillRelationProperties.dataSourceProperty);
    put("RowTrigger", BillRelationProperties.rowTriggerProperty);
    put("AllowOver", BillRelationProperties.allowOverProperty);
    put("FieldModify", BillRelationProperties.fieldModifyProperty);
    put("SrcTreeFields", BillRelationProperties.srcTreeFieldsProperty);
    put("TgtTreeFields", BillRelationProperties.tgtTreeFieldsProperty);
    put("IsOnlyShowSrcTreeFields", BillRelationProperties.isOnlyShowSrcTreeFieldsProperty);
    put("IsOnlyShowTgtTreeFields", BillRelationProperties.isOnlyShowTgtTreeFieldsProperty);
    put("RelationFieldKey", BillRelationProperties.relationFieldKeyProperty);
    put("SrcBillIDFieldKey", BillRelationProperties.srcBillIdFieldKeyProperty);
    put("MaxPushValue", BillRelationProperties.maxPushValueProperty);
    put("MinPushValue", BillRelationProperties.minPushValueProperty);
    put("DefaultPushValue", BillRelationProperties.defaultPushValueProperty);
    put("ParentRelationKey", BillRelationProperties.parentRelationKeyProperty);
    put("FeedBackType", BillRelationProperties.feedBackTypeProperty);
    put("Condition", BillRelationProperties.conditionProperty);
    put("FeedBackCondition", BillRelationProperties.feedBackConditionProperty);
    put("FeedBackSaveFormula", BillRelationProperties.feedBackSaveFormulaProperty);
    put("RelationKeyOnTgtField", BillRelationProperties.relationKeyOnTgtFieldProperty);
  }
}
