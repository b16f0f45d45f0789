/*
 * Listens for focus loss and asks the owning TextUnitEditor to fire its unit-changed notification,
 * but only while the owner has a textField; gaining focus does nothing.
 */
package unnamed;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * 焦点失去
 */
final class FocusLossHandler implements FocusListener {
  
  /** 拥有者 */
  private TextUnitEditor owner;
  
  /**
   * <code>FocusLossHandler</code>的构造方法
   * @param owner 拥有对象
   */
  FocusLossHandler(TextUnitEditor owner) {
    this.owner = owner;
  }
  /**
   * 获得焦点
   * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
   */
  @Override
public final void focusGained(FocusEvent e) {}

  /**      
   * 焦点丢失,触发修改事件(表示正在编辑的单元发生变化)
   * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
   */
  @Override
public final void focusLost(FocusEvent e) {
    // With no textField on the owner, a focus loss fires no change at all.
    if (null == this.owner.textField)  { return; }
    
    this.owner.fireUnitChanged();
  }
}
