/*
 * Wraps a set of web services for one of two brands. A login step obtains a transfer token and a
 * session cookie, and each later fetch sends that cookie with an HTTP GET, parses the JSON reply
 * with org.json and flattens it into the small holder classes at the bottom. Login must run first
 * because the cookies field it fills is the only session state the fetch methods share; before
 * that they send an empty cookie string. Hosts come from URL templates whose [%BRAND%] marker is
 * replaced with the brand word chosen in the constructor, and most fetches append a
 * caller-supplied query string, like the one the vehicle login builds. The fetch methods catch
 * their own exceptions, print them and return what they collected so far, so callers see empty
 * results rather than errors.
 */
package com.norvatro.shopkiosk.Helpers;

import android.content.Context;

import com.norvatro.shopkiosk.Objects.ProDemandVehicleParameters;
import com.norvatro.shopkiosk.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.casper.data.model.CDataRowSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one account and brand; the cookies field ties its fetch methods to the
 * session opened by its own Login, so a new instance needs its own Login before fetching.
 */
public class ProDemandHelper {

    /**
     * Brand codes accepted by the constructor; they pick the host word and the application code
     * sent at login.
     */
    public static final int BRAND_PRODEMAND = 0;
    public static final int BRAND_SHOPKEYPRO = 1;

    /**
     * Result codes stored in LoginResponse.responseCode by the vehicle login;
     * RESPONSE_CODE_UNKNOWN below marks a thrown exception.
     */
    public static final int RESPONSE_CODE_SUCCESS = 0;
    public static final int RESPONSE_CODE_INVALID_LOGIN = 1;
    public static final int RESPONSE_CODE_INVALID_VEHICLE = 2;

    /**
     * JSON body template for a repair article with eight positional arguments; acesId and
     * acesEngineId are left unquoted, so whatever is inserted there is written as a raw JSON value
     * and must already be a valid number or JSON literal.
     */
    public static final String PRODEMAND_REPAIR_ARTICLE_URI = "{\"referenceNumber\":\"%1$s\",\"vehicle\":{\"year\":\"%2$s\",\"make\":\"%3$s\",\"model\":\"%4$s\",\"subModel\":\"%5$s\",\"acesId\":%6$s,\"acesEngineId\":%7$s,\"vin\":\"%8$s\"}}";
    /**
     * Text template with seven positional placeholders: the first, then a volume and unit, then a
     * parenthesized pair written with no space between its two parts, then two trailing fields
     * separated by a semicolon.
     */
    public static final String PRODEMAND_FLUID_NOTE_TEMPLATE = "Fluid Capacity:\n%1$s - Volume: %2$s %3$s (%4$s%5$s) - %6$s; %7$s";
    /**
     * Query string starting with ? that the vehicle login fills with year, make, model, sub-model,
     * VIN, acesId and acesEngineId in that argument order; every other key is sent empty except
     * odometerUnit, which is fixed to mi.
     */
    public static final String PRODEMAND_VEHICLE_PARAMETERS = "?year=%1$s&make=%2$s&model=%3$s&engine=&subModel=%4$s&fuelType=&engineCode=&bodyStyle=&driveType=&transferCaseType=&transmissionControlType=&transmissionCode=&odometer=&odometerUnit=mi&vin=%5$s&acesId=%6$s&acesEngineId=%7$s"; //prodemand/shopkeypro
    /**
     * Set when the vehicle login throws, so it is kept apart from the three outcome codes above.
     */
    public static final int RESPONSE_CODE_UNKNOWN = -1;
    /**
     * Only this endpoint has a fixed host. In the [%BRAND%] templates below the marker must be
     * replaced before any String.format call, because %B and %] would otherwise be read as format
     * conversions and the format would throw.
     */
    private static final String URL_AUTH = "https://aui.mitchell1.com/api/v1/authenticate/transfer";
    private static final String URL_LOGIN = "https://www.[%BRAND%].com/Authenticate/Login";
    private static final String URL_SERVICE_MANUAL = "https://www1.[%BRAND%].com/Api/Servicemanual/ArticleCategories";
    private static final String URL_IMAGE_PREVIEW = "http://www1.[%BRAND%].com/img/";
    private static final String URL_TIRE_FITMENT_PREVIEW = "http://www1.[%BRAND%].com/QuickAccess/GetTireFitmentData";
    /**
     * The %1$s slot comes right after the path, so the inserted query string must supply the
     * leading ? before the fixed bulletinTypes pairs that follow it.
     */
    private static final String URL_TSB_DETAILS = "https://www2.[%BRAND%].com/bulletin/categorizedList%1$s&bulletinTypes=campaign&bulletinTypes=s-recall&bulletinTypes=e-recall&bulletinTypes=tech-tip";
    private static final String URL_FLUID_DETAILS = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/CategoryList/fluids/";
    private static final String URL_ESTIMATOR_HEADER_PARTS = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/CategoryList/parts/";
    private static final String URL_ESTIMATOR_HEADER_LABOR = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/CategoryList/labor/";
    /**
     * These detail templates take path segments that must be passed through EncodeEstimator first;
     * the labor item template needs four segments and the part item template three, and each ends
     * where Parameters is appended.
     */
    private static final String URL_ESTIMATOR_DETAILS_PARTS = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/parts/%1$s/%2$s/";
    private static final String URL_ESTIMATOR_DETAILS_PART_ITEM = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/parts/%1$s/%2$s/%3$s";
    private static final String URL_ESTIMATOR_DETAILS_LABOR = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/labor/%1$s/%2$s/";
    private static final String URL_ESTIMATOR_DETAILS_LABOR_ITEM = "https://www2.[%BRAND%].com/PartsAndLabor/PartsAndLabor/labor/%1$s/%2$s/%3$s/%4$s/";
    /**
     * Takes a diagram id from the heading list; the reply carries the diagram markup in an Html
     * field that GetWiringDiagramDetails scans as text.
     */
    private static final String URL_WIRING_DIAGRAM_DETAILS = "https://www1.[%BRAND%].com/Api/Content?infoObjectId=%1$s&includeSubobjects=true&svgViewerType=Native";
    private static final String URL_WIRING_DIAGRAM_HEADERS = "https://www1.[%BRAND%].com/Api/Content/ArticleHeadings/";
    private static final String URL_SURE_TRACK_COMMON_COMPONENTS = "https://www1.[%BRAND%].com/Api/VehicleProfile/TopReplaced";
    private static final String URL_SURE_TRACK_COMMON_DTCS = "https://www1.[%BRAND%].com/Api/VehicleProfile/TopDtcs";
    private static final String URL_SURE_TRACK_COMMON_SYMPTOMS = "https://www1.[%BRAND%].com/Api/VehicleProfile/TopSymptoms";
    private static final String URL_SURE_TRACK_COMMON_SEARCHES = "https://www1.[%BRAND%].com/Api/VehicleProfile/TopSearches";
    /**
     * The search and article endpoints use a fixed host, so no brand substitution applies, though
     * the session cookies are still sent to them.
     */
    private static final String URL_SURE_TRACK_SEARCH = "https://www.askatech.com/swc/data/articles/list";
    private static final String URL_SURE_TRACK_ARTICLE = "https://www.askatech.com/swc/data/articles?articleId=";
    /**
     * Second login step: the URL-encoded transfer token is appended right after the equals sign.
     */
    private static final String URL_AUTH_WITH_TOKEN = "https://www1.[%BRAND%].com/Main/Authorize?transferTicket=";
    private static final String URL_TSB_PREVIEW = "http://www1.[%BRAND%].com/Bulletin/Article/";

