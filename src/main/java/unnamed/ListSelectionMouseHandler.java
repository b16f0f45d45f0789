/*
 * Handles the mouse for a check-list popup. A release over a row's leading square box toggles that
 * row; with Shift held, every row between the previous toggle and this one takes the previous
 * state. Moving over the list updates the selection. A drag arriving from another component
 * auto-scrolls when the pointer leaves the visible area above or below, and selects the row under
 * the pointer when it is inside. lastIndex and lastSelected carry the previous toggle between
 * releases. Owner's scrolling, scrollDirection and keepScrolling fields are read and written here.
 */
package unnamed;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.Serializable;

/** 选择列表鼠标事件处理 **/
final class ListSelectionMouseHandler implements MouseListener,
      MouseMotionListener, Serializable
{
   /** 上次选择列表索引 **/
   private int lastIndex;
   /** 上次是否选择 **/
   private boolean lastSelected;
   /** 选择列表弹出窗口 **/
   private CheckListPopup2 owner;

   /** 构造方法。
    * @param owner 选择列表弹出窗口。
    */
   private ListSelectionMouseHandler(CheckListPopup2 owner)
   {
      this.owner = owner;
      // -1 means no row has been toggled yet, so the first Shift-click cannot fill a range.
      this.lastIndex = -1;
      this.lastSelected = false;
   }

   /** 当鼠标键在组件上单击（按下并释放）时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseClicked(MouseEvent e)
   {
      // 双击关闭弹出窗口
      if (e.getClickCount() == 2)
         this.owner.setVisible(false);
   }

   /** 当鼠标指针在组件上按下鼠标按钮时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mousePressed(MouseEvent e)
   {}

   /** 当鼠标按钮在组件上释放时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseReleased(MouseEvent e)
   {
      // 鼠标释放
      if (e.getSource() == this.owner.list)
      {
         // 某列表项目上
         Point p = e.getPoint();
         int index = this.owner.list.locationToIndex(p);
         Rectangle r = this.owner.list.getCellBounds(index, index);
         // A null bounds means no row could be located, so the release is ignored.
         if (r == null)
            return;
         // Shrinks the hit area to a square at the row's left edge, as wide as the row is tall.
         // For example, a 20-pixel-high row starting at x=0 reacts only to x values 0 through 19.
         r.width = r.height;
         if (r.contains(p))
         {
            // The row toggled is the list's current selection, not the index computed from the
            // point.
            int curIndex = this.owner.list.getSelectedIndex();
            boolean isChecked = !this.owner.isItemChecked(curIndex);
            this.owner.setItemChecked(curIndex, isChecked, true);
            // 检测是否按下Shift键
            boolean shiftDown = e.isShiftDown();
            // A range fill needs Shift, an earlier toggle, and a different row from that toggle.
            if (shiftDown && this.lastIndex != -1
                  && this.lastIndex != curIndex)
            {
               int start, end;
               if (curIndex < this.lastIndex)
               {
                  start = curIndex;
                  end = this.lastIndex;
               }
               else
               {
                  start = this.lastIndex;
                  end = curIndex;
               }
               // Every row from start to end inclusive, including the one just toggled, takes
               // lastSelected. For example, if row 2 was last checked, a Shift-click on row 5
               // checks rows 2 through 5.
               for (int i = start; i <= end; i++)
               {
                  this.owner.setItemChecked(i, this.lastSelected, true);
               }
               // Storing the range's state lets the next Shift-click keep extending with the same
               // value.
               isChecked = this.lastSelected;
            }
            this.lastIndex = curIndex;
            this.lastSelected = isChecked;
            this.owner.repaint();
         }
      }
   }

   /** 当鼠标指针进入组件时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseEntered(MouseEvent e)
   {}

   /** 当鼠标指针离开组件时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseExited(MouseEvent e)
   {}

   /** 当鼠标指针在组件上移动时调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseMoved(MouseEvent e)
   {
      if (e.getSource() == this.owner.list)
      {
         Point mousePt = e.getPoint();
         Rectangle rect = new Rectangle();
         // 计算列表可见区域
         this.owner.list.computeVisibleRect(rect);
         // Only points inside the visible part of the list change the selection.
         if (rect.contains(mousePt))
            this.owner.updateSelection(e, false);
      }
   }

   /** 当鼠标在组件上按下时拖动调用。
    * @param e 描述事件源和事件类型的事件。 */
   public final void mouseDragged(MouseEvent e)
   {
      // Drags delivered to the list itself are ignored; only drags from another component are
      // converted into list coordinates.
      if (e.getSource() == this.owner.list)
         return;
      if (this.owner.isVisible())
      {
         MouseEvent event = this.owner.convertMouseEvent(e);
         Rectangle rect = new Rectangle();
         this.owner.list.computeVisibleRect(rect);
         // A point above the first, or below the last, visible pixel row of the list triggers
         // auto-scroll.
         if (event.getPoint().y < rect.y || event.getPoint().y > rect.y
               + rect.height - 1)
         {
            // Scrolling follows the pointer only once keepScrolling is set. Before that, only
            // leaving above the source component (negative y in its own coordinates) turns it on
            // and scrolls upward.
            if (this.owner.keepScrolling)
            {
               // 0 向上滚动，1 向下滚动
               int direction;
               if (event.getPoint().y < rect.y)
                  direction = 0;
               else
                  direction = 1;

               // A change of direction restarts scrolling, while a scroll already running in the
               // same direction is left alone.
               if (this.owner.scrolling
                     && this.owner.scrollDirection != direction)
               {
                  this.owner.stopScrolling();
                  this.owner.startScrolling(direction);
               }
               else if (!this.owner.scrolling)
                  this.owner.startScrolling(direction);
            }
            else if (e.getPoint().y < 0)
            {
               this.owner.keepScrolling = true;
               this.owner.startScrolling(0);
            }
         }
         else
         {
            // Back inside the visible area, scrolling stops and keepScrolling is armed, so leaving
            // again in either direction scrolls.
            this.owner.keepScrolling = true;
            if (this.owner.scrolling)
               this.owner.stopScrolling();
            if (rect.contains(event.getPoint()))
               this.owner.updateSelection(event, false);
         }
      }
   }

   /**
    * Package-visible route to the private constructor; the byte argument is ignored.
    */
   ListSelectionMouseHandler(CheckListPopup2 owner, byte unused)
   {
      this(owner);
   }
}
