/*
 * Workflow function that maps an operator id to an organization id in two lookups defined by the
 * workflow dictionary links: first operator to person, then person to organization. It returns -1
 * when the argument converts to null, when no person row is found, or when no organization row is
 * found. A missing link definition raises a translated BKError.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.db.DBManager;
import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.common.WorkflowDBLinkFieldPair;
import com.vellelia.myerp.workflow.common.WorkflowDicsHelper;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.function.IWorkflowMidFunctionImpl;
import com.vellelia.myerp.workflow.mid.function.WorkflowMidFunction;

public final class OperatorOrgLookup implements IWorkflowMidFunctionImpl {
   /**
    * The workflow function argument is not kept; eval uses only its context and parameters.
    */
   public OperatorOrgLookup(WorkflowMidFunction workflowFunction) {
   }

   @Override
   public final Object eval(MWorkflowExecContext execContext, String funcName, Object[] paramValues) throws Throwable {
      Integer operatorID;
      // The first parameter is cast to Integer before conversion, so a value of another type
      // throws ClassCastException here.
      if ((operatorID = VariantConvertor.toInt((Integer)paramValues[0])) == null) {
         return -1;
      } else {
         Integer orgID = -1;
         int personID = -1;
         DBManager dbm = execContext.getDBM();
         WorkflowDicsHelper dicsHelper;
         WorkflowDBLinkFieldPair personInOperatorPair = (dicsHelper = new WorkflowDicsHelper(execContext.getBillMetaData(), null)).getPersonInOperatorFieldName();
         if (personInOperatorPair == null) {
            throw new BKError(App.t("没有定义工作流引擎中的必要的字典关联"));
         } else {
            BKRowSet rs1;
            // The ids are integers, so the concatenated SQL holds only numbers in its WHERE value.
            // When the query returns several rows, only the first is read.
            if ((rs1 = dbm.getResultSet("select " + personInOperatorPair.fieldName + " from " + personInOperatorPair.tableName + " where " + personInOperatorPair.keyFildName + "=" + operatorID)).bkSize() > 0) {
               rs1.bkFirst();
               personID = rs1.bkGetInt(personInOperatorPair.fieldName);
            }

            rs1.close();
            // The organization link is checked only when a person was found, so an operator
            // without a person returns -1 even if that link is undefined.
            if (personID != -1) {
               WorkflowDBLinkFieldPair orgInPersonPair;
               if ((orgInPersonPair = dicsHelper.getOrganizationInPersonFieldName()) == null) {
                  throw new BKError(App.t("没有定义工作流引擎中的必要的字典关联"));
               }

               BKRowSet rs2;
               if ((rs2 = dbm.getResultSet("select " + orgInPersonPair.fieldName + " from " + orgInPersonPair.tableName + " where " + orgInPersonPair.keyFildName + "=" + personID)).bkSize() > 0) {
                  rs2.bkFirst();
                  orgID = rs2.bkGetInt(orgInPersonPair.fieldName);
               }

               rs2.close();
            }

            return orgID;
         }
      }
   }
}
