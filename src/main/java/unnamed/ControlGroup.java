/*
 * Pairs a group name with a control list that starts empty.
 */
package unnamed;

import java.util.ArrayList;

final class ControlGroup {
    public String name;
    public ArrayList controls;

    public ControlGroup(PropertyPanelManager manager, String name) {
        this.name = name;
        this.controls = new ArrayList();
    }
}
