package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.BI.BIReportGroup;
import com.vellelia.myerp.BI.BIResourceResolver;
import com.vellelia.myerp.billform.grid2.BillFormGrid2;
import com.vellelia.myerp.billmeta.BillMetaField;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billmeta.EBillFieldLocation;
import com.vellelia.myerp.billmeta.ETreeIcon;
import com.vellelia.myerp.billmeta.dom.XMLPropertyBag;
import com.vellelia.myerp.billui.BillUIForm;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.globalformula.IUIFunction2;
import com.vellelia.myerp.billui.gridutils.GridPrintBindingDataSource;
import com.vellelia.myerp.billui.gridutils.GridToPrintTemplate;
import com.vellelia.myerp.billui.subopt.row.RowDelete;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.EDictRecStatus;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BKMSysBase;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.exception.BKException;
import com.vellelia.myerp.expand.DimensionDataLoader;
import com.vellelia.myerp.expand.FieldMatrix;
import com.vellelia.myerp.expand.FixValue;
import com.vellelia.myerp.print2.util.IDoPrint;
import com.vellelia.myerp.printvo.PrintTable;
import com.vellelia.myerp.report.ReportDoPrintImpl;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.JComponent;

public class BillUIFunction implements IUIFunction, IUIFunction2{
	
	private class UIFindImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// Arguments by position: search value, optional boolean "search head", field key, grid
			// index. An empty search value does nothing but still returns true.
			int iCount = paras.length;
			String sFindFldKey = "";
			boolean bFindHead = true;
			String sValue = VarUtil.toString(paras[0]);
			int lGrid = 0;
			if((iCount > 0) && (sValue.length() > 0)){
				// A second argument that is not a boolean leaves the head search on.
				if((iCount > 1) && StringUtil.isBoolean(paras[1]))
					bFindHead = VarUtil.toBool(paras[1]);
				if(iCount > 2)
					sFindFldKey = (String)paras[2];
				if(iCount > 3)
					lGrid = VarUtil.toInt(paras[3]);
				ui.getBillUIForm().UIFindValue(ui, sValue, bFindHead, sFindFldKey, lGrid, false);
			}
			return true;
		}
	}

	private class ChangeLockNumMapImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int billID = VarUtil.toInt(paras[0]);
			int lockNum = VarUtil.toInt(paras[1]);
			// This only updates bills already in the map. It never adds a new entry.
			if (ui.getBillDoc().LockNumMap.containsKey(billID)) {
				ui.getBillDoc().LockNumMap.put(billID, lockNum);
			}
			return true;
		}
	}
	
	private class getBIReportCaptionImpl implements IUIFunctionImpl {
		private BIReportGroup _reportGroup = null;
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			String sReportKey = VarUtil.toString(paras[0]);
			// The report group is read once, on the first call, and reused by this instance
			// afterwards.
			if (_reportGroup == null) {
				_reportGroup = new BIReportGroup();
				if (!XMLPropertyBag.readProperties(new BIResourceResolver(), "BIReports.xml", "PropertyBag", "BIReportGroup", 
						_reportGroup, 1, 0)) {
					throw new BKError(12345, null, "读取配置文件BIReports.xml出错!");
				}
			}
			return _reportGroup.getReportName(sReportKey);
		}
	}
	
	private class pSetGridSelectRowMode implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			BillFormGrid2 grid = ui.getBillForm().getGrid(VarUtil.toInt(paras[0]));	
			grid.setSelectMode(1);
			return true;
		}
	}
	
	private class ConvertBIConfigImpl implements IUIFunctionImpl{

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)throws Throwable {
			return BKMSysBase.SysBI_ConvertConfig(App.getEnv(ui));
		}
		
	}
	
	private class TimeCompareImpl implements IUIFunctionImpl {
		
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras)throws Throwable {
			if (paras.length < 2) {
				throw new BKError(12345, "", App.t("TimeCompare函数参数错误,至少有2个参数"));
			}
			Date d1 = pConvertToDate(paras[0]);		
			Date d2 = pConvertToDate(paras[1]);
			// shift by eight hours and compare whole seconds
			int lhs = Long.valueOf((d1.getTime() + 28800000L)/1000L).intValue();
			int rhs = Long.valueOf((d2.getTime() + 28800000L)/1000L).intValue();
			if (lhs > rhs)
				return 1;
			if (lhs == rhs)
				return 0; 
			return -1;
		}

		/**
		 * Every value it cannot read, including -1, an empty string and unparseable text, becomes
		 * epoch 0. Such values therefore compare earlier than any real date. The string "null"
		 * means the current time.
		 */
		private Date pConvertToDate(Object value) {			
			Date d = null;
			if (value instanceof Date)
				d = (Date) value;			
			else if (value instanceof BigDecimal) 
				d = new java.util.Date(((BigDecimal)value).longValue());
			else if (value instanceof Double)
				d = new java.util.Date(((Double) value).longValue());
			else if (value.equals("null")) 
				d = new Date();
			else if (value instanceof java.lang.Integer) {
				// The check for -1 has to come before VarUtil.toDate, which would otherwise turn
				// it into a date.
				if ((Integer)value == -1) 
					d = null;
				else
				    d = VarUtil.toDate(value);
			}
			else if (value.toString().length() == 0) {
				d = null;
			}
			else {
				try {
					d = DateUtil.getDate(value.toString());
				}
				catch(Throwable e) {
					d = null;					
				}
			}
			if (d == null) {
				d = new java.util.Date(0);
			}
			return d;	
		}
	}
	 
	private class SendEmailToServerImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			Env env = App.getEnv(ui);
			String fromUser = VarUtil.toString(paras[0]);
			String toUser = VarUtil.toString(paras[1]);
			String toCopyUserNames = VarUtil.toString(paras[2]);
			String mailTitle = VarUtil.toString(paras[3]);
			String mailContent = VarUtil.toString(paras[4]);
			String mailName = VarUtil.toString(paras[5]);
			String passwd = VarUtil.toString(paras[6]);
			String host = VarUtil.toString(paras[7]);
			// The port defaults to "25" when not given. The attachment path is optional.
			String port = paras.length > 8 ? VarUtil.toString(paras[8]) : "25";
			String attachPath = paras.length > 9 ? VarUtil.toString(paras[9]) : null;

			 // These are the JVM-wide system properties, so settings written here persist between
			 // calls.
			 Properties props = System.getProperties();
			 props.put("mail.smtp.host", host);
			 if (host.equals("smtp.gmail.com")) {
				 Security.addProvider((Provider)Class.forName("com.sun.net.ssl.internal.ssl.Provider").newInstance());
				  final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory"; 
				  props.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
				  props.setProperty("mail.smtp.socketFactory.fallback", "false");
				  props.setProperty("mail.smtp.socketFactory.port", VarUtil.toString(port));
			 }
			 else {
				 // A Gmail send leaves SSL socket-factory keys in the shared properties, so they
				 // are cleared for any other host.
				 if (props.containsKey("mail.smtp.socketFactory.class")) {
					 props.remove("mail.smtp.socketFactory.class");
				 }
				 if (props.containsKey("mail.smtp.socketFactory.fallback")) {
					 props.remove("mail.smtp.socketFactory.fallback");
				 }
				 if (props.containsKey("mail.smtp.socketFactory.port")) {
					 props.remove("mail.smtp.socketFactory.port");
				 }
			 }
			 props.put("mail.smtp.port", port);
			 props.put("mail.smtp.auth", "true");

			 Session session = Session.getDefaultInstance(props, null);
			 MimeMessage mimeMsg = new javax.mail.internet.MimeMessage(session);

			 Multipart mp = new javax.mail.internet.MimeMultipart();
			 BodyPart bp1 = new javax.mail.internet.MimeBodyPart();
			 try{
				 
				 mimeMsg.setSubject(mailTitle);
				 bp1.setContent(mailContent,"text/html;charset=GB2312");
				mp.addBodyPart(bp1);
				setAttach(env, attachPath, mp);
				mimeMsg.setContent(mp);
				 
				 mimeMsg.setFrom(new InternetAddress(fromUser));
				 mimeMsg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toUser));
				 // CC is a raw string here, while TO goes through InternetAddress.parse.
				 mimeMsg.setRecipients(Message.RecipientType.CC, toCopyUserNames);
				 
				 mimeMsg.saveChanges();
				 Transport transport = session.getTransport("smtp");
				 transport.connect((String)props.get("mail.smtp.host"), mailName, passwd);
				 transport.sendMessage(mimeMsg, mimeMsg.getRecipients(Message.RecipientType.TO));
				 // CC recipients are sent in a second, separate send on the same connection.
				 if(toCopyUserNames!=null && !toCopyUserNames.equals("")) {
					  System.out.println("发送给抄送人.......");
					  transport.sendMessage(mimeMsg, mimeMsg.getRecipients(Message.RecipientType.CC));
				 }
				 transport.close();
			 }catch (MessagingException e) {
				 DebugUtil.error(e);
				 return false;
			 }
			return true;
		}

		private final void setAttach(Env env, String sFile, Multipart mp) throws Throwable {
			// A blank path means no attachment.
			if (StringUtil.isBlankOrNull(sFile)) {
				return ;
			}
			// A path that does not exist is silently skipped. A directory adds every file below
			// it, recursively.
			File file = new File(sFile);
			if (file.exists()) {
				if (file.isDirectory()) {
					File[] fs = file.listFiles();
					for (File t : fs) {
						setAttach(env, t.getAbsolutePath(), mp);
					}
				}
				else {
					System.out.println("添加附件：" + file);
					BodyPart bp2 = new javax.mail.internet.MimeBodyPart();
					FileDataSource fileds = new FileDataSource(file);
					bp2.setDataHandler(new DataHandler(fileds));
					// The file name is MIME-encoded as gb2312 so that non-ASCII names survive in
					// the header.
					bp2.setFileName(MimeUtility.encodeText(new String((fileds.getName()).getBytes(),"gb2312"),"gb2312",null));
					mp.addBodyPart(bp2);
				}
			}
		}
	}
	
	private class GetMultItemFldFilterIncludeBranchImpl implements IUIFunctionImpl {

		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			// The result is either an empty string or a parenthesised "select id" subquery for use
			// inside an IN clause.
			String ret = "";
			BillUIForm uiForm = ui.getBillUIForm();
			if (uiForm == null) {
				return ret;
			}
			String fldKey = VarUtil.toString(paras[0]);
			BillMetaField oItemFld = ui.getBillDoc().getMetaTable().MetaFields.Item(fldKey);
			String itemKey = ui.getItemKey(oItemFld);
			
			Object value = null;
			if (oItemFld.getUILocation() == EBillFieldLocation.ebflHead) {
				value = ui.getBillForm().getCustomValue(fldKey);
			}
			else {
				int gridIndex = oItemFld.GridIndex;
				int colIndex = ui.getBillForm().getColumnIndexByKey(gridIndex, fldKey);
				value = ui.getBillForm().getCellCustomValue(gridIndex, ui.getActiveRow(), colIndex);
			}
			
			String dicWhere = "";
			if (value != null) {
				// The field value is expected to be an Object[] of dictionary IDs. A lone "-1"
				// counts as no selection.
				String sDicID = StringUtil.join((Object[])value, ",");
				if (sDicID.length() > 0 && !sDicID.equals("-1")) {
					dicWhere = UtilSQL.genWhereClause(ui.getEnv().getDBType(), "ID", sDicID);
				}				
			}
			
			BillMetaLinkedTable itemMetaTable = BillUIHelp.getBillMetaData().MetaTables.Item(itemKey).getLinkedTable();
			String sTableName = itemMetaTable.PropItems.Item(1).TableName;
			String sFldFilter = ui.getDictFldFilter(oItemFld);
			String sFilterWhearCase = "";
			if (sFldFilter != null && sFldFilter.length() > 0) {
				sFilterWhearCase = "select id from " + sTableName + " Where " + sFldFilter;
			}
			// With both a selection and a field filter, the two are combined: "(select id from T
			// where <id clause> and ID IN(select id from T Where <filter>))".
			if (dicWhere.length() > 0) {
				ret = String.format("select id from %s where %s", sTableName, dicWhere);
				if (sFldFilter != null && sFldFilter.length() > 0) {
					ret += " and ID IN(" + sFilterWhearCase + ")";
				}
			}
			else {
				ret = sFilterWhearCase;
			}
			
			if (ret.length() > 0) {
				ret = "(" + ret + ")";
			}
			return ret;
		}
	}
	
	/**
	 * The positional arguments start at index 1. Page size needs at least 3 arguments, and margins
	 * come in pairs, so left/top need 6 and right/bottom need 8.
	 */
	private static void printUtil(BillViewer ui, BillFormGrid2 grid, Object[] paras, boolean preview, int version, boolean showPrinter) {
		int pageWidth = 2100, pageHeight = 2970;
		boolean horizontal = false;
		int leftMargin = 10, topMargin = 10;
	    int rightMargin = 10, bottomMargin = 10;
	    JComponent owner = ui.getBillUIForm().toHostComponent();
		if (paras.length >= 3) {
			pageWidth = VarUtil.toInt(paras[1]);
			pageHeight = VarUtil.toInt(paras[2]);
		}
		if (paras.length >= 4) {
			horizontal = VarUtil.toInt(paras[3]) == 1;
		}
		if (paras.length >= 6) {
		    leftMargin = VarUtil.toInt(paras[4]);
		    topMargin  = VarUtil.toInt(paras[5]);
		}
		if (paras.length >= 8) {
		    rightMargin  = VarUtil.toInt(paras[6]);
		    bottomMargin = VarUtil.toInt(paras[7]);
		}
		if (paras.length >= 9) {
			version = VarUtil.toInt(paras[8]);
		}
		boolean includeData = true;
		if (paras.length >= 10) {
			includeData = VarUtil.toBoolean(paras[9]);
		}
		if (paras.length >= 11) {
			showPrinter = VarUtil.toBoolean(paras[10]);
		}
		// Numeric form properties override both the defaults and the arguments. If one evaluation
		// throws, the overrides already applied stay and the rest keep their earlier values.
		try {
			Object oPageWidth = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "PageWidth"));
			if (StringUtil.isNumeric(oPageWidth)) {
				pageWidth = VarUtil.toInt(oPageWidth);
			}
			Object oPageHeight = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "PageHeight"));
			if (StringUtil.isNumeric(oPageHeight)) {
				pageHeight = VarUtil.toInt(oPageHeight);
			}
			
			Object oHorizontal = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "Horizontal"));
			if (StringUtil.isNumeric(oHorizontal)) {
				horizontal = VarUtil.toInt(oHorizontal) == 1;
			}

			// LeftMargin, TopMargin , RightMargin, BottomMargin
			
			Object oLeftMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "LeftMargin"));
			if (StringUtil.isNumeric(oLeftMargin)) {
			    leftMargin = VarUtil.toInt(oLeftMargin);
			}

			Object oTopMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "TopMargin"));
			if (StringUtil.isNumeric(oTopMargin)) {
			    topMargin  = VarUtil.toInt(oTopMargin);
			}

			Object oRightMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "RightMargin"));
			if (StringUtil.isNumeric(oRightMargin)) {
			    rightMargin  = VarUtil.toInt(oRightMargin);
			}

			Object oBottomMargin = ui.evaluateUIExp(String.format("ERAF_PropertyValue({%s},{})", "BottomMargin"));
			if (StringUtil.isNumeric(oBottomMargin)) {
			    bottomMargin  = VarUtil.toInt(oBottomMargin);
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
		Env env = App.getEnv(ui);
		directPrint(env, owner, grid, pageWidth, pageHeight, horizontal, leftMargin, topMargin, rightMargin, bottomMargin, preview, version, includeData, showPrinter);		
	}
	
	public static void directPrint(Env env, JComponent owner, BillFormGrid2 grid, int pageWidth, int pageHeight, boolean horizontal,
		int leftMargin, int topMargin, int rightMargin, int bottomMargin, boolean preview, int version, boolean includeData, boolean showPrinter) {
		try {
			IDoPrint idoPrint = new ReportDoPrintImpl();
			if (idoPrint != null) {
				GridPrintBindingDataSource dataSource = new GridPrintBindingDataSource(grid.getInnerGrid());
				GridToPrintTemplate printConvert = new GridToPrintTemplate(grid);
				printConvert.setIncludeData(includeData);
				int hideRow = 0, hideCol = 0;
				// Version 2 hides 2 rows and 1 column of the grid in the printout.
				if (version == 2) {
					hideRow = 2; hideCol =1;
				}
				printConvert.setHideRowColumn(hideRow, hideCol);
				PrintTable table = printConvert.getPrintTable();
				table.setPaperwidth(pageWidth);
				// The printer paper size is always set equal to the logical paper size.
				table.setPrinterpaperwidth(pageWidth);
				table.setPaperheight(pageHeight);
				table.setPrinterpaperheight(pageHeight);
				table.setDynamic(1);
				table.setHorizontal(horizontal ? 1 : 0);
				table.setTableleft(leftMargin);
				table.setTabletop(topMargin);
				table.setTableright(rightMargin);
				table.setTablebottom(bottomMargin);
				if (preview) {
				    idoPrint.printPreview(env, dataSource, table, "", owner, null,null);
				}
				else {
				    idoPrint.printImmi(env, dataSource, table, "", owner, null, showPrinter);
				}
			}
		}
		catch(Throwable e) {
			// Every failure, including failures from the print engine, is rethrown through
			// BKException.dealEx.
			throw BKException.dealEx(e);
		}		
	}
	
	private String pDicReplace(String sValue, int lPos, int lLong, String sReplace) {
		// lPos is 1-based: left(lPos - 1) keeps the characters before it.
		return StringUtil.left(sValue, lPos - 1) + sReplace + StringUtil.mid(sValue, lPos + lLong - 1);
	}
	
	private class DicTreeStatus implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			EDictRecStatus eStatus = EDictRecStatus.getE(VarUtil.toInt(paras[0]));
			int nNodeType = paras.length > 1 ? VarUtil.toInt(paras[1]) : 0;			
			// Node type 1 always gives the folder icon, whatever the status.
			return pDicTreeStatus(eStatus, nNodeType).get();
		}
	}	
	private class RowDeleteImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {

			String selRow = VarUtil.toString(paras[0]);
			int lSelCount = VarUtil.toInt(paras[1]);

			// The first and last characters are stripped as brackets, so "[2,5]" gives rows 2 and
			// 5.
			String[] selRows = selRow.substring(1, selRow.length() - 1).split(",");

			ArrayList<Integer> aSelRow = new ArrayList<Integer>();
			for (String row : selRows) {
				aSelRow.add(VarUtil.toInt(row));
			}
			RowDelete.pDoDeleteRow(ui, aSelRow, lSelCount);
			return true;
		}
	}
	
	private class IsDimensionSumCellImpl implements IUIFunctionImpl {
		@Override
		public Object eval(BillViewer ui, String f, Object[] paras) throws Throwable {
			int gridIndex = VarUtil.toInt(paras[0]);
			int rowIndex = VarUtil.toInt(paras[1]);
			String sKey = VarUtil.toString(paras[2]);
			BillMetaField metaField = ui.getMetaTable().MetaFields.Item(sKey);
			if (metaField == null) {
				return false;
			}
			BillMetaField trgField = metaField;
			// An expanded field is resolved to the current field, and the fixed values and table
			// location are looked up for that field.
			if (!StringUtil.isBlankOrNull(metaField.getExpandSource())) {
				trgField = ui.GetCurFld();
			}
			int tableIndex = trgField.getDBLocation();
			String tableName = ui.getMetaTable().getTableName(tableIndex);
			
			FieldMatrix gridMatrix = ui.expandBill.getMatrix(gridIndex);
			// rowIndex is 1-based, while the matrix is 0-based.
			FixValue fixValue = gridMatrix.getFixValue(rowIndex - 1, trgField);
			String sDimensionKey = null;
			//得到子表固定值，注意null的情况
			if (fixValue != null) {
				// If any single dimension value of the row is a sum dictionary value, the cell is
				// a sum cell.
				Iterator<String> it = fixValue.keyIterator();
				while (it.hasNext()) {
					sDimensionKey = it.next();
					if (DimensionDataLoader.isSumDictValue(ui.getBillDoc(), tableName, sDimensionKey, fixValue.getValue(sDimensionKey))) {
						return true;
					}
				}
			}
			return false;
		}
	}
	
	private ETreeIcon pDicTreeStatus(EDictRecStatus eStatus, int nNodeType) {
    	if (nNodeType == 1) return ETreeIcon.eDir;
		if (eStatus == EDictRecStatus.edrsINIT) return ETreeIcon.eBlank;
		if (eStatus == EDictRecStatus.edrsFORUSE) return ETreeIcon.eGreen;
		if (eStatus == EDictRecStatus.edrsINUSE) return ETreeIcon.eRed;
		if (eStatus == EDictRecStatus.edrsDELETED) return ETreeIcon.eError;
		return null;
    }

	/**
	 * Money is split in proportion to amount: money * tgt / src, rounded HALF_UP to lDecScale. For
	 * example, src 3, money 10, tgt 1, scale 2 gives 3.33.
	 */
	private BigDecimal pApportionMoney(BigDecimal dSrcAmount, BigDecimal dSrcMoney, BigDecimal dTgtAmount, Integer lDecScale) {
		BigDecimal dResult = BigDecimal.ZERO;
  	    // A zero source amount or equal amounts return the source money unchanged, which also
  	    // avoids dividing by zero.
  	    if (((dSrcAmount.signum() != 0) && (dSrcAmount.compareTo(dTgtAmount) != 0))) {
	    	dResult = dSrcMoney.multiply(dTgtAmount).divide(dSrcAmount, lDecScale, RoundingMode.HALF_UP);
	    }
	    else {
	    	dResult = dSrcMoney;
	    	dTgtAmount = dSrcAmount;
	    }		
		return dResult;
	}
}
