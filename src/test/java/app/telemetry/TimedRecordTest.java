/*
 * Checks where TimedRecord.addSample stores a sample in its ring buffer. For example, time 1005
 * after a reset at 1000 goes to slot 5. x = 12.7 and y = 40.2 are truncated to 12 and 40, z =
 * 1.237 is stored as 123, and "jump" is stored as count 1, its one-based index in the StringIndex.
 */
package app.telemetry;

import static org.junit.Assert.assertEquals;

import app.config.RecorderConfig;
import org.junit.Test;

public class TimedRecordTest {

    @Test
    public void samplesGoToTheirRingSlotWithOneBasedNames() {
        TimedRecord record = new TimedRecord(RecorderConfig.bufferFrames);
        record.reset("run", 1000L);
        StringIndex names = new StringIndex(1, "events");

        record.addSample(1005L, names, "jump", 12.7f, 40.2f, 1.237f, 3);
        assertEquals(5, record.lastIndex);
        assertEquals(12, record.xValues[5]);
        assertEquals(40, record.yValues[5]);
        assertEquals(123, record.zValues[5]);
        assertEquals(3, record.flags[5]);
        assertEquals(1, record.counts[5]);

        // Past the buffer the slot wraps; a name that no longer fits the index is stored as 0.
        long wrapped = 1000L + RecorderConfig.bufferFrames + 2;
        record.addSample(wrapped, names, "crash", 0f, 0f, 0f, 0);
        assertEquals(2, record.lastIndex);
        assertEquals(0, record.counts[2]);
        // The index holds only one name, taken by "jump", so "crash" is never added and its slot
        // count stays 0.
        assertEquals(-1, names.indexOf("crash"));
    }
}
