/*
 * Supplies a drawing element with its SelectionHandles tracker and host AWT Component.
 */
package com.vellelia.myerp.billform.exgraph.base;

import java.awt.Component;

import unnamed.SelectionHandles;

public interface IElementDrawAspect {
    SelectionHandles getRectTracker();
    Component getComponent();
}
