/*
 * Modal dialog with two combo boxes for picking the bill's initial status key and its completed
 * status key. Both boxes are filled with the same keys from the design-time metadata's status
 * collection and preselected with the values currently stored in BillDesignSetting. The confirm
 * button hands the dialog to SaveStatusListener and the cancel button to CloseDialogListener2; the
 * boxes are package-visible fields. Layout uses JGoodies FormLayout grids: the input panel, a
 * separator and a right-aligned button row, framed by 5px margins.
 */
package unnamed;

import com.vellelia.myerp.billdesign.base.BillDesignSetting;
import com.vellelia.myerp.billmeta.BillMetaStatus;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

/**
 * 单据状态对话框
 */
public final class ConfigSettingsDialog extends JCentererDialog
{
	/**
	 * 单据初始状态选择框
	 */
	JComboBox initStatusBox = null;
	
	/**
	 * 单据完成状态选择框
	 */
	JComboBox auditedStatusBox = null;
	
	/**
	 * 构造对话框
	 */
	public ConfigSettingsDialog(JFrame owner){
		// Modal dialog with an empty title.
		super(owner, "", true);
									
		// 设置布局		
		FormLayout formLayout = new FormLayout(
				                      "fill:5px:none,fill:pref:grow,fill:5px:none",  
									  "fill:5px:none,fill:80px:none,fill:5px:none,fill:25px:none");
		
		// One CellConstraints instance serves every add call; each xy call resets its cell before
		// the component is added.
		CellConstraints cc = new CellConstraints();
		this.setLayout(formLayout);
		
		
		// 输入面板
		JPanel inputPanel = new JPanel();
		FormLayout inputLayout = new FormLayout(
				                       "fill:100px:grow,fill:15px:none,fill:150px:grow",
									   "fill:25px:none,fill:15px:none,fill:25px:none");
									
		// 单据初始状态
		inputPanel.setLayout(inputLayout);
		initStatusBox = this.createStatusBox();
		// If the stored key is not among the items the selection does not change, so the first key
		// added stays selected.
		initStatusBox.setSelectedItem(BillDesignSetting.getInitStatus());
		inputPanel.add(new JLabel("单据初始状态标志："), cc.xy(1, 1));
		inputPanel.add(initStatusBox, cc.xy(3, 1));
		
		// 单据完成状态
		auditedStatusBox = this.createStatusBox();
		auditedStatusBox.setSelectedItem(BillDesignSetting.getAuditedStatus());
		inputPanel.add(new JLabel("单据完成状态标志："), cc.xy(1, 3));
		inputPanel.add(auditedStatusBox, cc.xy(3, 3));
		
		// Rows 2, 3 and 4 of the outer grid hold the input panel, the separator and the buttons;
		// row 1 and the outer columns are 5px margins.
		this.add(inputPanel, cc.xy(2, 2));
		this.add(new JSeparator(JSeparator.HORIZONTAL), cc.xy(2, 3));

		//---------
		// 按钮
		JPanel buttonPanel = new JPanel();
		// The leading growing column of width 0 takes all spare space, pushing both 60px buttons
		// to the right edge.
		FormLayout buttonLayout = new FormLayout("fill:0px:grow,fill:60px:none,"
												+"fill:5px:none,fill:60px:none",
												"fill:25px:none");
		buttonPanel.setLayout(buttonLayout);
		JButton b = new JButton("确定");
		b.addActionListener(new SaveStatusListener(this));
		buttonPanel.add(b, cc.xy(2, 1));
		b = new JButton("取消");
		b.addActionListener(new CloseDialogListener2(this));
		buttonPanel.add(b, cc.xy(4, 1));
		this.add(buttonPanel, cc.xy(2, 4));
		
		//----------
		// 设置其他
		this.setSize(320, 150);
		// Size is fixed at 320 by 150 pixels to fit the two rows and the buttons.
		this.setResizable(false);
		
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);		
	}
	
	/**
	 * 创建状态选择框
	 */
	private JComboBox createStatusBox(){
		JComboBox box = new JComboBox();	
		Iterator keys = this.getStatusKeys();
		while(keys.hasNext()){
			box.addItem(keys.next());
		}
		return box;
	}
	
	/**
	 * 获取所有状态标志
	 */
	private static Iterator getStatusKeys(){
		ArrayList keys = new ArrayList();
		// The raw collection is cast to Iterable to walk it; only each status's Key is kept, in
		// collection order, so both boxes list the same keys in the same order.
		for(BillMetaStatus status : (Iterable<BillMetaStatus>)BillDesignSetting.getMetaData().getStatusCollection())
			keys.add(status.Key);
		
		return keys.iterator();
	}
}
