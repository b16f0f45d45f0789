/*
 * Refreshes a drop-down field's item list for one row: it evaluates the field's formula through
 * the viewer and hands the text result to the bill form. Header fields are evaluated directly. For
 * grid fields, the target grid and row are made active around the evaluation, and the previous
 * selection is restored afterward. Mirror fields receive the same items only when the row is the
 * grid's selected row.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaUIComboBox;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.GridAndRows;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.dev.ui.IViewer;
import com.vellelia.myerp.dev.ui.Viewer;

import java.util.List;

final class DropDownValuesUpdater extends GridRowVisitor {

  DropDownValuesUpdater(GridFormulaDependencies deps, IViewer viewer, BillMetaField field,
                        List vars)
      throws Throwable {
    super(deps, viewer, field, vars);

  }

  @Override
  final void updateRow(int rowIndex) {
    try {
      BillViewer billViewer = ((Viewer) viewer).getBillViewer();

      String formula = DropDownValuesUpdater.getDropFormula(field);
      int gridIndex;
      // A negative GridIndex marks a field outside any grid, yet rowIndex is still passed on to
      // setDropItems.
      if ((gridIndex = field.GridIndex) < 0) {
        String result = VariantConvertor.toString(viewer.evaluate(formula, "计算下拉框值"));
        billViewer.getBillUIForm().setDropItems(field, rowIndex, result);
        return;
      }
      // Activating the row first lets the formula resolve against rowIndex; the returned rows are
      // the prior state, put back once evaluation is done.
      GridAndRows rows = billViewer.setActiveGridAndRow(gridIndex, rowIndex);
      String result = VariantConvertor.toString(viewer.evaluate(formula, "计算下拉框值"));
      billViewer.getBillUIForm().setDropItems(field, rowIndex, result);
      billViewer.restoreActiveGridAndRows(rows);
      List<BillMetaField> mirrors;
      // Mirrors get row index -1, and a non-selected row never touches them.
      if (rowIndex == viewer.getGrid(gridIndex).getSelectedRowIndex() &&
          (mirrors = field.mirrorFields) != null) {
        for (BillMetaField mirror : mirrors) {
          billViewer.getBillUIForm().setDropItems(mirror, -1, result);
        }
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }



  /**
   * Gives a header combo box's InitFormula, or a grid combo-list cell's formula Value minus its
   * first character; every other field yields null.
   */
  public static String getDropFormula(BillMetaField field) {
    if (field.GridIndex < 0) {
      if (field.ControlType == EControlType.etCOMBOBOX) {
        BillMetaUIComboBox uiComboBox;
        return (uiComboBox = field.getMetaUIComboBox()).InitFormula;
      }
    } else {
      BillMetaUIGridCell uiGridCell;
      String value;
        if ((uiGridCell = field.getMetaUIGridCell()).CellType == EGridColType.eGCT_COMBOLIST &&
            BillNormal.IsFormula(value = uiGridCell.Value)) {
          return value.substring(1);
        }
    }
    return null;
  }

  @Override
  public final String toString() {
    return "FieldDropDownValues:" + super.field.Key + "," + getDropFormula(super.field);
  }

  /**
   * Erasure lets any Throwable escape unchecked; the return type only allows callers to write
   * throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
