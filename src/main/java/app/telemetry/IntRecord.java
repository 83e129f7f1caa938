/*
 * Extends the frame ring with an int mask, a weight in hundredths and a name reference for each
 * slot. Names are interned in a shared StringIndex, which also tracks each name's largest mapped
 * value.
 */
package app.telemetry;

import app.config.RecorderConfig;

import java.io.Serializable;

public class IntRecord extends DataRecord implements Serializable {

  public int[] intValues;
  public short[] weights;

  public void addRecord(
    long gameTime,
    String name,
    int mappedInt,
    StringIndex nameIndex,
    float x,
    float y,
    float z,
    float w,
    float t,
    int mask,
    boolean inv,
    float weight,
      short flag
  ) {
    // When inv is set, z is negated before storage, so 0.5 becomes -50.
    int invert = inv ? -1 : 1;
    addValues(gameTime, x, y, z * invert, w, t, flag);
    weights[lastIndex] = (short) (weight * 100);
    intValues[lastIndex] = mask;
    int strIndex = nameIndex.indexOf(name);
    if (strIndex == -1) {
      nameIndex.add(name);
      strIndex = nameIndex.indexOf(name);
    }
    nameIndex.updateMax(name, mappedInt);
    // Stored as index plus one, so 0 means no name in the slot; the first name added is stored as
    // 1.
    counts[lastIndex] = (short) (strIndex + 1);
  }

  public IntRecord() {
    super(RecorderConfig.bufferFrames);
    intValues = new int[RecorderConfig.bufferFrames];
    weights = new short[RecorderConfig.bufferFrames];
    counts = new short[RecorderConfig.bufferFrames];
  }

  public IntRecord(int size) {
    super(size);
    intValues = new int[size];
    weights = new short[size];
    counts = new short[size];
  }
}
