/*
 * Event queue that stamps the time of key presses and releases and of mouse presses, releases and
 * moves, and calls the listener for each of them before the normal dispatch.
 */
package com.vellelia.myerp.billui;

import com.vellelia.myerp.core.App;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * 事件队列钩子对象事件记录
 */
public class HookEventQueue extends EventQueue {

	private IHookEventListener listener = null;
	private long lastEventTime = -1;	
	
	public HookEventQueue(IHookEventListener listener) {
		super();
		this.listener = listener;
	}
	/**
	 * 扩展调度事件方法，除对原有事件类型的处理外，增加对过程中产生的事件类型设置调度时间
	 * 接口方法，参数为AWTEvent
	 */
	@Override
	protected void dispatchEvent(AWTEvent event) {
		// Returning here skips super.dispatchEvent, so in web-mid mode no event is dispatched,
		// whether hooked or not.
		if (App.isWebMid()) {
			return;
		}
		
		switch (event.getID()) {
		case KeyEvent.KEY_PRESSED:
		case KeyEvent.KEY_RELEASED:
		case MouseEvent.MOUSE_PRESSED:
		case MouseEvent.MOUSE_RELEASED:
		case MouseEvent.MOUSE_MOVED:
			lastEventTime = System.currentTimeMillis();
			if (this.listener != null) {
				this.listener.fireHookEvent();
			}
		default:
			break;
		}
		super.dispatchEvent(event);
	}
}
