/*
 * Swim-lane unit that adds nothing of its own and forwards both constructors to its base unit.
 */
package com.vellelia.myerp.billui.bpm.element;

import com.vellelia.myerp.billform.classicgraph.element.BaseSwimLineUnit;

public class BPMSwimLineUnit extends BaseSwimLineUnit {
	public BPMSwimLineUnit() {
		super();
	}
	
	public BPMSwimLineUnit(int newDirect, int newSpan) {
		super(newDirect, newSpan);
	}
}
