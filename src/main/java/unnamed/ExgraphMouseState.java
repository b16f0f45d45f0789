/*
 * Idle mouse state for the graph editor. It gives hover feedback on moves. On a press, it uses the
 * handler's mode, the element under the pointer and the current selection to pick which
 * specialised state takes over. It stores that state in handler.currentState and forwards the same
 * press to it at once, so the new state starts from the event that chose it. The graph, mode, link
 * type, states and modify listener all live on the handler, which this class reads and updates.
 * Clicks, drags, enters, exits and releases are ignored here.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IOptState;
import com.vellelia.myerp.billform.exgraph.base.ILinkLine;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public final class ExgraphMouseState implements IOptState {
   private GraphMouseHandler2 handler = null;

   public ExgraphMouseState(GraphMouseHandler2 handler) {
      this.handler = handler;
   }

   @Override
   public final void mouseClicked(Object sender, MouseEvent e) {
   }

   @Override
   public final void mouseDragged(Object sender, MouseEvent e) {
   }

   @Override
   public final void mouseEntered(Object sender, MouseEvent e) {
   }

   @Override
   public final void mouseExited(Object sender, MouseEvent e) {
   }

   @Override
   public final void mouseMoved(Object sender, MouseEvent e) {
      this.updateCursor(e, e.getPoint());
      GraphModel model = this.handler.graph.getActiveModel();
      Point ePoint = e.getPoint();
      DiagramElement tmp = model.findAt(ePoint.x, ePoint.y);
      // The hover element is static and shared. The graph repaints only when the element under the
      // pointer changes, so moving within one element causes no repaint.
      if(DiagramElement.hoverElement != tmp) {
         if(tmp != null) {
            tmp.setHover();
         } else {
            DiagramElement.releaseHover();
         }

         this.handler.graph.repaint();
      }

   }

   private void updateCursor(MouseEvent e, Point mpt) {
      this.handler.graph.updateCursor(mpt, this.handler.mode);
   }

   @Override
   public final void mousePressed(Object sender, MouseEvent e) {
      this.handler.graph.requestFocusInWindow();
      // Mode 3 skips hit testing and hands the press straight to the label state.
      if(this.handler.mode == 3) {
         this.handler.currentState = this.handler.labelState;
         this.handler.labelState.mousePressed(sender, e);
      } else {
         GraphModel model = this.handler.graph.getActiveModel();
         Point pt = e.getPoint();
         DiagramElement element = model.findAt(pt.x, pt.y);
         // The selection from before this press is kept, so a press on the already-selected
         // element can be told apart from a press on a different one.
         DiagramElement item = model.selection;
         int modeState = this.handler.mode;
         switch(modeState) {
         case 0:
            // Ctrl held: toggle the element in the multi-selection
            if((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) > 0) {
               int toggleResult = this.handler.graph.getActiveModel().toggleSelect(element);
               // The result of toggleSelect sets the focus. 0 focuses the toggled element. 1
               // refocuses the last entry still in the multi-selection, or nothing if it is empty.
               // Any other result only repaints.
               if(toggleResult == 0) {
                  this.handler.graph.selectElement(element);
               } else if(toggleResult == 1) {
                  int count = this.handler.graph.getActiveModel().selected.size();
                  if(count > 0) {
                     this.handler.graph.selectElement((DiagramElement)this.handler.graph.getActiveModel().selected.get(count - 1));
                  } else {
                     this.handler.graph.selectElement(null);
                  }
               }

               this.handler.graph.repaint();
            } else if(element == null || item != element && element != null && !element.isSystemElement()) {
               this.handler.graph.getActiveModel().selected.clear();
               this.handler.graph.getActiveModel().toggleSelect(element);
               this.handler.graph.selectElement(element);
               this.handler.graph.repaint();
            }

            // The tracker's handles are placed in layer coordinates by adding the active layer's
            // offset; a node at (10,20) on a layer at (100,50) gets handles at (110,70).
            if(element != null && element.getPrimaryType() == 0) {
               int layerX = this.handler.graph.getActiveLayer().getX();
               int layerY = this.handler.graph.getActiveLayer().getY();
               this.handler.graph.getRectTracker().updateHandles(element.getX() + layerX, element.getY() + layerY, element.getWidth(), element.getHeight());
            }

            int hitArea = this.handler.graph.getHitArea(pt);
            DiagramElement selection = model.selection;
            if(selection != null) {
               if(selection.getPrimaryType() == 0) {
                  // For a node that is not resizable, every hit except 9 becomes 8, so grabbing
                  // its edges starts a link instead of a resize.
                  if(!((FlowNode)selection).isResizable() && hitArea != 9) {
                     hitArea = 8;
                  }

                  // Hit areas 0 to 7 go to the zoom state with the node and the area index, 8 to
                  // the link state, and 9 to the select state. Any other value goes to the edit
                  // state with no target.
                  switch(hitArea) {
                  case 0:
                  case 1:
                  case 2:
                  case 3:
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                     this.handler.currentState = this.handler.zoomState;
                     this.handler.zoomState.mousePressed(new ItemIndexPair((FlowNode)selection, hitArea), e);
                     break;
                  case 8:
                     this.handler.linkState.mousePressed(selection, e);
                     this.handler.currentState = this.handler.linkState;
                     break;
                  case 9:
                     // An icon element sets the handler's link type to its tag; any other element
                     // resets the link type to -1.
                     if(element instanceof IconElement) {
                        IconElement icon;
                        if((icon = (IconElement)element) != null) {
                           this.handler.linkType = icon.getTag();
                        }
                     } else {
                        this.handler.linkType = -1;
                     }

                     this.updateCursor(e, e.getPoint());
                     element.mouseLeave(null);
                     this.handler.graph.repaint();
                     this.handler.currentState = this.handler.selectState;
                     this.handler.selectState.mousePressed(selection, e);
                     break;
                  default:
                     this.handler.currentState = this.handler.editState;
                     this.handler.editState.mousePressed(null, e);
                  }
               } else if(selection.getPrimaryType() == 1) {
                  AbstractLinkElement linkElement = (AbstractLinkElement)selection;
                  ValueHolder holder;
                  // The hit test also fills the holder. Areas 0 and 1 start the resize state, area
                  // 2 starts the drag state with the link and the holder's value, and area 3
                  // applies a choice from the link's menu.
                  switch(linkElement.hitTestArea(pt.x, pt.y, holder = new ValueHolder())) {
                  case 0:
                  case 1:
                     this.handler.currentState = this.handler.resizeState;
                     this.handler.resizeState.mousePressed(linkElement, e);
                     break;
                  case 2:
                     this.handler.currentState = this.handler.dragState;
                     this.handler.dragState.mousePressed(new ValuePair(linkElement, holder.value), e);
                     break;
                  case 3:
                     IconElement2 menuIcon;
                     if(element instanceof IconElement2 && (menuIcon = (IconElement2)element) != null) {
                        ILinkLine line = null;
                        // The menu icon's anchor index picks the line class: 0 LinkLine, 1 and 2
                        // CurvedLinkLine, 3 and 4 ElbowLinkLine, 5 and 6 CuspLinkLine, 7
                        // CubicLinkLine. Within each pair, only the constructor argument (0 or 1)
                        // differs.
                        switch(menuIcon.anchorIndex) {
                        case 0:
                           line = new LinkLine();
                           break;
                        case 1:
                           line = new CurvedLinkLine(0);
                           break;
                        case 2:
                           line = new CurvedLinkLine(1);
                           break;
                        case 3:
                           line = new ElbowLinkLine(0);
                           break;
                        case 4:
                           line = new ElbowLinkLine(1);
                           break;
                        case 5:
                           line = new CuspLinkLine(0);
                           break;
                        case 6:
                           line = new CuspLinkLine(1);
                           break;
                        case 7:
                           line = new CubicLinkLine();
                        }

                        ((LinkElement)linkElement).setRootLine(line);
                        ((LinkElement)linkElement).calcAnchor();
                        // Once the new line is set and the anchors recalculated, the graph
                        // repaints and the listener is told the diagram was modified; then the
                        // menu is hidden.
                        this.handler.graph.repaint();
                        this.handler.graphListener.setModify(true);
                        ((LinkElement)linkElement).hideMenu();
                     }
                  }
               }
            } else {
               // If nothing is selected after the press, the edit state takes the press with no
               // target.
               this.handler.currentState = this.handler.editState;
               this.handler.editState.mousePressed(null, e);
            }
            break;
         case 1:
            // Mode 1 always starts a move, whatever is under the pointer. Mode 2 enters the select
            // state only over a type-0 element.
            this.handler.currentState = this.handler.moveState;
            this.handler.moveState.mousePressed(null, e);
            break;
         case 2:
            if(element != null && element.getPrimaryType() == 0) {
               this.handler.currentState = this.handler.selectState;
               this.handler.selectState.mousePressed(element, e);
            }
         }

      }
   }

   @Override
   public final void mouseReleased(Object sender, MouseEvent e) {
   }

   @Override
   public final void reset() {
   }

   @Override
   public final void rightMouseReleased(Object sender, MouseEvent e) {
      GraphModel model = this.handler.graph.getActiveModel();
      Point pt = e.getPoint();
      DiagramElement element = model.findAt(pt.x, pt.y);
      switch(this.handler.mode) {
      case 0:
         // A right-button release in mode 0 over a type-0 element switches the handler to mode 2
         // and starts the select state with that element. The case has no break, but the default
         // that follows is empty.
         if(element != null && element.getPrimaryType() == 0) {
            this.handler.setMode(2);
            this.handler.currentState = this.handler.selectState;
            this.handler.selectState.mousePressed(element, e);
         }
      default:
      }
   }

   @Override
   public final void resetRubber() {
   }
}
