/*
 * Tests ListenActivity and its MainActivity subclass under Robolectric. The setup records every
 * MediaPlayer created and every data source given to one, in order, so players.get(n) and
 * sources.get(n) belong to the n-th tap; each surah is reported as 60000 ms long. Rows come
 * straight from the list's adapter, and taps are sent as item clicks. Asset files are turned into
 * data sources the same way the screen does, so the two can be compared. A highlight is read from
 * a row's background, and a page image from its top-left pixel.
 */
package com.prirovel.minshawyfullquranarabicnew;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListenScreensTest {
    private final List<MediaPlayer> players = new ArrayList<>();
    private final List<DataSource> sources = new ArrayList<>();
    private ActivityController<? extends ListenActivity> controller;
    private ListView list;

    @Before
    public void tellTheHostAboutTheMedia() {
        // An asset's data source is told apart by its offset in the resource apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> String.valueOf(offset));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(60000, 0);
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            players.add(player);
        });
    }

    @After
    public void close() {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private void open(Class<? extends ListenActivity> screen) {
        controller = Robolectric.buildActivity(screen).setup();
        list = controller.get().findViewById(R.id.listView);
    }

    private void tap(int position) {
        // The row view is built first because performItemClick takes one; the position doubles as
        // the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private View row(int position, View recycled) {
        // Passing an earlier row as recycled makes the adapter rebind it, as a scrolling list
        // would.
        return list.getAdapter().getView(position, recycled, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean highlighted(View row) {
        Drawable background = row.getBackground();
        // Only a ColorDrawable of colour 0, fully transparent, counts as plain. Any other
        // drawable, or none at all, counts as highlighted.
        return !(background instanceof ColorDrawable) || ((ColorDrawable) background).getColor() != 0;
    }

    private DataSource asset(String name) throws IOException {
        try (AssetFileDescriptor afd = controller.get().getAssets().openFd(name)) {
            // Built just as the screen builds it, so equal values mean the same asset.
            return DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
        }
    }

    @Test
    public void listShowsAllSurahsByNumberAndName() {
        open(ListenActivity.class);
        assertEquals(114, list.getAdapter().getCount());
        View first = row(0, null);
        assertEquals("1", text(first, R.id.IndexTextView));
        assertEquals("Al-Fatihah", text(first, R.id.englishTextView));
        assertEquals("الفاتحة", text(first, R.id.arabicTextView));
        // Row 113 reuses row 0's view, so its texts and plain background show that the rebind
        // overwrote row 0's.
        View last = row(113, first);
        assertEquals("114", text(last, R.id.IndexTextView));
        assertEquals("An-Nas", text(last, R.id.englishTextView));
        assertEquals("الناس", text(last, R.id.arabicTextView));
        assertFalse(highlighted(last));
    }

    @Test
    public void tappingPlaysThatSurahAndHighlightsOnlyItsRowUntilItEnds() throws IOException {
        open(ListenActivity.class);
        tap(1);
        assertTrue(players.get(0).isPlaying());
        assertEquals(asset("surah_002.mp3"), sources.get(0));
        View second = row(1, null);
        assertTrue(highlighted(second));
        // Row 0 is built into the highlighted row 1 view, so the highlight must be cleared on
        // rebind.
        assertFalse(highlighted(row(0, second)));

        tap(5);
        // The first player reaches END, that is, it is released, before the second one starts.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertTrue(players.get(1).isPlaying());
        assertEquals(asset("surah_006.mp3"), sources.get(1));
        assertTrue(highlighted(row(5, null)));
        assertFalse(highlighted(row(1, null)));

        // 61000 ms passes the 60000 ms length, so the completion listener clears the highlight.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(61000));
        assertFalse(highlighted(row(5, null)));
    }

    @Test
    public void leavingReleasesThePlayer() {
        open(ListenActivity.class);
        tap(0);
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void listenAndReadShowsThePageOfTheTappedSurah() throws IOException {
        // Nothing here goes online, so the click starts MainActivity straight away and its intent
        // can be taken from the queue.
        ActivityController<LaunchingActivity> launcher = Robolectric.buildActivity(LaunchingActivity.class).setup();
        launcher.get().findViewById(R.id.listenAndRead).performClick();
        controller = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher.get()).getNextStartedActivity()).setup();
        launcher.pause().stop().destroy();
        list = controller.get().findViewById(R.id.listView);
        ImageView page = controller.get().findViewById(R.id.page);

        tap(0);
        assertTrue(players.get(0).isPlaying());
        assertTrue(highlighted(row(0, null)));
        assertEquals(View.VISIBLE, page.getVisibility());
        // The shown image is matched to an asset by its top-left pixel.
        int firstColour = colour(page);
        assertEquals(pageColour("page_001.png"), firstColour);

        tap(1);
        assertEquals(pageColour("page_002.png"), colour(page));
        // The two pages differ at that pixel, so the check above cannot pass with the wrong page.
        assertNotEquals(firstColour, colour(page));
    }

    private static int colour(ImageView page) {
        // createFromStream gives a BitmapDrawable for a PNG, so the cast holds.
        return ((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0);
    }

    private int pageColour(String name) throws IOException {
        try (InputStream in = controller.get().getAssets().open(name)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }
}
