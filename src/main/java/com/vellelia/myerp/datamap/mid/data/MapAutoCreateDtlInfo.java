/*
 * Holds one detail's ID, -1 by default, and its target field values, whose map is created on the
 * first putFieldValue call; a repeated key overwrites its earlier value.
 */
package com.vellelia.myerp.datamap.mid.data;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class MapAutoCreateDtlInfo {
	int dtlId = -1;
	LinkedHashMap tgtFieldValues = null;

	public MapAutoCreateDtlInfo() {
		this(-1);
	}

	public MapAutoCreateDtlInfo(int dtlID) {
		this.dtlId = dtlID;
	}

	public MapAutoCreateDtlInfo(int dtlId, BigDecimal itemCount) {
		this.dtlId = dtlId;
	}

	public final void putFieldValue(String srcKey, Object value) {
		if (tgtFieldValues == null) {
			tgtFieldValues = new LinkedHashMap();
		}

		tgtFieldValues.put(srcKey, value);
	}
}
