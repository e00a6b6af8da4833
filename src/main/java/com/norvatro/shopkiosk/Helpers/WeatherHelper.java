/*
 * Works out weather-based service suggestions for the kiosk in the background. refreshWeather
 * starts a task that loads the past week of weather rows from the database. If the first row is
 * not marked "Today", it asks the web weather API for current conditions, stores them and reloads.
 * buildUpsellList then matches the rows and the current month against service jobs from the
 * database. The result lands in weatherHeaders, which getUpsells returns; it stays an empty list
 * until a refresh has finished.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import com.norvatro.shopkiosk.Objects.ServiceItem;
import com.norvatro.shopkiosk.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.casper.data.model.CDataRowSet;

import org.json.JSONObject;

public class WeatherHelper {
    /**
     * Replaced as a whole by the background task; the order of rows comes from the database query,
     * and index 0 is the row checked for "Today".
     */
    private ArrayList<WeatherItem> weatherList = new ArrayList<>();
    /**
     * Written from the background thread when buildUpsellList finishes, so callers see the
     * previous result (or empty) until then.
     */
    private ArrayList<WeatherHeader> weatherHeaders = new ArrayList<>();

    //region Variables
    private Context context;

    /**
     * Null until looked up from the database by requestWeatherFromApi; once found it is cached
     * here for later calls.
     */
    private String location;
    //endregion

    //region Weather Item
    private class WeatherItem {
        public float temperature = 0;
        public String precipitation = "no"; //rain, snow, no
        public String condition = "";
        public String friendlyText = "";
        public int hoursAgo = 0;
        public Date dateTimeStamp;
    }
    //endregion

    //region Weather Header
    public class WeatherHeader {
        /**
         * One of the eight WeatherType values; only RAIN and SNOW produce a weather-derived title.
         */
        public WeatherType type;
        /**
         * Raw resource id of the scene shown with this suggestion.
         */
        public int sceneId;
        public String title = "";
        public ArrayList<ServiceItem> details = new ArrayList<>();
    }
    //endregion

    //region Constructors
    public WeatherHelper(Context c) {
        context = c;
    }

    /**
     * Passing a location here skips the database lookup for the shop's city and state.
     */
    public WeatherHelper(Context c, String citystate) {
        context = c;
        location = citystate;
    }
    //endregion

    //region Public Functions
    public void refreshWeather() {
        // Runs on the shared thread pool, so it does not wait for other AsyncTasks queued on the
        // serial executor.
        refreshWeatherTask task = new refreshWeatherTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Returns the list reference last stored by the background task, not a copy.
     */
    public ArrayList<WeatherHeader> getUpsells() {
        return weatherHeaders;
    }
    //endregion

    //region Private Interal Functions
    private ArrayList<WeatherItem> getWeatherFromDatabase() {
        // Any exception while reading rows is swallowed, so the list may be partial or empty but
        // is never null.
        ArrayList<WeatherItem> weatherHistoryList = new ArrayList<WeatherItem>();

        try {
            SQLConnection sql = new SQLConnection(context);
            CDataRowSet results = sql.Fill(context.getString(R.string.sql_select_weather_past_week));

            if (results != null) {
                while (results.next()) {
                    WeatherItem weatherItem = new WeatherItem();

                    weatherItem.temperature = results.getFloat("Temp");
                    weatherItem.precipitation = results.getString("Precipitation");
                    weatherItem.condition = results.getString("Condition");
                    weatherItem.friendlyText = results.getString("FriendlyText");
                    weatherItem.hoursAgo = results.getInt("HoursAgo");
                    weatherItem.dateTimeStamp = results.getDate("DateTimeStamp");

                    weatherHistoryList.add(weatherItem);
                }
            }
        } catch (Exception ex) {
        }

        return weatherHistoryList;
    }

    /**
     * Returns null when no location can be found or the JSON cannot be parsed. When the response
     * is empty or contains "error" in any case, it returns an item with an empty condition, which
     * insertWeatherIntoDatabase then skips.
     */
    private WeatherItem requestWeatherFromApi() {
        WeatherItem weather = null;

        // The location comes from the first row's "Location" column; any failure leaves it null
        // and no API call is made.
        if (location == null) {
            SQLConnection sql = new SQLConnection(context);
            CDataRowSet results = sql.Fill(context.getString(R.string.sql_select_shop_city_state));

            try {
                if (results.next()) {
                    location = results.getString("Location");
                }
            } catch (Exception ex) {
            }
        }

        if (location != null) {
            weather = new WeatherItem();

            //Build URL string
            String baseUrl = "https://api.openweathermap.org/data/2.5/weather?q=%1$s&mode=json&units=imperial&appid=YOUR_OPENWEATHERMAP_API_KEY";
            baseUrl = String.format(baseUrl, HttpHelper.urlEncode(location));

            HttpHelper http = new HttpHelper(context);
            String results = http.httpGet(baseUrl);

            // The text test is case-insensitive and matches "error" anywhere in the body,
            // including inside a normal description.
            if (!results.equals("") && !results.toLowerCase().contains("error")) {

                try {
                    JSONObject json = new JSONObject(results);
                    // The URL asks for imperial units, so this is degrees Fahrenheit, read as a
                    // whole number; the 32 and 90 thresholds in buildUpsellList rely on that.
                    weather.temperature = json.getJSONObject("main").getInt("temp");
                    weather.condition = ((JSONObject) json.getJSONArray("weather").get(0)).getString("description");

                    if (json.has("rain"))
                        weather.precipitation = "rain";

                    // Checked after rain, so a response that reports both rain and snow is stored
                    // as "snow".
                    if (json.has("snow"))
                        weather.precipitation = "snow";
                } catch (Exception ex) {
                    // Discards the partly filled item so no half-parsed weather is inserted.
                    weather = null;
                }
            }
        }

        return weather;
    }

    /**
     * An empty condition marks the placeholder item from a failed API reply, and no row is written
     * for it.
     */
    private void insertWeatherIntoDatabase(WeatherItem weather) {
        if (!weather.condition.equals("")) {
            SQLConnection sql = new SQLConnection(context);
            sql.Execute(String.format(context.getString(R.string.sql_insert_weather), weather.temperature, SQLHelper.param(weather.precipitation), SQLHelper.param(weather.condition)));
        }
    }

    /**
     * Adds at most three headers, in this order: one for precipitation, one for temperature and
     * one for the season. Each is added only when at least one job key matches its keyword.
     */
    private ArrayList<WeatherHeader> buildUpsellList() {
        ArrayList<WeatherHeader> upsells = new ArrayList<WeatherHeader>();
        WeatherHeader upsell;
        ArrayList<ServiceItem> jobs = new ArrayList<ServiceItem>();

        SQLConnection sql = new SQLConnection(context);
        CDataRowSet results = sql.Fill(context.getString(R.string.sql_select_weather_jobs));

        try {
            while (results.next()) {
                jobs.add(new ServiceItem(
                        results.getString("Key"),
                        results.getString("Title"),
                        results.getString("Description")
                ));
            }
        } catch (Exception ex) {
        }

        //Find Snow or Rain
        for (WeatherItem w : weatherList) {
            // Walks the rows until a snow or rain row has matching jobs; a row whose jobs list
            // comes back empty does not stop the search, so an older row can still win.
            if (w.precipitation.toLowerCase().contains("snow")) {
                upsell = new WeatherHeader();
                upsell.type = WeatherType.SNOW;
                upsell.sceneId = R.raw.snow2;
                upsell.title = weatherToFriendlyTitle(w, upsell.type);
                upsell.details = getJobsFromWeather(jobs, "snow");

                if (upsell.details.size() > 0) {
                    upsells.add(upsell);
                    break;
                }
            } else if (w.precipitation.toLowerCase().contains("rain")) {
                upsell = new WeatherHeader();
                upsell.type = WeatherType.RAIN;
                upsell.sceneId = R.raw.rain;
                upsell.title = weatherToFriendlyTitle(w, upsell.type);
                upsell.details = getJobsFromWeather(jobs, "rain");

                if (upsell.details.size() > 0) {
                    upsells.add(upsell);
                    break;
                }
            }
        }

        //Find Cold or Heat
        for (WeatherItem w : weatherList) {
            // Unlike the precipitation loop, this one stops at the first row at or below 32 or at
            // or above 90, even if no jobs match. For example, rows at 95 then 20 yield only a
            // HEAT check.
            if (w.temperature <= 32) {
                upsell = new WeatherHeader();
                upsell.type = WeatherType.COLD;
                upsell.sceneId = R.raw.cold;
                upsell.title = "It's Been Cold Lately!";
                upsell.details = getJobsFromWeather(jobs, "cold");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
            } else if (w.temperature >= 90) {
                upsell = new WeatherHeader();
                upsell.type = WeatherType.HEAT;
                upsell.sceneId = R.raw.heat;
                upsell.title = "It's Been Hot Lately!";
                upsell.details = getJobsFromWeather(jobs, "heat");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
            }
        }

        //Find Seasonal Items (months are 1-12)
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // A "CurrentMonth" value from the database overrides the device month; Calendar.MONTH is
        // zero-based, hence the +1 above.
        results = sql.Fill(context.getString(R.string.sql_select_current_month));

        try {
            if (results.next())
                currentMonth = results.getInt("CurrentMonth");
        } catch (Exception ex) {
        }

        // Months 11 to 2 are winter, 3 to 4 spring, 5 to 8 summer and 9 to 10 fall; any other
        // value adds no seasonal header.
        switch (currentMonth) {
            case 11:
            case 12:
            case 1:
            case 2:
                upsell = new WeatherHeader();
                upsell.type = WeatherType.WINTER;
                upsell.sceneId = R.raw.winter2;
                upsell.title = "Winter Is Here!";
                upsell.details = getJobsFromWeather(jobs, "winter");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
            case 3:
            case 4:
                upsell = new WeatherHeader();
                upsell.type = WeatherType.SPRING;
                upsell.sceneId = R.raw.spring;
                upsell.title = "Summer Is Almost Here!";
                upsell.details = getJobsFromWeather(jobs, "spring");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
            case 5:
            case 6:
            case 7:
            case 8:
                upsell = new WeatherHeader();
                upsell.type = WeatherType.SUMMER;
                upsell.sceneId = R.raw.summer;
                upsell.title = "Summer Is Here!";
                upsell.details = getJobsFromWeather(jobs, "summer");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
            case 9:
            case 10:
                upsell = new WeatherHeader();
                upsell.type = WeatherType.FALL;
                upsell.sceneId = R.raw.fall;
                upsell.title = "Winter Is Almost Here!";
                upsell.details = getJobsFromWeather(jobs, "fall");

                if (upsell.details.size() > 0)
                    upsells.add(upsell);

                break;
        }

        return upsells;
    }

    /**
     * Only RAIN and SNOW give text; any other type returns an empty string.
     */
    private String weatherToFriendlyTitle(WeatherItem weather, WeatherType type) {
        String precipText = "";
        switch (type) {
            case RAIN:
                precipText = "Rain";
                break;
            case SNOW:
                precipText = "Snow";
                break;
        }

        // The match is case-insensitive. For SNOW, "today" gives "It's Snowing!", "yesterday"
        // gives "It's Snowed Yesterday!" and anything else gives "It Snowed This Week!".
        if (!precipText.equals("")) {
            if (weather.friendlyText.toLowerCase().equals("today"))
                precipText = String.format("It's %1$sing!", precipText);
            else if (weather.friendlyText.toLowerCase().equals("yesterday"))
                precipText = String.format("It's %1$sed Yesterday!", precipText);
            else
                precipText = String.format("It %1$sed This Week!", precipText);
        }

        return precipText;
    }

    /**
     * Picks every job whose key contains the keyword in any case, so a key "SNOW_TIRES" matches
     * "snow".
     */
    private ArrayList<ServiceItem> getJobsFromWeather(ArrayList<ServiceItem> jobs, String weatherType) {
        ArrayList<ServiceItem> details = new ArrayList<ServiceItem>();

        // The copies keep only title and description, leaving key empty in the returned items.
        for (ServiceItem job : jobs)
            if (job.key.toLowerCase().contains(weatherType.toLowerCase()))
                details.add(new ServiceItem(job.title, job.description));

        return details;
    }
    //endregion

    private class refreshWeatherTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected String doInBackground(String... params) {
            // The "Today" check below is case-sensitive, unlike weatherToFriendlyTitle; an empty
            // history always triggers an API request.
            weatherList = getWeatherFromDatabase();

            boolean isWeatherNeededToday = true;

            if (weatherList.size() > 0)
                if (weatherList.get(0).friendlyText.equals("Today"))
                    isWeatherNeededToday = false;

            if (isWeatherNeededToday) {
                WeatherItem weather = requestWeatherFromApi();

                if (weather != null) {
                    insertWeatherIntoDatabase(weather);
                    weatherList = getWeatherFromDatabase();
                }
            }

            // This runs even when the API call failed, so suggestions still come from whatever
            // history exists.
            weatherHeaders = buildUpsellList();

            return null;
        }
    }

    public enum WeatherType {
        COLD,
        HEAT,
        RAIN,
        SNOW,
        FALL,
        SUMMER,
        WINTER,
        SPRING
    }
}
