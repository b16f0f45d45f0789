/*
 * Base class for drawable chart elements: it holds a selection state, which subclasses read in
 * paint to pick colours and frames, and a scale factor that subclasses multiply their model
 * coordinates by when drawing.
 */
package com.vellelia.myerp.workflow.uiclient.chart.elementui;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * AbstractUI 抽象图形界面类
 *
 */
public abstract class AbstractUI implements ScalableUI, Serializable {
	/**
	 * SelectionState UI附加选定状态
	 * 
	 */
	public enum SelectionState {
		/**
		 * 一般状态
		 */
		NORMAL,
		/**
		 * 已选定状态
		 */
		SELECTED,
		/**
		 * 附加选定
		 */
		ATTACH_SELECTED,
		/**
		 * 高光状态
		 */
		HILIGHT,
		/**
		 * 待办状态
		 */
		PROCESSING,
		/**
		 * 已办状态
		 */
		PROCESSED
	}

	/**
	 * Starts as NORMAL; the setter stores whatever it is given, null included.
	 */
	private SelectionState selectionState = SelectionState.NORMAL;

	/**
	 * 选定状态
	 * 
	 * @return 选定状态
	 */
	public SelectionState getSelectionState() {
		return selectionState;
	}

	/**
	 * 设置选定状态
	 * 
	 * @param state
	 */
	public void setSelectionState(SelectionState state) {
		this.selectionState = state;
	}

	protected float scale = 1.0f;

	public void setScaleFactor(float scaleFactor) {
		this.scale = scaleFactor;
	}

	public float getScaleFactor() {
		return this.scale;
	}

	/**
	 * 作画
	 * 
	 * @param g
	 */
	abstract public void paint(Graphics g);
}
