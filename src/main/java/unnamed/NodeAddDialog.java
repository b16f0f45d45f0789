/*
 * Modal dialog for adding a node to a BillMenuTree. A MenuItemEditPanel fills the top of a
 * vertical split pane, and accept and cancel buttons fill the bottom. Accept goes to
 * AddMenuItemListener and cancel to DisposeListener4, each given this dialog. When the tree's
 * current item is not the object getAllMenu returns, row 6, column 1 of the edit table becomes a
 * label preset to that item's SubSysCode.
 */
package unnamed;

import com.vellelia.myerp.common.EControlType;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

public final class NodeAddDialog extends JDialog {

	MenuItemEditPanel formPanel = null;//修改字段的面板

	// 包含所有字段,按钮属于同一个spiltPane，并按两部分分开
	private JPanel buttonPanel = new JPanel();
	private JSplitPane splitPane = null;

	BillMenuTree node = null;

	public NodeAddDialog(Frame parent, BillMenuTree node) {
		// The parent argument is not passed on: super gets a null owner, and setLocation below
		// places the dialog.
		super((Frame) null, "新增节点", true);
		this.node = node;
		this.setLayout(new FormLayout("fill:pref:grow", "fill:pref:grow"));
		formPanel = new MenuItemEditPanel(this.node, true);
		
		if(node.getCurrentItem()!=node.getAllMenu()) 
		{
			formPanel.tableModel.setCellInternalType(6, 1, EControlType.etLABEL);
			formPanel.tableModel.setValueAt(node.getCurrentItem().SubSysCode, 6, 1);			
		}
					

		// 按钮面板
		JButton acceptButton = new JButton("确定");
		JButton cancelButton = new JButton("取消");
		buttonPanel.add(acceptButton);
		buttonPanel.add(cancelButton);
		acceptButton.addActionListener(new AddMenuItemListener(this));
		cancelButton.addActionListener(new DisposeListener4(this));
		
		//分离
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,formPanel,buttonPanel);
		splitPane.setDividerLocation(250);		
		splitPane.setDividerSize(10);
		splitPane.setOneTouchExpandable(true);
		this.add(splitPane, new CellConstraints(1, 1, 1, 1));
		
		this.setContentPane(splitPane);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setResizable(true);
		this.setSize(700, 350);
		this.setLocation(200, 200);
	}

}
