/*
 * Abstract designer panel. The constructor puts a ModelMainDrawPane in a scroll pane, copies the
 * given property groups into its model, adds an optional action toolbar and a DefaultNodeToolBar,
 * and wires both through an OperationDelegate. A FormLayout arranges these. Subclasses supply the
 * caption, listener setup, deletion and endEdit. Listener, check policies and the config listener
 * start as null and must be set from outside.
 */
package com.vellelia.myerp.billform.classicgraph;

import com.vellelia.myerp.billform.classicgraph.diagram.IDiagramType;
import com.vellelia.myerp.billform.classicgraph.element.BaseElement;
import com.vellelia.myerp.billform.classicgraph.policy.BaseLinkCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.policy.BaseNodeCheckPolicy;
import com.vellelia.myerp.billform.classicgraph.toolbar.CustomVerticalScrollPane;
import com.vellelia.myerp.billform.classicgraph.toolbar.DefaultNodeToolBar;
import com.vellelia.myerp.billform.classicgraph.toolbar.IActionToolBar;
import com.vellelia.myerp.billform.classicgraph.toolbar.IBPMToolBarCallback;
import com.vellelia.myerp.billform.classicgraph.toolbar.INodeToolBar;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.uicontroldesign.base.IBaseCmd;
import com.vellelia.myerp.uicontroldesign.editorpane.IConfigChangedListener;
import com.vellelia.myerp.uicontroldesign.intf.ModifyStatusNotifier;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public abstract class ModelDesignerPane extends JPanel implements ModifyStatusNotifier, IBPMToolBarCallback {
	private static final long serialVersionUID = 1L;

	public ModelMainDrawPane drawPane;

	protected IActionToolBar actionToolBar;

	protected INodeToolBar nodeToolBar;

	protected OperationDelegate delegate;

	private IModelDesignerPaneListener listener = null;

	private BaseLinkCheckPolicy linkCheckPolicy = null;

	private BaseNodeCheckPolicy nodeCheckPolicy = null;

	private IDiagramType diagram;

	private IDiagramType linkDiagram;

	public ModelDesignerPane(IActionToolBar actionToolBar, IDiagramType diagram, IDiagramType linkDiagram, PropertyGroup[] vPropertyGroup) {
		// The fields are assigned crosswise: getDiagramType returns the linkDiagram argument and
		// getLinkDiagramType returns the diagram argument.
		this.diagram = linkDiagram;
		this.linkDiagram = diagram;

		JScrollPane drawPaneScrollPane = new JScrollPane();
		// Must come before getModel below, which reads through drawPane.
		this.drawPane = new ModelMainDrawPane(drawPaneScrollPane, this);

		// 设置模型所包含的附加属性组
		BaseModel model = this.drawPane.getModel();
		if (null != vPropertyGroup) {
			int groupLength = vPropertyGroup.length;
			PropertyGroup group;
			for (int i = 0; i < groupLength; i++) {
				group = vPropertyGroup[i];
				// Only key and caption are copied; the model builds its own PropertyGroup objects.
				model.addPropertyGroup(group.getKey(), group.getCaption());
			}
		}

		drawPaneScrollPane.setViewportView(this.drawPane);

		if (actionToolBar != null) {
			this.actionToolBar = actionToolBar;
			// Starts with redo and undo disabled.
			this.actionToolBar.updateRedoUndoState(false, false);
		}

		// Receives the constructor arguments in their given order, not the crosswise fields.
		this.nodeToolBar = new DefaultNodeToolBar(null, diagram, linkDiagram);

		// Needs drawPane and nodeToolBar to exist already, because it binds the delegate to both.
		this.initDelegate();

		// Columns are 40px, 140px and a growing column; rows are preferred height and growing. The
		// draw pane spans columns 2–3 of row 2, the action toolbar spans all of row 1, and the
		// node toolbar sits alone in column 1 of row 2.
		FormLayout layout = new FormLayout("40px,140px,fill:0px:grow", "fill:pref,fill:0px:grow");

		this.setLayout(layout);

		this.add(drawPaneScrollPane, new CellConstraints(2, 2, 2, 1));

		if (actionToolBar != null) {
			this.add(this.actionToolBar.toComponent(), new CellConstraints(1, 1, 3, 1));
		}

		CustomVerticalScrollPane nodeToolBarScrollPane = new CustomVerticalScrollPane();
		nodeToolBarScrollPane.setViewportView(this.nodeToolBar.toComponent());
		this.add(nodeToolBarScrollPane, new CellConstraints(1, 2, 1, 1));
	}

	/**
	 * Each call builds a new delegate on the current drawPane and rebinds the node toolbar to it.
	 */
	public void initDelegate() {
		this.delegate = new OperationDelegate(this.drawPane);
		this.delegate.installMouseListener();

		this.nodeToolBar.setDelegate(this.delegate);
		this.nodeToolBar.resetButton();
	}

	public INodeToolBar getNodeToolBar() {
		return this.nodeToolBar;
	}

	protected abstract void deleteSelectElemement();

	public OperationDelegate getDelegate() {
		return this.delegate;
	}

	public void setDelegate(OperationDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Only swaps the field; the delegate and the scroll pane keep the pane they were given.
	 */
	public void setModelMainDrawPane(ModelMainDrawPane drawPane) {
		this.drawPane = drawPane;
	}

	public IDiagramType getDiagramType() {
		return this.diagram;
	}

	public IDiagramType getLinkDiagramType() {
		return this.linkDiagram;
	}

	public void setModelDesignerPaneListener(IModelDesignerPaneListener listener) {
		this.listener = listener;
	}

	public IModelDesignerPaneListener getModelDesignerPaneListener() {
		return this.listener;
	}

	public void setLinkCheckPolicy(BaseLinkCheckPolicy policy) {
		this.linkCheckPolicy = policy;
	}

	public BaseLinkCheckPolicy getLinkCheckPolicy() {
		return this.linkCheckPolicy;
	}

	public void setNodeCheckPolicy(BaseNodeCheckPolicy policy) {
		this.nodeCheckPolicy = policy;
	}

	public BaseNodeCheckPolicy getNodeCheckPolicy() {
		return this.nodeCheckPolicy;
	}

	public BaseModel getModel() {
		return this.drawPane.getModel();
	}

	/**
	 * Returns an element only when exactly one is selected; zero or several give null. It reads
	 * through the delegate's pane, which can differ from drawPane after the setters.
	 */
	public BaseElement getCurrentElement() {
		if (this.delegate.getDrawPane().selectModel.getCount() == 1) {
			return this.delegate.getDrawPane().selectModel.getSelectedElement();
		}
		return null;
	}

	public void resetNodeToolButton() {
		this.nodeToolBar.resetButton();
	}

	/**
	 * Does nothing when the pane was built without an action toolbar.
	 */
	public void updateToolBarRedoUndoState(boolean canRedo, boolean canUndo) {
		if (actionToolBar != null) {
			this.actionToolBar.updateRedoUndoState(canRedo, canUndo);
		}
	}

	@Override
	public void setModify(boolean modify, boolean repaint) {
		this.drawPane.setModify(modify);

		if (repaint) {
			this.drawPane.repaint();
		}
	}

	/**
	 * Never set in this class, so updatePaneModifyStatus does nothing until something assigns it.
	 */
	protected IConfigChangedListener configChangedListener = null;

	public void updatePaneModifyStatus() {
		if (this.configChangedListener != null) {
			this.configChangedListener.configChanged();
		}
	}

	/**
	 * Any error from the command is printed and swallowed, so callers cannot tell it failed.
	 */
	public void doCmd(IBaseCmd cmd) {
		try {
			this.drawPane.doCmd(cmd,this.drawPane);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public abstract String getCaption();

	public abstract void initModelDesignerPaneListener();

	/**
	 * Defaults of -1 here and "" below apply unless a subclass overrides them.
	 */
	public int applyNewID(boolean forBegin) {
		return -1;
	}

	public String applyNewNodeName(IDiagramType diagramType, int elementType, int tag) {
		return "";
	}

	public abstract void endEdit();

}
