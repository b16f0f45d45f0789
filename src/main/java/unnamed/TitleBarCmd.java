/*
 * Undoable command that sets title-bar properties on a named panel of a bill form. doCmd records
 * each property's current value before applying the new one, and undoCmd reapplies the recorded
 * values. The panel is looked up by name on every apply, and a missing title bar is created first.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Font;
import java.util.HashMap;
import java.util.Set;

public final class TitleBarCmd implements IBaseCmd {
  private BillForm billForm = null;

  private String panelName = null;

  /**
   * Maps Integer property ids to new values; ids 13 to 20 are applied.
   */
  private HashMap properties = null;

  private HashMap undoState = null;

  public TitleBarCmd(BillForm billForm, IBillFormPanel panel, HashMap properties) {
    this(billForm, panel.getPanelName(), properties);
  }

  private TitleBarCmd(BillForm billForm, String panelName, HashMap properties) {
    this.billForm = billForm;
    this.panelName = panelName;
    this.properties = properties;
  }

  /**
   * Clearing on each doCmd means a repeated do records the values that were current at that time.
   */
  public final boolean doCmd() {
    if (this.undoState == null)
      this.undoState = new HashMap();
    else {
      this.undoState.clear();
    }

    return applyProperties(this.properties, false);
  }

  private boolean applyProperties(HashMap map, boolean isUndo) {
    PanelContainer panelContainer = this.billForm.getPanelContainer();
    IBillFormPanel panel = panelContainer.getPanel(this.panelName);
    // Keys must be Integer; any other key type throws ClassCastException.
    for (Integer key : (Set<Integer>) map.keySet()) {
      Object value = map.get(key);
      if (!isUndo) {
        // 执行操作
        Object oldValue = BillFormPanelPropertyAccessor.getTitleBarValue(panel, key);
        this.undoState.put(key, oldValue);
      }

      int propertyId = key.intValue();
      PaneStyle titleBar = panel.getTitleBar();
      if (titleBar == null) {
        titleBar = new PaneStyle();
        panel.setTitleBar(titleBar);
      }

      // Ids outside 13 to 20 are still recorded for undo but change nothing. Values must have the
      // matching type; for example, a null value for id 14 or 18 throws NullPointerException on
      // unboxing.
      switch (propertyId) {
        case 13:
          titleBar.text = ((String) value);
          break;
        case 14:
          titleBar.fontSize = ((Integer) value).intValue();
          break;
        case 15:
          titleBar.fontName = ((String) value);
          break;
        case 16:
          titleBar.colorName = ((String) value);
          break;
        case 17:
          titleBar.font = ((Font) value);
          break;
        case 18:
          titleBar.alignment = ((Integer) value).intValue();
          break;
        case 19:
          titleBar.prefix = ((String) value);
          break;
        case 20:
          titleBar.suffix = ((String) value);
      }
    }

    return true;
  }

  /**
   * Needs a prior doCmd, because undoState stays null until then.
   */
  public final boolean undoCmd() {
    applyProperties(this.undoState, true);
    return true;
  }
}
