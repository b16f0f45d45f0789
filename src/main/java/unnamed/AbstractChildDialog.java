/*
 * Abstract dialog base whose subclasses must take a child form, set their title text and refresh
 * themselves when reset.
 */
package unnamed;

import com.vellelia.myerp.common.ui.IChildForm;

import javax.swing.JDialog;

public abstract class AbstractChildDialog extends JDialog
{
	AbstractChildDialog()
	{
	}

	// 待加载子表单窗口
	public abstract void attachChildForm(IChildForm childForm);

	public abstract void setTitleText(String title);
	
	/**
	 * 窗体刷新
	 */
	public abstract void onReset();
}
