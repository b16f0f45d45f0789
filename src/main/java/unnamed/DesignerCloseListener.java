/*
 * Handles the designer window closing. If any tab of the active pane's tabbed container holds
 * unsaved changes, it asks the user to confirm that they want to leave an unsaved design, and
 * returns on any answer but Yes. Otherwise it logs out, destroys registered processes, saves all
 * designs and exits the JVM.
 */
package unnamed;

import com.vellelia.myerp.uicontroldesign.DesignerEntry;
import com.vellelia.myerp.uicontroldesign.DesignerUtil;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public final class DesignerCloseListener extends WindowAdapter {
	private DesignerEntry entry;

	private JFrame frame;

	public DesignerCloseListener(DesignerEntry designerEntry, JFrame frame) {
		super();
		this.entry = designerEntry;
		this.frame = frame;
	}

	@Override
	public final void windowClosing(WindowEvent e) {
		try {
			if (PerspectiveManager.instance.getActivePane() != null && PerspectiveManager.instance.getActivePane().getParent() instanceof EclipseTabbedPane) {
				EclipseTabbedPane tab = (EclipseTabbedPane) PerspectiveManager.instance.getActivePane().getParent();
				boolean isDesignModify = false;
				for (int i = 0; i < tab.getTabCount(); i++) {
					// Every tab component is cast to AbstractDesignPane; any other type throws,
					// and the catch then exits at once without the prompt.
					AbstractDesignPane pane = (AbstractDesignPane) tab.getComponentAt(i);
					if (pane.isModified()) {
						isDesignModify = true;
						break;
					}
				}
				if ((isDesignModify) && (JOptionPane.showConfirmDialog(frame, "设计尚未保存，是否退出？", "提醒", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)) {
					return;
				}
			}
			entry.mdiMainObj.logout();
			ProcessRegistry.instance.destroyAll();
			DesignerUtil.getDesignHelper().saveAll();
			System.exit(0);
		} catch (Throwable e1) {
			e1.printStackTrace();
			System.exit(0);
		}

	}

}
