/*
 * Creates a new bill document for the table named by the first argument and sets it on the
 * context, both as the bill document and as the "WEB_BILLDOC" attribute. It then stores an SQL
 * sort string for each grid through SetNeedSortSQL. A grid gets the CSort sort string when CSort
 * can sort by SQL, and an empty string otherwise. The call always returns true.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.itemservice.DicSortComparatorFactory;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.om.BillOmLib.CSort;

public final class BillDocSortFunction implements IMidFunctionImpl {
	private BillDocSortFunction(final WebFormula formula) {
	}

	@Override
	public final Object eval(final MBillContext context, final String name, final Object[] args) throws Throwable {
		String tableKey = VarUtil.toString(args[0]);
		BillMetaLinkedTable metaTable = BillMetaUtil.getMetaTable(tableKey);
		BillDocument document = new BillDocument(context.getEnv(), metaTable);
		context.setBillDoc(document);
		context.setAttribute("WEB_BILLDOC", document);
		// Dictionary tables start at grid 1, so grid 0 gets no sort string.
		int j = metaTable.TableType == EBillTableType.ebttDictionary ? 1 : 0;
		int i = metaTable.GetGridCount();
		for (int k = j; k < i; k++) {
			int m = metaTable.MetaGrids.Item(k).TableIndex;
			boolean forUpdateDB = true;
			boolean loadEveryTime = false;
			// An index outside 1..GetTableCount() keeps the defaults, so such a grid is never
			// skipped.
			if ((m > 0) && (m <= metaTable.GetTableCount())) {
				forUpdateDB = metaTable.PropItems.Item(m).ForUpdateDB;
				loadEveryTime = metaTable.PropItems.Item(m).LoadDataEveryTime;
			}
			if ((!forUpdateDB && document.getUnUpdateDBHasSerialed(m)) && !loadEveryTime) {
				continue;
			}
			CSort sort = new CSort(document, k, null, DicSortComparatorFactory.getInstance());
			String sortStr =  "";
			if (sort.CanSortBySQL()) {
				sortStr = sort.GetSortStr();
			}

			document.SetNeedSortSQL(metaTable.MetaGrids.Item(k).TableIndex, sortStr);
		}
		return Boolean.valueOf(true);
	}

	public BillDocSortFunction(final WebFormula formula, final byte accessMarker) {
		this(formula);
	}
}
