/*
 * Debug controls for a traced node: step, resume and drop actions, each with a can-check, plus
 * text, variable values and selection.
 */
package com.vellelia.myerp.uicontroldesign.debug;

import java.util.HashMap;

/**
 * 调试的节点接口
 * 
 */
public interface ITraceNode {

	public void resume();
	public void stepOver();
	public void stepInto();
	public void stepOut();
	public void drop2Frame();
	
	public boolean canResume();
	public boolean canStepOver();
	public boolean canStepInto();
	public boolean canStepOut();
	
	public boolean canDrop2Frame();
	
	public String getText();
	public HashMap getVariablesValues();
	public void select();
	public void unSelect();
}
