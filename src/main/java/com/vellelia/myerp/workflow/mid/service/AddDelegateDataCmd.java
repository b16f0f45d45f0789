/*
 * Inserts one row into WF_Delegate from the eight values of the request document, taking the row
 * ID from the delegate seed. The insert runs on the connection of the context's DBManager; no
 * commit or rollback happens here.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.mid.seed.WorkflowSeed;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * 插入任务代理的记录
 */
public class AddDelegateDataCmd implements BaseWorkflowService {
	private WorkflowDocument document = null;

	public AddDelegateDataCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext ctx) throws SQLException {
		try {
			// The ID is drawn before any value is read, so a request that fails later still uses
			// up that number from the seed's cached range.
			int id = WorkflowSeed.applyID(ctx.getMidBillContext(), WorkflowSeed.DelegateID);
			// Values 0 to 7 map in order to delegateKey, delegateType, source user, target user,
			// processType, start time, end time and state.
			String delegateKey = VariantConvertor.toString(this.document.getValue(0));
			int delegateType = VariantConvertor.toInt(this.document.getValue(1));
			int srcUserID = VariantConvertor.toInt(this.document.getValue(2));
			int tgtUserID = VariantConvertor.toInt(this.document.getValue(3));
			int processType = VariantConvertor.toInt(this.document.getValue(4));
			Timestamp startTime = VariantConvertor.toTimestamp(this.document.getValue(5));
			Timestamp endTime = VariantConvertor.toTimestamp(this.document.getValue(6));
			int state = VariantConvertor.toInt(this.document.getValue(7));
			String insertStmt = "insert into WF_Delegate(ID,delegateKey,delegateType,SrcUserID,TgtUserID,processType,StartTime,EndTime,State,CreateTime) values (?,?,?,?,?,?,?,?,?,?)";
			PreparedStatement ps = ctx.getDBM().getConnection().prepareStatement(insertStmt);
			ps.setInt(1, id);
			ps.setString(2, delegateKey);
			ps.setInt(3, delegateType);
			ps.setInt(4, srcUserID);
			ps.setInt(5, tgtUserID);
			ps.setInt(6, processType);
			ps.setTimestamp(7, startTime);
			ps.setTimestamp(8, endTime);
			ps.setInt(9, state);
			// CreateTime comes from the DBManager rather than from the request.
			ps.setTimestamp(10, ctx.getDBM().SQLCurrentTimeStamp());
			ps.execute();
			ps.close();
			return null;
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	//不声明受检异常，原样抛出
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
