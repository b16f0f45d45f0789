/*
 * Undoable command that places one new grid control on a form panel, then removes and re-adds that
 * same grid on undo and redo. The list of recorded states and the index work as a cursor. doCmd
 * builds the grid only when the index sits at the end of the list, and otherwise replays the entry
 * at the index. undoCmd steps the index back and removes what that entry holds, so do and undo
 * must alternate, starting with do.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.ControlGrid2;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class AddGridControlCmd implements IBaseCmd {
  private BillForm form = null;
  private IBillFormPanel panel = null;
  private BillMetaUIGrid gridMeta = null;
  private BillMetaLinkedTable linkedTable = null;
  private BillDesignPanel2 gridContext = null;
  private int top;
  private int left;
  private int rowSpan;
  private int columnSpan;
  private int index = 0;
  /**
   * Gets one NamedSetHolder for each first-time doCmd; index counts how many entries are applied
   * and ranges from zero to the list size.
   */
  private ArrayList undoStack = new ArrayList();

  public AddGridControlCmd(final BillDesignPanel2 gnPanel, final BillForm biform, final BillMetaUIGrid metaGrid, final IBillFormPanel thePanel, final int biTop,
                           final int biLeft, final int spanRow, final int spanColumn, final BillMetaLinkedTable linkTable) {
    this.gridContext = gnPanel;
    this.form = biform;
    this.panel = thePanel;
    this.gridMeta = metaGrid;
    this.top = biTop;
    this.left = biLeft;
    this.rowSpan = spanRow;
    this.columnSpan = spanColumn;
    this.linkedTable = linkTable;
  }

  @Override
  public final boolean doCmd() {
    // Example: on the first call index is 0 and size is 0, so the grid is built and recorded,
    // leaving index 1 and size 1. After undoCmd sets index back to 0, the next call compares 0
    // with 1 and replays entry 0 instead of building a second grid.
    if (this.index == this.undoStack.size()) {
      final ControlGrid2 grid = BillGridHelper.createGrid(this.form, this.gridMeta, this.form.getNewGridIndex(), this.linkedTable, this.gridContext);
      this.panel.addControl(this.top, this.left, this.rowSpan, this.columnSpan, grid);
      final LinkedHashSet control;
      (control = new LinkedHashSet()).add(grid);
      // The panel is recorded by name, not by reference, so a replay looks the panel up again in
      // the form's panel container.
      this.undoStack.add(new NamedSetHolder(this.panel.getPanelName(), control, null));
      final BillFormLitePane pane;
      final IControlMgr controlMgr;
      final BaseBillFormSelectionModel selectionModel;
      (selectionModel = (controlMgr = (pane = (BillFormLitePane)this.panel).getControlMgr()).getSelectionModel()).clear();
      this.form.getElementContainer().setCurrentControl(grid);
      selectionModel.addControl(grid);
      ++this.index;
    }
    else {
      this.applyPanelControls(false);
      ++this.index;
    }
    return true;
  }

  @Override
  public final boolean undoCmd() {
    --this.index;
    return this.applyPanelControls(true);
  }

  private boolean applyPanelControls(final boolean reverse) {
    final NamedSetHolder commandState;
    // Reads the entry at the current index, so callers must set index first: undoCmd decrements
    // before calling, while doCmd increments after.
    final String panelName = (commandState = (NamedSetHolder)this.undoStack.get(this.index)).name;
    final IBillFormPanel panel;
    final BillFormLitePane pane;
    final BaseBillFormSelectionModel selectionModel;
    (selectionModel = (pane = (BillFormLitePane)(panel = this.form.getPanelContainer().getPanel(panelName))).getControlMgr().getSelectionModel()).clear();
    for (final Object item : commandState.values) {
      final IBillFormControl control = (IBillFormControl)item;
      if (reverse) {
        pane.removeControl(control);
      }
      else {
        pane.addControl(control.getTop(), control.getLeft(), control.getRowSpan(), control.getColumnSpan(), control);
        selectionModel.addControl(control);
      }
    }
    selectionModel.setPanel(panel);
    this.form.repaint();
    return true;
  }
}
