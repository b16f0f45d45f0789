/*
 * Loads a saved model into a caller-supplied object, choosing the loader by the integer type fixed
 * at construction: type 0 hands the model, the GraphModel buffer and the URI to WorkflowLoadImpl.
 */
package com.vellelia.myerp.workflow.archiver;

import com.vellelia.myerp.workflow.archiver.workflow.WorkflowLoadImpl;

import unnamed.GraphModel;

public class ModelLoad 
{
	private GraphModel context = null;
	private int modelType = -1;
	private Object model = null;
	
	public ModelLoad(Object object, GraphModel temp, int type )
	{
		this.context = temp;
		this.modelType = type;
		this.model = object;
	}

	public void load(String uri)
	{
		IModelLoadImpl imp = null;
		
		switch(this.modelType)
		{	
			// 工作流模型
			case 0 :
				imp = new WorkflowLoadImpl();
				break;
		}
		imp.load(model, context, uri);
	}
}
