/*
 * Lookup table from node attribute names to property descriptor objects. The constructor fills it
 * once, and afterwards it is used as an ordinary map: a name goes in and its descriptor comes out,
 * while a name that was never put gives null from get. The first four entries take their
 * descriptors from PropertyDescriptors and all later entries take them from
 * PropertyDescriptorRegistry.
 */
package unnamed;

import java.util.HashMap;

/**
 * Extends the raw HashMap, so keys and values are typed only as Object and callers must cast what
 * get returns. The map stays mutable after construction, so a later put with the same key replaces
 * that entry's descriptor.
 */
final class NodeAttributeKeys extends HashMap {

    NodeAttributeKeys() {
        // Keys are matched with String.equals, so case matters exactly as written. "IsDataSense",
        // "CommitCondition" and "StartCaption" begin with a capital while most keys are lower
        // camel case, so a lookup of "isDataSense" returns null.
        put("id", PropertyDescriptors.idDescriptor);
        put("nodeTypeString", PropertyDescriptors.nodeTypeDescriptor);
        put("key", PropertyDescriptors.keyDescriptor);
        put("caption", PropertyDescriptors.captionDescriptor);
        // From here on, each registry field name mostly mirrors its key with a lowercase first
        // letter; for example, key "IsDataSense" maps to field isDataSense and key "TrgNode" maps
        // to trgNode.
        put("description", PropertyDescriptorRegistry.description);
        put("clientIcon", PropertyDescriptorRegistry.clientIcon);
        put("attributeCollection", PropertyDescriptorRegistry.attributeCollection);
        put("customData", PropertyDescriptorRegistry.customData);
        put("exceptionEntries", PropertyDescriptorRegistry.exceptionEntries);
        put("nodeChartAttribute", PropertyDescriptorRegistry.nodeChartAttribute);
        put("IsDataSense", PropertyDescriptorRegistry.isDataSense);
        put("NodePostTrigger", PropertyDescriptorRegistry.nodePostTrigger);
        put("preCondition", PropertyDescriptorRegistry.preCondition);
        put("enableWhen", PropertyDescriptorRegistry.enableWhen);
        put("resultInfoTable", PropertyDescriptorRegistry.resultInfoTable);
        put("action", PropertyDescriptorRegistry.action);
        put("CommitCondition", PropertyDescriptorRegistry.commitCondition);
        put("ActiveCondition", PropertyDescriptorRegistry.activeCondition);
        // The key keeps the spelling "mainButtonVisable", and only that exact string finds this
        // descriptor.
        put("mainButtonVisable", PropertyDescriptorRegistry.mainButtonVisable);
        put("multipleInstance", PropertyDescriptorRegistry.multipleInstance);
        put("assistanceAction", PropertyDescriptorRegistry.assistanceAction);
        put("customUIOpt", PropertyDescriptorRegistry.customUIOpt);
        put("postCreateWorkItemTrigger", PropertyDescriptorRegistry.postCreateWorkItemTrigger);
        put("postFinishWorkItemTrigger", PropertyDescriptorRegistry.postFinishWorkItemTrigger);
        put("autoTask", PropertyDescriptorRegistry.autoTask);
        put("desc4WorkItem", PropertyDescriptorRegistry.desc4WorkItem);
        put("customExecuteWorkItemWrap", PropertyDescriptorRegistry.customExecuteWorkItemWrap);
        put("nodeBill", PropertyDescriptorRegistry.nodeBill);
        put("participatorCollection", PropertyDescriptorRegistry.participatorCollection);
        put("mobileTask", PropertyDescriptorRegistry.mobileTask);
        put("timeOutCollection", PropertyDescriptorRegistry.timeOutCollection);
        put("buttonIcon", PropertyDescriptorRegistry.buttonIcon);
        put("billInfoCollection", PropertyDescriptorRegistry.billInfoCollection);
        put("judge", PropertyDescriptorRegistry.judge);
        put("isForkModel", PropertyDescriptorRegistry.isForkModel);
        put("subWorkFlowKey", PropertyDescriptorRegistry.subWorkFlowKey);
        put("syncMode", PropertyDescriptorRegistry.syncMode);
        put("SubInstanceTrigger", PropertyDescriptorRegistry.subInstanceTrigger);
        put("forkType", PropertyDescriptorRegistry.forkType);
        put("joinCondition", PropertyDescriptorRegistry.joinCondition);
        put("state", PropertyDescriptorRegistry.state);
        put("optTrigger", PropertyDescriptorRegistry.optTrigger);
        put("optKey", PropertyDescriptorRegistry.optKey);
        // "optTrigger" and "auditdenystateoptTrigger", like "optKey" and "auditdenystateoptKey",
        // are separate entries with separate descriptors, because HashMap compares whole strings
        // and does no prefix matching.
        put("auditdenystateoptTrigger", PropertyDescriptorRegistry.auditdenystateoptTrigger);
        put("auditdenystateoptKey", PropertyDescriptorRegistry.auditdenystateoptKey);
        put("voteConditionType", PropertyDescriptorRegistry.voteConditionType);
        put("voteCondition", PropertyDescriptorRegistry.voteCondition);
        put("voteParticipaterCondition", PropertyDescriptorRegistry.voteParticipaterCondition);
        put("StartCaption", PropertyDescriptorRegistry.startCaption);
        put("AuditDenyRouteNode", PropertyDescriptorRegistry.auditDenyRouteNode);
        // "auditdenystate", "AuditDenyRouteNode" and "AuditDenyOperation" are three distinct keys,
        // each bound to its own registry field.
        put("auditdenystate", PropertyDescriptorRegistry.auditdenystate);
        put("isMidDataMap", PropertyDescriptorRegistry.isMidDataMap);
        put("userDefinedDataMapButton", PropertyDescriptorRegistry.userDefinedDataMapButton);
        put("userDefinedDataMapRunClass", PropertyDescriptorRegistry.userDefinedDataMapRunClass);
        put("dataMapCollection", PropertyDescriptorRegistry.dataMapCollection);
        put("instanceSyncMode", PropertyDescriptorRegistry.instanceSyncMode);
        put("triggerType", PropertyDescriptorRegistry.triggerType);
        put("WaitSource", PropertyDescriptorRegistry.waitSource);
        put("ActionEvent", PropertyDescriptorRegistry.actionEvent);
        put("version", PropertyDescriptorRegistry.version);
        put("desc4Instance", PropertyDescriptorRegistry.desc4Instance);
        put("startAction", PropertyDescriptorRegistry.startAction);
        put("reservedBillColumnCollection", PropertyDescriptorRegistry.reservedBillColumnCollection);
        put("variableRefDicts", PropertyDescriptorRegistry.variableRefDicts);
        put("startCondition", PropertyDescriptorRegistry.startCondition);
        put("workitemPreAction", PropertyDescriptorRegistry.workitemPreAction);
        put("entryAction", PropertyDescriptorRegistry.entryAction);
        put("startInstanceIcon", PropertyDescriptorRegistry.startInstanceIcon);
        put("startInstancePreCondition", PropertyDescriptorRegistry.startInstancePreCondition);
        put("ReStartInstance4BeginNode", PropertyDescriptorRegistry.reStartInstance4BeginNode);
        put("AuditDenyOperation", PropertyDescriptorRegistry.auditDenyOperation);
        put("TrgNode", PropertyDescriptorRegistry.trgNode);
        // "Condition" is its own key, separate from "preCondition", "joinCondition",
        // "startCondition", "CommitCondition" and the other condition names.
        put("Condition", PropertyDescriptorRegistry.condition);
        put("BrokenLine", PropertyDescriptorRegistry.brokenLine);
        put("Position", PropertyDescriptorRegistry.position);
        put("TransitionType", PropertyDescriptorRegistry.transitionType);
        put("TransitionFunctionType", PropertyDescriptorRegistry.transitionFunctionType);
        put("MetaKey", PropertyDescriptorRegistry.metaKey);
        put("ShowType", PropertyDescriptorRegistry.showType);
        put("IsPrimary", PropertyDescriptorRegistry.isPrimary);
        put("IsForFilter", PropertyDescriptorRegistry.isForFilter);
        put("BillKey", PropertyDescriptorRegistry.billKey);
        put("MapRelationKey", PropertyDescriptorRegistry.mapRelationKey);
        put("PackageSubDiagram", PropertyDescriptorRegistry.packageSubDiagram);
        put("IsOutsideTask", PropertyDescriptorRegistry.isOutsideTask);
        put("HorzAlign", PropertyDescriptorRegistry.horzAlign);
        put("VertAlign", PropertyDescriptorRegistry.vertAlign);
        put("autoSubmit", PropertyDescriptorRegistry.autoSubmit);
        put("autoSubmitUserInfoFormula", PropertyDescriptorRegistry.autoSubmitUserInfoFormula);
        put("PostStartUIAction", PropertyDescriptorRegistry.postStartUIAction);
        put("groupkey", PropertyDescriptorRegistry.groupkey);
        put("OpenWorkitemEvent", PropertyDescriptorRegistry.openWorkitemEvent);
        // HashMap does not keep insertion order, so code that walks entrySet or keySet cannot rely
        // on the order of these put calls.
        put("RelationKeyMapFormula", PropertyDescriptorRegistry.relationKeyMapFormula);
    }
}
