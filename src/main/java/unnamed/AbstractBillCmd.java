/*
 * Base for undoable diagram commands. doCmd asks the subclass for a node through createRecord,
 * places it as a 36x36 box at the stored position, sets its text and label to the command name and
 * argument, adds it to the owner's graph model and refreshes the view. undoCmd removes the node by
 * command name.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

/**
 * 命令操作基类
 */

public abstract class AbstractBillCmd implements IBaseCmd {

  private GraphScrollPane2 owner = null;
  private int posX = 0;
  private int posY = 0;

  private String cmdName = null;
  private String cmdArg = null;

  protected int commandType = -1;

  public AbstractBillCmd(GraphScrollPane2 owner, String cmdName, String cmdArg, int x, int y, int commandType) {
    this.owner = owner;
    this.cmdName = cmdName;
    this.cmdArg = cmdArg;
    this.commandType = commandType;
    this.posX = x;
    this.posY = y;
  }

  @Override
  public boolean doCmd() {
    RoundedBoxNode gn = null;
    if ((gn = createRecord()) != null) {
      GraphManager gm = owner.getGraphModel();
      gm.setNodeBounds(gn, posX, posY, 36, 36);
      gn.setText(cmdName);
      gn.setLabel(cmdArg);
      gm.addNode(gn);
      owner.refreshView();

      return true;
    }
    // When createRecord returns null, the graph is left untouched and the command reports failure.
    return false;
  }

  @Override
  public boolean undoCmd() {
    GraphManager gm = owner.getGraphModel();
    // The node is removed by cmdName, the same string doCmd gave the node as its text.
    gm.removeNode(cmdName);
    owner.refreshView();

    return false;
  }

  public abstract RoundedBoxNode createRecord();

}
