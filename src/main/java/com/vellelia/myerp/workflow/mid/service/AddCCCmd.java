/*
 * Adds users to the carbon-copy list of a bill: doJob decodes the user list from the request
 * document and passes it with the cause code to CCInitHelper.AddCC.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.circulation.CCInitHelper;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.engine.participator.PPUtil;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

/**
 * 为抄送增加用户
 */
public class AddCCCmd implements BaseWorkflowService {

	private WorkflowDocument document = null;

	public AddCCCmd(WorkflowDocument document) {
		this.document = document;
	}

	@Override
	public WorkflowDocument doJob(MWorkflowExecContext ctx) throws IOException, SQLException,
			ParserConfigurationException, TransformerException, SAXException {
		//解码客户端传递过来的新加入抄送的用户列表
		BKRowSet brs = this.document.getRowSet(0);
		// Value 0 carries the cause code and row set 0 the users; the reference bill ID and meta
		// key also come from the document.
		String ccCauseCode = VariantConvertor.toString(this.document.getValue(0));
		ArrayList userList = PPUtil.decodeFromBKRowSet(ctx, brs);
		// The row set is closed once decoded, before the copy work items are created.
		brs.close();

		//初始化抄送的工作项
		CCInitHelper.AddCC(ctx.getMidBillContext(), this.document.getRefBillID(), this.document.getMetaKey(),
				userList, ccCauseCode);

		// No reply document is returned.
		return null;
	}
}
