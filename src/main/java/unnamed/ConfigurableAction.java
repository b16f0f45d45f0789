/*
 * Swing action base that keeps the designer pane, diagram element and value it is built with, for
 * subclasses to use.
 */
package unnamed;

import javax.swing.AbstractAction;

public abstract class ConfigurableAction extends AbstractAction {
	protected BpmDesignerPane owner = null ;
	protected DiagramElement handler = null ;
	protected Object value = null ;
	
	public ConfigurableAction(BpmDesignerPane owner,DiagramElement handler,Object value){
		this.owner = owner ;
		this.handler = handler ;
		this.value = value ;
	}
	
}