    /**
     * Initialized to empty strings so that a fetch made before Login sends an empty cookie value
     * instead of null.
     */
    private String username = "";
    private String password = "";
    private String brand = "";
    /**
     * Session cookie captured by Login and passed to every httpGet call; it is replaced only when
     * a login yields a token.
     */
    private String cookies = "";
    /**
     * The constructor always overwrites this default with its Brand argument.
     */
    private int brandCode = BRAND_PRODEMAND;

    /**
     * Only the two brand constants set a host word; with any other code brand stays empty and each
     * replaced template ends up with an empty host label between its dots.
     */
    public ProDemandHelper(String Username, String Password, int Brand)
    {
        username = Username;
        password = Password;
        brandCode = Brand;

        switch (brandCode)
        {
            case BRAND_PRODEMAND:
                brand = "prodemand";
                break;
            case BRAND_SHOPKEYPRO:
                brand = "shopkeypro";
                break;
        }
    }

    /**
     * Two-step login: posts the credentials as JSON to the authentication service, reads
     * AuthenticateTransferResponse.token, then posts that token to the brand's authorize page and
     * keeps its cookie. Returns the authorize response, or null when the token is empty or the
     * text "null", or when a request or the parsing throws.
     */
    public HttpHelper.HttpResponse Login()
    {
        HttpHelper.HttpResponse response = null;

        JSONObject json = new JSONObject();
        try
        {
            // The application code depends only on brandCode, so any code other than
            // BRAND_PRODEMAND gets the second brand's code.
            json.put("ApplicationCode", (brandCode == BRAND_PRODEMAND ? "tusc1" : "skpro1"));
            json.put("Username", username);
            json.put("Password", password);
            json.put("IpV4Address", "192.168.1.1");
            json.put("RememberUsername", "true");
            json.put("RememberPassword", "true");
        }
        catch (Exception e){}
        // A reply that is not the expected JSON makes the parsing below throw; the catch then
        // prints it and the method returns null.
        HttpHelper.HttpResponse authHttpResponse = HttpHelper.HttpPost(URL_AUTH, json.toString(), "application/json; charset=utf-8");
        try
        {
            JSONObject jsonObject = new JSONObject(authHttpResponse.Response);
            JSONObject jsonTransferToken = (JSONObject) jsonObject.get("AuthenticateTransferResponse");
            String token = jsonTransferToken.getString("token");
            // org.json reads a JSON null as the text "null", so both it and an empty token count
            // as no token and skip the second request.
            if (!token.equals("") && !token.equals("null"))
            {
                String encodedToken = HttpHelper.urlEncode(token);
                // The token is posted to the brand host with an empty text/html body; beyond the
                // returned response only that reply's cookie is kept.
                response = HttpHelper.HttpPost(URL_AUTH_WITH_TOKEN.replace("[%BRAND%]", brand) + encodedToken, "", "text/html; charset=utf-8");
                // Every later fetch sends this value, which is why the fetch methods only work
                // after this step.
                cookies = response.Cookie;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Logs in, then loads the vehicle row for VehicleID from the local database and builds its
     * query string. The code starts at success and is downgraded: invalid login when Login returns
     * null or the page says the login was unsuccessful, invalid vehicle when no row matches,
     * unknown on any exception. vehicle is set only on success.
     */
    public LoginResponse Login(Context context, String VehicleID)
    {
        LoginResponse response = new LoginResponse();
        response.responseCode = RESPONSE_CODE_SUCCESS;

        ProDemandVehicleParameters vehicle = new ProDemandVehicleParameters();
        try
        {
            HttpHelper.HttpResponse httpresp = Login();
            // The null test must come first; a reply whose Response is null would throw on
            // contains and end as RESPONSE_CODE_UNKNOWN instead of invalid login.
            if (httpresp == null || (httpresp.Response.contains("Login was unsuccessful")))
            {
                response.responseCode = RESPONSE_CODE_INVALID_LOGIN;
            }
            else
            {
                SQLConnection sql = new SQLConnection(context);
                // The SQL text comes from a string resource with a format slot, and VehicleID is
                // inserted into it as text.
                String selSQL = String.format(context.getResources().getString(R.string.sql_select_vehicle_details_for_prodemand), VehicleID);
                CDataRowSet vehicleResults = sql.Fill(selSQL);
                // Only the first matching row is read; further rows are ignored.
                if (vehicleResults.next())
                {
                    vehicle.Year = vehicleResults.getString("Year");
                    vehicle.Make = vehicleResults.getString("Make");
                    vehicle.Model = vehicleResults.getString("Model");
                    vehicle.SubModel = vehicleResults.getString("SubModel");
                    // An empty sub-model is sent as the placeholder _NA_ rather than as an empty
                    // query value.
                    if (vehicle.SubModel.equals(""))
                    {
                        vehicle.SubModel = "_NA_";
                    }
                    vehicle.Vin = vehicleResults.getString("Vin");
                    vehicle.AcesID = vehicleResults.getString("AcesID");
                    vehicle.AcesEngineID = vehicleResults.getString("AcesEngineID");
                    // Spaces become + in every field, and & becomes %26 in model and sub-model
                    // only so those two cannot split the query into extra pairs; for example a
                    // model Sport & Touring is sent as Sport+%26+Touring.
                    vehicle.Uri = String.format(PRODEMAND_VEHICLE_PARAMETERS,
                            vehicle.Year.replace(" ", "+"),
                            vehicle.Make.replace(" ", "+"),
                            vehicle.Model.replace(" ", "+").replace("&", "%26"),
                            vehicle.SubModel.replace(" ", "+").replace("&", "%26"),
                            vehicle.Vin.replace(" ", "+"),
                            vehicle.AcesID.replace(" ", "+"),
                            vehicle.AcesEngineID.replace(" ", "+"));
                    response.vehicle = vehicle;
                }
                else
                {
                    response.responseCode = RESPONSE_CODE_INVALID_VEHICLE;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            response.responseCode = RESPONSE_CODE_UNKNOWN;
        }

        return response;
    }

    /**
     * Parameters is appended raw after the article path and must start the query, since the
     * reference number follows as an & pair; %20 in the reference number is turned into + before
     * HttpHelper.urlEncode runs.
     */
    public String GetTSBPreviewURL(String Parameters, String ReferenceNumber)
    {
        String referenceNumber = HttpHelper.urlEncode(ReferenceNumber.replace("%20", "+"));
        return URL_TSB_PREVIEW.replace("[%BRAND%]", brand) + Parameters + "&referenceNumber=" + referenceNumber;
    }

    /**
     * This base ends with /img/, and the Data values from GetWiringDiagramDetails are the paths
     * that follow /img/; encoded spaces %20 in Parameters are turned into +.
     */
    public String GetImagePreviewURL(String Parameters)
    {
        return URL_IMAGE_PREVIEW.replace("[%BRAND%]", brand) + Parameters.replace("%20","+");
    }

    /**
     * Appends Parameters unchanged; only the host depends on the brand.
     */
    public String GetTireFitmentPreviewURL(String Parameters)
    {
        return URL_TIRE_FITMENT_PREVIEW.replace("[%BRAND%]", brand) + Parameters;
    }

    /**
     * Fetches bulletins grouped by category: the reply is a JSON array of objects with Name, Count
     * and Bulletins, and groups and bulletins keep the server's order. Count is copied from the
     * reply, not recounted from Bulletins.
     */
    public List<TSBHeader> GetTSBs(String Parameters)
    {
        List<TSBHeader> TSBList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_TSB_DETAILS.replace("[%BRAND%]", brand), Parameters);
            // The raw body must be a JSON array, or the constructor below throws and an empty list
            // is returned.
            String result = HttpHelper.httpGet(URL, cookies);

            JSONArray json = new JSONArray(result);
            if (json.length() > 0)
            {
                for(int i = 0; i < json.length(); i++)
                {
                    TSBHeader header = new TSBHeader();

                    JSONObject jsonHeader = json.getJSONObject(i);
                    header.Name = jsonHeader.getString("Name");
                    header.Count = jsonHeader.getInt("Count");

                    // A group without a Bulletins array, or a bulletin missing a field, throws and
                    // ends parsing; that group is lost because it is added only after its
                    // bulletins, while earlier groups are returned.
                    JSONArray details = jsonHeader.getJSONArray("Bulletins");
                    if (details.length() > 0)
                    {
                        for(int j = 0; j < details.length(); j++)
                        {
                            TSBDetail detail = new TSBDetail();

                            JSONObject jsonDetail = details.getJSONObject(j);
                            detail.PublicationDate = jsonDetail.getString("PublicationDate");
                            detail.ReferenceNumber = jsonDetail.getString("ReferenceNumber");
                            detail.Title = jsonDetail.getString("Title");

                            header.Bulletins.add(detail);
                        }
                    }

                    TSBList.add(header);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return TSBList;
    }

    /**
     * Same request and parsing as GetTSBs, but returns one flat list of every bulletin across all
     * categories, in category order and then server order, ready for TSBSortByDate.
     */
    public List<TSBDetail> GetTSBAllDetails(String Parameters)
    {
        List<TSBHeader> TSBList = new ArrayList<>();
        List<TSBDetail> TSBBulletins = new ArrayList<>();

        try
        {
            String URL = String.format(URL_TSB_DETAILS.replace("[%BRAND%]", brand), Parameters);
            String result = HttpHelper.httpGet(URL, cookies);

            JSONArray json = new JSONArray(result);
            if (json.length() > 0)
            {
                for (int i = 0; i < json.length(); i++)
                {
                    TSBHeader header = new TSBHeader();

                    JSONObject jsonHeader = json.getJSONObject(i);
                    header.Name = jsonHeader.getString("Name");
                    header.Count = jsonHeader.getInt("Count");

                    JSONArray details = jsonHeader.getJSONArray("Bulletins");
                    if (details.length() > 0)
                    {
                        for(int j = 0; j < details.length(); j++)
                        {
                            TSBDetail detail = new TSBDetail();

                            JSONObject jsonDetail = details.getJSONObject(j);
                            detail.PublicationDate = jsonDetail.getString("PublicationDate");
                            detail.ReferenceNumber = jsonDetail.getString("ReferenceNumber");
                            detail.Title = jsonDetail.getString("Title");

                            header.Bulletins.add(detail);
                            // Each bulletin is also added to the flat result that this method
                            // returns.
                            TSBBulletins.add(detail);
                        }
                    }

                    TSBList.add(header);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return TSBBulletins;
    }

    /**
     * Sorts the given list in place from oldest to newest by yyyy-MM-dd date, then reverses it, so
     * the same list object comes back newest first. Example: 2019-03-01, an unparsable date and
     * 2021-07-15 come back as 2021-07-15, 2019-03-01, then the unparsable one. As the stable sort
     * is reversed, bulletins sharing a date end up in reverse of their input order.
     */
    public static List<TSBDetail> TSBSortByDate(List<TSBDetail> TSBBulletins)
    {
        Collections.sort(TSBBulletins, new Comparator<TSBDetail>()
        {
            // One formatter per call, held by the comparator; parse(String) may stop after the
            // date, so text after the day, such as a time part, does not block parsing.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            public int compare(TSBDetail lhs, TSBDetail rhs)
            {
                // A date that does not parse counts as 1970-01-01, so the order stays consistent.
                Date l = new Date(0), r = new Date(0);
                try { l = f.parse(lhs.PublicationDate); } catch (Exception e){}
                try { r = f.parse(rhs.PublicationDate); } catch (Exception e){}
                return l.compareTo(r);
            }

        });
        Collections.reverse(TSBBulletins);

        return TSBBulletins;
    }

    /**
     * Fetches fluid capacities: the reply object's Components array holds groups with a Name and
     * Items, and each item's fields are copied as strings, so a JSON null arrives as the text
     * "null". A missing key throws and returns only the groups finished before it.
     */
    public List<FluidHeader> GetFluids(String Parameters)
    {
        List<FluidHeader> FluidList = new ArrayList<>();

        try
        {
            String URL = URL_FLUID_DETAILS.replace("[%BRAND%]", brand) + Parameters;
            String result = HttpHelper.httpGet(URL, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONArray("Components");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        FluidHeader header = new FluidHeader();

                        JSONObject jsonHeader = json.getJSONObject(i);
                        header.Name = jsonHeader.getString("Name");

                        JSONArray details = jsonHeader.getJSONArray("Items");
                        if (details.length() > 0)
                        {
                            for(int j = 0; j < details.length(); j++)
                            {
                                FluidDetail detail = new FluidDetail();

                                JSONObject jsonDetail = details.getJSONObject(j);
                                detail.Application = jsonDetail.getString("Application");
                                detail.FluidSpec = jsonDetail.getString("FluidSpec");
                                detail.HashId = jsonDetail.getString("HashId");
                                detail.MetricUnit = jsonDetail.getString("MetricUnit");
                                detail.MetricVolume = jsonDetail.getString("MetricVolume");
                                detail.NMvcq = jsonDetail.getString("NMvcq");
                                detail.Note = jsonDetail.getString("Note");
                                detail.StandardUnit = jsonDetail.getString("StandardUnit");
                                detail.StandardVolume = jsonDetail.getString("StandardVolume");
                                detail.StdHeavy = jsonDetail.getString("StdHeavy");

                                header.Items.add(detail);
                            }
                        }

                        FluidList.add(header);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return FluidList;
    }

    /**
     * Parts and labor headers share one parser and differ only in the base URL.
     */
    public List<EstimatorHeader> GetEstimatorParts(String Parameters)
    {
        String URL = URL_ESTIMATOR_HEADER_PARTS.replace("[%BRAND%]", brand);
        return GetEstimators(Parameters, URL);
    }

    public List<EstimatorHeader> GetEstimatorLabor(String Parameters)
    {
        String URL = URL_ESTIMATOR_HEADER_LABOR.replace("[%BRAND%]", brand);
        return GetEstimators(Parameters, URL);
    }

    /**
     * Reads CatList.Items from the reply; each entry becomes a header holding its own name and the
     * names of its child Items. Parameters is appended after the base URL, which ends with a
     * slash.
     */
    private List<EstimatorHeader> GetEstimators(String Parameters, String URL)
    {
        List<EstimatorHeader> EstimatorList = new ArrayList<>();

        try
        {
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONObject jCatList = jObject.getJSONObject("CatList");
                JSONArray json = jCatList.getJSONArray("Items");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        EstimatorHeader header = new EstimatorHeader();

                        JSONObject jsonHeader = json.getJSONObject(i);
                        header.Name = jsonHeader.getString("Name");

                        JSONArray details = jsonHeader.getJSONArray("Items");
                        if (details.length() > 0)
                        {
                            for(int j = 0; j < details.length(); j++)
                            {
                                JSONObject jsonDetail = details.getJSONObject(j);
                                // Only the child's Name is read; any other fields of the child are
                                // ignored.
                                header.Items.add(jsonDetail.getString("Name"));
                            }
                        }

                        EstimatorList.add(header);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return EstimatorList;
    }

    /**
     * Makes a category or item name usable as one URL path segment: / becomes !2F!, a space
     * becomes %20 and & becomes !26!, other characters stay. Example: Brakes/ABS & Traction gives
     * Brakes!2F!ABS%20!26!%20Traction.
     */
    private static String EncodeEstimator(String value)
    {
        return value.replace("/", "!2F!").replace(" ", "%20").replace("&", "!26!");
    }

    /**
     * Lists labor operations for one category and sub-category: both names are encoded into the
     * path, Parameters follows the trailing slash, and each Components entry gives Name, Operation
     * and Note. These details supply the last two path segments of GetEstimatorLaborItems.
     */
    public List<EstimatorLaborDetail> GetEstimatorLaborDetails(String Parameters, String Category, String SubCategory)
    {
        List<EstimatorLaborDetail> EstimatorDetailList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_ESTIMATOR_DETAILS_LABOR.replace("[%BRAND%]", brand), EncodeEstimator(Category), EncodeEstimator(SubCategory));
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONArray("Components");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        EstimatorLaborDetail detail = new EstimatorLaborDetail();

                        JSONObject jsonDetail = json.getJSONObject(i);
                        detail.Name = jsonDetail.getString("Name");
                        detail.Operation = jsonDetail.getString("Operation");
                        detail.Note = jsonDetail.getString("Note");
                        // A JSON null note reads back as the text "null" and is stored as an empty
                        // string instead.
                        if (detail.Note.equals("null"))
                        {
                            detail.Note = "";
                        }

                        EstimatorDetailList.add(detail);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return EstimatorDetailList;
    }

    /**
     * Fetches labor items for one operation, using the detail's Name and Operation as the third
     * and fourth path segments. Items nest three deep, Separators to LaborsItems to LaborItems,
     * and are flattened into one list in that order, so the separator grouping is not kept. Notes
     * keep whatever text arrives, including "null".
     */
    public List<EstimatorLaborItem> GetEstimatorLaborItems(String Parameters, String Category, String SubCategory, EstimatorLaborDetail LaborDetail)
    {
        List<EstimatorLaborItem> EstimatorDetailItemList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_ESTIMATOR_DETAILS_LABOR_ITEM.replace("[%BRAND%]", brand), EncodeEstimator(Category), EncodeEstimator(SubCategory), EncodeEstimator(LaborDetail.Name), EncodeEstimator(LaborDetail.Operation));
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONArray("Separators");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        JSONObject jsonSeparator = json.getJSONObject(i);
                        JSONArray laborsItems = jsonSeparator.getJSONArray("LaborsItems");
                        if (laborsItems.length() > 0)
                        {
                            for(int j = 0; j < laborsItems.length(); j++)
                            {
                                JSONObject jsonItem = laborsItems.getJSONObject(j);
                                JSONArray details = jsonItem.getJSONArray("LaborItems");
                                if (details.length() > 0)
                                {
                                    for(int k = 0; k < details.length(); k++)
                                    {
                                        // Each field is copied as a string, so times such as
                                        // LaborTime are not parsed as numbers.
                                        EstimatorLaborItem item = new EstimatorLaborItem();
                                        item.Application = details.getJSONObject(k).getString("Application");
                                        item.HashId = details.getJSONObject(k).getString("HashId");
                                        item.LaborTime = details.getJSONObject(k).getString("LaborTime");
                                        item.Note = details.getJSONObject(k).getString("Note");
                                        item.Skill = details.getJSONObject(k).getString("Skill");
                                        item.WarrTime = details.getJSONObject(k).getString("WarrTime");
                                        EstimatorDetailItemList.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return EstimatorDetailItemList;
    }

    /**
     * Lists part components for one category and sub-category, as the labor version does but
     * without an Operation field; a null note is blanked the same way.
     */
    public List<EstimatorPartDetail> GetEstimatorPartDetails(String Parameters, String Category, String SubCategory)
    {
        List<EstimatorPartDetail> EstimatorDetailList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_ESTIMATOR_DETAILS_PARTS.replace("[%BRAND%]", brand), EncodeEstimator(Category), EncodeEstimator(SubCategory));
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONArray("Components");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        EstimatorPartDetail detail = new EstimatorPartDetail();

                        JSONObject jsonDetail = json.getJSONObject(i);
                        detail.Name = jsonDetail.getString("Name");
                        detail.Note = jsonDetail.getString("Note");
                        if (detail.Note.equals("null"))
                        {
                            detail.Note = "";
                        }

                        EstimatorDetailList.add(detail);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return EstimatorDetailList;
    }

    /**
     * Fetches part items for one component with its Name as the third path segment;
     * Separators[].PartItems[] are flattened in order, and Price and PriceCdn stay as the strings
     * sent, with no numeric parsing.
     */
    public List<EstimatorPartItem> GetEstimatorPartItems(String Parameters, String Category, String SubCategory, EstimatorPartDetail PartDetail)
    {
        List<EstimatorPartItem> EstimatorDetailItemList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_ESTIMATOR_DETAILS_PART_ITEM.replace("[%BRAND%]", brand), EncodeEstimator(Category), EncodeEstimator(SubCategory), EncodeEstimator(PartDetail.Name));
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONArray("Separators");
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        JSONObject jsonSeparator = json.getJSONObject(i);
                        JSONArray partItems = jsonSeparator.getJSONArray("PartItems");
                        if (partItems.length() > 0)
                        {
                            for(int j = 0; j < partItems.length(); j++)
                            {
                                EstimatorPartItem item = new EstimatorPartItem();
                                item.Application = partItems.getJSONObject(j).getString("Application");
                                item.CallOut = partItems.getJSONObject(j).getString("CallOut");
                                item.GraphicId = partItems.getJSONObject(j).getString("GraphicId");
                                item.HashId = partItems.getJSONObject(j).getString("HashId");
                                item.Note = partItems.getJSONObject(j).getString("Note");
                                item.PartNo = partItems.getJSONObject(j).getString("PartNo");
                                item.Price = partItems.getJSONObject(j).getString("Price");
                                item.PriceCdn = partItems.getJSONObject(j).getString("PriceCdn");
                                EstimatorDetailItemList.add(item);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return EstimatorDetailItemList;
    }

    /**
     * Needs two requests: GetWiringDiagramURL first finds the heading list's URL, and an empty
     * result returns an empty list with no second call. Headings with sub-items are replaced by
     * those sub-items, each titled parent, dash, child, so ENGINE with STARTING gives ENGINE -
     * STARTING.
     */
    public List<WiringDiagramHeader> GetWiringDiagramHeaders(String Parameters)
    {
        List<WiringDiagramHeader> WiringDiagramHeaderList = new ArrayList<>();

        try
        {
            String URL = GetWiringDiagramURL(Parameters);
            if (!URL.equals(""))
            {
                String result = HttpHelper.httpGet(URL, cookies);

                JSONArray json = new JSONArray(result);
                if (json.length() > 0)
                {
                    for(int i = 0; i < json.length(); i++)
                    {
                        JSONObject jsonHeader = json.getJSONObject(i);
                        WiringDiagramHeader header = new WiringDiagramHeader();
                        header.Id = jsonHeader.getString("Id");
                        header.Title = jsonHeader.getString("Title");

                        JSONArray subItems = jsonHeader.getJSONArray("Items");
                        if (subItems.length() > 0)
                        {
                            for(int j = 0; j < subItems.length(); j++)
                            {
                                // Sub-item headers get only an Id and the combined title; their
                                // Items list stays empty.
                                WiringDiagramHeader subheader = new WiringDiagramHeader();
                                subheader.Id = subItems.getJSONObject(j).getString("Id");
                                subheader.Title = header.Title + " - " + subItems.getJSONObject(j).getString("Title");
                                WiringDiagramHeaderList.add(subheader);
                            }
                        }
                        else if (!header.Title.equals("USING MITCHELL1'S WIRING DIAGRAMS"))
                        {
                            // A heading without sub-items is kept unless its title exactly equals
                            // the fixed guide title tested above.
                            WiringDiagramHeaderList.add(header);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return WiringDiagramHeaderList;
    }

    /**
     * Fetches one diagram by id and scans the Html field of the reply's first element as plain
     * text, pairing each caption span with the next image path after it. Returns an empty list
     * when the array or the Html is empty.
     */
    public List<WiringDiagramDetail> GetWiringDiagramDetails(String Id)
    {
        List<WiringDiagramDetail> WiringDiagramDetailList = new ArrayList<>();

        try
        {
            String URL = String.format(URL_WIRING_DIAGRAM_DETAILS.replace("[%BRAND%]", brand), Id);
            String result = HttpHelper.httpGet(URL, cookies);

            // Only element 0 of the reply array is read.
            JSONArray json = new JSONArray(result);
            if (json.length() > 0)
            {
                String html = json.getJSONObject(0).getString("Html");
                if (!html.equals(""))
                {
                    int StartPosition = 0;
                    String CaptionPrefix = "imageCaption\">";
                    String CaptionSuffix = "</span>";
                    // Image paths are taken without their /img/ prefix; two markup forms are
                    // handled, a data attribute that ends before id and a src attribute that ends
                    // before name.
                    String ImagePathPrefix = "data=\"/img/";
                    String ImagePathPrefixAlt = "src=\"/img/";
                    String ImagePathSuffix = "\" id=\"";
                    String ImagePathSuffixAlt = "\" name=\"";
                    // Each diagram is a caption span followed by its image path
                    do
                    {
                        // The search starts from the current position, so each pass continues
                        // after the last image path found.
                        StartPosition = html.indexOf(CaptionPrefix, StartPosition);
                        if (StartPosition > -1)
                        {
                            WiringDiagramDetail detail = new WiringDiagramDetail();
                            StartPosition = StartPosition + CaptionPrefix.length();
                            // A caption with no closing span makes EndPosition -1 and substring
                            // throws; the catch then returns the diagrams already collected.
                            int EndPosition = html.indexOf(CaptionSuffix, StartPosition);
                            detail.Caption = html.substring(StartPosition, EndPosition);

                            // The form is chosen by whether the data prefix occurs anywhere in the
                            // whole html, and once switched to the src form it stays switched for
                            // the rest of the scan.
                            if (!html.contains(ImagePathPrefix))
                            {
                                ImagePathPrefix = ImagePathPrefixAlt;
                                ImagePathSuffix = ImagePathSuffixAlt;
                            }
                            // The image search starts after the caption, so a caption with no
                            // image after it sets StartPosition to -1 and ends the loop without
                            // adding that caption.
                            StartPosition = html.indexOf(ImagePathPrefix, StartPosition);
                            if (StartPosition > -1)
                            {
                                StartPosition = StartPosition + ImagePathPrefix.length();

                                EndPosition = html.indexOf(ImagePathSuffix, StartPosition);
                                // Example: an imageCaption span reading Starting followed by
                                // data="/img/a1.svg" id="d1" yields Caption Starting and Data
                                // a1.svg.
                                detail.Data = html.substring(StartPosition, EndPosition);
                                WiringDiagramDetailList.add(detail);
                            }
                        }
                    } while (StartPosition != -1 && html.indexOf(CaptionPrefix, StartPosition) > -1);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return WiringDiagramDetailList;
    }

    /**
     * Walks the article category tree: the Items entry named Quick Lookups, its child named Wiring
     * Diagrams, then the first child whose name contains SYSTEM WIRING DIAGRAMS but not the
     * excluded guide phrase and whose Id is non-empty. Returns the heading-list URL for that Id,
     * or an empty string when nothing matches or any step throws.
     */
    private String GetWiringDiagramURL(String Parameters)
    {
        try
        {
            String URL = URL_SERVICE_MANUAL.replace("[%BRAND%]", brand);
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONObject jObject = new JSONObject(result);
            if (jObject != null)
            {
                JSONArray json = jObject.getJSONObject("ArticleCategories").getJSONArray("Items");
                if (json.length() > 0)
                {
                    for (int i = 0; i < json.length(); i++)
                    {
                        // Names are compared exactly at the first two levels but by substring at
                        // the third.
                        if (json.getJSONObject(i).getString("Name").equals("Quick Lookups"))
                        {
                            JSONArray quickLookupArray = json.getJSONObject(i).getJSONArray("Items");
                            if (quickLookupArray.length() > 0)
                            {
                                for (int j = 0; j < quickLookupArray.length(); j++)
                                {
                                    if (quickLookupArray.getJSONObject(j).getString("Name").equals("Wiring Diagrams"))
                                    {
                                        JSONArray wiringArray = quickLookupArray.getJSONObject(j).getJSONArray("Items");
                                        if (wiringArray.length() > 0)
                                        {
                                            for (int k = 0; k < wiringArray.length(); k++)
                                            {
                                                if (wiringArray.getJSONObject(k).getString("Name").contains("SYSTEM WIRING DIAGRAMS") && !wiringArray.getJSONObject(k).getString("Name").contains("USING MITCHELL"))
                                                {
                                                    String Id = wiringArray.getJSONObject(k).getString("Id");
                                                    if (!Id.equals(""))
                                                    {
                                                        return URL_WIRING_DIAGRAM_HEADERS.replace("[%BRAND%]", brand) + Id;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Builds the four lists with four sequential requests; each fails on its own and leaves only
     * its own list empty.
     */
    public SureTrackCommonHeader GetSureTrackCommonHeader(String Parameters)
    {
        SureTrackCommonHeader CommonHeader = new SureTrackCommonHeader();
        CommonHeader.Components = GetSureTrackCommonComponents(Parameters);
        CommonHeader.DTCs = GetSureTrackCommonDTC(Parameters);
        CommonHeader.Symptoms = GetSureTrackCommonSymptoms(Parameters);
        CommonHeader.Searches = GetSureTrackCommonSearches(Parameters);

        return CommonHeader;
    }

    public ArrayList<SureTrackCommonItem> GetSureTrackCommonComponents(String Parameters)
    {
        String URL = URL_SURE_TRACK_COMMON_COMPONENTS.replace("[%BRAND%]", brand);
        return GetSureTrackCommonItems(URL, Parameters);
    }

    public ArrayList<SureTrackCommonItem> GetSureTrackCommonDTC(String Parameters)
    {
        String URL = URL_SURE_TRACK_COMMON_DTCS.replace("[%BRAND%]", brand);
        return GetSureTrackCommonItems(URL, Parameters);
    }

    public ArrayList<SureTrackCommonItem> GetSureTrackCommonSymptoms(String Parameters)
    {
        String URL = URL_SURE_TRACK_COMMON_SYMPTOMS.replace("[%BRAND%]", brand);
        return GetSureTrackCommonItems(URL, Parameters);
    }

    public ArrayList<SureTrackCommonItem> GetSureTrackCommonSearches(String Parameters)
    {
        String URL = URL_SURE_TRACK_COMMON_SEARCHES.replace("[%BRAND%]", brand);
        return GetSureTrackCommonItems(URL, Parameters);
    }

    /**
     * Each call is one GET of the base URL plus Parameters; the reply is an array of items with a
     * Name, while Count and Description are optional.
     */
    public ArrayList<SureTrackCommonItem> GetSureTrackCommonItems(String URL, String Parameters)
    {
        ArrayList<SureTrackCommonItem> commonItems = new ArrayList<>();
        try
        {
            String result = HttpHelper.httpGet(URL + Parameters, cookies);

            JSONArray json = new JSONArray(result);
            if (json.length() > 0)
            {
                for(int i = 0; i < json.length(); i++)
                {
                    SureTrackCommonItem item = new SureTrackCommonItem();

                    JSONObject jsonHeader = json.getJSONObject(i);
                    item.Name = jsonHeader.getString("Name");
                    // Missing Count stays 0 and missing or null Description stays empty; those
                    // defaults are what SureTrackCommonHeader.toString tests to omit them.
                    if (jsonHeader.has("Count"))
                    {
                        item.Count = jsonHeader.getInt("Count");
                    }
                    if (jsonHeader.has("Description") && !jsonHeader.getString("Description").equals("null"))
                    {
                        item.Description = jsonHeader.getString("Description");
                    }

                    commonItems.add(item);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return commonItems;
    }

    /**
     * Searches articles on the fixed search host: Parameters must begin the query, and the
     * URL-encoded search text is added with page size 10 and page 0, so one call asks for the
     * first page of ten. A result missing FixedItCount, Id, Summary, Title or Type stops parsing
     * and keeps the earlier results.
     */
    public SureTrackSearchResults GetSureTrackSearch(String Parameters, String SearchText)
    {
        SureTrackSearchResults searchItems = new SureTrackSearchResults();
        try
        {
            String result = HttpHelper.httpGet(URL_SURE_TRACK_SEARCH + Parameters + String.format("&searchTerms=%s&pageSize=10&pageNumber=0", HttpHelper.urlEncode(SearchText)), cookies);

            JSONArray json = new JSONArray(result);
            if (json.length() > 0)
            {
                for(int i = 0; i < json.length(); i++)
                {
                    SureTrackSearchResultItem item = new SureTrackSearchResultItem();

                    JSONObject jsonHeader = json.getJSONObject(i);
                    item.FixedItCount = jsonHeader.getInt("FixedItCount");
                    item.Id = jsonHeader.getString("Id");
                    item.Summary = jsonHeader.getString("Summary");
                    item.Title = jsonHeader.getString("Title");
                    item.Type = jsonHeader.getString("Type");

                    searchItems.Results.add(item);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return searchItems;
    }

    /**
     * Returns the raw article reply for ArticleId, or an empty string if the request throws;
     * ParseSureTrackArticleJsonString turns that reply into text.
     */
    public String GetSureTrackArticleJsonString(String ArticleId)
    {
        String result = "";
        try
        {
            result = HttpHelper.httpGet(URL_SURE_TRACK_ARTICLE + ArticleId, cookies);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Joins the Text of every item in Content.OrderedSections[].OrderedContentItems[] in order,
     * with a blank line after each text and one more newline after each non-empty section.
     * Example: one section with texts A and B gives A, two newlines, B, three newlines. Malformed
     * input returns the text built so far.
     */
    public static String ParseSureTrackArticleJsonString(String ArticleData)
    {
        String result = "";
        try
        {
            JSONObject jObject = new JSONObject(ArticleData);
            JSONArray json = jObject.getJSONObject("Content").getJSONArray("OrderedSections");
            if (json.length() > 0)
            {
                for(int i = 0; i < json.length(); i++)
                {
                    JSONArray jsonContent = json.getJSONObject(i).getJSONArray("OrderedContentItems");
                    if (jsonContent.length() > 0)
                    {
                        for(int j = 0; j < jsonContent.length(); j++)
                        {
                            JSONObject jsonHeader = jsonContent.getJSONObject(j);
                            result = result + jsonHeader.getString("Text") + "\n\n";
                        }
                        result = result + "\n";
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Heading for one diagram list entry; its Id is the argument GetWiringDiagramDetails takes.
     */
    public static class WiringDiagramHeader
    {
        String Title = "";
        String Id = "";

        List<WiringDiagramDetail> Items = new ArrayList<>();
    }

    /**
     * Data is the image path that follows /img/, which matches the base used by
     * GetImagePreviewURL.
     */
    public static class WiringDiagramDetail
    {
        String Caption = "";
        String Data = "";
    }

    /**
     * vehicle is non-null exactly when responseCode is RESPONSE_CODE_SUCCESS.
     */
    public static class LoginResponse
    {
        public int responseCode;
        public ProDemandVehicleParameters vehicle;
    }

    public static class SureTrackSearchResults
    {
        ArrayList<SureTrackSearchResultItem> Results = new ArrayList<>();
    }

    public static class SureTrackSearchResultItem
    {
        int FixedItCount = 0;
        String Id = "";
        String Summary = "";
        String Title = "";
        String Type = "";
    }

    /**
     * An empty Description and a zero Count mean not supplied, and toString leaves them out.
     */
    public static class SureTrackCommonItem
    {
        public String Name = "";
        public String Description = "";
        public int Count = 0;
    }

    /**
     * Holds the four common-item lists filled by GetSureTrackCommonHeader; toString(CommonType)
     * renders one of them as text.
     */
    public static class SureTrackCommonHeader
    {
        /**
         * Selects which list toString renders and which title line heads it.
         */
        public enum CommonType
        {
            COMPONENTS,
            DTC,
            SYMPTOMS,
            SEARCHES,
        }

        ArrayList<SureTrackCommonItem> Components = new ArrayList<>();
        ArrayList<SureTrackCommonItem> DTCs = new ArrayList<>();
        ArrayList<SureTrackCommonItem> Symptoms = new ArrayList<>();
        ArrayList<SureTrackCommonItem> Searches = new ArrayList<>();

        /**
         * This overload takes a type and is not Object.toString, so string concatenation of the
         * header does not use it. It writes a title line and then one line per item: Name, then
         * colon and Description if non-empty, then Count in parentheses if above zero, so P0300,
         * Misfire, 12 gives P0300: Misfire (12). An empty list yields an empty string, title
         * included.
         */
        public String toString(CommonType type)
        {
            String result = "";

            String title = "";
            ArrayList<SureTrackCommonItem> list = null;

            switch (type)
            {
                case COMPONENTS:
                    list = this.Components;
                    title = "Commonly Replaced Components\n";
                    break;
                case DTC:
                    list = this.DTCs;
                    title = "Common DTCs\n";
                    break;
                case SYMPTOMS:
                    list = this.Symptoms;
                    title = "Common Symptoms\n";
                    break;
                case SEARCHES:
                    list = this.Searches;
                    title = "Top Searches\n";
                    break;
            }

            if (list != null && list.size() > 0)
            {
                result = result + title;
                for (SureTrackCommonItem item : list)
                {
                    result = result + item.Name;
                    if (!item.Description.equals(""))
                    {
                        result = result + ": " + item.Description;
                    }
                    if (item.Count > 0)
                    {
                        result = result + " (" + item.Count + ")";
                    }

                    result = result + "\n";
                }
            }
            return result;
        }
    }

    /**
     * Filled by GetEstimatorLaborItems from one LaborItems entry; Type is not set there and keeps
     * its empty default.
     */
    public static class EstimatorLaborItem
    {
        String Type = "";
        String Application = "";
        String HashId = "";
        String LaborTime = "";
        String Note = "";
        String Skill = "";
        String WarrTime = "";        
    }

    /**
     * Name and Operation become the last two path segments when its items are fetched;
     * GetEstimatorLaborItems returns its own list and does not fill LaborItems.
     */
    public static class EstimatorLaborDetail
    {
        String Name = "";
        String Note = "";
        String Operation = "";

        List<EstimatorLaborItem> LaborItems = new ArrayList<>();
    }

    /**
     * All values, prices included, are stored as the strings the server sent.
     */
    public static class EstimatorPartItem
    {
        String Application = "";
        String CallOut = "";
        String GraphicId = "";
        String HashId = "";
        String Note = "";
        String PartNo = "";
        String Price = "";
        String PriceCdn = "";
    }

    /**
     * Name becomes the third path segment for GetEstimatorPartItems, which returns its items in a
     * separate list rather than filling PartItems.
     */
    public static class EstimatorPartDetail
    {
        String Name = "";
        String Note = "";

        List<EstimatorPartItem> PartItems = new ArrayList<>();
    }

    /**
     * Only the child names are kept, in server order.
     */
    public static class EstimatorHeader
    {
        String Name = "";        
        List<String> Items = new ArrayList<>();
    }
    
    /**
     * Declared without static, so each instance belongs to a ProDemandHelper and can only be
     * created through one, as the bulletin parsers do.
     */
    public class TSBDetail
    {
        String PublicationDate = "";
        String ReferenceNumber = "";
        String Title = "";
    }

    /**
     * Count is copied from the server and is not checked against the size of Bulletins.
     */
    public static class TSBHeader
    {
        String Name = "";
        int Count = 0;
        List<TSBDetail> Bulletins = new ArrayList<>();
    }


    /**
     * Copied field by field from one fluid Items entry; all ten values are kept as the strings
     * sent, so units and volumes are not converted.
     */
    public static class FluidDetail
    {
        String Application = "";
        String FluidSpec = "";
        String HashId = "";
        String MetricUnit = "";
        String MetricVolume = "";
        String NMvcq = "";
        String Note = "";
        String StandardUnit = "";
        String StandardVolume = "";
        String StdHeavy = "";
    }

    /**
     * One fluid component group with its capacity entries, in server order.
     */
    public static class FluidHeader
    {
        String Name = "";
        List<FluidDetail> Items = new ArrayList<>();
    }
}
