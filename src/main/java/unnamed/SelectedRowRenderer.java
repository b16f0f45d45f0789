/*
 * A table cell renderer that centers text, draws cells disabled, shades the table's selected row
 * and turns column 3 into a color swatch.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

final class SelectedRowRenderer extends DefaultTableCellRenderer { 
 
   private SelectedRowRenderer(BatchCreateStep2Dialog parent){ 
   }
    
   @Override
   public final Component getTableCellRendererComponent(final JTable table, Object value, 
         boolean isSelected, boolean hasFocus, int row, int col) { 
        setHorizontalAlignment(JLabel.CENTER); 
        this.setEnabled(false); 
        // This compares against table.getSelectedRow() instead of isSelected, so every cell in
        // that row gets the 0x0066A7 background.
        if(row == table.getSelectedRow()){ 
            this.setBackground(new Color(Integer.parseInt("0066a7",16))); 
        }else{ 
            this.setBackground(Color.white); 
        }
        if(col == 4) { 
          setToolTipText(getText());
        }
        if(col==3){//设置颜色所在列  
          // Column 3 holds a decimal RGB integer, e.g. "16711680" gives 0xFF0000, red; a
          // non-numeric value throws NumberFormatException, and nulling the value leaves only the
          // color.
          int rgb = Integer.parseInt(value.toString());
          this.setBackground(new Color(rgb));
          value = null; //  取消显示值
        } 
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,  
              col);  
    } 

   SelectedRowRenderer(BatchCreateStep2Dialog parent, byte b){
      this(parent);
   }
}
