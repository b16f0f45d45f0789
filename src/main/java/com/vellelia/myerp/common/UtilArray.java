/*
 * Static helpers for linear search in int arrays, and emptiness checks that treat null the same as
 * an empty list or collection.
 */
package com.vellelia.myerp.common;

import com.vellelia.myerp.billmeta.dom.GenericKeyCollection;

import java.util.ArrayList;

public class UtilArray {
	public static int indexOf(int[] array, int find) {
		return indexOf(array, find, 0);
	}
	
	/**
	 * Returns -1 when not found or when from is at or past the end; a negative from throws.
	 */
	public static int indexOf(int[] array, int find, int from) {
		int len = array.length;
		for (int i = from; i < len; i++) {
			if (array[i] == find) {
				return i;
			}
		}
		
		return -1;
	}
	
	public static boolean isEmpty(ArrayList<?> a) {
		return a == null || a.size() == 0;
	}

	public static boolean isEmpty(GenericKeyCollection<?> a) {
		return a == null || a.Count() == 0;
	}	
}
