/*
 * Modal dialog that edits a list of field triggers as rows of a three-column grid: a row number, a
 * multi-line trigger text and a button column. The constructor stores the trigger text and builds
 * the UI. It parses that text into TBillFieldTrigger entries, adds one grid row per entry, then
 * adds one blank row. Row 0 is a fixed, disabled header, so numbering starts at row 1. Each button
 * gets a listener built with this dialog, and a GridFormulaEditListener is set as the grid's unit
 * listener.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormColumn2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.intf.IUnitType;
import com.vellelia.myerp.billmeta.BillHelper;
import com.vellelia.myerp.billmeta.KeyPairObject;
import com.vellelia.myerp.billmeta.TBillFieldTrigger;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.vellelia.myerp.uicontroldesign.EProperty;
import com.vellelia.myerp.uicontroldesign.bill.prop.IGridListenerCallBack;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public final  class FieldTriggerDialog
	extends JCentererDialog 
	implements IGridListenerCallBack {

	/**
	 * Holds the trigger text passed in at construction, which initUI parses into rows.
	 */
	public String triggerText = "";

	BillFormGrid2 grid = null;
	private BillDesignPanel2 owner;
	private KeyPairObject keyPair;
	
	private String caption = "";
	
	private EProperty property;
	
	public FieldTriggerDialog( BillDesignPanel2 owner, Frame frame, String content, String caption, KeyPairObject keyPair, EProperty property ) {
		super( frame, caption, true );
		this.caption = caption;
		this.triggerText = content;
		this.owner = owner;
		this.keyPair = keyPair;
		this.property = property;
		
		initUI();
		
	}

	/**
	 * initialize the gui
	 */
	private void initUI() {
	    int row = 0;

	    // Outer layout has 5px margins around a growing center cell for the grid in row 2, and a
	    // preferred-height row for the button bar in row 4.
	    this.setLayout( 
	  			new FormLayout(	"fill:5px:none,fill:0px:grow,fill:5px:none", 
	    				"fill:5px:none,fill:0px:grow,fill:5px:none,fill:pref:none,fill:5px:none" ) );
	  
	    ControlGrid2 controlGrid = new NAControlGrid2( null, null, null, null );
	    BillFormTableModel2 model = controlGrid.getGrid().getModel();
	  
	 // add columns defined 
  	  model.insertRow( -1, true );
    
  	  // The header row is appended before any column exists. The columns then come in the order
  	  // label, multi-line editor, button, so index 1 is the editor column.
  	  BillFormColInfo labelColInfo = new  BillFormColInfo( "", "", EControlType.etLABEL, null, null );
  	  model.insertColumn( -1, labelColInfo );
      
  	  BillFormColInfo editorColInfo = new  BillFormColInfo( "", "", EControlType.etTEXTBOX, null, null );
  	  editorColInfo.columnType = EControlType.etMULTITEXTBOX;
  	  
  	  model.insertColumn( -1, editorColInfo );
  	  
  	  BillFormColumn2 bfp = model.getColumnByIndex( 1 );
  	 
  	  // The editor column gets a bold 14pt Fixedsys font, and row heights adapt to its content so
  	  // rows grow with multi-line text.
  	  Font f = new Font("Fixedsys", Font.BOLD, 14);
  	  bfp.font = f;
  
  	  model.setColumnAdaptRowHeight( 1, true );
  	  
  	  BillFormColInfo buttonColInfo = new  BillFormColInfo( "", "", EControlType.etBUTTON, null, null );
  	  model.insertColumn( -1, buttonColInfo );
  
  	  model.setFixedRowCount( 1 );
  	  
  	  grid = controlGrid.getGrid();
  	  
  	  for ( int i = 0; i < grid.getModel().getColumnCount(); i++ ) {
  		  	// Header cells that have no cell type get the model's empty label type, and every
  		  	// header cell is disabled so it cannot be edited.
  		  	IUnitType itype = grid.getCellInternalType( 0, i );
  		  	if ( itype == null ) {
  		  		grid.setCellType( 0, i, model.getEmptyLabelType() );
  		  	}
  		  	grid.setCellEnabled( 0, i, false );
  	  }
  	  
 	    //add listeners
	    controlGrid.setUnitListener( new GridFormulaEditListener( grid, this, this.owner, this.keyPair, this.property ) );
	    
	  	//setting grid's appearance
	    grid.setColumnWidth( 0, 30, false );
	    // With widths 30, 830 and 60, the editor column takes most of the 950-wide dialog.
	    grid.setColumnWidth( 1, 830, false );
	    grid.setColumnWidth( 2, 60, false );
	    grid.setFixedRowHeadEnabled( false );
	
	    //set row and column header's value 1st line is for row head
	    grid.setCellValue( row, 0 , "序号" );
	    // Column 2 of the header gets no text.
	    grid.setCellValue( row, 1 , this.caption );
	    
	    //fill values into this gird
	    grid.setEnableEnterTraversal( false );
	  	
	  	TBillFieldTrigger[] fieldtriggers;
	  	  
		// A null result leaves only the header in the grid before the blank row is added.
		fieldtriggers = BillHelper.GetTBillFieldtriggerArrayFromStr(this.triggerText );
	  	 
	  	if ( fieldtriggers != null ) {
		for( int i = 0; i < fieldtriggers.length; i++ ) {
			  
			  TBillFieldTrigger fr = fieldtriggers[ i ];
				
			  int r = model.insertRow( -1, true );
				
			  // The number written here is the grid row index, which starts at 1 because row 0 is
			  // the header, so the first trigger lands in row 1 with number 1.
			  model.setValueAt( r, r, 0 );
				
			  model.setValueAt( fr.toString(), r, 1 );
		  }
	  	}
	  	
  	    // Appends one blank row and renumbers, which also writes the button text into column 2 of
  	    // every loaded row.
  	    this.createNewRow();
  	  
  	  	CellConstraints cc = new CellConstraints();
  	CellConstraints cc3 = new CellConstraints();
  	    
  	  	// add object on this dialog
		this.add(grid.toHostComponent(), cc.xyw( 2, 2, 1 ) );
		
		JPanel panelBottom = new JPanel();
  	    // The first column grows and pushes the buttons to the right. Buttons sit in columns 2 to
  	    // 12 with 5px gaps between them.
  	    panelBottom.setLayout( 
  	  			new FormLayout(	"fill:0px:grow,fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none," +
  	  					        "fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none,"+
  	  					        "fill:pref:none,fill:5px:none,fill:pref:none,fill:5px:none","fill:pref:none,fill:5px:none" ) );
  	  	
		JButton newRowButton = new JButton("行新增" );
  		newRowButton.addActionListener( new NewRowListener2( this )  );
  		
  		CellConstraints cc4 = new CellConstraints();
  		panelBottom.add(newRowButton, cc4.xyw( 2, 1, 1 ) );
  		
		JButton rowDeleteButton = new JButton("行删除" );
  		rowDeleteButton.addActionListener( new RowDeleteListener2( this ) );
  		
  		panelBottom.add(rowDeleteButton, cc4.xyw( 4, 1, 1 ) );

  		JButton upRowButton = new JButton("上移" );
  		upRowButton.addActionListener(new RowUpListener(this) );

  		panelBottom.add(upRowButton, cc4.xyw( 6, 1, 1));
  		
  		JButton downRowButton = new JButton("下移" );
  		downRowButton.addActionListener(new SelectedRowActionListener2( this ));

  		panelBottom.add(downRowButton, cc4.xyw( 8, 1, 1 ) );
  		
  		JButton okButton = new JButton("确定" );
  		okButton.addActionListener( new SelectedValuesConfirmListener( this ) );

  		panelBottom.add(okButton, cc4.xyw( 10, 1, 1 ) );

  		JButton cancelButton = new JButton("取消" );
  		cancelButton.addActionListener( new DialogCloseListener15( this ) );

  		panelBottom.add(cancelButton, cc4.xyw( 12, 1, 1 ));
  		
  		this.add( panelBottom, cc3.xyw( 2, 4, 1 ) );
  		this.setSize(950, 700 );
  		this.setDefaultCloseOperation( DISPOSE_ON_CLOSE );
		
	}
	
	/**
	 * create one empty row 
	 */
	@Override
	public final void createNewRow() {
	    //create one row by default;
		    grid.insertRow( -1, true );
		    
		    this.renumberRows();
	}
	
	/**
	 * renumber the rows and set the formula input column's text
	 *
	 */
	void renumberRows() {
		// Starts at 1 to skip the header. With 4 rows in total, rows 1 to 3 get numbers 1 to 3
		// plus the button text in column 2.
		int size = grid.getRowCount();
		for( int i = 1; i < size; i++ ) {
			grid.setCellValue( i, 0 , i );
			grid.setCellValue(i, 2, "公式输入");
		}
	}
	
	/**
	 * move the given row (with its children) below the next row of the same level
	 */
	void moveRowDown(int row) {
		int size = 0, offset = 0;

		// Nothing happens when the row is already the last one.
		if (row + 1 < this.grid.getRowCount())  {
	
			size = 0;
			offset = 0;
	
			//是否有子节点
			if (this.grid.getModel().rowHasChildren(row)) {
	  			size = this.grid.getChildrenCount(row);
			}
	  			
			// size counts the moved row's children and offset counts the children of the next
			// sibling, so the whole sibling block is jumped over.
			if (this.grid.getModel().rowHasChildren(row + size + 1)) {
	  			offset = this.grid.getChildrenCount(row + size + 1);
			}
			//不能跨越到父亲节点
			if ((this.grid.getRowLevel(row) != this.grid.getRowLevel(row + size + 1))) {
	    		// Reached when the row after the moved block has a different level, which keeps
	    		// the block from moving past the end of its parent's children.
	    		return;
	  		}
	    
			//先插入，然后在删除原来的行
			//克隆row(以及children)
			for(int i = 0 ; i <= size ; i++) {
				//行插入
				int j = this.grid.insertRow(row + size + offset + 1 + i, true);
	            //目标行列赋值
				for (int k = 0; k < this.grid.getModel().getColumnCount(); k++) {	
					// Copies are inserted below the source block, so the source rows at row + i
					// keep their indexes while they are read. Each copy takes its source row's
					// level.
					Object obj = this.grid.getModel().getValueAt(row + i, k);
					this.grid.setCellValue(j, k, obj);
				
					this.grid.setRowLevel(j, this.grid.getRowLevel(row + i));	
				}
			}
			//删除（后删除的保证grid索引的连续性）
			for(int i = 0 ; i <= size ; i++) {
					// Removing index row size + 1 times deletes the originals, because each
					// removal shifts the next original into that index.
					this.grid.removeRow(row);
			}
			// After the removal the sibling block fills rows row to row + offset, so the moved row
			// sits at row + offset + 1. For example, row 2 with one child, followed by a sibling
			// with two children, ends up selected at row 5.
			this.grid.setSelectedRow(row + offset + 1);
			//绘制
			this.grid.repaint();
		}
	}

	@Override
	public final JDialog getParentDialog() {
		// The dialog returns itself as the parent for the grid listener callback.
		return this;
	}
	
}
