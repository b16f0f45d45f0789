package unnamed;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunctionImpl;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.ui.email.EMailFormula;

import java.util.ArrayList;

/**
 * 
 *         邮箱UI公式：将选中的邮件标记为未读或已读
 */
public final class MarkMailReadFunction implements IUIFunctionImpl {

	public MarkMailReadFunction(EMailFormula mailFormula) {
	}

	public final Object eval(BillViewer viewer, String key, Object[] params)
			throws Throwable {
		// "1" marks the selected mails 未读 and "2" marks them 已读.
		String readOrUnread = VariantConvertor.toString(params[0]);

		ArrayList billIDs = viewer.getBillUIForm().getMultiBillIDs();

		String sql = "";
		if ( readOrUnread.equals("1")){
			// BillID = '' only starts the condition so each selected ID can be appended as "or
			// BillID = n". For example, IDs 5 and 7 append "or BillID = 5" and "or BillID = 7".
			sql = "update SCM_shoujianxiangHead set youjianzhuangtai = '未读'" +
			"where BillID = ''";
		}else if (readOrUnread.equals("2")){
			sql = "update SCM_shoujianxiangHead set youjianzhuangtai = '已读'" +
			"where BillID = ''";
		}
		for (Object billID : billIDs) {
			// Each selected ID must be an Integer, or the cast throws.
			int id = (Integer) billID;
			sql = sql + "or BillID = " + id;

		}
		
		viewer.getUIExp().evaluate(
				"dbsql({" + sql + "})",
				"调用中间层更新数据公式...");
		viewer.getUIOperationCenter().doOpt("OpenBill");
		
		return true;
	}
}
