/*
 * Selects a code in the owner's navigator tool bar, then enables only those tool buttons whose
 * state-code list contains that code or that have no list, and repaints the bar once at the end.
 */
package unnamed;

import java.util.ArrayList;

class FilterRefresher {
   final MainApplet owner;

   public void applyFilter(int code) {
      this.owner.navigator.selectIndex(code);
      ActionToolBar toolBar = this.owner.navigator;

      for (ToolButtonModel button : (ArrayList<ToolButtonModel>) toolBar.buttons) {
         if (button instanceof ToolButtonModel) {
            boolean enabled = false;
            // A null list makes the button apply to every code; an empty list enables it for none.
            if (button.stateCodes == null) {
               enabled = true;
            } else {
               int[] stateCodes;
               int count = (stateCodes = button.stateCodes).length;

               for(int i = 0; i < count; ++i) {
                  if (stateCodes[i] == code) {
                     enabled = true;
                     break;
                  }
               }
            }

            button.enabled = enabled;
         }
      }

      toolBar.repaint();
   }

   FilterRefresher(MainApplet owner) {
      this.owner = owner;
   }
}
