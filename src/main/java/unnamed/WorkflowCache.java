/*
 * Caches workflow data per scope key: start-map entries keyed by meta key, the list of groups with
 * a default group first, the processes with their versions as children, and an index of versions
 * by BPMID. Instances are made on first request by getInstance, kept in a static map, and filled
 * by the constructor in the order metas, groups, processes. Each reload method clears one part and
 * fetches it again. The version state methods call the workflow service first and change cached
 * states only when that call does not throw. The getters return the live collections, so callers
 * see later reloads.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.workflow.common.WorkflowDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class WorkflowCache
{
  /**
   * One cache per scope key, never removed, so every getInstance call with the same key gets the
   * same object.
   */
  private static HashMap<String, WorkflowCache> instances = new HashMap();
  private HashMap<String, LabelledText> metas = new HashMap();

  private ArrayList<BpmItem> groups = new ArrayList();

  private ArrayList<TreeNode5> processes = new ArrayList();

  /**
   * Holds the same VersionInfo objects that sit in the process children, so a state written
   * through this map also shows under the process.
   */
  private HashMap<Integer, VersionInfo> versionsById = new HashMap();
  private String scopeKey;

  public static WorkflowCache getDefaultInstance()
  {
    return getInstance("");
  }

  public static WorkflowCache getInstance(String key) {
    if (!instances.containsKey(key)) {
      WorkflowCache instance = new WorkflowCache(key);
      instances.put(key, instance);
    }
    return instances.get(key);
  }

  /**
   * A throw in an earlier load skips the later ones and is only printed, so the caller can get a
   * cache with empty groups or processes.
   */
  private WorkflowCache(String scopeKey) {
    this.scopeKey = scopeKey;
    try {
      loadMetas(scopeKey);
      loadGroups(scopeKey);
      loadProcesses();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * The version index is cleared too, because loadProcesses only adds entries and ids of removed
   * versions would otherwise stay.
   */
  public final void reloadProcesses()
  {
    this.processes.clear();
    this.versionsById.clear();
    try {
      loadProcesses();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public final void reloadGroups() {
    this.groups.clear();
    try {
      loadGroups(this.scopeKey);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  public final void reloadMetas() {
    this.metas.clear();
    try {
      loadMetas(this.scopeKey);
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads one row per meta key; a repeated MetaKey replaces the earlier entry. The row set is
   * closed even when it is empty.
   */
  private void loadMetas(String scopeKey) throws Throwable {
    Object data = new WorkflowDocument();
    ((WorkflowDocument)data).setCmdID(WorkflowDocument.queryWorkflowMapCmd);
    ((WorkflowDocument)data).addData(3, scopeKey);

    WorkflowDocument response = BKMWorkflowRequest.invokeService((WorkflowDocument)data, App.getEnv(null));

    data = response.getRowSet(0);
    if (((BKRowSet)data).bkSize() > 0) {
      ((BKRowSet)data).bkFirst();
      while (!((BKRowSet)data).bkIsAfterLast())
      {
        String metaKey = ((BKRowSet)data).bkGetString("MetaKey");

        LabelledText meta = new LabelledText();
        meta.key = metaKey;
        meta.value = ((BKRowSet)data).bkGetString("WorkflowKey");
        meta.label = ((BKRowSet)data).bkGetString("StartCaption");

        this.metas.put(metaKey, meta);
        ((BKRowSet)data).bkNext();
      }
    }
    ((BKRowSet)data).close();
  }

  private void loadGroups(String scopeKey) throws Throwable {
    Object data = new WorkflowDocument();
    ((WorkflowDocument)data).setCmdID(WorkflowDocument.queryWorkflowGroupCmd);
    ((WorkflowDocument)data).addData(3, scopeKey);
    WorkflowDocument response = BKMWorkflowRequest.invokeService((WorkflowDocument)data, App.getEnv(null));

    // The response holds four values per group
    int count = response.getValueCount() / 4;
    BpmItem defaultGroup = null;
    for (int index = 0; index < count; index++) {
      // index << 2 is index * 4, so group 2 reads values 8 to 11 in the order id, caption, key,
      // itemId.
      int id = ((Integer)response.getValue(index << 2)).intValue();
      String caption = (String)response.getValue((index << 2) + 1);
      String groupKey = (String)response.getValue((index << 2) + 2);
      int itemId = ((Integer)response.getValue((index << 2) + 3)).intValue();

      BpmItem group = new BpmItem(id, groupKey, caption);
      group.key = groupKey;
      group.itemId = itemId;
      // Id 0 marks the default group, which is held back so it can be placed first; if several
      // rows have id 0, the last one wins.
      if (id == 0)
        defaultGroup = group;
      else {
        this.groups.add(group);
      }
    }
    if (defaultGroup == null) {
      // No default group yet: create it locally and on the server
      defaultGroup = new BpmItem(0, "defaultGroup", "默认分组");

      String defaultCaption = "默认分组";
      String defaultKey = "defaultGroup";

      // Asks the server to create the group; a failure here is only printed, and the local default
      // is still added.
      WorkflowDocument createRequest = new WorkflowDocument();
      createRequest.setCmdID(WorkflowDocument.updateGroupItemCmd);
      createRequest.addData(5, Boolean.valueOf(false));
      createRequest.addData(1, Integer.valueOf(-1));
      createRequest.addData(3, defaultKey);
      createRequest.addData(3, defaultCaption);
      createRequest.addData(1, Integer.valueOf(-1));
      try
      {
        BKMWorkflowRequest.invokeService(createRequest, App.getEnv(null));
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
    // The default group always ends up at index 0, whether it was loaded or created.
    this.groups.add(0, defaultGroup);
  }

  /**
   * Rows are grouped by BPMKey: the first row for a key creates the process node from its caption,
   * GroupID and Type, and every row, that first one included, adds one version child.
   */
  private void loadProcesses() throws Throwable {
    HashMap processesByKey = new HashMap();
    Object data = new WorkflowDocument();
    ((WorkflowDocument)data).setCmdID(WorkflowDocument.queryBPMDefListCmd);
    ((WorkflowDocument)data).addData(3, this.scopeKey);
    WorkflowDocument response = BKMWorkflowRequest.invokeService((WorkflowDocument)data, App.getEnv(null));

    data = response.getRowSet(0);

    if (((BKRowSet)data).bkSize() > 0) {
      ((BKRowSet)data).bkFirst();
      while (!((BKRowSet)data).bkIsAfterLast()) {
        Object process;
        String bpmKey = ((BKRowSet)data).bkGetString("BPMKey");

        if ((process = (TreeNode5)processesByKey.get(bpmKey)) == null) {
          process = new TreeNode5(bpmKey, ((BKRowSet)data).bkGetString("caption"), ((BKRowSet)data).bkGetInt("GroupID"));
          ((TreeNode5)process).weight = ((BKRowSet)data).bkGetInt("Type");
          processesByKey.put(bpmKey, process);
          this.processes.add((TreeNode5)process);
        }
        VersionInfo versionInfo;
        (versionInfo = new VersionInfo()).productName = ((BKRowSet)data).bkGetString("caption");
        versionInfo.version = ((BKRowSet)data).bkGetInt("VersionID");
        versionInfo.productId = ((BKRowSet)data).bkGetInt("BPMID");
        // The row's state column is kept in baseVersion, which the version state methods below
        // read and overwrite.
        versionInfo.baseVersion = ((BKRowSet)data).bkGetInt("state");

        ((TreeNode5)process).comment = ((BKRowSet)data).bkGetString("TypeInfo");
        ((TreeNode5)process).children.add(versionInfo);
        // A repeated BPMID replaces the earlier index entry, while both versions stay in the
        // process children.
        this.versionsById.put(Integer.valueOf(versionInfo.productId), versionInfo);
        ((BKRowSet)data).bkNext();
      }
    }
    ((BKRowSet)data).close();
  }

  public final HashMap<String, LabelledText> getMetas() {
    return this.metas;
  }

  public final ArrayList<BpmItem> getGroups() {
    return this.groups;
  }

  public final ArrayList<TreeNode5> getProcesses() {
    return this.processes;
  }

  /**
   * Linear scan comparing key with each node's name field; returns the first match, or null when
   * none matches.
   */
  public final TreeNode5 findProcess(String key) {
    Iterator iterator = this.processes.iterator();
    while (iterator.hasNext()) {
      TreeNode5 process = (TreeNode5)iterator.next();
      if (process.name.equals(key))
        return process;
    }
    return null;
  }

  public final VersionInfo getVersion(int id) {
    return this.versionsById.get(Integer.valueOf(id));
  }

  public final LabelledText getMeta(String metaKey) {
    return this.metas.get(metaKey);
  }

  /**
   * Sends a deploy request with the flag false, then updates the cached states of every version of
   * the process.
   */
  public final boolean deactivateVersion(int workflowId, String workflowKey) {
    WorkflowDocument request = new WorkflowDocument();
    request.setCmdID(WorkflowDocument.deployWorkflowDef);
    request.addData(5, Boolean.valueOf(false));
    request.addData(3, this.scopeKey);
    request.setWorkflowID(workflowId);
    request.setWorkflowKey(workflowKey);
    try {
      BKMWorkflowRequest.invokeService(request, App.getEnv(null));
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }

    // The process must be cached under this key and the version id must be in the index, since
    // both results are used without a check.
    TreeNode5 process = findProcess(workflowKey);

    // Example: siblings in states 4, 1 and 2 become 0, 3 and 2, and then the target version is set
    // to 4.
    Iterator iterator = process.children.iterator();
    while (iterator.hasNext()) {
      VersionInfo versionInfo;
      if ((versionInfo = (VersionInfo)iterator.next()).baseVersion == 4) {
        versionInfo.baseVersion = 0;
      }
      else if (versionInfo.baseVersion == 1) {
        versionInfo.baseVersion = 3;
      }
    }

    this.versionsById.get(Integer.valueOf(workflowId)).baseVersion = 4;
    return true;
  }

  /**
   * Same request as deactivateVersion but with the flag true; the sibling states change the same
   * way and the target is set to 1.
   */
  public final boolean activateVersion(int workflowId, String workflowKey)
  {
    WorkflowDocument request = new WorkflowDocument();
    request.setCmdID(WorkflowDocument.deployWorkflowDef);
    request.addData(5, Boolean.valueOf(true));
    request.addData(3, this.scopeKey);
    request.setWorkflowID(workflowId);
    request.setWorkflowKey(workflowKey);
    try {
      BKMWorkflowRequest.invokeService(request, App.getEnv(null));
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }

    TreeNode5 process = findProcess(workflowKey);

    // Example: siblings in states 1 and 4 become 3 and 0, so after the loop only the target can
    // hold state 1.
    Iterator iterator = process.children.iterator();
    while (iterator.hasNext()) {
      VersionInfo versionInfo;
      if ((versionInfo = (VersionInfo)iterator.next()).baseVersion == 4)
        versionInfo.baseVersion = 0;
      else if (versionInfo.baseVersion == 1) {
        versionInfo.baseVersion = 3;
      }
    }

    this.versionsById.get(Integer.valueOf(workflowId)).baseVersion = 1;
    return true;
  }

  /**
   * Only the target version changes, to 3; the other versions of the process keep their states.
   */
  public final boolean pauseVersion(int workflowId) {
    WorkflowDocument request = new WorkflowDocument();
    request.setCmdID(WorkflowDocument.stopWorkflowDef);
    request.addData(3, this.scopeKey);
    request.setWorkflowID(workflowId);
    try {
      BKMWorkflowRequest.invokeService(request, App.getEnv(null));
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
    this.versionsById.get(Integer.valueOf(workflowId)).baseVersion = 3;
    return true;
  }

  /**
   * Sends an undeploy request and sets only the target version to 2, leaving its siblings as they
   * are.
   */
  public final boolean stopVersion(int workflowId) {
    WorkflowDocument request = new WorkflowDocument();
    request.setCmdID(WorkflowDocument.undeployWorkflowDef);
    request.addData(3, this.scopeKey);
    request.setWorkflowID(workflowId);
    try {
      BKMWorkflowRequest.invokeService(request, App.getEnv(null));
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
    this.versionsById.get(Integer.valueOf(workflowId)).baseVersion = 2;
    return true;
  }
}
