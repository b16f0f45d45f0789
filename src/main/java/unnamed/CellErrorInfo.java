/*
 * Mutable holder pairing an error flag with a row and column, both -1 by default, and the
 * IBillFormErrorInfo describing that cell's error.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IBillFormErrorInfo;

public final class CellErrorInfo {
	public boolean hasError = false;
	public int row = -1;
	public int column = -1;
	public IBillFormErrorInfo errorInfo = null;

	public CellErrorInfo(boolean hasError, int row, int column, IBillFormErrorInfo errorInfo) {
		this.hasError = hasError;
		this.row = row;
		this.column = column;
		this.errorInfo = errorInfo;
	}
}
