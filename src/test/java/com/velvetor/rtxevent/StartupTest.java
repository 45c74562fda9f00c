/*
 * Checks that the manifest's application class builds the data model from bundled files: every
 * event type from 1 to 4, a guest with events, an exhibitor placed on the map, store categories of
 * both kinds, every info list and a three-day convention. A second test writes a stale panels file
 * and an older year preference, rebuilds the model, and expects only bundled panels.
 */
package com.velvetor.rtxevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velvetor.rtxevent.model.DataModel;
import com.velvetor.rtxevent.model.Exhibitor;
import com.velvetor.rtxevent.model.Participant;
import com.velvetor.rtxevent.utils.Utilities;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application class, as the manifest names it, builds the data model from the bundled files.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void applicationBuildsModelFromBundledFiles() {
        // Shows that Robolectric created the manifest's application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof RTXevent);
        DataModel model = DataModel.getInstance();
        for (int type = 1; type <= 4; type++)
            assertFalse("events of type " + type, model.getEventOfType(type).isEmpty());
        boolean guestWithEvents = false;
        for (Participant p : model.guestList())
            guestWithEvents |= !p.events.isEmpty();
        assertTrue(guestWithEvents);
        boolean exhibitorWithBooth = false;
        for (Exhibitor e : model.exhibitors)
            exhibitorWithBooth |= e.booth.length() > 0 && e.topLeft.x + e.topLeft.y > 2;
        assertTrue(exhibitorWithBooth);
        boolean rtx = false, coop = false;
        for (String category : model.storeCategories) {
            // Store categories carry a $RTX or $Coop suffix, and at least one of each must appear.
            rtx |= category.endsWith("$RTX");
            coop |= category.endsWith("$Coop");
        }
        assertTrue(rtx && coop);
        assertFalse(model.faqs.isEmpty() || model.tips.isEmpty() || model.covid.isEmpty()
                || model.security.isEmpty() || model.guidelines.isEmpty());
        assertEquals(3, model.getConfigValueInt("NumDaysRTX"));
    }

    @Test
    public void anUpdatedAppDropsLastYearsDownloadedData() throws Exception {
        RTXevent app = (RTXevent) RuntimeEnvironment.getApplication();
        // Writes a panels file in the header format, holding one panel that the bundled files
        // lack.
        Files.write(new File(app.getFilesDir(), "rtx_panels").toPath(), ("ID|Name|Day|StartTime|EndTime|RoomID|Description|Title|*ListOfPeople|Image|EventCategory\n"
                + "OLD1|Last Year's Panel|1|1000|1100|R1|Gone.|Main Stage|P4||\n").getBytes());
        Utilities.setPreferenceString(Constants.RTX_LATEST_YEAR, "2021-1", app); // kept by last year's app
        // After rebuilding, the old downloaded panel must be gone and the bundled PAN1 must be
        // present.
        app.getNewModel();
        assertNull(DataModel.getInstance().getIndex().getEvent("OLD1"));
        assertNotNull(DataModel.getInstance().getIndex().getEvent("PAN1"));
    }
}
