package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.EGridColType;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public final class WebGetGanttRecordFunction implements IMidFunctionImpl{	
	
	public WebGetGanttRecordFunction(WebFormula f, byte unused){
	}
	//返回grid列的集合
	@Override
	public final Object eval(MBillContext mbc, String m, Object[] p)
	{
		//cellIndex_formKey形式
		String cellIndex_formKey = VarUtil.toString(p[0]);
		//cellIndex
		int cellIndex = VarUtil.toInt(cellIndex_formKey.split("_")[0]);
		//formKey取第一个下划线及之后的部分
		String formKey = cellIndex_formKey.substring(cellIndex_formKey.indexOf("_"), cellIndex_formKey.length());
		String destBillKey = VarUtil.toString(p[1]);
		BillViewer bv =(BillViewer) WebBillViewerContainer.checkoutActiveBillViewer(mbc.getEnv()
				.getClientID(), destBillKey,formKey);
		BillForm billForm = bv.getBillForm();
		BillFormGrid2 grid = billForm.getGrid(cellIndex);
		BillFormTableModel2 model = grid.getModel();
		int columnCount = model.getColumnCount();
		JSONArray columnList = new JSONArray();
		for (int i = 0; i < columnCount; i++) {
			JSONObject obj = new JSONObject();
			BillMetaField metaField = (BillMetaField) model.getColumnMetaData(i);
			if (metaField != null && metaField.isDependency) {
				continue;
			}
			if (metaField != null) {
				obj.put("name", metaField.getKey());
				String type = "auto";
				if (metaField.getGridColType() == EGridColType.eGCT_DATETIME) {
					type = "date";
					obj.put("dateFormat", "c");
				}
				obj.put("type", type);
			}
			columnList.add(obj);
		}

		return columnList;
	}
}
