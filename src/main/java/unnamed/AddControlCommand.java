/*
 * Places a new control on a bill form panel as an undoable command. The first doCmd builds the
 * control (a grid is built here, anything else through ControlFactory), records it and any inner
 * label as one named set in history, and makes it the only selected control; later doCmd calls
 * replay that set. undoCmd steps the cursor back and applyState removes the set from the panel
 * found by the stored name, while a replay re-adds each control at the position it still holds.
 * The cursor counts how many history entries are currently applied.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.NAControlGrid2;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.common.EControlType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 命令--增加控件
 */
public final class AddControlCommand implements IBaseCmd {
   
   private BillForm form = null;
   private ControlInfo meta = null;
   private IBillFormPanel panel = null;
   /**
    * Placement in the panel's grid; the constructor always replaces these defaults.
    */
   private int top = -1,left = -1,rowSpan = 0,colSpan = 0;
   /**
    * For grid controls this must be a TableFieldCollector, which supplies the columns.
    */
   private Object data = null;
   private BillMetaLinkedTable linkedTable = null;
   private int cursor = 0;
   /**
    * Each entry is a NamedSetHolder pairing the panel name with the controls one doCmd added.
    */
   private ArrayList history = new ArrayList();
   
   
   /**
    * 构造函数
    * @param form
    * @param element
    * @param panel
    * @param top
    * @param left
    * @param rowSpan
    * @param colSpan
    * @param data
    * @param linkedTable
    */
   public AddControlCommand(BillForm form,ControlInfo element,IBillFormPanel panel,int top,int left,int rowSpan,int colSpan,Object data,BillMetaLinkedTable linkedTable)
   {
      this.form = form;
      this.meta = element;
      this.panel = panel;
      this.top = top;
      this.left = left;
      this.rowSpan = rowSpan;
      this.colSpan = colSpan;
      this.data = data;
      this.linkedTable = linkedTable;
   }

   /**
   * 执行命令
   * @return boolean
   */
   public final boolean doCmd() {
      // True before the first run or when every entry is applied; after an undo the cursor is
      // smaller, so the else branch replays the entry instead of building a second control.
      if (this.cursor == this.history.size()) {
         IBillFormControl control = null;
         if (this.meta.controlType == EControlType.etGRID) {
            // The panel must be a BillFormPanel on this path. The grid gets a fresh index from the
            // form and its meta key is derived from it, e.g. index 3 gives "grid3".
            NAControlGrid2 grid = new NAControlGrid2(this.form, this.form.getElementContainer(), this.form.getInternalBillFormListener(), null);
            grid.gridIndex = this.form.getNewGridIndex();
            BillMetaUIGrid metaGrid = new BillMetaUIGrid();
            metaGrid.Key = "grid" + grid.getGridIndex();
            grid.setRelationMetaField(metaGrid);
            // The grid starts unmodified with its title shown, and is laid out and the panel
            // refreshed before the columns are added below.
            grid.getGrid().setModifiedFlag(false);
            grid.getGrid().setShowTitle(true);
            ((BillFormPanel)this.panel).addControl(top, left, rowSpan, colSpan, grid);
            ((BillFormPanel)this.panel).resetLayout();
            ((BillFormPanel)this.panel).refreshControls();
            control = grid;
         } else {
            control = ControlFactory.createControl(this.form, this.meta, this.panel, this.top, this.left, this.rowSpan, this.colSpan, this.linkedTable);
         }
         // Nothing has been recorded yet, so a failed creation leaves history and cursor
         // unchanged.
         if (control == null) { return false; }

         if (this.meta.controlType == EControlType.etGRID) {
            // Columns come from the collector passed as data; the grid then forwards its actions
            // to the form, and its model is made non-editable.
            TableFieldCollector fields = (TableFieldCollector)this.data;
            BillGridHelper2.getInstance((ControlGrid2)control).addFieldColumns(this.form, (ControlGrid2)control, fields, this.linkedTable);
            ((ControlGrid2)control).getGrid().addGridActionListener(new GridActionForwarder(this.form, (ControlGrid2)control));
            ((ControlGrid2)control).getModel().setEditable(false);
         }
         // The inner label goes into the same set so that undo removes it and redo restores it
         // together with its control; grids never add one.
         LinkedHashSet set = new LinkedHashSet();
         set.add(control);
         if (this.meta.controlType != EControlType.etGRID
             && control.getType().isSupportInnerLabel()) {
            set.add(((ControlUnit)control).getInnerLabel());
         }
         // Only the panel's name is stored, so undo and redo look the panel up again in the form's
         // panel container.
         this.history.add(new NamedSetHolder(this.panel.getPanelName(), set, null));
         // This cast requires the same panel to also be a BillFormLitePane.
         BillFormLitePane pp = (BillFormLitePane)this.panel;
         IControlMgr rmgr = pp.getControlMgr();
         BaseBillFormSelectionModel lis = rmgr.getSelectionModel();
         // Clearing first leaves the new control as the only selected one and the current control.
         lis.clear();
         this.form.getElementContainer().setCurrentControl(control);
         lis.addControl(control);
         this.cursor++;
      } else {
         // Replays the entry at the cursor, then moves the cursor past it.
         this.applyState(false);
         this.cursor++;
      }
      return true;
   }

	/**
	 * 回退命令
	 * @return boolean
	 */
	public final boolean undoCmd() {
	    // Precondition: at least one entry is applied (cursor > 0); the cursor moves back onto the
	    // last applied entry, which is then removed.
	    this.cursor--;
	    return this.applyState(true);
	}
	
	/*
	 * application state
	 */
	private boolean applyState(boolean undo) {
	    NamedSetHolder state = (NamedSetHolder)this.history.get(this.cursor);
	    String key = state.name;
	    IBillFormPanel panel = this.form.getPanelContainer().getPanel(key);
	    BillFormLitePane pp = (BillFormLitePane)panel;
	    IControlMgr rmgr = pp.getControlMgr();
	    BaseBillFormSelectionModel lis = rmgr.getSelectionModel();
	    lis.clear();
	    if (undo) {
	        //delete the state's controls
	        for (Iterator it = state.values.iterator(); it.hasNext(); pp.removeControl((IBillFormControl)it.next())) ;
	    } else {
	        //restore the state's controls
	        for(Iterator it = state.values.iterator();it.hasNext();){
	            IBillFormControl element = (IBillFormControl)it.next();
	            // Each control goes back to the position and span it still holds and is selected
	            // again.
	            pp.addControl(element.getTop(), element
	                    .getLeft(), element.getRowSpan(), element.getColumnSpan(), element);
	            lis.addControl(element);
	        }
	    }
	    // The selection is bound to the panel found by name, then the whole form repaints.
	    lis.setPanel(panel);
	    this.form.repaint();
	    return true;
	} //applyState
}
