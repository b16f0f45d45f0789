package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CheckBoxCellRenderer3Test {

    @Test
    void repaintingAddsNoListener() {
        CheckBoxCellRenderer3 renderer = new CheckBoxCellRenderer3(null, (byte) 0);
        renderer.getTableCellRendererComponent(null, "false", false, false, 0, 0);
        int listeners = renderer.getChangeListeners().length;
        renderer.getTableCellRendererComponent(null, "false", false, false, 1, 0);
        assertEquals(listeners, renderer.getChangeListeners().length);
    }
}
