package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billform.grid2.BillFormColInfo;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaExpFormula;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTableCollection;
import com.vellelia.myerp.billmeta.BillMetaTimerTask;
import com.vellelia.myerp.common.EControlType;
import com.vellelia.myerp.common.IFileResolver;
import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.core.App;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The expression grid of the bill metadata designer (BillOptPanel, tab 扩展公式定义: column 0 row
 * number, 1 key, 2 parameter, 3 formula, 4 button, 5 description; each row's BillMetaExpFormula in
 * its extended data at column 0) holding the shipped sale order's expressions; rows are inserted
 * and deleted by the designer's commands and undone/redone through its UndoRedoManager.
 */
class DesignGridCommandTest {

	private static final String BILL = "src/main/webapp/WEB-INF/config/Module/SCM/Bill/Bill_SaleOrder.xml";

	private BillFormGrid2 grid;

	private BillMetaExpFormula init, unload;

	private final UndoRedoManager manager = new UndoRedoManager();

	private int statusUpdates;

	@BeforeEach
	void setUp() throws Throwable {
		final byte[] data = Files.readAllBytes(Paths.get(BILL));
		IFileResolver resolver = new IFileResolver() {
			public InputStream getInputStream(String fileName, int type) { return new ByteArrayInputStream(data); }
			public boolean write(String fileName, byte[] bytes, int type) { return false; }
			public boolean delete(String fileName, int type) { return false; }
			public void setIgnoreException(boolean ignoreException) { }
			public String getMapPath(String fileName) { return fileName; }
			public String getModulePath(String fileName) { return fileName; }
		};
		BillMetaData metaData = new BillMetaData(resolver);
		metaData.MetaTables = new BillMetaTableCollection(metaData);
		BillMetaLinkedTable table = new BillMetaLinkedTable(metaData.MetaTables);
		table.load(resolver, "Bill_SaleOrder.xml");

		// the grid as BillOptPanel.initFormulaGrid lays it out (its drag-and-drop host, which needs a
		// display, left out), filled as its loadTable fills it
		App.setEnableLang(false); // as the designer frame starts
		DataConstant.STARTWITHAPP = true; // a designer runs as an application (a middle-tier start in this JVM turns it off)
		grid = new BillFormGrid2(new BillFormTableModel2(null, null), null);
		BillFormTableModel2 model = grid.getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		for (int col = 1; col < 6; col++) {
			model.insertColumn(-1, new BillFormColInfo("", "", col == 4 ? EControlType.etBUTTON : EControlType.etTEXTBOX, null, null));
		}
		model.setFixedRowCount(1);
		model.setFixedColumnCount(1);
		for (int i = 0; i < table.expFunctions.Count(); i++) {
			BillMetaExpFormula exp = (BillMetaExpFormula) table.expFunctions.Item(i);
			int row = model.insertRow(-1, true);
			grid.setCellValue(row, 0, row);
			grid.setCellValue(row, 1, exp.Key);
			grid.setCellValue(row, 3, exp.Formula);
			model.setExtendedData(exp, row, 0);
		}
		assertEquals(3, grid.getRowCount(), "header and the two shipped expressions");
		init = (BillMetaExpFormula) model.getExtendedData(1, 0);
		unload = (BillMetaExpFormula) model.getExtendedData(2, 0);
		assertEquals("_FormInitialize", init.Key);
		assertEquals("_FormUnload", unload.Key);
	}

	private void assertRow(int row, BillMetaExpFormula exp) {
		assertSame(exp, grid.getModel().getExtendedData(row, 0));
		assertEquals(exp.Key, grid.getModel().getValueAt(row, 1));
		assertEquals(String.valueOf(row), String.valueOf(grid.getModel().getValueAt(row, 0)), "row number of row " + row);
	}

