/*
 * Opens the configuration bill linked to a diagram element. The locator derives a source bill key
 * from the model, the editable flag and the element. That key is then handed to the perspective
 * manager to open as a bill pane.
 */
package unnamed;

import com.vellelia.myerp.exception.BKError;

public final class ConfigOpener
{
  private GraphModel model = null;
  private DiagramElement element = null;
  private boolean editable = false;

  public ConfigOpener(GraphModel model, boolean editable, DiagramElement element)
  {
    this.model = model;
    this.element = element;
    this.editable = editable;
  }

  public final void open(boolean force)
  {
    WorkflowBeginNodeLocator locator = new WorkflowBeginNodeLocator(this.model, this.editable, this.element);
    String billKey = locator.getSourceBillKey(force);
    try
    {
      // A null or empty key means there is nothing to open, and the method returns without error.
      if ((billKey != null) && (!billKey.isEmpty())) {
        PerspectiveManager.instance.openBillPane(billKey, true, null, null);
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace();

      // Any failure while opening is printed and then rethrown as BKError, with the bill key in
      // its message.
      throw new BKError("打开配置[" + billKey + "]失败。");
    }
  }
}
