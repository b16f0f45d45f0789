/*
 * Dialog that lists the dictionary-type tables from the bill metadata in a combo box, each entry
 * pairing the table's caption with its key. The combo is filled once, in the constructor. The
 * CreateSwimLaneNodeCmd passed in is kept in callback, and the OK button gets an
 * OkButtonSelectionListener built on this dialog. Both OK and cancel hide the dialog after the
 * base class handler runs.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.dialog.CustomDialog2;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public  final class DictionarySelectDialog extends CustomDialog2 {
	
	JComboBox dictCombo;
	
	CreateSwimLaneNodeCmd callback = null;
	
	public DictionarySelectDialog(Window frame, Dialog.ModalityType modal, CreateSwimLaneNodeCmd swimLaneCallback) {
        super(frame, modal);
        this.setTitle("选择字典");
        JPanel content = new JPanel();
        this.setSize(380, 110);
        CustomDialog2.putToCenterScreen(this);
        // Columns are a 60px label, a 5px gap and a 295px combo; the label and combo share row 2,
        // between 10px spacer rows.
        content.setLayout(new FormLayout("60px,5px,295px", "10px,30px,10px,30px"));
        content.add(new JLabel("字典列表", SwingConstants.RIGHT), new CellConstraints(1, 2, 1, 1));
        this.dictCombo = new JComboBox();
        content.add(this.dictCombo, new CellConstraints(3, 2, 1, 1));
        this.loadDictionaries();
        this.setContentPanel(content);       
        this.setResizable(false);
        this.callback = swimLaneCallback;
        this.okButton.addActionListener(new OkButtonSelectionListener(this));
    }
	
	private void loadDictionaries() {
		BillMetaData meta = BillUIHelp.getBillMetaData();
		// Tables appear in the iteration order of the MetaTables map values.
		Iterator iterator = meta.MetaTables.values().iterator();

        while(true) {
            BillMetaTable mt;
            // The inner loop skips every table that is not a dictionary; the only exit is the
            // return when the iterator runs out.
            do {
                if(!iterator.hasNext()) {
                    return;
                }

                mt = (BillMetaTable)iterator.next();
            } while(mt.TableType != EBillTableType.ebttDictionary);

            this.dictCombo.addItem(new NamedValue2(this, mt.Caption, mt.getKey()));
        }
    }

	public  final void okButtonActionPerformed(ActionEvent e) {
		super.okButtonActionPerformed(e);
		this.setVisible(false);
	}

	public  final void cancelButtonActionPerformed(ActionEvent e) {
		super.cancelButtonActionPerformed(e);
		this.setVisible(false);
	}
}
