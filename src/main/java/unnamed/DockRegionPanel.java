/*
 * Transparent panel that stands for one docking region and can add child regions on its four
 * sides. Each child shares its parent's docking port, is named by its region string and prefers a
 * square size. Only a CENTER region gets a BorderLayout; the other regions keep a null layout.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.docking.DockingPort;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * 停靠区域面板
 */
class DockRegionPanel extends JPanel {

	final String region;
	DockingPort dockingPort;
	private DockRegionPanel(DockingPort dockingPort, String region) {
		super(null);
		this.setOpaque(false);

		this.region = region;
		this.dockingPort = dockingPort;

		// Only the centre region lays out children, using BorderLayout with no gaps.
		if ("CENTER".equals(this.region)) {
			this.setLayout(new BorderLayout(0, 0));
		}
	}

	/**
	 * Adds a child region named posn using constraint cstrn. For example, addNorthRegion(p, 40) on
	 * a CENTER panel adds a NORTH child that prefers 40x40, which BorderLayout stretches across
	 * the width at 40 high.
	 */
	final void addRegion(int dj, String posn, String cstrn) {

		DockRegionPanel drp = new DockRegionPanel(this.dockingPort, posn);
		drp.getPreferredSize();// 返回值不使用，先计算一次首选尺寸
		drp.setPreferredSize(new Dimension(dj, dj));

		this.add(drp, cstrn);
	}

	/**
	 * Package-visible route to the private constructor.
	 */
	DockRegionPanel(DockingPort dockingPort, String region, byte marker) {
		this(dockingPort, region);
	}

	static void addNorthRegion(DockRegionPanel panel, int dj) {
		panel.addRegion(dj, "NORTH", "North");
	}

	static void addSouthRegion(DockRegionPanel panel, int dj) {
		panel.addRegion(dj, "SOUTH", "South");
	}

	static void addEastRegion(DockRegionPanel panel, int dj) {
		panel.addRegion(dj, "EAST", "East");
	}

	static void addWestRegion(DockRegionPanel panel, int dj) {
		panel.addRegion(dj, "WEST", "West");
	}

}
