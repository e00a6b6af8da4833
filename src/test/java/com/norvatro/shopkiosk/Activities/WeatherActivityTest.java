/*
 * Checks the weather upsell flow against the database the kiosk uses. It checks that one day's
 * weather is stored only once and becomes an ordered list of scenes: snow, then cold, then the
 * current season. It also checks that the weather screen skips a scene whose services are all
 * already chosen. setUp starts the welcome screen and waits until GlobalState.weather holds
 * upsells, so both tests read weather state that was built before they run. refresh waits for a
 * rebuilt upsell list, and titles reduces services to their titles so they can be compared.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SQLConnection;
import com.norvatro.shopkiosk.Helpers.WeatherHelper;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.Objects.ServiceItem;
import com.norvatro.shopkiosk.R;

import net.casper.data.model.CDataRowSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

    /**
     * Indexed by Calendar.MONTH, which counts from 0, so January is index 0 and March (2) gives
     * SPRING. The twelve entries must stay in month order.
     */
    private static final String[] SEASON_OF_MONTH = {"WINTER", "WINTER", "SPRING", "SPRING", "SUMMER", "SUMMER",
            "SUMMER", "SUMMER", "FALL", "FALL", "WINTER", "WINTER"};
    /**
     * Expected titles of the third, seasonal scene, in list order. They are compared with equals,
     * so the order matters.
     */
    private static final Map<String, List<String>> SEASON_JOBS = Map.of(
            "WINTER", List.of("Battery Test", "Winter Tire Check"),
            "SPRING", List.of("A/C Check", "Tire Pressure"),
            "SUMMER", List.of("Coolant Check", "A/C Check"),
            "FALL", List.of("Tire Pressure"));
    /**
     * Shared SQL tail that selects history rows stamped today, meaning the day difference between
     * the stamp and now is 0. Prefixing DELETE, a column list or COUNT(*) reuses the same date
     * filter.
     */
    private static final String TODAY = " FROM SM.BOT_Kiosk_Weather_Hist WHERE DATEDIFF(day, DateTimeStamp, GETDATE()) = 0";

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the welcome screen as the kiosk does: it makes the kiosk's tables and refreshes the weather. */
    @Before
    public void setUp() {
        Kiosk.useStandIns();
        Kiosk.startWelcomeScreen();
        // Waiting for a non-empty upsell list, not just a non-null helper, ensures the first
        // refresh has finished before any test reads scenes.
        Kiosk.waitFor(() -> GlobalState.weather.getUpsells().size() > 0);
        GlobalState.CustID = "1";
        GlobalState.VehicleID = "1";
    }

    @Test
    public void todaysWeatherIsFetchedOnceAndChoosesTheScenes() throws Exception {
        SQLConnection sql = new SQLConnection(app);
        // Removing today's rows forces the next refresh to fetch and store weather. Without this,
        // the row left by setUp's refresh would pass the checks below without any fetch.
        sql.Execute("DELETE" + TODAY);
        WeatherHelper weather = new WeatherHelper(app);
        refresh(weather);
        CDataRowSet today = sql.Fill("SELECT Temperature, Precipitation, Condition" + TODAY);
        assertTrue(today.next());
        // getFloat renders 28 as 28.0, so the expected text is temperature, precipitation and
        // condition joined with single spaces.
        assertEquals("28.0 snow light snow", today.getFloat("Temperature") + " " + today.getString("Precipitation") + " " + today.getString("Condition"));

        String season = SEASON_OF_MONTH[Calendar.getInstance().get(Calendar.MONTH)];
        List<WeatherHelper.WeatherHeader> upsells = weather.getUpsells();
        // The order is fixed: the snow scene first, the cold scene second, the season's scene
        // third.
        assertEquals(List.of("SNOW", "COLD", season), List.of(upsells.get(0).type.name(), upsells.get(1).type.name(), upsells.get(2).type.name()));
        assertEquals("It's Snowing!", upsells.get(0).title);
        assertEquals(List.of("Wiper Blades", "Battery Test"), titles(upsells.get(0).details));
        assertEquals(List.of("Battery Test"), titles(upsells.get(1).details));
        assertEquals(SEASON_JOBS.get(season), titles(upsells.get(2).details));

        // A second refresh on the same day must not add a row; a count of 1 shows today's weather
        // is stored only once.
        refresh(weather);
        CDataRowSet count = sql.Fill("SELECT COUNT(*) AS Rows" + TODAY);
        count.next();
        assertEquals(1, count.getInt("Rows"));
    }

    @Test
    public void aSceneWhoseServicesAreAllChosenIsSkipped() {
        // setup() takes the activity through create, start and resume, so the first scene is
        // already on screen.
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        LinearLayout services = activity.findViewById(R.id.ContentLinearLayout);
        TextView title = activity.findViewById(R.id.TitleTextView);
        assertEquals("It's Snowing!", title.getText().toString());
        assertEquals(List.of("Wiper Blades", "Battery Test"), Kiosk.shownServices(services));

        // Child 1 is Battery Test, so this click chooses that service.
        services.getChildAt(1).performClick();
        // Next skips the cold scene (index 1), whose only service, Battery Test, is now chosen,
        // and lands on the seasonal scene at index 2.
        activity.findViewById(R.id.NextButton).performClick();
        WeatherHelper.WeatherHeader season = GlobalState.weather.getUpsells().get(2);
        assertEquals(season.title, title.getText().toString());
        List<String> offered = titles(season.details);
        // The seasonal scene hides services already chosen. In winter this leaves only Winter Tire
        // Check; in a season whose list has no Battery Test, the removal finds nothing.
        offered.remove("Battery Test");
        assertEquals(offered, Kiosk.shownServices(services));

        activity.findViewById(R.id.NextButton).performClick();
        assertEquals(ServiceSelectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The cart holds only the service that was clicked, not the services that were merely
        // shown.
        assertEquals(List.of("Battery Test"), GlobalState.weatherShoppingCart);
    }

    /** Refreshes the weather and waits until the helper has built its new upsell list. */
    private static void refresh(WeatherHelper weather) {
        List<WeatherHelper.WeatherHeader> before = weather.getUpsells();
        weather.refreshWeather();
        // Compares list references, so this works only if the helper replaces its list instead of
        // filling the old one. A refresh that kept the same list would time out after 30 s.
        Kiosk.waitFor(() -> weather.getUpsells() != before);
    }

    /**
     * Returns a new ArrayList, so callers may remove items from it, as the second test does.
     */
    private static List<String> titles(List<ServiceItem> services) {
        List<String> titles = new ArrayList<>();
        for (ServiceItem service : services)
            titles.add(service.title);
        return titles;
    }
}
