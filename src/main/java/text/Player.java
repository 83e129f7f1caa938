package text;

/** Player of the layout code's "text" Spine runtime branch: holds its skeleton for SkeletonController. */
public class Player {
	public AtlasMap atlasMap;

	public Player(AtlasMap atlasMap) {
		this.atlasMap = atlasMap;
	}
}
