/*
 * Runs a bill-viewer expression as a throwing runnable: it builds a bill document over the linked
 * table of the first meta table and evaluates the stored expression in a new viewer.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.debug.RunnableThrow;
import com.vellelia.myerp.uicontroldesign.editorpane.RunBillViewerMgr;

final class BillViewerRunnable
  extends RunnableThrow
{
  private String expression;
  
  BillViewerRunnable(TreeDoubleClickListener2 tree, String displayKey, String e)
  {
    super(displayKey);
    this.expression = e;
  }
  
  @Override
  public final void runThrows()
    throws Throwable
  {
    // Item(0) requires at least one meta table in the bill metadata, and the document is bound to
    // the local global environment.
    BillDocument doc = new BillDocument(App.getLocalGlobalEnv(),
      BillUIHelp.getBillMetaData().MetaTables.Item(0).getLinkedTable());
    BillViewer viewer = new BillViewer(RunBillViewerMgr.getInstance(), doc);
    viewer.evaluate(this.expression, "");
  }
}
