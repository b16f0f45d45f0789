/*
 * Evaluates a count formula for the current operator and returns it as an Integer. args[0] selects
 * the to-do, copied-to-me or rejected query. An optional args[1] of 1 limits to-do items to
 * emergency levels 2 and 3. Any further arguments are bill keys, joined into an IN filter on
 * wf.billkey. The SQL is run through the context's database manager, and the count column is read
 * back.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VarUtil;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.mid.IMidFunctionImpl;
import com.vellelia.myerp.mid.oa.OAFormula;

public final class OATodoCountFunction
  implements IMidFunctionImpl
{
  /**
   * The formula is not kept, so instances carry no state.
   */
  private OATodoCountFunction(OAFormula formula)
  {
  }

  @Override
  public final Object eval(MBillContext ctx, String name, Object[] args)
    throws Throwable
  {
    int operatorid = ctx.getEnv().getOperatorID();
    String sql = "";
    int count = 0;
    int emerlevel = 0;
    String billker = "";
    // The first argument is required, and concatenation turns a null into the text "null".
    String key = args[0] + "";
    if (args.length > 1)
    {
      // Only the to-do query reads this level, and only the value 1 changes it.
      emerlevel = VarUtil.toInt(args[1]);
    }

    if (args.length > 2)
    {
      billker = " and wf.billkey in ('" + quote(VarUtil.toString(args[2]));
      if (args.length > 3) {
        for (int i = 3; i < args.length; i++) {
          billker = billker + "','" + quote(VarUtil.toString(args[i]));
        }
      }
      billker = billker + "') ";
    }
    if (key.equalsIgnoreCase("todolist"))
    {
      sql = "select count(item.WORKITEMID) as count from wf_workitem item left join WF_Participator ptr on item.WorkItemID=ptr.WorkItemID  left join WF_InstanceDoc insdoc on item.InstanceID=insdoc.instanceid  left join oa_wflist wf on insdoc.billid=wf.billid  where item.workitemstate in (0,1) and ptr.userid=" + operatorid;

      if (emerlevel == 1) {
        sql = "select count(item.WORKITEMID) as count from wf_workitem item left join WF_Reserve reserve on item.InstanceID=reserve.InstanceID  left join WF_Participator ptr on item.WorkItemID=ptr.WorkItemID  left join WF_InstanceDoc insdoc on item.InstanceID=insdoc.instanceid  left join oa_wflist wf on insdoc.billid=wf.billid  Where emerlevel in (2,3) and item.WorkItemState in (0,1) and ptr.userid=" + operatorid;
      }

    }
    else if (key.equalsIgnoreCase("mycc")) {
      sql = "select count(op.sourceid) as count from oa_opt op  left join oa_optsel se on op.billid=se.billid  left join wf_instancedoc indoc on op.sourceid =  indoc.instanceid left join oa_wflist wf on wf.billid=indoc.billid where  op.tag1='0' and se.optid =" + operatorid;
    }
    else if (key.equalsIgnoreCase("rejectlist"))
    {
      sql = "select count(WF_Instance.instanceid) as count from WF_Instance  left join (select max(workitemid) as workitemid,InstanceID from WF_WorkItem  group by InstanceID) item on (item.InstanceID=WF_Instance.InstanceID)   left join WF_InstanceDoc insdoc on item.InstanceID=insdoc.instanceid  left join oa_wflist wf on insdoc.billid=wf.billid  where  WF_Instance.Instancestate=-1 and WF_Instance.CreatorID=" + operatorid;
    }

    if (args.length > 2) {
      sql = sql + billker;
    }
    BKRowSet rs = ctx.getDBM().getResultSet(sql);

    rs.bkBeforeFirst();
    // A count query yields one row, so the value read from the last row is the result. With no
    // rows, the count stays 0.
    while (rs.bkNext()) {
      count = rs.bkGetInt("count");
    }

    return Integer.valueOf(count);
  }

  // Doubles single quotes so a bill key cannot leave its SQL string literal
  private static String quote(String value)
  {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * The only public constructor. It ignores the byte and delegates to the private one.
   */
  public OATodoCountFunction(OAFormula formula, byte b)
  {
    this(formula);
  }
}
