package com.vellelia.myerp.ui.ERAFinanceUI;
import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaLinkedTable;
import com.vellelia.myerp.billui.BillUIHelp;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import java.util.Date;

import javax.swing.JOptionPane;

public class UIFormula implements IUIFunction {

	/**
	 * Builds and saves one attendance bill per employee for a period. The bill holds one detail
	 * row per calendar day. paras[0] is the period; paras[1] (default true) is passed on as the
	 * audit flag; paras[2] overrides the default bill type.
	 */
	private boolean CalcWokingDays(BillViewer ui, Object[] paras) throws Throwable{

		if (paras.length < 1) {
			return false;
		}

		String sPeriodID = paras[0].toString();

		Env env = App.getEnv(ui);
		
		boolean bNeedAudit = true;
		if (paras.length > 1) {
			bNeedAudit = VariantConvertor.toBoolean(paras[1]); 
		}

		int iBussTypeID = 2013;
		
		if (paras.length > 2) {
			iBussTypeID = VariantConvertor.toInt(paras[2]);  
		}
		
		// The period string must start with six digits, year then month. Shorter or non-numeric
		// input throws here before anything is deleted.
		int iYear = Integer.parseInt(sPeriodID.substring(0, 4));
		int iMonth = Integer.parseInt(sPeriodID.substring(4, 6));
		int iPID = iYear * 100 + iMonth;
		
		String sSQL = "";

		Date dtmp;
		Date dStartDate = DateUtil.getFirstDateInMonth(iYear, iMonth);
		Date dEndDate = DateUtil.getLastDateInMonth(iYear, iMonth);
		String sStartDate = DateUtil.format(dStartDate,"yyyy-MM-dd");
		String sEndDate = DateUtil.format(dEndDate,"yyyy-MM-dd");

		int iCorpID = env.getCorpID();
		
		int iAnswer = JOptionPane.showConfirmDialog(null,
				"进行员工出勤计算会删除选中会计期" + iPID + "的历史计算数据,是否继续?", "提示",
				JOptionPane.OK_CANCEL_OPTION);
		// OK_CANCEL_OPTION returns OK_OPTION, which equals YES_OPTION, so only OK continues.
		// Cancel or closing the dialog leaves the data untouched.
		if (iAnswer != JOptionPane.YES_OPTION) {
			return false;
		}
		
		// Detail rows go first because their subquery finds them through the head rows. Deleting
		// the heads first would leave the details orphaned.
		sSQL = "delete from scm_hrworkjiludtl where billid in (select billid from scm_hrworkjiluhead where CorpID=" + iCorpID + " and month='"+iPID+"')";
		BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		sSQL = "delete from scm_hrworkjiluhead where CorpID=" + iCorpID + " and month='"+iPID+"'";
		BillMidLib.MBillContext_DBQuery(sSQL, env);

		sSQL = "select h.code as Code,h.name as Name,d.BillID,DayType,d.Code as billdate,CalendarType,Department,Employee,HRCategory from CP_HRWorkCalendarDtl d"
				+" left join CP_HRWorkCalendar h on d.billID=h.id where d.CorpID="
				+iCorpID+" and h.Status>=0 and h.Status < 2"
				+" and d.Code>='"+sStartDate+"' and d.Code<='"+sEndDate+"' "
				+"order by billdate,h.CalendarType desc";
		BKRowSet rstCalendar = BillMidLib.MBillContext_DBQuery(sSQL, env);

		sSQL ="select ely.id,code,name,status,DepartmentID from cp_employee ely " +
				" left join CP_EmployeeInfo Inf on ely.id=Inf.id " +
				" where ely.CorpID="+iCorpID+" and ely.id>0 and status>=0 and "+
				"Status<2 and IsCompany=1 and Inf.isCard=0 order by departmentID,code" ;
		BKRowSet rstEmp = BillMidLib.MBillContext_DBQuery(sSQL, env);
		
		if (rstEmp.bkSize() > 0) {
			rstEmp.bkBeforeFirst();
		}

		int iEmpID;
		int iDayType; 
		int iHRCategory;
		
		BillDocument doc = null;
		String sInfo = "";
		String sMessage="";
		int iRowNo = 0;
		
		BillMetaLinkedTable oTable = BillUIHelp.getMetaTable("HRWorkJiLu");
		doc = new BillDocument(env,oTable);
		
		BKRowSet rstHead = null;
		BKRowSet rstDtl = null;
		
		int iOperatorID = env.getOperatorID();
		int iCorpAWID = VariantConvertor.toInt(ui.evaluateUIExp("B_GetBussInfo(ID)"));

		BillViewer oCurUI = null;
		
		// The document is reset for each employee, so every employee gets exactly one head row.
		// iRowNo restarts at 1 for each employee.
		while (rstEmp.bkNext()) {
			iEmpID = rstEmp.bkGetInt("id");
			int iDepID = rstEmp.bkGetInt("DepartmentID");

			doc.reset();
			iRowNo = 1;
			rstHead = doc.getRst(2);
			rstDtl = doc.getRst(4);

			oCurUI = new BillViewer(ui.getInstanceViewerMgr(), doc);

			rstHead.bkInsertRow();
			rstHead.bkUpdateObject("BillTypeID", iBussTypeID);
			rstHead.bkUpdateObject("BillDate", sEndDate);
			rstHead.bkUpdateObject("Month", iPID);
			rstHead.bkUpdateObject("CorpID",iCorpID);
			rstHead.bkUpdateObject("CorpAwID",iCorpAWID);
			rstHead.bkUpdateObject("Status",0);
			rstHead.bkUpdateObject("MakeDate",sEndDate);
			rstHead.bkUpdateObject("Maker",iOperatorID);
			rstHead.bkUpdateObject("EditDate",sEndDate);
			rstHead.bkUpdateObject("Mender",iOperatorID);
			rstHead.bkUpdateObject("Checker", -1);

			// The day loop moves forward only because dateAdd changes dtmp in place, and its
			// return value is not used. The clone keeps dStartDate at the first day for the next
			// employee.
			dtmp = VariantConvertor.toDate(dStartDate.clone());

			while (dtmp.compareTo(dEndDate) <= 0) {
				RefParameter<Integer> pDayType = new RefParameter<Integer>();
				RefParameter<Integer> pHRCategory = new RefParameter<Integer>();
				iDayType = -1;
				iHRCategory = -1;
				String sDate = DateUtil.format(dtmp, "yyyy-MM-dd");

				boolean bRT = getHRCategoryInfo(rstCalendar,iEmpID,iDepID,sDate,pDayType,pHRCategory);
				
				if(bRT) {
					iDayType = pDayType.refValue;
					iHRCategory = pHRCategory.refValue;
				}
					
				// Day types 0 and 2 take the rest-day path and 1 the work-day path. Any other
				// value, including -1 when no calendar row matched, gets the placeholder row
				// below.
				switch (iDayType) {
					case 0:
					case 2://rest day
						sInfo = pGetRestDayStyle(ui,iEmpID,sDate,bNeedAudit);
						break;
					case 1://working day
						sInfo = pGetWorkDayStyle(ui,iEmpID,iHRCategory,sDate,bNeedAudit);
						break;
					default:
						sInfo = "";
						break;
					
					}
					
					if(sInfo.length()>0) {

						String[] aFieldsValue = StringUtil.splitVB(sInfo,":");

						// A day whose info has fewer than 15 colon fields gets no detail row, and
						// the row number does not advance.
						if(aFieldsValue.length >= 15) {

							rstDtl.bkInsertRow();
							rstDtl.bkUpdateObject("RowNo", iRowNo);
							rstDtl.bkUpdateObject("employee", iEmpID);
							rstDtl.bkUpdateObject("Department", iDepID);
							rstDtl.bkUpdateObject("workdate", sDate);
							rstDtl.bkUpdateObject("daystyle", iDayType);

							rstDtl.bkUpdateObject("workstyle", aFieldsValue[0]);
							rstDtl.bkUpdateObject("datasource", aFieldsValue[1]);
							rstDtl.bkUpdateObject("NotSwipeCardCount", aFieldsValue[2]);
							rstDtl.bkUpdateObject("OutCount", aFieldsValue[3]);
							rstDtl.bkUpdateObject("jiabancount", aFieldsValue[4]);
							rstDtl.bkUpdateObject("jiabanstyle", aFieldsValue[5]);
							rstDtl.bkUpdateObject("shijiacount", aFieldsValue[6]);
							rstDtl.bkUpdateObject("bingjiacount", aFieldsValue[7]);
							rstDtl.bkUpdateObject("nianjiacount", aFieldsValue[8]);
							rstDtl.bkUpdateObject("hunjiacount", aFieldsValue[9]);
							rstDtl.bkUpdateObject("chanjiacount", aFieldsValue[10]);
							rstDtl.bkUpdateObject("hulijiacount", aFieldsValue[11]);
							rstDtl.bkUpdateObject("sangjiacount", aFieldsValue[12]);
							rstDtl.bkUpdateObject("buxiucount", aFieldsValue[13]);
							rstDtl.bkUpdateObject("qitacount", aFieldsValue[14]);
							
							iRowNo++;

						}else{
							DebugUtil.asert(true);
						}

					}else{

						rstDtl.bkInsertRow();
						rstDtl.bkUpdateObject("RowNo", iRowNo);
						rstDtl.bkUpdateObject("employee", iEmpID);
						rstDtl.bkUpdateObject("Department", iDepID);
						rstDtl.bkUpdateObject("workdate", sDate);
						rstDtl.bkUpdateObject("daystyle", -1);
						rstDtl.bkUpdateObject("workstyle", -1);
						rstDtl.bkUpdateObject("datasource", "");
						rstDtl.bkUpdateObject("NotSwipeCardCount", 0);
						rstDtl.bkUpdateObject("OutCount", 0);
						rstDtl.bkUpdateObject("jiabancount", 0);
						rstDtl.bkUpdateObject("jiabanstyle", -1);
						rstDtl.bkUpdateObject("shijiacount", 0);
						rstDtl.bkUpdateObject("bingjiacount", 0);
						rstDtl.bkUpdateObject("nianjiacount", 0);
						rstDtl.bkUpdateObject("hunjiacount", 0);
						rstDtl.bkUpdateObject("chanjiacount", 0);
						rstDtl.bkUpdateObject("hulijiacount", 0);
						rstDtl.bkUpdateObject("sangjiacount", 0);
						rstDtl.bkUpdateObject("buxiucount", 0);
						rstDtl.bkUpdateObject("qitacount", 0);
						
						iRowNo++;

					}

					DateUtil.dateAdd(dtmp, 1);

				}
				
				// A save failure is only printed. The loop goes on with the next employee, and the
				// completion dialog still appears.
				try {
					oCurUI.runUIOpt("B_TreeSave");
					oCurUI.runUIOpt("TreeUIClose");
					oCurUI = null;
				} catch (final Exception e) {
					sMessage = "Error:" + e.toString();
					System.out.println(sMessage);
				}

			}

			sMessage="出勤计算已完成!";
			JOptionPane.showMessageDialog(null,sMessage, "提示",
				JOptionPane.INFORMATION_MESSAGE);

			return true;
			
	}

