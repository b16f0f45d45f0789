/*
 * Records that a child instance belongs to a node of an enclosing instance. doJob passes this
 * command to the container manager. The container calls back with the loaded instance, and the
 * callback appends one sync row holding the three IDs to that instance's child-sync table. The
 * getter and checks below are what the container queries before the callback runs.
 */
package com.vellelia.myerp.workflow.mid.base;

import com.vellelia.myerp.workflow.common.WorkflowDocument;
import com.vellelia.myerp.workflow.data.row.DChildInstanceSync;
import com.vellelia.myerp.workflow.data.table.TChildInstanceSync;
import com.vellelia.myerp.workflow.engine.WFInstance;
import com.vellelia.myerp.workflow.engine.action.SynchronizedCallBack;
import com.vellelia.myerp.workflow.engine.container.ContainerManager;

/**
 * 将子流程id更新到所在流程中
 */
public class InstanceUpdateWFChildInstanceSyncCmd implements SynchronizedCallBack {
	private int instanceID = -1;
	private int childInstanceID = -1;
	private int nodeID = -1;
	
	/**
	 * IDs are stored as given and not checked; the default -1 only applies if a field is never
	 * assigned.
	 */
	public InstanceUpdateWFChildInstanceSyncCmd(int instanceID,int childInstanceID,int nodeID) {
		this.instanceID = instanceID;
		this.childInstanceID = childInstanceID;
		this.nodeID  = nodeID;
	}
	
	public void doJob(MWorkflowExecContext context) throws Throwable {
        ContainerManager.getContainerManager().serviceEnter(this, context);
	}
	
	@Override
	public WorkflowDocument callback(WFInstance inst, MWorkflowExecContext context) {
		// The row is added to the instance's cached table, not written straight to the database
		// here.
		TChildInstanceSync t = inst.getDataCache().getChildInstanceSync();
        DChildInstanceSync sync = new DChildInstanceSync();
        // The row's instance ID is the same ID that getInstanceID reports to the container.
        sync.setInstanceID(this.instanceID);
        sync.setChildInstanceID(this.childInstanceID);
        sync.setNodeID(this.nodeID);
        t.addRow(sync);
        // No document results from this command, so null is returned.
        return null;
	}

	//回调同步缓冲区需要的成员函数
    @Override
    public int getInstanceID() {
        return this.instanceID;
    }

    @Override
    public boolean checkState(int state) {
        // Runs only when the container reports state 0.
        if (state == 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean needReloadAfterException() {
        return true;
    }
    
}
