/*
 * Data check that makes sure table SCM_CostBalance has the Adjust_S and Adjust_E columns. It
 * probes for them with a query and adds both, with a default of 0, when the probe fails. Any error
 * while adding them is kept for ErrResult.
 */
package com.vellelia.myerp.ui.VelleliaERACost;

import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.exception.BKError;

/**
 * 验证数据库表SCM_CostBalance是否存在调整字段，不存在时添加
 * 
 */
public class CheckAdjust implements IDataCheck {
    /**
     * 错误信息
     */
    private String errResult = "";
    
    private Env env;
    
    public CheckAdjust(Env env) {
        this.env = env;
    }
    
    @Override
    public String CheckTitle() {
        return "用户输入标记字段的检查";
    }
    
    @Override
    public boolean CheckRule(Env env, String sNowKey) throws Throwable {
        try {
            // The condition 1<>1 returns no rows, so this query only throws when a column or the
            // table is missing.
            UIGlobal.Query("select Adjust_S,Adjust_E from SCM_CostBalance where 1<>1", env);
        } catch (Throwable e) {
            try {
                // The ALTER syntax depends on the database type code: code 0 uses "add column",
                // codes 2, 3 and 5 use plain "add", and code 1 or any unknown code is refused with
                // an error.
                switch (UIGlobal.getDBType()) {
                    case 0:
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add column Adjust_S Decimal(16,2) Default 0");
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add column Adjust_E Decimal(16,2) Default 0");
                        break;
                    case 1:
                        throw new BKError("暂不支持Oracle数据库");
                    case 2:
                    case 5:
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add Adjust_S Decimal(16,2) Default 0");
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add Adjust_E Decimal(16,2) Default 0");
                        break;
                    case 3:
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add Adjust_S Decimal(16,2) Default 0");
                        UIGlobal.Execute(env, "alter table SCM_CostBalance add Adjust_E Decimal(16,2) Default 0");
                        break;
                    default:
                        throw new BKError("未知的数据库类型");
                }
                
            } catch (Throwable e1) {
                // Any failure ends the check with false and its message. If the first ALTER
                // succeeds and the second fails, Adjust_S stays added.
                errResult = e1.getMessage();
                return false;
            }
        }
        // Returns true both when the columns already existed and when both were added.
        return true;
    }
    
    @Override
    public String ErrResult() {
        return errResult;
    }
}
