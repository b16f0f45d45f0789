/*
 * Modal dialog for choosing a page size: the default A4, one of five preset sizes, or a custom
 * width and height in 0.1 mm units, plus a landscape check box. The constructor builds a
 * FormLayout grid and wires the radio buttons and the OK and Cancel buttons to listener classes.
 * It then loads the current size from the owning print settings dialog, reading the printer paper
 * fields in mode 1 or the template paper fields in mode 0. Last, it calls updateEnabledState to
 * match the enabled controls to the selected button. The fields are package-visible, so the
 * listener classes can read them.
 */
package unnamed;

import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.printvo.PrintDesignPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public final class PageSizeDialog extends JCentererDialog
		{
/**
 * The owning print settings dialog, whose paper width, height and orientation fields seed the
 * controls.
 */
PrintSettingsDialog settings=null;
private PrintDesignPane printPane=null;
/**
 * 1 reads the printer paper fields and 0 reads the template fields; any other value keeps the
 * default-size selection.
 */
Integer pageSizeMode=-1;
JRadioButton normalSizeButton=null;
JRadioButton presetSizeButton=null;
JComboBox presetCombo=null;
JRadioButton customSizeButton=null;
JTextField xCustomField=null;
JTextField yCustomField=null;
JCheckBox landscapeBox=null;
     
	public PageSizeDialog(PrintSettingsDialog owner, int sizeMode) {
		super((Frame)null,App.t("页面大小设置"), true);
		settings=owner;
		printPane=owner.designPane;
		printPane.getTable();
		pageSizeMode=sizeMode;
		
		ButtonGroup modeButtonGroup=new ButtonGroup();

		//用于对Dialog内组件进行布局的布局管理器实例
		FormLayout flayout;

		//主容器
		Container c;
				
		(c=this.getContentPane()).setLayout(flayout=new FormLayout("fill:5px:none, fill:pref:none","fill:pref:none, fill:5px:none, fill:pref:none, fill:pref:none,fill:5px:none, fill:pref:none, fill:pref:none"));

		// Content pane grid: column 1 is a 5px margin and column 2 holds the content. Rows 1, 3,
		// 4, 6 and 7 hold the default, preset, landscape, custom and button panels, and rows 2 and
		// 5 are 5px spacers.
		JPanel jpnl;
		(jpnl=new JPanel()).setLayout(new FormLayout("fill:pref:none","fill:pref:none, fill:pref:none"));
		(normalSizeButton=new JRadioButton(App.t("使用默认纸张大小"))).addActionListener(new RefreshActionListener3(this));
		// This is the starting selection; the loading code below may move it to another button.
		normalSizeButton.setSelected(true);
		jpnl.add(normalSizeButton,new CellConstraints(1,1,1,1));
		jpnl.add(new JLabel("    A4: 2100*2970(0.1mm)"),new CellConstraints(1,2,1,1));		
		c.add(jpnl, new CellConstraints(2,1,1,1));

		(jpnl=new JPanel()).setLayout(new FormLayout("fill:pref:none","fill:pref:none, fill:pref:none"));
		(presetSizeButton=new JRadioButton(App.t("使用预定义纸张大小"))).addActionListener(new DialogRefreshListener(this));
		jpnl.add(presetSizeButton,new CellConstraints(1,1,1,1));
		// Combo indices 0 to 4 are A3, A4, A5, B4 and B5, and the loading code picks entries by
		// these indices. An A4 size selects the default button instead of index 1.
		presetCombo=new JComboBox();
		presetCombo.addItem("A3: 2970*4200(0.1mm)");
		presetCombo.addItem("A4: 2100*2970(0.1mm)");
		presetCombo.addItem("A5: 1480*2100(0.1mm)");
		presetCombo.addItem("B4: 2500*3540(0.1mm)");
		presetCombo.addItem("B5: 1820*2570(0.1mm)");
		jpnl.add(presetCombo,new CellConstraints(1,2,1,1));
		c.add(jpnl, new CellConstraints(2,3,1,1));

		(jpnl=new JPanel()).setLayout(new FormLayout("fill:pref:none","fill:pref:none"));
		landscapeBox=new JCheckBox(App.t("横向")+"（"+App.t("默认为纵向")+"）");
		jpnl.add(landscapeBox,new CellConstraints(1,1,1,1));
		c.add(jpnl, new CellConstraints(2,4,1,1));
		
		(jpnl=new JPanel()).setLayout(new FormLayout("fill:pref:none","fill:pref:none, fill:pref:none, fill:pref:none"));
		(customSizeButton=new JRadioButton(App.t("使用自定义纸张大小"))).addActionListener(new ClosePanelActionListener(this));
		jpnl.add(customSizeButton,new CellConstraints(1,1,1,1));
		
		JPanel interiorPnl;
		(interiorPnl=new JPanel()).setLayout(new FormLayout("fill:pref:none, fill:pref:none","fill:pref:none"));
		interiorPnl.add(new JLabel("x:(0.1mm)  "),new CellConstraints(1,1,1,1));
		// Each field is 8 columns wide; the fields start empty and get text only for a custom
		// size.
		xCustomField=new JTextField(8);
		interiorPnl.add(xCustomField, new CellConstraints(2,1,1,1));
		jpnl.add(interiorPnl,new CellConstraints(1,2,1,1));

		(interiorPnl=new JPanel()).setLayout(new FormLayout("fill:pref:none, fill:pref:none","fill:pref:none"));
		interiorPnl.add(new JLabel("y:(0.1mm)  "),new CellConstraints(1,1,1,1));
		yCustomField=new JTextField(8);
		interiorPnl.add(yCustomField, new CellConstraints(2,1,1,1));
		jpnl.add(interiorPnl,new CellConstraints(1,3,1,1));		
		c.add(jpnl, new CellConstraints(2,6,1,1));

		(jpnl=new JPanel()).setLayout(new FlowLayout(FlowLayout.RIGHT));
		JButton dialogButton;
		(dialogButton=new JButton(App.t("确定"))).addActionListener(new SizeDialogOkListener(this));
		dialogButton.setToolTipText("Save and exit");
		JButton closeButton;
		(closeButton=new JButton(App.t("取消"))).addActionListener(new DialogCloseListener6(this));
		closeButton.setToolTipText("Exit without save");
		jpnl.add(dialogButton);
		jpnl.add(closeButton);
		c.add(jpnl, new CellConstraints(2,7,1,1));
		
		// Grouping the three buttons makes selecting one deselect the others.
		modeButtonGroup.add(normalSizeButton);
		modeButtonGroup.add(presetSizeButton);
		modeButtonGroup.add(customSizeButton);
		
		this.setSize(190,290);
		this.setResizable(false);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// 根据页面设置，加载当前的纸张大小配置信息，并显示之（纸张大小分：传统和打印机配置2种）
		Integer horizontal;
		Integer xSize;
		Integer ySize;
		// The settings' width, height and orientation must be non-null, because comparing them
		// with int literals unboxes them.
		if (pageSizeMode==1)
		{
			xSize=settings.printerPaperWidth;
			ySize=settings.printerPaperHeight;
			horizontal=settings.horizontal;
			// Orientation 1 means landscape, and any other value is treated as portrait.
			if (horizontal==1)
				this.landscapeBox.setSelected(true);//横向时
			else
				this.landscapeBox.setSelected(false);//纵向
			
			// Only exact width and height pairs match. For example, 2100x2970 selects the default
			// button and 1480x2100 selects preset index 2 (A5). A swapped pair such as 2970x2100
			// matches nothing and falls through to custom.
			if (xSize==2100&&ySize==2970)
				this.normalSizeButton.setSelected(true);
			else if (xSize==2970&&ySize==4200)
			{this.presetSizeButton.setSelected(true);
			this.presetCombo.setSelectedIndex(0);}
		    else if (xSize==1480&&ySize==2100)
		    {this.presetSizeButton.setSelected(true);
		    this.presetCombo.setSelectedIndex(2);}
    	    else if (xSize==2500&&ySize==3540)
    	    {this.presetSizeButton.setSelected(true);
    	    this.presetCombo.setSelectedIndex(3);}
		    else if (xSize==1820&&ySize==2570)
		    {this.presetSizeButton.setSelected(true);
		    this.presetCombo.setSelectedIndex(4);}
	        else 
	        {this.customSizeButton.setSelected(true);
	        this.xCustomField.setText(xSize.toString());
	        this.yCustomField.setText(ySize.toString());}
	    }
	    else if (pageSizeMode==0)
	    {
		    // Mode 0 follows the same steps as mode 1 but reads the template paper size and
		    // orientation.
		    xSize=settings.paperWidth;
		    ySize=settings.paperHeight;
		    horizontal=settings.templateHorizontal;
		    if (horizontal==1)
				this.landscapeBox.setSelected(true);//横向时
			else
				this.landscapeBox.setSelected(false);//纵向
		    
        	if (xSize==2100&&ySize==2970)
			this.normalSizeButton.setSelected(true);
		    else if (xSize==2970&&ySize==4200)
		    {this.presetSizeButton.setSelected(true);
		    this.presetCombo.setSelectedIndex(0);}
		    else if (xSize==1480&&ySize==2100)
		    {this.presetSizeButton.setSelected(true);
		    this.presetCombo.setSelectedIndex(2);}
	        else if (xSize==2500&&ySize==3540)
	        {this.presetSizeButton.setSelected(true);
	        this.presetCombo.setSelectedIndex(3);}
	        else if (xSize==1820&&ySize==2570)
	    	{this.presetSizeButton.setSelected(true);
	    	this.presetCombo.setSelectedIndex(4);}
		    else
		    {this.customSizeButton.setSelected(true);
		    this.xCustomField.setText(xSize.toString());
		    this.yCustomField.setText(ySize.toString());}
	    }
	        //UI各组件可编辑与否
	        updateEnabledState();
}

//更新组件可编辑或锁定状态，实现单选项启用其它项不可选之效
   void updateEnabledState()
	{
		// The preset list is enabled only while the preset button is selected, and the x and y
		// fields only while the custom button is selected. The landscape box stays enabled
		// whichever button is selected.
		if (this.presetSizeButton.isSelected())
			this.presetCombo.setEnabled(true);
		else
			this.presetCombo.setEnabled(false);
		if (this.customSizeButton.isSelected())
		{
			this.xCustomField.setEnabled(true);
			this.yCustomField.setEnabled(true);
			this.landscapeBox.setEnabled(true);
		}
		else
		{
			this.xCustomField.setEnabled(false);
			this.yCustomField.setEnabled(false);
			this.landscapeBox.setEnabled(true);			
		}
	}
}
