/*
 * Saves a workflow graph. The constructor fills per-type node and link saver maps through subclass
 * hooks. save builds a fresh meta model and converts each element whose primary type is 0 through
 * the node saver registered for its secondary type. It then serializes the model to XML bytes,
 * stores them and writes the returned diagram id back into the key.
 */
package unnamed;

import com.vellelia.myerp.core.App;

import java.util.HashMap;
import java.util.Iterator;

public abstract class WorkflowDiagramSaver implements com.vellelia.myerp.uicontroldesign.bpmbase.archiver.general.ILinkSaveImplFactory,com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf.IModelSaveImpl {
	
	public HashMap nodeSavers = null;
	public HashMap linkSavers = null;

	
	public WorkflowDiagramSaver() {
		nodeSavers = new HashMap();
		linkSavers = new HashMap();
		// Called from the superclass constructor, so subclass overrides run before the subclass's
		// own field initializers; both maps are created first so the hooks can fill them.
		initNodeSavers();
		initLinkSavers();
	}
	
	protected abstract void initNodeSavers();
	protected abstract void initLinkSavers();
	protected abstract AbstractMetaFactory createModel();

		
	@Override
	public Object save(Object param,GraphModel model,Object result) {
		ModelKey key = (ModelKey) param;
		
		AbstractMetaFactory m = createModel();
		
		Iterator iter = model.nodes.iterator();
		while(iter.hasNext()) {
			DiagramElement element = (DiagramElement) iter.next();
			// Elements whose primary type is not 0 are skipped and are not written into the node
			// container.
			if(0 == element.getPrimaryType()) {
				int type = element.getSecondrayType();
				FlowNode fn = (FlowNode) element;
				// Looked up by boxed secondary type, so every node type present must have a
				// registered saver.
				AbstractNodeSaver saver = (AbstractNodeSaver) nodeSavers.get(type);
				MetaControl cell = saver.createSaveNode();
				saver.copyNodeTo(this,fn,cell);
				m.nodeContainer.nodes.add(cell);
			}
		}
		
		XmlSerializer xmls = new XmlSerializer();
		byte[] result1 = XmlSerializer.serializeToBytes(m);
		
		// The stored id replaces key.diagramId, so the key returned to the caller names the saved
		// diagram.
		key.diagramId = com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction.saveDiagramAction(App.getEnv(null),result1,2,key.diagramId,key.diagramKey,key.diagramName);
		
		return key;
	}
 
	
	
	@Override
	public AbstractLinkBuilder getLinkSaveImpl(int type) {
		// Looked up by boxed type; an unregistered type yields null.
		return (AbstractLinkBuilder) this.linkSavers.get(type);
	}
}
