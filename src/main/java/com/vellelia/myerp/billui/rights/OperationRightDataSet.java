/*
 * Keeps one OperationRightData per bill, keyed by the upper-cased bill key, and moves the entries
 * to and from row sets. Each toSingle*Object call reads the current row's META_KEY and splits it
 * at the first comma into a bill key and an item key. It creates the bill's entry the first time
 * that bill appears, then adds the item. toRowSet asks every entry to append its rows, and backup
 * and restore keep a deep copy of the map to return to.
 */
package com.vellelia.myerp.billui.rights;

import com.vellelia.myerp.common.rowset.BKRowSet;

import java.util.HashMap;
import java.util.Iterator;

// 所有单据的权限集合，以BillKey为key
public class OperationRightDataSet {

	// <BillKey,RightData>
	private HashMap<String, OperationRightData> mapOptRightData = new HashMap<String, OperationRightData>();

	public boolean exists(String billKey) {
		billKey = billKey.toUpperCase();
		return mapOptRightData.containsKey(billKey);
	}

	/**
	 * Replaces any entry already held under the same key with an empty one.
	 */
	public OperationRightData addOptRightData(String billKey) {
		billKey = billKey.toUpperCase();
		OperationRightData data = new OperationRightData(billKey);
		mapOptRightData.put(billKey, data);
		return data;
	}

	/**
	 * Keys the entry by getBillKey, which the OperationRightData constructor has already
	 * upper-cased.
	 */
	public void addOptRightData(OperationRightData data) {
		mapOptRightData.put(data.getBillKey(), data);
	}

	public OperationRightData getOptRightData(String billKey) {
		billKey = billKey.toUpperCase();
		return mapOptRightData.get(billKey);
	}

	public void removeOptRightData(String billKey) {
		billKey = billKey.toUpperCase();
		mapOptRightData.remove(billKey);
	}

	private void removeAll() {
		mapOptRightData.clear();
	}

	// flag:0 可见，1可编辑
	public boolean toSingleFieldObject(BKRowSet rst, int roleID, int flag) {
		try {
			String metaKey = null;
			String billKey = null;
			String fieldKey = null;
			int commaPos;

			metaKey = rst.bkGetString("META_KEY");
			// Splits at the first comma only: "SO,AMOUNT" gives bill SO and field AMOUNT, and
			// "SO,A,B" gives field "A,B". A key with no comma, or one starting with a comma, is
			// skipped but still returns true. A field part of -1 sets the all-flag through the
			// adder.
			commaPos = metaKey.indexOf(',');
			if (commaPos > 0) {
				billKey = metaKey.substring(0, commaPos);
				fieldKey = metaKey.substring(commaPos + 1);

				OperationRightData data = getOptRightData(billKey);
				if (data == null) {
					data = addOptRightData(billKey);
				}

				// 加入FieldRight
				if (flag == 0) {
					data.addVisibleField(fieldKey);
				} else {
					data.addEnableField(fieldKey);
				}
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	// flag:0 可见，1可编辑
	public boolean toSinglePanelObject(BKRowSet rst, int roleID, int flag) {
		try {
			String metaKey = null;
			String billKey = null;
			String panelKey = null;
			int commaPos;

			metaKey = rst.bkGetString("META_KEY");
			commaPos = metaKey.indexOf(',');
			if (commaPos > 0) {
				billKey = metaKey.substring(0, commaPos);
				panelKey = metaKey.substring(commaPos + 1);

				OperationRightData data = getOptRightData(billKey);
				if (data == null) {
					data = addOptRightData(billKey);
				}

				// 加入PanelRight
				if (flag == 0) {
					data.addVisiblePanel(panelKey);
				} else {
					data.addEnablePanel(panelKey);
				}
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean toSingleOptObject(BKRowSet rst, int roleID) {
		try {
			String metaKey = null;
			String billKey = null;
			String optKey = null;
			int commaPos;

			metaKey = rst.bkGetString("META_KEY");
			commaPos = metaKey.indexOf(',');
			if (commaPos > 0) {
				billKey = metaKey.substring(0, commaPos);
				optKey = metaKey.substring(commaPos + 1);

				OperationRightData data = getOptRightData(billKey);
				if (data == null) {
					data = addOptRightData(billKey);
				}

				data.addOpt(optKey);
			}

			return true;
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Bills come in HashMap order, which is not fixed, and the first entry that fails stops the
	 * loop, leaving the rows of earlier entries in rst.
	 */
	public boolean toRowSet(BKRowSet rst, int roleID) {
		Iterator<OperationRightData> it = mapOptRightData.values().iterator();
		OperationRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			if (!data.toRowSet(rst, roleID)) {
				return false;
			}
		}
		return true;
	}

	private static OperationRightDataSet INSTANCE = null;

	/**
	 * One shared instance lives in the static field. The first call creates it, and a later call
	 * with reset true empties it.
	 */
	public OperationRightDataSet getInstance(boolean reset) {
		if (INSTANCE == null) {
			INSTANCE = new OperationRightDataSet();
		} else if (reset) {
			INSTANCE.removeAll();
		}
		return INSTANCE;
	}

	// 备份原始权限
	private HashMap<String, OperationRightData> mapBackupOptRightData = null;

	/**
	 * Clones every entry, so later edits to the live map do not reach the backup.
	 */
	public void backup() {
		mapBackupOptRightData = new HashMap<String, OperationRightData>();
		Iterator<OperationRightData> it = mapOptRightData.values().iterator();
		OperationRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			OperationRightData newData = data.clone();
			mapBackupOptRightData.put(newData.getBillKey(), newData);
		}
	}

	/**
	 * backup must have run first. Entries are cloned again on the way back, so the backup survives
	 * and can be restored more than once.
	 */
	public void restore() {
		this.removeAll();
		Iterator<OperationRightData> it = mapBackupOptRightData.values().iterator();
		OperationRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			OperationRightData newData = data.clone();
			mapOptRightData.put(newData.getBillKey(), newData);
		}
	}

	@Override
	public OperationRightDataSet clone() {
		OperationRightDataSet newSet = new OperationRightDataSet();

		Iterator<OperationRightData> it = mapOptRightData.values().iterator();
		OperationRightData data = null;
		while (it.hasNext()) {
			data = it.next();
			OperationRightData newData = data.clone();
			newSet.addOptRightData(newData);
		}

		return newSet;
	}

	public int size() {
		return mapOptRightData.size();
	}
}
