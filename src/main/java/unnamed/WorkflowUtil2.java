/*
 * Static helpers that send workflow group commands through BKMWorkflowRequest and sort strings
 * without regard to case. Each request builds a WorkflowDocument by adding values in a fixed
 * order. Any failure of the service call is printed and reported as -1 or false.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

public final class WorkflowUtil2
{
  public static final int queryWorkflowValue(String itemKey, String permission, int formKey)
  {
    WorkflowDocument doc = new WorkflowDocument();
    doc.setCmdID(WorkflowDocument.updateGroupItemCmd);
    // The order of these five values forms the request, so reordering or dropping one changes what
    // the service receives.
    doc.addData(5, false);
    doc.addData(1, -1);
    doc.addData(3, itemKey);
    doc.addData(3, permission);
    doc.addData(1, formKey);
    try {
      doc = BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
    } catch (Throwable ex) {
      ex.printStackTrace();
      return -1;
    }

    // The reply's first value must be an Integer. A null or any other type fails here and is not
    // caught, unlike a service error.
    int res = ((Integer)doc.getValue(0)).intValue();
    return res;
  }

  public static void sortIgnoreCase(java.util.ArrayList sourceList)
  {
    // Each lowercase form maps back to the last original seen for it, so strings that differ only
    // in case collapse. For example, ["b","A","a"] becomes ["a","a","b"]. The list keeps its
    // length, and a null element fails on toLowerCase.
    java.util.HashMap map = new java.util.HashMap();
    java.util.ArrayList lowerList = new java.util.ArrayList();
    for (java.util.Iterator iterator = sourceList.iterator(); iterator.hasNext(); ) { String role = (String)iterator.next();
      String lowerRole = role.toLowerCase();
      lowerList.add(lowerRole);
      map.put(lowerRole, role);
    }
    String[] sorted = (String[])lowerList.toArray(new String[0]);
    java.util.Arrays.sort(sorted);

    sourceList.clear();
    for (String key : sorted) {
      sourceList.add((String)map.get(key));
    }
  }
  
  public static final boolean submitWorkflowAction(String itemKey, int defaultFormKey, String actionName){
	    WorkflowDocument doc = new WorkflowDocument();
	    doc.setCmdID(WorkflowDocument.updateWorkflowGroupCmd);
	    doc.addData(1, defaultFormKey);
	    doc.addData(3, itemKey);
	    doc.addData(3, actionName);
	    try {
	      BKMWorkflowRequest.invokeService(doc, App.getEnv(null));
	    } catch (Throwable ex) {
	      ex.printStackTrace();
	      return false;
	    }
	    return true;
  }
}
