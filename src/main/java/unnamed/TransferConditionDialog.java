/*
 * Modal dialog for entering an identifier and choosing a transfer condition between a source box
 * and a target box. The condition list holds one ValueLabel for each status in the metadata's
 * status collection. The key field is prefilled with the source box's text, with New appended when
 * a copy is being created. OK and Cancel are wired to IdentifierOkListener and
 * DialogCloseListener2, and each is given this dialog.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.billmeta.BillMetaStatusCollection;
import com.vellelia.myerp.billmeta.WrapperMetaData;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class TransferConditionDialog extends JCentererDialog {
	
	private WrapperMetaData metaData = null;
	
	private RoundedBoxNode sourceMeta = null;
	
	RoundedBoxNode targetMeta = null;
	
	private boolean newCopy = false;
	
	JTextField keyField = null;
	
	JComboBox conditionBox = null;
	
	String key = null;
	
	boolean confirmed = false;
	
	String conditionKey = null;
	
	String conditionCaption = null;
	
	public TransferConditionDialog(Frame frame, WrapperMetaData metaData, String title, ConnectorEdge ce, RoundedBoxNode sourceBox, RoundedBoxNode targetMeta, boolean newCopy) {
		super(frame,title,true);
		this.metaData = metaData;
		this.sourceMeta = sourceBox;
		this.targetMeta = targetMeta;
		this.newCopy = newCopy;
		
		JPanel contentPanel = new JPanel();
		// The columns are 4px gaps around a label column of preferred width and a growing field
		// column; the rows alternate 4px gaps with three rows of preferred height for the key, the
		// condition and the note.
		contentPanel.setLayout(new FormLayout("fill:4px:none,fill:pref:none,fill:4px:none,fill:0px:grow,fill:4px:none",
							   "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));

		contentPanel.add(new JLabel("标识"), new CellConstraints(2, 2, 1, 1));
		keyField = new JTextField();
		contentPanel.add(keyField, new CellConstraints(4, 2, 1, 1));
		contentPanel.add(new JLabel("迁移条件"), new CellConstraints(2, 4, 1, 1));
		
		conditionBox = new JComboBox();
		BillMetaStatusCollection metaStatus = metaData.getMetaStatusCollection();
		for(BillMetaStatus status: metaStatus) {
			// Each item keeps the status key as its value, shows the caption followed by the key,
			// and carries the status object.
			ValueLabel vl = new ValueLabel(status.Key,(status.Caption + " " + status.Key), status);
			conditionBox.addItem(vl);
		}
		
		contentPanel.add(conditionBox, new CellConstraints(4, 4, 1, 1));	
			// The note spans three columns, from column 2 to column 4, in row 6.
			contentPanel.add(new JLabel("线上的迁移条件只有1.6以上版本的平台中支持"), new CellConstraints(2, 6,3,1));
		JPanel buttonPanel = new JPanel();
		// A growing leading column with an 80px base pushes OK and Cancel to the right.
		buttonPanel.setLayout(new FormLayout("fill:80px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none",
											"fill:4px:none,fill:pref:none,fill:4px:none"));
		
		JButton okBtn = new JButton("确定");
		okBtn.addActionListener(new IdentifierOkListener(this));
		buttonPanel.add(okBtn, new CellConstraints(2, 2, 1, 1));
		
		JButton cancelBtn = new JButton("取消");
		cancelBtn.addActionListener(new DialogCloseListener2(this));
		buttonPanel.add(cancelBtn, new CellConstraints(4, 2, 1, 1));
		
		this.setLayout(new FormLayout("fill:0px:grow",
				  "fill:pref:none,fill:pref:none"));
		this.add(contentPanel, new CellConstraints(1, 1, 1, 1));
		this.add(buttonPanel, new CellConstraints(1, 2, 1, 1));
		
		if (newCopy) {
			keyField.setText(sourceMeta.getText() + "New");
		} else {
			keyField.setText(sourceMeta.getText());
		}
		// The dialog is given a fixed size of 300 by 150 pixels once its layout is built.
		this.setSize(300, 150);
	}
}
