/*
 * Abstract base for the line shape types; each subclass reports its own LineShape constant and
 * supplies WFElement persistence.
 */
package com.vellelia.myerp.workflow.model.attribute.line;

import com.vellelia.myerp.workflow.model.enums.LineShape;
import com.vellelia.myerp.workflow.model.util.WFElement;

public abstract class WFLine implements WFElement {

	public abstract LineShape getLineShape();

}
