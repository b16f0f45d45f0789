/*
 * Turns each row of a participator row set into a Participator and decodes them with
 * ParticipatorDC against the workflow's bill context, returning the resulting IDs as a list. Each
 * row's ItemKey chooses the scope and its ID becomes the participator ID.
 */
package com.vellelia.myerp.workflow.engine.participator;

import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.workflow.mid.base.MWorkflowExecContext;
import com.vellelia.myerp.workflow.model.attribute.Participator;
import com.vellelia.myerp.workflow.model.enums.Scope;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PPUtil {
	public static ArrayList decodeFromBKRowSet(
			MWorkflowExecContext exeContext, BKRowSet bkRowSet)
			throws SQLException {
		List<Participator> participatorsList = null;
		participatorsList = new ArrayList<Participator>();

		// Moves the cursor before the first row so every row is read, whatever its earlier
		// position.
		bkRowSet.bkBeforeFirst();
		while (bkRowSet.bkNext()) {
			String type = bkRowSet.bkGetString("ItemKey");
			Integer id = bkRowSet.bkGetInt("ID");
			Participator participator = new Participator();
			if (type.equalsIgnoreCase("Operator")) {
				participator.setScope(Scope.Operator);
			} else if (type.equalsIgnoreCase("Person")) {
				participator.setScope(Scope.Employee);
			} else if (type.equalsIgnoreCase("Organization")) {
				participator.setScope(Scope.Department);
			} else if (type.equalsIgnoreCase("Role")) {
				participator.setScope(Scope.Role);
			} else {
				// Any other ItemKey is treated as a workflow dictionary key, and the key set below
				// names that dictionary.
				participator.setScope(Scope.Dictionary);
			}
			participator.setKey(type);
			participator.setId(id);
			participatorsList.add(participator);
		}

		ParticipatorDC dc = new ParticipatorDC(participatorsList);
		// Decoding through the bill context skips the node candidate cache and the delegation that
		// Decode4Node applies.
		HashSet participatorIDs = dc.decodeParticipator(exeContext
				.getMidBillContext());
		ArrayList participators = new ArrayList();
		participators.addAll(participatorIDs);
		return participators;
	}
}
