/*
 * Runnable that makes the given JFrame visible when run, letting the call be queued as a task.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerEntry;

import javax.swing.JFrame;

public final class ShowFrameTask implements Runnable {
	private JFrame frame;

	public ShowFrameTask(DesignerEntry designerEntry, JFrame frame) {
		this.frame = frame;
	}

	@Override
	public final void run() {
		frame.setVisible(true);
	}

}
