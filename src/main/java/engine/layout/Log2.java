package engine.layout;

import com.esotericsoftware.spine.SkeletonData;

/**
 * Names a loaded skeleton for the recorder: its name (the skeleton file's name) and id (the hash
 * the Spine editor wrote into the file, or the name when there is none).
 */
public class Log2 {
    public final String skeletonName;
    public final String skeletonId;

    public Log2(SkeletonData data) {
        this.skeletonName = data.getName();
        this.skeletonId = data.getHash() != null ? data.getHash() : data.getName();
    }
}
