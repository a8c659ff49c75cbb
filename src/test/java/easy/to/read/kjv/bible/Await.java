/*
 * Polls up to 500 rounds. Each round advances the paused main looper by 10 ms, checks the
 * condition, then sleeps 10 ms of real time so background threads can post their results. After
 * about five seconds with no success it returns false.
 */
package easy.to.read.kjv.bible;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper, 10 ms of its clock at a time, until a condition holds: loaders and Volley
 * answer from other threads.
 */
final class Await {

    static boolean until(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
