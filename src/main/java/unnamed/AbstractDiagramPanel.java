/*
 * An abstract design panel that lays out a header, a narrow column of grouped tool toggle buttons
 * and a graph scroll pane in a two-column form grid. The constructor gets the header from the
 * subclass first, then builds the item groups from the registry, lays out the components and
 * registers property groups on the graph model. Each tool button is given this panel as its
 * callback, and this panel also listens to the graph. All buttons share one ButtonGroup, so at
 * most one tool is selected at a time.
 */
package unnamed;

import com.vellelia.myerp.billform.exgraph.IGraphListener;
import com.vellelia.myerp.billform.exgraph.tool.IToogleButtonCallback;
import com.vellelia.myerp.billform.prop.PropertyGroup;
import com.vellelia.myerp.uicontroldesign.base.IDesignPane;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Component;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;

public abstract class AbstractDiagramPanel extends JPanel implements
		IGraphListener, IToogleButtonCallback, IDesignPane {


	private ItemList groupModel = null;
	private ToolGroupPanel groupSelector = null;
	protected GraphScrollPane toolPalette = null;
	protected CommandHistory diagramState = null;
	protected TableRegistry diagram = null;
    protected JComponent headerComponent = null;

	
	public abstract JComponent createHeader();
	
	public AbstractDiagramPanel(TableRegistry diagram) {
	    // createHeader runs before any subclass field initializers and before diagram is assigned
	    // on the next line, so an implementation cannot rely on its own fields or on diagram.
	    headerComponent = createHeader();
        this.diagram = diagram;
		
		groupModel = new ItemList(diagram);
		diagramState = new CommandHistory();
		// buildLayout reads groupModel, so the item list must exist first; registerGroups then
		// needs the toolPalette that buildLayout creates.
		buildLayout();
		registerGroups();
	}
	
	private void buildLayout() {
		groupSelector = new ToolGroupPanel();
		toolPalette = new GraphScrollPane();
		toolPalette.addGraphListener(this);
		
		// Column one is fixed at 60 pixels for the group selector and column two takes the
		// remaining width; row one sizes to the header's preferred height and row two grows.
		setLayout(new FormLayout("fill:60px:none,fill:0px:grow",
				"fill:pref,fill:0px:grow"));
		
		add(groupSelector, new CellConstraints(1, 2, 1, 1));
		// The header spans both columns of the first row.
		add(headerComponent, new CellConstraints(1, 1, 2, 1));
		add(toolPalette, new CellConstraints(2, 2, 1, 1));
		
		int groupCount = groupModel.groups.size();
		ButtonGroup bg = new ButtonGroup();

		for (int i = 0; i < groupCount; i++) {
			IconItemList iil = groupModel.getItem(i);
			int itemCount = iil.items.size();

			GradientToolBar toolBar = new GradientToolBar("", false);

			for (int j = 0; j < itemCount; j++) {
				IconEntry ie = iil.getItem(j);
				CallbackToggleButton ctb = new CallbackToggleButton(
						AbstractDiagramPanel.this, "", ie.icon, ie.index,
						ie.level);
				ctb.setToolTipText(ie.label);

				// An entry with index 1 sets the graph's paint mode to that entry's level; if
				// several such entries exist, the last one processed wins.
				if (ie.index == 1) {
					ExGraphPanel cp = toolPalette.getGraph();
					cp.setPaintMode(ie.level);
				}

				toolBar.add(ctb);
				// Every button from every group goes into the same ButtonGroup, so selection is
				// exclusive across the whole palette, not per group.
				bg.add(ctb);
			}
			ComponentEntry2 ce = new ComponentEntry2(iil.title, toolBar);
			groupSelector.addGroup(ce);
		}
	}
	
	private void registerGroups()
	{
		PropertyGroup[] propertyGroups={
				new PropertyGroup("common", "通用"),
				new PropertyGroup("ui", "界面"),
				new PropertyGroup("control", "控制"),
				new PropertyGroup("other","其它")				
		};
		
		for( PropertyGroup pg : propertyGroups)
		{
			// Each group key is stored with its caption as a property of the graph model.
			toolPalette.getModel().putProperty(pg.getKey(), pg.getCaption());
		}
	}
	

	@Override
	public Component toComponent() {
		return this;
	}

	@Override
	public TableRegistry getDiagram() {
		return diagram;
	}
}
