/*
 * Keeps a small, duplicate-free list of ILocation values that is created on the first addLocation;
 * until then the iterator is null and toString gives "null".
 */
package unnamed;

import com.vellelia.myerp.exp.dependence.ILocation;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 位置集合
 */
public final class LocationSet {
	/**
	 * 数组，存放位置
	 */
	public ArrayList locations;

	/**
	 * 添加位置，已存在时忽略
	 * 
	 * @param location
	 */
	public final void addLocation(ILocation location) {
		if (this.locations == null) {
			this.locations = new ArrayList(3);
		}
		// Duplicates are judged by equals through contains, so each add scans the whole list.
		if (!this.locations.contains(location)) {
			this.locations.add(location);
		}
	}

	/**
	 * 遍历数组
	 * 
	 * @return 没有位置时为null
	 */
	public final Iterator locationIterator() {
		if (this.locations == null) {
			return null;
		}
		return this.locations.iterator();
	}

	@Override
	public final String toString() {
		if (this.locations == null) {
			return "null";
		}
		return this.locations.toString();
	}
}