	/**
	 * The timer-task grid as BillLinkedTablePanel.createTimerGrid (and BillOptPanel.initTimerGrid)
	 * lays it out: column 0 row number, 1 TaskID, 2 period, 3 action, 4 its button, 5 AutoStart, 6
	 * its button; each row's BillMetaTimerTask in its extended data at column 0. One task row per
	 * action, keyed as the designer keys them (1000 plus the row count).
	 */
	private static BillFormGrid2 timerGrid(String... actions) {
		BillFormGrid2 timer = new BillFormGrid2(new BillFormTableModel2(null, null), null);
		BillFormTableModel2 model = timer.getModel();
		model.insertRow(-1, true);
		model.insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
		for (int col = 1; col < 7; col++) {
			boolean button = col == 4 || col == 6;
			model.insertColumn(-1, new BillFormColInfo("", button ? "公式输入" : "", button ? EControlType.etBUTTON : EControlType.etTEXTBOX, null, null));
		}
		model.setFixedRowCount(1);
		model.setFixedColumnCount(0);
		timer.setCellValue(0, 1, "任务标志(TaskID)");
		timer.setCellValue(0, 3, "任务事件(Action)");
		for (String action : actions) {
			int row = model.insertRow(-1, true);
			BillMetaTimerTask task = new BillMetaTimerTask();
			task.TaskKey = 1000 + timer.getRowCount();
			task.Period = 30;
			task.Action = action;
			timer.setCellValue(row, 0, row);
			timer.setCellValue(row, 1, task.TaskKey);
			timer.setCellValue(row, 2, task.Period);
			timer.setCellValue(row, 3, task.Action);
			model.setExtendedData(task, row, 0);
		}
		return timer;
	}

	/** 增加 after row 1 (InsertRowCmd kind 0), undo, redo; a new command drops what could be redone. */
	@Test
	void insertedExpressionRowIsUndoneAndRedone() {
		assertTrue(manager.doCommand(new InsertRowCmd(grid, 0, 1), () -> statusUpdates++));
		assertEquals(4, grid.getRowCount());
		Object added = grid.getModel().getExtendedData(2, 0);
		assertTrue(added instanceof BillMetaExpFormula, "the new row carries a new expression");
		assertNotSame(init, added);
		assertEquals("2", String.valueOf(grid.getModel().getValueAt(2, 0)));
		assertRow(1, init);
		assertRow(3, unload);

		manager.undo(() -> statusUpdates++);
		assertEquals(3, grid.getRowCount());
		assertRow(1, init);
		assertRow(2, unload);
		assertTrue(manager.canRedo());
		assertFalse(manager.canUndo());

		manager.redo(() -> statusUpdates++);
		assertEquals(4, grid.getRowCount());
		assertTrue(grid.getModel().getExtendedData(2, 0) instanceof BillMetaExpFormula);
		assertRow(3, unload);
		assertEquals(3, statusUpdates);

		manager.undo(() -> statusUpdates++);
		assertTrue(manager.doCommand(new InsertRowCmd(grid, 0, 2), () -> statusUpdates++));
		assertFalse(manager.canRedo(), "a new command discards the undone one");
		assertEquals(4, grid.getRowCount());
		assertRow(1, init);
		assertRow(2, unload);
	}

	/**
	 * 增加 in the timer grid (GridInsertRowCmd kind 6, run through the CommandHistory that
	 * BillLinkedTablePanel keeps) appends a task whatever row is selected; undo takes that one off.
	 */
	@Test
	void taskAppendedToTheTimerGridIsUndone() {
		BillFormGrid2 timer = timerGrid("CheckStock()", "SendMail()");
		Object stock = timer.getModel().getExtendedData(1, 0), mail = timer.getModel().getExtendedData(2, 0);
		CommandHistory history = new CommandHistory();
		assertTrue(history.execute(new GridInsertRowCmd(timer, 6, 1), () -> statusUpdates++));
		assertEquals(4, timer.getRowCount());
		assertSame(mail, timer.getModel().getExtendedData(2, 0));
		assertEquals(1004, ((BillMetaTimerTask) timer.getModel().getExtendedData(3, 0)).TaskKey, "appended at the end");

		history.undo(() -> statusUpdates++);
		assertEquals(3, timer.getRowCount());
		assertSame(stock, timer.getModel().getExtendedData(1, 0));
		assertSame(mail, timer.getModel().getExtendedData(2, 0), "the second task stays");
		assertEquals("SendMail()", timer.getModel().getValueAt(2, 3));
	}

	/** 删除 of row 1 (RowCommand mode 0); undo puts the same expression back where it was. */
	@Test
	void deletedExpressionRowComesBackOnUndo() {
		assertTrue(manager.doCommand(new RowCommand(grid, 0, 1), () -> statusUpdates++));
		assertEquals(2, grid.getRowCount());
		assertRow(1, unload);

		manager.undo(() -> statusUpdates++);
		assertEquals(3, grid.getRowCount());
		assertRow(1, init);
		assertEquals(init.Formula, grid.getModel().getValueAt(1, 3));
		assertRow(2, unload);

		manager.redo(() -> statusUpdates++);
		assertEquals(2, grid.getRowCount());
		assertRow(1, unload);
	}
}
