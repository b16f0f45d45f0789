/*
 * A modal dialog for editing the default look and double-click action of polygons, stored in
 * public fields of the PolygonTemplateDialog that opens it. The constructor copies the owner's
 * current values into controls across three tabs. It also fills the layer list from a database
 * query and the module list from the linked table's metadata. OK writes every control back into
 * the owner's fields and repaints the owner's canvas, while Cancel only hides the dialog. Between
 * those, the radio buttons switch which double-click controls are enabled, the module combo fills
 * the read-only key field, and clicking a colour swatch opens a colour chooser.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * The dialog is its own listener for the buttons, radios and module combo and for clicks on the
 * three colour panels, so each handler tells events apart by comparing the event source with the
 * fields.
 */
public final class PolygonDefaultsDialog extends JDialog implements ActionListener,ItemListener, MouseListener {
	// 组件
	private JPanel bgColorPanel = new JPanel();
	private JPanel borderColorPanel = new JPanel();
	private JSpinner borderWidthSpinner;
	private JSpinner angleSpinner;
	
	private JTextField displayTextField = new JTextField();
	private JPanel fontColorPanel = new JPanel();
	private JTextField keyField = new JTextField();
	private JScrollPane formulaScrollPane=new JScrollPane();
	private JTextArea formulaArea=new JTextArea();

	private JComboBox fontNameBox;
	private JComboBox fontSizeBox;
	private JComboBox horizontalAlignBox;
	private JComboBox verticalAlignBox;
	private JComboBox graphBox;
	private JComboBox moduleBox;


	private JCheckBox boldBox = new JCheckBox("粗体");
	private JCheckBox italicBox = new JCheckBox("斜体");
	private JRadioButton pictureRadio = new JRadioButton("打开图片");
	private JRadioButton moduleRadio = new JRadioButton("打开模块或表单");
	private JRadioButton formulaRadio = new JRadioButton("执行公式");
	/**
	 * Runs parallel to moduleBox's items, so the key at index i belongs to the caption at index i;
	 * index 0 is the empty string that pairs with the blank first entry.
	 */
	private Vector keyList = new Vector();
	private JButton templateButton=new JButton("模板");
	
	private JButton okButton = new JButton("确定(O)");
	private JButton cancelButton = new JButton("取消(C)");
	
	// 在此对话框中使用的模板对象
	private PolygonTemplateDialog owner;
	
