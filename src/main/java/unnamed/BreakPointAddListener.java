/*
 * Handles the add action of the breakpoint panel. It builds a breakpoint from the input field text
 * through BreakPoints.createBreakPoint, shows a format message and stops when that returns null,
 * and otherwise adds the breakpoint to the shared BreakPoints instance.
 */
package unnamed;

import com.vellelia.myerp.exp.debug.BreakPoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class BreakPointAddListener implements ActionListener{
	
	private BreakPointPanel panel;
	
	BreakPointAddListener(BreakPointPanel panel){
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		String descString = this.panel.inputField.getText();
		AbstractConfigItem breakPoint = BreakPoints.createBreakPoint(descString);
		if(breakPoint==null){
			JOptionPane.showMessageDialog(this.panel, "断点描述格式或内容不对.\n建议到表达式输入界面增加表达式断点,或其它方式增加断点.");
			return;
		}
		try {
			// 添加断点.
			BreakPoints.getInstance().addBreakPoint(breakPoint);
		} catch (Throwable ex) {
			// A failure while adding is only printed; the user sees no message.
			ex.printStackTrace();
		}
	}

}
