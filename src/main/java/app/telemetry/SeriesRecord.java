/*
 * Adds low and high short arrays to the frame ring, one slot per frame, sized explicitly or to
 * RecorderConfig.bufferFrames.
 */
package app.telemetry;

import app.config.RecorderConfig;

public class SeriesRecord extends DataRecord {

  public short[] lowValues;
  public short[] highValues;

  public SeriesRecord(int size) {
    super(size);
    lowValues = new short[size];
    highValues = new short[size];
    counts = new short[size];
  }

  public SeriesRecord() {
    super(RecorderConfig.bufferFrames);
    lowValues = new short[RecorderConfig.bufferFrames];
    highValues = new short[RecorderConfig.bufferFrames];
  }
}
