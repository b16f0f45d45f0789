package com.vellelia.myerp.billui;

/**
 * 标准按钮
 */
public interface IUIOptButton extends IUIOptComponent {
}