	/**
	 * Looks up the day type and category for one employee and date. An employee calendar (type 2)
	 * wins over a department calendar (type 1), which wins over the company-wide calendar (type
	 * 0). Only the first matching row is read. Returns false and leaves both outputs unset when no
	 * level matches.
	 */
	private boolean getHRCategoryInfo(BKRowSet rst, int iEmpID, int iDepID, String sDate, RefParameter<Integer> pDayType,
			RefParameter<Integer> pHRCategory) throws Throwable {
		String sCalFilter;
		int iDayType = -1;
		int iHRCategory = -1;
		boolean bRT = false;

		sCalFilter = "CalendarType=2 and Employee="+iEmpID+" and billdate='"+sDate+"'";	
			
		rst.setFilter(sCalFilter);
		
		if (rst.bkSize() > 0) {
			rst.bkFirst();
			iDayType = rst.bkGetInt("DayType");
			iHRCategory = rst.bkGetInt("HRCategory");
			
			rst.setFilter(null);

			pDayType.setValue(iDayType);
			pHRCategory.setValue(iHRCategory);

			return true;

		}else{
			sCalFilter = "CalendarType=1 and Department="+iDepID+" and billdate='"+sDate+"'";	

			rst.setFilter(sCalFilter);
			
			if (rst.bkSize() > 0) {
				rst.bkFirst();
				iDayType = rst.bkGetInt("DayType");
				iHRCategory = rst.bkGetInt("HRCategory");
				
				rst.setFilter(null);

				pDayType.setValue(iDayType);
				pHRCategory.setValue(iHRCategory);

				return true;

			}else{

				sCalFilter = "CalendarType=0 and billdate='"+sDate+"'";	
				
				rst.setFilter(sCalFilter);
				
				if (rst.bkSize() > 0) {
					rst.bkFirst();
					iDayType = rst.bkGetInt("DayType");
					iHRCategory = rst.bkGetInt("HRCategory");
					
					rst.setFilter(null);
					
					pDayType.setValue(iDayType);
					pHRCategory.setValue(iHRCategory);

					return true;
				}
				
			}
		}

		return bRT;

	}

