/*
 * Modal dialog that imports bill data into an existing BillViewer from Excel or XML files. The
 * constructor builds the format radio buttons first, because the format panel reuses them, then
 * lays out the format panel, two option check boxes, the file list and the button row. The file
 * chooser adds one check box per chosen file to importFiles. When the import button is released,
 * cmdImport reads the selected format and the ticked files. Excel paths are handed together to
 * ExcelExportImportUtil, while each XML file is parsed into a BillImportTable whose header and
 * detail values are written field by field.
 */
package com.vellelia.myerp.billui.io;

import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.billmeta.importexport.BillData;
import com.vellelia.myerp.billmeta.importexport.BillDataItem;
import com.vellelia.myerp.billmeta.importexport.BillDataRow;
import com.vellelia.myerp.billmeta.importexport.BillDtlDataItem;
import com.vellelia.myerp.billmeta.importexport.BillImportData;
import com.vellelia.myerp.billmeta.importexport.BillImportTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.common.EnumItemMatchMask;
import com.vellelia.myerp.common.ui.JOptionPaneEx;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.itemservice.IDictionary;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BillImportForm extends JDialog {
	private static final long serialVersionUID = 1L;

	private JPanel mainPanel;

	/**
	 * The two format choices share one ButtonGroup, and each carries its format code through
	 * setValue; the chooser and cmdImport both scan this array to find the selected one.
	 */
	private RadioButton[] Radios;	
	
	/**
	 * Format codes stored on the radio buttons; only EXCEL and XML are assigned to a button.
	 */
	private static final int EXCEL = 0;
	private static final int WORD = 1;
	
	private static final int XML = 2;
	
	private ButtonGroup group = new ButtonGroup();
	
	private BillViewer billViewer;
	/**
	 * Starts from the constructor argument but is overwritten from the check box on every Excel
	 * import.
	 */
	private boolean checkUIRule = true;
	//单据导入是否触发字段联动
	private boolean bRunTriggers  = false;
	
	private boolean isStop = false;
	
	private ExcelExportImportUtil excelExportImportTool = new ExcelExportImportUtil();
	
	public BillImportForm(BillViewer oViewer,  boolean checkUIRule){
		super();
		billViewer = oViewer;
		this.checkUIRule = checkUIRule;
		
		// initButton must run before initPanel, since getFileTypePanel adds Radios[0] and
		// Radios[1] and needs the array filled.
		initButton();
	
		initPanel();
		
		setTitle("单据导入");
		
		setSize(new Dimension(420, 500));
		
		this.setContentPane(mainPanel);
		
		setLocation(200, 100);
		
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);	
		
		setResizable(false);
		
		this.setModal(true);
		
		// The dialog is modal, so this call does not return until the dialog is disposed by import
		// or cancel.
		setVisible(true);  
	}
	
	private void initPanel(){
		mainPanel = new JPanel();
		// The middle 400px column sits between 5px margins; rows 2, 4, 5 and 6 hold the format,
		// options, file list and buttons, and only the file list row (pref:grow) stretches.
		mainPanel.setLayout(new FormLayout("fill:5px:none,fill:400px:none,fill:5px:none","fill:5px:none,fill:60px:none," +
				"fill:5px:none,fill:15px:none,fill:pref:grow,fill:50px:none,fill:5px:none"));
		mainPanel.add(getFileTypePanel(), new CellConstraints(2,2,1,1));
		mainPanel.add(getCheckPanel(),new CellConstraints(2,4,1,1));
		mainPanel.add(getImportFilePanel(), new CellConstraints(2,5,1,1));		
		mainPanel.add(getButtonPanel(),new CellConstraints(2,6,1,1));
	}
	
	private void initButton(){
		Radios = new RadioButton[2];
		Radios[0] = new RadioButton("XML文档");
		Radios[0].setValue(XML);
		Radios[0].setSelected(false);
		Radios[1] = new RadioButton("EXCEL文档");
		Radios[1].setValue(EXCEL);
		// Excel is the default choice; the ButtonGroup keeps the two choices mutually exclusive
		// once both are added.
		Radios[1].setSelected(true);
		for(int i = 0; i < Radios.length; i++){
			group.add(Radios[i]);
		}
	}
	
	/**
	 * Every check box ever added stays in this list, including repeats if the same file is chosen
	 * twice; only ticked boxes are imported.
	 */
	private ArrayList<FileCheckBox> importFiles = new ArrayList<FileCheckBox>();
	
	private JPanel filesPanel = new JPanel();
	
	private JPanel getImportFilePanel(){
		JPanel importFilePanel = new JPanel();
		importFilePanel.setLayout(new FormLayout("fill:100px:none,fill:pref:grow","fill:25px:none,fill:pref:grow"));
		importFilePanel.setBorder(new TitledBorder(new EtchedBorder(), "请选择文档导入的路径"));
		
		JButton fileChooserButton = new JButton("选择文件");
		filesPanel.setBackground(Color.WHITE);
		filesPanel.setLayout(new BoxLayout(filesPanel, BoxLayout.Y_AXIS));
		fileChooserButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				try{
					JFileChooser fc = null;
					// The first selected radio decides the chooser's filter: .xls for EXCEL, .xml
					// for XML.
					for(int i = 0; i < Radios.length; i++){
						if(Radios[i].isSelected()){
							if(Radios[i].getValue() == EXCEL){
								fc= App.getStaticFileChooser(".xls","Excel");
							}else if(Radios[i].getValue() == XML){
								fc= App.getStaticFileChooser(".xml","XML");
							}
							break;
						}
					}					
					
					fc.setMultiSelectionEnabled(true);
					int ret = fc.showOpenDialog(BillImportForm.this);
					// Any return other than CANCEL_OPTION appends the chosen files after those
					// already listed.
					if (ret!=JFileChooser.CANCEL_OPTION) {
						addFileCheckBox(fc.getSelectedFiles());
					}
				}catch(Throwable ex){
					App.showErrorBox(ex);
				}
			}
		});
		importFilePanel.add(fileChooserButton,new CellConstraints(1,1,1,1));
		importFilePanel.add(new JScrollPane(filesPanel),new CellConstraints(1,2,2,1));
		return importFilePanel;
	}
	
	private void addFileCheckBox(File[] files){
		for (int i = 0; i < files.length; i++) {
			FileCheckBox checkBox = new FileCheckBox(files[i]);
			importFiles.add(checkBox);
			filesPanel.add(checkBox);
		}
		// Refreshes the panel so the newly added boxes appear in the scroll pane.
		filesPanel.updateUI();
	}
	
	private JPanel getFileTypePanel(){
		JPanel fileTypePanel = new JPanel();
		fileTypePanel.setLayout(new FormLayout("fill:pref:grow,fill:pref:grow","fill:pref:grow"));
		fileTypePanel.setBorder(new TitledBorder(new EtchedBorder(),"请选择您要导入单据的文档格式"));
		fileTypePanel.add(Radios[0],new CellConstraints(1,1,1,1));
		fileTypePanel.add(Radios[1],new CellConstraints(2,1,1,1));
		return fileTypePanel;
		
	}
	
	private JPanel getCheckPanel(){
		JPanel checkPanel = new JPanel();
		// Column 1 holds the ignore-UI-errors box and column 3 the triggers box, with a 10px gap
		// between them.
		checkPanel.setLayout(new FormLayout("fill:100px:none,fill:10px:none,fill:130:none,fill:pref:grow",
				"fill:15px:none"));		
		checkPanel.add(getCheckUIRuleCheckBox(),new CellConstraints(1,1,1,1));	
		

		checkPanel.add(this.getRunTriggersCheckBox(),new CellConstraints(3,1,1,1));
		return checkPanel;
	}
	
	private JCheckBox runTriggersCheckBox = null;
	

	
	//导入时选择是否触发字段联动
	private JCheckBox getRunTriggersCheckBox(){
		// Each call replaces the field with a new box; cmdImport reads the field, so it matches
		// the box in the panel as long as this is called once.
		runTriggersCheckBox = new JCheckBox("是否触发字段联动");
		return runTriggersCheckBox;
	}
	
	private JPanel getButtonPanel(){
		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FormLayout("fill:100px:none,fill:pref:grow,fill:pref:grow,fill:5px:none,fill:pref:grow",
				"fill:30px:none"));
		buttonPanel.add(getOKBtn(), new CellConstraints(3,1,1,1));
		buttonPanel.add(getCancelBtn(), new CellConstraints(5,1,1,1));
		return buttonPanel;
	}
	
	private JCheckBox checkUIRuleCheckBox = null;
	
	private JCheckBox getCheckUIRuleCheckBox(){
		// Same pattern as the triggers box: the field must be the instance placed in the check
		// panel, because cmdImport reads its state.
		checkUIRuleCheckBox = new JCheckBox("忽略界面错误");
		return checkUIRuleCheckBox;
	}
	

	Thread t = null;	
	JButton cmdImport = null;
	private JButton getOKBtn(){
		cmdImport = new JButton("导入");
		cmdImport.setPreferredSize(new Dimension(50,30));
		cmdImport.setSize(new Dimension(50,30));
		cmdImport.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			// The import runs inside this handler on the event thread, and the dialog closes only
			// when cmdImport returns true, so it stays open after the no-file warning.
			public void mouseReleased(MouseEvent e) {
				try{				
					if(cmdImport(BillImportForm.this)){
						dispose();
					}	
				}catch(Throwable e1){
					App.showErrorBox(e1);
				}
			}
		});
		return cmdImport;
	}
	
	/**
	 * Returns false only when no file is ticked, after showing a message; otherwise it runs the
	 * import and returns true, and any exception propagates to the caller's error box.
	 */
	private boolean cmdImport(Component parentComponent)throws Throwable{
		int nRet = 0;
		int nSum=0;
		// This scan has no break, so the last selected radio wins; the ButtonGroup allows only
		// one.
		for(int i = 0; i < Radios.length; i++){
			if(Radios[i].isSelected()){
				nRet = Radios[i].getValue();
			}
		}
		for (FileCheckBox checkBox : importFiles) {
			if(checkBox.isSelected())
				nSum++;
		}
		if(nSum==0){
			JOptionPaneEx.showMessageDialog(parentComponent, "请选择要导入的文件","提示",JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Paths are collected in list order, so files import in the order they were added.
		ArrayList<String> files = new ArrayList<String>();
		for (FileCheckBox checkBox : importFiles) {
			if(checkBox.isSelected())
				files.add(checkBox.getValue().getPath());
		}
		if(files.size()>0){
			if(nRet==EXCEL){				
				// The box reads as "ignore UI errors", hence the negation: ticked means
				// checkUIRule is false.
				checkUIRule = !this.checkUIRuleCheckBox.isSelected();
				//获取用户选择的单据导入是否联动属性
				bRunTriggers = this.runTriggersCheckBox.isSelected();
				// bView is true when the viewer's table type is ebttView, and it is passed to the
				// Excel importer together with the two flags.
				boolean bView  =(billViewer.getMetaTable().TableType==EBillTableType.ebttView);
				excelExportImportTool.importBillFromExcel(billViewer, 
								files.toArray(new String[0]),
								bView, 
								checkUIRule,bRunTriggers);
			}else if(nRet==XML){
				for(String file:files){
					// try-with-resources closes each stream after its table is parsed and
					// imported, even when the import throws; such an exception stops the remaining
					// files.
					try(InputStream in = new FileInputStream(file)){
						BillImportTable importTable = new BillImportTable(in);
						// A multi-import table creates and saves a new bill for each data entry;
						// otherwise every entry is written into the current viewer.
						if(importTable.isMultImport()){
							this.pMutlImportBillFromXML(importTable);
						}else{
							this.pImportBillFromXML(importTable);
						}
					}
				}
			}
		}		
		return true;
	}
	
	/**
	 * For each import entry, a new bill is requested through UIOperation("new") on the current
	 * viewer, then filled and saved before the next entry is handled.
	 */
	private void pMutlImportBillFromXML(BillImportTable importTable) throws Throwable{
		for(BillImportData importData:importTable.ImportDataCollection.values()){
			BillViewer oViewer = billViewer.UIOperation("new");
			this.pImportData(importData, oViewer);
			//保存单据
			oViewer.UIOperation("Save");
		}
	}
	
	/**
	 * Writes header values first, then detail rows grid by grid. Field metadata comes from
	 * billViewer's document and values are set through billViewer, while dictionary lookups and
	 * formula evaluation use oViewer; on the single-bill path both are the same viewer.
	 */
	private void pImportData(BillImportData importData, BillViewer oViewer) throws Throwable{
		//单头数据导入
		BillMetaLinkedTable oTable = billViewer.getBillDoc().getMetaTable();
		BillMetaField oField = null;
		Object v = null;
		for(BillDataItem dataItem:importData.getBillDataCollection().values()){
			for(BillData data:dataItem.values()){
				v = data.getValue();
				//将项目ID依据Code转换成项目ID的值
				oField = oTable.MetaFields.Item(data.getKey());
				// Item ID fields hold a code in the file; the dictionary locates the item by its
				// CODE column across all statuses, and that result becomes the value.
				if(oField.FieldType == EBillFieldType.ebftItemID){
					IDictionary dic = oViewer.getDictionary(oField);
					v = dic.locate(v.toString(), "CODE", null, EnumItemMatchMask.eimmAllStatus);
				}else if(BillNormal.IsFormula(v.toString())){
					// For values IsFormula accepts, the first character is dropped before
					// evaluation, so only the expression after the leading marker is evaluated.
					v = oViewer.getUIExp().evaluate(v.toString().substring(1),"单据导入公式计算错误");
				}
				
				//字段赋值
				v = BillHelper.ConvertValue(v, oField);
				billViewer.setValue(oField.Key, true, true , v);
			}		
		}
		
		//单身数据导入
		for(BillDtlDataItem dtlDataItem:importData.getBillDtlDataCollection().values()){
			// Each detail item targets the grid mapped from its table index, and that grid is made
			// active before its rows are written.
			int nGrid = billViewer.getBillDoc().getMetaTable().GetGridIndexByTableIndex(dtlDataItem.getTableIndex());							
			int nFirstDataRow = billViewer.getFirstDataRow(nGrid);			
			// Appending starts after the last data row, raised to the first data row if it falls
			// below it; with a first row of 3 and a last row of 1, nRow 2 becomes 3.
			int nRow = billViewer.getLastDataRow(nGrid)+1;
			if(nRow<nFirstDataRow)
				nRow=nFirstDataRow;
			billViewer.setActiveGrid(nGrid);
			for(BillDataRow dataRow:dtlDataItem.values()){
				// Each data row advances the active row by one, so setValue writes into that row
				// of the active grid.
				billViewer.setActiveRow(nRow);
				for(BillData data:dataRow.values()){
					v = data.getValue();
					//将项目ID依据Code转换成项目ID的值
					oField = oTable.MetaFields.Item(data.getKey());
					if(oField.FieldType == EBillFieldType.ebftItemID){
						IDictionary dic = oViewer.getDictionary(oField);
						v = dic.locate(v.toString(), "CODE", null, EnumItemMatchMask.eimmAllStatus);
					}else if(BillNormal.IsFormula(v.toString())){
						v = oViewer.getUIExp().evaluate(v.toString().substring(1),"单据导入公式计算错误");
					}
					
					//字段赋值
					v = BillHelper.ConvertValue(v, oField);
					billViewer.setValue(oField.Key, true, true, v);
				}
				nRow++;
			}
		}
	}
	
	
	
	private void pImportBillFromXML(BillImportTable importTable) throws Throwable {
		for(BillImportData importData:importTable.ImportDataCollection.values()){
			this.pImportData(importData, billViewer);	
		}
	}
	
	
	
	private JButton getCancelBtn(){
		JButton cmdCancel = new JButton("取消");
		cmdCancel.setPreferredSize(new Dimension(50,30));
		cmdCancel.setSize(new Dimension(50,30));
		cmdCancel.addMouseListener(new MouseListener(){
			public void mouseClicked(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mousePressed(MouseEvent e) {}
			public void mouseReleased(MouseEvent e) {
				// When an import thread is set and alive, waits until isStop becomes true and
				// shows a stopped message before the dialog closes.
				if(t!= null){
					if(t.isAlive()){
						while(!isStop){
							System.out.println("alive");
						}
						System.out.println("dead");
						JOptionPaneEx.showMessageDialog(null ,App.t("导入已终止。"), App.t("提示"), JOptionPane.INFORMATION_MESSAGE);
					}	
				}
				cmdImport.setEnabled(true);
				BillImportForm.this.dispose();				
			}
		});
		return cmdCancel;
	}
}
