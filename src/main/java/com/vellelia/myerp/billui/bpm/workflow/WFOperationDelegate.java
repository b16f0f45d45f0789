/*
 * An operation delegate whose node-move, new-node, link-redirect, new-link and link-reshape states
 * are BPM-specific classes. Each state receives this delegate, so the states can reach the draw
 * pane through it.
 */
package com.vellelia.myerp.billui.bpm.workflow;

import com.vellelia.myerp.billform.classicgraph.ModelMainDrawPane;
import com.vellelia.myerp.billform.classicgraph.OperationDelegate;
import com.vellelia.myerp.billui.bpm.state.BPMNewLinkState;
import com.vellelia.myerp.billui.bpm.state.BPMNewNodeState;
import com.vellelia.myerp.billui.bpm.state.BPMNodeMoveState;
import com.vellelia.myerp.billui.bpm.state.BPMRedirectLinkState;
import com.vellelia.myerp.billui.bpm.state.BPMReshapeLinkState;

/**
 * 使用BPM专用的状态处理节点与连接线的编辑操作
 * */
public class WFOperationDelegate extends OperationDelegate {

	public WFOperationDelegate(ModelMainDrawPane mainDrawPane) {
		super(mainDrawPane);
		// These are set after super(...) returns, so they are the states the delegate holds once
		// construction is finished.
		this.nodeMoveState = new BPMNodeMoveState(this);
		this.newNodeState = new BPMNewNodeState(this);
		this.redirectLinkState = new BPMRedirectLinkState(this);
		this.newLinkState = new BPMNewLinkState(this);
		this.reshapeLinkState = new BPMReshapeLinkState(this);
	}

}
