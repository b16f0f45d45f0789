package unnamed;

import java.awt.event.MouseAdapter;

/**
 * Mouse listener of the tool group panel itself. The group buttons handle their own clicks and
 * releases, so events on the panel background need no action. The panel argument is not kept.
 */
final class ToolGroupMouseListener2 extends MouseAdapter {

    ToolGroupMouseListener2(ToolGroupPanel panel) {
    }
}
