/*
 * Base for modal, fixed-size OK/Cancel dialogs that are centred on the screen, with subclasses
 * supplying the width and height. It creates both buttons and routes their clicks through one
 * listener. The public confirmed flag records whether OK closed the dialog.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;

public abstract class AbstractOkCancelDialog extends JDialog implements ActionListener 
{
	public AbstractOkCancelDialog(String title)
	{
		// The owner frame is null and the flag passed is true, so the dialog has no parent window
		// and is modal.
		super((Frame)null, title, true);
		// Both abstract getters run inside this constructor, before any subclass fields are set,
		// so their results must not depend on subclass state.
		setSize(getDialogWidth(), getDialogHeight());
		Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包 
		Dimension screenSize = kit.getScreenSize(); // 获取屏幕的尺寸 
		int screenWidth = screenSize.width/2; // 屏幕宽度的一半 
		int screenHeight = screenSize.height/2; // 屏幕高度的一半 
		
		// For example, a 1920x1080 screen and a 400x300 dialog give the location (960-200,
		// 540-150) = (760, 390).
		setLocation(screenWidth-getDialogWidth()/2, screenHeight-getDialogHeight()/2);
		setResizable(false);
		// Both buttons are created and wired to this listener, but they are not added to any
		// container here.
		okButton = createButton("确认");
		cancelButton = createButton("取消");

	}
	
	private JButton createButton(String title)
	{
		JButton btn = new JButton(title);
		btn.addActionListener(this);
		return btn;
	}

	public abstract int getDialogWidth();

	public abstract int getDialogHeight();

	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource() == okButton)
		{
			this.confirm();

		} else if (e.getSource()==cancelButton)
		{
			// Cancel only hides the dialog, so confirmed keeps the value it had.
			setVisible(false);
		}
	}

	public void confirm()
	{
		this.confirmed = true;
		setVisible(false);
	}
	
	public boolean confirmed = false;
	protected JButton okButton = null;
	protected JButton cancelButton = null;

}
