package com.vellelia.myerp.billform.grid2;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.vellelia.myerp.common.EControlType;

class GridBindingDataCubeTest {

    @Test
    void categoryLabelIsReadFromTheCellThatIsHighlighted() {
        BillFormGrid2 grid = new BillFormGrid2(new BillFormTableModel2(null, null), null);
        grid.getModel().insertRow(-1, true);
        grid.getModel().insertRow(-1, true);
        grid.getModel().insertColumn(-1, new BillFormColInfo("", "", EControlType.etLABEL, null, null));
        grid.setCellValue(0, 0, "header");
        grid.setCellValue(1, 0, "East");
        GridBindingDataCube cube = new GridBindingDataCube(grid.getModel(), false);
        cube.initStatic("0,0", "", "", "", false, false);
        assertTrue(cube.isInRange(1, 0));
        assertEquals("East", cube.getCategory(0));
    }
}
