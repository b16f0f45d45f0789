/*
 * Singleton Swing panel that shows debug threads as a tree, with a five-button toolbar above it
 * for resume and step actions. DebugThreadManager events and the panel's own constructor call
 * refreshThreadsAsync, which schedules rebuildTree on the dispatch thread. rebuildTree replaces
 * every node, nests each thread's frames and selects a frame. Selection changes go to
 * TraceTreeSelectionListener. updateToolbarState enables each button from the selected
 * ITraceNode's capabilities, and disables them all when nothing is selected.
 */
package unnamed;

import com.vellelia.myerp.debug.DebugThread;
import com.vellelia.myerp.debug.DebugThreadManager;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;
import com.vellelia.myerp.uicontroldesign.debug.ITraceNode;

import java.awt.Dimension;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Swing 版追踪面板：树视图 + 工具栏动作。
 */
public final class DebugTreePanel extends JPanel {
	DefaultMutableTreeNode rootNode;
	JTree tree;
	ActionToolBar toolBar;
	/**
	 * Cleared only while rebuildTree reloads the model, then set back to true, so code that reads
	 * it can tell a rebuild apart from an ordinary change.
	 */
	boolean reloading = true;
	/**
	 * Created eagerly when the class loads, so every getInstance call returns this same panel.
	 */
	private static DebugTreePanel instance = new DebugTreePanel();
	private AbstractDesignChildPane debugAction;

	private DebugTreePanel() {
		tree = new JTree(new DefaultMutableTreeNode("Yigo Application"));
		this.rootNode = ((DefaultMutableTreeNode) tree.getModel().getRoot());
		
		// The rebuild is queued on the dispatch thread, so it may run after the toolbar below
		// exists; rebuildTree still checks toolBar for null in case it runs first.
		refreshThreadsAsync(DebugThreadManager.instance.getDebugThread());

		DebugThreadManager.instance.addDebugThreadListener(new TraceRefreshListener(this));
		tree.addTreeSelectionListener(new TraceTreeSelectionListener(this));

		add(this.tree);
		this.toolBar = new ActionToolBar(null);

		// 注册工具栏按钮
		this.toolBar.addButton(new ToolbarImageButton("Run", "run_exc", "F8", new ResumeTraceAction(this)));
		this.toolBar.addButton(new ToolbarImageButton("StepInto", "stepinto", "F5", new StepIntoTraceAction(this)));
		this.toolBar.addButton(new ToolbarImageButton("StepOver", "stepover", "F6", new StepOverAction(this)));
		this.toolBar.addButton(new ToolbarImageButton("StepReturn", "stepreturn", "F7", new StepOutAction(this)));
		this.toolBar.addButton(new ToolbarImageButton("Drop2Frame", "drop_to_frame", "", new Drop2FrameAction(this)));
		add(this.toolBar);

		// 初始有选区时高亮
		ITraceNode node = getSelectedTraceNode();
		updateToolbarState(getSelectedTraceNode());
		if (node != null){
			try {
				node.select();
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}
	}


	/**
	 * Each button follows one capability of the node, and a null node turns all five off. Names
	 * must match those registered in the constructor.
	 */
	public final void updateToolbarState(ITraceNode node) {
		this.toolBar.setButtonEnabled("Run", node == null ? false : node.canResume());
		this.toolBar.setButtonEnabled("StepInto", node == null ? false : node.canStepInto());
		this.toolBar.setButtonEnabled("StepOver", node == null ? false : node.canStepOver());
		this.toolBar.setButtonEnabled("StepReturn", node == null ? false : node.canStepOut());
		this.toolBar.setButtonEnabled("Drop2Frame", node == null ? false : node.canDrop2Frame());
	}

	/**
	 * Returns null when there is no selection or the selected node's user object is not an
	 * ITraceNode, for example the root, which holds a plain string.
	 */
	public final ITraceNode getSelectedTraceNode() {
		TreePath treePath = this.tree.getSelectionPath();
		if (treePath == null) {
			return null;
		}
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
		Object obj = treeNode.getUserObject();
		return obj instanceof ITraceNode ? (ITraceNode) obj : null;
	}

	final void refreshThreadsAsync(DebugThread thread) {
		DesignerUtil.runInDispatchThread(new ThreadRunTask(this, thread));
	}

	@Override
	public final void doLayout() {
		Dimension size = getSize();
		// The toolbar gets a fixed 34-pixel strip at the top and the tree fills the rest: a
		// 300x500 panel puts the tree at y=34 with height 466.
		this.toolBar.setBounds(0, 0, size.width, 34);
		this.tree.setBounds(0, 34, size.width, size.height - 34);
	}

	public static DebugTreePanel getInstance() {
		return instance;
	}

	public final AbstractDesignChildPane getDebugAction() {
		// Built once on first request and cached, so later calls return the same tab.
		if (this.debugAction == null) {
			this.debugAction = new ScrollPaneTab(this, "调试", "debug_exc.gif");
		}
		return this.debugAction;
	}

	public final void resetTree() {
		// The model reload is needed so the JTree drops nodes that were removed behind its back;
		// the buttons are then disabled because no frame remains selected.
		this.rootNode.removeAllChildren();
		((DefaultTreeModel) this.tree.getModel()).reload();
		updateToolbarState(null);
	}

	// 按调试线程重建树：每个线程下的帧依次嵌套，并选中指定线程的最深帧
	static void rebuildTree(DebugTreePanel panel, DebugThread selectedThread) {
		// The old selection is unselected before the nodes it lives in are discarded.
		ITraceNode node = panel.getSelectedTraceNode();
		if (node != null) {
			node.unSelect();
		}
		panel.rootNode.removeAllChildren();
		if (panel.toolBar != null) {
			panel.updateToolbarState(null);
		}
		TreePath selectionPath = null;
		Iterator iterator = DebugThreadManager.instance.threadIterator();
		while (iterator.hasNext()) {
			DebugThread thread = (DebugThread) iterator.next();
			// The loop also stops early at the first null frame, so fewer than frameCount nodes
			// may be added.
			int frameCount = thread.traceStack.size();
			DefaultMutableTreeNode parentNode = new DefaultMutableTreeNode(thread);
			panel.rootNode.add(parentNode);
			DebugTraceNode frame;
			for (int i = 0; i < frameCount && (frame = thread.getTraceNode(i)) != null; i++) {
				DefaultMutableTreeNode frameNode = new TraceTreeNode(panel, frame);
				parentNode.add(frameNode);
				// Each frame becomes the child of the one before, so a thread with frames f0, f1,
				// f2 gives thread > f0 > f1 > f2, and parentNode ends on f2.
				parentNode = frameNode;
			}
			// For a thread with no frames, parentNode is still the thread node, so the thread
			// itself gets selected.
			if (thread == selectedThread) {
				selectionPath = new TreePath(parentNode.getPath());
			}
		}
		DefaultTreeModel model = (DefaultTreeModel) panel.tree.getModel();
		panel.reloading = false;
		model.reload();
		panel.reloading = true;
		// If the chosen thread is not listed, the last leaf of the whole tree is selected; with no
		// threads the root is its own last leaf.
		if (selectionPath == null) {
			DefaultMutableTreeNode lastLeaf = panel.rootNode.getLastLeaf();
			selectionPath = lastLeaf != null ? new TreePath(lastLeaf.getPath()) : null;
		}
		if (selectionPath != null) {
			panel.tree.setSelectionPath(selectionPath);
		}
	}
}
