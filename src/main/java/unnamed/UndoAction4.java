/*
 * Swing action that passes an undo request to whichever design pane the main bill-design pane has
 * selected.
 */
package unnamed;

import com.vellelia.myerp.billdesign.BillDesignMainPane;
import com.vellelia.myerp.billdesign.base.IDesignPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * 撤消按钮对应的事件类
 */
public final class UndoAction4 extends AbstractAction {
  private BillDesignMainPane mmi = null;

  /**
   * 构造函数
   * 
   * @param bmmi
   *          主面板
   */
  private UndoAction4(BillDesignMainPane bmmi) {
    super();
    this.mmi = bmmi;
  }

  /**
   * The byte argument is ignored; this constructor only calls the private one.
   */
  public UndoAction4(BillDesignMainPane bmmi, byte unused) {
    this(bmmi);
  }

  /**
   * 响应撤消按钮的事件
   * 
   * @param e
   */
  @Override
  public final void actionPerformed(ActionEvent e) {
    IDesignPane dp = this.mmi.getSelectedDesignPane();
    // With no selected pane the action does nothing.
    if (dp != null) {
      dp.undo();
    }
  }

}
