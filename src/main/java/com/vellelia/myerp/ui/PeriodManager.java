/*
 * Caches accounting-period dates for the client and fetches them from the server's period-setting
 * middle-tier class through Request calls. Most calls pass a BKDate as parameter 0 with a flag of
 * 1 and read the server's value back from that same slot with getParaValue(0); a few read a return
 * object or a Boolean instead. The current date and the just-start date are fetched once and then
 * reused until a setter replaces them. The start, enable and extended-enable dates are refreshed
 * by getStartPeriod, getEnableExPeriod and checkHasStartedUse. getInstance hands out one shared
 * instance, so all its callers see the same cached values.
 */
package com.vellelia.myerp.ui;

import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.common.DebugUtil;
import com.vellelia.myerp.common.MidClassName;
import com.vellelia.myerp.common.MidMethodName;
import com.vellelia.myerp.common.datatype.BKDate;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;

import java.sql.SQLException;

public class PeriodManager {
    private static PeriodManager instance = null;
    /**
     * Set to 1 by checkHasStartedUse when a start period exists; otherwise it keeps 0 or whatever
     * the setter stored.
     */
    private int m_HasStartUseed = 0;
    private int m_HasCurrentDate;
    private BKDate m_sJustStartDate = null;
    private BKDate m_sStartDate;
    private BKDate m_sEnableDate;
    private BKDate m_sEnableDateEx;
    private BKDate m_sCurrentDate = null;

    private PeriodManager() {
    }

    public static PeriodManager getInstance() {
        if (instance == null) {
            instance = new PeriodManager();
        }
        return instance;
    }

    /**
     * Once the cache is filled it is returned as is, so dCurValue only matters on the call that
     * queries the server.
     */
    public BKDate getM_sJustStartDate(Env env, BKDate dCurValue) {
        // The server is queried when the field is null or its refValue is null.
        if (m_sJustStartDate == null || m_sJustStartDate.refValue == null) {
            Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                    MidMethodName.GetJustStartPeriod, env);
            request.addPara(0, dCurValue, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
            request.addReturnBoolean();
            request.request();
            // The server's answer replaces parameter 0, and that value becomes the cache; the
            // Boolean return added above is not read.
            m_sJustStartDate = (BKDate) request.getParaValue(0);

        }
        return m_sJustStartDate;
    }

    public void setM_sJustStartDate(BKDate justStartDate) {
        m_sJustStartDate = justStartDate;
    }

    public BKDate getM_sStartDate() {
        return m_sStartDate;
    }

    public void setM_sStartDate(BKDate startDate) {
        m_sStartDate = startDate;
    }

    public BKDate getM_sEnableDateEx() {
        return m_sEnableDateEx;
    }

    public void setM_sEnableDateEx(BKDate enableDateEx) {
        m_sEnableDateEx = enableDateEx;
    }

    public BKDate getM_sCurrentDate(Env env) {
        // Fetched once, and later calls return the same object without asking the server. Passing
        // null to setM_sCurrentDate makes the next call fetch again.
        if (m_sCurrentDate == null) {
            Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                    MidMethodName.getCurrentDate, env);
            request.addReturnObject();
            request.request();
            m_sCurrentDate = (BKDate) request.getReturnValue();
        }

