/*
 * Keyboard handler for the graph panel. Escape resets the active layer's current state and
 * repaints; holding space puts the layer's grid into mode 3 with the grasp-off cursor, and
 * releasing space restores the grid's previousMode and the default cursor.
 */
package unnamed;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SpaceKeyHandler extends KeyAdapter {
   private ExGraphPanel owner;

   SpaceKeyHandler(ExGraphPanel panel) {
      this.owner = panel;
   }

   @Override
   public final void keyPressed(KeyEvent e) {
	   ElementSite activeLayer;
	   
      if (e.getKeyChar() == 27) {
          ElementSite layer = this.owner.activeLayer;
         layer.grid.currentState.reset();
         layer.grid.graph.repaint();
      } else if (e.getKeyChar() == ' ' && this.owner.activeLayer.grid.mode != 3) {
          (activeLayer = this.owner.activeLayer).grid.setMode(3);
         this.owner.setGraspOffCursor();
      }

   }

   @Override
   public final void keyReleased(KeyEvent e) {
      // Release restores previousMode even if the press did not change the mode.
      if (e.getKeyChar() == ' ') {
    	  ElementSite activeLayer;
    	  GraphMouseHandler2 grid;
         (grid = (activeLayer = this.owner.activeLayer).grid).setMode(grid.previousMode);
         this.owner.setDefaultCursor();
      }

   }
}
