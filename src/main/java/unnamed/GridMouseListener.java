/*
 * Opens a right-click context menu on the bill-form editor panel while the panel's report bridge
 * reports the edit state. Each qualifying click builds a fresh popup with eighteen items, and each
 * item gets a new listener bound to the same panel. The items cover hiding and unhiding rows and
 * columns, the three formula settings, cell input modes, dictionary properties, auto-calculation,
 * and row height and column width. Presses, releases, entering and exiting are ignored, so the
 * menu comes only from completed clicks.
 */
package unnamed;

import com.vellelia.myerp.report.IReportBridge;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

final class GridMouseListener implements MouseListener {
   private BillFormEditorPanel host;

   GridMouseListener(BillFormEditorPanel editor) {
      this.host = editor;
   }

   @Override
   public final void mouseEntered(MouseEvent event) {
   }

   @Override
   public final void mouseExited(MouseEvent event) {
   }

   @Override
   public final void mousePressed(MouseEvent event) {
   }

   @Override
   public final void mouseReleased(MouseEvent event) {
   }

   @Override
   public final void mouseClicked(MouseEvent event) {
      // context menu on right click while the form is in design state
      if (this.host.reportBridge.getEditState() == IReportBridge.REPORT_EDIT_STATE && (event.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
         // A new menu and new listener objects are made on every click, so nothing is cached
         // between clicks; each listener holds only the panel reference.
         JPopupMenu menu = new JPopupMenu();
         JMenuItem item = new JMenuItem("隐藏行");
         item.addActionListener(new HideSelectedRowsListener(this.host));
         menu.add(item);
         item = new JMenuItem("取消隐藏行");
         item.addActionListener(new ShowHiddenSelectedRowsListener(this.host));
         menu.add(item);
         item = new JMenuItem("取消所有隐藏行");
         item.addActionListener(new ShowHiddenRowsListener(this.host));
         menu.add(item);
         item = new JMenuItem("隐藏列");
         item.addActionListener(new HideColumnsListener(this.host));
         menu.add(item);
         item = new JMenuItem("取消隐藏列");
         item.addActionListener(new ShowHiddenSelectedColumnsListener(this.host));
         menu.add(item);
         item = new JMenuItem("取消所有隐藏列");
         item.addActionListener(new ShowHiddenColumnsListener(this.host));
         menu.add(item);
         item = new JMenuItem("设置公式");
         item.addActionListener(new ToolbarAction2Listener(this.host));
         menu.add(item);
         item = new JMenuItem("设置有效性公式");
         item.addActionListener(new ToolbarAction8Listener(this.host));
         menu.add(item);
         item = new JMenuItem("设置触发公式");
         item.addActionListener(new ToolbarAction4Listener(this.host));
         menu.add(item);
         item = new JMenuItem("设为字典");
         item.addActionListener(new Mode3ActionListener2(this.host));
         menu.add(item);
         item = new JMenuItem("设为数字");
         item.addActionListener(new Mode1ActionListener2(this.host));
         menu.add(item);
         item = new JMenuItem("设为文本");
         item.addActionListener(new ModeTwoActionListener2(this.host));
         menu.add(item);
         item = new JMenuItem("设为下拉框");
         item.addActionListener(new ModeFourActionListener(this.host));
         menu.add(item);
         item = new JMenuItem("设置字典属性");
         item.addActionListener(new FieldPropertyActionListener(this.host));
         menu.add(item);
         item = new JMenuItem("设为自动计算公式");
         item.addActionListener(new ToggleActionListener(this.host));
         menu.add(item);
         item = new JMenuItem("设为非自动计算公式");
         item.addActionListener(new CancelEditAction2(this.host));
         menu.add(item);
         item = new JMenuItem("设置行高");
         item.addActionListener(new RowHeightAction(this.host));
         menu.add(item);
         item = new JMenuItem("设置列宽");
         item.addActionListener(new ColumnWidthAction(this.host));
         menu.add(item);
         // The popup is placed at the click point, read in the host panel's coordinates.
         Point point = event.getPoint();
         menu.show(this.host, point.x, point.y);
      }

   }
}
