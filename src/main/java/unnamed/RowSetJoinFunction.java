/*
 * Mid-tier function that reads one column from a row set argument. Parameters are the row set,
 * comma-separated column names, a concat flag and a separator that defaults to ";". With concat
 * true it joins that column across all rows; otherwise it returns the first row's value. An empty
 * string comes back for a missing or empty row set and for a null result.
 */
package unnamed;

import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

import java.sql.SQLException;

/**
 * 功能：RowSet合并列
 */
public final class RowSetJoinFunction implements IMidFunctionImpl {

	private RowSetJoinFunction(MidFunction function) {
	}

	@Override
	public final Object eval(MBillContext context, String key, Object[] parameters) throws SQLException {
		// Index 0 is read before any length check.
		if (parameters[0] == null || !(parameters[0] instanceof BKRowSet)) {
			return "";
		}

		BKRowSet rs = (BKRowSet) parameters[0];
		String[] columnNames = null; // 列名。复合主键格式：列①,列②
		// Only the first of the split names is read below.
		if (parameters.length > 1 && !StringUtil.isBlankOrNull(parameters[1])) {
			columnNames = StringUtil.split(VarUtil.toString(parameters[1]), ","); // 分割列名
		}
		Boolean concat = false; // 是否合并列。将只取第一列数据。如果需要去重，请前置SQL过滤不重的数据。
		if (parameters.length > 2 && !StringUtil.isBlankOrNull(parameters[2])) {
			concat = VarUtil.toBoolean(parameters[2]);
		}
		String separator = ";"; // 分隔符，可自行指定.如“;”
		if (parameters.length > 3 && !StringUtil.isBlankOrNull(parameters[3])) {
			separator = VarUtil.toString(parameters[3]);
		}

		if (rs == null || rs.bkSize() <= 0) {
			return "";
		}

		Object pks = null;
		if (concat) {
			pks = "";
			rs.bkBeforeFirst();
			while (rs.bkNext()) {
				pks = pks + separator + rs.bkGetObject(columnNames[0]);
			}
			if (pks.toString().length() > 0) {
				// Every value is prefixed with the separator, then the leading one is cut off:
				// values A and B with ";" give ";A;B", then "A;B".
				pks = pks.toString().substring(separator.length());
			}
		} else {
			rs.bkFirst();
			pks = rs.bkGetObject(columnNames[0]);
		}
		// Only the first-row branch can produce null here, since concatenation always yields a
		// string.
		if (pks == null) {
			return "";
		}
		return pks;
	}

	/**
	 * The marker byte is ignored, and the function argument is unused.
	 */
	public RowSetJoinFunction(MidFunction function, byte marker) {
		this(function);
	}
}
