/*
 * A page-setup dialog for editing a ReportPageInfo, with a combo of preset paper sizes plus a
 * user-defined entry, width and height fields, orientation radios, four margin fields and
 * detail-row settings. Picking a combo entry copies its size into the width and height fields.
 * setPageInfo fills every field from an existing page and selects the matching combo entry. OK
 * runs save, which parses the fields into a new ReportPageInfo kept for getReportPageInfo; Cancel
 * sets that result to null. Both dispose the dialog.
 */
package com.vellelia.myerp.billui.report;

import com.vellelia.myerp.common.ITranslator;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ReportPropertyDialog extends JCentererDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Translates a caption through the shared ITranslator when one is available, and otherwise
	 * returns the source text unchanged.
	 */
	private static String T(String source){
		ITranslator translate = ITranslator.getTranslate();
		if (translate != null) {
			return translate.T(source);
		}
		return source;
	}
	
	private  JComboBox  comboPageSize = null;
	
	private  JTextField textFieldPageWidth = null;
	private  JTextField textFieldPageHeight = null;
	
	private  JRadioButton radioPortrait = null;
	private  JRadioButton radioLandscape = null;
	private  ButtonGroup orientGroup = null;
	
	private  JTextField textFieldLeftMargin = null;
	private  JTextField textFieldRightMargin = null;
	private  JTextField textFieldTopMargin = null;
	private  JTextField textFieldBottomMargin = null;
	
	private  JCheckBox checkDynamicRow = null;
	private  JTextField textDetailRowCounts = null;
	
	/**
	 * One combo entry: a caption shown through toString, plus its own copy of a paper size.
	 */
	class SizeItem{
		public SizeItem(String caption,Dimension size,boolean userdefined) {
			this._userdefined = userdefined;
			
			// The user-defined entry ignores the caption argument and shows a fixed translated
			// caption. Presets show the name, then width*height, then the translated unit label.
			if(this._userdefined)
			{
				this._caption = T("用户自定义");
			}
			else
				this._caption = caption+":"+size.width+"*"+size.height+"("+T("0.1毫米")+")";
		
			// The size is copied because setPageInfo later resizes the user-defined entry in
			// place. That entry is built from DEFAULT_PAGE, which is ReportPageInfo.A4, so without
			// the copy the shared A4 constant itself would change.
			this._size = new Dimension(size);
		}
		
		private Dimension _size = null;
		private String _caption = null;
		
		private boolean _userdefined = false;
		public String getCaption() {
			return _caption;
		}
		
		public Dimension getSize() {
			return _size;
		}

		
		public boolean isUserDefined()
		{
			return this._userdefined;
		}
		
		public String getWidthString()
		{
			return Integer.toString(_size.width);
		}
		
		public String getHeightString()
		{
			return Integer.toString(_size.height);
		}
		
		@Override
		public String toString() {
			return this._caption;
		}

	}// end of class SizeItem
	
	/**
	 * Holds the combo items in insertion order, with the user-defined entry last; setPageInfo uses
	 * positions in this list as combo indexes.
	 */
	private ArrayList<SizeItem> arrSizeItem = new ArrayList<>();
	
	/**
	 * Records the item and returns it, so each addItem call keeps this list and the combo aligned.
	 */
	private SizeItem ADD(SizeItem item)
	{
		arrSizeItem.add(item);
		return item;
	}
	
	public ReportPropertyDialog(Frame frame)
	{
		super(frame,T("页面设置"),true);

		//页面选项
		JPanel pageSizePanel = new JPanel();
		// FormLayout specs list the columns first, then the rows, and the 10px column is a gap
		// between the width and height pairs. CellConstraints take column, row, column span and
		// row span, so the combo below spans columns 2 to 5.
		FormLayout layout1 = new FormLayout(
		"fill:80px:none," +
		"fill:100px:none," +
		"fill:10px:none," +
		"fill:80px:none,"+
		"fill:100px:none"
		,
				"fill:pref:none," +
				"fill:8px:none,"+
				"fill:pref:none"
				);
		pageSizePanel.setLayout(layout1);
		
		Border etched = BorderFactory.createEtchedBorder();
		Border titled = BorderFactory.createTitledBorder(etched,T("纸张大小"));
		
		pageSizePanel.setBorder(titled);
		JLabel label = new JLabel(T("大小:"));
		pageSizePanel.add(label,new CellConstraints(1, 1, 1,1));

		comboPageSize = new JComboBox();
		this.comboPageSize.addItem(ADD(new SizeItem("A3",ReportPageInfo.A3,false)));
		this.comboPageSize.addItem(ADD(new SizeItem("A4",ReportPageInfo.A4,false)));
		this.comboPageSize.addItem(ADD(new SizeItem("A5",ReportPageInfo.A5,false)));
		this.comboPageSize.addItem(ADD(new SizeItem("B4",ReportPageInfo.B4,false)));
		this.comboPageSize.addItem(ADD(new SizeItem("B5",ReportPageInfo.B5,false)));
		this.comboPageSize.addItem(ADD(new SizeItem("",ReportPageInfo.DEFAULT_PAGE,true)));
		// A4 is selected before the listener is attached, so no change handler runs here; the
		// width and height fields below are filled by hand with the matching 2100 and 2970.
		this.comboPageSize.setSelectedIndex(1);
		comboPageSize.addActionListener(new java.awt.event.ActionListener() {
	                public void actionPerformed(java.awt.event.ActionEvent e) {
	                	pageSizeSelectChanged();
	                }
	            });
		pageSizePanel.add(comboPageSize,new CellConstraints(2, 1, 4,1));
		
		label = new JLabel(T("宽度(0.1毫米)"));
		pageSizePanel.add(label,new CellConstraints(1, 3, 1,1));

		textFieldPageWidth= new JTextField("2100");
		pageSizePanel.add(textFieldPageWidth,new CellConstraints(2, 3, 1,1));
		
		label= new JLabel (T("高度(0.1毫米)"));
		pageSizePanel.add(label,new CellConstraints(4, 3, 1,1));
		
		textFieldPageHeight= new JTextField("2970");
		pageSizePanel.add(textFieldPageHeight,new CellConstraints(5, 3, 1,1));
		
		
		//纸张放置方式
		JPanel orientPanel = new JPanel();
		layout1 = new FormLayout(
				"fill:pref:grow",
				"fill:pref:g," +
				"fill:pref:g"			
						);
		titled=BorderFactory.createTitledBorder(etched,T("方向"));
		orientPanel.setLayout(layout1);
		orientPanel.setBorder(titled);
		
        radioPortrait = new JRadioButton (T("纵向"));
        radioPortrait.setSelected(true);
		radioLandscape = new JRadioButton(T("横向"));
		
		// The ButtonGroup makes the two radios mutually exclusive, so radioLandscape.isSelected
		// alone decides orientation in save and getDefaultPageInfo.
		orientGroup = new ButtonGroup();
		orientGroup.add(radioPortrait);
		orientGroup.add(radioLandscape);
		
		orientPanel.add(radioPortrait ,  new CellConstraints(1, 1, 1,1));
		orientPanel.add(radioLandscape,  new CellConstraints(1, 2, 1,1));
		
		//页边距设置
		JPanel marginPanel = new JPanel();
		layout1 = new FormLayout(
				"fill:pref:grow," +
				"fill:10px:grow,"+
				"fill:pref:grow"
				, // 3columns
						"fill:pref:grow," +
						"fill:pref:grow," +
						"fill:10px:grow,"+
						"fill:pref:grow," +
						"fill:pref:grow" 
						);
		titled = BorderFactory.createTitledBorder(etched,T("边距"));
		marginPanel.setBorder(titled);
		marginPanel.setLayout(layout1);
		
		label = new JLabel(T("左边距(0.1毫米)"));
		marginPanel.add(label, new CellConstraints(1, 1, 1,1));
		
		textFieldLeftMargin = new JTextField("100");
		marginPanel.add(textFieldLeftMargin, new CellConstraints(1,2, 1,1));
		
		label = new JLabel(T("右边距(0.1毫米)"));
		marginPanel.add(label,  new CellConstraints(3, 1, 1,1));

		textFieldRightMargin = new JTextField("100");
		marginPanel.add(textFieldRightMargin, new CellConstraints(3, 2, 1,1));
		
		
		label = new JLabel(T("上边距(0.1毫米)"));
		marginPanel.add(label,  new CellConstraints(1, 4, 1,1));
		
		textFieldTopMargin = new JTextField("100");
		marginPanel.add(textFieldTopMargin,  new CellConstraints(1, 5, 1,1));
		
		label = new JLabel(T("下边距(0.1毫米)"));
		marginPanel.add(label,  new CellConstraints(3, 4, 1,1));
		
		textFieldBottomMargin = new JTextField("100");
		marginPanel.add(textFieldBottomMargin,  new CellConstraints(3, 5, 1,1));
		
		//明细行数设置
		JPanel pageRowPanel = new JPanel();
		layout1 = new FormLayout(
				"fill:pref:grow," +
				"fill:10px:grow,"+
				"fill:pref:grow,"+
				"fill:80px:grow"
				,
						"fill:pref:grow"
						);
		titled = BorderFactory.createTitledBorder(etched,T("明细行数"));
		pageRowPanel.setBorder(titled);		
		pageRowPanel.setLayout(layout1);
		
		checkDynamicRow = new JCheckBox(T("是否动态计算每页明细行数"));
		pageRowPanel.add(checkDynamicRow,  new CellConstraints(1, 1, 1,1));
		
		label = new JLabel(T("每页填充明细行数"));
		pageRowPanel.add(label,  new CellConstraints(3, 1, 1,1));

		textDetailRowCounts = new JTextField("0");
		pageRowPanel.add(textDetailRowCounts,  new CellConstraints(4, 1, 1,1));
		
		//布局管理器
		LayoutManager layout = new FormLayout(
				"fill:130px:none," +
				"fill:130px:none,"+
				"fill:130px:none"
				, // 3columns
						"fill:pref:none," +
						"fill:pref:none," +
						"fill:pref:none,"+
						"fill:pref:none"
						);
       
        this.setLayout(layout);
        

        // The dialog has three 130px columns. Its rows hold, in order: paper size across all
        // columns, orientation beside margins, detail rows, and then the buttons.
        this.add(pageSizePanel, new CellConstraints(1,1,3,1));
        this.add(orientPanel,   new CellConstraints(1,2,1,1));
        this.add(marginPanel,   new CellConstraints(2,2,2,1));
        this.add(pageRowPanel,   new CellConstraints(1,3,3,1));
        
        JButton btnOk = new JButton(T("确定"));
        JButton btnCancel = new JButton(T("取消"));
        
        //操作面板
        JPanel optPanel = new JPanel();
        // The first, growing column takes the spare width, which pushes OK and Cancel to the right
        // with 10px gaps.
        layout1 = new FormLayout(
				"fill:pref:grow," +
				"fill:pref:none,"+
				"fill:10px:none,"+
				"fill:pref:none,"+
				"fill:10px:none"
				,
						"fill:pref:grow"
					
						);
        optPanel.setLayout(layout1);
        
        optPanel.add(btnOk,   new CellConstraints(2, 1, 1,1));
        optPanel.add(btnCancel, new CellConstraints(4, 1, 1,1));
        this.add( optPanel,new CellConstraints(1,4,3,1));
        
		btnOk.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	ReportPropertyDialog.this.save();
            }
        });
		
		btnCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            	ReportPropertyDialog.this.cancel();
            }
        });
        
        this.setSize(405, 310);
        // Closing the window only disposes the dialog; neither save nor cancel runs, so
        // reportPageInfo keeps whatever it held.
        this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	/**
	 * Copies the selected entry's size into the width and height fields. For the user-defined
	 * entry, this is the size last given to setPageInfo, or A4 if setPageInfo has not run.
	 */
	private void pageSizeSelectChanged()
	{
		//ActionListener
		Object o =comboPageSize.getSelectedItem();
		if(o!=null)
		{
			SizeItem item = (SizeItem)o;
			this.textFieldPageWidth.setText(item.getWidthString());
			this.textFieldPageHeight.setText(item.getHeightString());
		}
	}
	
	private ReportPageInfo reportPageInfo = null;
	
	/**
	 * Builds a page from the current field text through VariantConvertor.toInt without storing it
	 * in reportPageInfo. The dynamic-row checkbox and row-count field are not read, so those
	 * values keep their defaults of false and 0.
	 */
	public  ReportPageInfo getDefaultPageInfo()
	{
		ReportPageInfo curpageInfo = new ReportPageInfo();
		
		curpageInfo.setPageWidth(VariantConvertor.toInt(textFieldPageWidth.getText()));
		curpageInfo.setPageHeight(VariantConvertor.toInt(textFieldPageHeight.getText()));
		
		curpageInfo.setLeftMargin(VariantConvertor.toInt(textFieldLeftMargin.getText()));
		curpageInfo.setTopMargin(VariantConvertor.toInt(textFieldTopMargin.getText()));
		curpageInfo.setRightMargin(VariantConvertor.toInt(textFieldRightMargin.getText()));
		curpageInfo.setBottomMargin(VariantConvertor.toInt(textFieldBottomMargin.getText()));
		
		curpageInfo.setLandscape(this.radioLandscape.isSelected());
		return curpageInfo;
	}
	
	/**
	 * Null until save has run, and null again after cancel, so a null result means OK was not the
	 * last button pressed.
	 */
	public ReportPageInfo getReportPageInfo()
	{
		return this.reportPageInfo;
	}
	
	public void setPageInfo(ReportPageInfo info)
	{
		if(info!=null)
		{	
			textFieldPageWidth.setText(Integer.toString(info.getPageWidth()));
			textFieldPageHeight.setText(Integer.toString(info.getPageHeight()));
			
			textFieldLeftMargin.setText(Integer.toString(info.getLeftMargin()));
			textFieldRightMargin.setText(Integer.toString(info.getRightMargin()));
			
			textFieldTopMargin.setText(Integer.toString(info.getTopMargin()));		
			textFieldBottomMargin.setText(Integer.toString(info.getBottomMargin()));	
			
			radioLandscape.setSelected(info.isLandscape());
			
			//动态设置是否填充明细行数
			checkDynamicRow.setSelected(info.isDynamicRow());
			textDetailRowCounts.setText(Integer.toString(info.getDetailRowCounts()));
			
			//更新自定义项
			int index = 0;
			boolean got =false;
			
			SizeItem item = null; 
			
			// The user-defined entry, which is last, is resized to the given page first, so the
			// search below always matches at least that entry.
			item = this.arrSizeItem.get(this.arrSizeItem.size()-1);
			item._size.setSize(info.getPageWidth(),info.getPageHeight());
			
			// Walks the entries in combo order and stops at the first whose width and height both
			// equal the page's, so a preset wins over the user-defined entry. For example, 2100 by
			// 2970 stops at index 1 (A4), while 2000 by 3000 matches no preset and ends at index
			// 5, the user-defined entry.
			for(Iterator<SizeItem> it= this.arrSizeItem.iterator();it.hasNext();)
			{
				item = it.next();
				
				if(item._size.getWidth() == info.getPageWidth())
				{
					if(item._size.getHeight() == info.getPageHeight())
					{	
						got = true;
						break;
					}
				}	
				index++;
			}
			// Changing the selection can fire the combo's action listener, which rewrites the
			// width and height fields with the same numbers just set from the page.
			if(got)
				this.comboPageSize.setSelectedIndex(index);
			
		}//end if	
	}//end setPageInfo
	
	/**
	 * Parses text as a plain decimal int and returns defaultValue on any failure. For example,
	 * "120" gives 120, but "", "abc" and " 120" with a leading space all give the default.
	 */
	private int getInt(String text,int defaultValue)
	{
		int value = defaultValue;
		
		try{
			value = Integer.parseInt(text);
		}
		catch(Throwable e){
			//ignore it
		}
		
		return value;
	}
	
	private void cancel()
	{
		this.reportPageInfo = null;
		dispose();
	}
	
	
	private void save()
	{
		// Starts from a default page and then sets every field, so none of the constructor's
		// defaults survive; any field whose text is not a valid int is stored as 0.
		this.reportPageInfo = new ReportPageInfo();
		
		int pageWidth = getInt(this.textFieldPageWidth.getText(),0);
		int pageHeight= getInt(this.textFieldPageHeight.getText(),0);
		boolean landscape = this.radioLandscape.isSelected();
		
		int leftMargin= getInt(this.textFieldLeftMargin.getText(),0);
		int rightMargin= getInt(this.textFieldRightMargin.getText(),0);
		
		int topMargin= getInt(this.textFieldTopMargin.getText(),0);
		int bottomMargin= getInt(this.textFieldBottomMargin.getText(),0);
	

		boolean dynamicRow = this.checkDynamicRow.isSelected();
		int detailRowCounts = getInt(this.textDetailRowCounts.getText(),0);
		
        reportPageInfo.setPageWidth(pageWidth);
        reportPageInfo.setPageHeight(pageHeight);
        reportPageInfo.setLandscape(landscape);
		
		reportPageInfo.setLeftMargin(leftMargin);
		reportPageInfo.setRightMargin(rightMargin);
		reportPageInfo.setTopMargin(topMargin);
		reportPageInfo.setBottomMargin(bottomMargin);
		
		reportPageInfo.setDynamicRow(dynamicRow);
		reportPageInfo.setDetailRowCounts(detailRowCounts);
		
		this.dispose();
	}
}//end of class
