/*
 * Checks that a forced write of recording data removes each record it wrote from the shared cache,
 * yet keeps a record that arrives while the write is running. The test gives RecordingManager
 * fresh stores and pools, then plants a record whose writeTo puts a second record into the cache.
 * Both steps run on one thread, so the write and the insertion always happen in the same order.
 */
package app.lifecycle;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.collections.KeyValueMap;
import app.core.HeadlessGdx;
import app.telemetry.IntRecord;
import app.telemetry.StringIndex;
import app.telemetry.TimedRecord;
import params.ParamFilter;

/** A forced flush writes the cached records and empties the cache of them. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFlushTest {

    @Test
    public void aRecordAddedDuringTheFlushStaysForTheNextChunk() {
        // Fresh stores, pools and an empty cache leave the planted record as the only data the
        // flush can see.
        HeadlessGdx.install();
        RecordingManager.cache = new KeyValueMap();
        RecordingManager.fontStore = new StringIndex(10, "fonts");
        RecordingManager.skeletonPathStore = new StringIndex(10, "skeletonPaths");
        RecordingManager.bitmapPathStore = new StringIndex(10, "bitmapPaths");
        RecordingManager.atlasPool = new ParamFilter();
        RecordingManager.skeletonPool = new ParamFilter();
        RecordingManager.textPool = new ParamFilter();
        RecordingManager.bitmapPool = new ParamFilter();
        RecordingManager.sessionInitialized = true;
        TimedRecord late = new TimedRecord(1);
        // The planted record takes the Skeleton#0 key and holds the record it will add under
        // text#0 during its own write.
        RecordingManager.cache.put("Skeleton#0", new TextDuringWrite(late));

        // The true argument asks for the forced flush. While it runs, TextDuringWrite.writeTo adds
        // text#0 to the cache.
        RecordingManager.writeRecordingData(true);

        assertFalse(RecordingManager.cache.containsKey("Skeleton#0"));
        // assertSame checks that the very instance added during the write is still cached for the
        // next chunk.
        assertSame(late, RecordingManager.cache.get("text#0"));
    }

    /** A skeleton record while the render thread records a text during its write. */
    static class TextDuringWrite extends IntRecord {
        /**
         * Marked transient, so Java's default serialization of this record skips the reference.
         */
        final transient TimedRecord late;

        TextDuringWrite(TimedRecord late) {
            super(1);
            this.late = late;
        }

        @Override
        public void writeTo(ObjectOutputStream oos) {
            super.writeTo(oos);
            // This runs inside the flush, after the record's own data has gone to the stream, and
            // adds a text record the way the render thread would.
            RecordingManager.cache.put("text#0", late);
        }
    }
}
