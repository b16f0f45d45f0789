package com.vellelia.myerp.billui.canvas;

/**
 * A control that shows the data relation tree of a relation key.
 */
public interface IUnitDataRelation {

	void setRelationKey(String relationKey);
}
