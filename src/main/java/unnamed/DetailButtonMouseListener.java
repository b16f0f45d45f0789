package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A click on the detail button shows or hides the error details, as a key press on it does.
 * showDetail is static, so the choice carries over to later error dialogs.
 */
final class DetailButtonMouseListener extends MouseAdapter {
    private ErrorDialog owner;

    DetailButtonMouseListener(ErrorDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        ErrorDialog.showDetail = !ErrorDialog.showDetail;
        owner.fitSize();
    }
}
