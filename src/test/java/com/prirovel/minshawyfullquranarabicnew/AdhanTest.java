/*
 * Exercises the Adhan screen under Robolectric, with every media source reported as 185000 ms
 * long. It covers the poll that drives the seek bar and time labels, the play, skip and repeat
 * buttons, audio focus loss and release on destroy. The shadow listeners are registered in open
 * before the activity is built, so the player the screen creates lands in player. No time passes
 * unless the main looper is idled, so play(ms) is how a test lets the recording run.
 */
package com.prirovel.minshawyfullquranarabicnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdhanTest {
    private ActivityController<Adhan> controller;
    private Adhan adhan;
    private MediaPlayer player;

    @Before
    public void open() {
        // 185000 ms is 3:05. The second argument is a zero preparation delay, so prepare finishes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // As on a device, a call in the wrong state throws.
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            player = mediaPlayer;
        });
        controller = Robolectric.buildActivity(Adhan.class).setup();
        adhan = controller.get();
    }

    @After
    public void close() {
        // Some tests destroy the activity themselves, and it must not be destroyed twice.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void play(long ms) {
        // Advancing the looper clock runs the screen's poll and the player's playback for that
        // span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private String label(int id) {
        return ((TextView) adhan.findViewById(id)).getText().toString();
    }

    private int background(int id) {
        // The resource id the background was inflated from, so icons can be compared with
        // R.drawable ids.
        return shadowOf(adhan.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** A seek completes a few ms after it is asked for, on the player's own clock. */
    private void assertPosition(int expected) {
        assertEquals(expected, player.getCurrentPosition(), 50);
    }

    private void click(int id) {
        adhan.findViewById(id).performClick();
        // Runs whatever the click posted before the test asserts.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void openingPlaysAndThePollMovesTheSeekBarAndLabels() {
        assertTrue(player.isPlaying());
        // At 65000 of 185000 ms, elapsed shows 1:05 and the remaining 120000 ms shows as 2:00.
        play(65000);
        SeekBar seekBar = adhan.findViewById(R.id.seekBar);
        assertEquals(185000, seekBar.getMax());
        assertEquals(65000, seekBar.getProgress());
        assertEquals("1:05", label(R.id.elapsedTimeLabel));
        assertEquals("2:00", label(R.id.remainingTimeLabel));
        assertEquals(R.drawable.ic_pause_black_24dp, background(R.id.playBtnAthan));

        // 120000 ms more reaches the end at 185000, so playback stops and the play icon returns.
        play(120000);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.playBtnAthan));
    }

    @Test
    public void playButtonTogglesPauseAndPlayWithItsIconAndPlaysAgainAfterTheEnd() {
        // Opening plays, so the first tap pauses.
        click(R.id.playBtnAthan);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.playBtnAthan));
        // Pausing starts an animation on the elapsed label; playing again removes it.
        assertNotNull(adhan.findViewById(R.id.elapsedTimeLabel).getAnimation());

        click(R.id.playBtnAthan);
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.ic_pause_black_24dp, background(R.id.playBtnAthan));
        assertNull(adhan.findViewById(R.id.elapsedTimeLabel).getAnimation());

        // Playback resumed near zero, so 185000 ms carries it to completion.
        play(185000);
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.playBtnAthan));
        click(R.id.playBtnAthan);
        assertTrue(player.isPlaying());
    }

    @Test
    public void skipsMoveFiveSecondsAndADragSeeks() {
        // One skip forward gives 15000; two skips back then give 15000 − 10000 = 5000.
        play(10000);
        click(R.id.btnFF);
        assertPosition(15000);
        click(R.id.btnFB);
        click(R.id.btnFB);
        assertPosition(5000);

        SeekBar seekBar = adhan.findViewById(R.id.seekBar);
        // The listener is called directly, with fromUser true as for a drag, so the screen handles
        // it as a user seek.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 120000, true);
        shadowOf(getMainLooper()).idle();
        assertPosition(120000);
    }

    @Test
    public void repeatTogglesLoopingWithAToastAndItsIcon() {
        click(R.id.btnRep);
        assertTrue(player.isLooping());
        assertEquals(adhan.getString(R.string.looping_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_repeat_yellow, background(R.id.btnRep));

        click(R.id.btnRep);
        assertFalse(player.isLooping());
        assertEquals(adhan.getString(R.string.looping_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_baseline_repeat_black, background(R.id.btnRep));
    }

    @Test
    public void losingAudioFocusPausesAndOneTapResumes() {
        AudioManager audioManager = adhan.getSystemService(AudioManager.class);
        // The screen's own focus listener, taken from the last request it made, so a loss can be
        // reported as the system would.
        AudioManager.OnAudioFocusChangeListener listener = shadowOf(audioManager).getLastAudioFocusRequest().listener;
        // A transient loss pauses just as the button does, with the play icon and the
        // elapsed-label animation.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_24dp, background(R.id.playBtnAthan));
        View elapsed = adhan.findViewById(R.id.elapsedTimeLabel);
        assertNotNull(elapsed.getAnimation());
        click(R.id.playBtnAthan);
        assertTrue(player.isPlaying());

        // A permanent loss pauses too, and one tap still resumes.
        listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(player.isPlaying());
        click(R.id.playBtnAthan);
        assertTrue(player.isPlaying());
    }

    @Test
    public void leavingReleasesThePlayer() {
        controller.pause().stop().destroy();
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
