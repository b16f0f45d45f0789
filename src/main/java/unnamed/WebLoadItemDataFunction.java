package unnamed;

import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Java2Json;

/*
作用: 将js 的条件传给CForItemService_LoadItemData接口,并获得返回的结果
说明: ItemData()参数如下:
第1个参数：表单KEY
第2个参数：从第几条开始返回。
第3个参数：要返回的记录数。
第4个参数：这个文本框里写的内容就是向后台传的参数
 */
public final class WebLoadItemDataFunction implements IMidFunctionImpl
{
	/**
	 * 构造函数
	 */
	private WebLoadItemDataFunction(WebFormula formula)
	{

	}

	/**
	 * 执行公式
	 */
	@Override
	public final Object eval(MBillContext billCtx, String funcKey, Object[] args)
	{
		try
		{

			String tablekey = "" + args[0];
			// OptionSinceRow
			int since_row = Double.valueOf("" + args[1]).intValue();
			// OptionMaxRows
			int maxRows = Double.valueOf("" + args[2]).intValue();
			// FilterBy
			String filterBy = "" + args[3];
			Object param = billCtx.getParameter("__filter");
			BillMetaLinkedTable mtable = BillMetaUtil.getMetaTable(tablekey);
			BKMItemDBProcess.operationInitialize(mtable.Key, billCtx.getEnv());
			String sql = null;

			BKRowSet rowset = null;
			// 判断显示父节点树
			int idIndex = filterBy.indexOf(" ID>0 ");
			String parentId = filterBy.substring(0, idIndex - 4);

			// 条件中从 ID>0 开始的部分
			String filter = filterBy.substring(idIndex);

			String pm = "";

			if (!StringUtil.isBlankOrNull(param))
			{
				pm = new String(("" + param).getBytes("ISO-8859-1"), "UTF-8");
			}

			String dg = mtable.DicGroupFilter;
			if (!StringUtil.isBlankOrNull(dg))
			{
				dg = " and " + dg;
			}
			else
			{
				dg = "";
			}
			pm = pm + dg;

			if ("PARENTID=0".equalsIgnoreCase(parentId))
			{

				sql = "select * from " + mtable.PropItems.Item(1).TableName + " where " + filter + pm + " order by CODE ";
				rowset = BKMItemDBProcess.CForItemService_LoadItemData(mtable.Key, sql, since_row, maxRows, billCtx.getEnv());
				rowset.setFilter(parentId);
				if (rowset.bkSize() == 0)
				{
					rowset.setFilter("");
				}

			}
			else
			{

				sql = "select * from " + mtable.PropItems.Item(1).TableName + " where " + filterBy + pm + " order by CODE ";
				rowset = BKMItemDBProcess.CForItemService_LoadItemData(mtable.Key, sql, since_row, maxRows, billCtx.getEnv());
			}

			return Java2Json.itemData2Json(billCtx.getEnv(), mtable.Key, rowset);
		}
		catch (Throwable e)
		{
			throw BKException.dealEx(e);
		}
	}

	public WebLoadItemDataFunction(WebFormula formula, byte b)
	{
		this(formula);
	}
}
