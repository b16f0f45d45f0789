package com.vellelia.myerp.billui.function;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.vellelia.myerp.billui.bpm.element.node.property.ParticipatorCollection;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.property.object.TParticipator;

import org.junit.jupiter.api.Test;

/**
 * A node's participators as the row set that GetElementProperty hands to the bill.
 */
class PropertyToRowSetUtilTest {

	@Test
	void includeParticipatorsMergeIntoOneRowThatACopyKeeps() throws Throwable {
		ParticipatorCollection participators = new ParticipatorCollection();
		for (int id : new int[] { 3, 7 }) {
			TParticipator p = new TParticipator();
			p.setKey("Operator");
			p.setId(id);
			participators.addParticipator(p);
		}
		BKRowSet rs = ((BKRowSet) PropertyToRowSetUtil.toCovert("participatorCollection", participators)).bkClone();
		rs.bkFirst();
		assertEquals("3;7", rs.bkGetString("id"));
	}
}
