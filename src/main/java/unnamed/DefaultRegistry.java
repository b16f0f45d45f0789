package unnamed;

import com.vellelia.myerp.print2.jasper.extentions.ExtensionsRegistry;
import com.vellelia.myerp.print2.jasper.extentions.ExtensionsRegistryFactory;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.WeakHashMap;

import net.sf.jasperreports.engine.JRPropertiesMap;

import org.apache.commons.logging.LogFactory;

/**
 * The registry in force when no other is bound. It finds every jasperreports_extension.properties
 * on the class path; each property net.sf.jasperreports.extension.registry.factory.ID names an
 * ExtensionsRegistryFactory, which builds registry ID from that file's properties. Extensions of
 * a type are collected from all registries, in the order found. The registries are built once per
 * context class loader. A file or factory that fails to load is logged and skipped.
 */
final class DefaultRegistry implements ExtensionsRegistry {
   static final String RESOURCE_NAME = "jasperreports_extension.properties";
   static final String FACTORY_PREFIX = "net.sf.jasperreports.extension.registry.factory.";

   private final Map registriesByLoader = new WeakHashMap();

   @Override
   public final List getExtensions(Class extensionType) {
      List result = new ArrayList();
      for (Iterator it = getRegistries().iterator(); it.hasNext();) {
         ExtensionsRegistry registry = (ExtensionsRegistry) it.next();
         try {
            List extensions = registry.getExtensions(extensionType);
            if (extensions != null) {
               result.addAll(extensions);
            }
         } catch (Throwable e) {
            LogFactory.getLog(DefaultRegistry.class).error("Error while loading extensions of " + extensionType, e);
         }
      }
      return result;
   }

   private List getRegistries() {
      Object key = ExtensionRegistryHolder.getContextLoader();
      synchronized (this.registriesByLoader) {
         List registries = (List) this.registriesByLoader.get(key);
         if (registries == null) {
            registries = loadRegistries();
            this.registriesByLoader.put(key, registries);
         }
         return registries;
      }
   }

   private static List loadRegistries() {
      List registries = new ArrayList();
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null) {
         loader = DefaultRegistry.class.getClassLoader();
      }
      try {
         for (Enumeration urls = loader.getResources(RESOURCE_NAME); urls.hasMoreElements();) {
            URL url = (URL) urls.nextElement();
            Properties properties = new Properties();
            try (InputStream in = url.openStream()) {
               properties.load(in);
            }
            JRPropertiesMap propertiesMap = new JRPropertiesMap();
            for (Iterator names = properties.stringPropertyNames().iterator(); names.hasNext();) {
               String name = (String) names.next();
               propertiesMap.setProperty(name, properties.getProperty(name));
            }
            for (Iterator names = properties.stringPropertyNames().iterator(); names.hasNext();) {
               String name = (String) names.next();
               if (!name.startsWith(FACTORY_PREFIX)) {
                  continue;
               }
               String registryId = name.substring(FACTORY_PREFIX.length());
               try {
                  Class factoryClass = Class.forName(properties.getProperty(name).trim(), true, loader);
                  ExtensionsRegistryFactory factory = (ExtensionsRegistryFactory) factoryClass.getDeclaredConstructor().newInstance();
                  ExtensionsRegistry registry = factory.createRegistry(registryId, propertiesMap);
                  if (registry != null) {
                     registries.add(registry);
                  }
               } catch (Throwable e) {
                  LogFactory.getLog(DefaultRegistry.class).error("Error instantiating extensions registry " + registryId + " from " + url, e);
               }
            }
         }
      } catch (Throwable e) {
         LogFactory.getLog(DefaultRegistry.class).error("Error reading " + RESOURCE_NAME, e);
      }
      return registries;
   }
}
