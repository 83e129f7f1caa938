/*
 * Animates falling confetti, with each particle index owning a position, speed, scale, phase and
 * frame animation across parallel arrays of PARTICLE_COUNT entries. update moves each particle
 * down by its speed, sways slower ones sideways by a sine of the phase, and respawns those that
 * pass the bottom edge. draw renders each particle centred on its position, but only while active
 * is set. release() clears the arrays, so the next get() builds a fresh instance.
 */
package app.game;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import app.core.Bitmap2;
import app.core.PlatformService;
import game.FrameAnimation;
import game.GameManager;
import game.GameObject;
import game.Grid;
import game.Point3;

/**
 * Confetti field held in parallel arrays indexed by particle, reached through the lazy singleton
 * get(). Arrays are allocated only when Game.lowQuality is true at construction. draw, reset and
 * update return early while it is false.
 */
public  class ParticleField {

    // CONSTANTS
    final int PARTICLE_COUNT = 120;

    // ATTRIBUTES
    public Point3 [] sprites;
    public float [] speeds;
    public float [] scales;
    public float [] phases;
    /**
     * Holds FrameAnimation objects built in spawnAll, one per particle.
     */
    public Grid[] animations;

    /**
     * A do-nothing GameObject handed to every FrameAnimation.
     */
    public GameObject listener;

    /**
     * Starts false, so draw and update do nothing until setActive(true).
     */
    public boolean active;

    // SINGLETON
    public ParticleField() {

        // Must come before spawnAll, because each FrameAnimation is built with the listener.
        createListener();
        if(!Game.lowQuality) return;
        spawnAll();

    }

    // RELEASES THE INSTANCE OF THE SINGLETON
    public static void release() {
        if (instance != null) {
            // Clearing first also drops the arrays and listener and resets active on the old
            // object.
            instance.clear();
        }
        instance = null;
    }

    // HOLDS THE INSTANCE OF THE SINGLETON
    public static ParticleField instance;


    // RETURNS THE INSTANCE OF THE SINGLETON
    public static ParticleField get() {
        // Created on first call; later calls return the same object until release().
        if (instance == null) {
            instance = new ParticleField();
        }
        return instance;
    }
    public void clear(){
        // Empties each slot, then drops each array and the listener, so the field must be rebuilt
        // before drawing again.
        if(sprites!=null)
        {
            for(int i=0;i<sprites.length;i++)
                sprites[i] = null;
        }
        sprites = null;

        if(speeds!=null){
            speeds = null;
        }

        if(scales!=null){
            scales = null;
        }

        if(phases!=null){
            phases = null;
        }

        if(animations !=null){
            for(int i = 0; i < animations.length;i++){
                animations[i] = null;
            }
        }

        animations = null;


        if(listener != null)
        {
            listener = null;
        }

        active = false;
    }
    public final void createListener() {

        listener = new GameObject(){

            @Override
            public void update(float dt) {
            }

            @Override
            public void paint(PolygonSpriteBatch spriteBatch) {
            }

            @Override
            public void reset() {
            }

            @Override
            public boolean onCollide(GameObject collider) {
                return false;
            }

            @Override
            public void onCount(int i) {
            }

            @Override
            public void onResult(int result, float delta, String state) {
            }

        };
    }

    // RETURNS A RANDOM X VAL
    public final int randomX(int i) {
        // The x value comes from randomIntRange over 0 to screen width.
        return PlatformService.randomIntRange(0, GameManager.screenWidth);
    }
    public final float randomScale()
    {
        return PlatformService.randomFloatRange(0.5f, 1.0f);
    }

    // RETURNS A RANDOM SPEED
    public final float randomSpeed() {
        // Only speeds below 4.0 get sideways sway in update.
        return PlatformService.randomFloatRange(3.0f, 6.0f);
    }

    // RETURNS A RANDOM Y VAL
    public final float randomStartY() {
        // A random count from randomIntBelow(5) times -100; a result of 3 starts the particle at
        // -300, staggering rows above the top.
        return PlatformService.randomIntBelow( 5) * -100;
    }

