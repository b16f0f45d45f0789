/*
 * Toolbar action that reads the italic button's state and applies it as the italic value of the
 * current selection. The value passes through format.leftMargin, which is shared with the toolbar,
 * and then into a cell style or appended-info style chosen by operation state. That style is
 * executed through the command invoker, and the pane is repainted.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FormatToggleListener implements ActionListener {
	
	private JToolBarFormat format;
	
	public FormatToggleListener(JToolBarFormat format){
		this.format = format;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		if (format.table != null && !this.format.designer.getToolBarLock()) {
			// Selected gives 2 and unselected gives 0. That integer, not a boolean, becomes the
			// style's italic field.
			if (format.italicButton.isSelected())
				format.leftMargin = 2;
			else
				format.leftMargin = 0;
			if ((format.designPane.getOptState() == IOptContext.SELECT_CELL) || (format.designPane.getOptState() == IOptContext.DRAW_CELL)) {
				PrintCellStyle style = new PrintCellStyle();
				style.italic = format.leftMargin;
				// Cells take 8 and text or pictures take 64 as the third argument; other states
				// only repaint.
				PrintCellFormatCmd ccmd = new PrintCellFormatCmd(format.table, style, 8);
				format.cmdInvoker.execute(ccmd);
			} else if ((format.designPane.getOptState() == IOptContext.DRAW_TEXT) || (format.designPane.getOptState() == IOptContext.DRAW_PIC)) {
				AppendInfoFormat2 style = new AppendInfoFormat2();
				style.italic = format.leftMargin;
				AppendInfoFormatCommand ccmd = new AppendInfoFormatCommand(format.table, style, 64);
				format.cmdInvoker.execute(ccmd);
			}
			format.designPane.repaint();
		}
	}
}
