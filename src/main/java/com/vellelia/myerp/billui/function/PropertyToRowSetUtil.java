/*
 * Converts workflow node property values into row sets for display. toCovert picks a converter by
 * a case-insensitive property key, builds a row set from a fixed column definition and inserts one
 * row per collection entry. Participator collections are split so that all Include participators
 * collapse into a single trailing row whose id column holds their ids joined by semicolons. Any
 * other key returns the value untouched, so callers get either a BKRowSet or the original object.
 */
package com.vellelia.myerp.billui.function;

import com.vellelia.myerp.billui.bpm.element.node.property.AttributeCollection;
import com.vellelia.myerp.billui.bpm.element.node.property.ParticipatorCollection;
import com.vellelia.myerp.billui.bpm.element.node.property.TAttribute;
import com.vellelia.myerp.workflow.property.object.TParticipator;
import com.vellelia.myerp.common.rowset.BKRowSet;
import com.vellelia.myerp.common.rowset.BKRowSetUtil;
import com.vellelia.myerp.workflow.model.enums.ParciparatorType;

import java.util.ArrayList;

public class PropertyToRowSetUtil {
	/**
	 * A null propertyKey fails on equalsIgnoreCase, and proValue must be the collection type that
	 * matches the key or the cast throws ClassCastException.
	 */
	public static Object toCovert(String propertyKey, Object proValue)
			throws Throwable {
		Object obj = null;
		if (propertyKey
				.equalsIgnoreCase("participatorCollection")) {
			obj = getParticipatorCollectionRowSet((ParticipatorCollection) proValue);
		} else if (propertyKey
				.equalsIgnoreCase("attributeCollection")) {
			obj = getAttributeCollectionRowSet((AttributeCollection) proValue);
		} else {
			obj = proValue;
		}
		return obj;
	}

	private static Object getAttributeCollectionRowSet(
			AttributeCollection proValue) throws Throwable {
		// Each column name here must match a bkUpdate call below, and initValueType is the only
		// column written as an int.
		Object[][] vFieldDefSet = {{"name", 12, 255, null},
				{"description", 12, 255, null}, {"sourceType", 12, 255, null},
				{"sourceBill", 12, 255, null}, {"sourceField", 12, 255, null},
				{"dataType", 12, 255, null},
				{"initValueType", 4, null, null},
				{"initValueTypeDef", 12, 255, null},
				{"initValue", 12, 255, null},
				{"feedbackType", 12, 255, null},
				{"feedbackBill", 12, 255, null},
				{"feedbackField", 12, 255, null}};
		BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
		// Adds one row per attribute in list order, so an empty list yields a row set with columns
		// and no rows.
		for (int i = 0; i < proValue.getList().size(); i++) {
			TAttribute attribute = proValue.getList().get(i);
			rs.bkInsertRow();
			rs.bkUpdateString("name", attribute.getName());
			rs.bkUpdateString("description", attribute.getDescription());
			// sourceType and feedbackType are converted with toString, so an attribute with either
			// one null throws a NullPointerException.
			rs.bkUpdateString("sourceType", attribute.getSourceType()
					.toString());
			rs.bkUpdateString("sourceBill", attribute.getSourceBill());
			rs.bkUpdateString("sourceField", attribute.getSourceField());
			rs.bkUpdateString("dataType", attribute.getDataType());
			rs.bkUpdateInt("initValueType", attribute.getInitValueType());
			rs.bkUpdateString("initValueTypeDef", attribute
					.getInitValueTypeDef());
			rs.bkUpdateString("initValue", attribute.getInitValue());
			rs.bkUpdateString("feedbackType", attribute.getFeedbackType()
					.toString());
			rs.bkUpdateString("feedbackBill", attribute.getFeedbackBill());
			rs.bkUpdateString("feedbackField", attribute.getFeedbackField());
		}
		return rs;
	}

	private static BKRowSet getParticipatorCollectionRowSet(ParticipatorCollection proValue)
			throws Throwable {
		Object[][] vFieldDefSet = {{"key", 12, 255, null},
				{"content", 12, 255, null}, {"id", 12, 255, null},
				{"scop", 12, 255, null}, {"type", 12, 255, null}};
		BKRowSet rs = BKRowSetUtil.createBKRowSetFromDef(vFieldDefSet);
		// Include participators are held back here and written after the loop, so their merged row
		// always comes last, whatever their position in the list.
		ArrayList<TParticipator> Includes = new ArrayList<TParticipator>();
		for (int i = 0; i < proValue.getList().size(); i++) {
			TParticipator participator = proValue.getList().get(
					i);
			if (participator.getType() == ParciparatorType.Include) {
				Includes.add(participator);
			} else {
				rs.bkInsertRow();
				rs.bkUpdateString("key", participator.getKey());
				rs.bkUpdateString("content", participator.getContent());
				// getId is unboxed, so a participator without an id fails here.
				rs.bkUpdateInt("id", participator.getId().intValue());
				rs.bkUpdateString("scop", participator.getScope().toString());
				rs.bkUpdateString("type", participator.getType().toString());
			}
		}
		if (Includes.size() > 0) {
			// Builds "3;8;" for Include ids 3 and 8, then drops the final semicolon to give "3;8".
			String ids = "";
			for (TParticipator p : Includes) {
				ids += p.getId() + ";";
			}
			if (ids.length() > 0) {
				ids = ids.substring(0, ids.length() - 1);
			}
			rs.bkInsertRow();
			// Key, content, scope and type come from the first Include participator only; the
			// others add just their ids.
			rs.bkUpdateString("key", Includes.get(0).getKey());
			rs.bkUpdateString("content", Includes.get(0).getContent());
			rs.bkUpdateString("id", ids);
			rs.bkUpdateString("scop", Includes.get(0).getScope().toString());
			rs.bkUpdateString("type", Includes.get(0).getType().toString());
		}
		return rs;
	}

}
