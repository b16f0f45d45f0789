/*
 * Turns a change of the section combo into a PrintRegionCmd run by the tool bar's command invoker.
 * Nothing happens when there is no table or the designer's tool bar lock is on.
 */
package unnamed;

import com.vellelia.myerp.printvo.JToolBarFormat;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ToolBarSelectAction implements ActionListener {

	private JToolBarFormat toolBarFormat = null;

	public ToolBarSelectAction(JToolBarFormat toolBarFormat) {
		super();
		this.toolBarFormat = toolBarFormat;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ((toolBarFormat.table != null) && (!toolBarFormat.designer.getToolBarLock())) {
			int type = toolBarFormat.sectionCombo.getSelectedIndex();
			IntegerPair param = new IntegerPair();
			// Only the second value is set, to the selected index; the first keeps its default.
			param.second = type;
			PrintRegionCmd changeCmd = new PrintRegionCmd(toolBarFormat.table, param);
			toolBarFormat.cmdInvoker.execute(changeCmd);
		}
	}

}
