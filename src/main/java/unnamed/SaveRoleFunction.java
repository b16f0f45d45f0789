/*
 * Server-side function that saves a role from the current bill into GP_ROLES and then rewrites its
 * sub-role links in GP_ROLEROLE. If a role with the same CODE already exists, that record is
 * loaded, modified and saved. Otherwise a new dictionary entry is created. A temporary viewer
 * built from the role metadata named in params[0] does the dictionary save. params[1] gives the
 * index of the rowset that holds the sub-roles.
 */
package unnamed;

import com.vellelia.myerp.billmeta.BillDocument;
import com.vellelia.myerp.billmeta.BillMetaUtil;
import com.vellelia.myerp.billui.BillViewer;
import com.vellelia.myerp.billui.mod.ModDictionary;
import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.mid.BKMSysBase.SysAutoNumber;
import com.vellelia.myerp.mid.BKMSysBase.SysDBQuery;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.web.WebFormula;

public final class SaveRoleFunction implements IMidFunctionImpl {

    @Override
    public final Object eval(MBillContext ctx, String funcName, Object[] params) throws Throwable {
        // 保存角色时，检查是否存在相同的role code，如果有直接覆盖原有role数据

        Env env = ctx.getEnv();
        String roleMeta = VarUtil.toString(params[0]);

        BillDocument doc = ctx.getBillDoc();

        BKRowSet rst = doc.getRst(1);
        // The first row of rowset 1 supplies CODE, NAME and ID. With no such row, the save fails
        // with error 12345.
        if (!rst.bkFirst())
            throw new BKError(12345, "数据丢失", "数据丢失");

        String roleCode = rst.bkGetString("CODE");
        String roleName = rst.bkGetString("NAME");
        int optID = rst.bkGetInt("ID");

        int savedRoleID = 0;

        // A separate document and viewer do the dictionary save, so the caller's bill document is
        // only read from.
        BillDocument d = new BillDocument(env, BillMetaUtil.getMetaTable(roleMeta));
        BillViewer vw = new BillViewer(null, d);
        try {
            // 转义单引号，避免SQL注入
            String safeRoleCode = roleCode == null ? null : roleCode.replace("'", "''");
            BKRowSet idRst = SysDBQuery.DBQuery(ctx, "select ID from GP_ROLES where CODE = '" + safeRoleCode + "'", false, 1);
            // No row with this code means a new entry. Otherwise the existing ID is set, that
            // record is loaded and put into modify state before the fields are overwritten.
            if (idRst.bkSize() == 0) {
                ModDictionary.dicNew(vw);
            } else {
                idRst.bkFirst();
                int roleID = idRst.bkGetInt(1);
                vw.setValue("ID", roleID);
                ModDictionary.dicLoad(vw, true, false, roleID, false);
                ModDictionary.dicModify(vw);

            }

            vw.setValue("CODE", roleCode);
            vw.setValue("NAME", roleName);
            vw.setValue("ROLETYPE", 2);
            vw.setValue("STATUS", 1);

            BKRowSet rst1 = vw.getBillDoc().getRst(2);
            // Rowset 2 must have a first row to hold OptID, so one is inserted when it is empty.
            if (rst1.bkSize() == 0) {
                rst1.bkInsertRow();
            }
            rst1.bkFirst();
            rst1.bkUpdateObject("OptID", optID);
            savedRoleID = ModDictionary.dicSave(vw);
        } finally {
            // The viewer is closed whether or not the save succeeds.
            vw.UIClose();
        }

        // Sub-roles are written only when dicSave returned a positive ID.
        if (savedRoleID > 0) {
            // 保存下级角色数据
            String delSql = "delete from GP_ROLEROLE where ROLEID=" + savedRoleID;
            ctx.getDBM().executeUpdate(delSql);

            // The index goes through Double, so "3" and "3.0" both give rowset 3.
            int subRoleGridIndex = Double.valueOf(params[1] + "").intValue();
            BKRowSet subRst = doc.getRst(subRoleGridIndex);
            subRst.bkBeforeFirst();
            while (subRst.bkNext()) {
                // Each inserted link takes a fresh ID from the GP_ROLEROLE sequence.
                int id = SysAutoNumber.requestID(ctx, "GP_ROLEROLE", 1);
                int subRoleID = subRst.bkGetInt("RoleID");

                String sql = String.format("insert into GP_ROLEROLE(ID,RoleID,SubRoleID) values(%s,%s,%s)", id, savedRoleID, subRoleID);
                ctx.getDBM().executeUpdate(sql);
            }
        }

        return true;
    }

    private SaveRoleFunction(WebFormula context) {
    }

    public SaveRoleFunction(WebFormula context, byte b) {
        this(context);
    }
}
