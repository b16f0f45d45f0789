/*
 * Exposes a bill form panel's properties through integer indexes. getValue and setValue handle
 * indexes 0 to 12 and 21 on the wrapped panel, and the static getTitleBarValue reads indexes 13 to
 * 20 from any panel's title bar. Row and column changes go through the panel's model and are
 * followed by relayoutGrid. Every setValue call ends with refreshPanel, and an index with no case
 * returns null from the getters.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.uicontroldesign.base.BillDesignSetting;

import java.awt.Image;

public final class BillFormPanelPropertyAccessor {
   private BillFormPanel panel = null;

   public BillFormPanelPropertyAccessor(IBillFormPanel billFormPanel) {
      // The cast throws ClassCastException for any IBillFormPanel that is not a BillFormPanel, so
      // only that concrete class can be wrapped.
      this.panel = (BillFormPanel)billFormPanel;
   }

   public final Object getValue(int index) {
      Object obj = null;
      switch(index) {
      case 0:
         obj = this.panel.getPanelName();
         break;
      case 1:
         obj = this.panel.getTitle();
         break;
      case 2:
         obj = this.panel.backgroundImageName;
         break;
      case 3:
         obj = this.panel.getRowCount();
         break;
      case 4:
         obj = this.panel.getColumnCount();
         break;
      case 5:
         // Builds a new array by asking the panel for each row height in turn, so callers can
         // change the result without affecting the panel; case 6 does the same for column widths.
         double[] rowHeight = new double[this.panel.getRowCount()];

         for(int i = 0; i < this.panel.getRowCount(); ++i) {
            rowHeight[i] = this.panel.getRowHeight(i);
         }

         obj = rowHeight;
         break;
      case 6:
         double[] colWidth = new double[this.panel.getColumnCount()];

         for(int i = 0; i < this.panel.getColumnCount(); ++i) {
            colWidth[i] = this.panel.getColumnWidth(i);
         }

         obj = colWidth;
         break;
      case 7:
         obj = this.panel.isHorizontalSplit();
         break;
      case 8:
         obj = this.panel.isSplitDividerVisible();
         break;
      case 9:
         obj = this.panel.firstSplitSize;
         break;
      case 10:
         obj = this.panel.secondSplitSize;
         break;
      case 11:
         obj = this.panel.firstFixedSize;
         break;
      case 12:
         obj = this.panel.secondFixedSize;
         break;
      case 21:
         obj = this.panel.getVisibleWhen();
      }

      return obj;
   }

   public static Object getTitleBarValue(IBillFormPanel billForm, int index) {
      Object obj = null;
      PaneStyle titleBar;
      // A panel without a title bar yields null for every index, and indexes outside 13 to 20 also
      // yield null.
      if ((titleBar = billForm.getTitleBar()) == null) {
         return obj;
      } else {
         switch(index) {
         case 13:
            obj = titleBar.text;
            break;
         case 14:
            obj = titleBar.fontSize;
            break;
         case 15:
            obj = titleBar.fontName;
            break;
         case 16:
            obj = titleBar.colorName;
            break;
         case 17:
            obj = titleBar.font;
            break;
         case 18:
            obj = titleBar.alignment;
            break;
         case 19:
            obj = titleBar.prefix;
            break;
         case 20:
            obj = titleBar.suffix;
         }

         return obj;
      }
   }

   public final void setValue(int index, Object value) {
      switch(index) {
      case 0:
         this.panel.setPanelName((String)value);
         break;
      case 1:
         this.panel.setTitle((String)value);
         break;
      case 2:
         // A blank or null value is passed on as a null name rather than as the blank string.
         if (StringUtil.isBlankOrNull(value)) {
            this.loadBackgroundImage((String)null);
         } else {
            this.loadBackgroundImage((String)value);
         }
         break;
      case 3:
         // Resizes the height array to the given count: existing heights are kept, added rows get
         // 1.0, and every value is made non-negative. For example, heights {20, -5} with a count
         // of 3 become {20, 5, 1.0}, and with a count of 1 they become {20}. Case 4 does the same
         // for column widths.
         int oldRowCount = (Integer)value;
         BillFormLitePaneModel model = this.panel.getModel();
         double[] orgRowHeights = model.getRowHeights();
         double[] newRowHeights = new double[oldRowCount];

         for(int i = 0; i < oldRowCount; ++i) {
            double height;
            if (i < orgRowHeights.length) {
               height = orgRowHeights[i];
            } else {
               height = 1.0D;
            }

            newRowHeights[i] = Math.abs(height);
         }

         model.setRowHeights(newRowHeights);
         this.panel.relayoutGrid();
         break;
      case 4:
         int rc = (Integer)value;
         model = this.panel.getModel();
         double[] origColWidths = model.getColumnWidths();
         double[] newColWidths = new double[rc];

         for(int i = 0; i < rc; ++i) {
            double width;
            if (i < origColWidths.length) {
               width = origColWidths[i];
            } else {
               width = 1.0D;
            }

            newColWidths[i] = Math.abs(width);
         }

         model.setColumnWidths(newColWidths);
         this.panel.relayoutGrid();
         break;
      case 5:
         // The whole array is stored in the model as given, without the count adjustment or sign
         // correction of cases 3 and 4.
         double[] rowHeights = (double[])value;
         model = this.panel.getModel();
         model.setRowHeights(rowHeights);
         this.panel.relayoutGrid();
         break;
      case 6:
         double[] colWidths = (double[])value;
         model = this.panel.getModel();
         model.setColumnWidths(colWidths);
         this.panel.relayoutGrid();
         break;
      case 7:
         boolean horizontal = (Boolean)value;
         break;
      case 8:
         this.panel.setSplitVisible((Boolean)value);
         break;
      case 9:
         // setSplitSize takes all four split settings in the order first fixed, second fixed,
         // first size, second size, so cases 9 to 12 pass the panel's current values for the three
         // they leave unchanged.
         this.panel.setSplitSize(this.panel.firstFixedSize, this.panel.secondFixedSize, (Float)value, this.panel.secondSplitSize);
         break;
      case 10:
         this.panel.setSplitSize(this.panel.firstFixedSize, this.panel.secondFixedSize, this.panel.firstSplitSize, (Float)value);
         break;
      case 11:
         this.panel.setSplitSize((Boolean)value, this.panel.secondFixedSize, this.panel.firstSplitSize, this.panel.secondSplitSize);
         break;
      case 12:
         this.panel.setSplitSize(this.panel.firstFixedSize, (Boolean)value, this.panel.firstSplitSize, this.panel.secondSplitSize);
         break;
      case 21:
         this.panel.setVisibleWhen((String)value);
      }

      // This runs for every index, including those with no case.
      this.panel.refreshPanel();
   }

   /**
    * Loads the image through the resolver that BillDesignSetting returns for the given config
    * name, then passes both the image and its name to the panel.
    */
   private void loadBackgroundImage(String backgroundImageName) {
      IMetaResourceResolver resolver = BillDesignSetting.getResolverByConfigName("");
      Image backgroundImage = resolver.loadImage(backgroundImageName);
      this.panel.setBackgroundImage(backgroundImage, backgroundImageName);
   }
}
