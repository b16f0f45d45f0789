/*
 * On a menu action, looks up the meta table named by the clicked element's text and shows
 * LinkedTableDialog for it inside the enclosing Frame. On confirmation it marks the owner dirty
 * and runs a BillMetaTableRenameCmd built from the chosen TableMetaInfo through the owner's
 * command manager.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.WrapperMetaData;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * 迁移表属性
 * 
 */
final class MigrateTablePropsListener implements ActionListener {

	private BillMetaGraphController owner;

	MigrateTablePropsListener(BillMetaGraphController owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		DrawableItem drawableItem = this.owner.clickedElement;
		// Null when the owner is not inside a Frame; the dialog then gets a null owner.
		Frame containerFrame = (Frame) SwingUtilities.getAncestorOfClass(Frame.class,
				this.owner);
		BillMetaTable billMetaTable = this.owner.metaData
				.getMetaTable(drawableItem.getText());
		LinkedTableDialog frm;
		(frm = new LinkedTableDialog(containerFrame, "迁移表属性",
				this.owner.metaData, billMetaTable)).setVisible(true);
		if (frm.confirmed) {
			this.owner.dirty = true;
			TableMetaInfo tableMetaInfo = frm.selection;
			WrapperMetaData wrapperMetaData = this.owner.metaData;
			BillMetaTableRenameCmd billMetaTableRenameCmd = new BillMetaTableRenameCmd(
					wrapperMetaData, tableMetaInfo,
					((BillFormContext) this.owner).formContext, drawableItem.getText());
			this.owner.cmdManager.execute(billMetaTableRenameCmd,
					this.owner);
		}
	}

}
