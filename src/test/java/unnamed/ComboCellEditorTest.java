package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billform.prop.PropertyTable;
import com.vellelia.myerp.common.struct.PropListItem;

import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

/**
 * 控件属性 → 数据源表 (dbLocation) as the designer's ControlPropPane fills it: the combo opens on
 * its items, the last one 不相关的数据, and hands back the picked item's value.
 */
class ComboCellEditorTest {

	@Test
	void dataSourceTableComboOpensAndGivesThePickedValue() {
		EControlProperty property = EControlProperty.dbLocation;
		PropertyTable table = new PropertyTable();
		table.addPropertyRow(property.toString(), property.getPropertyKey(),
				CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
		PropListItem[] items = { new PropListItem("0", "无数据源"), new PropListItem("1", "第1张表"),
				new PropListItem("2", "*新增*"), new PropListItem("-1", "不相关的数据") };
		table.setCellValueAt(property.toString(), items, "1");

		TableCellEditor editor = table.getCellEditor(0, 1);
		editor.getTableCellEditorComponent(table, "1", true, 0, 1);
		assertEquals("1", editor.getCellEditorValue());
		editor.getTableCellEditorComponent(table, "-1", true, 0, 1);
		assertEquals("-1", editor.getCellEditorValue());
	}
}
