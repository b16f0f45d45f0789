package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class OptGridCellEditCommand implements IBaseCmd {
   private BillFormGrid2 grid = null;
   private int row = -1;
   private int column = -1;
   private int metaType = -1;
   private Frame parentFrame = null;
   private String newValue = null;
   private String oldValue = null;

   public OptGridCellEditCommand(BillFormGrid2 grid, int metaType, int row, int column) {
      this.grid = grid;
      this.row = row;
      this.column = column;
      this.metaType = metaType;
      this.newValue = VariantConvertor.toString(this.grid.getModel().getValueAt(this.row, this.column));
      // 将新值写入扩展数据，并记下原值用于撤销
      String previous = null;
      if (this.metaType == 0) {
         BillMetaExpFormula bmef = (BillMetaExpFormula)this.grid.getModel().getExtendedData(this.row, 0);
         switch(this.column) {
         case 1:
            previous = bmef.Key;
            bmef.Key = this.newValue;
            break;
         case 2:
            previous = bmef.para;
            bmef.para = this.newValue;
            break;
         case 3:
            previous = bmef.Formula;
            bmef.Formula = this.newValue;
            break;
         case 5:
            previous = bmef.Description;
            bmef.Description = this.newValue;
            break;
         default:
            break;
         }
      } else if (this.metaType == 1) {
         BillMetaAscend bma = (BillMetaAscend)this.grid.getModel().getExtendedData(this.row, 0);
         switch(this.column) {
         case 1:
            previous = bma.Key;
            bma.Key = this.newValue;
            break;
         case 2:
            previous = bma.Caption;
            bma.Caption = this.newValue;
            break;
         case 3:
            previous = VariantConvertor.toString(Integer.valueOf(bma.GridIndex));
            bma.GridIndex = VariantConvertor.toInt(this.newValue);
            break;
         case 4:
            if (bma.UILocation != null) {
               previous = bma.UILocation.toUIString();
            }
            bma.UILocation = EBillFieldLocation.parseUI(this.newValue);
            break;
         case 5:
            previous = bma.TraceFields;
            bma.TraceFields = this.newValue;
            break;
         case 7:
            previous = bma.EnableWhen;
            bma.EnableWhen = this.newValue;
            break;
         case 9:
            previous = bma.Trigger;
            bma.Trigger = this.newValue;
            break;
         default:
            break;
         }
      } else if (this.metaType == 6) {
         BillMetaTimerTask bmtt = (BillMetaTimerTask)this.grid.getModel().getExtendedData(this.row, 0);
         switch(this.column) {
         case 1:
            previous = VariantConvertor.toString(Integer.valueOf(bmtt.TaskKey));
            bmtt.TaskKey = VariantConvertor.toInt(this.newValue);
            break;
         case 2:
            previous = VariantConvertor.toString(Integer.valueOf(bmtt.Period));
            bmtt.Period = VariantConvertor.toInt(this.newValue);
            break;
         case 3:
            previous = bmtt.Action;
            bmtt.Action = this.newValue;
            break;
         case 5:
            previous = bmtt.AutoStart;
            bmtt.AutoStart = this.newValue;
            break;
         default:
            break;
         }
      }
      this.oldValue = previous;
      this.parentFrame = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, this.grid.toHostComponent());
   }

   public final boolean doCmd() {
      boolean isValid = true;
      if (this.column == 1) {
         for(int i = 1; i < this.grid.getRowCount(); ++i) {
            if (i != this.row) {
               String existKey = this.grid.getModel().getValueAt(i, this.column).toString();
               if (this.newValue.equalsIgnoreCase(existKey)) {
                  isValid = false;
                  break;
               }
            }
         }
      }

      if (!isValid) {
         JOptionPane.showMessageDialog(this.parentFrame, "标识不能重复！");
         Object data = this.grid.getModel().getExtendedData(this.row, 0);
         if (this.metaType == 0) {
            ((BillMetaExpFormula)data).Key = this.oldValue;
         } else if (this.metaType == 1) {
            ((BillMetaAscend)data).Key = this.oldValue;
         } else if (this.metaType == 6) {
            ((BillMetaTimerTask)data).TaskKey = VariantConvertor.toInt(this.oldValue);
         }
         this.grid.setCellValue(this.row, this.column, this.oldValue);
         this.grid.repaint();
         return false;
      } else {
         this.grid.setCellValue(this.row, this.column, this.newValue);
         this.grid.repaint();
         return true;
      }
   }

   public final boolean undoCmd() {
      this.grid.setCellValue(this.row, this.column, this.oldValue);
      this.grid.repaint();
      return true;
   }
}
