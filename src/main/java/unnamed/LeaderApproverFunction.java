/*
 * Workflow function that maps an organization key to the operator id of that organization's
 * leader. It uses two dictionary links from WorkflowDicsHelper: first it reads the leader field of
 * the organization row, then it finds the operator row whose person field equals that leader. It
 * returns -1 when a lookup finds no row, and throws BKError when a needed link is undefined.
 */
package unnamed;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDBLinkFieldPair;
import com.vellelia.myerp.workflow.common.WorkflowDicsHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class LeaderApproverFunction implements IWorkflowMidFunctionImpl {
   public LeaderApproverFunction(WorkflowMidFunction function) {
   }

   @Override
   public final Object eval(MWorkflowExecContext context, String functionKey, Object[] args) throws Throwable {
      // args[0] must be an Integer, because a null or any other type fails on the cast or the
      // unboxing.
      int keyValue = (Integer)args[0];
      int leaderId = -1;
      Integer personId = -1;
      DBManager dbm = context.getDBM();
      WorkflowDicsHelper helper = new WorkflowDicsHelper(context.getBillMetaData(), null);
      WorkflowDBLinkFieldPair leaderInOrganizationFieldName = helper.getLeaderInOrganizationFieldName();
      if (leaderInOrganizationFieldName == null) {
         throw new BKError(App.t("没有定义工作流引擎中的必要的字典关联"));
      }
      // 根据键值查找组织中的领导，再查找该领导对应的操作员
      String sql = "select " + leaderInOrganizationFieldName.fieldName + " from " + leaderInOrganizationFieldName.tableName + " where " + leaderInOrganizationFieldName.keyFildName + "=" + keyValue;
      BKRowSet resultSet = dbm.getResultSet(sql);
      // Only the first row is read. For example, organization key 5 with a leader value of 12 sets
      // leaderId to 12.
      if (resultSet.bkSize() > 0) {
         resultSet.bkFirst();
         leaderId = resultSet.bkGetInt(leaderInOrganizationFieldName.fieldName);
      }

      resultSet.close();
      // -1 is the "not found" sentinel, so the second lookup is skipped and -1 is returned.
      if (leaderId != -1) {
         WorkflowDBLinkFieldPair personInOperatorFieldName = helper.getPersonInOperatorFieldName();
         if (personInOperatorFieldName == null) {
            throw new BKError(App.t("没有定义工作流引擎中的必要的字典关联"));
         }

         // This query goes the other way from the first one: it selects the key column where the
         // link field equals the leader. For example, leader 12 finds the operator row whose key
         // is returned.
         sql = "select " + personInOperatorFieldName.keyFildName + " from " + personInOperatorFieldName.tableName + " where " + personInOperatorFieldName.fieldName + "=" + leaderId;
         BKRowSet personResultSet = dbm.getResultSet(sql);
         if (personResultSet.bkSize() > 0) {
            personResultSet.bkFirst();
            personId = personResultSet.bkGetInt(personInOperatorFieldName.keyFildName);
         }

         personResultSet.close();
      }

      return personId;
   }
}
