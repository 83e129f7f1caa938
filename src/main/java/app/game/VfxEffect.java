/*
 * Named effect ids hashed with PlatformService.hashString, plus a static InstancePool that effects
 * are taken from. createPool builds and prefills the pool, and releasePool drops it. obtain checks
 * the quality flag and the pool before popping an instance. In the shown code obtain returns null
 * on every path, so callers such as the checkpoint's level-clear effect get no object back.
 */
package app.game;

import app.core.InstancePool;
import app.core.Log2;
import app.core.PlatformService;
import com.esotericsoftware.spine.Bone;
import game.GameObject;

public abstract class VfxEffect extends GameObject {
	/**
	 * Shared by all effects; null until createPool runs, and null again after releasePool.
	 */
	public static InstancePool vfxPool;
	public static final int landSmallId = PlatformService.hashString("land_small");
	public static final int landBigId = PlatformService.hashString("land_big");
	public static final int jumpId = PlatformService.hashString("jump");
	public static final int crashId = PlatformService.hashString("crash");
	public static final int crashNitroId = PlatformService.hashString("crash_nitro");
	public static final int playerCrashId = PlatformService.hashString("playerCrash");
	public static final int crashLandId = PlatformService.hashString("crashLand");
	public static final int starsCrashId = PlatformService.hashString("stars_crash");
	public static final int frontFlipId = PlatformService.hashString("frontFlip");
	public static final int backFlipId = PlatformService.hashString("backFlip");
	public static final int playerRunParticle1Id = PlatformService.hashString("playerRunParticle1");
	public static final int playerRunParticle2Id = PlatformService.hashString("playerRunParticle2");
	public static final int playerRunParticle3Id = PlatformService.hashString("playerRunParticle3");
	public static final int playerRunParticle4Id = PlatformService.hashString("playerRunParticle4");
	public static final int playerRunParticle5Id = PlatformService.hashString("playerRunParticle5");
	public static final int nitroId = PlatformService.hashString("nitro");
	public static final int nitroRunParticle1Id = PlatformService.hashString("nitroRunParticle1");
	public static final int nitroRunParticle2Id = PlatformService.hashString("nitroRunParticle2");
	public static final int nitroRunParticle3Id = PlatformService.hashString("nitroRunParticle3");
	public static final int nitroRunParticle4Id = PlatformService.hashString("nitroRunParticle4");
	public static final int nitroRunParticle5Id = PlatformService.hashString("nitroRunParticle5");
	public static final int stuntRunParticle1Id = PlatformService.hashString("stuntRunParticle1");
	public static final int stuntRunParticle2Id = PlatformService.hashString("stuntRunParticle2");
	public static final int stuntRunParticle3Id = PlatformService.hashString("stuntRunParticle3");
	public static final int stuntRunParticle4Id = PlatformService.hashString("stuntRunParticle4");
	public static final int stuntRunParticle5Id = PlatformService.hashString("stuntRunParticle5");
	public static final int dirtParticle1Id = PlatformService.hashString("dirtParticle1");
	public static final int dirtParticle2Id = PlatformService.hashString("dirtParticle2");
	public static final int dirtParticle3Id = PlatformService.hashString("dirtParticle3");
	public static final int dirtParticle4Id = PlatformService.hashString("dirtParticle4");
	public static final int dirtParticle5Id = PlatformService.hashString("dirtParticle5");
	public static final int laneChangeDirtId = PlatformService.hashString("laneChange_dirt");
	public static final int powerUpTakenId = PlatformService.hashString("powerUpTaken");
	public static final int coinTakenId = PlatformService.hashString("coinTaken");
	public static final int dustId = PlatformService.hashString("dust");
	public static final int levelClearId = PlatformService.hashString("levelClear");
	public static final int smokeId = PlatformService.hashString("smoke");
	public static final int perfectJumpId = PlatformService.hashString("perfectJump");
	public static final int stuntTimeId = PlatformService.hashString("stuntTime");
	public static final int airTimeId = PlatformService.hashString("airTime");
	public static final int timedOutId = PlatformService.hashString("timedOut");
	public static final int lifeId = PlatformService.hashString("life");
	public static final int life2Id = PlatformService.hashString("life2");
	// Effects whose Spine events play no sounds (SpineActor.playSound).
	public static final int landEffect = landSmallId;
	public static final int hitEffect = crashId;
	public static final int dustEffect = dustId;
	public static final int splashEffect = PlatformService.hashString("splash");

	public static VfxEffect obtain(int effectId, float x, float y, boolean reverse, int tileValue, int layer, float scaleX, Bone bone, GameObject target) {
		// The quality check comes first, so outside low quality obtain returns null without
		// logging, even when the pool is missing.
		if (!Game.lowQuality) {
			return null;
		}
		if (vfxPool == null) {
			Log2.printRaw("vfxPool not initialized");
			return null;
		}
		// No concrete effect type exists, so the popped slot is dropped and the caller gets null.
		vfxPool.popInstance(VfxEffect.class);
		Log2.printRaw("VFX Pool Empty");
		return null;
	}

	/**
	 * Only drops the reference. After this, obtain logs that the pool is not initialized until
	 * createPool runs again.
	 */
	public static void releasePool() {
		vfxPool = null;
	}

	public static void createPool() {
		// vfxPool is assigned before prefill runs. If prefill throws, the exception is logged at
		// level 4 with its stack trace, and vfxPool still refers to the new pool.
		try {
			vfxPool = new InstancePool();
			// A paid build, or a run that is not low quality, prefills 0 instances; only an unpaid
			// low-quality run prefills 40.
			if (PlatformService.isPaid() || !Game.lowQuality) {
				vfxPool.prefill(VfxEffect.class, 0);
			} else {
				vfxPool.prefill(VfxEffect.class, 40);
			}
		} catch (Exception ex) {
			Log2.log((new StringBuilder()).append("Error creating ").append(VfxEffect.class.getSimpleName())
					.append(" Pool").toString(), (short) 4);
			ex.printStackTrace();
		}
	}
}
