/*
 * Loads calendar day rows for a date range, after first resolving which calendar to use. Load
 * reads DateStart and DateEnd from the option map and takes CalendarID from it when present. It
 * replaces an ID of 0 with the corp's single default calendar, then queries PP_CALENDARDAY ordered
 * by code. It writes the resolved ID back into the option map, so callers can read which calendar
 * was used.
 */
package com.vellelia.myerp.mid.BKGNTPP.BKGNTPPProvider;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GData;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GError;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUIUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPInit.GUtil;
import com.vellelia.myerp.mid.BKGNTPP.BKGNTPPPlanCommon.CDataProvider;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.util.Date;
import java.util.HashMap;

public class CalendarProvider implements IDataProvider {
    private MBillContext mContext;

    public CalendarProvider(MBillContext context) {
        mContext = context;
    }

    public BKRowSet Load(CDataProvider oProvider, HashMap<String, Object> dicOptions) throws Throwable {
        try {
            int CalendarID;
            Date DateStart = GUtil.UtlDicArgD(dicOptions, "DateStart");
            Date DateEnd = GUtil.UtlDicArgD(dicOptions, "DateEnd");
          
            // A missing key is treated the same as an explicit 0.
            if (dicOptions.containsKey("CalendarID")) {
                CalendarID = GUtil.UtlDicArgN(dicOptions, "CalendarID");
            } else {
                CalendarID = 0;
            }
            // Resolution needs exactly one default calendar with a positive ID for the current
            // corp. None or several raise BKError 25100, so this method never picks among multiple
            // defaults.
            if (CalendarID == 0) {
                String strSql = "select id from PP_CALENDAR WHERE ISDEFAULT<>0 AND ID>0 AND CORPID = " + GUIUtil.UIUtlCorpID(mContext);
                BKRowSet oRst = GData.DBQuery(mContext, strSql);
                if (oRst.bkSize() <= 0) {
                    throw new BKError(25100, "Entry.cls\\IDataProvider_Load", GError.ErrPack("The Calendar must has a default settting."));
                } else if (oRst.bkSize() > 1) {
                    throw new BKError(25100, "Entry.cls\\IDataProvider_Load", GError.ErrPack("The Calendar only has one default settting."));
                } else {
                    // Because the lookup filters on ID>0, a resolved ID is positive and the first
                    // query below is used.
                    CalendarID = oRst.bkGetInt(1);
                }
            }
            String strSql = "";
            // The join branch runs only when the caller supplied a negative CalendarID. It takes
            // days from every calendar flagged as default, without a corp filter.
            if (CalendarID > 0) {
                // The range is matched as text: both dates go through VariantConvertor.toString
                // and are compared with BETWEEN against code, so both ends are inclusive.
                strSql = "Select ID,CORPID,CODE,NAME,FOREIGNNAME,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,CALENDARID,DAYTYPE from PP_CALENDARDAY where calendarid=" + CalendarID + " and code between '" + VariantConvertor.toString(DateStart) + "' and '" + VariantConvertor.toString(DateEnd) + "' ORDER BY code";
            } else {
                strSql = "Select A.ID,A.CORPID,CODE,NAME,FOREIGNNAME,CREATEBYID,CREATETIME,UPDATEBYID,UPDATETIME,STATUS,NODETYPE,NOTES,FOREIGNNOTES,CALENDARID,DAYTYPE from PP_CALENDARDAY A INNER JOIN (select id from PP_CALENDAR WHERE ISDEFAULT<>0) B ON A.CALENDARID=B.ID where A.code between '" + VariantConvertor.toString(DateStart) + "' and '" + VariantConvertor.toString(DateEnd) + "' ORDER BY A.code";
            }
            // This is written before the day query runs, so the map is updated even if that query
            // then fails.
            dicOptions.put("CalendarID", CalendarID);
            return GData.DBQuery(mContext, strSql);
        } catch (Throwable t) {
            throw t;
        }
    }
}
