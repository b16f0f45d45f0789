/*
 * Static workflow UI actions: a bill form wizard opened by key, the import dialog, the settings
 * pane, and deletion of a process definition. Deletion finds the process in the product's
 * WorkflowCache and confirms with wording that depends on whether a deployed version exists. It
 * then closes the process's design pane, force-deletes each version, and reloads the cache and the
 * resource tree.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class WorkflowHelper {
   public static Object fetchByKey(String key) {
      // Hashtable rejects nulls, so a null key throws NullPointerException here.
      Hashtable param = new Hashtable();
      param.put("KEY", key);
      return BillTableActions.showBillFormWizard(1, param);
   }

   public static void openWorkflowDialog() {
      // Null when PerspectiveManager.instance has no JFrame ancestor; the dialog then gets a null
      // owner.
      JFrame parent = (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, PerspectiveManager.instance);
      WorkFlowImportDialog dialog = new WorkFlowImportDialog(parent);
      dialog.setVisible(true);
   }

   public static void openWorkflowSettings() {
      try {
         // Installs the WorkflowClient table only when it is missing; a failure here or in opening
         // the pane is only printed.
         if (!BillUIHelp.getBillMetaData().MetaTables.exists("WorkflowClient")) {
            WorkflowClientTableInstaller.installWorkflowClientTable();
         }

         PerspectiveManager.instance.openBillPane("##WFSettingDesignMainPane##", true, null, null);
      } catch (Throwable e) {
         e.printStackTrace();
      }

   }

   /**
    * 删除流程定义，删除前请用户确认；若存在部署的版本，尚未完成的执行数据将无法启用
    */
   public static void deleteWorkflowDefinition(String productId, String processName) {
      // 先检查是否有部署的版本
      WorkflowCache cache = WorkflowCache.getInstance(productId);
      TreeNode5 processNode = null;
      // Uses the first node whose name matches; later nodes with the same name are ignored.
      for (TreeNode5 node : cache.getProcesses()) {
         // 流程名称比对
         if (node.name.equals(processName)) {
            processNode = node;
            break;
         }
      }
      boolean isOnlyVersion = true; // 不存在部署的版本
      if (processNode != null) {
         for (VersionInfo child : (ArrayList<VersionInfo>) processNode.children) {
            // 若存在基础版本非0的，表示该版本为部署版本
            if (child.baseVersion != 0) {
               isOnlyVersion = false;
               break;
            }
         }
      }
      int r = JOptionPane.showConfirmDialog(null, isOnlyVersion
            ? "流程定义删除将无法恢复。\n是否继续？"
            : "当前流程存在部署的版本，流程定义删除无法恢复，尚未完成的执行数据将无法启用。\n是否继续？");
      // The dialog offers Yes, No and Cancel; YES_OPTION equals OK_OPTION, so only Yes continues.
      if (r != JOptionPane.OK_OPTION) {
         return;
      }

      AbstractDesignPane dpane;
      try {
         // If the design pane cannot be opened, the method returns before anything is deleted.
         dpane = PerspectiveManager.instance.openBillPane("#Workflow#" + processName + "#" + productId, false, null, null);
      } catch (Throwable e) {
         e.printStackTrace();
         return;
      }

      BillViewerRegistry.instance.removeComponent(dpane);
      PerspectiveManager.instance.dockPaneLater(dpane);

      try {
         for (VersionInfo child : (ArrayList<VersionInfo>) processNode.children) {
            WorkFlowAction.forceDeleteWorkFlow(App.getEnv(null), child.productId, productId);
         }
      } catch (Throwable e) {
         // A failure is only reported; the cache and tree below are reloaded either way.
         e.printStackTrace();
         JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(PerspectiveManager.instance), e.toString());
      }

      // 重新加载流程定义
      WorkflowCache.getInstance(productId).reloadProcesses();
      // 重新加载流程定义节点
      ResourceTreePanel.getInstance().reloadWorkFlowRootNode();
   }
}
