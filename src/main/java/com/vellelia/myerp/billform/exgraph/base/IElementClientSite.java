/*
 * Host-side callback through which a diagram element requests a repaint.
 */
package com.vellelia.myerp.billform.exgraph.base;

public interface IElementClientSite {
    
    /**
     * 在临时绘图层(visual层)上，绘图
     */
    public void repaint();
}
