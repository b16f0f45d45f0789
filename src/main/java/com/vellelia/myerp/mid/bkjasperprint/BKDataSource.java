/*
 * Adapts a BKRowSet to the JasperReports JRDataSource contract, so a report fill walks the rows:
 * the constructor rewinds the cursor, next advances it, and getFieldValue reads the column named
 * like the report field from the current row.
 */
package com.vellelia.myerp.mid.bkjasperprint;

import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;

import java.sql.SQLException;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

class BKDataSource implements JRDataSource {

	private BKRowSet datas = null;

	public BKDataSource(BKRowSet rst) {
		try {
			// Rewinding here makes the first next() land on the first row even if the row set was
			// read before; a failure is only logged and the row set is kept anyway.
			rst.bkBeforeFirst();
		} catch (SQLException ex) {
			DebugUtil.error(ex);
		}
		this.datas = rst;
	}

	public Object getFieldValue(JRField field) throws JRException {
		Object oFieldValue = null;
		String sColumnName = field.getName();
		try {
			oFieldValue = this.datas.bkGetObject(sColumnName);
			return oFieldValue;
		} catch (Throwable e) {
			DebugUtil.error(e.getCause(), e);
		}
		// Any read error is logged and the field gets an empty string, so the fill goes on.
		return "";
	}

	public boolean next() throws JRException {
		try {
			return this.datas.bkNext();
		} catch (Throwable e) {
			DebugUtil.error(e.getCause(), e);
		}
		return false;
	}

	public void finalized() {
		this.datas = null;
	}

}
