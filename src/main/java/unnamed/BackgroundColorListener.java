/*
 * Handles a toolbar action that asks the user for a background color and applies it to the print
 * designer's current selection. The chosen color is turned into a string and wrapped in a cell
 * style or an appended-info style, depending on the designer's operation state. The style is run
 * through the shared command invoker, and then the pane is repainted.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

public final class BackgroundColorListener implements ActionListener {

	private JToolBarFormat format;
	
	public BackgroundColorListener(JToolBarFormat format){
		this.format = format;
	}
	
	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		if (this.format.table != null) {
			// The dialog opens on the current color. A cancelled dialog returns null, which is
			// stored here and skips everything below.
			this.format.backColor = JColorChooser.showDialog(null, App.translate("选择背景颜色"), this.format.backColor);
			if (this.format.backColor != null) {
				String backgroundColorStr = Formatter2.toColorString(this.format.backColor);
				// States outside the four listed execute nothing but still repaint.
				if ((this.format.designPane.getOptState() == IOptContext.SELECT_CELL) || (this.format.designPane.getOptState() == IOptContext.DRAW_CELL)) {
					PrintCellStyle style = new PrintCellStyle();
					style.backColor = backgroundColorStr;
					PrintCellFormatCmd ccmd = new PrintCellFormatCmd(this.format.table, style, 64);
					this.format.cmdInvoker.execute(ccmd);
				} else if ((this.format.designPane.getOptState() == IOptContext.DRAW_TEXT) || (this.format.designPane.getOptState() == IOptContext.DRAW_PIC)) {
					AppendInfoFormat2 style = new AppendInfoFormat2();
					style.backColor = backgroundColorStr;
					AppendInfoFormatCommand ccmd = new AppendInfoFormatCommand(this.format.table, style, 1);
					this.format.cmdInvoker.execute(ccmd);
				}
				this.format.designPane.repaint();
			}
		}
	}
}