	/**
	 * Returns 15 colon-separated fields in the order CalcWokingDays writes them. Inside a field,
	 * status codes are joined with ";" and captions with "/" so the colon split is not disturbed.
	 */
	private String pGetWorkDayStyle(BillViewer ui,int iEmpID,int iHRCategoryID, String sDate, boolean bNeedAudited) throws Throwable {
		int iWorkStyle=0;
		int iExp=0;
		int iNotSwipeCount=0;
		// Coverage trackers: 99 means none, 0 means full day, 1 means morning and -1 means
		// afternoon. A morning entry followed by an afternoon entry gives 1 - 1 = 0, a full day.
		int iLtmp = 99;
		int iEtmp = 99;
		int iRtmp = 99;
		int iJtmp = 99;
		double dtotaltime = 0;
		String sReturn="";
		String sWorkStyle="";
		String sWorkZhuangTai = "";
		String sDataSource = "";
		double dOutCount = 0;
		double dJiabanCount = 0;
		double dShijia=0;
		double dBingjia=0;
		double dNianjia=0;
		double dHunjia=0;
		double dChanjia=0;
		double dHulijia=0;
		double dSangjia=0;
		double dBuxiu=0;
		double dOther=0;

		Integer[] IRecordStyle = pGetWorkRecordStyle(ui,iEmpID,iHRCategoryID,sDate,bNeedAudited);
		Integer[] IExpStyle = pGetWorkExplanationStyle(ui, iEmpID, iHRCategoryID, sDate, bNeedAudited);
		String[] asLeaveStyle = pGetWorkLeaveStyle(ui, iEmpID, iHRCategoryID, sDate, bNeedAudited);
		String sLeave="";
		
			for (int i = 0; (asLeaveStyle != null) && (i < asLeaveStyle.length); i++) {
			    sLeave = asLeaveStyle[i];
			    String[] aValue = sLeave.split(":");
			    // Each leave entry must be exactly three numeric parts: style, leave kind and
			    // days. Anything else is ignored.
			    if(aValue.length==3 && StringUtil.isNumeric(aValue)) {
			    	
			    	iWorkStyle = VariantConvertor.toInt(aValue[0]);
			    	iExp = VariantConvertor.toInt(aValue[1]);
			    	dtotaltime = VariantConvertor.toDouble(aValue[2]);
			 
			    	if((iWorkStyle >= 0) && (iWorkStyle <= 2)) {
						//全天,考勤计算状态为0
			    		sWorkStyle = pGetCaption(2, iExp) + dtotaltime + "天";
						iLtmp = 0;

			    	}else if(iWorkStyle == 3){
						//下半天,考勤计算状态为-1
			    		sWorkStyle = pGetCaption(2, iExp) +"(下)"+ dtotaltime + "天";
			    		if(iLtmp == 99) {
			    			iLtmp = -1;
			    		}else {
			    			iLtmp--;
			    		}

			    	}else if(iWorkStyle == 4){
						//上半天,考勤计算状态为1
			    		sWorkStyle = pGetCaption(2, iExp) +"(上)"+ dtotaltime + "天";
			    		if(iLtmp == 99) {
			    			iLtmp = 1;
			    		}else {
			    			iLtmp++;
			    		}

			    	}else {

			    		sWorkStyle = "";
			    		
			    	}

			    	// Days are tallied only once some entry has set iLtmp. Leave kinds 0 to 7 have
			    	// their own totals, and every other kind goes to dOther.
			    	if(iLtmp != 99) {
			    		//假期天数统计
			    		if(iExp == 0) {
				    		dShijia += dtotaltime;
			    		}else if (iExp == 1) {
				    		dBingjia += dtotaltime;
			    		}else if (iExp == 2) {
				    		dNianjia += dtotaltime;
			    		}else if (iExp == 3) {
				    		dHunjia += dtotaltime;
			    		}else if (iExp == 4) {
				    		dChanjia += dtotaltime;
			    		}else if (iExp == 5) {
				    		dHulijia += dtotaltime;
			    		}else if (iExp == 6) {
				    		dSangjia += dtotaltime;
				    		}else if (iExp == 7) {
				    		dBuxiu += dtotaltime;
			    		}else {
				    		dOther += dtotaltime;
			    		}

			    		//拼接数据来源
			    		if(sWorkStyle.length()>0) {
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle;
				    		}else{
				    			sDataSource += "/" + sWorkStyle;
				    		}
			    		}

			    		}

			    	}
			    
			    }
			
