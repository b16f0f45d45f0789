package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.dev.common.IDocument;
import com.vellelia.myerp.dev.ui.IGrid;
import com.vellelia.myerp.dev.ui.Viewer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.BitSet;

import org.junit.jupiter.api.Test;

/**
 * A change in grid 0 fills the default of a grid-1 field into grid 1's blank row (row 5): grid 0
 * stays the active grid, and grid 1 keeps its active row 2.
 */
class BlankLineDefaultExpTest {

	@Test
	void blankRowDefaultKeepsTheActiveGrid() throws Throwable {
		// the form's active grid and rows (built headless, without its constructor)
		BillUIForm form = (BillUIForm) allocate(BillUIForm.class);
		Field rows = BillUIForm.class.getDeclaredField("activeRows");
		rows.setAccessible(true);
		rows.set(form, new int[2]);
		form.isGridLoadData = new BitSet();
		form.isGridLoadData.set(1);
		BillViewer billViewer = (BillViewer) allocate(BillViewer.class);
		billViewer.setBillUIForm(form);
		billViewer.setActiveGridRow(1, 2);
		billViewer.setActiveGridRow(0, 3);
		IGrid grid = (IGrid) Proxy.newProxyInstance(IGrid.class.getClassLoader(), new Class[] { IGrid.class },
				(p, m, a) -> m.getName().equals("hasBlankRow") ? (Object) true
						: m.getName().equals("getBlankRow") ? (Object) 5
								: m.getName().equals("getActiveRow") ? (Object) 2 : (Object) 0);
		Viewer viewer = new Viewer(billViewer) {
			public IGrid getGrid(int index) {
				return grid;
			}

			public IDocument getDocument() {
				return (IDocument) Proxy.newProxyInstance(IDocument.class.getClassLoader(),
						new Class[] { IDocument.class }, (p, m, a) -> new BillMetaLinkedTable());
			}

			public Object evaluate(String formula, String errMgs) {
				return "D";
			}

			public void setCellValue(String fieldKey, int rowIndex, Object value, boolean lock) {
			}
		};
		BillMetaField field = new BillMetaField();
		field.Key = "Remark";
		field.GridIndex = 1;

		new BlankLineDefaultExp(null, viewer, field, new ArrayList()).applyValue(0, 3);
		assertEquals(0, billViewer.getActiveGrid());
		assertEquals(2, billViewer.getActiveRow(1));
	}

	private static Object allocate(Class<?> type) throws Exception {
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object u = unsafe.get(null);
		return u.getClass().getMethod("allocateInstance", Class.class).invoke(u, type);
	}
}
