/*
 * Combines a table-relate command and an edge-push command into one undoable step. doCmd runs the
 * relate first and pushes the edge only if the relate succeeded. undoCmd reverses the order: it
 * undoes the edge first and undoes the relate only if that worked. The flag returned comes from
 * whichever command runs first.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class PairedCmd
  implements IBaseCmd
{
  private IBaseCmd pushEdgeCmd = null;
  private IBaseCmd tableRelateCmd = null;

  public PairedCmd(GraphScrollPane2 graphScrollPane2, String startCellId, String endCellId, String sourceId, String targetId, boolean reverse)
  {
    // reverse chooses the edge endpoints: (targetId, endCellId) instead of (startCellId,
    // targetId).
    if (reverse)
      this.pushEdgeCmd = new PushEdgeTool(graphScrollPane2, targetId, endCellId);
    else {
      this.pushEdgeCmd = new PushEdgeTool(graphScrollPane2, startCellId, targetId);
    }
    this.tableRelateCmd = new TableRelateCmd(graphScrollPane2, startCellId, endCellId, sourceId);
  }

  @Override
  public final boolean doCmd() throws Throwable {
    boolean bool = this.tableRelateCmd.doCmd();
    if (bool) {
      this.pushEdgeCmd.doCmd();
    }

    return bool;
  }

  @Override
  public final boolean undoCmd() throws Throwable {
    boolean bool = this.pushEdgeCmd.undoCmd();
    if (bool) {
      this.tableRelateCmd.undoCmd();
    }

    return bool;
  }
}
