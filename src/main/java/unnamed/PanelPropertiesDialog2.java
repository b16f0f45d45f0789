/*
 * Modal dialog for two settings of a bill form panel: a template check box and a
 * related-configuration text field, both filled from the panel when the dialog is built.
 * FormLayout places a content panel above a right-aligned button row, and pack sizes the dialog
 * before resizing is turned off. The confirm and cancel listeners each receive this dialog; the
 * public templateFlag, confirmed and configValue fields keep their defaults in this constructor.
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

public final class PanelPropertiesDialog2 extends JCentererDialog {
	private IBillFormPanel billFormPanel = null;
	JCheckBox templateBox = null;
	JTextField relationConfigField = null;
	public boolean templateFlag = false;
	public boolean confirmed = false;
	public String configValue = "";


	/**
	 * The panel must be a BillFormPanel, because the constructor casts it to read dirty2 and
	 * caption; any other IBillFormPanel throws ClassCastException.
	 */
	public PanelPropertiesDialog2(Frame frame, IBillFormPanel panel) {
		super(frame, "面板属性设置", true);
		this.billFormPanel = panel;

		// One 250px column, with a 60px content row above a preferred-height button row.
		this.setLayout(new FormLayout("fill:250px:none", "fill:60px:none,fill:pref:none"));
		JPanel jpCenter = new JPanel();
		jpCenter.setLayout(new FormLayout("fill:4px:none,fill:80px:none,fill:4px:none,fill:0px:grow,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none"));
		this.templateBox = new JCheckBox("是否模板");
		// The check box spans columns 2 to 4, across the label column, its gap and the growing
		// field column.
		jpCenter.add(this.templateBox, new CellConstraints(2, 2, 3, 1));
		jpCenter.add(new JLabel("关联配置"), new CellConstraints(2, 4, 1, 1));
		this.relationConfigField = new JTextField();
		jpCenter.add(this.relationConfigField, new CellConstraints(4, 4, 1, 1));
		JPanel jpSouth = new JPanel();
		// The growing first column takes the spare width, pushing both buttons to the right edge.
		jpSouth.setLayout(new FormLayout("fill:0px:grow,fill:pref:none,fill:4px:none,fill:pref:none,fill:4px:none", "fill:4px:none,fill:pref:none,fill:4px:none"));
		JButton jbtCommit = new JButton("确实");
		jpSouth.add(jbtCommit, new CellConstraints(2, 2, 1, 1));
		JButton jbtCancel = new JButton("取消");
		jpSouth.add(jbtCancel, new CellConstraints(4, 2, 1, 1));
		jbtCommit.addActionListener(new ConfirmListener7(this));
		jbtCancel.addActionListener(new CancelListener12(this));
		this.add(jpCenter, new CellConstraints(1, 1, 1, 1));
		this.add(jpSouth, new CellConstraints(1, 2, 1, 1));
		// The check box starts from the panel's dirty2 flag and the text field from its caption.
		this.templateBox.setSelected(((BillFormPanel) this.billFormPanel).dirty2);
		this.relationConfigField.setText(((BillFormPanel) this.billFormPanel).caption);
		this.pack();
		this.setResizable(false);
	}
}
