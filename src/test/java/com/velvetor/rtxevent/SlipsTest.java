/*
 * Each test checks one small behaviour through the app's own code: the day count on the last
 * convention day, booth label sizing with and without sponsor text, partial image height, the
 * label for an exhibitor with no booth, and the category marker in event text. The tests share the
 * DataModel singleton and change its configs and one exhibitor in place.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvetor.rtxevent.model.Config;
import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The plain slips of issue 11, each seen through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlipsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void lastDayOfConventionIsCounted() {
        DataModel model = DataModel.getInstance();
        long now = System.currentTimeMillis() / 1000;
        // A start 2.5 days ago falls partway through day 3, the last of three.
        for (Config c : model.configs)
            if (c.ID.equals("StartOfRTX"))
                c.valueLong = now - (long) (2.5 * 24 * 60 * 60);
        assertEquals(3, model.getConfigValueInt("NumDaysRTX"));
        assertEquals(3, Utilities.dayOfConvention());
    }

    @Test
    public void sponsorTextIsWhatTheBoothShows() {
        // The same exhibitor is drawn twice; fontSize is reset to 0 before each draw so the size
        // is worked out again.
        Exhibitor sponsor = DataModel.getInstance().getIndex().getExhibitor("EX1");
        sponsor.name = "Ab";
        sponsor.sponsor = "Extraordinarily Long Sponsorship Wording";
        sponsor.fontSize = 0;
        Utilities.drawAllBooths(context, sponsor, true);
        float withSponsor = sponsor.fontSize;
        sponsor.sponsor = "";
        sponsor.fontSize = 0;
        Utilities.drawAllBooths(context, sponsor, true);
        // A differing size shows that the sponsor text is part of what gets sized.
        assertNotEquals(sponsor.fontSize, withSponsor, 0.01f);
    }

    @Test
    public void partialImageKeepsTheAskedHeight() {
        Bitmap tall = Bitmap.createBitmap(800, 1200, Bitmap.Config.ARGB_8888);
        // A tall source already fills the asked 150 px height.
        assertEquals(150, Utilities.getPartialImage(tall, 400, 150).getHeight());
        Bitmap wide = Bitmap.createBitmap(800, 100, Bitmap.Config.ARGB_8888);
        // 100 px scaled by 400/800 gives 50, so a short source is not stretched to 150.
        assertEquals(50, Utilities.getPartialImage(wide, 400, 150).getHeight());
    }

    @Test
    public void exhibitorWithoutBoothReadsNoBooth() {
        // The booth ID matches no booth.
        Exhibitor none = new Exhibitor("EXN", "Nowhere Inc", "", "NOSUCH", "", "", "");
        ExhibitorListAdapter adapter = new ExhibitorListAdapter(context, Collections.singletonList(none), false);
        TextView booth = adapter.getView(0, null, new FrameLayout(context)).findViewById(R.id.booth);
        assertEquals("No Booth", booth.getText().toString());
    }

    @Test
    public void categoryMarkerAtTheStartBecomesTheEmoji() {
        // The marker must be gone, and the text must be the character built from that code point
        // followed by " 18+".
        String prepend = DataModel.getInstance().getIndex().getEventCategory("C3").prependText;
        assertFalse(prepend, prepend.contains("/U"));
        assertEquals(new String(Character.toChars(0x1F51E)) + " 18+", prepend);
    }
}
