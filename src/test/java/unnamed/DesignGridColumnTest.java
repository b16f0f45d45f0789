package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billform.common.EControlProperty;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billform.grid2.CellSpan2;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIGridCell;
import com.vellelia.myerp.common.ERowType;
import com.vellelia.myerp.core.BillDesignerLocalConfigResolver;

import java.io.File;
import java.util.Iterator;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A bill's detail grid in the all-in-one designer: a header row and one data row, read by the
 * 行列属性 pane (GridPropertyPane2.refresh) and given a column by 后插一列 (ColumnChangeCmd calls
 * BillGridHelper.addEmptyColumn).
 */
class DesignGridColumnTest {

	private final BillFormTableModel2 model = new BillFormTableModel2(null, null);

	private BillGridHelper2 helper;

	@BeforeEach
	void setUp() {
		helper = BillGridHelper2.getInstanceForModel(model);
		helper.initGrid();
		helper.setRowType(model.insertRow(-1, true), ERowType.etDATAROW, null);
	}

	/** The first click on the grid: nothing selected yet, so the pane reads row -1 and column -1. */
	@Test
	void paneReadsNothingForAnEmptySelection() {
		CellSpan2 span = BillGridHelper.normalizeSpan(null);
		for (Iterator it = EControlProperty.rowPropertyList.iterator(); it.hasNext();) {
			assertNull(helper.getRowProperty((EControlProperty) it.next(), span.top));
		}
		for (Iterator it = EControlProperty.columnPropertyList.iterator(); it.hasNext();) {
			assertNull(helper.getColumnProperty((EControlProperty) it.next(), span.left));
		}
		assertEquals(ERowType.etDATAROW.toString(), helper.getRowProperty(EControlProperty.rowType, 1));
	}

	/** 后插一列: the new column's cell is saved with the width 列宽 shows for it. */
	@Test
	void insertedColumnKeepsTheWidthTheDesignerShows() {
		ControlInitSettings.load(new BillDesignerLocalConfigResolver(new File("src/main/webapp/WEB-INF/lib").getAbsolutePath()));
		BillMetaUIGrid uiGrid = new BillMetaUIGrid();
		uiGrid.TableIndex = 2;
		int col = BillGridHelper.forModel(model).addEmptyColumn(1, new BillMetaLinkedTable(), uiGrid);

		String shown = (String) helper.getColumnProperty(EControlProperty.parse("ColumnWidth"), col);
		assertEquals("75", shown);
		assertEquals(shown, ((BillMetaUIGridCell) helper.getCellMetaField(1, col).ControlObj).Width);
	}
}
