/*
 * Adds the surah's page to each tap: after the parent starts the recitation, the image asset for
 * the same position (0 gives page_001.png) is drawn into the page view and made visible. If that
 * asset is missing, the view is left as it was.
 */
package com.prirovel.minshawyfullquranarabicnew;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The listen screen, with the page of the tapped surah shown to read beside the list.
 */
public class MainActivity extends ListenActivity {
    @Override
    protected void playSurah(int position) {
        super.playSurah(position);
        try (InputStream page = getAssets().open(String.format(Locale.US, "page_%03d.png", position + 1))) {
            ImageView pageView = findViewById(R.id.page);
            pageView.setImageDrawable(Drawable.createFromStream(page, null));
            pageView.setVisibility(View.VISIBLE);
        } catch (IOException e) {
        }
    }
}
