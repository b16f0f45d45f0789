/*
 * A mutable holder that carries one untyped value in a public field.
 */
package com.vellelia.myerp.billform;

public class CtrlItem {
    public Object value;
}
