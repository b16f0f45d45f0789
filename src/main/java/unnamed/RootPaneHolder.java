/*
 * Maps each top-level Swing container to one holder in a static HashMap, reached by walking up the
 * parent chain from any component inside it. Holders for windows leave the map when the window
 * fires windowClosed, while applet holders stay. The pane accessors dispatch on the four container
 * types that forComponent accepts.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JWindow;

/**
 * Keeps one holder per top-level Swing container and gives access to
 * its content pane and glass pane.
 */
public final class RootPaneHolder {

    /**
     * PALETTE_LAYER minus 10, which is 90 with the standard Swing layer of 100, a layer just below
     * the palette layer.
     */
    private static Integer paletteLayerOffset = new Integer(JLayeredPane.PALETTE_LAYER.intValue() - 10);

    /**
     * Keyed by the container object and shared by every caller in the JVM.
     */
    private static final HashMap holders = new HashMap();
    private Component rootWindow;

    /**
     * Returns the holder for the top-level container of the supplied component,
     * creating it on first use.
     *
     * @param   component any component inside a JFrame, JApplet, JWindow or JDialog
     * @return  the holder, or null if the component is null or has no such container
     */
    public static RootPaneHolder forComponent(Component component) {
        if (component == null) {
            return null;
        }

        Component p = null;
        // A window container passed directly is its own root; otherwise the parents are searched,
        // and the loop ends with null when none qualifies, which the check below turns into a null
        // result.
        if (isWindowContainer(component)) {
            p = component;
        } else {
            Container parent = component.getParent();
            while ((parent != null) && (!isWindowContainer(parent))) {
                parent = parent.getParent();
            }
            p = parent;
        }

        if (!isWindowContainer(p)) {
            return null;
        }

        RootPaneHolder holder = (RootPaneHolder)holders.get(p);
        if (holder == null) {
            holder = new RootPaneHolder(p);
            holders.put(p, holder);
            // JApplet is not a Window, so an applet's holder gets no close listener and stays in
            // the map.
            if (p instanceof Window) {
                removeOnClose((Window) p);
            }
        }

        if (holder.rootWindow != p) {
            holder.rootWindow = p;
        }

        return holder;
    }

    private static boolean isWindowContainer(Component p) {
        return (p instanceof JFrame || p instanceof JApplet || p instanceof JWindow || p instanceof JDialog);
    }

    /**
     * Drops the holder of the window once the window has been disposed.
     */
    private static void removeOnClose(final Window w) {
        w.addWindowListener(new WindowAdapter() {
            // windowClosed fires after the window is disposed, so merely hiding a window keeps its
            // holder.
            public void windowClosed(WindowEvent e) {
                holders.remove(w);
                // The listener removes itself so the closed window holds no reference to it.
                w.removeWindowListener(this);
            }
        });
    }

    private RootPaneHolder(Component rootWindow) {
        this.rootWindow = rootWindow;
    }

    /**
     * The null branch is not reached for holders from forComponent, since only the four accepted
     * types are ever stored.
     */
    public final Container getContentPane2() {
        if (rootWindow instanceof JFrame) {
            return ((JFrame) rootWindow).getContentPane();
        } else if (rootWindow instanceof JApplet) {
            return ((JApplet) rootWindow).getContentPane();
        } else if (rootWindow instanceof JWindow) {
            return ((JWindow) rootWindow).getContentPane();
        } else if (rootWindow instanceof JDialog) {
            return ((JDialog) rootWindow).getContentPane();
        } else {
            return null;
        }
    }

    public final Component getGlassPane2() {
        if (rootWindow instanceof JFrame) {
            return ((JFrame) rootWindow).getGlassPane();
        } else if (rootWindow instanceof JApplet) {
            return ((JApplet) rootWindow).getGlassPane();
        } else if (rootWindow instanceof JWindow) {
            return ((JWindow) rootWindow).getGlassPane();
        } else if (rootWindow instanceof JDialog) {
            return ((JDialog) rootWindow).getGlassPane();
        } else {
            return null;
        }
    }

    public final Component getRootComponent() {
        return rootWindow;
    }

    /**
     * Other container types are left unchanged; Swing's setGlassPane throws when given null.
     */
    public final void setGlassPane2(Component c) {
        if (rootWindow instanceof JFrame) {
            ((JFrame) rootWindow).setGlassPane(c);
        } else if (rootWindow instanceof JApplet) {
            ((JApplet) rootWindow).setGlassPane(c);
        } else if (rootWindow instanceof JWindow) {
            ((JWindow) rootWindow).setGlassPane(c);
        } else if (rootWindow instanceof JDialog) {
            ((JDialog) rootWindow).setGlassPane(c);
        }
    }

}