	// 对话框构造函数
	public PolygonDefaultsDialog(JDialog parent) {
		super(parent);
		
		// The parent must be a PolygonTemplateDialog, or this cast throws ClassCastException
		// before any control is built.
		owner = (PolygonTemplateDialog) parent;
		
		setResizable(false);
		setModal(true);
		setTitle("多边形模板默认属性设置");
		// Places the dialog flush against the parent's right edge at the same top, with a fixed
		// 200 by 432 size that matches the non-resizable setting.
		setBounds((parent.getLocation().x + parent.getWidth()),
				parent.getLocation().y, 200, 432);
		setLayout(new BorderLayout());
		
		// 选项卡区
		JTabbedPane tabbedPane = new JTabbedPane();
		add(tabbedPane, BorderLayout.CENTER);
		
		// 创建各选项卡面板
		JPanel basicPage = new JPanel();
		JPanel doubleClickPage = new JPanel();
		JPanel rotatePage = new JPanel();
		tabbedPane.addTab("基本属性", basicPage);
		tabbedPane.addTab("双击执行", doubleClickPage);
		tabbedPane.addTab("旋转", rotatePage);
		
		// 创建图形样式面板以及文本样式面板
		JPanel shapePanel = new JPanel();
		JPanel textPanel = new JPanel();
		basicPage.setLayout(new BorderLayout());
		basicPage.add(shapePanel, BorderLayout.NORTH);
		basicPage.add(textPanel, BorderLayout.CENTER);
		
		// 创建标签面板和输入面板
		JPanel shapeLabelPanel = new JPanel();
		JPanel shapeInputPanel = new JPanel();
		shapePanel.setLayout(new BorderLayout());
		shapePanel.setBorder(new TitledBorder("图形样式"));
		shapePanel.add(shapeLabelPanel, BorderLayout.WEST);
		shapePanel.add(shapeInputPanel, BorderLayout.CENTER);
		shapeLabelPanel.setLayout(new GridLayout(3, 1, 10, 10));
		shapeInputPanel.setLayout(new GridLayout(3, 1, 10, 10));
		JLabel bgColorLabel = new JLabel("  背景颜色  ", SwingConstants.CENTER);
		JLabel borderColorLabel = new JLabel("边框颜色", SwingConstants.CENTER);
		JLabel borderWidthLabel = new JLabel("边框粗细", SwingConstants.CENTER);
		shapeLabelPanel.add(bgColorLabel);
		shapeInputPanel.add(bgColorPanel);
		bgColorPanel.setBackground(owner.bgColor);
		bgColorPanel.setBorder(new TitledBorder(""));
		bgColorPanel.addMouseListener(this);
		shapeLabelPanel.add(borderColorLabel);
		shapeInputPanel.add(borderColorPanel);
		borderColorPanel.setBackground(owner.borderColor);
		borderColorPanel.setBorder(new TitledBorder(""));
		borderColorPanel.addMouseListener(this);
		shapeLabelPanel.add(borderWidthLabel);

		// The model starts at 2 and steps by 1 between 1 and 100; the next lines replace the start
		// value with the owner's current stroke width.
		SpinnerNumberModel borderWidthModel = new SpinnerNumberModel(2, 1,
				100, 1);
		borderWidthSpinner = new JSpinner(borderWidthModel);
		shapeInputPanel.add(borderWidthSpinner);
		borderWidthSpinner.setValue(owner.getStrokeWidth());
		
		// 创建标签面板和输入面板
		JPanel textLabelPanel = new JPanel();
		JPanel textInputPanel = new JPanel();
		textPanel.setLayout(new BorderLayout());
		textPanel.setBorder(new TitledBorder("文本样式"));
		textPanel.add(textLabelPanel, BorderLayout.WEST);
		textPanel.add(textInputPanel, BorderLayout.CENTER);
		textLabelPanel.setLayout(new GridLayout(7, 1, 10, 10));
		textInputPanel.setLayout(new GridLayout(7, 1, 10, 10));
		JLabel displayTextLabel = new JLabel("  显示文字  ", SwingConstants.CENTER);
		JLabel fontNameLabel = new JLabel("字体", SwingConstants.CENTER);
		JLabel fontSizeLabel = new JLabel("字体大小", SwingConstants.CENTER);
		JLabel fontStyleLabel = new JLabel("字形", SwingConstants.CENTER);
		JLabel fontColorLabel = new JLabel("字体颜色", SwingConstants.CENTER);
		JLabel hAlignLabel = new JLabel("水平对齐", SwingConstants.CENTER);
		JLabel vAlignLabel = new JLabel("垂直对齐", SwingConstants.CENTER);

		textLabelPanel.add(displayTextLabel);
		textInputPanel.add(displayTextField);
		displayTextField.setText(owner.text);
		textLabelPanel.add(fontNameLabel);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
	    String[] s_FontName = ge.getAvailableFontFamilyNames();  //获取本地字体名称
	    fontNameBox = new JComboBox(s_FontName);
		fontNameBox.setSelectedItem(owner.font.getFamily());
		textInputPanel.add(fontNameBox);
		textLabelPanel.add(fontSizeLabel);
		// The items are the strings "0" to "62", so a size's index equals its value; for a
		// 12-point font, setSelectedIndex(12) shows "12". A font size of 63 or more is outside the
		// list, and JComboBox.setSelectedIndex throws for it.
		String[] fontSize = new String[63];
		for(int i = 0; i < fontSize.length; i++){
			fontSize[i]=Integer.toString(i);
		}
		fontSizeBox = new JComboBox(fontSize);
		fontSizeBox.setSelectedIndex(owner.font.getSize());
		textInputPanel.add(fontSizeBox);
		textLabelPanel.add(fontStyleLabel);
		JPanel styleButtonsPanel = new JPanel();
		styleButtonsPanel.setLayout(new GridLayout(1, 2));
		styleButtonsPanel.add(boldBox);
		styleButtonsPanel.add(italicBox);
		
		// Font style values are bit flags, with PLAIN 0, BOLD 1 and ITALIC 2, so 3 is bold plus
		// italic; any other value leaves both boxes unchecked.
		switch(owner.font.getStyle()){
			case 0:
				boldBox.setSelected(false);
				italicBox.setSelected(false);
				break;
			case 1:
				boldBox.setSelected(true);
				italicBox.setSelected(false);
				break;
			case 2:
				boldBox.setSelected(false);
				italicBox.setSelected(true);
				break;
			case 3:
				boldBox.setSelected(true);
				italicBox.setSelected(true);
				break;
		}
		textInputPanel.add(styleButtonsPanel);
		textLabelPanel.add(fontColorLabel);
		textInputPanel.add(fontColorPanel);
		fontColorPanel.setBackground(owner.fontColor);
		fontColorPanel.setBorder(new TitledBorder(""));
		fontColorPanel.addMouseListener(this);
		textLabelPanel.add(hAlignLabel);
		// The selected index itself is stored as hAlign, and the same goes for vAlign below, so
		// the owner's values must lie between 0 and 4.
		horizontalAlignBox = new JComboBox(new String[] {"居中","居左","居右","左方","右方"});
		textInputPanel.add(horizontalAlignBox);
		horizontalAlignBox.setSelectedIndex(owner.hAlign);
		textLabelPanel.add(vAlignLabel);
		verticalAlignBox = new JComboBox(new String[] {"居中","居上","居下","上方","下方"});
		textInputPanel.add(verticalAlignBox);
		verticalAlignBox.setSelectedIndex(owner.vAlign);
		
		//设置双击执行选项卡组件动作
		doubleClickPage.setLayout(null);
		
		//设置单选按钮
		ButtonGroup buttonGroup = new ButtonGroup();
		// The double-click tab uses a null layout, so every component there needs explicit bounds.
		doubleClickPage.add(pictureRadio);
		buttonGroup.add(pictureRadio);
		pictureRadio.addActionListener(this);
		pictureRadio.setBounds(10, 10, 100, 25);
		
		JLabel graphNameLabel = new JLabel("图层名称");
		doubleClickPage.add(graphNameLabel);
		graphNameLabel.setBounds(24, 40, 80, 25);
		
		Vector graphName=new Vector();
		// The leading blank entry means "no layer"; the radio handler resets to index 0 when the
		// module action is chosen.
		graphName.add("");
		BKRowSet rowset = null;
		try{
			// Layer names are read in gcode order; on SQLException the stack trace is printed and
			// the list keeps the blank entry plus any rows read before the failure.
			rowset = BillMidLib.MBillContext_DBQuery("select gname,gcode from PLAN_GRAPHLIST order by gcode",GeometryUtil.env);
			rowset.bkFirst();
			while(!rowset.bkIsAfterLast()){
				graphName.add(rowset.bkGetString("gname"));
				rowset.bkNext();
			}
		}catch(SQLException sqlException){
			sqlException.printStackTrace();
		}
		
		String[] graphNameS=new String[graphName.size()];
		for(int i=0;i<graphName.size();i++){
			graphNameS[i]=graphName.get(i).toString();
		}
		graphBox = new JComboBox(graphNameS);
		doubleClickPage.add(graphBox);
		graphBox.setBounds(85, 40, 100, 25);
		
		doubleClickPage.add(moduleRadio);
		buttonGroup.add(moduleRadio);
		moduleRadio.addActionListener(this);
		moduleRadio.setBounds(10, 70, 150, 25);
		
		JLabel moduleLabel = new JLabel("模块");
		doubleClickPage.add(moduleLabel);
		moduleLabel.setBounds(25, 100,  50, 25);
		
		Vector moduleName=new Vector();
		moduleName.add("");
		keyList.add("");
		// Only tables whose type is Dictionary, Bill or View are offered, and each caption and its
		// key are appended together, which keeps moduleName and keyList aligned.
		BillMetaData tableList=GeometryUtil.linkedTable.getParentMetaData();  
		for(int i=0;i<tableList.MetaTables.Count();i++){
			 if(tableList.MetaTables.Item(i).TableType.toString().equals("Dictionary")
					 ||tableList.MetaTables.Item(i).TableType.toString().equals("Bill")
					 ||tableList.MetaTables.Item(i).TableType.toString().equals("View")){
				 moduleName.add(tableList.MetaTables.Item(i).Caption);
				 keyList.add(tableList.MetaTables.Item(i).Key);
			 }
		}
		
		String[] moduleNameS=new String[moduleName.size()];
		for(int i=0;i<moduleName.size();i++){
			moduleNameS[i]=moduleName.get(i).toString();
		}
		moduleBox = new JComboBox(moduleNameS);

		doubleClickPage.add(moduleBox);
		moduleBox.setBounds(85, 100, 100, 25);
		// Later selection changes, both the restore below and the radio resets, fire
		// itemStateChanged and so rewrite keyField.
		moduleBox.addItemListener(this);

		JLabel keyLabel = new JLabel("对应key");
		doubleClickPage.add(keyLabel);
		keyLabel.setBounds(25, 130,  50, 25);
		
		doubleClickPage.add(keyField);
		keyField.setBounds(85, 130,  100, 25);
		// The key field is disabled, so its text comes only from itemStateChanged or from the
		// owner's clickKey.
		keyField.setEnabled(false);

		doubleClickPage.add(formulaRadio);
		formulaRadio.setBounds(10, 160,  80, 25);
		buttonGroup.add(formulaRadio);
		formulaRadio.addActionListener(this);
		
		doubleClickPage.add(templateButton);
		templateButton.setBounds(125, 160, 60, 22);
		templateButton.addActionListener(this);
		
		doubleClickPage.add(formulaScrollPane);
		formulaScrollPane.setBounds(25, 190, 160, 100);
		formulaScrollPane.setViewportView(formulaArea);
		formulaArea.setLineWrap(true);

		// 根据所属对话框中的数据设置各控件
		if(owner.clickMode==0){
			pictureRadio.setSelected(true);
			graphBox.setEnabled(true);
			// On this non-editable combo, a name that is not in the list leaves the blank first
			// entry selected.
			graphBox.setSelectedItem(owner.clickText);
			moduleBox.setEnabled(false);
			keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
			templateButton.setEnabled(false);
			formulaArea.setEnabled(false);
			formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
			formulaArea.setBackground(doubleClickPage.getBackground());
		}
		else if(owner.clickMode==1){
			moduleRadio.setSelected(true);
			graphBox.setEnabled(false);
			moduleBox.setEnabled(true);
			keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
			// Looks up the stored key in keyList and selects the caption at the same index; with
			// duplicate keys the last match wins. The selection fires itemStateChanged, and then
			// keyField is set to clickKey directly anyway.
			for(int i=0;i<keyList.size();i++){
				if(keyList.get(i).toString().toString().equals(owner.clickKey)){
					moduleBox.setSelectedItem(moduleName.get(i).toString());
				}
			}
			keyField.setText(owner.clickKey);
			templateButton.setEnabled(false);
			formulaArea.setEnabled(false);
			formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
			formulaArea.setBackground(doubleClickPage.getBackground());
		}
		else{
			formulaRadio.setSelected(true);
			graphBox.setEnabled(false);
			moduleBox.setEnabled(false);
			keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
			templateButton.setEnabled(true);
			formulaArea.setEnabled(true);
			formulaArea.setText(owner.clickText);
			formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
			formulaArea.setBackground(Color.white);
		}
		
		//构造旋转选项卡组件
		JPanel anglePanel = new JPanel();
		rotatePage.setLayout(new BorderLayout());
		rotatePage.add(anglePanel, BorderLayout.NORTH);
		anglePanel.setLayout(new BorderLayout());
		anglePanel.setBorder(new TitledBorder("旋转角度"));
		anglePanel.add(new JLabel("  角度  "),BorderLayout.WEST);
		
		// The angle runs from -360 to 360 in steps of 0.1, and its starting 0.0 is replaced by the
		// owner's theta.
		SpinnerNumberModel angleModel = new SpinnerNumberModel(0.0, -360.0, 360.0, 0.1);
		angleSpinner = new JSpinner(angleModel);
		anglePanel.add(angleSpinner, BorderLayout.CENTER);
		angleSpinner.setValue(owner.theta);
		
		
		// 创建底部面板和按钮面板
		JPanel bottomPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setBorder(new TitledBorder(""));
		bottomPanel.setLayout(new BorderLayout());
		bottomPanel.add(buttonPanel,BorderLayout.EAST);
		buttonPanel.setLayout(new GridLayout(1, 2, 5, 5));
		buttonPanel.add(okButton);
		// The mnemonics let Alt+O confirm and Alt+C cancel.
		okButton.setMnemonic(KeyEvent.VK_O);
		buttonPanel.add(cancelButton);
		cancelButton.setMnemonic(KeyEvent.VK_C);

		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
	}
	
