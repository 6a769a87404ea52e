/*
 * Feeds the adapter the English and Arabic name arrays, plus row numbers made from the positions,
 * and sends each row tap to playSurah. The mp field is the state shared by playSurah,
 * releaseMediaPlayer and onDestroy. Each tap releases the old player before building and starting
 * a new one, and leaving the screen releases the last.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.Locale;

/**
 * Lists the 114 surahs and plays the tapped one's bundled recitation, with its row highlighted
 * while it plays.
 */
public class ListenActivity extends AppCompatActivity {
    /**
     * Null before the first tap and after a release, so there is never more than one player at a
     * time.
     */
    private MediaPlayer mp;
    private CarsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listen);

        String[] englishNames = getResources().getStringArray(R.array.surah_english);
        // Numbers are 1-based and there are as many as there are English names, so 114 names give
        // "1" to "114".
        String[] numbers = new String[englishNames.length];
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = String.valueOf(i + 1);
        }
        adapter = new CarsAdapter(this, numbers, englishNames, getResources().getStringArray(R.array.surah_arabic));
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> playSurah(position));
    }

    /**
     * Stops the recitation that is playing, if any, and plays the one of the row at position from
     * its asset, e.g. surah_002.mp3 for position 1.
     */
    protected void playSurah(int position) {
        // Releasing first keeps two recitations from playing at once when another row is tapped.
        releaseMediaPlayer();
        try (AssetFileDescriptor afd = getAssets().openFd(String.format(Locale.US, "surah_%03d.mp3", position + 1))) {
            mp = new MediaPlayer();
            // The offset and length pick this asset out of the package file that the descriptor
            // points into.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mp.prepare();
            // The highlight clears when the recitation ends.
            mp.setOnCompletionListener(player -> adapter.setHighlightedSong(-1));
            mp.start();
            // Reached only if start succeeded. On an IOException nothing plays and the highlight
            // is left as it was.
            adapter.setHighlightedSong(position);
        } catch (IOException e) {
        }
    }

    private void releaseMediaPlayer() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Releasing here means playback does not outlive the screen; the leaving tests check that
        // the player reaches END.
        super.onDestroy();
        try {
            releaseMediaPlayer();
        } catch (Exception err) {
        }
    }
}
