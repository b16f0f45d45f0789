package unnamed;

import com.vellelia.myerp.billform.BillForm;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billform.grid2.BillFormRow2;
import com.vellelia.myerp.billform.grid2.BillFormTableModel2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;

import lombok.SneakyThrows;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 
 * --获取表格中固定行之后所有行的数据<br>
 * --参数列表<br>
 * --参数0: 表格序号_标识<br>
 * --参数1: 视图标识<br>
 * --返回: 每行一个JSONObject的JSONArray<br>
 * 
 */
public final class WebGetGanttTasksFunction implements IMidFunctionImpl {

	/**
	 * 
	 * 构造函数
	 * 
	 * @param webFormula Web服务端表达式引擎对象
	 */
	private WebGetGanttTasksFunction(WebFormula webFormula) {
		super();
	}

	/**
	 * 
	 * 供表达式引擎创建实例的构造函数
	 * 
	 * @param webFormula Web服务端表达式引擎对象
	 * @param b          未使用
	 */
	public WebGetGanttTasksFunction(WebFormula webFormula, byte b) {
		this(webFormula);
	}

	/**
	 * 
	 * 覆盖方法：eval
	 * 
	 * @param context 业务上下文
	 * @param isImpl  函数名称
	 * @param parms   函数参数
	 * 
	 * @return 函数返回值
	 */
	@Override
	@SneakyThrows
	public final Object eval(MBillContext context, String isImpl, Object[] parms) {//执行方法

		String gridKey = VarUtil.toString(parms[0]);
		String[] parts = gridKey.split("_");
		int n = VarUtil.toInt(parts[0]);

		String formKey = gridKey.substring(gridKey.indexOf("_"), gridKey
				.length());
		String viewKey = VarUtil.toString(parms[1]);

		BillViewer viewer = (BillViewer) WebBillViewerContainer
				.checkoutActiveBillViewer(
						context.getEnv().getClientID(),
						viewKey, formKey);

		BillForm form = viewer.getBillForm();
		BillFormGrid2 grid2 = form.getGrid(n);
		BillFormTableModel2 model = grid2.getModel();

		int rowsCount = model.getRowCount();
		int columnCount = model.getColumnCount();
		int fixRowsCount = form.getGridFixedRowCount(n);
		JSONArray array = new JSONArray();
		if (rowsCount == fixRowsCount) {//如果表格没有数据行
			return array;//返回空json
		}
		for (int i = fixRowsCount; i < rowsCount; i++) {//循环固定行 后面的所有行

			JSONObject rowObj = new JSONObject();
			BillFormRow2 row = model.getRowByIndex(i);//获取行对象
			row.isDataHasLoaded();
			for (int j = 0; j < columnCount; j++) {//循环所有列

				BillMetaField billMetaField = (BillMetaField) model
						.getColumnMetaData(j);
				String key = billMetaField.getKey();//获取表字段key

				if (billMetaField.isDependency) {
					continue;
				}
				String value = model.getCaptionAt(i, j);//获取单元格内容
				String captionAt = StringUtil.replaceAll(value, " ", "&nbsp;");
				if (key.toLowerCase().equals("isleaf")) {
					rowObj.put(key, VarUtil.toBoolean(captionAt));
				} else {
					rowObj.put(key, captionAt);
				}
			}
			array.add(rowObj);
		}
		return array;
	}
}
