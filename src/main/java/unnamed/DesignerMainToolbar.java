package unnamed;

import com.vellelia.myerp.common.intf.Factories;
import com.vellelia.myerp.common.intf.IBillMetaMgr;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.toolbar.IToolHandler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DesignerMainToolbar extends ActionToolBar implements ActionListener {
   public DesignerMainToolbar(IToolHandler handler) {
      super(handler);
      int[] designModes = new int[]{1, 2};
      int[] runAndDesignModes;
      (runAndDesignModes = new int[3])[0] = 1;
      runAndDesignModes[1] = 2;
      runAndDesignModes[2] = 0;
      this.addButton(new ToolButtonModel("新增", MainApplet.loadIcon("designer_new.gif"), this, (String)null, MainApplet.loadIcon("designer_new_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("复制新增", MainApplet.loadIcon("designer_copy_new.gif"), this, (String)null, MainApplet.loadIcon("designer_copy_new_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("删除", MainApplet.loadIcon("designer_delete_form.gif"), this, (String)null, MainApplet.loadIcon("designer_delete_form_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("引入", MainApplet.loadIcon("designer_Import.gif"), this, (String)null, MainApplet.loadIcon("designer_Import_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("保存", MainApplet.loadIcon("designer_save.gif"), this, "ctrl+s", MainApplet.loadIcon("designer_save_disable.gif"), runAndDesignModes));
      this.addButton(new ToolButtonModel("取消", MainApplet.loadIcon("designer_cancel.gif"), this, (String)null, MainApplet.loadIcon("designer_cancel_disable.gif"), runAndDesignModes));
      this.addButton(new ToolButtonModel("业务流程", MainApplet.loadIcon("pushDesign.gif"), this, (String)null, MainApplet.loadIcon("pushDesign_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("迁移设计", MainApplet.loadIcon("mgtDesign.gif"), this, (String)null, MainApplet.loadIcon("mgtDesign_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("菜单设计", MainApplet.loadIcon("AllMenuDesign.gif"), this, (String)null, MainApplet.loadIcon("AllMenuDesign_disable.gif"), runAndDesignModes));
      this.addButton(new ToolButtonModel("配置管理", MainApplet.loadIcon("optConfigDesign.gif"), this, (String)null, MainApplet.loadIcon("optConfigDesign_disable.gif"), designModes));
      this.addButton(new ToolButtonModel("新增流程", MainApplet.loadIcon("newWorkFlow.png"), this, (String)null, MainApplet.loadIcon("newWorkFlow_disable.png"), designModes));
      this.addButton(new ToolButtonModel("导入流程", MainApplet.loadIcon("impWorkFlow.png"), this, (String)null, MainApplet.loadIcon("impWorkFlow_disable.png"), designModes));
      this.addButton(new ToolButtonModel("工作流设置", MainApplet.loadIcon("setWorkFlow.png"), this, (String)null, MainApplet.loadIcon("setWorkFlow_disable.png"), designModes));
      this.addButton(new ToolButtonModel("发布配置", MainApplet.loadIcon("designer_deploy_config.png"), this, (String)null, MainApplet.loadIcon("designer_deploy_config.png"), runAndDesignModes));
      this.addMode("运行", MainApplet.loadIcon("runModel.gif"), 0);
      this.addMode("设计", MainApplet.loadIcon("designModel.gif"), 1);
      this.addMode("调试", MainApplet.loadIcon("debug_exc.gif"), 2);
      this.addMode("web", MainApplet.loadIcon("runModel.gif"), 3);
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      Object source;
      if ((source = event.getSource()) instanceof ToolButtonModel) {
         ToolButtonModel button;
         String label = (button = (ToolButtonModel)event.getSource()).getLabel();

         try {
            if (label.equals("新增")) {
               BillTableActions.showBillFormWizard(-1, null);
            } else if (label.equals("复制新增")) {
               BillTableActions.editSelectedTable();
            } else if (label.equals("删除")) {
               BillTableActions.deleteSelectedNode();
            } else if (label.equals("引入")) {
               BillTableActions.openXmlFile();
            } else {
               AbstractDesignPane pane;
               if (label.equals("保存")) {
                  if ((pane = PerspectiveManager.instance.getActivePane()) != null) {
                     pane.save2();
                     pane.onActivate();
                  }
               } else if (label.equals("取消")) {
                  if ((pane = PerspectiveManager.instance.getActivePane()) != null) {
                     pane.cancelEdit();
                  }
               } else if (label.equals("业务流程")) {
                  PerspectiveManager.instance.openBillPane("##PushDesignMainPane##", true, null, null);
               } else if (label.equals("迁移设计")) {
                  PerspectiveManager.instance.openBillPane("##MgtDesignMainPane##", true, null, null);
               } else if (label.equals("菜单设计")) {
                  AllMenuTreeDesign menuDesign;
                  (menuDesign = (AllMenuTreeDesign)PerspectiveManager.instance.openBillPane("AllMenuDesign", true, null, null)).reloadMenus();
               } else if (label.equals("配置管理")) {
                  PerspectiveManager.instance.openBillPane("##OptConfigDesignMainPane##", true, null, null);
               } else if (label.equals("新增流程")) {
                  WorkflowHelper.fetchByKey("");
               } else if (label.equals("导入流程")) {
                  WorkflowHelper.openWorkflowDialog();
               } else if (label.equals("工作流设置")) {
                  WorkflowHelper.openWorkflowSettings();
               } else {
                  IBillMetaMgr metaMgr;
                  if (label.equals("发布配置") && (metaMgr = Factories.createBillMetaMgr(null)) != null) {
                     metaMgr.deployConfig();
                  }
               }
            }
         } catch (Throwable e) {
            App.showErrorBox(e);
         }
      }

   }
}
