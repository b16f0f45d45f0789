/*
 * Static holder of the designer's property panes. Switching the current pane through
 * openControlProperty or showDefaultPane first stops editing in every existing pane, so no pane is
 * left mid-edit. clearAll resets the current pane, then empties and repaints every existing pane.
 * The default pane is a lazily created pane group shared by all callers. The other panes are
 * reached through their own static accessors and skipped when they are absent.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.bill.prop.IPropPane;

public final class PropPaneManager {
	   private static IPropPane propPane = null;
	   private static IPropPane currentPane = null;

	   public static IPropPane openControlProperty(boolean createNewAlways, boolean loadBillMetaFirst, boolean showAtOnce) {
	      if (createNewAlways) {
	    	  // The control property document is reloaded only when createNewAlways is set. Either
	    	  // way, the pane made current is whatever ControlPropPane.peekInstance returns, which
	    	  // may be null.
	    	  DesignerUtil.loadDocument("YIGODesigner_ControlProperty", true, false);
	      }
	      return setCurrentPane(ControlPropPane.peekInstance());
	   }

	   private static IPropPane setCurrentPane(IPropPane pane) {
	      stopEditingAll();
	      currentPane = pane;
	      return pane;
	   }

	   public static void stopEditingAll() {
	      ControlPropPane controlPane;
	      if ((controlPane = ControlPropPane.peekInstance()) != null) {
	         controlPane.stopEditing();
	      }

	      // getDefaultPane never returns null, so this branch always runs and also creates the
	      // group if it does not exist yet.
	      if (getDefaultPane() != null) {
	         getDefaultPane().stopEditing();
	      }

	      BillPropertyPane billPane;
	      if ((billPane = BillPropertyPane.peekInstance()) != null) {
	         billPane.stopEditing();
	      }

	      CellPropertyPane2 cellPane;
	      if ((cellPane = CellPropertyPane2.getInstance()) != null) {
	         cellPane.stopEditing();
	      }

	      GridPropertyPane2 gridPane;
	      if ((gridPane = GridPropertyPane2.peekInstance()) != null) {
	         gridPane.stopEditing();
	      }

	   }

	   public static IPropPane showDefaultPane() {
	      return setCurrentPane(getDefaultPane());
	   }

	   public static IPropPane getCurrentPane() {
	      return currentPane;
	   }

	   public static void clearDefaultPane() {
	      getDefaultPane().clear();
	   }

	   public static void clearAll() {
	      currentPane = null;
	      BillPropertyPane billPane;
	      if ((billPane = BillPropertyPane.peekInstance()) != null) {
	         billPane.clear();
	         billPane.repaint();
	      }

	      clearControlDesigner();
	      // Unlike the other panes, the default pane is cleared unconditionally and is created
	      // first if needed.
	      clearDefaultPane();
	      GridPropertyPane2 gridPane;
	      if ((gridPane = GridPropertyPane2.peekInstance()) != null) {
	         gridPane.clear();
	         gridPane.repaint();
	      }

	      CellPropertyPane2 cellPane;
	      if ((cellPane = CellPropertyPane2.getInstance()) != null) {
	         cellPane.clear();
	         cellPane.repaint();
	      }

	   }

	   public static void clearControlDesigner() {
	      ControlPropPane controlPane;
	      if ((controlPane = ControlPropPane.peekInstance()) != null) {
	         controlPane.clear();
	         controlPane.repaint();
	      }

	   }

	   private static IPropPane getDefaultPane() {
	      if (propPane == null) {
	         propPane = new PropPaneGroup();
	      }

	      return propPane;
	   }

}
