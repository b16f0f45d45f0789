/*
 * A canvas node with three optional links: left as its incoming link, right and bottom as outgoing
 * ones. Each paint routes one rubber band per link and then paints all three. routeEdge hides a
 * band when either end is missing; otherwise it picks anchor sides from the angle between the two
 * node locations. collectEdges gathers the bands left visible by the last routing. duplicate and
 * attachTo copy the link and caption fields between connectors.
 */
package unnamed;

import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;

public final class ConnectorNode extends CanvasNode {

    /**
     * The angle of the node's diagonal from the horizontal, which splits directions into four
     * sectors so a band leaves through the side facing the other node; for example, a node 40 wide
     * and 20 high gives about 0.46 rad.
     */
    private static double diagonalAngle = Math.atan2(CanvasNode.nodeSize.height, CanvasNode.nodeSize.width);

    protected String caption ;
    
    protected Boolean enabled = true ;
    
    protected FormItemCategory leftLink ;

    protected FormItemCategory rightLink ;

    protected FormItemCategory bottomLink ;

    protected boolean selected2 = false ;

    // left edge
    private RubberBand leftEdge = new RubberBand(1, this) ;

    // right edge
    private RubberBand rightEdge  = new RubberBand (2, this);

    // bottom edge
    private RubberBand bottomEdge  = new RubberBand (3, this);

    // refresh edges
           private static void  routeEdge(CanvasNode fromNode, CanvasNode toNode, RubberBand band){
                  // make its own rubberband visible
                  if(fromNode != null && toNode !=null){
                        band.visible = true ;

                        Point startPt = band.startPoint ;
                        Point endPt  = band.endPoint ;

                        // Screen y grows downward, so a positive angle points below fromNode; for
                        // example, toNode 100 to the right and 10 below gives about 0.1 rad, which
                        // is under diagonalAngle, so the third branch pairs anchor 2 of fromNode
                        // with anchor 0 of toNode.
                        double angle =  Math.atan2(toNode.location.y - fromNode.location.y, toNode.location.x - fromNode.location.x) ;

                        // atan2 returns values in (-π, π], so the sector around ±π needs both a
                        // test near +π and one near -π.
                        if(angle >= Math.PI - diagonalAngle || angle < diagonalAngle - Math.PI){
                                 GraphicsUtil.locateAnchor(startPt, 0, fromNode) ;
                                 GraphicsUtil.locateAnchor(endPt, 2, toNode) ;
                        }
                        else if (angle < -diagonalAngle) {
                                    GraphicsUtil.locateAnchor(startPt, 1, fromNode) ;
                                    GraphicsUtil.locateAnchor(endPt, 3, toNode) ;
                        }
                        else if (angle < diagonalAngle) {
                                    GraphicsUtil.locateAnchor(startPt, 2, fromNode) ;
                                    GraphicsUtil.locateAnchor(endPt, 0, toNode) ;
                        }
		    else {
                                    GraphicsUtil.locateAnchor(startPt, 3, fromNode) ;
                                    GraphicsUtil.locateAnchor(endPt, 1, toNode) ;
                                }
		   }
                  else
                       band.visible = false ;
           }

    // constructor with label & icon
    public ConnectorNode(String label, Point location, String elemKey){
        super(label, location,elemKey);
        this.icon = this.pressedIcon ;
    }

    // paint its band aside, shape defined by parent class
    @Override
    final public void paint(Graphics g) {

        //paint element first
        super.paint(g);

        // route in-edge
        routeEdge(this.leftLink, this, this.leftEdge);

        // route out-edge
        routeEdge(this, this.rightLink, this.rightEdge);

        // route out-edge
        routeEdge(this, this.bottomLink, this.bottomEdge);

        // paint in-edge
        this.leftEdge.paintRubberBand(g);

        // paint out-edge
        this.rightEdge.paintRubberBand(g);

        // paint out-edge
        this.bottomEdge.paintRubberBand(g);

        }

    // create a shallow copy
    @Override
    final public CanvasNode duplicate(){

       // Links and caption are shared references, so the copy connects to the same categories as
       // the original.
       ConnectorNode newNode = new ConnectorNode(this.text, this.location, this.hint);

       newNode.icon = this.icon ;
       
       newNode.enabled = this.enabled ;
      
       newNode.caption = this.caption ;
       
       newNode.rightLink = this.rightLink ;

       newNode.bottomLink = this.bottomLink ;

       newNode.leftLink = this.leftLink ;

       return newNode ;

    }

    @Override
    final public void attachTo(CanvasNode node) {

       // The cast runs first, so a node that is not a ConnectorNode fails with ClassCastException
       // before any field of this node changes.
       ConnectorNode fromNode = (ConnectorNode) node ;
        
       this.text = node.text ;

       this.hint = node.hint ;

       this.leftLink = fromNode.leftLink ;

       this.rightLink = fromNode.rightLink ;

       this.bottomLink = fromNode.bottomLink ;
        
       this.caption= fromNode.caption ; 

       this.enabled = fromNode.enabled ;

    }

    // collect edges used by its own paint
     public final void collectEdges(ArrayList edges){

           // Only bands that the most recent routeEdge calls left visible are added, so the list
           // reflects the last paint.
           if(this.leftEdge.visible)
             edges.add(this.leftEdge) ;

           if(this.rightEdge.visible)
             edges.add(this.rightEdge) ;

           if(this.bottomEdge.visible)
             edges.add(this.bottomEdge) ;
         }

  }