        return m_sCurrentDate;
    }

    public void setM_sCurrentDate(BKDate currentDate) {
        m_sCurrentDate = currentDate;
    }

    /**
     * Besides returning the server's Boolean answer, this stores the date the server wrote into
     * parameter 0 as m_sStartDate. Unboxing the return throws a NullPointerException if it is
     * null.
     */
    public boolean getStartPeriod(Env env, BKDate date) {
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.GetStartPeriod, env);

        request.addPara(0, date, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
        request.addReturnBoolean();
        request.request();
        m_sStartDate = (BKDate) request.getParaValue(0);
        return (Boolean) request.getReturnValue();
    }

    /**
     * Works like getStartPeriod, but stores the server's date in m_sEnableDateEx.
     */
    public boolean getEnableExPeriod(Env env, BKDate date) {
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.GetEnableExPeriod, env);
        request.addPara(0, date, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
        request.addReturnBoolean();
        request.request();
        m_sEnableDateEx = (BKDate) request.getParaValue(0);
        return (Boolean) request.getReturnValue();
    }

    /**
     * Queries the server on every call; nothing is cached.
     */
    public BKDate getMaxPeriodDate(Env env) {
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.getMaxPeriodDateByCorpID, env);
        request.addReturnObject();
        request.request();
        return (BKDate) request.getReturnValue();
    }

    /**
     * Returns the ID of the first period that contains currentDate, bounds included. Returns -1 when no
     * row matches, the row set is null, or reading fails.
     */
    public int getCurrentKjq(Env env, BKDate currentDate) {
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.getAllPeriodKjqByCorpID, env);
        BKRowSet rst;
        request.addReturnObject();
        request.request();
        rst = (BKRowSet) request.getReturnValue();

        // 循环获取，如果当前业务时间在启用日期之后，停用日期之前，则取得当前会计期
        // 此处应该完善一下，如果不是启用状态的，应该不能选
        if (rst != null) {
            try {
                // Rewinding to before the first row makes the loop start at row one even if the
                // row set's cursor was moved earlier.
                rst.bkBeforeFirst();
                while (rst.bkNext()) {
                    // Both bounds are inclusive, so a date equal to StartDate or EndDate matches
                    // that period.
                    if (!currentDate.getValue().before(rst.bkGetDate("StartDate"))
                            && !currentDate.getValue().after(rst.bkGetDate("EndDate"))) {
                        return rst.bkGetInt("ID");
                    }
                }
            } catch (SQLException e) {
                // A read failure is only printed, and the method then falls through to -1 as if no
                // period matched.
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Uses the cached current date, fetching it if needed, to ask whether a start period exists.
     * Returns noStartPeriod when the answer is false; otherwise it records the start state and the
     * enable dates and returns setNewStartPeriod.
     */
    public String checkHasStartedUse(BillViewer oViewer) {
        Env env = App.getEnv(oViewer);
        BKDate date = this.getM_sCurrentDate(env);// 获取当前日期
        boolean getStartPeriodResult = false;
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.GetStartPeriod, env);
        // Unlike getStartPeriod, the date is added without the flag and is not read back, so
        // m_sStartDate is set to the current date itself below.
        request.addPara(0, date);
        request.addReturnBoolean();
        request.request();
        getStartPeriodResult = (Boolean) request.getReturnValue();
        if (getStartPeriodResult) {
            m_HasStartUseed = 1;
            m_sStartDate = date;
            request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                    MidMethodName.GetEnablePeriod, env);
            request.addPara(0, date, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
            // No return type is added to this request or the next; only the value written back
            // into parameter 0 is used.
            request.request();
            m_sEnableDate = (BKDate) request.getParaValue(0);

            request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                    MidMethodName.GetEnableExPeriod, env);
            request.addPara(0, date, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
            request.request();
            m_sEnableDateEx = (BKDate) request.getParaValue(0);

            date = null;
            request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                    MidMethodName.GetJustStartPeriod, env);
            // This sends the field's current value and reads nothing back from the request.
            request.addPara(0, m_sJustStartDate);
            request.request();
            // date was set to null above, so the just-start date ends up null. getM_sJustStartDate
            // then queries the server on its next call.
            m_sJustStartDate = date;
        } else {
            DebugUtil.debug(">>>>没有帐套。。");
            return "noStartPeriod";
        }
        return "setNewStartPeriod";
    }

    public BKDate getCurPeriod(BillViewer viewer) {

        // Sends the cached m_sCurrentDate field directly, not through getM_sCurrentDate, so the
        // value is null unless the current date was fetched or set earlier.
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx, MidMethodName.GetCurPeriod,
                App.getEnv(viewer));
        request.addPara(0, m_sCurrentDate, (byte) (1));// 标志符，表示是否通过参数的引用为返回值或传入参数
        request.request();
        return (BKDate) request.getParaValue(0);

    }

    public BKRowSet getAllPeriod(BillViewer viewer) {
        // Returns the same per-company period rows that getCurrentKjq scans, queried afresh on
        // each call.
        Request request = new Request(MidClassName.BillMidEx_MBillSetPeriodEx,
                MidMethodName.getAllPeriodKjqByCorpID, App.getEnv(viewer));

        request.addReturnObject();
        request.request();
        return (BKRowSet) request.getReturnValue();
    }

    public int getM_HasStartUseed() {
        return m_HasStartUseed;
    }

    public void setM_HasStartUseed(int hasStartUseed) {
        m_HasStartUseed = hasStartUseed;
    }
}
