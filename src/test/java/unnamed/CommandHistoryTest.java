package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.billform.common.IBaseCmd;

import org.junit.jupiter.api.Test;

class CommandHistoryTest {

	private int done;

	private IBaseCmd cmd(boolean runs) {
		return new IBaseCmd() {
			public boolean doCmd() { if (runs) done++; return runs; }
			public boolean undoCmd() { done--; return true; }
		};
	}

	/** A full history keeps all fifty commands undoable when a new command does not run. */
	@Test
	void refusedCommandAtCapacityKeepsHistory() {
		CommandHistory history = new CommandHistory();
		for (int i = 0; i < 50; i++) {
			assertTrue(history.execute(cmd(true), null));
		}
		assertFalse(history.execute(cmd(false), null));
		while (history.canUndo()) {
			history.undo(() -> { });
		}
		assertEquals(0, done);
	}

	/** The same for the bill designer's property history. */
	@Test
	void refusedCommandAtLimitKeepsUndoRedoManager() {
		UndoRedoManager manager = new UndoRedoManager();
		for (int i = 0; i < 51; i++) {
			final boolean runs = i < 50;
			assertEquals(runs, manager.doCommand(new com.vellelia.myerp.uicontroldesign.base.IBaseCmd() {
				public boolean doCmd() { if (runs) done++; return runs; }
				public boolean undoCmd() { done--; return true; }
			}, null));
		}
		while (manager.canUndo()) {
			manager.undo(() -> { });
		}
		assertEquals(0, done);
	}
}
