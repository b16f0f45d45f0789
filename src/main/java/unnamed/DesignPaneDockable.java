/*
 * Adapts a design child pane to the docking abstraction: the pane supplies the docked component
 * and its caption, the tab panel is reported as the initiator, and only panes of
 * AbstractDesignPane type count as editor forms.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.IDesignChildPane;

import java.awt.Component;

final class DesignPaneDockable extends AbstractDockable {
	private IDesignChildPane pane;
	private EclipseTabPanel initiator;

	DesignPaneDockable(IDesignChildPane pane, EclipseTabPanel initiator) {
		this.pane = pane;
		this.initiator = initiator;
	}

	public final Component getDockable() {
		return this.pane.getComponent();
	}

	public final String getDockableDesc() {
		return this.pane.getCaption();
	}

	public final Component getInitiator() {
		return this.initiator;
	}

	public final boolean isEditorForm() {
		return this.pane instanceof AbstractDesignPane;
	}
}
