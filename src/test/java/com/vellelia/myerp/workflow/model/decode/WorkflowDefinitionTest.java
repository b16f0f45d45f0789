package com.vellelia.myerp.workflow.model.decode;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.workflow.model.WorkFlow;
import com.vellelia.myerp.workflow.model.attribute.Transition;
import com.vellelia.myerp.workflow.model.decode.split.WorkflowSplitUtil;
import com.vellelia.myerp.workflow.model.enums.JudgeConditionType;
import com.vellelia.myerp.workflow.model.node.Begin;
import com.vellelia.myerp.workflow.model.node.Decision;
import com.vellelia.myerp.workflow.model.node.End;
import com.vellelia.myerp.workflow.model.node.Join;
import com.vellelia.myerp.workflow.model.node.Node;
import com.vellelia.myerp.workflow.model.node.State;
import com.vellelia.myerp.workflow.model.node.Task;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A workflow definition read from its XML the way the designer and the middle tier read it
 * (DecodeUtil.buildWorkFlow), written back (DecodeUtil.createXML), and cut at its split and join
 * transitions into the workflows the engine runs (WorkflowSplitUtil.WFSplit).
 */
class WorkflowDefinitionTest {

	private static WorkFlow read(String xml) {
		return DecodeUtil.buildWorkFlow(WorkFlowXMLHelper.createDocument(xml.getBytes(StandardCharsets.UTF_8)), null, false);
	}

	/** "SRC->TRG[condition]" for every transition, in node order. */
	private static List<String> routes(WorkFlow wf) {
		List<String> ret = new ArrayList<String>();
		for (Object n : wf.getNodes()) {
			for (Object t : ((Node) n).getTransitionCollection()) {
				Transition tr = (Transition) t;
				ret.add(tr.getSourceNode().getKey() + "->" + tr.getDestNode().getKey() + "[" + tr.getCondition() + "]");
			}
		}
		return ret;
	}

	private static List<String> keys(WorkFlow wf) {
		List<String> ret = new ArrayList<String>();
		for (Object n : wf.getNodes()) {
			ret.add(((Node) n).getKey());
		}
		return ret;
	}

	@Test
	void definitionIsReadLinkedAndWrittenBack() throws Exception {
		WorkFlow wf = read("<WorkFlow ID=\"7\" Key=\"WF_Order\" Caption=\"Order\">"
				+ "<Begin ID=\"1\" Key=\"B1\" Position=\"0,0\"><TransitionCollection><Transition TrgNode=\"d1\"/></TransitionCollection></Begin>"
				+ "<Decision ID=\"2\" Key=\"D1\" Position=\"100,0\" JudgeCondition=\"Amount &gt; 1000\" isForkModel=\"true\"><TransitionCollection>"
				+ "<Transition TrgNode=\"T1\" Condition=\"true\" State=\"Approving\"/><Transition TrgNode=\"J1\" Condition=\"false\"/>"
				+ "</TransitionCollection></Decision>"
				+ "<Task ID=\"3\" Key=\"T1\" Position=\"200,0\"><TransitionCollection><Transition TrgNode=\"J1\"/></TransitionCollection>"
				+ "<AssistanceCollection><State ID=\"9\" Key=\"S9\"/></AssistanceCollection></Task>"
				+ "<Join ID=\"4\" Key=\"J1\" JoinCount=\"2\" Position=\"300,0\"><TransitionCollection><Transition TrgNode=\"E1\"/></TransitionCollection></Join>"
				+ "<End ID=\"5\" Key=\"E1\" Position=\"400,0\"/>"
				+ "</WorkFlow>");

		for (WorkFlow w : new WorkFlow[] { wf, DecodeUtil.buildWorkFlow(DecodeUtil.createXML(wf, false), null, false) }) {
			assertEquals("WF_Order", w.getKey());
			assertEquals(7, w.getId());
			assertEquals(List.of("B1", "D1", "T1", "J1", "E1"), keys(w));
			assertInstanceOf(Begin.class, w.getNodeByID(1));
			assertInstanceOf(Task.class, w.getNodeByID(3));
			assertInstanceOf(End.class, w.getNodeByID(5));
			// The target key is matched without regard to case; a transition without a condition
			// reads as "True".
			assertEquals(List.of("B1->D1[True]", "D1->T1[true]", "D1->J1[false]", "T1->J1[True]", "J1->E1[True]"), routes(w));
			assertEquals("Approving", w.getTriansition("d1", "t1").getState());

			Decision d = (Decision) w.getNodeByKey("d1");
			assertEquals(JudgeConditionType.ON_NODE, d.getJudgeConditionType());
			assertEquals("Amount > 1000", d.getJudgeCondition());
			assertTrue(d.getIsForkModel());
			assertEquals(2, ((Join) w.getNodeByKey("J1")).getJoinCount());
			// Assistance nodes are found by ID, but not by key among the top-level nodes.
			assertInstanceOf(State.class, w.getNodeByID(9));
			assertNull(w.getNodeByKey("S9"));
		}
	}

