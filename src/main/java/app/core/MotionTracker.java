/*
 * Turns touch samples into swipe events for up to four pointer ids at once. record appends
 * timestamped coordinates to the slot bound to an id. update compares each slot's first sample
 * with its latest one and calls handleSwipe on the current scene with one of four codes when the
 * move along the dominant axis exceeds threshold. After a swipe the slot's samples are cleared and
 * the slot is marked blocked. An unblocked slot whose first sample is over 1000 ms old is freed
 * without a swipe.
 */
package app.core;

public class MotionTracker
{
    public final int maxTargets = 1000;
    public final int maxTime = 1100;
    /**
     * -1 marks a free slot. Every per-slot array is sized from this length, so four pointers can
     * be tracked.
     */
    public int[] ids = {-1,-1,-1,-1};
    /**
     * Each slot holds up to maxTime samples of x and y, indexed by counts.
     */
    public int[][][] coords = new int[ids.length][maxTime][2];
    public long[][] times = new long[ids.length][maxTime];
    /**
     * Only ever set to 0 here, so swipes are measured from a slot's first sample.
     */
    public int[] currentIndex = new int[ids.length];
    /**
     * Index of the latest sample in the slot, or -1 when the slot has none.
     */
    public int[] counts = new int[ids.length];
    public long[] lastTimes = new long[ids.length];
    public boolean[] blocked = new boolean[ids.length];
    public long[] blockTimes = new long[ids.length];

    // minimum travel distance for a swipe
    public int threshold = GameApp.instance.getWidth()/12;

    public MotionTracker()
    {
        for(int x=0;x<counts.length;x++)
        {
            counts[x] = -1;
        }
    }

    /**
     * Ignored when the id has no slot and all four slots are taken.
     */
    public void record(int id, int x, int y)
    {
        if(!hasSlot(id)) return;
        int idx = slotFor(id);
        long now = System.currentTimeMillis();
        // Drops a sample taken within the same millisecond as the previous one. lastTimes starts
        // at 0, so the first sample always passes.
        if(now-lastTimes[idx]<1) return;
        counts[idx]++;
        coords[idx][counts[idx]][0] = x;
        coords[idx][counts[idx]][1] = y;
        times[idx][counts[idx]] = lastTimes[idx] = System.currentTimeMillis();
    }

    /**
     * Returns the id's existing slot, or else claims the first free one. When all slots are taken
     * it falls back to slot 0; record, reset and unblock check hasSlot first, so they never reach
     * that fallback.
     */
    public final int slotFor(int id)
    {
        for(int x=0;x<ids.length;x++)
        {
            if(id==ids[x]) return x;
        }
        for(int x=0;x<ids.length;x++)
        {
            if(ids[x]==-1)
            {
                ids[x] = id;
                return x;
            }
        }
        return 0;
    }

    private boolean hasSlot(int id)
    {
        for(int x=0;x<ids.length;x++)
        {
            if(id==ids[x] || ids[x]==-1) return true;
        }
        return false;
    }

    public void update()
    {
        long now = System.currentTimeMillis();
        for(int x=0;x<ids.length;x++)
        {
            if(ids[x]==-1) continue;
            if(counts[x] == -1) continue;
            // While a slot is blocked, its samples trigger no swipe. A blocked slot that has new
            // samples is freed at the first update at least 500 ms after the swipe.
            if(blocked[x])
            {
                if(now-blockTimes[x]>500)
                {
                    currentIndex[x] = 0;
                    counts[x] = -1;
                    lastTimes[x] = 0;
                    ids[x] = -1;
                    blocked[x] = false;
                }
            }
            else
            {
                // times is 0 only for a sample that was never written. So this frees a slot whose
                // oldest sample is more than a second old, without sending a swipe.
                if(times[x][currentIndex[x]]!=0 && now-times[x][currentIndex[x]]>1000)
                {
                    currentIndex[x] = 0;
                    counts[x] = -1;
                    lastTimes[x] = 0;
                    ids[x] = -1;
                    blocked[x] = false;
                }
                else
                {
                    // dx and dy are first minus latest, so dx>0 means the pointer moved toward
                    // smaller x. Example: first (300,200) and latest (150,210) give dx=150 and
                    // dy=-10, so x dominates. With threshold 100 (a 1200-pixel-wide screen), 150
                    // exceeds it and code 118 is sent.
                    int dx = coords[x][currentIndex[x]][0] - coords[x][counts[x]][0];
                    int dy = coords[x][currentIndex[x]][1] - coords[x][counts[x]][1];
                    // When |dx| equals |dy|, the vertical branch is taken.
                    if(Math.abs(dx)>Math.abs(dy))
                    {
                        if(Math.abs(dx)>threshold)
                        {
                            if(dx>0)
                            {
                                GameApp.instance.scene.handleSwipe(118, ids[x]);
                                blocked[x] = true;
                                blockTimes[x] = now;
                                // The samples are cleared but the id stays bound, so the pointer
                                // keeps its slot while blocked.
                                currentIndex[x] = 0;
                                counts[x] = -1;
                                lastTimes[x] = 0;
                            }
                            else
                            {
                                GameApp.instance.scene.handleSwipe(119, ids[x]);
                                blocked[x] = true;
                                blockTimes[x] = now;
                                currentIndex[x] = 0;
                                counts[x] = -1;
                                lastTimes[x] = 0;
                            }
                        }
                    }
                    else
                    {
                        if(Math.abs(dy)>threshold)
                        {
                            if(dy>0)
                            {
                                GameApp.instance.scene.handleSwipe(120, ids[x]);
                                blocked[x] = true;
                                blockTimes[x] = now;
                                currentIndex[x] = 0;
                                counts[x] = -1;
                                lastTimes[x] = 0;
                            }
                            else
                            {
                                GameApp.instance.scene.handleSwipe(121, ids[x]);
                                blocked[x] = true;
                                blockTimes[x] = now;
                                currentIndex[x] = 0;
                                counts[x] = -1;
                                lastTimes[x] = 0;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs update first so that a swipe already present in the samples is delivered before the
     * slot is released. The blocked flag is left as it was.
     */
    public void reset(int id)
    {
        update();
        if(!hasSlot(id)) return;
        int idx = slotFor(id);
        {
            currentIndex[idx] = 0;
            counts[idx] = -1;
            lastTimes[idx] = 0;
            ids[idx] = -1;
        }
    }

    /**
     * Clearing blocked lets the next update test this slot's samples for a swipe again, instead of
     * waiting out the 500 ms.
     */
    public void unblock(int id)
    {
        if(!hasSlot(id)) return;
        int idx = slotFor(id);
        blocked[idx] = false;
    }
}
