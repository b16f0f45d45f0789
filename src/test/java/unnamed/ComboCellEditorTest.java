package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.prop.CommonImplements;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.Test;

/**
 * 控件属性 → 数据源表 (dbLocation) as the designer's ControlPropPane fills it for a form of one
 * table: the combo opens on its items, the last one 不相关的数据, and hands back the picked
 * item's value.
 */
class ComboCellEditorTest {

	@Test
	void dataSourceTableComboOpensAndGivesThePickedValue() throws Exception {
		EControlProperty property = EControlProperty.dbLocation;
		Constructor<ControlPropPane> make = ControlPropPane.class.getDeclaredConstructor();
		make.setAccessible(true);
		ControlPropPane pane = make.newInstance();
		pane.addPropertyRow(property.toString(), property.getPropertyKey(),
				CommonImplements.getImplement(property.getEditorType()), null, property.getOptions());
		// the design panel of a form with one data source table (built headless, without its
		// constructor's tool panes)
		BillDesignPanel2 designPanel = (BillDesignPanel2) allocate(BillDesignPanel2.class);
		Field model = BillDesignPanel2.class.getDeclaredField("dataSourceModel");
		model.setAccessible(true);
		BillDataSourceModel tables = new BillDataSourceModel(null);
		tables.addTable(new BillMetaTablePropItem());
		model.set(designPanel, tables);
		pane.setDesignPanel(designPanel);
		Field allProps = ControlPropPane.class.getDeclaredField("allProps");
		allProps.setAccessible(true);
		((ArrayList) allProps.get(pane)).add(property);
		Method fill = ControlPropPane.class.getDeclaredMethod("updateEditability");
		fill.setAccessible(true);
		fill.invoke(pane);

		TableCellEditor editor = pane.getCellEditor(0, 1);
		editor.getTableCellEditorComponent(pane, "1", true, 0, 1);
		assertEquals("1", editor.getCellEditorValue());
		editor.getTableCellEditorComponent(pane, "-1", true, 0, 1);
		assertEquals("-1", editor.getCellEditorValue());
	}

	private static Object allocate(Class<?> type) throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object u = unsafe.get(null);
		return u.getClass().getMethod("allocateInstance", Class.class).invoke(u, type);
	}
}
