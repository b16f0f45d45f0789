/*
 * Keeps four window layouts as XML strings, one per perspective index 0 to 3, named by
 * perspectiveNames and backed by the entry at the same index in defaultLayouts. Each layout is
 * read from a ".perspective.<name>" file in the config folder, with the default used when the file
 * is missing, unreadable or empty. select swaps the host's docking layout, saving the outgoing one
 * first, and then passes the new index to the listeners; saveAll writes all four back to their
 * files.
 */
package unnamed;

import com.vellelia.myerp.common.io.FilePathIngoreCase;
import com.vellelia.myerp.common.io.FileUtil;
import com.vellelia.myerp.core.App;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public final class PerspectiveManager2 {

	/**
	 * The order fixes each perspective's index; index 0 is the one isRunning reports as running.
	 */
	private static String[] perspectiveNames = { "run", "design", "debug", "webrun" };
	/**
	 * Parallel to perspectiveNames; used when a saved layout is absent or fails to load.
	 */
	private static final String[] defaultLayouts = {"<perspective isEditorArea='false'><splitPane orientation='HORIZONTAL' width='800' height='600' dividerLocation='200' leftIsMinimized='false' rightIsMinimized= 'false' lastSize=''><leftComponent isEditorArea='false'><tabbedPane isEditorArea='false' status='0' isMaximized='false'><tab command='YIGODesigner_RunAllMenu' isSelected='false'/></tabbedPane></leftComponent><rightComponent isEditorArea='true'><tabbedPane isEditorArea='true' status='2' isMaximized='false'></tabbedPane></rightComponent></splitPane></perspective>","<perspective isEditorArea='false'><splitPane orientation='HORIZONTAL' width='800' height='600' dividerLocation='200' leftIsMinimized='false' rightIsMinimized= 'false' lastSize=''><leftComponent isEditorArea='false'><tabbedPane isEditorArea='false' status='0' isMaximized='false'><tab command='YIGODesigner_DesignAllMenu' isSelected='true'/><tab command='YIGODesigner_RunAllMenu' isSelected='false'/><tab command='' isSelected='false'/></tabbedPane></leftComponent><rightComponent isEditorArea='true'><tabbedPane isEditorArea='true' status='2' isMaximized='false'></tabbedPane></rightComponent></splitPane></perspective>","<perspective isEditorArea='false'><splitPane dividerLocation='475' height='613' lastSize='null' leftIsMinimized='false' orientation='VERTICAL' rightIsMinimized='false' width='1136'><leftComponent isEditorArea='false'><splitPane dividerLocation='720' height='475' lastSize='null' leftIsMinimized='false' orientation='HORIZONTAL' rightIsMinimized='false' width='992'><leftComponent isEditorArea='false'><splitPane dividerLocation='183' height='475' lastSize='null' leftIsMinimized='false' orientation='HORIZONTAL' rightIsMinimized='false' width='716'><leftComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='0'><tab command='DebugThreadViewer' isSelected='false'/><tab command='YIGODesigner_RunAllMenu' isSelected='true'/></tabbedPane></leftComponent><rightComponent isEditorArea='true'><tabbedPane isEditorArea='true' isMaximized='false' status='1'/></rightComponent></splitPane></leftComponent><rightComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='2'><tab command='ExpressionDebugger' isSelected='true'/><tab command='BreakPointViewer' isSelected='false'/><tab command='ExpDisplayViewer' isSelected='false'/><tab command='VariableViewer' isSelected='false'/><tab command='ConsoleViewer' isSelected='false'/></tabbedPane></rightComponent></splitPane></leftComponent><rightComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='2'><tab command='ConsoleViewer' isSelected='true'/></tabbedPane></rightComponent></splitPane></perspective>","<perspective isEditorArea='false'><splitPane dividerLocation='475' height='613' lastSize='null' leftIsMinimized='false' orientation='VERTICAL' rightIsMinimized='false' width='1136'><leftComponent isEditorArea='false'><splitPane dividerLocation='720' height='475' lastSize='null' leftIsMinimized='false' orientation='HORIZONTAL' rightIsMinimized='false' width='992'><leftComponent isEditorArea='false'><splitPane dividerLocation='183' height='475' lastSize='null' leftIsMinimized='false' orientation='HORIZONTAL' rightIsMinimized='false' width='716'><leftComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='0'><tab command='DebugThreadViewer' isSelected='false'/><tab command='YIGODesigner_RunAllMenu' isSelected='true'/></tabbedPane></leftComponent><rightComponent isEditorArea='true'><tabbedPane isEditorArea='true' isMaximized='false' status='1'/></rightComponent></splitPane></leftComponent><rightComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='2'><tab command='ExpressionDebugger' isSelected='true'/><tab command='BreakPointViewer' isSelected='false'/><tab command='ExpDisplayViewer' isSelected='false'/><tab command='VariableViewer' isSelected='false'/><tab command='ConsoleViewer' isSelected='false'/></tabbedPane></rightComponent></splitPane></leftComponent><rightComponent isEditorArea='false'><tabbedPane isEditorArea='false' isMaximized='false' status='2'><tab command='ConsoleViewer' isSelected='true'/></tabbedPane></rightComponent></splitPane></perspective>"};
	private final PerspectiveManager host;
	/**
	 * -1 means no perspective is shown yet, so nothing is captured on the first select and saveAll
	 * does nothing.
	 */
	private int selectedIndex = -1;
	/**
	 * Current in-memory layout for each index; only the selected one can lag behind the screen
	 * until select or saveAll captures it from the host.
	 */
	private String[] layouts = new String[4];
	private ArrayList listeners = new ArrayList();

	public PerspectiveManager2(PerspectiveManager manager) {
		super();
		this.host = manager;
		for (int i = 0; i < 4; ++i) {
			layouts[i] = readLayout(i);

			if (layouts[i] == null || layouts[i].length() == 0) {
				layouts[i] = defaultLayouts[i];
			}
		}
	}
	
	public final void reload() {
		// Resetting to -1 discards the on-screen layout instead of saving it, and makes the next
		// select load even the index already shown.
		selectedIndex = -1;
		for (int i = 0; i < 4; ++i) {
			this.layouts[i] = readLayout(i);
			if (layouts[i] == null || layouts[i].length() == 0) {
				layouts[i] = defaultLayouts[i];
			}
		}
	}

	public final boolean isRunning() {
		if (selectedIndex == 0) {
			return true;
		}
		return false;
	}

	public final void select(final int index) {
		if (selectedIndex == index) {
			return;
		}

		if (selectedIndex != -1) {
			// Captures the outgoing perspective's current layout before it is replaced, so
			// switching back restores it.
			layouts[selectedIndex] = host.toXml();
		}

		// Set before loading, so even if loading fails the index counts as selected and later
		// saves use it.
		selectedIndex = index;
		DockingPort port = host.getBiggestEditorPort();

		try {
			// Any failure here, including in the visibility update, falls back to the built-in
			// layout; the stored layout string is left as it is.
			host.loadPerspective(layouts[index], port);
			BillViewerRegistry.instance.updateVisibility(index);
		} catch (Throwable e) {
			e.printStackTrace();
			host.loadPerspective(defaultLayouts[index], port);
		}

		// Listeners are called after the layout change, in the order they were added.
		for (Iterator p = listeners.iterator(); p.hasNext();) {
			FilterRefresher filterRefresher = (FilterRefresher) p.next();
			filterRefresher.applyFilter(index);
		}
	}

	public final void saveAll() {
		if (selectedIndex != -1) {
			// Captures the on-screen layout first so the selected perspective is written in its
			// current state; the other three are written as last stored.
			layouts[selectedIndex] = host.toXml();
			for (int i = 0; i < 4; ++i) {
				// For index 2 this is the ".perspective.debug" file in the config folder.
				String _para = FilePathIngoreCase.getPath(App.getConfigPath(App.getEnv(null)) + File.separator
						+ ".perspective." + perspectiveNames[i]);
				DesignerUtil.saveXmlFile(layouts[i], _para);
			}
		}

	}

	private static String readLayout(int index) {
		try {
			File file = new File(FilePathIngoreCase.getPath(App.getConfigPath(App.getEnv(null)) + File.separator
					+ ".perspective." + perspectiveNames[index]));
			// Any error is printed and yields null, which callers treat like an empty file.
			return FileUtil.File2String(file, "utf-8");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public final void addListener(FilterRefresher listener) {
		// Duplicates by equals are ignored, so each listener is called once per select.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}
}
