/*
 * Orders Keys value by value for TreeMaps, and requires both sides to hold exactly the configured
 * number of values.
 */
package com.vellelia.myerp.workflow.data.defination;

import com.vellelia.myerp.exception.BKError;

import java.util.Comparator;

public class KeysComparator implements Comparator {
	
	private int keyCount = -1;
	
	public KeysComparator(int keyCount){
		this.keyCount = keyCount;
	}

	public int compare(Keys o1, Keys o2) {
		int r = 0;
		if(o1.size() != keyCount || o2.size() != keyCount){
			throw new BKError("主键的数量错误");
		}
		// The first unequal position decides: (1,5) against (1,9) is negative at index 1, and
		// all-equal keys give 0.
		for(int i = 0; i < keyCount; i++){
			if((r = (o1.get(i).compareTo(o2.get(i)))) != 0){
				break;
			}
		}
		return r;
	}

	@Override
	public int compare(Object o1, Object o2) {
		
		// Raw Comparator entry point; a non-Keys argument fails the cast.
		return compare((Keys)o1, (Keys)o2);
	}

}
