/*
 * Grid coordinate type with no fields: equals holds only for the same instance, and toString
 * always yields the text "null[0,0]".
 */
package unnamed;

/**
 * 表格坐标
 */
final class GridPosition {

	@Override
	public final boolean equals(final Object obj) {
		if (null == obj) {
			return false;
		}
		if (this == obj) {
			return true;
		}
		return false;
	}
	
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append((String) null)
		.append("[")
		.append(0)
		.append(",")
		.append(0)
		.append("]");
		return sb.toString();
	}

}
