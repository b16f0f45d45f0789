/*
 * Embeds a workflow approval form in a bill viewer as plugin type 1, shown immediately. init must
 * run before getPanel or getCaption. It builds the WorkFlowClientForm from App's environment (not
 * the one passed in), the meta table for the key, and the viewer manager. UI option keys are
 * ignored.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.IBillViewerMgr;
import com.vellelia.myerp.common.intf.IPlugin;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.ui.IBillViewerManager;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.workflow.uiclient.oldui.WorkFlowClientForm;

/**
 * 单据界面中嵌套的审批流程
 */
public final class WorkFlowPlugin implements IPlugin {
  // ===== 成员变量 =====
  WorkFlowClientForm workFlowForm = null;
  
  @Override
  public final int getPluginType() {
    return 1;
  }

  @Override
  public boolean isShowNow() {
    return true;
  }

  @Override
  public IChildForm getPanel() {
    return workFlowForm;
  }

  @Override
  public String getCaption() {
    // The form keeps the meta table it was built with.
    return workFlowForm.getCaption();
  }

  @Override
  public void init(Env mEnv, IBillViewerManager viewerMgr, String metaKey) {
    // viewerMgr must also implement IBillViewerMgr, or this cast throws ClassCastException.
    workFlowForm = new WorkFlowClientForm(App.getEnv(null), BillUIHelp.getMetaTable(metaKey), (IBillViewerMgr)viewerMgr);
  }

  @Override
  public void runUIOpt(String uiOptKey) {
  }
}
