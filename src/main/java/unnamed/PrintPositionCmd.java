/*
 * Undoable print command that moves the left, top, right and bottom edges of an AppendInfo: the
 * constructor snapshots the current edges, doCmd writes the new ones and undoCmd writes the
 * snapshot back.
 */
package unnamed;

import com.vellelia.myerp.printvo.AppendInfo;
import com.vellelia.myerp.printvo.IPrintCmd;
import com.vellelia.myerp.printvo.PrintTable;

public final class PrintPositionCmd
  implements IPrintCmd
{
  private PrintPosition newValues = null;
  private PrintPosition oldValues = new PrintPosition();
  
  public PrintPositionCmd(PrintTable pt, AppendInfo info, PrintPosition newValues)
  {
    this.newValues = newValues;
    
    // The snapshot is taken at construction, so undo restores the edges as they were when the
    // command was built, not when doCmd ran.
    this.oldValues.info = info;
    this.oldValues.left = info.getLeft();
    this.oldValues.top = info.getTop();
    this.oldValues.right = info.getRight();
    this.oldValues.bottom = info.getBottom();
  }
  
  @Override
  public final boolean doCmd()
  {
    this.oldValues.info.setLeft(this.newValues.left);
    this.oldValues.info.setTop(this.newValues.top);
    this.oldValues.info.setRight(this.newValues.right);
    this.oldValues.info.setBottom(this.newValues.bottom);
    
    // Always reports success; nothing here can refuse the change.
    return true;
  }
  
  @Override
  public final void undoCmd()
  {
    this.oldValues.info.setLeft(this.oldValues.left);
    this.oldValues.info.setTop(this.oldValues.top);
    this.oldValues.info.setRight(this.oldValues.right);
    this.oldValues.info.setBottom(this.oldValues.bottom);
  }
}
