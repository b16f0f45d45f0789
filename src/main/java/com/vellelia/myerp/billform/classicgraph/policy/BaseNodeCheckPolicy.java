package com.vellelia.myerp.billform.classicgraph.policy;

import com.vellelia.myerp.common.RefParameter;

/**
 * 节点检测校验策略
 *
 */
public interface BaseNodeCheckPolicy {

    /**
     * 检查节点类型
     */
    public abstract boolean check(int nodeType, RefParameter<String> type);
}
