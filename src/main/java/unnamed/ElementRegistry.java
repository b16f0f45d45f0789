/*
 * Registers the handler objects used to load a diagram model. Node types Package, Form, HSwimline,
 * VSwimline and TextArea, and link types Link and MapTransition, are each stored in an inherited
 * map under their type string, and createModel supplies the component registry.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.base.IElementClientSite;

public final class ElementRegistry extends AbstractModelLoader
{
    public ElementRegistry(IElementClientSite client)
    {
        super(client);
    }

    //
    // 增加节点处理对象
    //
    @Override
    protected final void registerNodeHandlers()
    {
        Object handlers[][] = {
        		// 子流程处理
                {"Package", new PackageSubDiagramHandler()},
                {"Form", new ExgraphElementFactory()},
                // 横向分区处理
                {"HSwimline", new ClientElementFactory()}, 
                // 纵向分区处理
                {"VSwimline", new ElementClientFactory()}, 
                // 文本框处理
                {"TextArea", new ElementStateCopier()},
                };
        
        for (Object[] handler : handlers)
        {
            String type = (String)handler[0];
            // Every node handler in the table must be an ElementShapeMapper, or this cast throws
            // ClassCastException during registration.
            ElementShapeMapper ElementShapeMapper = (ElementShapeMapper)handler[1];
            
            this.nodeHandlers.put(type, ElementShapeMapper);
        }
    }

    //
    // 增加连接线处理对象
    //
    @Override
    protected final void registerLinkHandlers()
    {
        Object handlers[][] = {
        		// 普通连接线处理
                {"Link", new EdgeFactory()}, 
                // 流程映射处理
                {"MapTransition", new MapRelationLinkFactory()}, 
        };
       
        for (Object[] handler : handlers)
        {
            String type = (String)handler[0];
            // Link handlers must likewise be ExgraphElementBase instances.
            ExgraphElementBase elementFactory = (ExgraphElementBase)handler[1];

            this.linkHandlers.put(type, elementFactory);
        }

    }

    //
    // 创建流程模型注册类
    //
    @Override
    protected final AbstractMetaFactory createModel()
    {
        // A new registry object is created on each call.
        return new BpmComponentRegistry();
    }
    
}
