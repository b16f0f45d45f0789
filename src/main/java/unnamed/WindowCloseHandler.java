package unnamed;

import com.vellelia.myerp.billui.JBillDialog;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.core.App;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 对话框关闭按钮：交给子窗体做关闭处理。
 */
public final class WindowCloseHandler extends WindowAdapter {

	private final JBillDialog dialog;

	public WindowCloseHandler(JBillDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void windowClosing(WindowEvent e) {
		IChildForm childForm = JBillDialog.getChildForm(this.dialog);
		if (childForm == null) {
			return;
		}
		try {
			childForm.doPostCloseOperation();
		} catch (Throwable ex) {
			App.showErrorBox(ex);
		}
	}
}
