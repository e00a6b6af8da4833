package com.norvatro.shopkiosk.Helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * Reports kiosk actions to a remote endpoint as fire-and-forget background requests keyed by the
 * shop phone.
 */
public class LoggingHelper {

	// General Actions
	public final static int MOBILE_ACTION_NEW_VEHICLE 				=  1;		// Creating a brand new vehicle for Customer using Existing Customer
	public final static int MOBILE_ACTION_NEW_CUSTOMER 				=  2;		// Creating a brand new New Customer including new Vehicle
	public final static int MOBILE_ACTION_NEW_CANNED_JOB 			=  3;		// Creating a New Canned Job
	public final static int MOBILE_ACTION_KIOSK_STARTED 			=  4;		// Mobile Device WS Run Count
	public final static int MOBILE_ACTION_KIOSK_COMPLETED 			=  5;		// New Customers/Vehicles completed thru Mobile Device
	public final static int MOBILE_ACTION_NEW_WINTER_UPSELL			=  6;		// New Vehicle Winter Upsell
	public final static int MOBILE_ACTION_NEW_SUMMER_UPSELL			=  7;		// New Vehicle Summer Upsell
	public final static int MOBILE_ACTION_NEW_SPRING_UPSELL			=  8;		// New Vehicle Spring Upsell
	public final static int MOBILE_ACTION_NEW_FALL_UPSELL			=  9;		// New Vehicle Fall Upsell
	public final static int MOBILE_ACTION_NEW_POPULAR_JOB			=  10;		// Creating a New Popular Items Popup Selection
	// Checks
	public final static int MOBILE_ACTION_CHECK_WIPERS              = 	11;		// Check Wipers
	public final static int MOBILE_ACTION_CHECK_TIRES               = 	12;		// Check Tires
	public final static int MOBILE_ACTION_CHECK_COOLANT 			= 	13;		// Check Coolant
	public final static int MOBILE_ACTION_CHECK_BATTERY 			= 	14;		// Check Battery
	public final static int MOBILE_ACTION_CHECK_CHARGING_SYSTEM 	= 	15;		// Check Charging System
	public final static int MOBILE_ACTION_CHECK_BELTS_HOSES 		= 	16;		// Check Belts and Hoses
	public final static int MOBILE_ACTION_CHECK_AC					= 	17;		// Check Air Condition
	public final static int MOBILE_ACTION_CHECK_HEAT				= 	18;		// Check Heat
	public final static int MOBILE_ACTION_KIOSK_RESET				= 	19;		// Kiosk Reset Button Click
	public final static int MOBILE_ACTION_EMAIL						= 	20;		// After email has been sent
	public final static int MOBILE_ACTION_REVERSE_PHONE				= 	21;		// Reverse Phone Lookup
	// Upsell Popups
	public final static int MOBILE_ACTION_UPSELL_RECOMMENDATION		= 	22;		// Maintenance Recommendation Popup
	public final static int MOBILE_ACTION_UPSELL_POPULAR_JOB		=	23;		// Popular Job Upsell Popup from Carousel
	public final static int MOBILE_ACTION_UPSELL_SURETRACK			= 	24;		// SureTrack Upsell Popup from Carousel
	public final static int MOBILE_ACTION_UPSELL_WEATHER_OR_SEASONAL= 	25;		// Weather or Seasonal Upsell Popup

	private final static String URL_MOBILE_ACTION = "https://actions.example/bot/web/app/kioskaction.asp?ShopPhone=%1$s&ActionTypeID=%2$s";

	/**
	 * Returns at once; the request runs on an AsyncTask, so callers get no result and failures are
	 * never reported back.
	 */
	public static void log (Context context, int iAction)
	{
		BotLog  b			= new BotLog ( context, iAction );
		MobileActionTask t 	= new MobileActionTask();
		// Plain execute() runs on the shared serial executor, so log calls are sent one after
		// another in call order.
		t.execute(b);
	}

	/**
	 * Carries the context and action code into the task, since AsyncTask takes a single parameter
	 * type.
	 */
	private static class BotLog
	{
		public Context context;
		public int 	   action;

		public BotLog ( Context c, int a )
		{
			context	= c;
			action  = a;
		}
	}

    private static class MobileActionTask extends AsyncTask<BotLog, Void, String> {

        /**
         * Only params[0] is read; any further BotLog arguments are ignored.
         */
        protected String doInBackground(BotLog... params) {
            BufferedReader reader = null;
            try {
                Context context  = params[0].context;
                int     action   = params[0].action;
                String  ShopPhone= Utilities.getShopPhone(context);

                // With no shop phone set, nothing is sent, so actions logged before setup are
                // dropped.
                if (!ShopPhone.equals(""))
                {
                    // The action code fills %2$s and the phone %1$s; for example action 5 gives
                    // ActionTypeID=5. The phone is inserted without URL encoding.
                    String ActionURL = String.format(URL_MOBILE_ACTION, ShopPhone, action );
                    URL url = new URL(ActionURL);
                    reader = new BufferedReader(new InputStreamReader(url.openStream()));
                    // Reading one line is enough to complete the request; the response body is
                    // discarded.
                    reader.readLine();
                    reader.close();
                }
            } catch (Exception ex) {
                // no connection exception
            } finally {
                Utilities.close(reader);
            }
            // The return value is unused; onPostExecute does nothing with it.
            return "";
        }

        protected void onPostExecute(String result) {

        }

    }

 }
