/*
 * A modal dialog for entering a dictionary source and a filter condition, with confirm and cancel
 * buttons. An outer FormLayout puts the three sections in rows 2, 4 and 6, between 5px gap rows
 * and gap columns. The dialog itself is handed to ConfirmEditListener and DialogCancelListener4.
 * The package-level fields dictSource, filterCondition and confirmed are not set here, so they
 * start as "", "" and false.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * 字典来源窗口
 *
 */
public final class DictPropertyDialog extends JCentererDialog{
	private JPanel contentPanel = null;
	JTextField dictSourceField = null;
	JTextField filterField = null;
	//字典来源
	String dictSource = "";
	//过滤条件
	String filterCondition = "";
	//是否确定
	boolean confirmed = false;
	
	public DictPropertyDialog(Frame parent){
		super(parent,"设置字典属性",true);
		this.contentPanel = new JPanel();
		// Odd rows and the outer columns are 5px gaps, and the sections sit in column 2 at rows 2,
		// 4 and 6.
		FormLayout formLayout = new FormLayout("fill:5px:none,fill:pref:none,fill:5px:none","fill:5px:none,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:5px:none,fill:pref:grow,fill:5px:none");
		this.contentPanel.setLayout(formLayout);
		
		//字典来源
		{
			JPanel panel = new JPanel();
			// The label gets an 80px column and the field a fixed 150px column after a 5px gap.
			panel.setLayout(new FormLayout("fill:80px:none,fill:5px:none,fill:150px:none","fill:30:none"));
			JLabel label = new JLabel("字典来源");
			
			// The 150px fill cell sets the field's laid-out width.
			this.dictSourceField = new JTextField(225);
			panel.add(label,new CellConstraints(1,1,1,1));
			panel.add(this.dictSourceField,new CellConstraints(3,1,1,1));
			this.contentPanel.add(panel,new CellConstraints(2,2,1,1));
		}
		
		//过滤条件
		{
			JPanel panel = new JPanel();
			panel.setLayout(new FormLayout("fill:80px:none,fill:5px:none,fill:150px:none","fill:30:none"));
			JLabel label = new JLabel("过滤条件");
			
			this.filterField = new JTextField(225);
			panel.add(label,new CellConstraints(1,1,1,1));
			panel.add(this.filterField,new CellConstraints(3,1,1,1));
			this.contentPanel.add(panel,new CellConstraints(2,4,1,1));
		}
		
		//确定和取消
		{
			JPanel panel = new JPanel();
			// The leading grow column takes the spare width, which pushes both 80px buttons to the
			// right.
			panel.setLayout(new FormLayout("fill:pref:grow,fill:80px:none,fill:5px:none,fill:80px:none","fill:30px:none"));
			JButton confirmButton = new JButton("确定");
			confirmButton.setPreferredSize(new Dimension(50,30));
			confirmButton.setSize( new Dimension(50,30));
			confirmButton.addActionListener(new ConfirmEditListener(this));
			panel.add(confirmButton,new CellConstraints(2,1,1,1));
			
			JButton cancelButton = new JButton("取消");
			cancelButton.setPreferredSize(new Dimension(50,30));
			cancelButton.setSize( new Dimension(50,30));
			cancelButton.addActionListener(new DialogCancelListener4(this));
			panel.add(cancelButton,new CellConstraints(4,1,1,1));
			
			this.contentPanel.add(panel,new CellConstraints(2,6,1,1));
		}
		
		//设置布局
		this.setContentPane(this.contentPanel);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		// pack resizes the window to its preferred size, so it replaces the 320x180 set here.
		this.setSize(320,180);
		this.pack();
	}
	
	

	
}
