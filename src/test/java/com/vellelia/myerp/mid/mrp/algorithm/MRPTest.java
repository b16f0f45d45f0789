package com.vellelia.myerp.mid.mrp.algorithm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Planning without MPS: each demand is released its fixed lead time before its delivery cycle.
 */
class MRPTest {

    @Test
    void aReleaseBeforeTheFirstCycleIsKeptAsExtraDemand() throws Exception {
        OrderMaterial product = new OrderMaterial();
        product.setMaterialCode("P1");
        product.setOrderNo("SO-1");
        product.setFixLeadTime(3);
        Delivery demand = new Delivery("P1", "SO-1", null, BigDecimal.TEN);
        demand.setDeliveryCycle(1);
        MRP mrp = new MRP(List.of(product), new ArrayList<BOMRelation>(), List.of(demand), new ArrayList<Delivery>(),
                new ArrayList<Delivery>(), false, null, null, null);
        // due in cycle 1 with lead time 3: released 2 cycles before the start
        assertArrayEquals(new double[] { 10, 0 }, mrp.getunSatInvs().get("P1:SO-1"));
    }
}
