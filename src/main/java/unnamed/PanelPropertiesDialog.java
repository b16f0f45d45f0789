/*
 * Builds a modal dialog that shows a panel's dirty2 flag in a check box and its caption in a text
 * field, with OK and Cancel buttons whose listeners receive this dialog. The panel must be a
 * BillFormPanel, since both values are read through a cast. The public confirmed, cancelled and
 * relatedConfig fields start as false, false and empty.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class PanelPropertiesDialog extends JCentererDialog {
	private IBillFormPanel panel = null;
	JCheckBox templateCheckBox = null;
	JTextField relatedConfigField = null;
	public boolean confirmed = false;
	public boolean cancelled = false;
	public String relatedConfig = "";

	public PanelPropertiesDialog(Frame frame, IBillFormPanel panel) {
		super(frame, "\u9762\u677f\u5c5e\u6027\u8bbe\u7f6e", true);
		this.panel = panel;
		// One 250-pixel column; the first row is a fixed 60 pixels for the fields, the second
		// takes the button bar's preferred height.
		this.setLayout(new FormLayout("fill:250px:none", "fill:60px:none,fill:pref:none"));
		JPanel v_p = new JPanel();
		// Columns 1, 3 and 5 and rows 1, 3 and 5 are 4-pixel gutters; column 2 holds the 80-pixel
		// label and column 4 grows to take the rest.
		v_p.setLayout(new FormLayout("fill:4px:none,fill:80px:none,fill:4px:none,fill:0px:grow,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
		this.templateCheckBox = new JCheckBox("\u662f\u5426\u6a21\u677f");
		// Starts at column 2 and spans columns 2 to 4, so the check box is as wide as the label
		// and field together.
		v_p.add(this.templateCheckBox, new CellConstraints(2, 2, 3, 1));
		v_p.add(new JLabel("\u5173\u8054\u914d\u7f6e"), new CellConstraints(2, 4, 1, 1));
		this.relatedConfigField = new JTextField();
		v_p.add(this.relatedConfigField, new CellConstraints(4, 4, 1, 1));
		JPanel v_buttonP = new JPanel();
		// The growing first column pushes both buttons to the right edge.
		v_buttonP.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none"));
		JButton v_okB = new JButton("\u786e\u5b9e");
		v_buttonP.add(v_okB, new CellConstraints(2, 2, 1, 1));
		JButton v_cancelB = new JButton("\u53d6\u6d88");
		v_buttonP.add(v_cancelB, new CellConstraints(4, 2, 1, 1));
		v_okB.addActionListener(new DialogOkListener2(this));
		v_cancelB.addActionListener(new DialogCancelListener5(this));
		this.add(v_p, new CellConstraints(1, 1, 1, 1));
		this.add(v_buttonP, new CellConstraints(1, 2, 1, 1));
		// Throws ClassCastException if the panel given is any other IBillFormPanel type.
		BillFormPanel v_bfp = (BillFormPanel) this.panel;
		this.templateCheckBox.setSelected(v_bfp.dirty2);
		this.relatedConfigField.setText(v_bfp.caption);
		// Packed after the values are set so the size fits the content, then fixed.
		this.pack();
		this.setResizable(false);
	}
}
