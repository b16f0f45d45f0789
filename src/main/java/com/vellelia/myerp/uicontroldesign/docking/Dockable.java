package com.vellelia.myerp.uicontroldesign.docking;

import java.awt.Component;

/**
 * 可停靠接口。
 * <p>
 * 如果一个类希望在 StackedLayout 中
 * 作为 Dockable 存在，则需要实现此接口。
 * <p>
 * 一些方法需要 Dockable 被  Java Swing 实现，
 * 一些组件需要注意 Dockable 中的事件
 * 而不是正常操作激活之。
 * 
 */
public interface Dockable
{
    /** 
     *  获得当前 Dockable 的拖曳发起类。具体
     *  的停靠组件是拖曳发起的唯一符。
     *  <p>
     *  组件可以将它自身移动到新的
     *  StackedContainer
     *  中，同时仍然允许旧的
     *  StackedContainer
     *  接受更多的未处理的拖放行为。
     *  因此，当组件在不同的容器中移动，
     *  使用initiator 作为停靠组件
     *  的监听器。由于 initiator
     *  是停靠组件，DockingWindowAdapter
     * 和 DragWindowAdapter 仍然实现正常工作。
     */
     Component getInitiator();

    /**
     * 获得停靠操作时所控制的组件。
     * 一个控制组件是停靠操作最底层的
     * 容器。
     * <p>
     * 此组件需要提供停靠所需要的图形效果。
     */
     Component getDockable();

    /**
     * 设置是否可以进行停靠操作。
     */
     void setDockingEnabled(boolean dockingEnabled);

    /**
     * 是否可以进行停靠操作。
     */
     boolean isDockingEnabled();

    /**
     * 设置如果组件为图形标签，
     * 是否可以将其分割成两部分。
     */
     void setDockedLayoutResizable(boolean dockedLayoutResizable);

    /**
     * 如果组件为图形，其是否可以被分割成两部分。
     */
     boolean isDockedLayoutResizable();

    /**
     * 当拖曳过程中，鼠标消息是否应该
     * 拒绝传递到其他组件。
     */
     boolean mouseMotionListenersBlockedWhileDragging();

    /**
     * 一个图形集合提供类。当鼠标位于当前
     * 组件时，该对象返回判断拖曳位置的图形。
     */
     CursorProvider getCursorProvider();

    /**
     * 当一个组件确认停靠操作时，会发送此事件。
     */
     void dockingCompleted();

    /**
     * 停靠事件被取消时，会发送此事件。
     */
     void dockingCanceled();

    /**
     * 获取停靠描述。
     * 这些将会在外部停靠组件进行绑定。
     * 停靠规则就是停靠在相同 ID 下面。
     */
     String getDockableDesc();
    
    /**
     * 设置停靠描述。这些将会在外部停靠组件进行绑定。停靠规则就是停靠在相同 ID 下面。
     * @param desc   表现停靠规则的字符串
     */
     void setDockableDesc(String desc);
     
    /**
     * 判断当前组件是否为编辑器组件
     */
     boolean isEditorForm();
}
