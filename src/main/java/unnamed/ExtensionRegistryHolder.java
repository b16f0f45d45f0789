package unnamed;

import com.vellelia.myerp.print2.jasper.extentions.ExtensionsRegistry;

public final class ExtensionRegistryHolder {
   private static Object lock = new Object();
   private static ExtensionsRegistry registry;
   private static final ThreadLocal threadRegistry = new InheritableThreadLocal();
   private static ExtensionsRegistry defaultRegistry;

   private static synchronized ExtensionsRegistry getSharedRegistry() {
      return registry;
   }

   /**
    * A registry bound to the current thread, and inherited by its child threads, wins over the
    * shared one, which starts as the default registry.
    */
   public static ExtensionsRegistry getRegistry() {
      ExtensionsRegistry current;
      return (current = (ExtensionsRegistry)threadRegistry.get()) == null ? getSharedRegistry() : current;
   }

   /**
    * Falls back to the shared lock object when the thread has no context class loader, so the
    * result is never null.
    */
   public static Object getContextLoader() {
      Object loader;
      return (loader = Thread.currentThread().getContextClassLoader()) == null ? lock : loader;
   }

   static {
      defaultRegistry = new DefaultRegistry();
      registry = defaultRegistry;
   }
}
