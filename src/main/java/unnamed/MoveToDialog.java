/*
 * Modal, non-resizable dialog for choosing a move target from an ordered map of keys to values.
 * Each key becomes an entry labelled key,prefix in an AutoSearchCombo, next to an OK button that
 * fires on click, Alt+O or Enter through a ConfirmActionListener bound to this dialog. selectedKey
 * starts null and is public; nothing in this class sets it. setVisible centers the dialog on the
 * screen on every call.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.ui.JCentererDialog;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public final class MoveToDialog extends JCentererDialog {
   private LinkedHashMap items = null;
   AutoSearchCombo targetList = null;
   private FilterableListModel targetModel = null;
   public String selectedKey = null;

   public MoveToDialog(LinkedHashMap items) {
      this.items = items;
      this.setResizable(false);
      this.setTitle("移至");
      this.setSize(290, 70);
      this.setModal(true);
      this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      // Six columns: left margin, label, gap, combo, gap, button. Two rows: a 10px top margin and
      // the 20px control row, which is why every CellConstraints uses row 2.
      this.setLayout(new FormLayout("fill:10px:none,fill:30px:none,fill:2px:none,fill:155px:none,fill:2px:none,fill:77px:none", "fill:10px:none,fill:20px:none"));
      JLabel label = new JLabel("移至:");
      this.targetModel = new FilterableListModel();
      this.targetList = new AutoSearchCombo(null, false);
      this.targetList.setItemSource(this.targetModel);
      // prefix lives outside the loop, so an entry whose value is not exactly two bar-separated
      // parts reuses the last prefix found, or null before any. Values a|x, empty, b|y give
      // prefixes x, x, y.
      String prefix = null;
      Iterator iterator = this.items.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry;
         String key = (String)(entry = (Map.Entry)iterator.next()).getKey();
         String value;
         if ((value = (String)entry.getValue()) != null && value.length() > 0) {
            String[] parts = StringUtil.split(value, "|");
            if (parts.length == 2) {
               prefix = parts[0];
            }
         }

         // The item's three strings are built the same way; key 12 with prefix x gives 12,x, and
         // with no prefix yet gives 12,null.
         LabelledValue item = new LabelledValue(key, key + "," + prefix, key + "," + prefix);
         this.targetModel.addItem(item);
      }

      this.add(label, new CellConstraints(2, 2, 1, 1));
      this.add(this.targetList, new CellConstraints(4, 2, 1, 1));
      JButton button = new JButton("确定(O)");
      button.setMnemonic(KeyEvent.VK_O);
      ActionListener confirmListener = new ConfirmActionListener(this);
      KeyStroke altO = KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK);
      KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
      // WHEN_IN_FOCUSED_WINDOW lets Alt+O and Enter confirm wherever the focus is in the dialog;
      // one listener instance serves all three triggers.
      button.registerKeyboardAction(confirmListener, altO, JComponent.WHEN_IN_FOCUSED_WINDOW);
      button.registerKeyboardAction(confirmListener, enter, JComponent.WHEN_IN_FOCUSED_WINDOW);
      button.addActionListener(confirmListener);
      this.add(button, new CellConstraints(6, 2, 1, 1));
   }

   /**
    * Centers with the current size: on a 1920x1080 screen the 290x70 dialog goes to x 815, y 505.
    * This runs on hide as well as show.
    */
   public final void setVisible(boolean visible) {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      int width = this.getWidth();
      int height = this.getHeight();
      this.setBounds(screenSize.width / 2 - width / 2, screenSize.height / 2 - height / 2, width, height);
      super.setVisible(visible);
   }
}
