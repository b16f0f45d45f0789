package unnamed;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.Test;

class TablePrintPageBuilderTest {

    @Test
    void itemWhoseTableStaysEmptyIsSkipped() {
        CacheablePrintTable item = new CacheablePrintTable(null, 0);
        item.sortIndex = 0;
        CacheableRecordList records = new CacheableRecordList("t");
        records.addRecord(item);
        PrintItemList items = new PrintItemList(null);
        items.addItem(item);
        assertDoesNotThrow(() -> new TablePrintPageBuilder(null).renderTable(null, null, items, null, false, records, false));
    }
}
