/*
 * Frame ring holding x, y, z, a flag and a name reference for each slot, without w or t arrays;
 * names are interned in a shared StringIndex.
 */
package app.telemetry;

import app.config.RecorderConfig;

public class TimedRecord extends DataRecord {

  public void addSample(
    long gameTime,
    StringIndex nameIndex,
    String name,
    float x,
    float y,
    float z,
    int flag
  ) {
    lastIndex = (short) ((gameTime - baseTime) % RecorderConfig.bufferFrames);
    lastTime = gameTime;

    short index = lastIndex;

    zValues[index] = (short) (z * 100.0f);

    int strIndex = nameIndex.indexOf(name);
    if (strIndex==-1) {
      nameIndex.add(name);
      strIndex = nameIndex.indexOf(name);
    }
    // Shifted by one so 0 means no name; when the index is full, indexOf stays -1 and 0 is stored.
    strIndex++;

    counts[index] = (short) (strIndex);

    xValues[index] = (short) x;
    yValues[index] = (short) y;

    flags[index] = (short) flag;
  }

  public TimedRecord(int size) {
    super(size);
    wValues = null;
    tValues = null;
  }

  public TimedRecord() {
    super(RecorderConfig.bufferFrames);
    wValues = null;
    tValues = null;
  }
}
