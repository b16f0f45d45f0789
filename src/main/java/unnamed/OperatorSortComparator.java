/*
 * Orders ItemSnapshot objects by a list of fields, each ascending or descending, and falls back to
 * the items' sortIndex when the result ends at zero. The two arrays are read with the same index,
 * so ascending must be at least as long as fields.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.common.CommonUtils;

import java.io.Serializable;
import java.util.Comparator;

/**
 * 按照指定的字段排序的比较器
 */

public final class OperatorSortComparator implements Serializable, Comparator
{ 
		/** 排序的字段 */
		private BillMetaField[] fields = null;

		/** 对应字段的排序属性，true表示升序，false表示降序 */
		private Boolean[] ascending = null;
		
		OperatorSortComparator(BillMetaField[] orderFields, Boolean[] orderAscending)
		{
			super();
			
			this.fields = orderFields;
			this.ascending = orderAscending;
		}
		
		public final int compare(Object o1, Object o2)
		{
			ItemSnapshot snapshot1 = (ItemSnapshot)o1;
			ItemSnapshot snapshot2 = (ItemSnapshot)o2;
			
			int ret = 0;
			int firstNonZeroResult = 0;
			
			int index = 0;
			
			for (BillMetaField field : fields)
			{
				Object val1 = snapshot1.getFieldValue(field.Key);
				Object val2 = snapshot2.getFieldValue(field.Key);
				
				
				try
				{
					// If the comparison throws, the error is only printed and ret keeps its value
					// from the previous field.
					ret = CommonUtils.compare(val1, val2);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				
				ret = (ascending[index].booleanValue() ? 1 : -1) * ret;
				// The loop stops at the first negative result seen before any positive one. A
				// positive result is remembered and later fields are still compared.
				if (firstNonZeroResult == 0 && ret < 0)
				{
					break;
				}
				if (ret > 0)
				{
					firstNonZeroResult = ret;
				}
				
				index++;
			}
			
			// Snapshots with the same itemId compare equal whatever their field values.
			if (snapshot1.itemId == snapshot2.itemId)
			{
				return 0;
			}
			
			// 如果其中的某一次排序结果为不相等(正数)，并且最后一次比较结果不为正数，则采用这个结果
			if (firstNonZeroResult > 0 && ret <= 0)
			{
				// For example, field results 1 then 0 leave firstNonZeroResult at 1 and the last
				// ret at 0, so 1 is returned.
				return firstNonZeroResult;
			}
			
			if (ret == 0)
			{
				try
				{
					// A zero result falls back to the items' sortIndex, compared without the
					// ascending flags.
					ret = CommonUtils.compare(snapshot1.getItem2().sortIndex, snapshot2.getItem2().sortIndex);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
			}
			return ret;
		}
}
