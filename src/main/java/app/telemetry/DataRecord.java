/*
 * Keeps a fixed-size ring of per-frame samples, indexed by elapsed game time and stored as
 * parallel short arrays, and writes it out with Java serialization. reset sets the time origin and
 * clears counts, addValues writes one frame's slot, and serialize or writeTo emits the whole
 * object, including subclass fields.
 */
package app.telemetry;

import app.codec.Compressor;
import app.config.RecorderConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Arrays;

public abstract class DataRecord implements Serializable {

  public String key;
  public long baseTime;
  public long lastTime;
  public short lastIndex = 0;
  public short[] xValues;
  public short[] yValues;
  public short[] tValues;
  public short[] zValues;
  public short[] wValues;
  public short[] flags;
  public short[] counts;

  public void reset(String str, long l) {
    this.key = str;
    this.baseTime = l;
    this.lastTime = l;
    short[] s = this.counts;
    if (s != null) Arrays.fill(s, (short) 0);
  }

  public void addValues(long gameTime, float x, float y, float z, float w, float t, short flag) {
    // The slot is elapsed frames modulo RecorderConfig.bufferFrames, so times wrap: with baseTime
    // 1000 and bufferFrames 300, gameTime 1305 writes slot 5, over frame 1005. A gameTime before
    // baseTime gives a negative index and throws.
    short index = (short) ((gameTime - baseTime) % RecorderConfig.bufferFrames);
    lastIndex = index; lastTime = gameTime;
    xValues[index] = (short) x;
    yValues[index] = (short) y;
    // z and w are kept as hundredths, so 1.234 is stored as 123; values beyond the short range
    // wrap.
    zValues[index] = (short) (z * 100);
    wValues[index] = (short) (w * 100);
    tValues[index] = (short) t;
    flags[index] = flag;
  }

  public byte[] serialize() {
    ByteArrayOutputStream b = new ByteArrayOutputStream();
    try {
      ObjectOutputStream o = new ObjectOutputStream(b);
      o.writeObject(this);
      o.flush();
      byte[] raw = b.toByteArray();
      byte[] cmp = Compressor.compress(raw);
      System.out.println(
        "Raw:" + raw.length + "," + "Compressed:" + cmp.length
      );
      return raw;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        b.close();
      } catch (IOException e) {}
    }
    return null;
  }

  public void writeTo(ObjectOutputStream oos) {
    try {
      oos.writeObject(this);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public DataRecord() {
  }

  public DataRecord(int size) {
    xValues = new short[size];
    yValues = new short[size];
    tValues = new short[size];
    zValues = new short[size];
    wValues = new short[size];
    flags = new short[size];
    counts = new short[size];
  }
}
