package com.vellelia.myerp.billform.exgraph.tool;

import java.awt.event.MouseEvent;

/**
 * Single callback for a mouse release on a tool group.
 */
public interface IMouseEvent {
    /**
     * 
     * @param e 鼠标事件
     * @param defaultToolID 工具组的默认选项
     */
    void fireMouseReleased(MouseEvent e, int defaultToolID, String nameIgnore);
}
