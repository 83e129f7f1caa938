/*
 * DataRecord variant without z and w arrays, sized explicitly or to RecorderConfig.bufferFrames.
 */
package app.telemetry;

import app.config.RecorderConfig;

public class BaseRecord extends DataRecord {

  public BaseRecord(int size) {
    super(size);
    wValues = null;
    zValues = null;
  }

  public BaseRecord() {
    super(RecorderConfig.bufferFrames);
    wValues = null;
    zValues = null;
  }
}
