/*
 * Fills the inherited node-saver and link-saver tables from fixed arrays that pair integer keys
 * with new handler instances. It also supplies a BpmComponentRegistry as the model object.
 */
package unnamed;

public final class HandlerRegistryImpl extends WorkflowDiagramSaver
{
   /** 初始化节点保存器。 */
   protected final void initNodeSavers()
   {
      // Each row pairs an integer key with a new saver. The cast below throws ClassCastException
      // if a row's second element is not an AbstractNodeSaver.
      Object[][] cfg =
      {
            {Integer.valueOf(17), new PackageSubDiagramSaver()},
            {Integer.valueOf(34), new BillLinkSaveImpl()},
            {Integer.valueOf(15), new RendererProvider()},
            {Integer.valueOf(16), new DefaultProcessorProvider()},
            { Integer.valueOf(36), new LinkSaveHandler() }
      };
      for (Object[] temp : cfg)
      {
         Integer key             = (Integer)temp[0];
         AbstractNodeSaver value = (AbstractNodeSaver)temp[1];
         this.nodeSavers.put(key, value);
      }
   }
   
   /** 初始化连接线保存器。 */
   protected final void initLinkSavers()
   {
      // Link savers use keys 0 and 3. Each value must be an AbstractLinkBuilder, or the cast below
      // throws.
      Object[][] cfg =
      {
            {Integer.valueOf(0), new ExpressionEditorFactory()},
            {Integer.valueOf(3), new MapRelationKeyHandler()}
      };
      for (Object[] temp : cfg)
      {
         Integer key            = (Integer)temp[0];
         AbstractLinkBuilder value       = (AbstractLinkBuilder)temp[1];
         this.linkSavers.put(key, value);
      }
   }

   /** 创建模型对象。
    * @return 模型对象。
    */
   protected final AbstractMetaFactory createModel()
   {
      // Returns a new registry on each call; no instance is cached here.
      return new BpmComponentRegistry();
   }
}
