/*
 * Starts one docking drag per arming: the first drag on an armed listener whose dockable is
 * docking-enabled passes the current point to DockingUtil.beginDrag.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.Dockable;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

final class DockDragListener extends MouseMotionAdapter { 
 boolean dragArmed = true; 
 Dockable dockable; 

 private DockDragListener() { 
 } 
  
 @Override
 public void mouseDragged(MouseEvent e) { 
  if (!this.dragArmed || this.dockable == null  
    || !this.dockable.isDockingEnabled()) 
   return; 
  // Disarming first makes later drag events ignored until dragArmed is set true again.
  this.dragArmed = false; 
  DockingUtil.beginDrag(this.dockable, e.getPoint());  
 }  

 DockDragListener(byte b) { 
  this(); 
 } 
}
