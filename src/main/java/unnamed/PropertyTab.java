package unnamed;

import com.vellelia.myerp.billdesign.opt.IOptConfig;
import com.vellelia.myerp.billdesign.opt.IOptManager;

/**
 * IOptManager接口代理类
 */
public final class PropertyTab implements IOptConfig, IOptManager {

  /**
   * Grid and row calls go to mgr; option calls (getOpt, getOptKey, load, reset) go to conf. Both
   * must be non-null.
   */
  private IOptManager mgr = null;
  private IOptConfig conf = null;
  /**
   * Stored only; no method of this class reads it.
   */
  int index = -1;

  public PropertyTab(IOptManager mgr, IOptConfig conf, int index) {
    this.mgr = mgr;
    this.conf = conf;
    this.index = index;
  }

  @Override
  public final int getSelectRowIndex() {
    return this.mgr.getSelectRowIndex();
  }

  @Override
  public final void repainGrid() {
    this.mgr.repainGrid();
  }

  @Override
  public final void setGridValue(int row, int col, Object val) {
    this.mgr.setGridValue(row, col, val);
  }

  @Override
  public final Object getOpt() {
    return this.conf.getOpt();
  }

  @Override
  public final String getOptKey() {
    return this.conf.getOptKey();
  }

  @Override
  public final void load(String key) {
    this.conf.load(key);
  }

  @Override
  public final void reset() {
    this.conf.reset();
  }

  @Override
  public final int insertRow(int i, Object item) {
    return this.mgr.insertRow(i, item);
  }

  @Override
  public final void deleteRow(int i) {
    this.mgr.deleteRow(i);
  }

  @Override
  public final int getManagerRowCount() {
    return this.mgr.getManagerRowCount();
  }

  @Override
  public final String getCurrRowOptKey() {
    return this.mgr.getCurrRowOptKey();
  }

  @Override
  public final void reload() {
    this.mgr.reload();
  }

  @Override
  public final void resetManager() {
    this.mgr.resetManager();
  }

  @Override
  public final void stopEditing() {
    // stopEditing is routed to conf, not to mgr, although the other grid-editing calls go to mgr.
    this.conf.stopEditing();
  }

  @Override
  public final void setSelectRow(int rowIndex) {
    this.mgr.setSelectRow(rowIndex);
  }
}
