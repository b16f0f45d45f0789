/*
 * Text field that serves as an IHostComponent. Up and down arrow keys go to an attached
 * NonFocusableList and never reach the field's own bindings, while every other key takes the
 * normal Swing path. It also stores its top parent, a grid flag and an ignore-focus flag for
 * callers to query. It keeps settingText false for exactly the span of a setText call. Caption and
 * error setters are no-ops, and release drops the top-parent reference.
 */
package unnamed;

import com.vellelia.myerp.billform.intf.IHostComponent;
import com.vellelia.myerp.ui.override.JYIGOTextField;

import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * 单据表单其中的一个容器的宿主, 它可以将键盘事件转发
 */
public final class HostTextField extends JYIGOTextField implements IHostComponent{
    /** 是否将是String Grid的宿主. */
    private boolean forGrid = false; 
    /** 键盘消息的传递者. */
    public NonFocusableList keyHandler = null;
    
    private JComponent topParent = null;
    /**
     * Public and true by default; it drops to false only while setText is running.
     */
    public boolean settingText = true;

    /**
     * Only written by setShouldIgnoreFocus and read by shouldIgnoreFocus; nothing else in this
     * class consults it.
     */
    private boolean ignoreFocus = false;

	public HostTextField(JComponent topParent, boolean pIsForGrid) {
        this.topParent = topParent;
        this.forGrid = pIsForGrid;
    }
    
    /** 将消息进行转发
     */
    @Override
    public final boolean processKeyBindingHost(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // Routes the host call into the overridden processKeyBinding, so forwarded arrow keys are
        // redirected exactly like keys delivered directly.
        return this.processKeyBinding(ks, e, condition, pressed);
    }
    
    @Override
    public final boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
    	// Tests only the key code, so both press and release of an arrow are diverted; with no
    	// keyHandler they return false and skip super.
    	if((e.getKeyCode() == KeyEvent.VK_UP) || (e.getKeyCode() == KeyEvent.VK_DOWN)){
    		if(this.keyHandler != null) {
    			return this.keyHandler.dispatchKeyBinding(ks, e, condition, pressed);
    		} else {
    			return false;
    		}
        }
    	
    	return super.processKeyBinding(ks, e, condition, pressed);
    }
    
    @Override
    public final void setText(String t){
        // Cleared around super.setText so any document events fired during it observe settingText
        // as false.
        this.settingText = false;
        super.setText(t);
        this.settingText = true;
    }
    
	@Override
	public final JComponent getTopParent() {
		return this.topParent;
	}
	
	@Override
	public final boolean isForGrid() {
        return this.forGrid;
    }
    
	@Override
    public final void selectAllContext() {
    }
    
    @Override
    public final void setError(String t) {
        
    }
    
    @Override
	public final void setShouldIgnoreFocus(boolean value){
    	this.ignoreFocus = value;
    }
    
    @Override
	public final boolean shouldIgnoreFocus(){
    	return this.ignoreFocus;
    }
    
    @Override
    public final JComponent toFocusComponent() {
        return this;
    }
    
    @Override
    public final JComponent toHostComponent() {
        return this;
    }

	@Override
	public final void release() {
		// After release, getTopParent returns null.
		this.topParent = null;
	}

	@Override
	public final boolean isContainer() {
		return false;
	}

	@Override
	public final void setEditorEnable(boolean b) {
		// Maps editor enablement to editability only; the field itself stays enabled.
		super.setEditable(b);
	}

	@Override
	public final void setEditorCaption(String pCaption) {
		//普通的TextField没有caption.
	}

    
   
}
