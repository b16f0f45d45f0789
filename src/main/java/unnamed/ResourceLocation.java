/*
 * Pairs a resource URL with a class loader; both fields are final and set once.
 */
package unnamed;

import java.net.URL;

public final class ResourceLocation
{
  public final URL url;
  public final ClassLoader loader;
  
  public ResourceLocation(URL url, ClassLoader loader)
  {
    this.url = url;
    this.loader = loader;
  }
  
  
}
