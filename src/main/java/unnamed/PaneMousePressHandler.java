/*
 * Handles a mouse press on the lite form pane as one state of its host's input-state machine: it
 * looks up what lies under the point, may change the control selection, and then hands the press
 * to a follow-on state. Each hand-off sets host.currentState to the chosen state (moveState,
 * selectState, lineState, resizeState or linkState) before forwarding the same press to it.
 * Selection changes go through the control manager's selection model: Alt-press removes,
 * Ctrl-press adds, and a plain press replaces. Each change is reported through
 * fireComponentPressed on the bill form panel. Pressing a merged header cell (type 2) that the
 * model reports inside the cached merged range first resets the pane's selection. Key, click,
 * drag, enter, exit, move and release events do nothing here.
 */
package unnamed;

import com.vellelia.myerp.billform.ControlUnit;
import com.vellelia.myerp.billform.intf.BaseBillFormSelectionModel;
import com.vellelia.myerp.billform.intf.IBillFormControl;
import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.intf.IControlMgr;
import com.vellelia.myerp.billform.intf.IControlSite;
import com.vellelia.myerp.billform.lite.BillFormLitePane;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.lite.ILitePaneOptState;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 轻量报表面板的鼠标按下状态处理类
 */
public final class PaneMousePressHandler implements ILitePaneOptState {
   /**
    * 宿主类
    */
   private PaneInputDelegate host = null;

   /**
    * 选区矩形
    */
   private Rectangle selectionRect = null;


   /**
    * 构造方法
    *
    * @param hostArg 宿主类
    */
   public PaneMousePressHandler(PaneInputDelegate hostArg) {
      // 初始化选区矩形
      this.selectionRect = new Rectangle(-1, -1);

      // 设置宿主类
      this.host = hostArg;
   }//end()


   /**
    * Keyboard input is ignored while this state is current, as are all mouse events other than the
    * press.
    */
   @Override
   public final void keyPressed(KeyEvent evt) {
   }//end method

   @Override
   public final void keyReleased(KeyEvent evt) {
   }//end method

   @Override
   public final void keyTyped(KeyEvent evt) {
   }//end method

   @Override
   public final void mouseClicked(Object posInfo, MouseEvent evt) {
   }//end method

   @Override
   public final void mouseDragged(Object posInfo, MouseEvent evt) {
   }//end method

   @Override
   public final void mouseEntered(Object posInfo, MouseEvent evt) {
   }//end method

   @Override
   public final void mouseExited(Object posInfo, MouseEvent evt) {
   }//end method

   @Override
   public final void mouseMoved(Object posInfo, MouseEvent evt) {
   }//end method

   /**
    * Returns the inner label of a non-grid control, or null for grids and for controls without
    * one.
    */
   private static IBillFormControl findInnerLabel(IBillFormControl targetCtrl) {
      IBillFormControl innerLabel = null;
      if (!targetCtrl.isGrid()) {
         // Any control that is not a grid must be a ControlUnit, or this cast throws
         // ClassCastException.
         ControlUnit ctrlUnit = (ControlUnit) targetCtrl;
         if (ctrlUnit.hasInnerLabel()) {
            IBillFormControl tempLbl = ctrlUnit.getInnerLabel();
            innerLabel = tempLbl;
         }
      }
      return innerLabel;
   }//end method

