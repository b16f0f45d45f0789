/*
 * Three fixed selection states. The constructor is private, so they are compared by identity.
 */
package com.vellelia.myerp.billform;

public class State {
	public static final State NOT_SELECTED = new State(); // 未被选中
	public static final State NOT_SELECTED_CHILD_SELECTED = new State(); // 未被选中，子节点选中
	public static final State SELECTED = new State(); // 被选中

	// 构造函数(禁止创建)。
	private State() {
	}
}
