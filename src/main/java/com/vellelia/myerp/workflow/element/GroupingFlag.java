package com.vellelia.myerp.workflow.element;

/**
 * 组合标志，对象等级
 */
public class GroupingFlag {

  /**
   * 泳道 等级越高节点在图层上越靠前
   */
  public static final int SwimLine = 1;
  /**
   * 普通节点 等级越高节点在图层上越靠前
   */
  public static final int Node = 2;
  /**
   * 形状 等级越高节点在图层上越靠前
   */
  public static final int Shape = 3;
}
