/*
 * Builds a bill dialog frame around a bill viewer. It records the viewer's table key with that
 * table's stored timestamp and file size, wraps the viewer's form in an internal frame on a
 * desktop pane, adds the linked-table layer's component, sizes the internal frame and then calls
 * init.
 */
package unnamed;

import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.uicontroldesign.DesignerConfigUtil;

import java.awt.Dimension;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public final class BillFormFrame extends BillDialogBase {

	JDesktopPane desktopPane;

	public BillFormFrame(final BillViewer billViewer) {
		this.metaKey = billViewer.getMetaTable().Key;
		this.lastModified = DesignerConfigUtil
				.getTableLastModified(this.metaKey);
		this.fileSize = DesignerConfigUtil.getTableFileSize(this.metaKey);
		this.dialogMode = 0;
		this.layer = new LinkedTableLayer(this, billViewer);
		final BillUIForm billUIForm = billViewer.getBillUIForm();
		this.desktopPane = new JDesktopPane();
		final JInternalFrame internalFrame = new JInternalFrame();
		billUIForm.updateLayout4Dialog();
		internalFrame.add(billUIForm.toHostComponent());
		internalFrame.pack();
		internalFrame.setVisible(true);
		this.desktopPane.add(internalFrame);
		this.add(this.layer.getLayerComponent());
		// An explicit form size wins. Otherwise the panel's pop-up size is used, but only when the
		// viewer has no preferred size. When a preferred size exists, the internal frame keeps the
		// size it got from pack.
		Dimension frameSize = null;
		if (billViewer != null && billViewer.getFormSize() != null) {
			frameSize = billViewer.getFormSize();
		} else if (billViewer != null && billViewer.getPerfSize() == null) {
			frameSize = billViewer.getMetaTable().Panel.getPopSize();
		}
		if (frameSize != null) {
			internalFrame.setSize(frameSize);
		}
		this.init();
	}
}
