package com.vellelia.myerp.billform.classicgraph.policy;

import com.vellelia.myerp.billform.classicgraph.element.BaseAbstractNode;
import com.vellelia.myerp.billform.classicgraph.element.BaseLink;
import com.vellelia.myerp.common.RefParameter;

/**
 * 连线检测校验策略
 *
 */
public interface BaseLinkCheckPolicy {

    /**
     * 检查每种连接是否可以存在在两个节点之间
     */
    public abstract boolean check(BaseAbstractNode fromNode,
                                  BaseAbstractNode toNode, RefParameter<String> type);

    /**
     * 检查每种连接是否可以存在在两个节点之间
     */
    public abstract boolean check(BaseAbstractNode fromNode,
                                  BaseAbstractNode toNode);

    /**
     * 检查每种连接线的条件是否合法
     */
    public abstract boolean check(int nodeType, BaseLink link, BaseAbstractNode currentNode, RefParameter<String> type);

}
