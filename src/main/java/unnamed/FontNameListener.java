/*
 * Applies the font name chosen in the toolbar combo box to the print designer's selection. Nothing
 * happens without a table or while the designer's toolbar lock is set. Otherwise the name is
 * stored on the shared toolbar state and sent through the command invoker as a cell-format or
 * text/picture-format command, chosen by the pane's operation state, followed by a repaint.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontNameListener implements ActionListener {
	private JToolBarFormat toolBarFormat;

	public FontNameListener(JToolBarFormat format) {
		this.toolBarFormat = format;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
			// The cast assumes the combo holds String items; any other item type throws
			// ClassCastException.
			toolBarFormat.fontName = (String)this.toolBarFormat.fontNameCombo.getSelectedItem();
			if(this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
				PrintCellStyle cellStyle = new PrintCellStyle();
				cellStyle.fontName = this.toolBarFormat.fontName;
				PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, cellStyle, 1);
				this.toolBarFormat.cmdInvoker.execute(cmd);
			} else if(this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
				AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
				appendFormat.fontName = this.toolBarFormat.fontName;
				AppendInfoFormatCommand command = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, 16);
				this.toolBarFormat.cmdInvoker.execute(command);
			}

			// Repaints even when the operation state matched neither branch.
			this.toolBarFormat.designPane.repaint();
		}

	}
}
