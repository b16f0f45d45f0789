/*
 * Undo/redo step for the workflow designer: undo rebuilds the controller's graph from undoFlow and
 * redo from redoFlow, both with false and flowName. The package-visible fields start null, and
 * flowName stays unset until the creator fills them.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaWorkFlow;
import com.vellelia.myerp.uicontroldesign.audit.UIOperation;

final class WorkFlowUndoOperation implements UIOperation {
  
  BillMetaWorkFlow undoFlow, redoFlow;
  String flowName;
  private DefaultConfigImportDialog designer;


   WorkFlowUndoOperation(DefaultConfigImportDialog defaultConfigImportDialog) {
    this.designer = defaultConfigImportDialog;
    this.undoFlow = null;
    this.redoFlow = null;
  }

  @Override
  public final void redo() {
    this.designer.controller.buildGraph(this.redoFlow, false, this.flowName);
  }

  @Override
  public final void undo() {
    this.designer.controller.buildGraph(this.undoFlow, false, this.flowName);
  }
}
