/*
 * Abstract Swing action base that gives subclasses a designer and a diagram element, both set once
 * at construction.
 */
package unnamed;

import javax.swing.AbstractAction;

public abstract class GraphAction extends AbstractAction {

  protected WorkFlowDesigner graph = null;
  
  protected DiagramElement controller = null;
  
  public GraphAction(WorkFlowDesigner graph, DiagramElement controller) {
    this.graph = graph;
    this.controller = controller;
  }
}
