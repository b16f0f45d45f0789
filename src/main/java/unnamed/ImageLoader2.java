/*
 * Looks up a class-path resource through the class loader of ImageLoader2, logging the path first,
 * and returns null when the resource is not found.
 */
package unnamed;

import com.vellelia.myerp.common.DebugUtil;

import java.io.Serializable;
import java.net.URL;

public class ImageLoader2 implements Serializable {
    public static URL getAppResource(String filepath) {
        DebugUtil.debug(">ImageLoader.getAppResource:"+filepath);
        
        ClassLoader classLoader = ImageLoader2.class.getClassLoader();
        URL url = classLoader.getResource(filepath);
        return url;
    }
}
