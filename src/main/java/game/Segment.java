/*
 * Holds a named, indexed span between two Point3s, with a looping flag, a scale and its creation
 * time.
 */
package game;

import app.core.PlatformService;

public class Segment {
 public boolean looping;
 public String name;
 public int index;
 public Point3 start;
 public float scale = 1;
 public Point3  end;
 public long startTime;
 public Segment(String name, int index, Point3 start, Point3 end, boolean looping) {
  this.name = name;
  this.index = index;
  this.start = start;
  // Only start is scaled by 1000 and end is kept as given. The caller's Point3 itself is changed,
  // since its reference is stored.
  this.start.x *= 1000;
  this.start.y *= 1000;
  this.end =  end;
  this.looping = looping;
  this.startTime = PlatformService.currentTimeMillis();

 }


}
