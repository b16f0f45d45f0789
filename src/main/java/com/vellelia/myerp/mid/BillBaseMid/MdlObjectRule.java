/*
 * Builds document numbers for bills from rules stored in database tables. A number request loads
 * the bill's rule application from CP_OBJECTRULEAPPLICATION and picks a rule ID, either directly
 * or through a type record named by a head field. It then reads that rule's counter and segment
 * list from CP_ObjectRule and CP_ObjectRuleDtl into a TypeNoSetting, formats the number, and
 * advances the stored counter. Without a date field key the counter lives only in CP_ObjectRule
 * and today's date fills the date segments; with a key the bill's date is used, and per-year and
 * per-month counters in CP_ObjectRulePoint are also read and written. Reading, formatting and
 * advancing must happen in that order on the same setting object.
 */
package com.vellelia.myerp.mid.BillBaseMid;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.EnumRuleStyle;
import com.vellelia.myerp.billmeta.EnumRuleType;
import com.vellelia.myerp.billmeta.EnumZeroMode;
import com.vellelia.myerp.billmeta.TypeNoSetting;
import com.vellelia.myerp.billmeta.TypeObjectRuleApplication;
import com.vellelia.myerp.common.DateUtil;
import com.vellelia.myerp.common.StringUtil;
import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.DecimalFormat;

/**
 * 对象单号规则
 */
