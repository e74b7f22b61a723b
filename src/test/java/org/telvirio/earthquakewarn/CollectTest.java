/*
 * Drives the earthquake report screen against the replacement backend that Host serves, with the
 * device placed in Xiamen. Pictures go in the way a user adds them: the upload button starts the
 * picture screen, that screen starts the system picker, and each result is handed back by hand.
 * One test checks what the backend receives for the chosen answers, the device's place and the
 * pictures left after a delete. The other checks the size limit, a picture with no file and the
 * three-picture cap.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeCollectActivity;
import org.telvirio.earthquakewarn.ui.activity.ImagePreviewActivity;
import org.telvirio.earthquakewarn.ui.activity.SelectPictureActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectTest {
    /**
     * Each test instance gets a fresh Host, which clears singletons left by the previous test;
     * tearDown stops its server.
     */
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    private EarthquakeCollectActivity openReport() throws Exception {
        // The backend and the place are set before the screen is built, because the latitude,
        // longitude and district that the backend later receives come from this fix and the
        // geocoder's answer.
        host.start(Host.shippedData()).place(24.4798, 118.0894, "福建省", "厦门市", "思明区");
        return Robolectric.buildActivity(EarthquakeCollectActivity.class).setup().get();
    }

    /** A small picture file, or one of the given size that is no picture. */
    private File picture(String name, int size) throws Exception {
        File file = new File(host.app.getCacheDir(), name);
        // A positive size gives a file of exactly that many bytes that is no image, used to test
        // the size limit; zero gives an 8×8 PNG, whatever extension the name carries.
        if (size > 0) {
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(size);
            }
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return file;
    }

    /** Adds a picture as the user does: the upload button, the picture screen and the system picker (null: a picture without a file). */
    private static void addPicture(EarthquakeCollectActivity report, File file) {
        report.findViewById(R.id.btn_upload).performClick();
        ShadowActivity.IntentForResult select = shadowOf(report).getNextStartedActivityForResult();
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, select.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // With null, the picker returns a content URI that no file here backs.
        Uri picked = file == null ? Uri.parse("content://media/external/images/media/1") : Uri.fromFile(file);
        // The URI comes back as the pick result, and the picture screen's own result is then
        // passed on to the report as the answer to its request.
        shadowOf(picker).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(report).receiveResult(select.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void reportCarriesTheChoicesThePlaceAndThePicture() throws Exception {
        EarthquakeCollectActivity report = openReport();
        // Only the felt and weather choices change; damage and casualties keep the values the
        // screen starts with, which reach the backend as "1".
        report.findViewById(R.id.rb_quake_2).performClick();
        report.findViewById(R.id.rb_weather_2).performClick();
        File kept = picture("kept.jpg", 0);
        addPicture(report, kept);
        // Both files hold PNG bytes, yet the kept one is named .jpg, and its name is what the
        // reported picture type follows.
        addPicture(report, picture("dropped.png", 0));
        ViewGroup images = report.findViewById(R.id.llImages);
        assertEquals(2, images.getChildCount());

        // Tapping a thumbnail opens the preview with that file's path, and building the preview
        // checks that it opens from that intent.
        images.getChildAt(0).findViewById(R.id.ivImage).performClick();
        Intent preview = shadowOf(report).getNextStartedActivity();
        assertEquals(kept.getPath(), preview.getStringExtra(ImagePreviewActivity.INTENT_EXTRA_IMAGE_PATH));
        Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup();
        // Deleting the second row drops dropped.png, so only the first picture is sent.
        images.getChildAt(1).findViewById(R.id.ibDelete).performClick();
        assertEquals(1, images.getChildCount());

        report.findViewById(R.id.btn_report).performClick();
        // The report is sent over HTTP on another thread, so the main looper runs until the
        // success toast shows, failing after 15 s.
        Host.idleUntil(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> received = host.backend.reports.get(0);
        assertEquals("2", received.get("felt"));
        assertEquals("1", received.get("damage"));
        assertEquals("1", received.get("casualties"));
        assertEquals("2", received.get("weather"));
        assertEquals("思明区", received.get("county"));
        assertEquals("24.4798", received.get("latitude"));
        assertEquals("118.0894", received.get("longitude"));
        // Each picture's Base64 text and type end with a comma, so one picture leaves one trailing
        // comma in each field; the type is jpg although the bytes are PNG.
        assertEquals(Base64.encodeToString(Files.readAllBytes(kept.toPath()), Base64.DEFAULT) + ",", received.get("picEncode"));
        assertEquals("jpg,", received.get("picTypes"));
    }

    @Test
    public void picturesOverFiveMegabytesAndAFourthPictureAreRefused() throws Exception {
        EarthquakeCollectActivity report = openReport();
        // 5 × 1024 × 1024 + 1 = 5,242,881 bytes, one byte over the limit, is refused with a toast
        // and adds no row.
        addPicture(report, picture("large.jpg", 5 * 1024 * 1024 + 1));
        assertEquals("文件不能超过5MB", ShadowToast.getTextOfLatestToast());
        ViewGroup images = report.findViewById(R.id.llImages);
        assertEquals(0, images.getChildCount());

        // a picture whose file cannot be found is left out
        addPicture(report, null);
        assertEquals(0, images.getChildCount());

        for (int i = 0; i < 3; i++) {
            addPicture(report, picture(i + ".jpg", 0));
        }
        // The record of started activities is emptied, so the null check sees only what the fourth
        // tap starts.
        shadowOf(host.app).clearNextStartedActivities();
        report.findViewById(R.id.btn_upload).performClick();
        assertEquals("图片最多选择三张！", ShadowToast.getTextOfLatestToast());
        // The cap is checked before the picture screen would start, so nothing starts and the
        // three rows stay.
        assertNull(shadowOf(report).getNextStartedActivity());
        assertEquals(3, images.getChildCount());
    }
}
