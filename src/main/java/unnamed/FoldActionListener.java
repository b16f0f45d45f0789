/*
 * Handles one fold button on the divider, and firstFold picks the side it acts on. Pressing it
 * while the opposite side is folded restores both sides; otherwise it folds its own side if that
 * side is not already folded.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

// 折叠按钮的动作监听
final class FoldActionListener implements ActionListener {
	
	private boolean firstFold;
	private SplitDivider owner;
	
	FoldActionListener(SplitDivider container, boolean isFirstComponent) {
		this.owner = container;
		this.firstFold = isFirstComponent;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		if(firstFold) {
			if (owner.splitPane.isSecondFold()) {
				owner.splitPane.resetFold();
				return;
			}
			if (!owner.splitPane.isFirstFold()) {
				owner.splitPane.foldFirst();
			}
		}else {
			if (owner.splitPane.isFirstFold()) {
				owner.splitPane.resetFold();
				return;
			}
			if (!owner.splitPane.isSecondFold()) {
				owner.splitPane.foldSecond();
			}
		}
	}
}
