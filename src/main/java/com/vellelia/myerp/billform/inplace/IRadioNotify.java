/*
 * Callback a radio-button editor uses to announce that its selection changed.
 */
package com.vellelia.myerp.billform.inplace;

/**
 * 单选框处理监听器
 */
public interface IRadioNotify {
    void fireSelectedChanged();
}
