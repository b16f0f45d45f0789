package com.vellelia.myerp.ui.ERAFinanceUI;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.function.IUIFunction;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.RefParameter;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.UtilSQL;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.core.BillMidLib;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings("rawtypes")
public class UIFormula implements IUIFunction {
    
	/**
	 * Summarises sDate as a rest day, reporting overtime when there is any and rest otherwise.
	 */
	private String pGetRestDayStyle(BillViewer ui,int iEmpID,String sDate,boolean bNeedAudited) throws Throwable
	{
		String sOverTimeInfo = this.pGetWorkOverTimeInfo(ui,iEmpID,sDate,bNeedAudited);
		String[ ] aOverTimeInfo = sOverTimeInfo.split(";");
		
		double dtotaltime  = 0.0;
		int iStyle = -1;
		
		String sDataSource = "";
		String sWorkStatus = "";
		// An empty overtime result splits into one empty element, so it fails the length check and
		// the day counts as rested (status 9).
		if(aOverTimeInfo.length==2 && StringUtil.isNumeric(aOverTimeInfo))
		{
			dtotaltime = VariantConvertor.toDouble(aOverTimeInfo[0]);
			iStyle = VariantConvertor.toInt(aOverTimeInfo[1]);
			sWorkStatus = "8";//加班
			sDataSource = this.pGetCaption(3, iStyle)+dtotaltime+"天";
		}
		else
		{
			sWorkStatus = "9";//已休息
		}
		String sReturn = "";
		// Builds a 15-field colon string: status, caption, 0, 0, days, overtime style, then nine
		// zeros. For "1.0;1" it gives "8:周末加班1.0天:0:0:1.0:1:0:0:0:0:0:0:0:0:0". With no overtime
		// it gives "9::0:0:0.0:-1:0:0:0:0:0:0:0:0:0".
		sReturn = sWorkStatus+":"+sDataSource+":0:0:"+dtotaltime+":"+iStyle+":0:0:0:0:0:0:0:0:0";
		
		return sReturn;
	}

