package skeleton;

import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Skin;

/**
 * The modified runtime's "play all skins" switch over spine-libgdx 3.8: the skeleton gets one skin
 * holding the attachments of every skin of its data (later skins win for the same slot and name),
 * so attachments from any skin show and can be keyed by animations.
 */
public final class AllSkins {
	private AllSkins() {
	}

	public static void apply(Skeleton skeleton) {
		Skin all = new Skin("all skins");
		for (Skin skin : skeleton.getData().getSkins()) {
			all.addSkin(skin);
		}
		skeleton.setSkin(all);
		skeleton.setSlotsToSetupPose();
	}
}
