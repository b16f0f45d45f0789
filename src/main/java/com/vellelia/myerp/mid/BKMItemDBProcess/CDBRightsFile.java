/*
 * Finds the row filter stored for an item and role in scm_dbrightscache. loadRightFilter loads a
 * role's rows once into rowSet and then filters them in memory by the upper-cased item key.
 * queryRightFilter runs one query per call. Both return true for role IDs of zero or less, return
 * true with the trimmed filter in refString when a row matches, and return false otherwise.
 */
package com.vellelia.myerp.mid.BKMItemDBProcess;

import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import lombok.SneakyThrows;
import unnamed.LicenseChecker24;

public final class CDBRightsFile {
	
	/**
	 * Filled on the first call with a positive roleid and never reloaded, so later calls on this
	 * instance search that first role's rows.
	 */
	private  BKRowSet rowSet = null;

	CDBRightsFile() {
	}

	@SneakyThrows
	public final boolean loadRightFilter(MBillContext richContext, String itemKey, int roleid, RefParameter refString) {
		
		LicenseChecker24.checkByRandom(richContext);
		
		boolean ret = false;

		if (roleid <= 0) {
			ret = true;
		} else {
			// 预备SQL
			if (this.rowSet == null) {
				String sql = "select ItemKey, RightFilter from scm_dbrightscache Where RoleID=" + roleid;
				try {
					this.rowSet = CDBRightsFileInitDatabase.instance.getResultSetFirst(richContext, sql);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}

			if (this.rowSet != null) {
				this.rowSet.setFilter("ItemKey='" + itemKey.toUpperCase() + "'");
				if (this.rowSet.bkSize() > 0) {
					String sValue = null;
					if ((sValue = this.rowSet.bkGetString("RightFilter")) != null) {
						refString.refValue = sValue.trim();
					}
					return true;
				}
			}
		}
		return ret;
	}

	@SneakyThrows
	public static boolean queryRightFilter(MBillContext richContext, String itemKey, int roleid, RefParameter refString) {
		
		LicenseChecker24.checkByTime(richContext);
		
		boolean ret = false;

		if (roleid <= 0) {
			ret = true;
		} else {
			// 预备SQL
			String sql = "select RightFilter from scm_dbrightscache Where Itemkey='" + itemKey.toUpperCase().replace("'", "''") + "' and RoleID=" + roleid;
			BKRowSet set = null;
			try {
				set = CDBRightsFileInitDatabase.instance.getResultSetFirst(richContext, sql);
				if (set.bkSize() > 0) {
					set.bkFirst();
					String sValue = null;
					if ((sValue = set.bkGetString("RightFilter")) != null) {
						refString.refValue = sValue.trim();
					}
					set.close();
					set = null;
					return true;
				} else {
					set.close();
					set = null;
				}
			} finally {
				if (set != null) {
					set.close();
				}
			}
		}
		return ret;
	}

}
