/*
 * Opens a dialog whose whole content is a TransferFieldPanel built from the given wrapper
 * metadata, linked table and bill manager, sized 836 by 627 and resizable.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.ui.JCentererDialog;

import java.awt.Frame;

public final class BillMetaDialog extends JCentererDialog {

	TransferFieldPanel panel = null;

	public BillMetaDialog(Frame f, String title, boolean modal,
			WrapperMetaData wrapperMetaData, BillMetaLinkedTable linkedTable, BillMetaBillMgt billMgt) {
		// The modal parameter is not read; true is passed here in every case.
		super(f, title, true);
		panel = new TransferFieldPanel(this, wrapperMetaData, linkedTable, billMgt);
		this.setContentPane(panel);
		this.setSize(836, 627);
		this.setResizable(true);
	}
}
