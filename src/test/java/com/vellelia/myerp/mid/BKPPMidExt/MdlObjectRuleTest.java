package com.vellelia.myerp.mid.BKPPMidExt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.common.EnvUtil;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.db.DBUtil;

import org.junit.jupiter.api.Test;

/**
 * The numbers of a number rule (CP_ObjectRule), as the formula GetNo (CMidFormula, MidDispatch) issues them.
 */
class MdlObjectRuleTest {

    @Test
    void aMonthlyRuleRestartsOnceInANewMonth() throws Throwable {
        MBillContext context = new MBillContext(EnvUtil.createEnv(EnvUtil.getDefaultDSN()));
        DBManager dbm = context.getDBM();
        boolean own = !DBUtil.isTableExist("CP_OBJECTRULE", dbm);
        try {
            if (own) {
                dbm.executeUpdate("create table CP_ObjectRule (ID int, Code varchar(40), Name varchar(40), StartPoint int,"
                        + " StepPoint int, CurPoint int, ZeroMode int, UpdateTime datetime)");
                dbm.executeUpdate("create table CP_ObjectRuleDtl (ID int, RuleType int, RuleLen int, RuleChar varchar(40))");
            }
            dbm.executeUpdate("delete from CP_ObjectRule where ID=9901");
            dbm.executeUpdate("delete from CP_ObjectRuleDtl where ID=9901");
            // zero mode 2 (by month), counter at 7, last number a month ago; the number is the four-digit counter
            dbm.executeUpdate("insert into CP_ObjectRule (ID, Code, Name, StartPoint, StepPoint, CurPoint, ZeroMode, UpdateTime)"
                    + " values (9901, 'R', 'Rule', 1, 1, 7, 2, date_sub(now(), interval 1 month))");
            dbm.executeUpdate("insert into CP_ObjectRuleDtl (ID, RuleType, RuleLen, RuleChar) values (9901, 9, 4, '')");
            assertEquals("0001", MdlObjectRule.getNo(dbm, 9901));
            assertEquals("0002", MdlObjectRule.getNo(dbm, 9901));
        } finally {
            dbm.executeUpdate("delete from CP_ObjectRule where ID=9901");
            dbm.executeUpdate("delete from CP_ObjectRuleDtl where ID=9901");
            if (own) {
                dbm.executeUpdate("drop table CP_ObjectRule");
                dbm.executeUpdate("drop table CP_ObjectRuleDtl");
            }
            dbm.setComplete();
            context.close();
        }
    }
}
