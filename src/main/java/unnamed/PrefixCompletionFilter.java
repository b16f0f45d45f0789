/*
 * Autocomplete filter that returns the items whose string form starts with the typed prefix.
 */
package unnamed;

import com.vellelia.myerp.billform.autotext.CompletionFilter;
import com.vellelia.myerp.common.datatype.VariantConvertor;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 按前缀过滤候选项的自动完成过滤器
 */
public final class PrefixCompletionFilter implements CompletionFilter
{
	private Vector items = null;

	/**
	 * 缺省构造函数
	 */
	public PrefixCompletionFilter()
	{
		this.items = new Vector();
	}

	public PrefixCompletionFilter(Vector items)
	{
		this.items = items;
	}

	@Override
	public final ArrayList filter(String prefix)
	{
		ArrayList result = new ArrayList();
		// The prefix is trimmed first, so an empty or all-space prefix matches every item.
		// Matching is case-sensitive, and matching items are returned in their original order.
		prefix = prefix.trim();
		int prefixLen = prefix.length();
		for (int i = 0; i < this.items.size(); i++)
		{
			Object tmpItem = this.items.get(i);
			String fieldName = VariantConvertor.toString(tmpItem);
			if (prefixLen == 0 || fieldName.startsWith(prefix))
			{
				result.add(tmpItem);
			}
		}

		return result;
	}
}
