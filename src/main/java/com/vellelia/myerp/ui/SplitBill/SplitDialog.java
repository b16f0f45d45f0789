/*
 * Modal dialog that collects how to split the active grid: a numeric column to split, the
 * pasteable columns not to copy, a proposal, a split parameter, and either a rounding mode or a
 * row number. The constructor stores the caller's SplitBillObject, builds the form, then shows the
 * dialog, so setVisible blocks until OK or Cancel disposes it. OK writes the choices into that
 * same SplitBillObject. Callers check getSplit to learn whether OK was pressed before reading
 * getSplitObject.
 */
package com.vellelia.myerp.ui.SplitBill;

import com.vellelia.myerp.billform.tool.EditorCheckListComboBox;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class  SplitDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel mainPanel;
    private JComboBox txtProposal;  //选择拆分方案
    private JTextField txtSplit;    //拆分比例  整数或小数
    private JTextField txtSpecificallySplitType;
    private JComboBox txtSplitType;
    private JLabel lbProposal;//标签－拆分方式
    private JLabel lbSplit;  //标签－拆份比例
    private JLabel lbSplitType;//标签--拆分类型（负查）
    private JLabel lbSpecificallySplitType;//标签--指定行拆分
    private JLabel lbSplitFld;  //标签--拆分字段
    private JComboBox txtSplitFld; //下拉--拆分字段
    private SplitBillObject splObject;
    private JLabel lbExcludeFlds;    
    private EditorCheckListComboBox txtExcludeFlds;
    /**
     * Set true only by OK and false by Cancel. getSplit exposes it after the modal dialog returns.
     */
    private boolean flag = false;
    
    private static final String SPLITSEPARATOR = ";";
    private static final String SPLITCOLON = ":";
    
    /**
     * Tracks the selection state of the exclude list, keyed by grid column index as added in init.
     */
    private SplitExcludeFldItem fldItem;
    /**
     * Maps a position in txtSplitFld to a field key. Positions count only integer and decimal
     * columns, so they can differ from grid column indexes.
     */
    private HashMap<Integer, String> splitFldMap = new HashMap<Integer, String>();
    
	/**
	 * 加载下拉列表和初始化label
	 */
	private void initUI(){

    	   // Order matters: OK stores index + 1 as the proposal number, and the proposal listener
    	   // treats index 2 (fixed value) specially.
    	   String[] items = {"1.按比例拆分", "2.等比拆分", "3.定值拆分"};
    	   
    	   txtProposal = new JComboBox<String>(items);
    	   txtSplit = new JTextField();
    	   // OK stores the index + 1 as sSplitType, so the second item gives 2, the
    	   // fill-difference mode SplitEquivalence checks for.
    	   String[] typeItems = {"1.近值拆分", "2.补差拆分"};
		
    	   txtSplitType = new JComboBox<String>(typeItems);
    	   txtSpecificallySplitType = new JTextField();
           
           txtSplitFld = new JComboBox<String>();
           
           txtExcludeFlds = EditorCheckListComboBox.newInstance(null, null, false);
           
           lbSplitFld = new JLabel("拆分字段");
           lbExcludeFlds = new JLabel("不复制字段");
    	   lbProposal = new JLabel("拆分方案");
           lbSplit = new JLabel("拆分比例");
           lbSplitType = new JLabel("拆分格式");
           lbSpecificallySplitType = new JLabel("拆分行");
	}
	
	/**
	 * Builds the form from the column fields of the viewer's active grid and wires every listener.
	 * The listeners write into splObject, which the constructor sets first.
	 */
	private  void init(BillViewer viewer) {
		mainPanel = new JPanel();
		
		initUI();
		 
	    // Seven columns with labels in column 2 (100px) and inputs spanning columns 4–6. The
	    // twelve rows put the controls in rows 2, 4, 6, 8 and 10, with 5px gaps between them, and
	    // the buttons in row 12.
	    mainPanel.setLayout(new FormLayout("fill:10px:none,fill:100px:none,fill:10px:none,fill:130px:none,fill:10px:none,fill:130px:none,fill:20px:none", 
	    		"fill:10px:none,fill:20px:none,fill:5px:none,fill:20px:none,fill:5px:none,fill:20px:none,fill:5px:none,fill:20px:none,fill:5px:none,fill:20px:none,fill:20px:none,fill:20px:none"));
	    
	    BillMetaLinkedTable oTbl = viewer.getBillDoc().getMetaTable();
	    int index = 0;
	    ArrayList<BillMetaField> fields = oTbl.getUIGrid(viewer.getActiveGrid()).getColFields();
	    
	    // Only integer and decimal columns are offered for splitting. For grid columns [text, int,
	    // decimal], combo item 0 maps to column 1's key and item 1 to column 2's key.
	    for(int i = 0; i < fields.size(); i++){
	    	if((fields.get(i).FieldType == EBillFieldType.ebftInt) || (fields.get(i).FieldType == EBillFieldType.ebftDecimal)){
	    		txtSplitFld.addItem(fields.get(i).Caption);
	    		splitFldMap.put(index, fields.get(i).getKey());
	    		index++;
	    	}
	    }
	    
	    fldItem = new SplitExcludeFldItem();
	    // Only pasteable columns enter the exclude list, each stored in fldItem under its grid
	    // column index i.
	    for(int i = 0; i < fields.size(); i++){
	    	if(fields.get(i).CanPaste ){
	    		fldItem.addItem(i, fields.get(i));
	    		txtExcludeFlds.addItem(i + "",fields.get(i).Caption);
	    	}
	    }
	    
	    txtExcludeFlds.addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
		    	// Each action toggles the entry at the combo's selected index. It then rebuilds
		    	// the display text from every selected entry, joining captions with ';' and keys
		    	// with ':'.
		    	fldItem.setSelected(txtExcludeFlds.getSelectedIndex());
		    	String value = "";
		    	String key = "";
		    	for(int i = 0; i < fldItem.size(); i++){
		    		if(!fldItem.isSelected(i)) continue;
		    		
		    		value +=fldItem.getFldCaption(i).Caption + SPLITSEPARATOR;
		    		key +=fldItem.getFldCaption(i).Key + SPLITCOLON;
		    	}
		    	// Drops the trailing separator. For example, selecting captions A and B with keys
		    	// a and b gives the display "A;B" and fldKeys "a:b". With nothing selected, both
		    	// stay empty.
		    	key = key.length() > 0 ? key.substring(0, key.length() - 1) : key;
		    	fldItem.setFldKeys(key);
		    	value = value.length() > 0 ? value.substring(0, value.length() - 1) : value;
		    	txtExcludeFlds.getEditor().setItem(value);
		    }
		});

	    mainPanel.add(lbSplitFld, new CellConstraints(2, 2, 1, 1));
	    mainPanel.add(txtSplitFld, new CellConstraints(4, 2, 3, 1));
	    mainPanel.add(lbExcludeFlds, new CellConstraints(2, 4, 1, 1));
	    mainPanel.add(txtExcludeFlds, new CellConstraints(4, 4, 3, 1));
	    
	    mainPanel.add(lbProposal, new CellConstraints(2, 6, 1, 1));
	    mainPanel.add(txtProposal, new CellConstraints(4, 6, 3, 1));
	    mainPanel.add(lbSplit, new CellConstraints(2, 8, 1, 1));
	    mainPanel.add(txtSplit, new CellConstraints(4, 8, 3, 1));
	    mainPanel.add(lbSplitType, new CellConstraints(2, 10, 1, 1));
	    mainPanel.add(txtSplitType, new CellConstraints(4, 10, 3, 1));
	    // These share cells (2,10) and (4,10) with the split-type controls, and only one pair is
	    // visible at a time. The proposal listener swaps them.
	    mainPanel.add(lbSpecificallySplitType, new CellConstraints(2, 10, 1, 1));
	    lbSpecificallySplitType.setVisible(false);
	    mainPanel.add(txtSpecificallySplitType, new CellConstraints(4, 10, 3, 1));
	    txtSpecificallySplitType.setVisible(false);
	    
	     txtProposal.addActionListener(new ActionListener() {
				
			
				public void actionPerformed(ActionEvent e) {
					// Index 2 is the fixed-value proposal. For it, a typed row number replaces the
					// rounding-mode choice.
					if(txtProposal.getSelectedIndex() == 2){
						lbSplitType.setVisible(false);
						txtSplitType.setVisible(false);
						lbSpecificallySplitType.setVisible(true);
						txtSpecificallySplitType.setVisible(true);
					}else{
					
					lbSplitType.setVisible(true);
					txtSplitType.setVisible(true);
					lbSpecificallySplitType.setVisible(false);
					txtSpecificallySplitType.setVisible(false);
					}
				}
			});
			
		    JButton btnOK = new JButton("确定");
		    btnOK.setMnemonic('O'); 
		    btnOK.addActionListener(new ActionListener() {

					
					public void actionPerformed(ActionEvent e) {
						// OK sets true and Cancel sets false. Closing the window any other way
						// leaves the last value, which starts as false.
						flag = true;
						String splitFld = "";
						// With no numeric columns the index is -1, so the map lookup yields null
						// and null is stored as the split field.
						int  selectIndex = txtSplitFld.getSelectedIndex();//获取拆分字段的索引
						splitFld  = splitFldMap.get(selectIndex);//找到选择索引对应的Key
						String value = fldItem.getFldKeys();
						int proposal = txtProposal.getSelectedIndex() + 1;
						String split = txtSplit.getText();
						int SplitType = 0;
						// Proposal 3 stores the typed row number in sSplitType in place of a mode.
						// Other proposals store mode 1 or 2.
						if(proposal != 3){
							SplitType = txtSplitType.getSelectedIndex() + 1;
						}else{
							SplitType = VariantConvertor.toInt(txtSpecificallySplitType.getText());
						}
						splObject.setsSplitFlds(splitFld);
				    	splObject.setsExcludeFlds(value);
				    	splObject.setsProposal(proposal);
				    	splObject.setsSplit(split);
				    	splObject.setsSplitType(SplitType);
				    	// Disposing ends the blocking setVisible call in the constructor, and
				    	// control returns to the caller.
				    	dispose();
				   
					}
				});
		    
		    mainPanel.add(btnOK, new CellConstraints(4, 12, 1, 1));
		    
		    JButton btnCancel = new JButton("取消");
		    btnCancel.setMnemonic('C'); 
	        btnCancel.addActionListener(new ActionListener() {
	    				
		
					public void actionPerformed(ActionEvent e) {
						flag = false;
						dispose();
					}
				});
	           
	        mainPanel.add(btnCancel, new CellConstraints(6, 12, 1, 1));
	        
	        this.setContentPane(mainPanel);
	}
	public boolean getSplit(){
		return flag;
	}
	public 	SplitBillObject getSplitObject() {
   	   return this.splObject;
      }
	
	/**
	 * Returns only after the dialog closes. By then splObject holds the user's choices if OK was
	 * pressed.
	 */
	public SplitDialog(BillViewer  viewer,SplitBillObject object) throws SQLException{
 
		 splObject = object;
		 init(viewer);
		 
		 this.setSize(450, 210); //设置窗口大小
		 Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();  
		 int width=this.getWidth();  
	     int height=this.getHeight();  
	     // Centres the window. On a 1920×1080 screen the 450×210 dialog lands at x = 960 − 225 =
	     // 735 and y = 540 − 105 = 435.
	     this.setBounds((screensize.width/2)-(width/2), (screensize.height/2)-(height/2), width, height);  

	     this.setResizable(false);
	     // Modality must be set before setVisible so that showing the dialog blocks the
	     // constructor.
	     this.setModal(true);// 设置为模式窗口。
	   	 this.setVisible(true);
		
	}	
}
