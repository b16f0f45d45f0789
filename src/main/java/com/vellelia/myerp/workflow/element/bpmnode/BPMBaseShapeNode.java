/*
 * Abstract base for BPM shape nodes that adds only text alignment constants. The vertical and
 * horizontal sets both use the codes 1 to 3, so a value only has meaning together with its axis.
 */
package com.vellelia.myerp.workflow.element.bpmnode;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

import unnamed.FlowNode;

/**
 * BPM形状基节点
 */
public abstract class BPMBaseShapeNode extends FlowNode {
  /**
   * 自上向下靠上
   */
  public static final int DT_TOP = 1;
  /**
   * 自上向下靠下
   */
  public static final int DT_BOTTOM = 2;
  /**
   * 自上向下居中
   */
  public static final int DT_VCENTER = 3;
  /**
   * 自左向右靠左
   */
  public static final int DT_LEFT = 1;
  /**
   * 自左向右靠右
   */
  public static final int DT_RIGHT = 2;
  /**
   * 自左向右居中
   */
  public static final int DT_CENTER = 3;

  public BPMBaseShapeNode(IElementClientSite clientSite) {
    super(clientSite);
  }
}
