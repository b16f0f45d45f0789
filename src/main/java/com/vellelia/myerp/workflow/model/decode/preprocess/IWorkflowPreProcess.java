/*
 * Contract for a step that adjusts a workflow's nodes using a bill context; implementations may
 * load classes reflectively and query the database.
 */
package com.vellelia.myerp.workflow.model.decode.preprocess;

import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.model.WorkFlow;

import java.sql.SQLException;

public interface IWorkflowPreProcess {
    void doProcess(MBillContext ctx, WorkFlow workflow) throws ClassNotFoundException, IllegalAccessException, InstantiationException, SQLException;
}
