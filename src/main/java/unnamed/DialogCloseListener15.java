/*
 * Clears the dialog's trigger text to null before disposing of it, so readers of triggerText
 * afterwards get null.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 清除触发文本并关闭对话框
 */
final class DialogCloseListener15 implements ActionListener
{
	private FieldTriggerDialog dialog = null;
	
	DialogCloseListener15(FieldTriggerDialog dlg)
	{
		super();
		
		this.dialog = dlg;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		this.dialog.triggerText = null;
		
		this.dialog.dispose();
	}
}