    // SPAWN ALL THE SPRITES AND ASSIGN THEY SHAPES AND COLOR
    public final void spawnAll() {

        sprites = new Point3[PARTICLE_COUNT];
        scales = new float[PARTICLE_COUNT];
        speeds = new float[PARTICLE_COUNT];
        phases = new float[PARTICLE_COUNT];
        animations = new Grid[PARTICLE_COUNT];

        for( int i = 0; i < PARTICLE_COUNT; i++ ) {

            // SPRITE
            sprites[i] = new Point3();
            sprites[i].x = randomX( i );
            sprites[i].y = randomStartY();

            // SPEED / PHASE
            speeds[i] = randomSpeed();
            // Random starting phase, so neighbouring particles don't sway in step.
            phases[i] = PlatformService.randomFloat(90);

            // SCALE
            scales[i] = randomScale();

            // ANIMATION
            animations[i] = new FrameAnimation(listener);
            // Picks a random texture set for this particle.
            assignAnimation( i);

        }

    }

    public void draw(PolygonSpriteBatch spriteBatch) {

        if(!Game.lowQuality) return;
        if(active){
            for(int i = 0; i < PARTICLE_COUNT; i++){

                // Offsets by half the cell count scaled; integer division runs first, so 7 columns
                // at scale 0.5 give 3*0.5 = 1.5.
                float offsetX = sprites[i].x - (animations[i].getCols() / 2 *
                        scales[i]);
                float offsetY = sprites[i].y - (animations[i].getRows() / 2 *
                        scales[i]);

                // DRAW THE PARTICLE'S CURRENT FRAME
                Bitmap2.drawAtOffset(spriteBatch,animations[i].cells[animations[i].rows][animations[i].cols],offsetX,offsetY);

            }
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    // ASSIGNS THE ANIMATION
    public final void assignAnimation( int i) {

        // Ten outcomes, with the sparkle set taking cases 6 and 7, so it comes up twice as often
        // as any single colour if the draw is even. Each set is paired with its own second
        // argument of 300, 500 or 600.
        switch( PlatformService.randomIntBelow( 10) ) {
            case 0: {
                animations[i].setCellArray( GameAssets.confettiRedCircleTextures, 600 );
                break;
            }
            case 1: {
                animations[i].setCellArray( GameAssets.confettiYellowCircleTextures, 300 );
                break;
            }
            case 2: {
                animations[i].setCellArray(GameAssets.confettiGreenSquareTextures, 600 );
                break;
            }
            case 3: {
                animations[i].setCellArray(GameAssets.confettiPinkSquareTextures, 600 );
                break;
            }
            case 4: {
                animations[i].setCellArray(GameAssets.confettiOrangeSquareTextures, 600 );
                break;
            }
            case 5: {
                animations[i].setCellArray(GameAssets.confettiOrangeCircleTextures, 500 );
                break;
            }
            case 6:
            case 7: {
                animations[i].setCellArray( GameAssets.confettiSparkleTextures, 300 );
                break;
            }
            case 8: {
                animations[i].setCellArray(GameAssets.confettiRedSquareTextures, 600 );
                break;
            }
            case 9: {
                animations[i].setCellArray(GameAssets.confettiBlueSquareTextures, 500 );
                break;
            }
        }

    }

    public void reset() {
        if(!Game.lowQuality) return;
        for (int i = 0; i < animations.length; i++) {
            animations[i].setCell( 0, true, -1 );
        }

    }

    public void update() {
        if(!Game.lowQuality) return;
        if(active){
            // ANIMATIONS
            for (int i = 0; i < PARTICLE_COUNT; i++) {

                // FORCES
                float xForce = 0;
                // Example: speed 3.5 at phase 1.57 gives sin near 1, so the particle drifts about
                // 1.75 pixels sideways. Speeds of 4 and above fall straight.
                xForce = speeds[i] < 4.0f ? (float) ((Math.sin( phases[i] ) *
                        (speeds[i] / 2))) : 0;

                // POSITION
                sprites[i].x += xForce;
                sprites[i].y += speeds[i];

                // CHECKS IF TOO LOW
                if (sprites[i].y > GameManager.screenHeight) {
                    // Respawn changes position and scale only; speed, phase and texture carry
                    // over.
                    sprites[i].x = randomX( i );
                    sprites[i].y = randomStartY();
                    scales[i] = randomScale();
                }

                // UPDATES THE PHASE
                phases[i] += speeds[i] * 0.01f;

                // ADVANCES THE ANIMATION
                animations[i].reset();

            }
        }
    }

}
