/*
 * Declares doJob, which the service commands implement: it runs a command against an execution
 * context and returns a reply document, or null when the command sends none. Implementations may
 * declare fewer of the listed checked exceptions.
 */
package com.vellelia.myerp.workflow.mid.service;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;

import java.io.IOException;
import java.sql.SQLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.xml.sax.SAXException;

public interface BaseWorkflowService {
	public WorkflowDocument doJob(MWorkflowExecContext ctx) throws IOException, SQLException, ParserConfigurationException,
			TransformerException, SAXException;
}
