package unnamed;

/**
 * 	索引范围定义
 * 
 */
public final class IndexRange {
	/**	起始索引,0 base */
	public int start = 0;
	/**	结束索引,0 base */
	public int end = -1;
}
