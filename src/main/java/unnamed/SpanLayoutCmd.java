/*
 * Undoable designer command that resizes a form panel's grid to a new row or column count. doCmd
 * checks every control against the new bounds. It clips the spans of controls that cross the new
 * edge and removes controls that start beyond it, recording each change in spanRecords along with
 * the old row heights and column widths. undoCmd restores those sizes and replays the records. The
 * panel is looked up by name on every call, and undoCmd depends on the state that doCmd left.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 布局界面，改变行和列的数目的命令.
 */
public final class SpanLayoutCmd implements IBaseCmd
{
  private BillForm form = null;
  private String panelName = null;
  private int mode = 0;
  private int newSize = 0;
  
  /**
   * Captured by doCmd before any control changes; undoCmd writes these arrays back to the model.
   */
  private double[] savedRowSizes = null;
  private double[] savedColumnSizes = null;
  /**
   * Entries with enabled set are controls removed from the panel. The other entries are clipped
   * controls whose original spans are kept in row and column. The list is cleared at the start of
   * each doCmd.
   */
  private ArrayList<ControlCell> spanRecords = null;
  
  public SpanLayoutCmd(BillForm form, IBillFormPanel panel, int mode, int newSize)
  {
    this(form, panel.getPanelName(), mode, newSize);
  }
  
  /**
   * 构造函数.
   * 
   * @param panelName 正操作的面板名称.
   * @param mode      3 改变行数，4 改变列数.
   * @param newSize   改变后表格大小.
   */
  private SpanLayoutCmd(BillForm form, String panelName, int mode, int newSize)
  {
    this.form = form;
    this.panelName = panelName;
    this.mode = mode;
    this.newSize = newSize;
  }
  
  /**
   * 实现 IBaseCmd 的 doCmd 方法. 
   * 
   * 按改变后的行数或列数遍历所有控件：完全超出范围的控件被记录并删除；
   * 跨过边线的控件记录原合并值，并将其缩小到边线以内. 最后改变表格大小.
   * 
   * @see com.vellelia.myerp.uicontroldesign.base.IBaseCmd#doCmd()
   */
  @Override
  public final boolean doCmd()
  {
    PanelContainer panelContainer = this.form.getPanelContainer();
    BillFormPanel panel = (BillFormPanel)panelContainer.getPanel(this.panelName);
    
    // The dimension that is not being changed keeps its current count, and a mode other than 3 or
    // 4 leaves both counts unchanged.
    int newRowCount = panel.getRowCount();
    int newColumnCount = panel.getColumnCount();
    
    if (this.mode == 3) newRowCount = this.newSize;
    else if (this.mode == 4) newColumnCount = this.newSize;
    // m is the new column count and n the new row count.
    final int m = newColumnCount;
    final int n = newRowCount;
    {
      // 清空老的记录.
      if (this.spanRecords == null) this.spanRecords = new ArrayList<ControlCell>();
      else this.spanRecords.clear();
      
      // 先保存当前的行高和列宽.
      BillFormLitePaneModel model = panel.getModel();
      this.savedRowSizes = model.getRowHeights();
      this.savedColumnSizes = model.getColumnWidths();
      
      // 循环所有控件.
      for (Iterator iter = model.iterator(); iter.hasNext();)
      {
        IBillFormControl control = (IBillFormControl)iter.next();
        boolean over = false;
        // For example, with n = 5, a control whose top is 5 lies wholly outside and is removed. A
        // control with top 3 and bottom 6 is clipped to rowSpan 5 - 3 = 2.
        if (control.getTop() >= n || control.getLeft() >= m) over = true;
        else if (control.getBottom() >= n || control.getRight() >= m)
        {
          // 没有消失，但需要先保存.
          this.spanRecords.add(new ControlCell(control, control.getRowSpan(), control.getColumnSpan()));
          // 再修改状态.
          if (control.getBottom() >= n)
          {
            control.setRowSpan(n - control.getTop());
          }
          
          if (control.getRight() >= m)
          {
            control.setColumnSpan(m - control.getLeft());
          }
          // Clipped controls skip the removal check, so no control is both clipped and removed.
          continue;
        }
        if (over)
        {
          // 也需要记录，以便 undo 起来方便.
          this.spanRecords.add(new ControlCell(control, true));
        }
      }
      // 删除超出范围的控件.
      ControlCell cell = null;
      // Removal runs as a second pass after the model iteration has finished, so the model is not
      // changed while its iterator is in use.
      for (Iterator iter = this.spanRecords.iterator(); iter.hasNext();)
      {
        cell = (ControlCell)iter.next();
        // undo的时候才恢复.
        if (cell.enabled) panel.removeControl(cell.control);
      }
    }
    
    // 改变大小.
    BillFormPanelPropertyAccessor accessor = new BillFormPanelPropertyAccessor(panel);
    // The size change itself is passed to BillFormPanelPropertyAccessor with the same mode code.
    accessor.setValue(this.mode, this.newSize);
    return true;
  }

  /**
   *  撤销命令.
   *  
   *  spanRecords 中记录的是所有跨过边线，或是被从模型中删除的控件.
   *  
   * @see com.vellelia.myerp.uicontroldesign.base.IBaseCmd#undoCmd()
   */
  @Override
  public final boolean undoCmd()
  {
    ControlCell cell = null;
    PanelContainer panelContainer = this.form.getPanelContainer();
    BillFormPanel panel = (BillFormPanel)panelContainer.getPanel(this.panelName);
    BillFormLitePaneModel model = panel.getModel();
    
    // 恢复这些行和列.
    model.setRowHeights(this.savedRowSizes);
    // The old grid is restored first, so the cells outside the reduced grid exist again before
    // removed controls are re-added.
    model.setColumnWidths(this.savedColumnSizes);
    
    // 重新添加控件.
    if (this.spanRecords != null)
    {
      // spanRecords is null only when doCmd has never run.
      for (Iterator iter = this.spanRecords.iterator(); iter.hasNext(); )
      {
        cell = (ControlCell)iter.next();
        
        IBillFormControl control = cell.control;
        if (cell.enabled)
        {
          // Removed controls were never modified by doCmd, so their own top, left and spans still
          // give the original placement.
          panel.addControl(control.getTop(), control.getLeft(), 
              control.getRowSpan(), control.getColumnSpan(), 
              control);
        }
        else
        {
          // Clipped controls get back the spans saved before clipping.
          control.setRowSpan(cell.row);
          control.setColumnSpan(cell.column);
        }
      }
    }
    
    // 刷新.
    panel.refresh();
    panel.reset2();
    return true;
  }
}