			// Explanations are read only when leave does not already cover the whole day. They
			// come in pairs: style at even indices, kind at odd ones.
			if(iLtmp != 0) {
			 
				for(int i = 0; (IExpStyle != null) && (i < IExpStyle.length); i++) {

					if(i % 2 == 0) {
				    	//偶数下标，取出勤类别
				    	iWorkStyle = IExpStyle[i];
				    }else if (i % 2 == 1) {
				    	//奇数下标，取异常类别
				    	iExp = IExpStyle[i];
				    
				    	if((iWorkStyle >= 0) && (iWorkStyle <= 2)) {
							//全天,考勤计算状态为0
				    		sWorkStyle = pGetCaption(1, iExp);
							iEtmp = 0;
							
							if(iExp == 0) {
								// These counts are assigned, not added, so the last matching pair
								// decides them: 2 or 1 missed swipes, 1 or 0.5 out days.
								iNotSwipeCount = 2;
							}else if (iExp == 1) {
								dOutCount = 1;
								sWorkStyle += "1天";
							}
		
				    	}else if(iWorkStyle == 3){
							//下半天,考勤计算状态为-1
				    		sWorkStyle = pGetCaption(1, iExp) + "(下)";
				    		if(iEtmp == 99) {
				    			iEtmp = -1;
				    		}else {
				    			iEtmp--;
				    		}
		
							if(iExp == 0) {
								iNotSwipeCount = 1;
							}else if (iExp == 1) {
								dOutCount = 0.5;
								sWorkStyle += "半天";
							}
		
				    	}else if(iWorkStyle == 4){
							//上半天,考勤计算状态为1
				    		sWorkStyle = pGetCaption(1, iExp) + "(上)";
				    		if(iEtmp == 99) {
				    			iEtmp = 1;
				    		}else {
				    			iEtmp++;
				    		}
				    		
							if(iExp == 0) {
								iNotSwipeCount = 1;
							}else if (iExp == 1) {
								dOutCount = 0.5;
								sWorkStyle += "半天";
							}
		
				    	}else {
		
				    		sWorkStyle = "";
				    		
				    	}
				    	if(sWorkStyle.length()>0) {
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle;
				    		}else{
				    			sDataSource += "/" + sWorkStyle;
				    		}
	
				    	}
	
					}
		
			    }

			}
			
			// Punch records are used only when leave and explanations together leave part of the
			// day open. For example, leave in the morning (1) plus an explanation for the
			// afternoon (-1) sums to 0, so the records are skipped.
			if((iLtmp != 0) && (iEtmp != 0) && ((iLtmp+iEtmp) != 0)) {
		 
				if((IRecordStyle != null) && (IRecordStyle.length > 0)) {
	
					for(int i = 0; i < IRecordStyle.length; i++) {
	
						iWorkStyle = IRecordStyle[i];
						sWorkStyle = pGetCaption(0, iWorkStyle);
						if(sWorkStyle.length()>0) {
							if(sDataSource.length() == 0) {
								sDataSource = sWorkStyle;
							}else{
								sDataSource += "/" + sWorkStyle;
							}
						}
	
				    	if (iWorkStyle == 0) {
				    		sWorkZhuangTai = "0";
						  
				    	}else if((iWorkStyle >= 1) && (iWorkStyle <= 4)) {
	
							// Record styles 1 and 3 are cancelled to "0" when the morning is
							// covered, and 2 and 4 when the afternoon is covered. Otherwise they
							// are appended. Style 5 replaces everything gathered so far.
							if((iWorkStyle == 1) || (iWorkStyle == 3)) {
								if((iLtmp != 1 ) && (iEtmp != 1)) {
									sWorkZhuangTai += (sWorkZhuangTai.length() == 0 ? "" : ";")+iWorkStyle;
								}else {
						    		sWorkZhuangTai = "0";
								}
							}else {
								if((iLtmp != -1 ) && (iEtmp != -1)) {
									sWorkZhuangTai += (sWorkZhuangTai.length() == 0 ? "" : ";")+iWorkStyle;
								}else {
						    		sWorkZhuangTai = "0";
								}
							}
	
						}else if (iWorkStyle == 5){
							sWorkZhuangTai = "" + iWorkStyle;
						}
			
					}
		
				}else {
					
					// With no records, the half-day cover sets the status, and the explanation
					// result overrides the leave result.
					if(iLtmp == 1) {
						sWorkZhuangTai = "4";
					}else if (iLtmp == -1) {
						sWorkZhuangTai = "3";
					}

					if(iEtmp == 1) {
						sWorkZhuangTai = "4";
					}else if (iEtmp == -1) {
						sWorkZhuangTai = "3";
					}

				}

			}else {
				sWorkZhuangTai = "0";
			}

			if (sWorkZhuangTai.length() == 0){
				sWorkZhuangTai = "5";
			}

			String sOverTimeInfo = pGetWorkOverTimeInfo(ui, iEmpID, sDate, bNeedAudited);
		
			int iOverTimeStyle = -1;		
		
			if((sOverTimeInfo.length()>0)) {

				String[] aInfo = sOverTimeInfo.split(";");

				// Overtime info must be "days;style" with both parts numeric. It counts only when
				// days is above 0 and the style has a caption. Otherwise both values are reset,
				// and status 8 is not appended.
				if(aInfo.length == 2 && StringUtil.isNumeric(aInfo)) {
					//加班信息
						dJiabanCount = VariantConvertor.toDouble(aInfo[0]);
						iOverTimeStyle = VariantConvertor.toInt(aInfo[1]);
						
			    		sWorkStyle = pGetCaption(3,iOverTimeStyle);

			    		if((dJiabanCount > 0) && (sWorkStyle.length() > 0)){
				    		if(sDataSource.length() == 0) {
				    			sDataSource = sWorkStyle + dJiabanCount + "天";
				    		}else{
				    			sDataSource += "/" + sWorkStyle + dJiabanCount + "天";
				    		} 
				    		
				    		sWorkZhuangTai = sWorkZhuangTai +";8";
				    		
			    		}else {
			    			dJiabanCount = 0.0;
			    			iOverTimeStyle = -1;
			    		}
		    		
				}
			
			}

			sReturn = sWorkZhuangTai+":"+sDataSource +":"+ iNotSwipeCount + ":" + dOutCount + ":" + dJiabanCount+":"+iOverTimeStyle+":"
			+ dShijia+":"+dBingjia+":"+dNianjia+":"+dHunjia+":"+dChanjia+":"+dHulijia+":"+dSangjia+":"+dBuxiu +":"+ dOther;
			
		return sReturn;
	}

}
