/*
 * Modal, fixed-size dialog for a bill panel's title properties. A BorderStylePropPane built for
 * the given panel sits at cell (2,2), with padding columns and rows around it. Below it, at (2,4),
 * a separator sits above confirm and cancel buttons. Confirm goes to ConfirmListener6 and cancel
 * to CancelListener9, each given this dialog.
 */
package unnamed;

import com.vellelia.myerp.billdesign.bill.prop.BasePanelPropPane;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public final class TitlePropertyDialog extends JCentererDialog {

	/**
	 * Starts true, and nothing in this class changes it.
	 */
	public Boolean accepted = true;
	public BasePanelPropPane propPane = null;
	private IBillFormPanel billPanel = null;
	
	public TitlePropertyDialog(Frame parent,IBillFormPanel billPanel) {
		super(parent, "面板标题属性设置", true);

		this.billPanel = billPanel;
		
		this.setLayout(new FormLayout("fill:10px:none,fill:pref:none,fill:10px:none,",
				"fill:10px:none,fill:pref:grow,fill:8px:none,fill:pref:none"));

		propPane = new BorderStylePropPane(this.billPanel);
		this.add(propPane.toComponent(), new CellConstraints(2, 2, 1, 1));
		
		JPanel buttonPanel = new JPanel();
		buttonPanel
				.setLayout(new FormLayout("fill:pref:grow,fill:76px:none,fill:6px:none,fill:76px:none", "fill:10px:none,fill:19px:none,fill:9px:none"));
		buttonPanel.add(new JSeparator(), new CellConstraints(1, 1, 4, 1));
		JButton confirm = new JButton("确认(O)");
		confirm.addActionListener(new ConfirmListener6(this));
		buttonPanel.add(confirm, new CellConstraints(2, 2, 1, 1));		
		JButton guestButton = new JButton("取消(C)");
		guestButton.addActionListener(new CancelListener9(this));
		buttonPanel.add(guestButton, new CellConstraints(4, 2, 1, 1));		
		this.add(buttonPanel, new CellConstraints(2, 4, 1, 1));

		// pack sizes the dialog to the preferred sizes of the property pane and button row before
		// resizing is turned off.
		this.pack();
		this.setResizable(false);
	}
}
