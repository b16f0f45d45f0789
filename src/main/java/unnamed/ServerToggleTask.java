/*
 * Runnable that starts an embedded Jetty server for the owner on its first run and restarts the
 * same server on later runs, then initializes the web bill viewer container. The server is created
 * only once and kept on the owner, so every run after the first reuses its handler.
 */
package unnamed;

import com.vellelia.myerp.mid.web.billui.WebBillViewerContainer;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.io.File;

import org.mortbay.jetty.Server;
import org.mortbay.jetty.webapp.WebAppContext;

final class ServerToggleTask implements Runnable {
    private MainApplet owner;

    ServerToggleTask(MainApplet owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        try {
            if (this.owner.jettyServer == null) {
                String appPath = DesignerUtil.getAppPath();
                // Both paths derive from the canonical application path: web.xml is looked up one
                // directory above it, and the resource base is two directories above it.
                String canonicalPath = new File(appPath).getCanonicalPath();
                this.owner.jettyServer = new Server(7777);
                WebAppContext context;
                (context = new WebAppContext()).setDescriptor(canonicalPath + File.separator + ".." + File.separator + "web.xml");
                context.setResourceBase(canonicalPath + File.separator + ".." + File.separator + ".." + File.separator);
                context.setContextPath("/YigoCAD");
                // Parent loader priority makes the web app resolve classes through the parent
                // class loader first.
                context.setParentLoaderPriority(true);
                this.owner.jettyServer.setHandler(context);
            } else {
                // An existing server is stopped here and then started again by the shared start
                // call below.
                this.owner.jettyServer.stop();
            }

            this.owner.jettyServer.start();
            WebBillViewerContainer.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }
}
