/*
 * Applies the font size chosen in the toolbar combo box to the print designer's selection. It
 * follows the same flow as the other format listeners: check for a table and a free toolbar lock,
 * store the value on the shared toolbar state, send a cell-format or text/picture-format command
 * by operation state, then repaint.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FontSizeListener2 implements ActionListener {
	private JToolBarFormat toolBarFormat;

	public FontSizeListener2(JToolBarFormat format) {
		this.toolBarFormat = format;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.toolBarFormat.table != null && !this.toolBarFormat.designer.getToolBarLock()) {
			// A null selection is stored as is and only fails when a branch below calls intValue
			// on it.
			toolBarFormat.fontSize = (Integer)this.toolBarFormat.fontSizeCombo.getSelectedItem();
			if(this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
				PrintCellStyle cellStyle = new PrintCellStyle();
				// Cell styles take the size as a boxed Double, text formats take a primitive
				// double; both come from the same integer, so 12 becomes 12.0.
				cellStyle.fontSize = new Double((double)this.toolBarFormat.fontSize.intValue());
				PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, cellStyle, 2);
				this.toolBarFormat.cmdInvoker.execute(cmd);
			} else if(this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
				AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
				appendFormat.fontSize = (double)this.toolBarFormat.fontSize.intValue();
				AppendInfoFormatCommand command = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, 512);
				this.toolBarFormat.cmdInvoker.execute(command);
			}

			this.toolBarFormat.designPane.repaint();
		}

	}
}