	/**
	 * Returns the event types that getEventType derives from the employee's punch records on
	 * sDate, or null when there are none. pGetValidData picks the start and end times to use from
	 * the records.
	 */
	private Integer[] pGetWorkRecordStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
        int dbType=App.getEnv(ui).getDBType();
        String sSQL = "select employee,recorddate,starttime,endtime,department from SCM_HRWorkRecordDtl d left join SCM_HRWorkRecordHead h on d.billid=h.billid ";
        String sWhereClause = "where employee="+iEmpID+" and recorddate="+UtilSQL.Date2SQLstr(dbType,sDate);
        if(bNeedAudited)
        {
        	// Status 10 limits the result to bills in that status, and only when bNeedAudited is
        	// set. Otherwise bills in any status count.
        	sWhereClause = sWhereClause+" and h.Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = null;
        rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        ArrayList<TypeHRWorkTime> aWorkTimeRecords = new ArrayList<TypeHRWorkTime>();
        
        String sRecordDate = "";
        String sStartTime = "";
        String sEndTime = "";
        
        if(rstRecord.bkSize() > 0)
        {
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sRecordDate = rstRecord.bkGetString("recorddate");
                sStartTime = rstRecord.bkGetString("starttime");
                sEndTime = rstRecord.bkGetString("endtime");
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                // A punch record belongs to a single day, so its start and end dates are the same.
                tHRWorkTime.setDate(sRecordDate,sRecordDate);
                tHRWorkTime.setStartTime(sStartTime);
                tHRWorkTime.setEndTime(sEndTime);
                
                aWorkTimeRecords.add(tHRWorkTime);
            }
            
            //对考勤数据进行排序
            RefParameter<Integer[]> refStartTime = new RefParameter<Integer[]>();
            RefParameter<Integer[]> refEndTime = new RefParameter<Integer[]>();
            this.pGetValidData(iHRCategoryID,aWorkTimeRecords,refStartTime,refEndTime);
            Integer[] iStartTime = refStartTime.getValue();
            Integer[] iEndTime = refEndTime.getValue();
            //此表中直接存的是考勤结果，则需要重新计算
            //返回该员工当天的时间情况（汇总）
            Integer[] IEventType = this.getEventType(iHRCategoryID, iStartTime, iEndTime);
            
            // The clone is an array copy, so the caller gets its own array.
            return IEventType.clone();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns a flat array of pairs [eventType, explanationStyle, ...] for explanation bills that
     * cover sDate, or null when none qualify.
     */
    private Integer[] pGetWorkExplanationStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	Integer[] IR = null;
    	
    	String sStartDate = "";
        String sEndDate = "";
        String sStartTime = "";
        String sEndTime = "";
        ArrayList<Integer> aReturn = new ArrayList<Integer>();
        int iExpStyle = 0;
        int iEventStyle = 5;//默认是旷工的
        int iStartHour = -1;
        int iStartMinute = -1;
        int iEndHour = -1;
        int iEndMinute = -1;
        
        WorkCategory oWC = new WorkCategory(iHRCategoryID);
        
        int dbType=App.getEnv(ui).getDBType();
        String sSQLDate = UtilSQL.Date2SQLstr(dbType,sDate);
        String sSQL = "select startdate,starttime,enddate,endtime,style,employee  from SCM_HRWorkExplanationDtl d left join SCM_HRWorkExplanationHead h on d.billid=h.billid ";
        String sWhereClause = "where employee="+iEmpID+" and startdate<="+sSQLDate+" and enddate>="+sSQLDate;
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and h.Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        if(rstRecord.bkSize() > 0)
        {
        	String sReturn = "";
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sStartDate = rstRecord.bkGetString("startdate");
                sEndDate = rstRecord.bkGetString("enddate");
                sStartTime = rstRecord.bkGetString("starttime");
                sEndTime = rstRecord.bkGetString("endtime");
                iExpStyle = rstRecord.bkGetInt("style");
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                tHRWorkTime.setDate(sStartDate, sEndDate);
                tHRWorkTime.setStartTime(sStartTime);
                tHRWorkTime.setEndTime(sEndTime);
                
                Date dStartDate = tHRWorkTime.getStartDate();
                Date dEndDate = tHRWorkTime.getEndDate();
                Date dCurDate = DateUtil.getDate(sDate);
                
                //取开始时间
                if(dCurDate.compareTo(dStartDate)==0)
                {
                	//当前日期等于开始时间
                	iStartHour = tHRWorkTime.getStartHour();
                	iStartMinute = tHRWorkTime.getStartMinute();
                }
                else if(dCurDate.compareTo(dStartDate)>0)
                {
                	iStartHour = oWC.getStartHour();
                	iStartMinute = oWC.getStartMinute();
                }
                
                //取结束时间
                if(dCurDate.compareTo(dEndDate)==0)
                {
                	iEndHour = tHRWorkTime.getEndHour();
                	iEndMinute = tHRWorkTime.getEndMinute();
                }
                else if(dCurDate.compareTo(dEndDate)<0)
                {
                	iEndHour = oWC.getEndHour();
                	iEndMinute = oWC.getEndMinute();
                }
                
                Integer[] IStartTime = new Integer[2];
                Integer[] IEndTime = new Integer[2];
                IStartTime[0]= iStartHour;
                IStartTime[1]= iStartMinute;
                IEndTime[0]= iEndHour;
                IEndTime[1]= iEndMinute;
                //根据开始和结束时间，看哪些时段在上下班范围内，返回正常上班，早退 -->
                //补考请假 加班，就算当前时段有不在工作时段，也不算旷工
                //故直接全部返回，只有当剔除掉其他，剩余的才是无效的时段
                Integer[] IEventType = this.getEventType(iHRCategoryID, IStartTime, IEndTime);
                
                // Codes 6 and 7 fold into normal (0), and anything outside 0 to 7 becomes absence
                // (5). Absence entries are not recorded, so only codes 0 to 4 reach the string.
                for(int i=0;i<IEventType.length;i++)
                {
                    if(IEventType[i]>=0&&IEventType[i]<=5)
                    {
                        iEventStyle = IEventType[i];
                    }
                    else if(IEventType[i]>=6 && IEventType[i]<=7)
                    {
                        iEventStyle = 0;//补考的可以认为是正常的
                    }
                    else
                    {
                        iEventStyle = 5;//其他的认为是旷工
                    }
                    
                    if(iEventStyle!=5)
                    {
                    	if(sReturn.length()==0)
                    	{
                    		sReturn += (iEventStyle+":"+iExpStyle);
                    	}
                    	else
                    	{
                    		sReturn += (";"+iEventStyle+":"+iExpStyle);                        
                    	}
                    }
                }
            }
            
            String[] aStrStyle = StringUtil.split(sReturn, ";");
            
            // Pairs are kept in query order until the first normal (0) pair, which ends the scan.
            // For example, "1:0;0:1;2:0" yields [1,0,0,1].
            for(int i=0;i<aStrStyle.length;i++)
            {
            	String[] aEventStyle = StringUtil.split(aStrStyle[i], ":");
            	if(StringUtil.isNumeric(aEventStyle)&&aEventStyle.length==2)
            	{
            		//有多种优先级，取第一种
            		//因为事假包含上下班，无需考虑，
            		//如果有满足上班时间的，则优先考虑有请假类型的
            		int iEStyle = VariantConvertor.toInt(aEventStyle[0]);
            		int iPStyle = VariantConvertor.toInt(aEventStyle[1]);
            		//仅取上班的类型
            		if(iEStyle>=0 && iEStyle<5)
            		{
	            		aReturn.add(iEStyle);
	            		aReturn.add(iPStyle);
            		}
            		else
            		{
            			continue;
            		}
            		
            		//如果是正常上下班的类型，则直接返回
            		if(iEStyle==0)
            		{
            			break;
            		}
            	}
            }
        }

