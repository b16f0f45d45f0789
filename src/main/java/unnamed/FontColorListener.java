/*
 * Applies a font colour picked in a colour chooser to the print designer's current selection. The
 * chosen colour is stored on the shared toolbar state and formatted as text. It is then sent
 * through the toolbar's command invoker as either a cell-format command or a text/picture-format
 * command, depending on the design pane's operation state, and the pane is repainted.
 */
package unnamed;

import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.IOptContext;
import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;

public final class FontColorListener implements ActionListener {
	private JToolBarFormat toolBarFormat;

	public FontColorListener(JToolBarFormat format) {
		this.toolBarFormat = format;
	}

	@Override
	public final void actionPerformed(ActionEvent event) {
		if(this.toolBarFormat.table != null) {
			String colorText = null;
			// Cancelling the chooser returns null, which overwrites the stored colour and skips
			// all formatting below.
			toolBarFormat.foreColor = JColorChooser.showDialog(null, App.translate("选择字体颜色"), this.toolBarFormat.foreColor);
			if(this.toolBarFormat.foreColor != null) {
				colorText = Formatter2.formatColor(this.toolBarFormat.foreColor);
				if(this.toolBarFormat.designPane.getOptState() == IOptContext.SELECT_CELL || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_CELL) {
					PrintCellStyle cellStyle = new PrintCellStyle();
					cellStyle.textColor = colorText;
					PrintCellFormatCmd cmd = new PrintCellFormatCmd(this.toolBarFormat.table, cellStyle, 32);
					this.toolBarFormat.cmdInvoker.execute(cmd);
				} else if(this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_TEXT || this.toolBarFormat.designPane.getOptState() == IOptContext.DRAW_PIC) {
					AppendInfoFormat2 appendFormat = new AppendInfoFormat2();
					appendFormat.textColor = colorText;
					AppendInfoFormatCommand command = new AppendInfoFormatCommand(this.toolBarFormat.table, appendFormat, 2);
					this.toolBarFormat.cmdInvoker.execute(command);
				}

				// Runs whenever a colour was chosen, even in an operation state where neither
				// branch built a command.
				this.toolBarFormat.designPane.repaint();
			}
		}

	}
}
