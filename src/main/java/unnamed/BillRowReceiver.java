/*
 * Lets a data-map transfer read and write one row of a bill viewer. The constructor makes that
 * grid row active and selects it. Every setValue, getValue and processRow call re-activates the
 * same grid and row first, so the viewer's field access lands on this row even if other code moved
 * the active row in between. @SneakyThrows rethrows the viewer's checked exceptions unchecked.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EBillFieldType;
import com.vellelia.myerp.datamap.trans.base.impl.IMapTargetRowReceiver;

import lombok.SneakyThrows;

/**
 * 表单单据分录处理类
 */
public final class BillRowReceiver implements IMapTargetRowReceiver {

	private int gridIndex;
	private int rowIndex;
	private BillViewer viewer = null;

	public BillRowReceiver(BillViewer viewer, int gridIndex_, int rowIndex_) {
		this.gridIndex = gridIndex_;
		this.rowIndex = rowIndex_;
		this.viewer = viewer;
		this.viewer.setActiveGridRow(gridIndex_, rowIndex_);
		// A negative grid index skips row selection; only the active-row setting applies.
		if (gridIndex_ >= 0) {
			this.viewer.getGrid(gridIndex_).setSelectedRow(rowIndex_,true);
		}
	}

	@Override
	@SneakyThrows
	public final void setValue(String itemkey, Object byvalue) {
		this.viewer.setActiveGridAndRow(gridIndex, rowIndex);
		this.viewer.setValue(itemkey, true, false, byvalue);
	}

	@Override
	@SneakyThrows
	public final Object getValue(String bySourceExpression) {
		this.viewer.setActiveGridAndRow(gridIndex, rowIndex);
		Object value;

		// 绑定控件处理
		BillMetaLinkedTable metaTable = viewer.getMetaTable();
		if (metaTable.MetaFields.exists(bySourceExpression)) { // 直接字段表达式直接根据表单字段key值获取
																// 此时metafield不为空
			BillMetaField metaField = metaTable.MetaFields.Item(bySourceExpression);
			if (metaField.FieldType == EBillFieldType.ebftBillID) {
				value = this.viewer.getBillDoc().getBillID();
			} else {
				value = this.viewer.getValue(bySourceExpression);
			}
		} else { // 复杂表达式返回前台表达式计算结果
			value = this.viewer.evaluateUIExp(bySourceExpression);
		}
		return value;
	}

	@Override
	@SneakyThrows
	public final void processRow() {
		// Runs only for a real grid (index ≥ 0) and a row index above 0, so row 0 is never
		// processed here.
		if (this.gridIndex >= 0 && this.rowIndex > 0) {
			this.viewer.setActiveGridAndRow(gridIndex, rowIndex);
			this.viewer.getBillUIForm().processRow();
		}
	}

}
