/*
 * Builds a popup menu that shows a FilterableListModel in a scrolling NonFocusableList, stacked
 * vertically inside the popup.
 */
package unnamed;

import com.vellelia.myerp.ui.override.JYIGOPopupMenu;
import com.vellelia.myerp.ui.override.JYIGOScrollPane;

import javax.swing.BoxLayout;

public final class ContextPopupMenu extends JYIGOPopupMenu {
    public FilterableListModel dataModel = null;
    public NonFocusableList itemList = null;
    public JYIGOScrollPane scrollPane = null;

    public ContextPopupMenu(FilterableListModel dataModel) {
        this.dataModel = dataModel;
        this.itemList = new NonFocusableList(this.dataModel);
        this.scrollPane = new JYIGOScrollPane(this.itemList);
        // Focus is turned off on the popup, its scroll pane and its list, so none of them can take
        // keyboard focus from the component that shows the menu.
        this.scrollPane.setFocusable(false);
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.setFocusable(false);
        this.scrollPane.setFocusable(false);
        this.itemList.setFocusable(false);
        this.add(this.scrollPane);
    }
}
