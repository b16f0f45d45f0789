/*
 * Serves as both an IOptManager and an IOptConfig by forwarding grid and row calls to the wrapped
 * manager, and option key, load, reset and editing calls to the wrapped config. Neither target is
 * checked, so a null passed to the constructor surfaces as a NullPointerException on the first
 * call routed to it.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.opt.IOptConfig;
import com.vellelia.myerp.uicontroldesign.opt.IOptManager;

public final class OptManagerDelegate implements IOptConfig, IOptManager {
	private IOptManager manager = null;
	private IOptConfig config = null;
	int rowIndex = -1;

	public OptManagerDelegate(IOptManager manager, IOptConfig config, int rowIndex) {
		this.manager = manager;
		this.config = config;
		this.rowIndex = rowIndex;
	}

	@Override
	public final int getSelectRowIndex() {
		return this.manager.getSelectRowIndex();
	}

	@Override
	public final void repainGrid() {
		this.manager.repainGrid();
	}

	@Override
	public final void setGridValue(int row, int column, Object value) {
		this.manager.setGridValue(row, column, value);
	}

	@Override
	public final Object getOpt() {
		return this.config.getOpt();
	}

	@Override
	public final String getOptKey() {
		return this.config.getOptKey();
	}

	@Override
	public final void load(String text) {
		this.config.load(text);
	}

	@Override
	public final void reset() {
		this.config.reset();
	}

	@Override
	public final int insertRow(int row, Object data) {
		return this.manager.insertRow(row, data);
	}

	@Override
	public final void deleteRow(int row) {
		this.manager.deleteRow(row);
	}

	@Override
	public final int getManagerRowCount() {
		return this.manager.getManagerRowCount();
	}

	@Override
	public final String getCurrRowOptKey() {
		return this.manager.getCurrRowOptKey();
	}

	@Override
	public final void reload() {
		this.manager.reload();
	}

	@Override
	public final void resetManager() {
		this.manager.resetManager();
	}

	/**
	 * Stopping editing goes to the config, unlike the grid-related calls, which all go to the
	 * manager.
	 */
	@Override
	public final void stopEditing() {
		this.config.stopEditing();
	}

	@Override
	public final void setSelectRow(int row) {
		this.manager.setSelectRow(row);
	}
}
