/*
 * Drives the vehicle screen for customer 1. The list starts with a New Vehicle entry, followed by
 * the customer's vehicles, each with a title, a license and VIN line, and a picture. Tapping a
 * vehicle toggles both GlobalState.VehicleID and the Next button. The New Vehicle dialog picks
 * year, make and model from lists and stores a row in SM.Vehicles. Next goes to
 * ServiceSelectionActivity, or to WeatherActivity once the weather helper holds an upsell. setUp
 * gives the screen the image loader and weather helper it uses. choose opens one field's list and
 * picks an entry by its KeyValue value.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.WeatherHelper;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.Objects.KeyValue;
import com.norvatro.shopkiosk.R;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleActivityTest {

    /**
     * The Robolectric application, shared by the image loader, the weather helper and the SQL
     * read-back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        GlobalState.clearAll();
        GlobalState.initializeImageLoader(app);
        GlobalState.weather = new WeatherHelper(app);
        GlobalState.CustID = "1";
    }

    @Test
    public void choosesAVehicleOrAddsANewOne() throws Exception {
        VehicleActivity activity = Robolectric.buildActivity(VehicleActivity.class).setup().get();
        LinearLayout list = activity.findViewById(R.id.ContentLinearLayout);
        View next = activity.findViewById(R.id.NextButton);
        // The rows arrive after setup, and three means New Vehicle plus the customer's two
        // vehicles.
        Kiosk.waitFor(() -> list.getChildCount() >= 3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ContentScrollView).getVisibility());
        View civic = list.getChildAt(1);
        View pickup = list.getChildAt(2);
        assertEquals("New Vehicle", text(list.getChildAt(0), R.id.TitleTextView));
        assertEquals("2012 Honda Civic", text(civic, R.id.TitleTextView));
        assertEquals("License: ABC123 \u2022 VIN: 1HGFB2F50CA000001", text(civic, R.id.DetailsTextView));
        assertEquals("2010 Ford F-150", text(pickup, R.id.TitleTextView));
        // HONCIV12.png from the image stand-in is 160 x 96; the default pictures are 160 x 100.
        Kiosk.waitFor(() -> image(civic) != null && image(pickup) != null);
        // A height of 96 shows the Civic's own picture was loaded and not a 100-pixel-high
        // default.
        assertEquals(96, image(civic).getHeight());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // The pickup shows the default pickup picture. sameAs also compares pixel config, so the
        // resource is decoded as RGB_565 to match what the screen shows.
        assertTrue(image(pickup).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.default_pickup, options)));

        civic.performClick();
        assertTrue(next.isEnabled());
        assertEquals("1", GlobalState.VehicleID);
        civic.performClick();
        // A second tap on the chosen vehicle clears the choice and disables Next.
        assertFalse(next.isEnabled());
        assertEquals("", GlobalState.VehicleID);

        list.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        choose(dialog, R.id.YearEditText, "2015");
        choose(dialog, R.id.MakeEditText, "Honda");
        choose(dialog, R.id.ModelEditText, "Civic");
        dialog.findViewById(R.id.YesButton).performClick();
        // The new vehicle's ID reaches GlobalState only after it is stored, so the test waits for
        // it before querying.
        Kiosk.waitFor(() -> !GlobalState.VehicleID.equals(""));
        assertTrue(next.isEnabled());
        CDataRowSet vehicle = new SQLConnection(app).Fill("SELECT CustID, VehicleYear, VehicleMake, VehicleModel FROM SM.Vehicles WHERE VehicleID = " + GlobalState.VehicleID);
        assertTrue(vehicle.next());
        // CustID is 1 because the new row belongs to the customer set in setUp.
        assertEquals("1 2015 Honda Civic", vehicle.getString("CustID") + " " + vehicle.getString("VehicleYear") + " " + vehicle.getString("VehicleMake") + " " + vehicle.getString("VehicleModel"));

        next.performClick();
        assertEquals(ServiceSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // WeatherHeader is an inner class, so it is created through the helper instance. One
        // upsell is enough to send Next to WeatherActivity.
        GlobalState.weather.getUpsells().add(GlobalState.weather.new WeatherHeader());
        next.performClick();
        assertEquals(WeatherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** Opens the dialog's list for the field and picks the entry showing the value. */
    private void choose(Dialog dialog, int field, String value) {
        // Remembers the latest dialog so the wait below knows when the list dialog has opened over
        // it.
        Dialog before = ShadowDialog.getLatestDialog();
        dialog.findViewById(field).performClick();
        Kiosk.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.ContentListView);
        // Every entry whose value matches is clicked; if none match, nothing is chosen.
        for (int i = 0; i < choices.getCount(); i++)
            if (((KeyValue) choices.getItemAtPosition(i)).value.equals(value))
                choices.performItemClick(null, i, i);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Bitmap image(View vehicle) {
        ImageView image = vehicle.findViewById(R.id.VehicleImageView);
        // Returns null until the view holds a BitmapDrawable, so waitFor can poll it while
        // pictures load.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }
}
