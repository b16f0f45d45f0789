/*
 * Saves a model through a saver chosen by the integer type fixed at construction; type 0 selects
 * WorkflowSaveImpl, which receives the model, the GraphModel buffer, the target and the URI, and
 * its return value is passed back to the caller.
 */
package com.vellelia.myerp.workflow.archiver;

import com.vellelia.myerp.workflow.archiver.workflow.WorkflowSaveImpl;

import unnamed.GraphModel;

public class ModelSave 
{
	private Object model = null;
	private GraphModel context = null;
	private int modelType = -1;
	private Object target = null;
	
	public ModelSave(Object model, GraphModel context, int type, Object target)
	{
		this.model = model;
		this.context = context;
		this.modelType = type;
		this.target = target;
	}
	
	public Object save(String uri)
	{
		IModelSaveImpl imp = null;
		switch(this.modelType)
		{	
			// 工作流模型
			case 0 :
				imp = new WorkflowSaveImpl();
				break;
		}
		return imp.save(this.model, this.context, this.target, uri);
	}
}
