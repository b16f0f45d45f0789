/*
 * Represents one mode of grid mouse handling. init prepares the mode, and each mouse callback gets
 * the GridArea the event hit together with the AWT MouseEvent. IGridOptContext.setState switches
 * between such modes.
 */
package com.vellelia.myerp.billform.grid2;

import java.awt.event.MouseEvent;

import unnamed.GridArea;

public interface IGridState {
	
	public abstract void init();
	
	public abstract void mouseMoved(GridArea area, MouseEvent event);
	
	public abstract void mouseDragged(GridArea area, MouseEvent event);
	
	public abstract void mouseReleased(GridArea area, MouseEvent event);
	
	public abstract void mousePressed(GridArea area, MouseEvent event);
	
	public abstract void mouseClicked(GridArea area, MouseEvent event);
	
	public abstract void mouseExited(GridArea area, MouseEvent event);
	
	public abstract void mouseEntered(GridArea area, MouseEvent event);
}
