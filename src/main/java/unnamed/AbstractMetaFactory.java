/*
 * Holds prototype meta nodes and meta links in two maps keyed by type name, and hands out copies
 * of them on request. The constructor creates the containers first and then calls initMetaNodes
 * and initMetaLinks. Those overrides therefore run before any subclass field initializer, so they
 * must fill the maps using only these inherited fields.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.bpmbase.meta.base.IMetaObjectFactory;

import java.util.HashMap;
import java.util.Iterator;

public abstract class AbstractMetaFactory implements IMetaObjectFactory
{
	public MetaNodeList		nodeContainer = null;
	public HashMap			metaNodeMap = null;
	public HashMap			metaLinkMap = null;
	
	public AbstractMetaFactory()
	{
		super();
		this.nodeContainer = new MetaNodeList();
		this.metaNodeMap = new HashMap();
		this.metaLinkMap = new HashMap();
		this.initMetaNodes();
		this.initMetaLinks();
	}
	
	protected abstract void initMetaNodes();
	protected abstract void initMetaLinks();
	
	public abstract String getFactoryName();

	public final Iterator iterateNodes()
	{
		return this.nodeContainer.nodes.iterator();
	}

	public MetaControl newMetaNode(String p_typeName)
	{
		// Returns the prototype's copy(), never the map entry itself; an unknown type name yields
		// null.
		MetaControl l_metaNode = (MetaControl)this.metaNodeMap.get(p_typeName);
		if (l_metaNode != null)
		{
			return l_metaNode.copy();
		}
		return null;
	}
	public XmlTargetNode newMetaLink(String p_typeName)
	{
		XmlTargetNode l_metaLink = (XmlTargetNode)this.metaLinkMap.get(p_typeName);
		if (l_metaLink != null)
		{
			return l_metaLink.copy();
		}
		return null;
	}
}
