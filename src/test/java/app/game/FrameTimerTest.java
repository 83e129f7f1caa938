package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The career level clock (GameScreen.defaultScale) and the rider's frame timers. */
public class FrameTimerTest {

    @Test
    public void levelClockExpiresAtItsLimitAndSaveMeTimeExtendsIt() {
        FrameTimer clock = new FrameTimer(2.0f); // 120 frames
        clock.start();
        for (int i = 0; i < 119; i++) {
            clock.advance();
        }
        assertFalse(clock.isExpired());
        clock.advance();
        assertTrue(clock.isExpired());
        assertEquals(0.0f, clock.getTotal() - clock.getElapsed(), 0.001f);

        // A save-me revive adds seconds to the limit and keeps the frames already used.
        clock.addTime(20.0f);
        clock.restart();
        assertFalse(clock.isExpired());
        assertEquals(120, clock.getTime());
        assertEquals(20.0f, clock.getTotal() - clock.getElapsed(), 0.001f);

        // A stopped clock does not run on.
        clock.stop();
        clock.advance();
        assertEquals(0, clock.getTime());
    }

    @Test
    public void checkpointRestartsTheClockFromTheNewLimit() {
        FrameTimer clock = new FrameTimer(90.0f);
        clock.start();
        for (int i = 0; i < 600; i++) {
            clock.advance();
        }
        // Checkpoint.recordTime sets the next limit (threshold plus the unused remainder) ...
        clock.setLimit(95.0f + FrameTimer.secondsToFrames(clock.getLimit() - clock.getTime()));
        clock.onCheckpoint();
        assertEquals(0, clock.getTime());
        assertEquals(95.0f + 80.0f, clock.getTotal(), 0.001f);
        assertEquals(1, clock.checkpointsPassed);
        clock.advance();
        assertEquals(1, clock.getTime());
    }

    @Test
    public void riderTimerFiresOnceTheLimitIsPassedAndStartsAgain() {
        FrameTimer timer = new FrameTimer(0.1f); // 6 frames
        assertFalse("not started", timer.update());
        timer.start();
        int fired = 0;
        for (int i = 0; i < 14; i++) {
            if (timer.update()) {
                fired++;
                assertEquals(i == 6 ? 1 : 2, fired);
            }
        }
        assertEquals(2, fired);
        // A 999 s stopwatch reports its elapsed seconds.
        timer.setDuration(999.0f);
        timer.start();
        for (int i = 0; i < 90; i++) {
            timer.update();
        }
        assertEquals(1.5f, timer.getElapsed(), 0.001f);
    }
}