   /**
    * 鼠标按下事件处理方法
    *
    * @param posInfo 按下时的位置信息
    * @param evt   鼠标事件信息
    */
   @Override
   public final void mousePressed(Object posInfo, MouseEvent evt) {
      // 获取Java逻辑点
      Point mousePt = evt.getPoint();

      // 获取轻量报表面板
      BillFormLitePane litePane = this.host.pane;

      // 获取轻量报表模型
      BillFormLitePaneModel model = litePane.getModel();

      //控件管理器
      litePane.getControlMgr();
      // The control site supplies both the mode flag and the new-control flag tested below.
      IControlSite controlSite = litePane.getControlSite();
      // The flag holds isUserMode(); every branch guarded by !isDesignView below runs only when
      // that call returns false.
      boolean isDesignView = controlSite.isUserMode();

      //判断是否处于新建控件状态
      if (!isDesignView && controlSite.isNewControlState()) {
         // While a new control is being placed, the whole press goes to moveState, which is made
         // current first; no hit testing or selection change happens.
         this.host.currentState = this.host.moveState;
         this.host.moveState.mousePressed(posInfo, evt);
         return;
      }//end if

      // 获取按下位置处的选取对象描述信息(控件、单元格、表头)
      HeaderCell headerCell = litePane.findHeaderCell(mousePt.x, mousePt.y, null);

      // 如果已经按下的是合并行表头(类型2)
      if (headerCell.type == 2) {
         // 如果选择的合并表头在组合合并选区内
         if (model.updateCachedPosition(headerCell.row, headerCell.column, headerCell.row, headerCell.column)) {
            // 取消当前选区状态
            litePane.reset2();
         }//end if
      }//end if

      // 如果不处于设计视图状态
      if (!isDesignView) {
         // 获取按下位置的状态值
         int newRowIndex = litePane.indexAt(mousePt);

         // 获取鼠标位置的控件信息
         IBillFormPanel billForm = litePane.getBillFormPanel();
         // This repeats the lookup made for headerCell with the same point and arguments; its type
         // decides whether control selection is considered at all.
         HeaderCell hitCell = litePane.findHeaderCell(mousePt.x, mousePt.y, null);

         // 如果按下的不是行表头(类型0)或列表头(类型1)
         if (hitCell.type != 0 && hitCell.type != 1) {
            // 检查鼠标位置的控件信息，获取当前控件选择模型数据
            IBillFormControl hitCtrl = litePane.findControlAt(mousePt.x, mousePt.y, this.selectionRect, true);
            // The selection model is obtained here and is changed in place by the add, remove and
            // clear calls below.
            IControlMgr ctrlMgr = litePane.getControlMgr();
            BaseBillFormSelectionModel selModel = ctrlMgr.getSelectionModel();
            // The current control is read before any change, so that after an Alt-removal it can
            // be compared with the control that was hit.
            IBillFormControl formerSelCtrl = litePane.findCurrentControl(ctrlMgr);

            // 检查修饰键是否是Alt或Control
            int modifires = evt.getModifiersEx();
            // Extended modifier masks are tested; if Alt and Ctrl are both held, the Alt branch
            // wins and Ctrl is ignored.
            boolean isAltDown = (modifires & KeyEvent.ALT_DOWN_MASK) > 0;
            boolean isControlDown = (modifires & KeyEvent.CTRL_DOWN_MASK) > 0;

            // 如果按下的是Alt键
            if (isAltDown) {
               // 如果命中了控件，则从选择集中移除该控件
               if (null != hitCtrl) {
                  // The hit control and its inner label leave the selection together, so a
                  // labelled control is never left half-selected.
                  selModel.removeControl(hitCtrl);

                  //同时移除该控件的内部Label
                  IBillFormControl innerLabel = findInnerLabel(hitCtrl);
                  if (null != innerLabel) {
                     selModel.removeControl(innerLabel);
                  }
               }//end if

               // 如果移除的控件是原先选择的控件
               if (hitCtrl == formerSelCtrl) {
                  // 如果当前已经没有选择的控件，则通知上层使用者当前无控件被选择
                  if (0 == selModel.getSelectedCount()) {
                     // This also runs when Alt is pressed over empty space and no control was
                     // current, because both references are then null; the listener then receives
                     // null or the first remaining selected control.
                     billForm.fireComponentPressed(null);
                  } else {
                     // 否则将第一个控件通知上层使用者
                     billForm.fireComponentPressed(selModel.getControl(0));
                  }//end if
               }//end if
            }
            // 如果没有摁下Alt键
            else {
               // 如果命中了控件
               if (null != hitCtrl) {
                  // 如果摁下了Control，则追加选择一个控件
                  if (isControlDown) {
                     // Ctrl-press extends the selection without clearing it.
                     selModel.addControl(hitCtrl);
                  }
                  // 如果没有摁下Control，则将旧的控件选择集清除(状态8除外)，并追加选择一个控件
                  else {
                     // When indexAt returned 8, the old selection is kept, so even a plain press
                     // adds the hit control to it.
                     if (newRowIndex != 8) {
                        selModel.clear();
                     }//end if

                     selModel.addControl(hitCtrl);
                  }//end if
               }
               // 如果没有命中控件
               else {
                  // 如果当前控件选择集合不为空，将控件清除
                  if (!selModel.isEmpty()) {
                     // Clearing and reset2 happen only when something was selected, so pressing
                     // empty space twice resets the pane once.
                     selModel.clear();
                     litePane.reset2();
                  }//end if
               }//end if

               // 通知使用者选择了指定的一个控件
               billForm.fireComponentPressed(hitCtrl);

               // 收集控件重叠处的所有控件
               LinkedList<IBillFormControl> children = new LinkedList<IBillFormControl>();
               // Overlapping controls are collected even when no control was hit; the pane is
               // given null in that case.
               litePane.collectOverlapping(hitCtrl, children, true, true);

               // 如果命中了控件
               if (null != hitCtrl) {
                  // 设置命中控件的可视标志位为true
                  hitCtrl.setExtVisible(true);

                  // 如果当前有关联控件，也处理关联控件的重叠控件
                  IBillFormControl buddy = hitCtrl.getBuddyControl();
                  // A buddy control is made extra-visible along with the hit control.
                  if (null != buddy) {
                     LinkedList<IBillFormControl> buddyChildren = new LinkedList<IBillFormControl>();
                     litePane.collectOverlapping(buddy, buddyChildren, true, true);
                     //设置关联控件的可见
                     buddy.setExtVisible(true);
                  }//end if
               }//end if

               // 设置所有重叠控件的扩展选择状态为true
               if (!children.isEmpty()) {
                  // Every collected overlapping control is flagged as extra-selected; the flags
                  // are only set here, never cleared.
                  Iterator<IBillFormControl> ctrlIter = children.iterator();
                  while (ctrlIter.hasNext()) {
                     IBillFormControl childCtrl = ctrlIter.next();
                     childCtrl.setExtSelected(true);
                  }//end while
               }//end if
            }//end if
         }//end if

         // 检查是否按下了有状态值的区域
         if (newRowIndex != -1) {
            // Any index other than -1 ends handling here; 8 leaves the current state unchanged,
            // while any other value hands the press to selectState.
            if (newRowIndex != 8) {
               this.host.currentState = this.host.selectState;
               // selectState receives the row index in place of the original position info.
               this.host.selectState.mousePressed(newRowIndex, evt);
            }//end if
            return;
         }//end if
      }//end if

      // 如果按下的是不关心的区域
      if (headerCell.type == -1) {
         // 如果不处于设计视图状态
         if (!isDesignView) {
            // Outside the mode tested by isDesignView, a press on no header goes to linkState;
            // otherwise the press ends with no state change.
            this.host.currentState = this.host.linkState;
            this.host.linkState.mousePressed(posInfo, evt);
            return;
         }//end if
      }//end if
      // 如果按下的是行表头区域
      else if (headerCell.type == 0) {
         // A row-header press goes to lineState with the found header cell, whatever the mode
         // flag.
         this.host.currentState = this.host.lineState;
         this.host.lineState.mousePressed(headerCell, evt);
         return;
      }//end if
      // 如果按下的是列表头区域
      else if (headerCell.type == 1) {
         // A column-header press goes to resizeState with the header cell.
         this.host.currentState = this.host.resizeState;
         this.host.resizeState.mousePressed(headerCell, evt);
         return;
      }//end if
      // 如果按下的是其他区域
      else {
         // 如果不处于设计视图状态
         if (!isDesignView) {
            // Other header types, such as the merged type 2, are routed to linkState the same way
            // as type -1.
            this.host.currentState = this.host.linkState;
            this.host.linkState.mousePressed(posInfo, evt);
            return;
         }//end if
      }//end if
   }//end method

   /**
    * Releases are not handled by this state.
    */
   @Override
   public final void mouseReleased(Object posInfo, MouseEvent evt) {
   }//end method
}//end class
