package unnamed;

import com.vellelia.myerp.billform.grid2.BillFormColumn2;

import java.util.ArrayList;

/**
 * column 的相关信息
 * Information about a column
 *
 */
public final class ColumnInfo {
	// 索引
	// index
	int index = -1;

	// 对应的column
	// corresponding column
	BillFormColumn2 column = null;

	// 对应的行数据
	// corresponding line data
	ArrayList rows = null;

	public ColumnInfo(int index) {
		// column and rows stay null until assigned.
		this.index = index;
	}
}