	// 事件处理函数
	public final void actionPerformed(ActionEvent e) {
		// 单击确定按钮之后使用参数关闭对话框
		if (e.getSource() == okButton) {
			// Colours are taken from the swatch backgrounds rather than kept in separate fields.
			owner.bgColor = bgColorPanel.getBackground();
			owner.borderColor = borderColorPanel.getBackground();
			owner.fontColor=fontColorPanel.getBackground();
			
			// Turns the two check boxes back into Font style flags, the reverse of the
			// constructor's switch; for example, bold only gives 1 and both boxes give 3, and with
			// neither checked the style stays 0.
			int style=0;
			if((boldBox.isSelected()==true)&&(italicBox.isSelected()==false)){
				style=1;
			}
			else if((boldBox.isSelected()==false)&&(italicBox.isSelected()==true)){
				style=2;
			}
			else if((boldBox.isSelected()==true)&&(italicBox.isSelected()==true)){
				style=3;
			}
			// The size uses the selected index, which equals the shown number because the items
			// are "0" to "62".
			owner.font = new Font(fontNameBox.getSelectedItem().toString(),style,fontSizeBox.getSelectedIndex());
			owner.text = displayTextField.getText();

			// Converts the spinner value through its string form into an integer stroke width.
			owner.stroke = new BasicStroke(Integer.parseInt(borderWidthSpinner.getValue().toString()));
			owner.hAlign=horizontalAlignBox.getSelectedIndex();
			owner.vAlign=verticalAlignBox.getSelectedIndex();

			// The picture mode keeps the owner's old clickKey, while the module and formula modes
			// each clear the field they do not use.
			if(pictureRadio.isSelected()==true){
				owner.clickMode=0;
				owner.clickText=graphBox.getSelectedItem().toString();
			}
			else if(moduleRadio.isSelected()==true){
				owner.clickMode=1;
				owner.clickKey=keyField.getText();
				owner.clickText="";
			}
			else if(formulaRadio.isSelected()==true){
				owner.clickMode=2;
				owner.clickText=formulaArea.getText();
				owner.clickKey="";
			}
			
			// The angle spinner holds a Double, so its string form parses straight back into
			// theta.
			owner.theta = Double.parseDouble(angleSpinner.getValue().toString());
			
			// The dialog is hidden rather than disposed, so it keeps its control values;
			// repainting the owner's canvas then draws with the new defaults.
			setVisible(false);
			owner.canvas.repaint();
		} else if (e.getSource() == cancelButton) {
			setVisible(false);
		}
		else if (e.getSource()==templateButton){
			// Opens CyclostyleDialog over this dialog, passing the formula text area and the value
			// 2.
			CyclostyleDialog cyclostyle = new CyclostyleDialog(this,null,formulaArea,2);
			cyclostyle.setVisible(true);
		}
		else if(e.getSource()==pictureRadio||e.getSource()==moduleRadio||e.getSource()==formulaRadio){
			if(pictureRadio.isSelected()==true){
				pictureRadio.setSelected(true);
				graphBox.setEnabled(true);
				moduleBox.setEnabled(false);
				// Resetting the module combo to its blank entry fires itemStateChanged, which sets
				// keyField to keyList's empty first entry.
				moduleBox.setSelectedIndex(0);
				keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
				templateButton.setEnabled(false);
				formulaArea.setEnabled(false);
				formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
				formulaArea.setBackground(this.getBackground());
				// Switching to the picture or module action throws away any formula text already
				// typed.
				formulaArea.setText("");
			}
			else if(moduleRadio.isSelected()==true){
				moduleRadio.setSelected(true);
				graphBox.setEnabled(false);
				graphBox.setSelectedIndex(0);
				moduleBox.setEnabled(true);
				keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
				templateButton.setEnabled(false);
				formulaArea.setEnabled(false);
				formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
				formulaArea.setBackground(this.getBackground());
				formulaArea.setText("");
			}
			else if(formulaRadio.isSelected()==true){
				// Choosing the formula action disables both combos but keeps their current
				// selections.
				graphBox.setEnabled(false);
				moduleBox.setEnabled(false);
				keyField.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.lightGray));
				templateButton.setEnabled(true);
				formulaArea.setEnabled(true);
				formulaScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, Color.darkGray));
				formulaArea.setBackground(Color.white);
			}
		}
	}
	
	public final void itemStateChanged(ItemEvent e){
		// Maps the combo's selected index straight into keyList, which relies on the two lists
		// staying aligned; the method runs for both the deselect and the select event of one
		// change and writes the same text each time.
		keyField.setText(keyList.get(moduleBox.getSelectedIndex()).toString());
	}
	
	// 鼠标事件处理函数（为了使颜色按钮有效）
	public final void mouseClicked(MouseEvent e) {
		// Each swatch opens a chooser seeded with its current colour; a null result from
		// cancelling leaves the colour unchanged.
		if (e.getSource() == bgColorPanel) {
			Color temp = JColorChooser.showDialog(this, "背景颜色修改",
					bgColorPanel.getBackground());
			if(temp != null)
				bgColorPanel.setBackground(temp);
		}else if(e.getSource() == borderColorPanel){
			Color temp = JColorChooser.showDialog(this, "边框颜色修改",
					borderColorPanel.getBackground());
			if(temp != null)
				borderColorPanel.setBackground(temp);
		}else if(e.getSource() == fontColorPanel){
			Color temp = JColorChooser.showDialog(this, "字体颜色修改",
					fontColorPanel.getBackground());
			if(temp != null)
				fontColorPanel.setBackground(temp);
		}
	}
	
	/**
	 * These are empty because MouseListener requires them and only clicks are handled.
	 */
	public final void mousePressed(MouseEvent e) {
	}
	public final void mouseReleased(MouseEvent e) {
	}
	public final void mouseEntered(MouseEvent e) {
	}
	public final void mouseExited(MouseEvent e) {
	}
}
