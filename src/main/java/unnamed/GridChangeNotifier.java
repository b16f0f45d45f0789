/*
 * Turns grid change callbacks into JSON command objects queued on the bill viewer's change list
 * for one grid. Each callback builds an object with a single "cmd" string and hands it to
 * addCommand, which drops it if that kind is already queued, so the list holds at most one entry
 * per kind. Row, column, page and checked arguments are not recorded, so only the kind of change
 * is kept. billViewer and gridKey must be set before the first callback.
 */
package unnamed;

import com.vellelia.myerp.billform.grid2.IWebGridChangedListener;
import com.vellelia.myerp.common.ui.IBillViewer;

import java.util.List;

import net.sf.json.JSONObject;

public final class GridChangeNotifier implements IWebGridChangedListener {

	/**
	 * Source of the change list; if it is null, every callback throws.
	 */
	public IBillViewer billViewer;
	/**
	 * Selects which grid's change list getGridChanged returns.
	 */
	public int gridKey;

	// Adds the command unless one with the same "cmd" value is already queued
	private static void addCommand(List changedItems, JSONObject cmd) {
		// Linear scan by exact string equality, so fireCellDataChanged(1,2) followed by
		// fireCellDataChanged(5,0) leaves a single cellDataChanged entry. Each queued entry must
		// carry a "cmd" key for this comparison.
		for (JSONObject item : (List<JSONObject>) changedItems) {
			if (item.get("cmd").equals(cmd.get("cmd"))) {
				return;
			}
		}

		changedItems.add(cmd);
	}

	@Override
	public final void fireCellAllDataChanged() {
		// The list is fetched again on every call rather than kept, so whatever list the viewer
		// returns for gridKey at that moment receives the command.
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "cellAllDataChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireCellDataChanged(int row, int col) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "cellDataChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireCellCheckedChanged(int row, boolean checked) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "cellCheckedChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireCurPageChanged(int newPage) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		// This kind is spelled in lower case, so it deduplicates only against the same lower-case
		// string.
		cmd.put("cmd", "curpagechanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireRowStyleChanged(int row) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "rowStyleChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireRowVisibleChanged(int row) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "rowVisibleChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireRowAddedChanged(int row) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "rowAddedChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireRowRemovedChanged(int row) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "rowRemovedChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireColumnStyleChanged(int colindex) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "columnStyleChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireColumnVisibleChanged(int colindex) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "columnVisibleChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireColumnEnableChanged(int colindex) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "columnEnableChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireColumnAddedChanged(int colindex) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "columnAddedChanged");
		addCommand(changedItems, cmd);
	}

	@Override
	public final void fireColumnRemovedChanged(int colindex) {
		List changedItems = this.billViewer.getGridChanged(this.gridKey);
		JSONObject cmd = new JSONObject();
		cmd.put("cmd", "columnRemovedChanged");
		addCommand(changedItems, cmd);
	}
}