	@Test
	void splitAndJoinTransitionsCutOutASubWorkflow() {
		WorkFlow wf = read("<WorkFlow ID=\"7\" Key=\"WF_Main\" Caption=\"Main\">"
				+ "<Begin ID=\"1\" Key=\"B1\" Position=\"0,0\" WorkflowKey=\"WF_Main\" WorkflowCaption=\"Main\" WorkflowID=\"7\">"
				+ "<TransitionCollection><Transition TrgNode=\"M1\"/></TransitionCollection></Begin>"
				+ "<DataMap ID=\"2\" Key=\"M1\" Position=\"100,0\"><TransitionCollection>"
				+ "<Transition ID=\"20\" TrgNode=\"T2\" TransitionType=\"split\" WorkflowKey=\"WF_Sub\" WorkflowCaption=\"Sub\" WorkflowID=\"8\"/>"
				+ "</TransitionCollection></DataMap>"
				+ "<Task ID=\"3\" Key=\"T2\" Position=\"200,100\"><TransitionCollection>"
				+ "<Transition ID=\"30\" TrgNode=\"T3\" TransitionType=\"join\"/></TransitionCollection></Task>"
				+ "<Task ID=\"4\" Key=\"T3\" Position=\"300,0\"><TransitionCollection><Transition TrgNode=\"E1\"/></TransitionCollection></Task>"
				+ "<End ID=\"5\" Key=\"E1\" Position=\"400,0\"/>"
				+ "</WorkFlow>");

		List<?> parts = WorkflowSplitUtil.WFSplit(wf);
		assertEquals(2, parts.size());
		WorkFlow main = (WorkFlow) parts.get(0);
		WorkFlow sub = (WorkFlow) parts.get(1);

		// The split node now leads straight to the node after the join, and the sub-workflow runs
		// from a generated Begin (the split transition's ID, halfway between its ends) to a
		// generated End that leads nowhere.
		assertEquals("WF_Main", main.getKey());
		assertEquals(List.of("B1", "M1", "T3", "E1"), keys(main));
		assertEquals(List.of("B1->M1[True]", "M1->T3[true]", "T3->E1[True]"), routes(main));

		assertEquals("WF_Sub", sub.getKey());
		assertEquals(8, sub.getId());
		assertEquals(List.of("M1_T2", "T2", "T2_T3"), keys(sub));
		assertEquals(List.of("M1_T2->T2[true]", "T2->T2_T3[true]"), routes(sub));
		Node begin = sub.getNodeByID(20);
		assertInstanceOf(Begin.class, begin);
		assertEquals("150,50", begin.getPosition());
		assertInstanceOf(End.class, sub.getNodeByID(30));

		assertTrue(main.isUseReEnterMode());
		assertTrue(sub.isUseReEnterMode());
	}
}
