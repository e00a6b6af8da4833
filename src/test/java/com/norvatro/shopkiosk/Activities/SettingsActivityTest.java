/*
 * Checks the settings screen. Its fields show the stored address, port and PIN, and Save writes
 * them through SettingsHelper and restarts at MainActivity. A logo picked from the downloads
 * folder is then drawn on the welcome screen, a scanned code fills the address and port, and Exit
 * opens the home screen with FakeActivity disabled. scan() presses Scan, takes the
 * ZBarScannerActivity request started for a result, and feeds back a result code with the text
 * under SCAN_RESULT. The class runs in native graphics mode so the logo check reads real drawn
 * pixels.
 */
package com.norvatro.shopkiosk.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.norvatro.shopkiosk.Helpers.GlobalState;
import com.norvatro.shopkiosk.Helpers.SettingsHelper;
import com.norvatro.shopkiosk.Kiosk;
import com.norvatro.shopkiosk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 3: the settings screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    private SettingsActivity activity;

    @Before
    public void setUp() {
        Kiosk.useStandIns();
        // The PIN is set before the activity is built so that the PIN field shows it.
        GlobalState.settings.setPin("2468");
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return field(id).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void scan(int resultCode, String scanned) {
        click(R.id.ScanButton);
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ZBarScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // receiveResult hands the given code and intent back to the activity as the scanner's
        // result.
        shadowOf(activity).receiveResult(scanner, resultCode, new Intent().putExtra("SCAN_RESULT", scanned));
    }

    @Test
    public void showsAndSavesTheSettingsThenRestarts() {
        assertEquals("127.0.0.1", text(R.id.IPAddressEditText));
        assertEquals("1433", text(R.id.PortEditText));
        assertEquals("2468", text(R.id.PinEditText));

        field(R.id.LogoEditText).setText("/sdcard/logo.png");
        field(R.id.IPAddressEditText).setText("localhost");
        field(R.id.PortEditText).setText("1434");
        field(R.id.PinEditText).setText("1357");
        click(R.id.SaveButton);

        // A fresh SettingsHelper reads what Save stored, not what the screen's fields still hold.
        SettingsHelper saved = new SettingsHelper(activity);
        assertEquals("/sdcard/logo.png", saved.getLogo());
        assertEquals("localhost", saved.getIPAddress());
        assertEquals("1434", saved.getPort());
        assertEquals("1357", saved.getPin());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Save both starts MainActivity and finishes the settings screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoPickedFromDownloadsBouncesOnTheWelcomeScreen() throws Exception {
        click(R.id.LogoButton);
        // Before any image is saved, the Logo button finds nothing and says so in a dialog.
        assertEquals("There are no images in your downloads folder.", Kiosk.dialogText());

        File image = Kiosk.saveLogo();
        // A non-image file beside the logo must not be listed, which is why the count below is 1.
        new File(image.getParentFile(), "notes.txt").createNewFile();
        click(R.id.LogoButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.ContentListView);
        assertEquals(1, list.getCount());
        // Picking row 0 puts that image's path in the logo field.
        list.performItemClick(null, 0, 0);
        assertEquals(image.getPath(), text(R.id.LogoEditText));

        click(R.id.SaveButton);
        View logo = Kiosk.startWelcomeScreen().findViewById(R.id.LogoAnimatedView);
        // The logo view is drawn into a 400 x 200 bitmap. Pixel (150, 60) must have
        // Kiosk.LOGO_COLOR, showing the saved image is what the welcome screen draws.
        Bitmap shown = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        logo.draw(new Canvas(shown));
        assertEquals(Kiosk.LOGO_COLOR, shown.getPixel(150, 60));
    }

    @Test
    public void scannedCodeFillsAddressAndPort() {
        // A cancelled scan changes nothing even though its text is valid.
        scan(Activity.RESULT_CANCELED, "{\"IP\":\"localhost\",\"Port\":\"1434\"}");
        assertEquals("127.0.0.1", text(R.id.IPAddressEditText));

        // Text that is not the expected JSON object leaves the fields alone and shows an error
        // toast.
        scan(Activity.RESULT_OK, "127.0.0.1:1434");
        assertEquals("There was a problem getting the settings data.", ShadowToast.getTextOfLatestToast());

        scan(Activity.RESULT_OK, "{\"IP\":\"localhost\",\"Port\":\"1434\"}");
        assertEquals("localhost", text(R.id.IPAddressEditText));
        assertEquals("1434", text(R.id.PortEditText));
        // showedToast searches all toasts shown, not only the latest.
        assertTrue(ShadowToast.showedToast("Your settings were added successfully."));
    }

    @Test
    public void exitAsksForTheHomeScreenWithFakeActivityLeftOff() {
        click(R.id.ExitButton);
        // Exit asks for the launcher's home screen with a MAIN action and the HOME category.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, FakeActivity.class)));
    }
}
