/*
 * Adds one control to a bill form panel as an undoable command, and later removes it on undo or
 * puts it back on redo. The first doCmd builds the control. Grids are built, keyed and placed here
 * and get their columns from value, while other control types come from BillFormControlBuilder.
 * The control, plus its inner label when its type supports one, is recorded in panelHistory under
 * the panel's name and becomes the only selection. cmdIndex counts how many history entries are
 * applied; undoCmd moves it down and later doCmd calls move it up, and both hand the entry to
 * restoreControls.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class BillFormControlCmd implements IBaseCmd {
	private BillForm billForm = null;
	private ControlInfo controlInfo = null;
	private IBillFormPanel formPanel = null;
	
	/**
	 * Row and column start at -1 and spans at 0, but the constructor always overwrites them. They
	 * are used only when the control is first built, since redo places each control by its own
	 * top, left and spans.
	 */
	private int row = -1;
	private int column = -1;
	private int rowSpan = 0;
	private int columnSpan = 0;
	/**
	 * doCmd reads value only for grid controls; for other types it is not passed to the builder.
	 */
	private Object value = null;
	/**
	 * Its TableType decides SplitRowWhenSave for new grids, and it is passed on to control
	 * creation and grid column building.
	 */
	private BillMetaLinkedTable tableMeta = null;
	private BillDesignPanel2 billFormContext = null;
	/*记录该执行命令的次数*/
	private int cmdIndex = 0;
	
	/* 由于会记录每次加载到页面上的所有控件，并且可以删除和恢复，所以页面的每次变更，
	 * 都需要进行记录，并且在页面上退后1步以及向前1步时，将需要的控件从formPanel上删除或者增加
	 * 所以使用集合把所有的变更记录下来 */
	private ArrayList panelHistory = new ArrayList();
	
	public BillFormControlCmd( BillDesignPanel2 billFormContext, BillForm billForm, ControlInfo controlInfo, IBillFormPanel formPanel, int row, int column, int rowSpan, int columnSpan, Object value, BillMetaLinkedTable tableMeta){
		this.billForm = billForm;
		this.controlInfo = controlInfo;
		this.formPanel = formPanel;
		this.row = row;
		this.column = column;
		this.rowSpan = rowSpan;
		this.columnSpan = columnSpan;
		this.value = value;
		this.tableMeta = tableMeta;
		this.billFormContext = billFormContext;
	}

	@Override
	public final boolean doCmd() {
		// Only the first run builds a control, when cmdIndex and the history size are both 0.
		// After an undo, cmdIndex is one below the size, so doCmd replays the recorded controls
		// instead. Trace: do gives size 1 and index 1; undo gives index 0; do restores entry 0 and
		// gives index 1.
		if( cmdIndex == panelHistory.size()){
			IBillFormControl c = null;
			if( controlInfo.controlType == EControlType.etGRID){
				
				BillDesignPanel2 billFormContext = this.billFormContext;
				BillForm billForm = this.billForm;
				IBillFormPanel formPanel = this.formPanel;
				int row = this.row;
				int column = this.column;
				int rowSpan = this.rowSpan;
				int columnSpan = this.columnSpan;
				
				BillFormPanel panel = (BillFormPanel) formPanel;
				NAControlGrid2 navigableControlGrid2 = new NAControlGrid2(billForm, billForm.getElementContainer(), billForm.getInternalBillFormListener(), null, true);
				
				GridKeyBinder gridKeyBinder = new GridKeyBinder(billFormContext, navigableControlGrid2);
				gridKeyBinder.bindGridShortcuts();

				// The form hands out a fresh grid index and key, and the meta field key is built
				// from the index, so index 3 gives "grid3".
				int newGridIndex = billForm.getNewGridIndex();
				navigableControlGrid2.gridIndex = newGridIndex;
				navigableControlGrid2.setKey(billForm.getNewGridKey());
					
				int key = navigableControlGrid2.getGridIndex();
				BillMetaUIGrid grid = new BillMetaUIGrid();
				grid.Key = "grid" + key;
				navigableControlGrid2.setRelationMetaField(grid);
				navigableControlGrid2.getGrid().setModifiedFlag(false);
				navigableControlGrid2.getGrid().setShowTitle(true);
				panel.addControl(row, column, rowSpan, columnSpan, navigableControlGrid2);
				// Layout is reset and controls refreshed after addControl, so the panel lays out
				// and shows the new grid.
				panel.resetLayout();
				panel.refreshControls();
				c = navigableControlGrid2;
				// For multi-report tables the grid's meta field turns SplitRowWhenSave off. The
				// cast holds because the relation meta field was set to a BillMetaUIGrid just
				// above.
				if(this.tableMeta.TableType == EBillTableType.ebttMultiReport) {
					BillMetaUIGrid billMetaUIGrid = (BillMetaUIGrid) c.getRelationMetaField();
					billMetaUIGrid.SplitRowWhenSave = false;
				}
				
			}else{
				c = BillFormControlBuilder.createControl(this.billForm, this.controlInfo, this.formPanel, this.row, this.column, this.rowSpan, this.columnSpan, this.tableMeta);
			}
			// A null control returns false before anything is recorded. cmdIndex and the history
			// stay as they were, so a later doCmd tries to build again.
			if( c == null ){
				return false;
			}
			if ( controlInfo.controlType == EControlType.etGRID) {
				ControlGrid2 controlGrid2 = (ControlGrid2) c;
				// For grids, value must be a ColumnLoader (or null); it supplies the columns built next.
				ColumnLoader rt = (ColumnLoader) this.value;
				BillGridHelper.forGrid(controlGrid2).buildColumns(this.billForm, controlGrid2, rt, this.tableMeta);
				controlGrid2.getGrid().addGridActionListener(new GridActionForwarder2(this.billForm, controlGrid2));
			}
			// The set keeps insertion order, so the control comes before its inner label, and undo
			// and redo handle both as one step. Grids never get an inner label here.
			LinkedHashSet ctns = new LinkedHashSet();
			ctns.add(c);
			if( controlInfo.controlType != EControlType.etGRID){
				if(c.getType().isSupportInnerLabel()){
					ControlUnit cu = (ControlUnit)c;
					ctns.add(cu.getInnerLabel());
				}					
			}
			// The panel is stored by name, not by reference; restoreControls looks it up again in
			// the form's panel container.
			panelHistory.add( new NamedSetHolder(this.formPanel.getPanelName(), ctns, null) );
			BillFormLitePane panel = (BillFormLitePane) this.formPanel;
			IControlMgr controlMgr = panel.getControlMgr();
			BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
			// Clearing first leaves the new control as the only selection, and it also becomes the
			// element container's current control.
			selectionModel.clear();
			/*给新创建的控件设置currentControl*/
			this.billForm.getElementContainer().setCurrentControl(c);
			selectionModel.addControl(c);
			cmdIndex++;
		}
		else{
			this.restoreControls(false);
			cmdIndex++;
		}
		return true;
	}

	@Override
	public final boolean undoCmd() {
		// Expects an earlier successful doCmd. Decrementing first points cmdIndex at the entry
		// that doCmd appended or replayed.
		cmdIndex--;
		return this.restoreControls(true);
	}
	
	/**
	 * A true flag removes every control of the entry at cmdIndex; false adds each one back at its
	 * own top, left and spans and selects it. In both cases the selection is cleared first, the
	 * panel is set on the selection model and the form repaints. It always returns true.
	 */
	private boolean restoreControls(boolean flag){
		NamedSetHolder ph = (NamedSetHolder)panelHistory.get(this.cmdIndex);
		String panelName = ph.name;
		IBillFormPanel billFormPanel = this.billForm.getPanelContainer().getPanel(panelName);
		BillFormLitePane panel = (BillFormLitePane) billFormPanel;
		IControlMgr controlMgr = panel.getControlMgr();
		BaseBillFormSelectionModel selectionModel = controlMgr.getSelectionModel();
		selectionModel.clear();
		LinkedHashSet values = ph.values;
		Iterator it = values.iterator();
		while( it.hasNext() ){
			IBillFormControl unit = (IBillFormControl)it.next();
			if (flag) {
				panel.removeControl(unit);
			} else {
				panel.addControl(unit.getTop(), unit.getLeft(), unit.getRowSpan(), unit.getColumnSpan(), unit);
				selectionModel.addControl(unit);
			}
		}
		selectionModel.setPanel(billFormPanel);
		this.billForm.repaint();
		return true;
	}	
}
