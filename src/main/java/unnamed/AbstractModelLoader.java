/*
 * Loads a stored diagram into a GraphModel in two passes. load casts the input to ModelKey,
 * downloads the diagram bytes by its diagramId, parses them as XML, and lets the factory from
 * createModel read the NodeCollection element into meta nodes. The first pass turns each meta node
 * into a FlowNode using the ElementShapeMapper registered under its type key in nodeHandlers. The
 * second pass finds both ends of every stored link in the graph and builds the connection with the
 * handler registered in linkHandlers. Subclasses fill both maps in the register methods, which the
 * constructor calls.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;
import com.vellelia.myerp.billmeta.dom.DomHelper;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.bpmbase.archiver.intf.IModelLoadImpl;
import com.vellelia.myerp.workflow.uiclient.designer.WorkFlowAction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractModelLoader implements IModelLoadImpl
{
	// 节点Handler注册集合
	public HashMap nodeHandlers = null;

	// 连接Handler注册集合
	public HashMap linkHandlers = null;

	/**
	 * Passed to every node and link handler when it creates a shape or a link element.
	 */
	private IElementClientSite clientSite = null;

	public AbstractModelLoader(IElementClientSite clientSite)
	{
		this.clientSite = clientSite;
		this.nodeHandlers = new HashMap();
		this.linkHandlers = new HashMap();

		// Called from this constructor once both maps exist. Per Java rules, a subclass override
		// runs before that subclass's own field initializers, so it should rely only on the two
		// maps.
		this.registerNodeHandlers();
		this.registerLinkHandlers();
	}

	/**
	 * 注册定义的节点Handler，必须由子类实现功能
	 */
	protected abstract void registerNodeHandlers();

	/**
	 * 注册定义的连接关系Handler，必须由子类实现功能
	 */
	protected abstract void registerLinkHandlers();

	protected abstract AbstractMetaFactory createModel();

	@Override
	public void load(Object input, GraphModel graph)
	{
		// 构建用于解析数据库模板文件的封装对象
		AbstractMetaFactory model = createModel();
		// 解析过程
		ModelKey key = (ModelKey) input;
		byte[] buffer = WorkFlowAction.downloadDiagramAction(App.getEnv(null), key.diagramId);

		// 解析数据库中保存的文本文件
		new XmlSerializer();
		ByteArrayInputStream stream = new ByteArrayInputStream(buffer);
		Document document = DomHelper.readDocumentFromStream(stream);
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// With no document or no NodeCollection element, loadChildren is skipped and the model
		// keeps only what createModel put in it.
		if (document != null)
		{
			// XML Document Root node
			Element docEl = document.getDocumentElement();

			Element chlMeta = DomHelper.getSingleChildNode(docEl, "NodeCollection");
			if (chlMeta != null)
			{
				// read nodes
				model.nodeContainer.loadChildren(model, document, chlMeta);
			}
		}

		// 将节点转化为界面节点对象
		Iterator iter = model.iterateNodes();
		while (iter.hasNext())
		{
			MetaControl node = (MetaControl) iter.next();
			String typeKey = node.getTypeKey();
			ElementShapeMapper h = (ElementShapeMapper) this.nodeHandlers.get(typeKey);
			FlowNode shape = h.createShape(this.clientSite);

			h.copyShapeProperties(shape, node);

			graph.addNode(shape);
		}

		// 设置节点之间的连接关系
		// 注意，这里有可能会出现进行某个关系设置时某个节点没有创建的情况，必须确保节点先创建
		iter = model.iterateNodes();
		while (iter.hasNext())
		{
			MetaControl node = (MetaControl) iter.next();
			if (node.links != null && !node.links.isEmpty())
			{
				// 在这里为节点与来源节点设置连接关系
				Iterator iterSource = node.links.iterator();
				while (iterSource.hasNext())
				{
					XmlTargetNode linkSource = (XmlTargetNode) iterSource.next();
					// 该Key表示连接关系的来源对象Key
					FlowNode from = graph.findNode(linkSource.targetNodeKey);
					// node表示所有节点，不管是连接关系或者是状态节点
					FlowNode to = graph.findNode(node.getKey());

					String typeKey = linkSource.getNodeType();

					// The handler is chosen by the link's stored node type. It creates the link
					// element for the pair, onStateChanged copies the stored link data into that
					// element, and graph.connect then adds it between the two nodes found in the
					// first pass.
					ExgraphElementBase h = (ExgraphElementBase) this.linkHandlers.get(typeKey);
					AbstractLinkElement linkModel = h.createElement(this.clientSite, to, from);
					h.onStateChanged(linkSource, linkModel);

					graph.connect(to, from, linkModel);
				}
			}
		}
	}
}
