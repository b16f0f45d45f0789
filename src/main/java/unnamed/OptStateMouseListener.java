/*
 * Dispatches every Swing mouse event of a diagram panel to the current IOptState, always with a
 * null option. The states are built once with this listener as their owner, and it starts in the
 * select state. States switch by assigning the public currentState field.
 */
package unnamed;

import com.vellelia.myerp.datamap.designer.state.IOptState;

import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

public final class OptStateMouseListener implements MouseInputListener{
	public IOptState currentState = null;
	
	public IOptState selectState = null;
	
	public IOptState drawState = null;
	
	public IOptState linkState = null;
	
	public IOptState resizeState = null;
	
	public IOptState dragState = null;
	
	public IOptState rotateState = null;
	
	public DiagramPanel host = null;
	
	public int activeIndex = 0;
	
	/**
	 * 构造器
	 * @param host
	 */
	public OptStateMouseListener(DiagramPanel host) {
		this.host = host;
		// The field names and state classes do not line up one to one; for example, resizeState
		// holds a LinkDrawState. Code that switches by field gets the class assigned on these
		// lines.
		this.selectState = new DesignerMouseState(this);
		this.drawState = new RubberBandMoveState(this);
		this.linkState = new FieldDragState(this);
		this.resizeState = new LinkDrawState(this);
		this.dragState = new EntityResizeState(this);
		this.rotateState = new LinkDragState(this);
		// 初始状态
		this.currentState = this.selectState;
	}

	public final void mouseClicked(MouseEvent evt) {
		this.currentState.mouseClicked(null, evt);
	}

	public final void mouseEntered(MouseEvent evt) {
		this.currentState.mouseEntered(null, evt);
	}

	public final void mouseExited(MouseEvent evt) {
		this.currentState.mouseExited(null, evt);
	}
	
	public final void mousePressed(MouseEvent event) {
		// Any open in-place editor is removed and the panel repainted before the state sees the
		// press.
		host.removeEditor();
		host.repaint();
		this.currentState.mousePressed(null, event);		
	}

	public final void mouseReleased(MouseEvent evt) {
		this.currentState.mouseReleased(null, evt);
	}
	
	public final void mouseDragged(MouseEvent event) {	
		this.currentState.mouseDragged(null, event);
	}

	public final void mouseMoved(MouseEvent evt) {
		this.currentState.mouseMoved(null, evt);
	}
}
