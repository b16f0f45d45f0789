/*
 * Shows a numbered list of field descriptions in a read-only red text area. The text area sits in
 * a scroll pane that fills the panel's single FormLayout cell. Each call to showItems rebuilds the
 * whole text from the given list and keeps that list in the items field.
 */
package unnamed;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class ItemListPanel extends JPanel
{

   private JTextArea textArea = null;
   private LinkedList items = null;

   public ItemListPanel()
   {
      super();
      initAll();
   }

   private void initAll()
   {
      FormLayout layout = new FormLayout(
         "fill:0px:grow",
         "fill:0px:grow"
         );
      setLayout(layout);
      textArea = new JTextArea();
      textArea.setEditable(false);
      textArea.setAutoscrolls(true);
      textArea.setForeground(Color.red);
      JScrollPane scrollPane = new JScrollPane(textArea);
      add(scrollPane, new CellConstraints(1, 1, 1, 1));
   }

   public final void showItems(LinkedList items)
   {
      this.items = items;
      StringBuilder sb = new StringBuilder();
      boolean first = true;
      if (this.items != null)
      {
         int count = 1;
         // Every element must be a FieldPropertyDescriber, or a ClassCastException follows.
         // Numbering starts at 1, and from the second entry on each one is preceded by a blank
         // line, e.g. "1 a", blank line, "2 b".
         for (FieldPropertyDescriber description : (LinkedList<FieldPropertyDescriber>) this.items)
         {
            if (first)
            {
               sb.append(count + " " + description.describe());
               first = false;
            }
            else
            {
               sb.append("\r\n\r\n" + count + " " + description.describe());
            }
            count++;
         }
      }
      // A null list skips the loop, so the text is cleared to an empty string.
      textArea.setForeground(Color.red);
      textArea.setText(sb.toString());
   }

}
