/*
 * Counts interstitial shows through InterstitialAd.shownCount, measured from baselines since it
 * persists across tests, while setting the app's static counters in SharedLocationHolder directly.
 */
package com.jalrorel.fake_gps_movement;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushedFixShadow.class)
public class AdsTest {

    @Test
    public void interstitialsShowOnFirstOfThreeTapsAndEveryThreeHundredButtonMovesAndReload() {
        // The static tap counter may carry over from earlier tests, so the pattern starts from
        // zero.
        SharedLocationHolder.mapClickCount = 0;
        int shown = InterstitialAd.shownCount;
        GoogleMap map = MapsActivityTest.mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());
        // Running totals: taps one and four show an ad.
        int[] expected = {1, 1, 1, 2};
        for (int tap = 0; tap < expected.length; tap++) {
            map.onMapClickListener.onMapClick(new LatLng(tap, tap));
            assertEquals(shown + expected[tap], InterstitialAd.shownCount);
        }

        View overlay = BackgroundSessionTest.overlays(BackgroundSessionTest.runInBackground(1, 2, 10, true).get()).get(0);
        shown = InterstitialAd.shownCount;
        // From 298 the up press reaches 299 and shows nothing; plus, also a move, reaches 300,
        // shows one and resets the count.
        SharedLocationHolder.buttonMoveCount = 298;
        overlay.findViewById(R.id.u_button).performClick();
        assertEquals(shown, InterstitialAd.shownCount);
        overlay.findViewById(R.id.plus_button).performClick();
        assertEquals(shown + 1, InterstitialAd.shownCount);
        assertEquals(0, SharedLocationHolder.buttonMoveCount);
        SharedLocationHolder.buttonMoveCount = 299;
        overlay.findViewById(R.id.r_button).performClick();
        assertEquals(shown + 2, InterstitialAd.shownCount);
    }
}
