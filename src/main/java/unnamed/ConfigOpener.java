package unnamed;

import com.vellelia.myerp.exception.BKError;

public final class ConfigOpener
{
  private GraphModel model = null;
  private DiagramElement e = null;
  private boolean editable = false;

  public ConfigOpener(GraphModel paramGraphModel, boolean paramBoolean, DiagramElement e)
  {
    this.model = paramGraphModel;
    this.e = e;
    this.editable = paramBoolean;
  }

  /**
   * Asks a WorkflowBeginNodeLocator for the source bill key, passing force on, and opens nothing
   * for a null or empty key. Errors are printed and rethrown as a BKError that names the key.
   */
  public final void open(boolean force)
  {
    WorkflowBeginNodeLocator localWorkflowBeginNodeLocator = new WorkflowBeginNodeLocator(this.model, this.editable, this.e);
    String billKey = localWorkflowBeginNodeLocator.getSourceBillKey(force);
    try
    {
      if ((billKey != null) && (!billKey.isEmpty())) {
        PerspectiveManager.instance.openBillPane(billKey, true, null, null);
      }
    }
    catch (Throwable localThrowable)
    {
      localThrowable.printStackTrace();

      throw new BKError("打开配置[" + billKey + "]失败。");
    }
  }
}
