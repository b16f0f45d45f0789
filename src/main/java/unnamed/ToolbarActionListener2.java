/*
 * When the action fires, calls owner.createNode with 0 and the clickX and clickY recorded on the
 * owner.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 创建节点
 */
final class ToolbarActionListener2 implements ActionListener {

	private BillMetaGraphController owner;

	ToolbarActionListener2(BillMetaGraphController owner) {
		this.owner = owner;
		
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		int clickX = this.owner.clickX;
		int clickY = owner.clickY;
		owner.createNode(0, clickX, clickY);
	}
	
	

}
