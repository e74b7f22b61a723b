/*
 * Checks the app's update flow under Robolectric, serving the shipped data with only the offered
 * version changed. The offer is an alert titled 检查到新版本. In the 2.0.0 case, its negative button
 * downloads in the foreground behind a ProgressDialog, and then an install intent for the saved
 * package starts. In the 1.10.0 case, the positive button records the version so a relaunch shows
 * no offer, and a check from settings starts UpdateService, which downloads and installs on its
 * own. An up-to-date version raises a toast only on a manual check.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telvirio.earthquakewarn.service.UpdateService;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.PersonalSetActivity;
import org.telvirio.earthquakewarn.util.SharePreUtils;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * MIME type that both install intents must carry so the system package installer handles them.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * JUnit makes a new instance for each test method, so each test gets its own Host, stopped in
     * tearDown.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Sets version.version in the shipped data; the backend's last-version answer copies that
     * object, so this string becomes the offered version.
     */
    private static JsonObject offering(String version) throws Exception {
        JsonObject data = Host.shippedData();
        data.getAsJsonObject("version").addProperty("version", version);
        return data;
    }

    private static AlertDialog offeredDialog() {
        // The offer appears only after the version request answers, so the looper is idled until
        // the latest alert dialog is showing.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title check makes sure the dialog is the update offer and not some other alert.
        assertEquals("检查到新版本", shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void forcedUpdateDownloadsWithAProgressDialogAndInstalls() throws Exception {
        MainActivity main = host.launchInXiamen(offering("2.0.0"));
        AlertDialog offer = offeredDialog();
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted so that the progress dialog exists before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Dialog progress = ShadowDialog.getLatestDialog();
        // The progress dialog closes once the download ends, and only after that is the install
        // intent expected.
        Host.idleUntil(() -> !progress.isShowing());
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(APK, install.getType());
        // the installer reads the package through the file provider, and it is saved unzipped
        assertEquals("android.support.v4.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("placeholder installer package", new String(Files.readAllBytes(
                new File(main.getFilesDir(), "update/地震预警系统.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void normalUpdateIsRemindedOnceAndDownloadsInTheBackground() throws Exception {
        // versions compare by number: 1.10 is newer than 1.9
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionName = "1.9.0";
        // As text, "1.10.0" sorts before "1.9.0", so the offer shows only if each part is compared
        // as a number (10 > 9).
        host.launchInXiamen(offering("1.10.0"));
        offeredDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores the offered version in preferences, and the relaunch below
        // relies on that to stay silent.
        assertEquals("1.10.0", SharePreUtils.getInstance().getString("version"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Dialogs already shown are counted, so any new offer from the relaunch would raise the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        Host.idleUntil(() -> Host.text(main, R.id.tv_place_name).length() > 0);
        // Gives a background version request time to answer, then idles again so anything it
        // posted to the main looper runs before the count is compared.
        Thread.sleep(300);
        Host.idleUntil(() -> true);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        main.findViewById(R.id.ibSet).performClick();
        PersonalSetActivity settings = Robolectric.buildActivity(PersonalSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Without this, getNextStartedService below could return the push service instead of the
        // update service.
        shadowOf(host.app).clearStartedServices(); // the push service the app starts
        settings.findViewById(R.id.check_version).performClick();
        // From settings, the negative button starts the background download rather than a progress
        // dialog.
        offeredDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(settings).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());

        // Robolectric does not run a started service on its own, so it is built here and
        // onStartCommand is called by hand with startId 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
        // The service stops itself after the download, which marks the point where the install
        // intent should exist.
        Host.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals(APK, install.getType());
        assertEquals("android.support.v4.fileprovider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The background path saves under update/update.apk, while the foreground path uses the
        // app-named file.
        assertEquals("placeholder installer package", new String(Files.readAllBytes(
                new File(service.getFilesDir(), "update/update.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void upToDateSaysSoOnlyWhenAsked() throws Exception {
        MainActivity main = host.launchInXiamen(Host.shippedData());
        main.findViewById(R.id.ibSet).performClick();
        PersonalSetActivity settings = Robolectric.buildActivity(PersonalSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Launching with the shipped version must not toast by itself; the toast may come only
        // from the manual check below.
        assertFalse("已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        settings.findViewById(R.id.check_version).performClick();
        Host.idleUntil(() -> "已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
