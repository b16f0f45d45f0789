/*
 * Walks the cells of a BillFormGrid2's table model and rewrites the default formula of each
 * formula field through a ReportFormulaModifier built from the given ReferenceShifter. The model
 * is fetched once in the constructor, so applyDefaultFormulas works on that model.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormCell2;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.report.ReportFormulaModifier;

public final class GridFormulaApplier {
	private ReportFormulaModifier formulaModifier = null;

	private BillFormGrid2 grid = null;

	BillFormTableModel2 tableModel = null;

	public GridFormulaApplier(BillFormGrid2 grid, ReferenceShifter refShifter) {
		this.grid = grid;
		this.tableModel = this.grid.getModel(); // 取得gridtable的model
		this.formulaModifier = new ReportFormulaModifier(refShifter);
	}

	/**
	 * @brief 为报表结果加载默认公式数据
	 * @return 是否成功
	 */
	public final boolean applyDefaultFormulas() {
		// 填充默认公式值
		int rc = this.tableModel.getRowCount();
		int cc = this.tableModel.getColumnCount();
		int fcc = this.tableModel.getFixedColumnCount(); // 固定列的数量
		BillFormCell2 cell;
		BillMetaField metaField;
		// Row 0 and the fixed columns are skipped; with 4 rows, 6 columns and 2 fixed columns the
		// loop visits rows 1–3 and columns 2–5.
		for (int row = 1; row < rc; row++) {
			for (int col = fcc; col < cc; col++) {
				cell = this.tableModel.getCell(row, col);

				// Cells whose userData is null carry no BillMetaField and are left unchanged.
				if (null == cell.userData) { // 格位还没有和元数据关联 !!
					continue;
				}

				metaField = (BillMetaField) cell.userData;

				if (!metaField.isFieldDefined()) { // 不是字段类型不处理
					continue;
				}

				if (!metaField.isFormula()) { // 不是可默认公式类型不做处理
					continue;
				}

				// 通过公式修改器处理默认公式
				metaField.DefaultFormulaValue = this.formulaModifier.resolve(metaField.DefaultFormulaValue);
			}
		}

		// Returns true in every case, including when no cell qualified.
		return true;
	}
  
}
