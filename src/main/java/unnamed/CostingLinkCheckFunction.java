/*
 * Returns true when the current bill already has costed rows in the table linked to the
 * "CostingBill" meta table. It scans that linked table's bill managements for one whose source key
 * equals the current bill's table key. For the first such entry it counts linked-table rows with
 * the bill's BillID and COSTSIGN > 0. The result is false when there is no CostingBill table, no
 * matching entry, an empty bill row set or a zero count.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaBillMgt;
import com.vellelia.myerp.billmeta.BillMetaBillMgtCollection;
import com.vellelia.myerp.billmeta.BillMetaData;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTable;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.BillMidLib.MidFunction;
import com.vellelia.myerp.mid.IMidFunctionImpl;

/**
 * 检查当前单据是否已经在【CostingBill】中成本结算过
 *
 */
public final class CostingLinkCheckFunction implements IMidFunctionImpl{

	/**
	 * The owner is ignored; the public two-argument constructor delegates here.
	 */
	private CostingLinkCheckFunction(MidFunction owner){
		
	}
	
	/**
	 * 执行函数
	 */
	@Override
	public final Object eval(MBillContext context,String typeQuery, Object[] parameters) throws Throwable {
		BillDocument billDoc = context.getBillDoc();
		String key = billDoc.getMetaTable().Key;
		BillMetaData billMetaData = context.getBillMetaData();
		BillMetaTable costingMetaTable = billMetaData.MetaTables.Item("CostingBill");
		boolean enabled = false;
		if(costingMetaTable != null){
			// 获取成本结算数据源
			BillMetaLinkedTable costingLinkedTable = costingMetaTable.getLinkedTable();
			BillMetaBillMgtCollection costingLinkedTable_BillMgts = costingLinkedTable.MetaBillMgts;
			int mgtCount = costingLinkedTable_BillMgts.Count();
			for(int i = 0; i < mgtCount; i++){
				BillMetaBillMgt metaBillMgt = costingLinkedTable_BillMgts.Item(i);
				if(key.equals(metaBillMgt.SrcBillKey)){
					BKRowSet rowSet = billDoc.rstData();
					if(rowSet.bkSize() > 0){
						// BillID is read from the current row of the bill's data row set.
						int billID = rowSet.bkGetInt("BillID");
						StringBuilder sql = new StringBuilder();
						sql.append("select count(*) from ").append(costingLinkedTable.TableName(null));
						// Example: BillID 42 gives "select count(*) from <table> where BillID=42
						// and COSTSIGN>0".
						sql.append(" where ").append("BillID").append("=").append(billID).append(" and COSTSIGN>0");
						BKRowSet countSet = SysDBQuery.DBQuery(context, sql.toString(), false, null);
						if(countSet.bkSize() > 0){
							countSet.bkFirst();
							// Column 1 of the single result row holds the count.
							int count = VarUtil.toInt(countSet.bkGetObject(1));
							if(count > 0){
								countSet.close();
								enabled = true;
								// The first positive count ends the scan, so later matching
								// entries are not queried.
								break;
							}
						}
					}
				}
			}
		}
		return enabled;
	}

	/**
	 * The flag is ignored.
	 */
	public CostingLinkCheckFunction(MidFunction owner, byte flag){
		this(owner);
	}
}
