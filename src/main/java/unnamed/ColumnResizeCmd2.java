/*
 * An undoable column-width change on one panel of a bill form. doCmd looks the panel up by key and
 * records all column widths plus a snapshot of the columns it will shift. It then splits a column
 * at the target position, or appends a new one, and lays out and repaints the panel. undoCmd puts
 * the recorded widths and snapshot back, so it relies on doCmd having run first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

public final class ColumnResizeCmd2
  implements IBaseCmd
{
  /**
   * Form and key are turned into the panel again in both doCmd and undoCmd; no panel reference is
   * kept between calls.
   */
  private BillForm form = null;
  private String panelKey = null;
  private int columnIndex = -1; // 要改变列宽的第一列
  private int targetPos = 0; // 变化后位置信息
  private int direction = 0; // 0 无效 >0 变大 <0 变小
  private double[] savedWidths = null; // 保存修改前所有列的宽度
  private HashMapKeyIgnoreCase savedState = null; // 保存修改前被改动列的信息
  
  public ColumnResizeCmd2(BillForm formIn, String panelKeyIn, int columnIndexIn, int targetPosIn, int directionIn)
  {
    this.form = formIn;
    this.panelKey = panelKeyIn;
    this.columnIndex = columnIndexIn;
    this.targetPos = targetPosIn;
    this.direction = directionIn;
  }
  
  @Override
  public final boolean doCmd()
  {
    if (this.direction == 0) {
      return false; // 无效操作
    }
    PanelContainer container = this.form.getPanelContainer();
    IBillFormPanel ibfP = container.getPanel(this.panelKey);
    BillFormPanel billformPanel = (BillFormPanel)ibfP; // 获得当前的面板
    BillFormLitePaneModel model = billformPanel.getModel();
    
    this.savedWidths = model.getColumnWidths();  // 保存修改前所有列的宽度
    
    int columnIndexTag = this.columnIndex; // 实际被修改列号
    int columnCount = model.getColumnCount();
    // Growing works on the column to the right of columnIndex, unless columnIndex is already the
    // last one; shrinking always works on columnIndex itself.
    if (this.direction > 0) {
      if (this.columnIndex != columnCount - 1) {
        columnIndexTag = this.columnIndex + 1;
      }
    }
    // Growing at the last column appends a new column after it instead of splitting one; e.g. a
    // right edge at 100 and targetPos 130 gives width 30, while targetPos 101 falls back to 2.
    if ((columnIndexTag == columnCount - 1) && (this.direction > 0))
    {
      double tempWidth;
      int lastPos = model.getColumnValue(columnIndexTag) + model.columnMarks[columnIndexTag];
      if (this.targetPos - lastPos > 1) {
        tempWidth = this.targetPos;
        tempWidth -= lastPos;
      } else {
        tempWidth = 2;
      }
      this.savedState = model.snapshotColumnsFrom(columnIndexTag + 1); // 添加默认最后一列宽度
      model.insertColumn(columnIndexTag + 1, tempWidth);
    }
    else
    {
      double columnWidth = model.columnWidths[columnIndexTag];
      int startPos = model.getColumnValue(columnIndexTag);
      int lastPos = startPos;
      lastPos += model.columnMarks[columnIndexTag];
      // The two partial lengths add up to lastPos minus startPos, i.e. the column's mark, so len
      // is zero only for a zero mark, and then both widths stay 0.
      int len = this.targetPos - startPos;// 目标位置到当前列起点的长度
      len += lastPos - this.targetPos;// 目标位置到当前列终点的长度
      double width1 = 0;
      double width2 = 0;
      if (len != 0)
      {
        // Example: width 60, start 100, mark 60, target 130 gives width1 = 60 * 30 / 60 = 30 and
        // width2 = 30.
        width1 = columnWidth * (this.targetPos - startPos) / len;  // 计算变大的列的新宽度(按比例计算)
        width2 = columnWidth - width1; // 计算变小的列的新宽度
        if (columnWidth > 1) {
          // 2 : 不允许列宽为1或0,至少是2
          if (width1 <= 1) {
            width1 = 2;
          }
          if (width2 <= 1) {
            width2 = 2;
          }
        }
      }
      // Growing inserts width1 at the tagged index and gives width2 to the next index; shrinking
      // inserts width2 after the tagged column and gives the tagged index width1.
      if (this.direction > 0)
      {
        this.savedState = model.snapshotColumnsFrom(columnIndexTag);
        model.insertColumn(columnIndexTag, width1);
        model.columnWidths[(columnIndexTag + 1)] = width2;
      }
      else
      {
        this.savedState = model.snapshotColumnsFrom(columnIndexTag + 1);
        model.insertColumn(columnIndexTag + 1, width2);
        model.columnWidths[columnIndexTag] = width1;
      }
    }
    billformPanel.layoutPanel();
    billformPanel.repaintPanel();
    
    return true;
  }
  
  @Override
  public final boolean undoCmd()
  {
    PanelContainer container = this.form.getPanelContainer();
    IBillFormPanel ibfP = container.getPanel(this.panelKey);
    BillFormPanel billformPanel = (BillFormPanel)ibfP; // 获得当前的面板
    BillFormLitePaneModel model = billformPanel.getModel();
    
    model.setColumnWidths(this.savedWidths);  // 列宽还原
    // The snapshot is null unless doCmd ran with a nonzero direction.
    if (this.savedState != null) {
      model.restorePositions(this.savedState);
    }
    billformPanel.layoutPanel();
    billformPanel.repaintPanel();
    
    return true;
  }
}
