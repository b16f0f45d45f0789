/*
 * Tuple of int key values built by the two factories and read through size and get; tables use it
 * as TreeMap keys ordered by KeysComparator.
 */
package com.vellelia.myerp.workflow.data.defination;

import java.util.ArrayList;

public class Keys {
	
	private ArrayList items = new ArrayList();
	private int count = 0;
	
	public static Keys createSKey(int key){
		return new Keys(key);
	}
	
	public static Keys createMKey(int... keys){
		Keys r = new Keys();
		// count matches the number of values added, so createMKey(3, 7) gives size 2.
		r.count = keys.length;
		for(int s : keys){
			r.items.add(s);
		}
		return r;
	}
	
	private Keys(int key){
		count = 1;
		items.add(key);
	}
	
	private Keys(){
		
	}
	
	public int size(){
		return count;
	}
	
	public Integer get(int index){
		return (Integer) items.get(index);
	}
}
