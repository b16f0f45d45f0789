/*
 * Undoable command that inserts one row into the lite pane model of a single bill-form panel and
 * then reverses the insert. doCmd saves the current row heights and a snapshot of the rows from
 * the target index before it inserts. undoCmd removes the inserted row and restores both saved
 * states. undoCmd therefore depends on doCmd having run first on the same instance.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.HashMapKeyIgnoreCase;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

// 可撤销的行插入命令
public final class BillFormSnapshotCmd implements IBaseCmd {
  private BillForm form = null;
  private String panelKey = null;
  private int gridIndex = -1;
  private double[] savedValues = null;
  private HashMapKeyIgnoreCase savedSettings = null;

  /**
   * 构造函数
   * 
   * @param fm
   *          表单
   * @param key
   *          面板Key
   * @param index
   *          在索引index位置插入一行
   */
  public BillFormSnapshotCmd(BillForm fm, String key, int index) {
    this.form = fm;
    this.panelKey = key;
    this.gridIndex = index;
  }

  /**
   * 执行命令
   * 
   * @return 返回是否成功
   */
  @Override
  public final boolean doCmd() {
    PanelContainer pc = form.getPanelContainer();
    IBillFormPanel bcp = pc.getPanel(this.panelKey);
    // The panel stored under panelKey must be a BillFormPanel, or this cast throws
    // ClassCastException.
    BillFormPanel p = (BillFormPanel) bcp;
    BillFormLitePaneModel litePaneModel = p.getModel();
    savedValues = litePaneModel.getRowHeights();
    savedSettings = litePaneModel.snapshotRowsFrom(gridIndex);
    // The index that insertRow returns overwrites gridIndex, so undoCmd removes exactly the row
    // that was inserted.
    gridIndex = litePaneModel.insertRow(gridIndex, 20.0);
    p.refreshPanel();
    p.repaintPanel();
    return true;
  }

  /**
   * 取消命令的执行
   * 
   * @return 返回是否成功
   */
  @Override
  public final boolean undoCmd() {
    PanelContainer pc = form.getPanelContainer();
    IBillFormPanel panel = pc.getPanel(this.panelKey);
    BillFormPanel p = (BillFormPanel) panel;
    BillFormLitePaneModel litePaneModel = p.getModel();
    // The saved heights and snapshot describe the model before insertion, so the new row is
    // removed before they are put back.
    litePaneModel.removeRow(gridIndex);
    litePaneModel.setRowHeights(savedValues);
    litePaneModel.restorePositions(savedSettings);
    p.refreshPanel();
    p.repaintPanel();
    return true;
  }
}
