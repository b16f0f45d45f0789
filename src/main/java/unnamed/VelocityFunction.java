package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.BillMetaTablePropItem;
import com.vellelia.myerp.billmeta.BillMetaUIGrid;
import com.vellelia.myerp.billmeta.BillMetaUIPanel;
import com.vellelia.myerp.billmeta.BillMetaUITab;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billmeta.BillNormal;
import com.vellelia.myerp.billmeta.EBillTableType;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BillMidLib;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.itemservice.BKMItemDBProcess;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;
import com.vellelia.myerp.mid.web.util.Config2Html;
import com.vellelia.myerp.mid.web.util.Java2Json;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * 用Velocity模板生成页面内容的公式函数实现
 * 
 */
public final class VelocityFunction implements IMidFunctionImpl {
	private WebFormula formula;

	private VelocityFunction(WebFormula formula) {
		this.formula = formula;
	}

	@Override
	public final Object eval(MBillContext ctx, String functionName, Object[] args) {
		try {
			final String type = "" + args[1]; // 视图类型
			VelocityEngine velEngine = WebFormula.createDefaultEngine(this.formula);
			Template template = velEngine.getTemplate(type + ".vm");
			
			HttpServletRequest request = (HttpServletRequest) ctx.getRequest();
			String ctxPath = new StringBuffer(request.getScheme()).append("://").append(request.getServerName()).append(":").append(request.getServerPort()).append(request.getContextPath()).toString();
			
			VelocityContext context = new VelocityContext();
			context.put("ABSCTX", ctxPath);
			context.put("SID", ctx.getEnv().getDSNSessionID());
			context.put("DSN", ctx.getEnv().getDSNWithNoPrefix());
			context.put("ENV", ctx.getEnv());
			String billkey = "" + args[0];
			context.put("BILLKEY", URLEncoder.encode(billkey, "UTF-8")); 
			int rowcount = Integer.parseInt("" + args[2]);
			context.put("ROWCOUNT", rowcount); 
			String billid = "" + args[3];
			if (StringUtil.isBlankOrStrNull(billid)) {
				billid = "-1";
			}
			context.put("BILLID", billid); 
			int currpage = 0;
			if(args.length > 4){
				currpage = Integer.parseInt("" + args[4]);
			}
			context.put("CURRPAGE", currpage);
			if ("none".equals(billkey) || StringUtil.isBlankOrNull(billkey)) {
				StringWriter writer = new StringWriter();
				template.merge(context, writer);
				return writer.toString();
			}
			BillMetaLinkedTable t1 = BillMetaUtil.getMetaTable(billkey);
			Map<String, String> caps=new HashMap<String, String>();
        	for(BillMetaField field : t1.MetaFields.values()){
        		caps.put(field.Key.toUpperCase(),field.Caption);
        	}
        	context.put("CAPTIONS", caps);
        	
			List<String> titles = new ArrayList<String>();	
			titles.add(t1.Caption);
			
			if(t1.MetaGrids != null && t1.PanelDic != null){
				for(BillMetaUIGrid gridItem:t1.MetaGrids.values()){
					if(t1.PanelDic.containsKey(gridItem.PanelKey)){
						BillMetaUIPanel panel = t1.PanelDic.get(gridItem.PanelKey);
						if(panel.getParentItem() instanceof BillMetaUITab){
							String panelCaption = ((BillMetaUITab)panel.getParentItem()).Caption;
							if(BillNormal.IsFormula(panelCaption)){
								// panel caption 是公式,必须计算获取值
								panelCaption = VarUtil.toString(ctx.evaluate(panelCaption.substring(1), "计算tab名称")); 
							}
							titles.add(panelCaption);
						}else{
							titles.add(panel.Key);
						}
					}
				}
			}			
			context.put("TITLES", titles); // Tab列表

			if ("form".equals(type)) {
				StringWriter writer = new StringWriter();
				template.merge(context, writer);
				return writer.toString();
			} else if ("detail".equals(type)) {
				Config2Html ich = null;
				if(t1.TableType == EBillTableType.ebttView){
					ich = new Config2Html(t1.MetaTableKey, billid);
				}else{
					ich = new Config2Html(billkey, billid);
				}
				context.put("detail", ich.getHtml(ctx));
				StringWriter writer = new StringWriter();
				template.merge(context, writer);
				return writer.toString();
			}
			
			// 获取RowSet
			String filter = "";
			if(args.length > 5 && args[5] != null){
				filter = "" + args[5];
			}
			
			if ("".equals(filter)) {
				if (t1.TableType == EBillTableType.ebttDictionary) {
					filter = "ID>0";
				} else {
					filter = "1=1";
				}
			}
			
			
			int nRowCount=rowcount;
			int nCurPage=currpage;
			String sFilter=filter;
			String sBillKey=billkey;
			
				BillDocument doc = null;
				BKRowSet srt = null;
				BillMetaLinkedTable sTable = ctx.getMetaTable(sBillKey);
				if (sTable.TableType == EBillTableType.ebttDictionary) {
					//装载字典
					BKMItemDBProcess.operationInitialize(sTable.Key, ctx.getEnv());
					int nPos = sFilter.indexOf("ID>0");
					String sGroupFilter = "";
					String sItemFilter = sFilter;
					if (nPos > 0) {
						sGroupFilter = sFilter.substring(0, nPos - 4);
						sItemFilter = sFilter.substring(nPos);
					}
					String sFilterEx = "";
					if (!StringUtil.isBlankOrNull(sTable.DicGroupFilter)) {
						sFilterEx = " and " + sTable.DicGroupFilter;
					}
					sFilterEx = "" + sFilterEx;
					String sTableName = sTable.PropItems.Item(sTable.getBillIDTableIndex()).TableName;
					int nBegin = (nCurPage - 1) * nRowCount;
					int nEnd = nBegin + nRowCount;
					if ("PARENTID=0".equalsIgnoreCase(sGroupFilter)) {
						String sSQL = "select * from " + sTableName + " where " + sItemFilter + sFilterEx + " order by CODE ";
						srt = BKMItemDBProcess.CForItemService_LoadItemData(sTable.Key, sSQL, nBegin, nEnd, ctx.getEnv());
						srt.setFilter(sGroupFilter);
						if (srt.bkSize() == 0) {
							srt.setFilter("");
						}
					} else {
						String sSQL = "select * from " + sTableName + " where " + sFilter + sFilterEx + " order by CODE ";
						srt = BKMItemDBProcess.CForItemService_LoadItemData(sTable.Key, sSQL, nBegin, nEnd, ctx.getEnv());
					}
					doc = new BillDocument(ctx.getEnv(), sTable);
					doc.setRst(sTable.getBillIDTableIndex(), srt);
					ctx.setBillDoc(doc);
				}else if (sTable.TableType == EBillTableType.ebttView || sTable.TableType == EBillTableType.ebttMultiBill) {
					doc = new BillDocument(ctx.getEnv(), sTable);
					doc.setTableFilter(0, sFilter);
					ctx.setBillDoc(doc);
					int nIndex = sTable.GetGridIndexByTableIndex(sTable.getBillIDTableIndex());
					BillMidLib.MBillContext_MidSubOperation(doc, "LoadObject(\"\"," + nIndex + "," + nCurPage + "," + nRowCount + ")", ctx.getEnv());
				}else if(sTable.TableType == EBillTableType.ebttReport) {
					doc = new BillDocument(ctx.getEnv(), sTable);
					doc.setTableFilter(0, sFilter);
					ctx.setBillDoc(doc);
					BillMidLib.MBillContext_MidSubOperation(doc, "LoadReport", ctx.getEnv());
				}else if(sTable.TableType == EBillTableType.ebttBill){
					String errorInfo = "列表单据Widget请选择 ‘序时簿单据’ 类型(暂不支持 ‘明细单据’或‘字典’ 类型)";
					ctx.write(errorInfo);
					throw new BKError(12345,"",errorInfo);
				}
			
			BillDocument rst = doc;
			
			Map<Integer, List<Map<String, String>>> allTableData = new HashMap<Integer, List<Map<String, String>>>();
			int index = 0;
			// 遍历所有表的数据集
			if(rst != null){
				for(BillMetaTablePropItem tpi : t1.PropItems.values()){
					int j = Integer.parseInt(tpi.Key);
					BKRowSet rst2 = rst.getRst(j);
					
					if(rst2 != null){
						List<Map<String, String>> altList = Java2Json.rstData2List(ctx, t1, rst2, j);
						allTableData.put(index++, altList);
					}
				}
			}
			context.put("doc", allTableData);
			context.put("rows", allTableData.get(0));
			
			StringWriter writer = new StringWriter();
			template.merge(context, writer);
			return writer.toString();
			
		} catch (Throwable e) {
			DebugUtil.error(e);
			return PageFileUtil.getRootCause(e).toString();
		}
	}

	public VelocityFunction(WebFormula formula, byte marker) {
		this(formula);
	}
}
