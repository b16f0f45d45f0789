/*
 * Builds a fixed-size dialog that lets the user pick one edge key from the bill metadata's edge
 * collection. The constructor lays out a label and a combo box on a FormLayout grid and fills the
 * combo from getEdgeKeys. Callers read the chosen item from the public relationCombo field after
 * the OK or Cancel handler hides the dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaEdge;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 下推关系导入Dialog.
 */
public final class ImportRelationDialog extends CustomDialog2 {

	public JComboBox relationCombo;

	public ImportRelationDialog(Window owner, Dialog.ModalityType modalityType) {
		super(owner, modalityType);

		this.setTitle("下推关系导入");
		JPanel panel = new JPanel();

		this.setSize(380, 110);
		putToCenterScreen(this);

		// Only row 2 and columns 1 and 3 hold widgets; the other rows and column 2 are spacing,
		// and the 60+5+295 pixel width fits in the 380-pixel dialog.
		FormLayout layout = new FormLayout("60px,5px,295px",// 3列
				"10px,30px,10px,30px");// 4行
		panel.setLayout(layout);

		panel.add(new JLabel("下推列表", JLabel.RIGHT), new CellConstraints(1, 2, 1, 1));

		relationCombo = new JComboBox(getEdgeKeys());
		panel.add(relationCombo, new CellConstraints(3, 2, 1, 1));
		this.setContentPanel(panel);

		this.setResizable(false);
	}

	/**
	 * Copies each edge Key in collection order, so combo index i matches edge i; an empty
	 * collection gives an empty combo.
	 */
	private static String[] getEdgeKeys() {
		BillMetaData meta = BillUIHelp.getBillMetaData();
		int count = meta.MetaEdgeCollection.Count();
		String[] keys = new String[count];
		for (int i = 0; i < count; i++) {
			BillMetaEdge edge = meta.MetaEdgeCollection.Item(i);
			keys[i] = edge.Key;
		}
		return keys;
	}

	@Override
	public final void okButtonActionPerformed(ActionEvent e) {
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}

	@Override
	public final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}
}