public class MdlObjectRule
{
    /**
     * 判断当前业务对象是否设置了单号规则
     * 
     * @param mid
     * @return
     * @throws Throwable
     */
    public static Boolean existNo(MBillContext mid) throws Throwable
    {
        // 读取当前的单号规则应用
        TypeObjectRuleApplication objectRule = loadObjectRuleSetting(mid);
        // 获取业务对象
        if (objectRule.getObjectKey().length() > 0)
        {
            // A non-empty key means a matching application row was found, since the no-match
            // branch of loadObjectRuleSetting sets the key to an empty string.
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 使用当前日期获取单据编号
     * 
     * @param mid
     * @return
     * @throws Throwable
     */
    public static String getNo(MBillContext mid) throws Throwable
    {
        // An empty key selects the undated path: the rule's stored counter is used and the date
        // segments come from the current date.
        return getNo(mid, mid.getBillDoc(), "");
    }

    /**
     * 根据单据头的指定字段日期，获取单据编号，sKey：表头字段Key
     * 
     * @param mid
     * @param sKey
     * @return
     * @throws Throwable
     */
    public static String getNo(MBillContext mid, String sKey) throws Throwable
    {
        return getNo(mid, mid.getBillDoc(), sKey);
    }

    /**
     * 根据参数获取单据编号，paras[0]为表头日期字段Key
     * 
     * @param mid
     * @param paras
     * @return
     * @throws Throwable
     */
    public static String getNo(MBillContext mid, Object[] paras) throws Throwable
    {
        // 参数列表
        String sKey = "";
        // Only the first element is read, converted to text as the head date field key; a null or
        // empty array leaves the key empty and so takes the undated path.
        if (paras != null && paras.length > 0)
        {// 有传入参数
            sKey = VariantConvertor.toString(paras[0]);
        }
        return getNo(mid, mid.getBillDoc(), sKey);
    }

    /**
     * 根据参数获取指定单据的编号，paras[0]为表头日期字段Key
     * 
     * @param mid
     * @param paras
     * @return
     * @throws Throwable
     */
    public static String getNo(MBillContext mid, BillDocument oDoc, Object[] paras) throws Throwable
    {
        // 参数列表
        String sKey = "";
        if (paras != null && paras.length > 0)
        {// 有传入参数
            sKey = VariantConvertor.toString(paras[0]);
        }
        return getNo(mid, oDoc, sKey);
    }

    /**
     * 根据单据头的指定字段日期，获取单据编号，sKey：表头字段Key
     * 
     * @param mid
     * @param sKey
     * @return
     * @throws Throwable
     */
    public static String getNo(MBillContext mid, BillDocument oDoc, String sKey) throws Throwable
    {
        // 读取当前的单号规则应用
        TypeObjectRuleApplication objectRule = loadObjectRuleSetting(mid, oDoc);
        String sGetNo = "";

        // 获取业务对象
        if (objectRule.getObjectKey().length() == 0)
        {
            // A bill whose object has no application row cannot be numbered, so this fails instead
            // of returning an empty number.
            throw new BKError(12345, "", mid.T("\u4e1a\u52a1\u5bf9\u8c61\u4e2d\u7684\u4fe1\u606f\u6ca1\u6709\u8bbe\u7f6e"));
        }

        // 当前的单号规则
        Integer lRuleID = 0;
        BKRowSet oRstHead = oDoc.rstHead();
        // Style 0 takes the rule ID stored on the application row, and style 1 resolves it through
        // the bill's type record. Any other style value leaves the rule ID at 0, and the method
        // then returns an empty string.
        switch (objectRule.getObjectRuleStyle().get())
        {
            // 直接绑定
            case 0:
                lRuleID = objectRule.getDirectRuleID();
                break;
            // 类型绑定
            case 1:
                // First：读取当前静态对象中设置的类型信息
                Integer typeID = new BigDecimal(oRstHead.bkGetDouble(objectRule.getTypeRuleTypeFieldKey()))
                        .intValue();
                // The head's type field is read as a double and truncated, so an empty or zero
                // type value stops here with an error rather than querying the type table.
                if (typeID.intValue() <= 0)
                {
                    throw new BKError(12345, "", mid.T("\u8bf7\u8bbe\u7f6e\u4e1a\u52a1\u5bf9\u8c61\u4e2d\u7684\u7c7b\u578b\u5b57\u6bb5"));
                }
                // Second: 到当前类型表中去读取信息
                String sSql = "Select " + objectRule.getTypeRuleTypeFieldName() + "," + objectRule.getTypeRuleIDFieldName() + " From "
                        + objectRule.getTypeRuleTypeTableName() + " WHERE ID = " + typeID;
                // Column 1 of the type row is a flag and column 2 the rule ID. Only a flag of 1
                // selects a numbering rule; any other flag leaves the rule ID at 0 and yields an
                // empty number.
                BKRowSet oRst = mid.getDBM().getResultSet(sSql);
                oRst.bkFirst();
                // 获取当前规则的类型
                if (new BigDecimal(oRst.bkGetDouble(1)).intValue() == 1)
                {// 使用单号规则
                    lRuleID = new BigDecimal(oRst.bkGetDouble(2)).intValue();
                }

                oRst.close();
                break;
        }

        // A zero or negative rule ID means no rule applies, so nothing is read or written and the
        // empty string is returned.
        if (lRuleID.intValue() > 0)
        {
            // 开始获取单号规则的详细信息
            TypeNoSetting typeNoSetting = new TypeNoSetting();
            typeNoSetting.setID(lRuleID);
            // 日期值
            if (typeNoSetting.getID().intValue() == -1)
            {// 使用默认值
                getDefaultNoSetting(typeNoSetting);
            }
            else
            { // 获取单号的处理信息
                // Lock the rule row for the rest of the transaction before its counters are read.
                mid.getDBM().executePrepareUpdate("Update CP_ObjectRule Set CurPoint = CurPoint Where ID = ?", new Object[] { lRuleID });
                // The dated form of getNoSetting fills CurPoint from the zero-mode counter for the
                // bill date, while the undated form takes CP_ObjectRule.CurPoint as is. The same
                // sKey test is repeated below, so reading, formatting and advancing always use the
                // same date source.
                if (StringUtil.isBlankOrNull(sKey))
                {
                    getNoSetting(mid.getDBM(), typeNoSetting);
                }
                else
                {
                    getNoSetting(mid.getDBM(), typeNoSetting, oRstHead.bkGetDate(sKey));
                }
            }

            // Last：根据当前的单号规则获取单号
            if (StringUtil.isBlankOrNull(sKey))
            {
                // 获取当前的单号信息
                sGetNo = getCurNo(typeNoSetting);
                // 获取下一个单号
                setCurPoint(mid.getDBM(), typeNoSetting);
            }
            else
            {
                // 获取当前的单号信息
                sGetNo = getCurNo(typeNoSetting, oRstHead.bkGetDate(sKey));
                // 获取下一个单号
                setCurPoint(mid.getDBM(), typeNoSetting, oRstHead.bkGetDate(sKey));
            }

        }
        // Returns the formatted number, or an empty string when no positive rule ID was found.
        return sGetNo;
    }

    /**
     * 根据表头BillDate字段获取单据编号
     * 
     * @param oContext
     * @return
     */
    public static String GetNoByBillDocument(MBillContext oContext, BillDocument oBillDoc) throws Throwable
    {
        // The key is fixed to the head field BillDate, so this always takes the dated path with
        // its per-year and per-month counters.
        return getNo(oContext, oBillDoc, "BillDate");
    }

    /**
     * 装入当前对象的设置信息
     * 
     * @param mid
     * @return
     * @throws Throwable
     */
    private static TypeObjectRuleApplication loadObjectRuleSetting(MBillContext mid) throws Throwable
    {
        // Uses the context's current bill document, the same one the one-argument getNo numbers.
        return loadObjectRuleSetting(mid, mid.getBillDoc());
    }

    /**
     * 装入当前对象的设置信息
     * 
     * @param mid
     * @return
     * @throws Throwable
     */
    private static TypeObjectRuleApplication loadObjectRuleSetting(MBillContext mid, BillDocument oBillDoc) throws Throwable
    {

        TypeObjectRuleApplication objectRule = new TypeObjectRuleApplication();
        // 获取单据的业务对象
        String sCurObjectKey = oBillDoc.getMetaTable().Key;

        // The match ignores case, and only the first matching row is read below.
        String sSql = "SELECT BUSSOBJECT,BUSSCODEFIELD,APPRULE,BUSSTYPEFIELD,BUSSTYPEOBJECTNAME,FIELDRULETYPE,FIELDRULEID,RULEID  FROM CP_OBJECTRULEAPPLICATION WHERE UPPER(BUSSOBJECT) = UPPER('" + sCurObjectKey + "')";
        BKRowSet oRst = mid.getDBM().getResultSet(sSql);
        if (oRst.bkSize() > 0)
        {
            oRst.bkFirst();
            // 读取当前的设置信息
            objectRule.setObjectKey(oRst.bkGetString(1)); // 业务对象Key
            objectRule.setObjectCodeFieldKey(oRst.bkGetString(2)); // 业务对象编码Key
            // 单号的设置方式
            objectRule.setObjectRuleStyle(new EnumRuleStyle(new BigDecimal(oRst.bkGetDouble(3)).intValue()));
            // 按照类型进行设置
            objectRule.setTypeRuleTypeFieldKey(oRst.bkGetString(4));
            // Columns 4 to 7 describe the type binding: the head field holding the type ID, the
            // type table, and that table's flag and rule ID column names. getNo puts these into
            // its type query in that order.
            objectRule.setTypeRuleTypeTableName(oRst.bkGetString(5));
            objectRule.setTypeRuleTypeFieldName(oRst.bkGetString(6));
            objectRule.setTypeRuleIDFieldName(oRst.bkGetString(7));
            // 直接标识
            objectRule.setDirectRuleID(new BigDecimal(oRst.bkGetDouble(8)).intValue());
        }
        else
        {
            // An empty key is the signal that existNo and getNo test for a missing application.
            objectRule.setObjectKey("");
        }

        return objectRule;
    }

    // 设置下一个使用的点
    private static void setCurPoint(DBManager dBManager, TypeNoSetting tNoSetting) throws Throwable
    {
        // 获取当前的设置的ID
        Integer id = tNoSetting.getID();
        // Non-positive IDs, such as the -1 of the built-in default setting, have no CP_ObjectRule
        // row to advance.
        if (id.intValue() <= 0)
        {
            return;
        }

        // 获取当前时间
        String currTime = dBManager.SQLCurrentTimeStamp(false);

        // 修改为新值
        String sSql = " Update CP_ObjectRule Set CurPoint = " + (tNoSetting.getCurPoint().intValue() + tNoSetting.getStepPoint().intValue()) + ",UpdateTime =" + currTime + " Where ID = "
                + id;
        // The new value is the counter just used plus the step. For example, CurPoint 7 with
        // StepPoint 1 stores 8, so the next call formats 8. UpdateTime is set from the database's
        // current timestamp expression.
        dBManager.executeUpdate(sSql);

    }

    // 设置下一个使用的点
    private static void setCurPoint(DBManager dBManager, TypeNoSetting tNoSetting, Date dBillDate) throws Throwable
    {
        // 获取当前的设置的ID
        Integer iId = tNoSetting.getID();
        String sYear = DateUtil.format(dBillDate, "yyyy");
        // The month key is the four-digit year followed by the two-digit month, the same form
        // getCurPoint filters on for monthly zero mode.
        String sMonth = sYear + DateUtil.format(dBillDate, "MM");
        // 基本步长
        tNoSetting.getStepPoint();
        // Every counter row below receives this one value, derived from the counter that was just
        // formatted, whichever row that counter came from.
        Integer lNewPoint = tNoSetting.getCurPoint().intValue() + tNoSetting.getStepPoint().intValue();

        // 需要同时修改CP_ObjectRule的当前值
        String sSQL = "select Year,Month,CurPoint from CP_ObjectRulePoint where ID=" + iId;
        BKRowSet oRst = dBManager.getResultSet(sSQL);
        // Three counter rows are kept for each rule: Year 0 with Month 0 for no reset, the bill
        // year with Month 0 for yearly reset, and the bill year with its month key for monthly
        // reset. All three are written whatever the zero mode, so each stays current if the mode
        // changes.
        oRst.setFilter("Year=0 and Month=0");
        if (oRst.bkSize() > 0)
        {
            oRst.bkFirst();
            Integer oldCurPoint = oRst.bkGetBigDecimal(3).intValue();
            // A stored row is raised only when the used counter is not below it, so a number taken
            // from an older counter never moves a row backwards. A missing row is created with the
            // new value.
            if (tNoSetting.getCurPoint().intValue() >= oldCurPoint.intValue())
            {
                sSQL = "Update CP_ObjectRulePoint Set CurPoint = " + lNewPoint + " where ID=" + iId + " and Year=0 and Month=0";
                dBManager.executeUpdate(sSQL);
            }
        }
        else
        {
            sSQL = "insert into CP_ObjectRulePoint(ID,Year,Month,CurPoint) values(" + iId + ",0,0," + lNewPoint + ")";
            dBManager.executeUpdate(sSQL);
        }

        // The same rule is applied to the yearly counter row of the bill's year.
        oRst.setFilter("Year=" + sYear + " and Month=0");
        if (oRst.bkSize() > 0)
        {
            oRst.bkFirst();
            Integer oldCurPoint = oRst.bkGetBigDecimal(3).intValue();
            if (tNoSetting.getCurPoint().intValue() >= oldCurPoint.intValue())
            {
                sSQL = "Update CP_ObjectRulePoint Set CurPoint = " + lNewPoint + " where ID=" + iId + " and Year=" + sYear + " and Month=0";
                dBManager.executeUpdate(sSQL);
            }
        }
        else
        {
            sSQL = "insert into CP_ObjectRulePoint(ID,Year,Month,CurPoint) values(" + iId + "," + sYear + ",0," + lNewPoint + ")";
            dBManager.executeUpdate(sSQL);
        }

        // The same rule is applied to the monthly counter row, keyed by the year and the
        // year-plus-month number.
        oRst.setFilter("Year=" + sYear + " and Month=" + sMonth);
        if (oRst.bkSize() > 0)
        {
            oRst.bkFirst();
            Integer oldCurPoint = oRst.bkGetBigDecimal(3).intValue();
            if (tNoSetting.getCurPoint().intValue() >= oldCurPoint.intValue())
            {
                sSQL = "Update CP_ObjectRulePoint Set CurPoint = " + lNewPoint + " where ID=" + iId + " and Year=" + sYear + " and Month=" + sMonth;
                dBManager.executeUpdate(sSQL);
            }
        }
        else
        {
            sSQL = "insert into CP_ObjectRulePoint(ID,Year,Month,CurPoint) values(" + iId + "," + sYear + "," + sMonth + "," + lNewPoint + ")";
            dBManager.executeUpdate(sSQL);
        }

        // The rule table's own CurPoint is also advanced, so the undated path continues from the
        // same point. This step is skipped for non-positive IDs.
        if (iId.intValue() <= 0)
        {
            return;
        }

        sSQL = " Update CP_ObjectRule Set CurPoint = " + (tNoSetting.getCurPoint().intValue() + tNoSetting.getStepPoint().intValue()) + " Where ID = " + iId;
        dBManager.executeUpdate(sSQL);

    }

    /**
     * 根据标识获取当前的规则设置信息，不采用日期归零的方式
     * 
     * @param dBManager
     * @param tNoSetting
     * @return
     * @throws Throwable
     */
    private static Boolean getNoSetting(DBManager dBManager, TypeNoSetting tNoSetting) throws Throwable
    {
        // A null date makes the three-argument form take CurPoint from CP_ObjectRule without any
        // reset.
        return getNoSetting(dBManager, tNoSetting, null);
    }

    /**
     * 根据标识获取当前的规则设置信息，dBillDate为空值时，不采用日期归零的方式
     * 
     * @param dBManager
     * @param tNoSetting
     * @return
     * @throws Throwable
     */
    private static Boolean getNoSetting(DBManager dBManager, TypeNoSetting tNoSetting, Date dBillDate) throws Throwable
    {
        try 
        {
            // 获取当前ID
            Integer id = tNoSetting.getID();
            // 读取对应的数据
            String sSql = "Select Code,Name,StartPoint,StepPoint,CurPoint,ZeroMode,UpdateTime From CP_ObjectRule Where ID = " + id;
            BKRowSet oRst = dBManager.getResultSet(sSql);
            // Anything but exactly one rule row returns false before any field is set, leaving the
            // setting as the caller created it.
            Boolean bGetNoSetting = oRst.bkSize() == 1;
            if (!bGetNoSetting)
            { // 没有获取到相关的信息
                return bGetNoSetting;
            }
            oRst.bkFirst();
            // 设置对应的属性
            tNoSetting.setCode(oRst.bkGetString(1));
            tNoSetting.setName(oRst.bkGetString(2));
            tNoSetting.setStartPoint(new BigDecimal(oRst.bkGetDouble(3)).intValue());
            tNoSetting.setStepPoint(new BigDecimal(oRst.bkGetDouble(4)).intValue());
            Integer curPoint = oRst.bkGetBigDecimal(5).intValue();
            tNoSetting.setZeroMode(new EnumZeroMode(new BigDecimal(oRst.bkGetDouble(6)).intValue()));
            if (dBillDate == null)
            { // 不考虑归零的情况
                // CP_ObjectRule.CurPoint is the counter used by the undated path.
                tNoSetting.setCurPoint(curPoint);
            }
            else
            { // 按单据日期获取当前点
                // The start point is passed as the fallback, so the first number uses StartPoint
                // when no counter row exists yet for the bill's year or month. For example,
                // StartPoint 1 gives serial 1.
                tNoSetting.setCurPoint(getCurPoint(dBManager, tNoSetting, dBillDate, tNoSetting.getStartPoint()));

            }
            tNoSetting.setLastUpdate(oRst.bkGetDate(7));

            // 读取每一个单元的设置详情
            sSql = "Select RuleType,RuleLen,RuleChar From CP_ObjectRuleDtl Where ID =" + id;
            oRst = dBManager.getResultSet(sSql);
            // The three arrays are sized to the detail row count and hold one segment per index,
            // in the order the rowset returns the detail rows. getCurNo concatenates the segments
            // in that same order.
            Integer ruleCount = oRst.bkSize();
            tNoSetting.setRuleCount(ruleCount);
            EnumRuleType[] ruleType = new EnumRuleType[ruleCount];
            Integer[] ruleLen = new Integer[ruleCount];
            String[] ruleChar = new String[ruleCount];
            tNoSetting.setRuleType(ruleType);
            tNoSetting.setRuleLen(ruleLen);
            tNoSetting.setRuleChar(ruleChar);

            oRst.bkFirst();
            for (Integer index = 0; index < ruleCount; index++)
            {
                ruleType[index] = new EnumRuleType(new BigDecimal(oRst.bkGetDouble(1)).intValue());
                ruleLen[index] = new BigDecimal(oRst.bkGetDouble(2)).intValue();
                ruleChar[index] = oRst.bkGetString(3);
                oRst.bkNext();
            }
            return bGetNoSetting;
        }
        catch (Throwable e)
        {
            // The stack trace is printed and the same throwable is rethrown, so callers still see
            // the failure.
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * 根据归零方式获取当前的流水号，未找到时返回defaultPoint
     * 
     * @param dBManager
     * @param tNoSetting
     * @param defaultPoint
     * @return
     * @throws Throwable
     */
    private static Integer getCurPoint(DBManager dBManager, TypeNoSetting tNoSetting, Date dBillDate, Integer defaultPoint) throws Throwable
    {
        // 获取当前ID
        Integer iId = tNoSetting.getID();

        // 获取当前日期信息
        String sYear = "";
        String sMonth = "";
        // Zero mode 1 selects the yearly row, 2 the monthly row, and any other value the row with
        // Year 0 and Month 0, matching the rows the dated setCurPoint writes.
        if (tNoSetting.getZeroMode().get() == 1)
        { // 按年归零
            sYear = DateUtil.format(dBillDate, "yyyy");
            sMonth = "0";
        }
        else if (tNoSetting.getZeroMode().get() == 2)
        { // 按月归零
            sYear = DateUtil.format(dBillDate, "yyyy");
            sMonth = sYear + DateUtil.format(dBillDate, "MM");
        }
        else
        {// 不归零
            sYear = "0";
            sMonth = "0";
        }

        // 获取当前数据获取信息
        String sSQL = "select Year,Month,CurPoint from CP_ObjectRulePoint where ID=" + iId;
        BKRowSet oRst = dBManager.getResultSet(sSQL);
        // The filter is applied to all counter rows of this rule fetched above.
        oRst.setFilter("Year=" + sYear + " and Month=" + sMonth);
        // With no matching row the caller's default point is returned, for example for the first
        // bill in a new month under monthly reset.
        Integer lStartPoint = defaultPoint;
        if (oRst.bkSize() > 0)
        {
            oRst.bkFirst();
            lStartPoint = oRst.bkGetBigDecimal(3).intValue();
        }
        return lStartPoint;

    }

    /**
     * 获取默认的单号设置
     */
    private static void getDefaultNoSetting(TypeNoSetting tNoSetting) throws Throwable
    {
        // 获取当前ID
        tNoSetting.setID(-1);
        // The ID -1 marks a setting that has no CP_ObjectRule row, so the undated setCurPoint
        // returns without writing. Zero mode 2 below means monthly reset when counters are looked
        // up by date.
        tNoSetting.setCode("-1");
        tNoSetting.setName("Default");
        tNoSetting.setStartPoint(1);
        tNoSetting.setStepPoint(1);
        tNoSetting.setCurPoint(1);
        tNoSetting.setZeroMode(new EnumZeroMode(2));
        tNoSetting.setLastUpdate(DateUtil.getCurrDate());

        // The five segments are a fixed "D", a four-digit year, a two-digit month, a two-digit day
        // and a six-digit serial. With CurPoint 1 the number is D, then the date digits, then
        // 000001.
        Integer ruleCount = 5;
        tNoSetting.setRuleCount(ruleCount);
        EnumRuleType[] ruleType = new EnumRuleType[ruleCount];
        Integer[] ruleLen = new Integer[ruleCount];
        String[] ruleChar = new String[ruleCount];
        tNoSetting.setRuleType(ruleType);
        tNoSetting.setRuleLen(ruleLen);
        tNoSetting.setRuleChar(ruleChar);
        ruleType[0] = new EnumRuleType(0);
        ruleType[1] = new EnumRuleType(1);
        ruleType[2] = new EnumRuleType(2);
        ruleType[3] = new EnumRuleType(5);
        ruleType[4] = new EnumRuleType(9);

        ruleLen[0] = 0;
        ruleLen[1] = 4;
        ruleLen[2] = 2;
        ruleLen[3] = 2;
        ruleLen[4] = 6;

        ruleChar[0] = "D";
        ruleChar[1] = "";
        ruleChar[2] = "";
        ruleChar[3] = "";
        ruleChar[4] = "";

    }

    /**
     * 获取当前的单号
     */
    private static String getCurNo(TypeNoSetting tNoSetting) throws Throwable
    {
        return getCurNo(tNoSetting, DateUtil.getCurrDate());

    }

    // 获取当前的单号
    private static String getCurNo(TypeNoSetting tNoSetting, Date dBillDate) throws Throwable
    {
        // Segments are appended in array order; a type other than 0, 1, 2, 5 or 9 adds nothing.
        Integer ruleCount = tNoSetting.getRuleCount();
        EnumRuleType[] ruleType = tNoSetting.getRuleType();
        Integer[] ruleLen = tNoSetting.getRuleLen();
        String[] ruleChar = tNoSetting.getRuleChar();
        tNoSetting.getZeroMode();
        String sGetCurNo = "";

        for (Integer index = 0; index < ruleCount; index++)
        {
            switch (ruleType[index].get())
            {
                case 0:// 固定字符
                {
                    sGetCurNo += ruleChar[index];
                    break;
                }
                case 1: // 年
                {
                    // A year length of exactly 2 gives the two-digit year; any other length gives
                    // four digits.
                    if (ruleLen[index] == 2)
                    {
                        sGetCurNo += DateUtil.format(dBillDate, "yy");
                    }
                    else
                    {
                        sGetCurNo += DateUtil.format(dBillDate, "yyyy");
                    }
                    break;
                }

                // Month and day always give two digits, whatever length the segment sets.
                case 2: // 月
                {
                    sGetCurNo += DateUtil.format(dBillDate, "MM");
                    break;
                }
                case 5: // 日
                {
                    sGetCurNo += DateUtil.format(dBillDate, "dd");
                    break;
                }
                case 9:// 流水号
                {
                    // 获取当前的流水号
                    String sNoType = "";
                    // The pattern has one zero per length unit, so length 6 and counter 42 give
                    // 000042. A counter wider than the pattern prints all its digits, so 1234567
                    // stays 1234567.
                    for (Integer charIndex = 0; charIndex < ruleLen[index]; charIndex++)
                    {
                        sNoType += "0";
                    }

                    // 设置序号格式
                    DecimalFormat decimalFormat = new DecimalFormat(sNoType);

                    // 流水号
                    sGetCurNo += decimalFormat.format(tNoSetting.getCurPoint());
                    break;
                }
            }
        }
        // Only the text is built here and the counter is left unchanged, which is why getNo calls
        // setCurPoint afterwards.
        return sGetCurNo;
    }

}
