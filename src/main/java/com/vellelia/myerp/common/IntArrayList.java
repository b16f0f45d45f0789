package com.vellelia.myerp.common;

import java.util.Arrays;

/**
 * A growable list of primitive ints, kept in insertion order.
 */
public class IntArrayList {
	private int[] data;

	private int size = 0;

	public IntArrayList() {
		this.data = new int[10];
	}

	public void add(int value) {
		if (size == data.length) {
			data = Arrays.copyOf(data, Math.max(10, size * 2));
		}
		data[size++] = value;
	}

	public int size() {
		return size;
	}

	public int getInt(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
		}
		return data[index];
	}

	/**
	 * Removes the element at index and returns it; later elements move down by one.
	 */
	public int removeInt(int index) {
		int old = getInt(index);
		System.arraycopy(data, index + 1, data, index, size - index - 1);
		size--;
		return old;
	}

	public int[] toIntArray() {
		return Arrays.copyOf(data, size);
	}
}
