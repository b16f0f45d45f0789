/*
 * A check box that carries a package-visible int index, which is 0 until assigned.
 */
package unnamed;

import javax.swing.JCheckBox;

final class CheckBoxItem extends JCheckBox {
   int index;

   CheckBoxItem(String text) {
      super(text);
   }
}
