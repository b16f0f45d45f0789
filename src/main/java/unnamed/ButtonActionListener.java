/*
 * Routes toolbar clicks to the shared designer. The clicked button is first marked as selected.
 * The arrow button then returns the designer to mode 0 with no pending index. Each of the three
 * line buttons switches it to mode 1 with its own pending index.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/**
 * 按钮事件监听器
 */
final class ButtonActionListener implements ActionListener {

  /**
   * 工具条
   */
  private EntityToolBar toolBar;

  /**
   * 构造函数
   * @param newToolBar 工具条
   */
  ButtonActionListener(EntityToolBar newToolBar) {
    this.toolBar = newToolBar;
  }

  /**
   * 按钮事件响应方法
   * @param e 事件对象
   */
  @Override
  public final void actionPerformed(ActionEvent e) {
    // 选择按钮
    this.toolBar.selectButton((AbstractButton) e.getSource());
    // Buttons are matched by reference, so a source that is none of the four only gets selected
    // and leaves the designer unchanged.
    if (e.getSource() == this.toolBar.arrowButton) {
      this.toolBar.designer.resetState();
      // Mode and pending index are always set as a pair: (0, -1) for the arrow, (1, 0/1/2) for
      // copy, relation and focus lines.
      this.toolBar.designer.setMode(0);
      this.toolBar.designer.setPendingIndex(-1);
    } else if (e.getSource() == this.toolBar.copyLineButton) {
      this.toolBar.designer.resetSelection();
      this.toolBar.designer.setMode(1);
      this.toolBar.designer.setPendingIndex(0);
    } else if (e.getSource() == this.toolBar.relationLineButton) {
      this.toolBar.designer.resetSelection();
      this.toolBar.designer.setMode(1);
      this.toolBar.designer.setPendingIndex(1);
    } else if (e.getSource() == this.toolBar.focusLineButton) {
      this.toolBar.designer.resetSelection();
      this.toolBar.designer.setMode(1);
      this.toolBar.designer.setPendingIndex(2);
    }
  }
}
