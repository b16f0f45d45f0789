package com.vellelia.myerp.workflow.mid.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vellelia.myerp.common.DataConstant;
import com.vellelia.myerp.common.SharedBundle;
import com.vellelia.myerp.common.midproxy.Env;
import com.vellelia.myerp.common.midproxy.Request;
import com.vellelia.myerp.common.midproxy.RequestFactory;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.core.BKMWorkflowRequest;
import com.vellelia.myerp.mid.proxy.core.MidSrvMain;
import com.vellelia.myerp.mid.BillMidLib.MBillContext;
import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.config.workday.WorkDayFactory;
import com.vellelia.myerp.workflow.db.DBUtil;
import com.vellelia.myerp.workflow.engine.timeout.ContextHelper;
import com.vellelia.myerp.workflow.model.attribute.WFTimeOut;
import com.vellelia.myerp.workflow.model.node.Task;
import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.decode.WorkFlowUtil;
import com.vellelia.myerp.workflow.uiclient.chart.elementui.DefaultNodeUIFacade;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;
import com.vellelia.myerp.workflow.uiclient.designer.WorkItemAction;
import com.vellelia.myerp.workflow.common.transmission.WorkItem;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.mortbay.jetty.Server;

import unnamed.WorkFlowFileUtil;

/**
 * The shipped sale order workflow brought in and deployed through the workflow service as the
 * designer's import does, then run over HTTP: started on a saved sale order, found in the to-do
 * list of the second operator, approved or rejected, and the bill's status follows; a version
 * deployed with a short time-out is approved by the time-out; work days follow the work calendar.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WorkflowRunTest {

	private static final String FOLDER = "src/main/webapp/WEB-INF/config/Module/SCM/Workflow";

	private static Server server;

	private static Connection conn;

	/** Bills of this run: a bill keeps its workflow instance, so every run starts on new bills. */
	private static final int BILL = 1000000 + (int) (System.currentTimeMillis() / 1000 % 1000000) * 3;

	private static final List<Integer> instances = new ArrayList<Integer>();

	private static Env env(int operatorID) {
		Env env = new Env();
		env.setServer("localhost:" + server.getConnectors()[0].getLocalPort());
		env.setService("yigo");
		env.setOperatorID(operatorID);
		// Both shipped operators log in with the role ADMIN.
		env.setRoleID(1);
		return env;
	}

	@BeforeAll
	static void startAndDeploy() throws Throwable {
		// the licence check that the middle tier runs on a count of calls
		System.setProperty("3490134879492992357", "linux");
		server = MidSrvMain.start(0, "src/main/webapp");
		DataConstant.STARTWITHAPP = true;
		Request.FACTORY = new RequestFactory();
		conn = DriverManager.getConnection(SharedBundle.getProperties("server.db.MYERP.url", false),
				SharedBundle.getProperties("server.db.MYERP.user", false),
				SharedBundle.getProperties("server.db.MYERP.pass", false));
		Env admin = env(1);
		List<String> metaKeys = new ArrayList<String>(), wfKeys = new ArrayList<String>(), captions = new ArrayList<String>();
		WorkFlowFileUtil.readWorkFlowMappings(FOLDER, metaKeys, wfKeys, captions);
		assertEquals(List.of("SaleOrder"), metaKeys);
		for (Object o : WorkFlowFileUtil.loadWorkFlows(FOLDER)) {
			deploy((WorkFlow) o);
		}
		WorkflowDocument map = new WorkflowDocument();
		map.setCmdID(135);
		map.addData(5, false);
		map.addData(3, metaKeys.get(0));
		map.addData(3, "");
		map.addData(3, wfKeys.get(0));
		map.addData(3, captions.get(0));
		BKMWorkflowRequest.invokeService(map, admin);
	}

	/** Saves the definition as a new version and deploys it, as the designer's import does. */
	private static void deploy(WorkFlow wf) throws Throwable {
		Env admin = env(1);
		wf.setId(WorkFlowAction.applyNewBPMID(admin));
		WorkFlowAction.saveWorkFlow(admin, wf);
		WorkflowDocument deploy = new WorkflowDocument();
		deploy.setCmdID(104);
		deploy.addData(5, true);
		deploy.setWorkflowID(wf.getId());
		deploy.setWorkflowKey(wf.getKey());
		BKMWorkflowRequest.invokeService(deploy, admin);
	}

	@AfterAll
	static void stop() throws Throwable {
		for (int instanceID : instances) {
			WorkflowDocument delete = new WorkflowDocument();
			delete.setCmdID(183);
			delete.setInstanceID(instanceID);
			BKMWorkflowRequest.invokeService(delete, env(1));
		}
		// The shipped version is the one left deployed.
		deploy((WorkFlow) WorkFlowFileUtil.loadWorkFlows(FOLDER).get(0));
		conn.createStatement().executeUpdate("delete from T_SALEORDERHEAD where BillID in (" + BILL + "," + (BILL + 1) + "," + (BILL + 2) + "," + (BILL + 3) + "," + (BILL + 4) + "," + (BILL + 5) + ")");
		conn.close();
		server.stop();
	}

	private static int status(int billID) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select Status from T_SALEORDERHEAD where BillID=" + billID);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	/** Starts the workflow on a saved sale order and gives the second operator's work item on it. */
	private static WorkItem startAndFindToDo(int billID) throws Throwable {
		conn.createStatement().executeUpdate("insert into T_SALEORDERHEAD (BillID, No, BillDate, Customer, Status) values ("
				+ billID + ", 'WF-" + billID + "', '2026-12-15', 'ACME', 0)");
		WorkflowDocument start = new WorkflowDocument();
		start.setMetaKey("SaleOrder");
		start.setRefBillID(billID);
		start.setCmdID(1);
		start.addData(1, 1);
		start.addData(3, "");
		BKMWorkflowRequest.invokeService(start, env(1));

		WorkflowDocument query = new WorkflowDocument();
		query.setCmdID(106);
		query.addData(1, 0);
		query.addData(3, "");
		BKRowSet toDo = BKMWorkflowRequest.invokeService(query, env(2)).getRowSet(0);
		toDo.bkBeforeFirst();
		while (toDo.bkNext()) {
			WorkItem item = WorkItemAction.downloadWorkItem(env(2), toDo.bkGetInt("WorkItemID"));
			if (item.getBillID() == billID) {
				instances.add(item.getInstanceID());
				return item;
			}
		}
		throw new AssertionError("no work item of bill " + billID + " in the to-do list");
	}

	@Test
	@Order(1)
	void approvalAndRejectionSetTheBillStatus() throws Throwable {
		WorkItem item = startAndFindToDo(BILL);
		item.setBinaryResult(1);
		item.setNewState(2);
		WorkItemAction.updateWorkItemState(env(2), item);
		assertEquals(30, status(BILL), "approved: Audited");

		item = startAndFindToDo(BILL + 1);
		item.setBinaryResult(0);
		item.setNewState(2);
		WorkItemAction.updateWorkItemState(env(2), item);
		assertEquals(5, status(BILL + 1), "rejected: Rejected");
	}

	/**
	 * The bill form's GetMidOAFlowChart: the service evaluates GetOAFlowChart() for the to-do work item, the form reads
	 * the bytes as an image.
	 */
	@Test
	@Order(1)
	void theFlowChartOfAnOpenWorkItemIsAnImage() throws Throwable {
		WorkItem item = startAndFindToDo(BILL + 4);
		WorkflowDocument chart = new WorkflowDocument();
		chart.setInstanceID(item.getInstanceID());
		chart.setCmdID(WorkflowDocument.getOAInstanceFlowChart);
		chart.addData(1, item.getID());
		chart.addData(3, "GetOAFlowChart()");
		byte[] jpeg = (byte[]) BKMWorkflowRequest.invokeService(chart, env(2)).getValue(0);
		assertNotNull(ImageIO.read(new ByteArrayInputStream(jpeg)), jpeg.length + " bytes");
	}

	@Test
	@Order(2)
	void theDeployedVersionsTimeOutApprovesTheOpenWorkItem() throws Throwable {
		WorkFlow wf = (WorkFlow) WorkFlowFileUtil.loadWorkFlows(FOLDER).get(0);
		((WFTimeOut) ((Task) wf.getNodeByKey("Approve")).getTimeOutCollection().get(0)).setTimeOutSecond(2);
		deploy(wf);
		startAndFindToDo(BILL + 2);
		// TimeOutInitInvoker started the time-out manager with the context; it fires in this JVM.
		for (int i = 0; i < 40 && status(BILL + 2) != 30; i++) {
			Thread.sleep(500);
		}
		assertEquals(30, status(BILL + 2), "approved by the time-out: Audited");
	}

	/**
	 * A new workflow as the designer saves it (begin, an approval whose participant is the formula 2, end; no states),
	 * pre-deployed as its 预部署 does (state 4), bound to the sale order and run to its end.
	 */
	@Test
	@Order(3)
	void aPreDeployedNewWorkflowRunsOnTheBillItIsBoundTo() throws Throwable {
		Env admin = env(1);
		WorkFlow wf = WorkFlowUtil.decode(("<WorkFlow ID=\"-1\" Key=\"DrawnWF\" Caption=\"DrawnWF\">"
				+ "<Begin ID=\"1\" Key=\"Begin_1\" Caption=\"开始节点\"><TransitionCollection><Transition TrgNode=\"Audit_1\"/></TransitionCollection></Begin>"
				+ "<Audit ID=\"2\" Key=\"Audit_1\" Caption=\"审批节点\"><TransitionCollection><Transition TrgNode=\"End_1\"/></TransitionCollection>"
				+ "<ParticipatorCollection><Participator ID=\"-1\" Scope=\"Expression\" Content=\"2\"/></ParticipatorCollection></Audit>"
				+ "<End ID=\"3\" Key=\"End_1\" Caption=\"结束节点\"/></WorkFlow>").getBytes("UTF-8"), new DefaultNodeUIFacade(), false);
		wf.setId(WorkFlowAction.applyNewBPMID(admin));
		WorkFlowAction.saveWorkFlow(admin, wf);
		WorkflowDocument deploy = new WorkflowDocument();
		deploy.setCmdID(104);
		deploy.addData(5, false);
		deploy.addData(3, "");
		deploy.setWorkflowID(wf.getId());
		deploy.setWorkflowKey(wf.getKey());
		BKMWorkflowRequest.invokeService(deploy, admin);
		bind("DrawnWF", "提交");
		try {
			WorkItem item = startAndFindToDo(BILL + 3);
			item.setBinaryResult(1);
			item.setNewState(2);
			WorkItemAction.updateWorkItemState(env(2), item);
			ResultSet rs = conn.createStatement().executeQuery("select WorkFlowID, InstanceState from WF_INSTANCE where InstanceID=" + item.getInstanceID());
			assertTrue(rs.next());
			assertEquals(wf.getId(), rs.getInt(1));
			assertEquals(1, rs.getInt(2), "ended");
		} finally {
			bind("SaleOrderWF", "提交审批");
		}
	}

	/** Undoing an approval of a flow that goes on to a second approval gives back the first work item open. */
	@Test
	@Order(3)
	void undoingAnApprovalReopensItsWorkItem() throws Throwable {
		WorkFlow wf = WorkFlowUtil.decode(("<WorkFlow ID=\"-1\" Key=\"TwoStepWF\" Caption=\"TwoStepWF\">"
				+ "<Begin ID=\"1\" Key=\"Begin_1\" Caption=\"开始节点\"><TransitionCollection><Transition TrgNode=\"Audit_1\"/></TransitionCollection></Begin>"
				+ "<Audit ID=\"2\" Key=\"Audit_1\" Caption=\"审批1\"><TransitionCollection><Transition TrgNode=\"Audit_2\"/></TransitionCollection>"
				+ "<ParticipatorCollection><Participator ID=\"-1\" Scope=\"Expression\" Content=\"2\"/></ParticipatorCollection></Audit>"
				+ "<Audit ID=\"3\" Key=\"Audit_2\" Caption=\"审批2\"><TransitionCollection><Transition TrgNode=\"End_1\"/></TransitionCollection>"
				+ "<ParticipatorCollection><Participator ID=\"-1\" Scope=\"Expression\" Content=\"2\"/></ParticipatorCollection></Audit>"
				+ "<End ID=\"4\" Key=\"End_1\" Caption=\"结束节点\"/></WorkFlow>").getBytes("UTF-8"), new DefaultNodeUIFacade(), false);
		deploy(wf);
		bind("TwoStepWF", "提交");
		try {
			WorkItem item = startAndFindToDo(BILL + 5);
			int open = workItemState(item.getID());
			item.setBinaryResult(1);
			item.setNewState(2);
			WorkItemAction.updateWorkItemState(env(2), item);
			WorkflowDocument undo = new WorkflowDocument();
			undo.setCmdID(WorkflowDocument.instanceUndoCmd);
			undo.setInstanceID(item.getInstanceID());
			BKMWorkflowRequest.invokeService(undo, env(2));
			assertEquals(open, workItemState(item.getID()), "open again");
		} finally {
			bind("SaleOrderWF", "提交审批");
		}
	}

	private static int workItemState(int workItemID) throws Exception {
		ResultSet rs = conn.createStatement().executeQuery("select WorkItemState from WF_WorkItem where WorkItemID=" + workItemID);
		assertTrue(rs.next());
		return rs.getInt(1);
	}

	private static void bind(String wfKey, String caption) throws Throwable {
		WorkflowDocument map = new WorkflowDocument();
		map.setCmdID(135);
		map.addData(5, false);
		map.addData(3, "SaleOrder");
		map.addData(3, "");
		map.addData(3, wfKey);
		map.addData(3, caption);
		BKMWorkflowRequest.invokeService(map, env(1));
	}

	/** The work days of a time-out: the default calendar's days, Monday to Friday where it has none. */
	@Test
	@Order(4)
	void workDaysFollowTheDefaultWorkCalendar() throws Throwable {
		boolean own = !DBUtil.isTableExist("PP_CALENDARDAY", ContextHelper.getMidContext().getDBM());
		if (own) {
			conn.createStatement().executeUpdate("create table PP_CALENDAR (ID int, CORPID int, ISDEFAULT int)");
			conn.createStatement().executeUpdate("create table PP_CALENDARDAY (ID int, CALENDARID int, CODE varchar(10), DAYTYPE int)");
		}
		MBillContext context = ContextHelper.getMidContext();
		int corp = context.getEnv().getCorpID();
		conn.createStatement().executeUpdate("insert into PP_CALENDAR (ID, CORPID, ISDEFAULT) values (-7001, " + corp + ", 1)");
		// Saturday 2026-12-19 a work day, Monday 2026-12-21 a rest day.
		conn.createStatement().executeUpdate("insert into PP_CALENDARDAY (ID, CALENDARID, CODE, DAYTYPE) values"
				+ " (-7001, -7001, '2026-12-19', 1), (-7002, -7001, '2026-12-21', 0)");
		try {
			assertEquals(Timestamp.valueOf("2026-12-19 10:00:00"),
					new Timestamp(WorkDayFactory.getCounter(context).delayWorkday(Timestamp.valueOf("2026-12-18 10:00:00"), 1).getTime()));
			assertEquals(Timestamp.valueOf("2026-12-23 10:00:00"),
					new Timestamp(WorkDayFactory.getCounter(context).delayWorkday(Timestamp.valueOf("2026-12-19 10:00:00"), 2).getTime()));
		} finally {
			context.close();
			if (own) {
				conn.createStatement().executeUpdate("drop table PP_CALENDAR");
				conn.createStatement().executeUpdate("drop table PP_CALENDARDAY");
			} else {
				conn.createStatement().executeUpdate("delete from PP_CALENDAR where ID=-7001");
				conn.createStatement().executeUpdate("delete from PP_CALENDARDAY where CALENDARID=-7001");
			}
		}
	}
}
