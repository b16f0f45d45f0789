/*
 * Keeps a pool of modal dialogs that host a child form: allocDialog takes a disposed dialog from
 * the static pool or builds a new one, and dispose empties the dialog and queues it for reuse.
 * Each dialog wraps its default focus policy in a RootFocusTraversalPolicy, and the child form's
 * own policy is hooked into it. visibleDialogs tracks dialogs shown through
 * setVisible(ModalWinMgr, boolean). Building a new dialog clears the isLatest flag on every
 * tracked dialog, and that flag decides whether dispose puts the dialog at the head or the tail of
 * the pool.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.common.ui.IBillFormFocusManager;
import com.vellelia.myerp.common.ui.IChildForm;

import java.awt.FocusTraversalPolicy;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JDialog;
import javax.swing.JPanel;

import unnamed.WindowCloseHandler;

/**
 * 模态对话框, 在关闭以前不能操作父窗体
 * 
 */
public class JBillDialog extends JDialog implements IBillFormFocusManager {

  /**
   * allocDialog always takes from the head; dispose adds a still-latest dialog at the tail and any
   * other dialog at the head, so those are reused first.
   */
  private static final LinkedList disposedPool = new LinkedList(); // 已释放对话框对象的池
  /**
   * Set on construction and cleared when another dialog is built or this one is disposed.
   */
  private boolean isLatest = true;
  private RootFocusTraversalPolicy focusPolicy = null;
  private ModalWinMgr modalWinMgr = null;
  private static boolean poolingEnabled = true; // 是否启用对象池

  private static ArrayList visibleDialogs = new ArrayList();

  /**
   * 从对象池中取出一个对话框, 池为空时新建一个
   * 
   * @param parent
   *            父窗体
   * @param childForm
   *            子窗体
   */
  public static JBillDialog allocDialog(Window parent, IChildForm childForm) {
    // A fresh dialog becomes the latest one, so every dialog tracked as visible loses that mark.
    if (disposedPool.isEmpty()) {
      JBillDialog win = new JBillDialog(parent, childForm);
      Iterator iter = visibleDialogs.iterator();
      while (iter.hasNext()) {
        JBillDialog dialog = (JBillDialog) iter.next();
        dialog.isLatest = false;
      }
      return win;
    } else {
      // Reused dialog: only the child form and its focus policy are replaced, and isLatest stays
      // false from the dispose that pooled it.
      JBillDialog dialog = (JBillDialog) disposedPool.getFirst();
      disposedPool.removeFirst();
      dialog.childForm = childForm;
      if (childForm != null)
        dialog.focusPolicy.hookFocusTraversalPolicy(childForm.getFocusTraversalPolicy());
      return dialog;
    }
  }

  /**
   * 构造模态对话框
   * 
   * @param parent
   *            父窗体
   * @param childForm
   *            子窗体
   */
  private JBillDialog(Window parent, IChildForm childForm) {
    super(parent);
    this.childForm = childForm;
    init();
    this.isLatest = true;
  }

  /**
   * 初始化窗体, 设定焦点遍历策略和窗口监听器
   */
  public void init() {
    // As focus cycle root, tab traversal stays inside the dialog and the wrapping policy decides
    // the order.
    this.setFocusCycleRoot(true);
    this.focusPolicy = new RootFocusTraversalPolicy(this.getFocusTraversalPolicy());
    this.setFocusTraversalPolicy(this.focusPolicy);
    if (this.childForm != null) {
      this.focusPolicy.hookFocusTraversalPolicy(this.childForm.getFocusTraversalPolicy());
    }
    this.addWindowListener(new WindowCloseHandler(this));
    ((JPanel) this.getContentPane()).setOpaque(false);
  }

  /**
   * Both hooks are empty; the child form's policy is attached in init, or in allocDialog when a
   * pooled dialog is reused.
   */
  @Override
  public void installFocusTraversalPolicy(FocusTraversalPolicy policy) {
  }

  @Override
  public void uninstallFocusTraversalPolicy(FocusTraversalPolicy policy) {
  }

  /**
   * 显示或隐藏对话框, 显示时记录模态窗口管理器
   * 
   * @param modalWinMgr
   * @param value
   */
  public void setVisible(ModalWinMgr modalWinMgr, boolean value) {
    // The manager is recorded only when showing; hiding leaves the previous one in place.
    if (value == true)
      this.modalWinMgr = modalWinMgr;
    // The contains check keeps a dialog from being listed twice; tracking happens on hide as well
    // as on show.
    if (!this.childForm.isOnTaskbar() && !visibleDialogs.contains(this))
      visibleDialogs.add(this);
    super.setVisible(value);
  }

  /**
   * 清空面板, 反初始化, 并把对话框放回对象池
   */
  @Override
  public void dispose() {
    super.dispose();
    this.getContentPane().removeAll();
    if (this.childForm != null) {
      if (this.focusPolicy != null)
        this.focusPolicy.unhookFocusTraversalPolicy(null);
      this.childForm.setDialog(null);
      boolean isOnTaskBar = this.childForm.isOnTaskbar();
      this.childForm = null;
      // Only pooled when pooling is on and the child form is not on the taskbar; a dialog disposed
      // with no child form is never pooled.
      if (JBillDialog.poolingEnabled && isOnTaskBar == false) {
        if (this.isLatest)
          disposedPool.addLast(this);
        else
          disposedPool.addFirst(this);
        this.isLatest = false;
      }
    }
    this.focusPolicy = null;
    this.setFocusTraversalPolicy(null);
  }

  @Override
  public boolean isModal() {
    // Always reports modal, whatever modality the JDialog was given.
    return true;
  }

  private IChildForm childForm;

  public static IChildForm getChildForm(JBillDialog dialog) {
    return dialog.childForm;
  }
}
