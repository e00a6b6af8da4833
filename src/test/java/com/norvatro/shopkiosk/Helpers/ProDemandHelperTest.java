/*
 * Exercises the helper's sign-in and each of its look-ups against local web servers, checking the
 * parsed results field by field. setUp signs in for vehicle 1 and keeps the vehicle's URI query,
 * which every look-up takes, so every test depends on that sign-in succeeding. The same helper
 * instance carries the session into each later call. Expected values are joined into one string
 * per assertion, so a changed field shows up in a single comparison.
 */
package com.norvatro.shopkiosk.Helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.Objects.ProDemandVehicleParameters;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProDemandHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built fresh for each test with valid account values. The last argument picks the brand,
     * which decides the host that preview URLs use.
     */
    private final ProDemandHelper helper = new ProDemandHelper("shopuser", "shoppass", ProDemandHelper.BRAND_PRODEMAND);
    private String civic;

    /** Signs in for the seeded 2012 Honda Civic (vehicle 1). */
    @Before
    public void setUp() {
        Kiosk.useStandIns();
        // Login looks up the vehicle by ID; its Uri is a query string passed as the key to every
        // later look-up.
        civic = helper.Login(app, "1").vehicle.Uri;
    }

    @Test
    public void signInChecksTheAccountAndTheVehicle() {
        ProDemandHelper.LoginResponse accepted = helper.Login(app, "1");
        assertEquals(ProDemandHelper.RESPONSE_CODE_SUCCESS, accepted.responseCode);
        ProDemandVehicleParameters vehicle = accepted.vehicle;
        // Fields are joined with single spaces, so an empty field would show up as a double space.
        assertEquals("2012 Honda Civic LX 1HGFB2F50CA000001 12345 678", String.join(" ", vehicle.Year, vehicle.Make,
                vehicle.Model, vehicle.SubModel, vehicle.Vin, vehicle.AcesID, vehicle.AcesEngineID));
        // An empty engine still appears as engine=, so the query keeps its parameters in a fixed
        // order.
        assertTrue(vehicle.Uri.startsWith("?year=2012&make=Honda&model=Civic&engine=&subModel=LX&"));
        // Vehicle 2's sub-model comes back as _NA_.
        assertEquals("_NA_", helper.Login(app, "2").vehicle.SubModel);

        ProDemandHelper refused = new ProDemandHelper("shopuser", "wrong", ProDemandHelper.BRAND_PRODEMAND);
        // A wrong password and an unknown vehicle ID give different codes, so a caller can tell an
        // account problem from a vehicle problem.
        assertEquals(ProDemandHelper.RESPONSE_CODE_INVALID_LOGIN, refused.Login(app, "1").responseCode);
        assertEquals(ProDemandHelper.RESPONSE_CODE_INVALID_VEHICLE, helper.Login(app, "999999").responseCode);

        // Placed last because it changes the shared settings, which stay changed until the next
        // setUp calls useStandIns. An unresolvable database host makes Login report
        // RESPONSE_CODE_UNKNOWN.
        GlobalState.settings.setIPAddress("db.invalid");
        ProDemandHelper.LoginResponse noDatabase = helper.Login(app, "1");
        assertEquals(ProDemandHelper.RESPONSE_CODE_UNKNOWN, noDatabase.responseCode);
    }

    /** The session cookie goes with every look-up, so none of them may go over plain HTTP. */
    @Test
    public void lookUpsAfterSignInGoOverHttps() throws Exception {
        // Only lines logged after this count are checked, so earlier requests in the file are
        // ignored.
        int before = Kiosk.linesAfter("web.log", 0).size();
        helper.GetSureTrackCommonHeader(civic);
        // The article ID comes from the first search hit, so both the search request and the
        // article request are logged.
        helper.GetSureTrackArticleJsonString(helper.GetSureTrackSearch(civic, "brake noise").Results.get(0).Id);
        helper.GetTSBs(civic);
        helper.GetFluids(civic);
        List<ProDemandHelper.EstimatorPartDetail> parts = helper.GetEstimatorPartDetails(civic, "Brakes", "Front Brakes");
        helper.GetEstimatorPartItems(civic, "Brakes", "Front Brakes", parts.get(0));
        List<ProDemandHelper.EstimatorLaborDetail> labor = helper.GetEstimatorLaborDetails(civic, "Brakes", "Front Brakes");
        helper.GetEstimatorLaborItems(civic, "Brakes", "Front Brakes", labor.get(0));
        helper.GetEstimatorParts(civic);
        helper.GetEstimatorLabor(civic);
        helper.GetWiringDiagramDetails(helper.GetWiringDiagramHeaders(civic).get(0).Id);

        List<String> lookUps = Kiosk.linesAfter("web.log", before).stream()
                .filter(line -> line.contains(".prodemand.com/") || line.contains(".askatech.com/")).toList();
        // The thirteen helper calls above add 17 requests to the two filtered hosts. Adding or
        // dropping a request in any of those calls changes this count.
        assertEquals(17, lookUps.size());
        assertFalse(lookUps.stream().anyMatch(line -> line.startsWith("GET http://")));
    }

    @Test
    public void commonIssuesSearchesAndArticles() {
        ProDemandHelper.SureTrackCommonHeader common = helper.GetSureTrackCommonHeader(civic);
        assertEquals(7, common.Components.size());
        // The seventh component's description must come back as an empty string, not null.
        assertEquals("", common.Components.get(6).Description);
        assertEquals("P0420", common.DTCs.get(0).Name);
        assertEquals(3, common.Symptoms.size());
        // The text form is a heading line followed by one line per entry with its count in
        // parentheses, and every line ends in a newline.
        assertEquals("Top Searches\nbrake noise (120)\nengine mount (66)\n",
                common.toString(ProDemandHelper.SureTrackCommonHeader.CommonType.SEARCHES));
        assertTrue(common.toString(ProDemandHelper.SureTrackCommonHeader.CommonType.COMPONENTS)
                .startsWith("Commonly Replaced Components\nBRAKE PADS: Front pads worn to the wear indicator (412)\n"));

        List<ProDemandHelper.SureTrackSearchResultItem> found = helper.GetSureTrackSearch(civic, "brake noise").Results;
        assertEquals(2, found.size());
        assertEquals("A1001 Front brake squeal 14", found.get(0).Id + " " + found.get(0).Title + " " + found.get(0).FixedItCount);
        // The parsed article separates sections with runs of newlines, and the exact number of
        // newlines is part of the expected text.
        assertEquals("Complaint: front brakes squeal when cold.\n\n\nFix: replace the front brake pads.\n\nApply brake grease to the pad shims.\n\n\n",
                ProDemandHelper.ParseSureTrackArticleJsonString(helper.GetSureTrackArticleJsonString(found.get(0).Id)));
    }

    @Test
    public void bulletinsNewestFirstAndFluids() {
        List<ProDemandHelper.TSBHeader> bulletins = helper.GetTSBs(civic);
        assertEquals(2, bulletins.size());
        // Index 1 is the recalls group; the check covers its count and its first bulletin's
        // reference number.
        assertEquals("Recalls 1 R14-112", bulletins.get(1).Name + " " + bulletins.get(1).Count + " " + bulletins.get(1).Bulletins.get(0).ReferenceNumber);
        List<ProDemandHelper.TSBDetail> sorted = ProDemandHelper.TSBSortByDate(helper.GetTSBAllDetails(civic));
        // Sorting all details by date puts the newest first: 15-007, then R14-112, then 13-041.
        assertEquals("15-007 R14-112 13-041", sorted.get(0).ReferenceNumber + " " + sorted.get(1).ReferenceNumber + " " + sorted.get(2).ReferenceNumber);

        List<ProDemandHelper.FluidHeader> fluids = helper.GetFluids(civic);
        assertEquals("Engine Coolant", fluids.get(1).Name);
        // Volume and unit are separate fields that join to the text 3.9 qt.
        assertEquals("SAE 0W-20 3.9 qt", fluids.get(0).Items.get(0).FluidSpec + " " + fluids.get(0).Items.get(0).StandardVolume + " " + fluids.get(0).Items.get(0).StandardUnit);
    }

    @Test
    public void estimatorPartsAndLabor() {
        List<ProDemandHelper.EstimatorHeader> parts = helper.GetEstimatorParts(civic);
        // Items prints through List's toString, which gives the brackets and the comma.
        assertEquals("Brakes [Front Brakes, Rear Brakes]", parts.get(0).Name + " " + parts.get(0).Items);
        assertEquals("Ignition", parts.get(1).Name);
        assertEquals(List.of("Front Brakes"), helper.GetEstimatorLabor(civic).get(0).Items);

        List<ProDemandHelper.EstimatorPartDetail> partDetails = helper.GetEstimatorPartDetails(civic, "Brakes", "Front Brakes");
        // The first part's note is empty, which produces the two spaces between Brake Pads and
        // Brake Rotor.
        assertEquals("Brake Pads  Brake Rotor Vented", partDetails.get(0).Name + " " + partDetails.get(0).Note + " " + partDetails.get(1).Name + " " + partDetails.get(1).Note);
        ProDemandHelper.EstimatorPartItem part = helper.GetEstimatorPartItems(civic, "Brakes", "Front Brakes", partDetails.get(0)).get(0);
        // The expected text requires the price to print as 89.50.
        assertEquals("45022-TR0-A01 89.50", part.PartNo + " " + part.Price);

        ProDemandHelper.EstimatorLaborDetail laborDetail = helper.GetEstimatorLaborDetails(civic, "Brakes", "Front Brakes").get(0);
        assertEquals("Brake Pads Replace", laborDetail.Name + " " + laborDetail.Operation);
        ProDemandHelper.EstimatorLaborItem labor = helper.GetEstimatorLaborItems(civic, "Brakes", "Front Brakes", laborDetail).get(0);
        assertEquals("1.1 B", labor.LaborTime + " " + labor.Skill);
    }

    @Test
    public void wiringDiagramsAndPreviewUrls() {
        List<ProDemandHelper.WiringDiagramHeader> headers = helper.GetWiringDiagramHeaders(civic);
        assertEquals(2, headers.size());
        assertEquals("W101 STARTING/CHARGING", headers.get(0).Id + " " + headers.get(0).Title);
        assertEquals("W103 ENGINE PERFORMANCE - 1.8L", headers.get(1).Id + " " + headers.get(1).Title);
        List<ProDemandHelper.WiringDiagramDetail> diagrams = helper.GetWiringDiagramDetails("W101");
        assertEquals(2, diagrams.size());
        // Data holds the image file name. The second diagram of W101 is an SVG, while W103's first
        // diagram is a PNG.
        assertEquals("Fig 2: Charging Circuit W101-2.svg", diagrams.get(1).Caption + " " + diagrams.get(1).Data);
        assertEquals("W103-1.png", helper.GetWiringDiagramDetails("W103").get(0).Data);

        // Preview URLs are built without a request: the brand's host, a path, then the vehicle
        // query with the reference number appended.
        assertEquals("http://www1.prodemand.com/Bulletin/Article/?year=2012&referenceNumber=R14-112", helper.GetTSBPreviewURL("?year=2012", "R14-112"));
        // The %20 in the given name comes out as + in the URL.
        assertEquals("http://www1.prodemand.com/img/W101-1+a.svg", helper.GetImagePreviewURL("W101-1%20a.svg"));
        // A helper made with the other brand builds its preview URLs on that brand's host.
        assertEquals("http://www1.shopkeypro.com/QuickAccess/GetTireFitmentData?year=2012",
                new ProDemandHelper("shopuser", "shoppass", ProDemandHelper.BRAND_SHOPKEYPRO).GetTireFitmentPreviewURL("?year=2012"));
    }
}
