/*
 * Copies the key/value pairs from a list of CustomInfo objects into a HashMapKeyIgnoreCase map.
 */
package com.vellelia.myerp.workflow.model.attribute;

import com.vellelia.myerp.common.HashMapKeyIgnoreCase;

import java.util.Iterator;
import java.util.List;

public class CustomInfoUtil {

	public static void buildMap(List liCustomInfo, HashMapKeyIgnoreCase customInfoMap) {
		// A null list leaves the map untouched. The map itself is dereferenced only inside the
		// loop, so a null map goes unnoticed when the list is null or empty.
		if(liCustomInfo == null) return;
		
		for (Iterator it = liCustomInfo.iterator(); it.hasNext();) {
			// Every list element must be a CustomInfo, or this cast throws ClassCastException.
			// Entries are put in list order.
			CustomInfo ci = (CustomInfo) it.next();
			customInfoMap.put(ci.key, ci.value);
		}
	}
}
