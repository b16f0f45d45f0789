/*
 * Reads and writes a bill form panel's layout properties by numeric index, so callers can treat
 * them as a table of values. getByIndex and setByIndex cover the panel's own settings (0-12 and
 * 21), while getTitleBarField reads 13-20 from the panel's title bar. Unlisted indexes read as
 * null and are ignored on write. The constructor casts the panel to BillFormPanel, so another
 * IBillFormPanel implementation fails there with ClassCastException. The resolver is used only to
 * load background images.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormPanel;
import com.vellelia.myerp.billform.lite.BillFormLitePaneModel;
import com.vellelia.myerp.billform.panel.BillFormPanel;
import com.vellelia.myerp.common.IMetaResourceResolver;
import com.vellelia.myerp.common.StringUtil;

import java.awt.Image;

public final class BillFormPanelAccessor {
   private BillFormPanel panel = null;
   private IMetaResourceResolver resolver = null;

   public BillFormPanelAccessor(IMetaResourceResolver resolver, IBillFormPanel panel) {
      this.panel = (BillFormPanel) panel;
      this.resolver = resolver;
   }

   /**
    * Returns boxed values for scalar properties. For row heights (5) and column widths (6) it
    * returns new double arrays filled one entry at a time from the panel, so callers can change
    * them without changing the panel.
    */
   public final Object getByIndex(int index) {
      Object value = null;
      switch (index) {
      case 0:
         value = this.panel.getPanelName();
         break;
      case 1:
         value = this.panel.getTitle();
         break;
      case 2:
         value = this.panel.backgroundImageName;
         break;
      case 3:
         value = this.panel.getRowCount();
         break;
      case 4:
         value = this.panel.getColumnCount();
         break;
      case 5: {
         double[] heights = new double[this.panel.getRowCount()];

         for (int row = 0; row < this.panel.getRowCount(); ++row) {
            heights[row] = this.panel.getRowHeight(row);
         }

         value = heights;
         break;
      }
      case 6: {
         double[] widths = new double[this.panel.getColumnCount()];

         for (int column = 0; column < this.panel.getColumnCount(); ++column) {
            widths[column] = this.panel.getColumnWidth(column);
         }

         value = widths;
         break;
      }
      case 7:
         value = this.panel.isHorizontalSplit();
         break;
      case 8:
         value = this.panel.isSplitDividerVisible();
         break;
      case 9:
         value = this.panel.firstSplitSize;
         break;
      case 10:
         value = this.panel.secondSplitSize;
         break;
      case 11:
         value = this.panel.firstFixedSize;
         break;
      case 12:
         value = this.panel.secondFixedSize;
         break;
      case 21:
         value = this.panel.getVisibleWhen();
         break;
      default:
         break;
      }

      return value;
   }

   /**
    * Static counterpart for the title bar indexes 13-20; a panel with no title bar, or any other
    * index, yields null.
    */
   public static Object getTitleBarField(IBillFormPanel panel, int index) {
      Object value = null;
      PaneStyle titleBar;
      if ((titleBar = panel.getTitleBar()) != null) {
         switch (index) {
         case 13:
            value = titleBar.text;
            break;
         case 14:
            value = titleBar.fontSize;
            break;
         case 15:
            value = titleBar.fontName;
            break;
         case 16:
            value = titleBar.colorName;
            break;
         case 17:
            value = titleBar.font;
            break;
         case 18:
            value = titleBar.alignment;
            break;
         case 19:
            value = titleBar.prefix;
            break;
         case 20:
            value = titleBar.suffix;
            break;
         default:
            break;
         }
      }

      return value;
   }

   /**
    * Each value must already have the runtime type its index expects (String, Integer, Boolean,
    * Float or double[]). A mismatch throws ClassCastException, and a null that gets unboxed throws
    * NullPointerException. Every call, even with an unknown index, ends with panel.refresh().
    */
   public final void setByIndex(int index, Object value) {
      switch (index) {
      case 0:
         this.panel.setPanelName((String) value);
         break;
      case 1:
         this.panel.setTitle((String) value);
         break;
      case 2:
         // A blank or null name leaves the current background unchanged; otherwise the image is
         // loaded through the resolver and stored with its name.
         if (!StringUtil.isBlankOrNull(value)) {
            String imageName = (String) value;
            Image image = this.resolver.loadImage(imageName);
            this.panel.setBackgroundImage(image, imageName);
         }
         break;
      case 3: {
         // Heights are stored as absolute values: [2, -3] resized to 3 becomes [2, 3, 1], and
         // resized to 1 becomes [2]. A negative count throws NegativeArraySizeException.
         int rowCount = (Integer) value;
         BillFormLitePaneModel model = this.panel.getModel();
         double[] heights = model.getRowHeights();
         double[] resized = new double[rowCount];

         // existing heights are kept, new rows default to 1
         for (int row = 0; row < rowCount; ++row) {
            double height = 1.0D;
            if (row < heights.length) {
               height = heights[row];
            }

            resized[row] = Math.abs(height);
         }

         model.setRowHeights(resized);
         this.panel.relayout();
         break;
      }
      case 4: {
         // Columns follow the same rule as rows, absolute values included.
         int columnCount = (Integer) value;
         BillFormLitePaneModel model = this.panel.getModel();
         double[] widths = model.getColumnWidths();
         double[] resized = new double[columnCount];

         // existing widths are kept, new columns default to 1
         for (int column = 0; column < columnCount; ++column) {
            double width = 1.0D;
            if (column < widths.length) {
               width = widths[column];
            }

            resized[column] = Math.abs(width);
         }

         model.setColumnWidths(resized);
         this.panel.relayout();
         break;
      }
      case 5: {
         // Arrays given here replace the model's values as they are, without the absolute value
         // taken when resizing, and the panel then relays out.
         double[] heights = (double[]) value;
         this.panel.getModel().setRowHeights(heights);
         this.panel.relayout();
         break;
      }
      case 6: {
         double[] widths = (double[]) value;
         this.panel.getModel().setColumnWidths(widths);
         this.panel.relayout();
         break;
      }
      case 7:
         boolean horizontal = (Boolean) value;
         break;
      case 8:
         this.panel.setSplitVisible((Boolean) value);
         break;
      case 9:
         // setSplitSize takes all four split settings at once, so each of cases 9-12 passes the
         // panel's current values for the other three and changes only the one being set.
         this.panel.setSplitSize(this.panel.firstFixedSize, this.panel.secondFixedSize, (Float) value, this.panel.secondSplitSize);
         break;
      case 10:
         this.panel.setSplitSize(this.panel.firstFixedSize, this.panel.secondFixedSize, this.panel.firstSplitSize, (Float) value);
         break;
      case 11:
         this.panel.setSplitSize((Boolean) value, this.panel.secondFixedSize, this.panel.firstSplitSize, this.panel.secondSplitSize);
         break;
      case 12:
         this.panel.setSplitSize(this.panel.firstFixedSize, (Boolean) value, this.panel.firstSplitSize, this.panel.secondSplitSize);
         break;
      case 21:
         this.panel.setVisibleWhen((String) value);
         break;
      default:
         break;
      }

      this.panel.refresh();
   }
}
