/*
 * Undoable group move: the constructor turns each selected element of primary type 0 into a
 * MoveResizeCommand that shifts it by origx and origy while keeping its size, and doCmd and
 * undoCmd replay those commands in the order they were built.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;

public final class MultiElementCmd implements IBaseCmd {

	private ArrayList commands = new ArrayList();

	public MultiElementCmd(GraphScrollPane graph, ArrayList selected,int origx,int origy) {
		for (int i = 0; i < selected.size(); i++) {
			// Other types, such as IconElement2 with type 2, are left out; a type-0 element must
			// be a FlowNode or the cast fails.
			if (((DiagramElement) selected.get(i)).getPrimaryType() == 0){
				FlowNode flowNode = (FlowNode) selected.get(i);
				int x = flowNode.getX()+origx;
				int y = flowNode.getY()+origy;
				MoveResizeCommand cmd = new MoveResizeCommand(graph, flowNode, x, y, flowNode.getWidth(), flowNode.getHeight());
				this.commands.add(cmd);
			}
		}
	}

	@Override
	public final boolean doCmd() {
		boolean bRet = false;
		for (Iterator it = this.commands.iterator(); it.hasNext();) {
			MoveResizeCommand cmd = (MoveResizeCommand) it.next();
			// The returned value is that of the last command only, and false when no element
			// qualified.
			bRet = cmd.doCmd();
		}
		return bRet;
	}

	@Override
	public final boolean undoCmd() {
		boolean bRet = false;
		for (Iterator it = this.commands.iterator(); it.hasNext();) {
			MoveResizeCommand cmd = (MoveResizeCommand) it.next();
			bRet = cmd.undoCmd();
		}
		return bRet;
	}
}
