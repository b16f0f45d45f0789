/*
 * Undoable command that applies a map of title bar property codes to one bill form panel. doCmd
 * reads each property's current value before overwriting it, and undoCmd applies those recorded
 * values back. The panel is looked up by name on each call, and a title bar style is created if
 * the panel has none. doCmd must run before undoCmd, because the undo map exists only after the
 * first doCmd.
 */
package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.PanelContainer;
import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.intf.IBillFormPanel;

import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;

public final class TitleBarCommand implements IBaseCmd {
   private BillForm       billForm            = null;
   private String         panelName           = null;

   /**
    * Keys are Integer codes 13 to 20, and the switch below maps each one to a title bar field. Any
    * other code is recorded for undo but changes nothing.
    */
   private HashMap        properties          = null;
   private HashMap        undoValues           = null;

   public TitleBarCommand(BillForm form, IBillFormPanel panel, HashMap values) {
      this(form, panel.getPanelName(), values);
   }

   private TitleBarCommand(BillForm form, String panelName, HashMap values) {
      this.billForm = form;
      this.panelName = panelName;
      this.properties = values;
   }

   @Override
   public final boolean doCmd() {
      // The undo map is cleared and reused, so running doCmd again records the values current at
      // that moment and replaces the earlier record.
      if (this.undoValues == null) {
         this.undoValues = new HashMap();
      } else {
         this.undoValues.clear();
      }

      return this.applyProperties(this.properties, false);
   }

   @Override
   public final boolean undoCmd() {
      return this.applyProperties(this.undoValues, true);
   }

   private boolean applyProperties(HashMap values, boolean undoing) {
      PanelContainer container = this.billForm.getPanelContainer();
      IBillFormPanel panel = container.getPanel(this.panelName);
      Iterator iterator = values.keySet().iterator();

      while(iterator.hasNext()) {
         Integer property = (Integer)iterator.next();
         Object value = values.get(property);
         if (!undoing) {
            Object oldValue = BillFormPanelAccessor.getTitleBarField(panel, property);
            this.undoValues.put(property, oldValue);
         }

         PaneStyle titleBar = panel.getTitleBar();
         if (titleBar == null) {
            titleBar = new PaneStyle();
            panel.setTitleBar(titleBar);
         }

         switch(property) {
         case 13:
            titleBar.text = (String)value;
            break;
         case 14:
            titleBar.fontSize = (Integer)value;
            break;
         case 15:
            titleBar.fontName = (String)value;
            break;
         case 16:
            titleBar.colorName = (String)value;
            break;
         case 17:
            titleBar.font = (Font)value;
            break;
         case 18:
            titleBar.alignment = (Integer)value;
            break;
         case 19:
            titleBar.prefix = (String)value;
            break;
         case 20:
            titleBar.suffix = (String)value;
         }
      }

      return true;
   }
}
