package com.vellelia.myerp.workflow.engine;

import static org.junit.jupiter.api.Assertions.*;

import com.vellelia.myerp.exception.BKError;
import com.vellelia.myerp.workflow.model.attribute.Transition;

import org.junit.jupiter.api.Test;

/**
 * How the engine picks the way on: a decision node's value against the condition on each
 * outgoing transition (ExecTransition.checkDecision).
 */
class RoutingTest {

	private static ExecTransition link(String condition) {
		Transition data = new Transition();
		data.setCondition(condition);
		return new ExecTransition(null, null, data);
	}

	private static boolean passes(Object nodeValue, String condition) throws Throwable {
		ExecTransition t = link(condition);
		t.checkDecision(true, nodeValue, null);
		return t.getConditionValue();
	}

	@Test
	void decisionValueIsMatchedAgainstEachTransitionInItsType() throws Throwable {
		assertEquals(2, link("2").checkDecision(true, 2, null));
		assertTrue(passes(2, "2"));
		assertFalse(passes(2, "3"));
		assertTrue(passes(Boolean.TRUE, "True"));
		assertTrue(passes(Boolean.FALSE, "false"));
		assertFalse(passes(Boolean.TRUE, "false"));
		assertTrue(passes(1.5d, "1.50"));
		assertFalse(passes(1.5d, "2"));
		// A boolean decision with a condition that is no boolean is a design error, not a route.
		assertThrows(BKError.class, () -> passes(Boolean.TRUE, "1"));
	}
}
