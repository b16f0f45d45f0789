/*
 * Hosts an IChildForm's component inside a given panel and writes titles into a log text area.
 * Every override catches any Throwable and reports it through DebugUtil.error, so UI failures
 * never propagate to the caller. setTitleText builds its text from the title plus the output of
 * each registered MoniterListener for the stored child form.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.ui.IChildForm;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer.MoniterListener;

import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTextArea;

public final class ChildFormPanel extends AbstractChildDialog {
	private JPanel panel;
	private IChildForm childForm;
	private JTextArea logArea;

	public ChildFormPanel(JPanel panel, IChildForm childForm, JTextArea logArea) {
		this.panel = panel;
		this.childForm = childForm;
		this.logArea = logArea;
	}

	public final void dispose() {
		try {
			super.dispose();
			// The content pane is emptied after the superclass dispose has run.
			this.getContentPane().removeAll();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}

	}

	@Override
	public final void onReset() {
		try {
			this.panel.removeAll();
			this.panel.repaint();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}

	}

	@Override
	public final void attachChildForm(IChildForm childForm) {
		try {
			this.panel.removeAll();
			// Any previous child is removed first, so the panel holds one child form at a time;
			// "Center" matches the BorderLayout.CENTER constraint.
			this.panel.add(childForm.toHostComponent(), "Center");
			// revalidate is needed after the add so the layout is recomputed before the repaint.
			this.panel.revalidate();
			this.panel.repaint();
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}

	}

	@Override
	public final void setTitleText(String text) {
		try {
			// A null title is treated as empty, so only the listener output is logged.
			String extra = text == null ? "" : text;

			MoniterListener listener;
			// The update clause runs after each listener is fetched, so each listener's showLogger
			// text is appended once, in iterator order.
			for (
					Iterator iterator = WebBillViewerContainer.MLS.iterator();
					iterator.hasNext(); extra = extra + listener.showLogger(this.childForm)) {
				listener = (MoniterListener) iterator.next();
			}

			// Inserting at offset 0 puts the newest entry at the top of the log.
			this.logArea.insert(extra, 0);
		} catch (Throwable ex) {
			DebugUtil.error(ex);
		}

	}
}
