package unnamed;

import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.ui.JCentererDialog;

import java.awt.Frame;

/**
 * Hosts a BillTableDialogPanel, which edits the migrate fields of a management table. After the
 * dialog closes, panel.dirty tells whether it was confirmed and panel.table holds the result.
 */
final class BillMetaDialog2 extends JCentererDialog {
	BillTableDialogPanel panel = null;

	BillMetaDialog2(Frame owner, String title, boolean modal, WrapperMetaData metaData, BillMetaLinkedTable table,
			BillMetaBillMgt billMgt) {
		super(owner, title, modal);
		this.panel = new BillTableDialogPanel(this, metaData, table, billMgt);
		this.setContentPane(this.panel);
		this.setSize(1000, 650);
	}
}
