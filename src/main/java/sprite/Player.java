package sprite;

/** Player of the layout code's "sprite" Spine runtime branch: holds its skeleton for SkeletonController. */
public class Player {
	public Platform platform;

	public Player(Platform platform) {
		this.platform = platform;
	}
}
