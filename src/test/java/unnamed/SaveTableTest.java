package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SaveTableTest {

    @Test
    public void theTableKeepsTheFiveBestAndReportsTheEntryPushedOut() {
        SaveTable table = new SaveTable();
        // A score of 0 is no high score, even with the table empty.
        assertFalse(table.isHighScore(0));
        // While an entry is free nothing is pushed out.
        assertEquals(0, table.insertScore("Ann", (short) 30, 4));
        assertEquals(0, table.insertScore("Bob", (short) 50, 5));
        assertEquals(0, table.insertScore("Cid", (short) 10, 6));
        // insertIndex is where the last entry went: Cid at 2, below Bob and Ann.
        assertEquals(2, table.insertIndex);
        // An equal score goes ahead of the older one.
        assertEquals(0, table.insertScore("Dee", (short) 30, 7));
        // Dee goes to 1, ahead of Ann's equal 30.
        assertEquals(1, table.insertIndex);
        assertEquals(0, table.insertScore("Eve", (short) 20, 8));
        assertEquals(Arrays.asList(new String[] { "Bob", "Dee", "Ann", "Eve", "Cid" }), Arrays.asList(table.names));
        // A full table takes only scores above the fifth; the fifth then drops out.
        assertFalse(table.isHighScore(10));
        assertTrue(table.isHighScore(11));
        // Fay's 40 goes in at 1; Cid (10, record 6) drops out and its id comes back.
        assertEquals(6, table.insertScore("Fay", (short) 40, 9));
        assertEquals(1, table.insertIndex);
        assertEquals(Arrays.asList(new String[] { "Bob", "Fay", "Dee", "Ann", "Eve" }), Arrays.asList(table.names));
        // Eve, record 8, is now fifth.
        assertEquals(8, table.getRecordId(4));
    }
}
