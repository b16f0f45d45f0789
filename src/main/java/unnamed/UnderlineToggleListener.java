/*
 * Mirrors the toolbar's bold button onto the print designer's selection. When a table is present
 * and the toolbar isn't locked, the button's selected state becomes 1 or 0. That value is kept in
 * the shared toolbar field lineSpacing and applied as the bold attribute through a cell-format or
 * text/picture-format command, chosen by the pane's operation state. The pane is then repainted.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class UnderlineToggleListener implements ActionListener {
	private JToolBarFormat toolBarFormat;

	public UnderlineToggleListener(JToolBarFormat format) {
		this.toolBarFormat = format;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
			// The flag is read from the button rather than flipped from the stored value, so it
			// always matches the button at event time.
			if(this.toolBarFormat.boldButton.isSelected()) {
				this.toolBarFormat.lineSpacing = 1;
			} else {
				this.toolBarFormat.lineSpacing = 0;
			}

			PrintCellStyle cellStyle;
			PrintCellFormatCmd cmd;
			if(this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
				cellStyle = new PrintCellStyle();
				cellStyle.bold = this.toolBarFormat.lineSpacing;
				cmd = new PrintCellFormatCmd(this.toolBarFormat.table, cellStyle, 4);
				this.toolBarFormat.cmdInvoker.execute(cmd);
			} else if(this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
				AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
				appendFormat.bold = this.toolBarFormat.lineSpacing;
				AppendInfoFormatCommand command = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, 32);
				this.toolBarFormat.cmdInvoker.execute(command);
			}

			// Repaints even when the operation state matched neither branch.
			this.toolBarFormat.designPane.repaint();
		}

	}
}
