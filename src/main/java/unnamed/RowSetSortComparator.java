/*
 * Compares two row lists column by column for sorting, where index 0 is skipped and column j uses
 * the direction at orderByAsc[j-1]. Before each comparison, sortKeyMap may swap an entity's
 * current value for a mapped sort value.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSetEntity;
import com.vellelia.myerp.common.rowset.IBKRowSetSortComparator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public final class RowSetSortComparator implements IBKRowSetSortComparator
{
	private ArrayList orderByAsc;
	//KEY = 大写的实体名, VALUE = HASHMAP[初始值, 排序值]
	public HashMap sortKeyMap = null;
	/**
	 * In effect the first nonzero column decides the order. With column results 0, 2, -1: ret
	 * becomes 0, then 2 with maxr 2, then -1. Because maxr is already positive there is no break,
	 * and the final check gives 2. A negative result that comes before any positive one is
	 * returned at once.
	 */
	public final int compare(Object aA, Object aB)
	{
		LinkedList a = (LinkedList)aA;
		LinkedList b = (LinkedList)aB;
		int ret = 0, maxr = 0;
		for (int j = 1; j < a.size(); j++)
		{
			BKRowSetEntity entityA = resolveSortKey((BKRowSetEntity)a.get(j));
			BKRowSetEntity entityB = resolveSortKey((BKRowSetEntity)b.get(j));
			int r = entityA.compareCurValue(entityB);
			int res = (((Boolean)(this.orderByAsc.get(j - 1))).booleanValue() ? 1 : -1) * r;
			if (maxr == 0 && res < 0)
			{
				ret = res; // 优先级比较高，而且是负数，可以返回
				break;
			}
			if (res > 0)
			{
				maxr = res;// 记录大于0的排序结果
			}
			ret = res;
		}
		if (maxr > 0 && ret <= 0)
		{
			ret = maxr;
		}
		return ret;
	}

	/**
	 * Overwrites curValue in place with the sort value mapped from initValue under the upper-cased
	 * name. An initValue with no mapping sets curValue to null.
	 */
	private BKRowSetEntity resolveSortKey(BKRowSetEntity entity)
	{
		if (sortKeyMap != null && sortKeyMap.containsKey(entity.name.toUpperCase()))
		{
			entity.curValue = ((HashMap)(sortKeyMap.get(entity.name.toUpperCase()))).get(entity.initValue);
		}
		return entity;
	}
	public final void setOrderByAsc(ArrayList aOrderByAsc)
	{
		this.orderByAsc = aOrderByAsc;
	}
}
