/*
 * Toolbar action that sets horizontal alignment code 0 on the designer's current selection. It
 * acts only when a table is loaded and the toolbar is not locked. It builds a cell style or an
 * appended-info style, chosen by operation state, and runs it through the shared command invoker
 * before repainting.
 */
package unnamed;

import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FormatResetListener implements ActionListener {

	private JToolBarFormat format;
	
	public FormatResetListener(JToolBarFormat format){
		this.format = format;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		if ((this.format.table != null) && !this.format.designer.getToolBarLock()) {
			if ((this.format.designPane.getOptState() == IOptContext.SELECT_CELL) || (this.format.designPane.getOptState() == IOptContext.DRAW_CELL)) {
				PrintCellStyle style = new PrintCellStyle();
				style.halign = Integer.valueOf(0);
				// As in the other alignment action, cells take 512 and text or pictures take 8 as
				// the third argument.
				PrintCellFormatCmd ccmd = new PrintCellFormatCmd(this.format.table, style, 512);
				this.format.cmdInvoker.execute(ccmd);
			}
			else if ((this.format.designPane.getOptState() == IOptContext.DRAW_TEXT) || (this.format.designPane.getOptState() == IOptContext.DRAW_PIC)) {
				AppendInfoFormat2 style = new AppendInfoFormat2();
				style.hAlign = Integer.valueOf(0);
				AppendInfoFormatCommand ccmd = new AppendInfoFormatCommand(this.format.table, style, 8);
				this.format.cmdInvoker.execute(ccmd);
			}
			// States outside the four listed execute nothing but still repaint.
			this.format.designPane.repaint();
		}
	}
}
