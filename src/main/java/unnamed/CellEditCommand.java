/*
 * Undoable grid-cell edit for three kinds of bill metadata rows. The constructor reads the new
 * text already in the cell. It writes that text into the matching field of the row's metadata
 * object, selected by column kind and column, and keeps the field's former value. doCmd rejects a
 * duplicate key in column 1, and otherwise writes the new text into the cell. undoCmd writes the
 * old text back into the cell only, so the metadata object keeps the constructor's change.
 */
package unnamed;

import com.vellelia.myerp.billform.common.IBaseCmd;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaAscend;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.awt.Frame;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class CellEditCommand
  implements IBaseCmd
{
  private BillFormGrid2 grid = null;

  private int row = -1;
  private int column = -1;
  /**
   * 0 is a formula row, 1 an ascend row, 6 a timer task row. Any other kind changes no object and
   * leaves oldValue null.
   */
  private int kind = -1;

  private Frame owner = null;
  private String newValue = null;
  /**
   * Former field value as text; null when the column maps to no field or the kind is unknown.
   */
  private String oldValue = null;

  public CellEditCommand(BillFormGrid2 baseGrid, int columnKind, int rowIndex, int columnIndex)
  {
    this.grid = baseGrid;
    this.row = rowIndex;
    this.column = columnIndex;
    this.kind = columnKind;

    // Taken from the grid model, so the cell must already hold the edited value when the command
    // is built.
    this.newValue = VariantConvertor.toString(this.grid.getModel().getValueAt(this.row, this.column));

    String value = this.newValue;
    String oldValue = null;
    if (columnKind == 0) {
      // Each row's metadata object is stored as extended data in column 0.
      BillMetaExpFormula formula = (BillMetaExpFormula)baseGrid.getModel().getExtendedData(rowIndex, 0);
      switch (this.column)
      {
      case 1:
        oldValue = formula.Key;
        formula.Key = value;
        break;
      case 2:
        oldValue = formula.para;
        formula.para = value;
        break;
      case 3:
        oldValue = formula.Formula;
        formula.Formula = value;
        break;
      // Case 5 runs on into the empty case 4, so the outcome matches a break; column 4 maps to no
      // field.
      case 5:
        oldValue = formula.Description;
        formula.Description = value;
      case 4:
      }
    }
    else if (columnKind == 1) {
      BillMetaAscend ascend = (BillMetaAscend)baseGrid.getModel().getExtendedData(rowIndex, 0);
      switch (this.column)
      {
      case 1:
        oldValue = ascend.Key;
        ascend.Key = value;
        break;
      case 2:
        oldValue = ascend.Caption;
        ascend.Caption = value;
        break;
      case 3:
        // Integer fields are kept as text, e.g. GridIndex 3 becomes "3", and the new text is
        // parsed with toInt.
        oldValue = VariantConvertor.toString(Integer.valueOf(ascend.GridIndex));
        ascend.GridIndex = VariantConvertor.toInt(value);
        break;
      case 4:
        // With no UI location set, oldValue stays null.
        if (ascend.UILocation != null) {
          oldValue = ascend.UILocation.toUIString();
        }
        ascend.UILocation = EBillFieldLocation.parseUI(value);
        break;
      case 5:
        oldValue = ascend.TraceFields;
        ascend.TraceFields = value;
        break;
      case 7:
        oldValue = ascend.EnableWhen;
        ascend.EnableWhen = value;
        break;
      // Columns 6, 8 and any unlisted column change nothing.
      case 6:
      case 8:
      default:
        break;
      case 9:
        oldValue = ascend.Trigger;
        ascend.Trigger = value;
      }
    }
    else if (columnKind == 6) {
      BillMetaTimerTask task = (BillMetaTimerTask)baseGrid.getModel().getExtendedData(rowIndex, 0);
      switch (this.column)
      {
      case 1:
        oldValue = VariantConvertor.toString(Integer.valueOf(task.TaskKey));
        task.TaskKey = VariantConvertor.toInt(value);
        break;
      case 2:
        oldValue = VariantConvertor.toString(Integer.valueOf(task.Period));
        task.Period = VariantConvertor.toInt(value);
        break;
      case 3:
        oldValue = task.Action;
        task.Action = value;
        break;
      // Column 4 and unlisted columns change nothing.
      case 4:
      default:
        break;
      case 5:
        oldValue = task.AutoStart;
        task.AutoStart = value;
      }
    }

    this.oldValue = oldValue;

    // Owner for the duplicate-key message; null when the grid is not inside a Frame.
    this.owner = ((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this.grid.toHostComponent()));
  }

  @Override
  public final boolean doCmd()
  {
    // Only column 1 is checked for duplicates, case-insensitively, against rows from 1 up while
    // skipping the edited row. On a clash the grid cell and the row object's key revert to the
    // old value and the command reports failure.
    if (this.column == 1)
    {
      boolean pass = true;

      boolean ret = true;
      for (int i = 1; i < this.grid.getRowCount(); i++) {
        if (i != this.row) {
          // Example: editing row 2 to "code" while row 4 holds "CODE" counts as a clash. For timer
          // tasks column 1 is TaskKey, so numbers compare as their text.
          String value = this.grid.getModel().getValueAt(i, this.column).toString();

          if (this.newValue.equalsIgnoreCase(value)) {
            ret = false;
            break;
          }
        }
      }
      pass = ret;

      if (!pass) {
        JOptionPane.showMessageDialog(this.owner, "标识不能重复！");

        Object data = this.grid.getModel().getExtendedData(this.row, 0);
        // Reverts the key on the row object; for timer tasks the old text is parsed back to an
        // int.
        if (this.kind == 0) {
          ((BillMetaExpFormula)data).Key = this.oldValue;
        } else if (this.kind == 1) {
          ((BillMetaAscend)data).Key = this.oldValue;
        } else if (this.kind == 6) {
          ((BillMetaTimerTask)data).TaskKey = VariantConvertor.toInt(this.oldValue);
        }

        this.grid.setCellValue(this.row, this.column, this.oldValue);
        this.grid.repaint();
        return false;
      }
    }

    this.grid.setCellValue(this.row, this.column, this.newValue);
    this.grid.repaint();

    return true;
  }

  /**
   * Always reports success; the metadata object is not restored here.
   */
  @Override
  public final boolean undoCmd()
  {
    this.grid.setCellValue(this.row, this.column, this.oldValue);
    this.grid.repaint();

    return true;
  }
}
