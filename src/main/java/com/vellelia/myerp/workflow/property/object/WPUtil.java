/*
 * Static helpers that read workflow data for a diagram element. The first three each build a
 * WorkflowBeginNodeLocator from the graph model, whether the model's anchor equals 1, and the
 * element, then query the TWorkflowProperty that getWorkflowProperty2 returns. findNodeByKey scans
 * the model's node list by key.
 */
package com.vellelia.myerp.workflow.property.object;

import com.vellelia.myerp.workflow.property.TWorkflowProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.DiagramElement;
import unnamed.FlowNode;
import unnamed.WorkflowBeginNodeLocator;
import unnamed.GraphModel;

public class WPUtil {
  public WPUtil() {
  }

  /**
   * Returns null both when no workflow property is found and when the property lookup for the key
   * yields null.
   */
  public static Object getWFValue(GraphModel gm, DiagramElement element, String key) {
    WorkflowBeginNodeLocator bnl = new WorkflowBeginNodeLocator(gm, gm.anchor == 1, element);
    TWorkflowProperty wp = bnl.getWorkflowProperty2();
    if (wp == null) {
      return null;
    }
    Object result = wp.getPropertyValue(key);
    return result;
  }

  /**
   * With no workflow property a new empty list comes back. Otherwise the stored collection's own
   * list is returned, so edits to it change the workflow property.
   */
  public static List getBillInfoCollection(GraphModel gm, DiagramElement element) {
    WorkflowBeginNodeLocator bnl = new WorkflowBeginNodeLocator(gm, gm.anchor == 1, element);
    TWorkflowProperty wp = bnl.getWorkflowProperty2();
    if (wp == null) {
      return new ArrayList();
    }
    WFBillInfoCollection biCollection = (WFBillInfoCollection) wp.getPropertyValue("billInfoCollection");
    return biCollection.getList();
  }

  public static String getBillKey(GraphModel gm, DiagramElement element) {
    WorkflowBeginNodeLocator bnl = new WorkflowBeginNodeLocator(gm, gm.anchor == 1, element);
    TWorkflowProperty wp = bnl.getWorkflowProperty2();
    if (wp == null) {
      return null;
    }
    WFBillInfoCollection biCollection = (WFBillInfoCollection) wp.getPropertyValue("billInfoCollection");
    // Only the first bill's meta key is used. An empty collection gives null, the same result as
    // having no workflow property.
    if (biCollection.getList().size() > 0) {
      return ((TWFBillInfo) biCollection.getList().get(0)).getMetaKey();
    } else {
      return null;
    }
  }

  public static FlowNode findNodeByKey(GraphModel gm, String nodeKey) {
    ArrayList nodes = gm.getNodes();

    // Returns the first node in list order whose key equals nodeKey, or null after a full pass
    // with no match.
    for (int i = 0; i < nodes.size(); i++) {
      FlowNode fn = (FlowNode) nodes.get(i);
      if (fn.getKey().equals(nodeKey)) {
        return fn;
      }
    }

    return null;
  }
}