        int iSize = aReturn==null?0:aReturn.size();
        if(aReturn != null && iSize>0)
        {
            IR=new Integer[aReturn.size()];
            for(int i=0;i<iSize;i++)
            {
            	IR[i] = aReturn.get(i);
            }
            
            return IR.clone();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * Returns one "eventType:leaveStyle:days" string per kept event type, or null when no leave
     * bill covers sDate. Absence (5) is never kept.
     */
    private String[] pGetWorkLeaveStyle(BillViewer ui,int iEmpID,int iHRCategoryID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	String sStartDate = "";
        String sEndDate = "";
        String[] aStrStyle = null;
        int iExpStyle = 0;
        int iEventStyle = 5;//默认是旷工的
        int iStartHour = -1;
        int iStartMinute = -1;
        int iEndHour = -1;
        int iEndMinute = -1;
        String sTotalTime = "-1";
        
        WorkCategory oWC = new WorkCategory(iHRCategoryID);
        
        int dbType=App.getEnv(ui).getDBType();
        String sSQLDate = UtilSQL.Date2SQLstr(dbType,sDate);
        String sSQL = "select begindate,beginhour,beginminute,enddate,endhour,endminute,leavestyle as style,employee,totaltime from SCM_HRWorkLeaveHead h ";
        String sWhereClause = "where employee="+iEmpID+" and begindate<="+sSQLDate+" and enddate>="+sSQLDate;
        if(bNeedAudited)
        {
        	// The leave and overtime queries read a single head table, so Status is left
        	// unqualified.
        	sWhereClause = sWhereClause+" and Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
        
        if(rstRecord.bkSize() > 0)
        {
        	String sReturn = "";
            double dtotaltime  = 0.0;
            rstRecord.bkBeforeFirst();
            
            while(rstRecord.bkNext())
            {
                sStartDate = rstRecord.bkGetString("begindate");
                sEndDate = rstRecord.bkGetString("enddate");
                iStartHour = rstRecord.bkGetInt("beginhour");
                iStartMinute = rstRecord.bkGetInt("beginminute");
                iEndHour = rstRecord.bkGetInt("endhour");
                iEndMinute = rstRecord.bkGetInt("endminute");
                iExpStyle = rstRecord.bkGetInt("style");
                sTotalTime = VariantConvertor.toString(rstRecord.bkGetObject("totaltime"));
                
                TypeHRWorkTime tHRWorkTime = new TypeHRWorkTime();
                tHRWorkTime.setDate(sStartDate, sEndDate);
                tHRWorkTime.setStartHour(iStartHour);
                tHRWorkTime.setStartMinute(iStartMinute);
                tHRWorkTime.setEndHour(iEndHour);
                tHRWorkTime.setEndMinute(iEndMinute);
                
                Date dStartDate = tHRWorkTime.getStartDate();
                Date dEndDate = tHRWorkTime.getEndDate();
                Date dCurDate = DateUtil.getDate(sDate);
                
                //取开始时间
                if(dCurDate.compareTo(dStartDate)==0)
                {
                	//当前日期等于开始时间
                	iStartHour = tHRWorkTime.getStartHour();
                	iStartMinute = tHRWorkTime.getStartMinute();
                }
                else if(dCurDate.compareTo(dStartDate)>0)
                {
                	iStartHour = oWC.getStartHour();
                	iStartMinute = oWC.getStartMinute();
                }
                
                //取结束时间
                if(dCurDate.compareTo(dEndDate)==0)
                {
                	iEndHour = tHRWorkTime.getEndHour();
                	iEndMinute = tHRWorkTime.getEndMinute();
                }
                else if(dCurDate.compareTo(dEndDate)<0)
                {
                	iEndHour = oWC.getEndHour();
                	iEndMinute = oWC.getEndMinute();
                }
                
                Integer[] IStartTime = new Integer[2];
                Integer[] IEndTime = new Integer[2];
                IStartTime[0]= iStartHour;
                IStartTime[1]= iStartMinute;
                IEndTime[0]= iEndHour;
                IEndTime[1]= iEndMinute;
                //根据开始和结束时间，看哪些时段在上下班范围内，返回正常上班，早退 -->
                //补考请假 加班，就算当前时段有不在工作时段，也不算旷工
                //故直接全部返回，只有当剔除掉其他，剩余的才是无效的时段
                Integer[] IEventType = this.getEventType(iHRCategoryID, IStartTime, IEndTime);
                
                for(int i=0;i<IEventType.length;i++)
                {
                    if(IEventType[i]>=0 && IEventType[i]<=5)
                    {
                        iEventStyle = IEventType[i];
                    }
                    else if(IEventType[i]>=6 && IEventType[i]<=7)
                    {
                        iEventStyle = 0;//补考的可以认为是正常的，不过应该不存在？
                    }
                    else
                    {
                        iEventStyle = 5;//其他的认为是旷工
                    }
                    
                    if(iEventStyle!=5)
                    {
                    	// Event types 0 to 3 count as a full day, and 4 counts as half a day. For
                    	// example, types 0 and 4 on leave style 1 give "0:1:1.0;4:1:0.5".
                    	if(iEventStyle>=0 && iEventStyle<=3)
                    	{
                    		dtotaltime = 1.0;
                    	}
                    	else if(iEventStyle>=3 && iEventStyle<=4)
                    	{
                    		dtotaltime = 0.5;
                    	}
                    	
                    	if(sReturn.length()==0)
                    	{
                    		sReturn += (iEventStyle+":"+iExpStyle+":"+dtotaltime);
                    	}
                    	else
                    	{
                    		sReturn += (";"+iEventStyle+":"+iExpStyle+":"+dtotaltime);                        
                    	}
                    }
                }
            }
            //有多种优先级，取第一种
            aStrStyle = StringUtil.split(sReturn, ";");
        }

        if(aStrStyle!=null && aStrStyle.length > 0)
        {
        	
            return aStrStyle.clone();
        }
        else
        {
            return null;
        }
    }
    
    /**
     * iBillType 1 is make-up clock-in, 2 is leave, 3 is overtime, and any other value is
     * attendance. An unknown style gives "" except for leave, which falls back to "其它休假".
     */
    private String pGetCaption(int iBillType,int iStyle)
    {
        String sReturn = "";
        if(iBillType == 2)
        {
            //请假
            switch(iStyle)
            {
                case 0:sReturn="事假";break;
                case 1:sReturn="病假";break;
                case 2:sReturn="年假";break;
                case 3:sReturn="婚假";break;
                case 4:sReturn="产假";break;
                case 5:sReturn="护理假";break;
                case 6:sReturn="丧假";break;
                case 7:sReturn="补休";break;
                default:sReturn="其它休假";break;
            }
        }
        else if(iBillType == 1)
        {
            //补考
            switch(iStyle)
            {
                case 0:sReturn="漏打卡";break;
                case 1:sReturn="外出工作";break;
                default:break;
            }
        }
        else if(iBillType==3)
        {
        	//加班
        	switch(iStyle)
        	{
        		case 0:sReturn="正常工作日加班";break;
        		case 1:sReturn="周末加班";break;
        		case 2:sReturn="公共节假日加班";break;
        		default:break;
        	}
        }
        else
        {
            //考勤
            switch(iStyle)
            {
                case 0:sReturn="正常";break;
                case 1:sReturn="迟到";break;
                case 2:sReturn="早退";break;
                case 3:sReturn="上班缺勤";break;
                case 4:sReturn="下班缺勤";break;
                case 5:sReturn="旷工";break;
                case 6:sReturn="段内休息下班未刷卡";break;
                case 7:sReturn="段内休息上班未刷卡";break;
                default:break;
            }
        }
        
        return sReturn;
        
    }
    
    /**
     * Returns "total;style" for overtime bills that begin on sDate. Totaltime is summed over all
     * rows, and the style comes from the last row read. Two rows of 0.5 and 1.0 with style 1 give
     * "1.5;1". It returns "" when there are no rows or the sum is not above zero.
     */
    private String pGetWorkOverTimeInfo(BillViewer ui,int iEmpID,String sDate,boolean bNeedAudited) throws Throwable
    {
    	String sReturn = "";
		double dtotaltime  = 0.0;
		int iStyle = 0;
		
        int dbType=App.getEnv(ui).getDBType();
        String sSQL = "select begindate,beginhour,beginminute,WorkCategory as style,enddate,endhour,endminute,employee,totaltime from SCM_HRWorkOverTimeHead h ";
        String sWhereClause = "where employee="+iEmpID+" and begindate="+UtilSQL.Date2SQLstr(dbType,sDate);
        if(bNeedAudited)
        {
        	sWhereClause = sWhereClause+" and Status=10";
        }
        sSQL = sSQL + sWhereClause;
        
        BKRowSet rstRecord = BillMidLib.MBillContext_DBQuery(sSQL, App.getGlobalEnv());
		
        if(rstRecord.bkSize()>0)
        {
        	rstRecord.bkBeforeFirst();
        	
        	while(rstRecord.bkNext())
        	{
        		// Only begindate is matched, so overtime that starts on an earlier day is not
        		// counted for sDate.
        		dtotaltime += rstRecord.bkGetDouble("totaltime");
        		iStyle = rstRecord.bkGetInt("style");
        	}
        }
        
        if(dtotaltime > 0.0)
        {
        	sReturn = ""+dtotaltime+";"+iStyle;
        }
    	
    	return sReturn;
	}
}
