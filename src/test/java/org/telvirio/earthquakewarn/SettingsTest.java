/*
 * Drives the settings screen opened from MainActivity's settings button: the notice toggle, the
 * minimum intensity, the alert sound, manual location, focus places, the about text, feedback, and
 * the clause and privacy screens. Each change is checked on screen and in the AppContext
 * properties, which are read through property. The area pickers' spinners are set by index with
 * choose. Geocoder answers are set through host.geocodes or the geocoder shadow before the save
 * that needs them.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.telvirio.earthquakewarn.config.AppContext;
import org.telvirio.earthquakewarn.constant.GlobalConstant;
import org.telvirio.earthquakewarn.ui.activity.ClauseActivity;
import org.telvirio.earthquakewarn.ui.activity.MainActivity;
import org.telvirio.earthquakewarn.ui.activity.MyLocationActivity;
import org.telvirio.earthquakewarn.ui.activity.PersonalSetActivity;
import org.telvirio.earthquakewarn.ui.activity.PrivacyActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * Launches MainActivity in Xiamen with the shipped data, taps the settings button and builds
     * the settings screen from the recorded Intent.
     */
    private PersonalSetActivity openSettings() throws Exception {
        MainActivity main = host.launchInXiamen(Host.shippedData());
        main.findViewById(R.id.ibSet).performClick();
        return Robolectric.buildActivity(PersonalSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static String property(String key) {
        return AppContext.getInstance().getProperty(key);
    }

    /** Picks an entry of the area view's spinners: 0 province, 1 city, 2 county. */
    private static void choose(View areaView, int spinner, int entry) {
        Spinner target = Host.find(areaView, Spinner.class).get(spinner);
        target.setSelection(entry);
        // Spinner selection callbacks are posted to the main looper, so it is advanced before the
        // next spinner is set or read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void noticeMinimumIntensityAlertSoundAndVersion() throws Exception {
        PersonalSetActivity settings = openSettings();
        assertEquals("V1.0.0", Host.text(settings, R.id.tv_version));
        View notice = settings.findViewById(R.id.tgbtn_notice);
        // Each tap flips the notice setting, which is stored as the string off or on.
        notice.performClick();
        assertEquals("off", property(GlobalConstant.SYS_NOTICE));
        notice.performClick();
        assertEquals("on", property(GlobalConstant.SYS_NOTICE));

        Spinner minimum = settings.findViewById(R.id.sp_min_intensity);
        // The minimum shown by default is 6.
        assertEquals("6", minimum.getSelectedItem());
        // Entry 7 of the spinner holds 8, and the entry's text is what gets stored.
        minimum.setSelection(7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("8", property(GlobalConstant.SYS_MIN_INTENSITY));

        // Each tap on about_media toggles the alert sound, and the label switches between 暂停 and
        // 播放.
        settings.findViewById(R.id.about_media).performClick();
        assertEquals("暂停", Host.text(settings, R.id.tv_my_paly));
        settings.findViewById(R.id.about_media).performClick();
        assertEquals("播放", Host.text(settings, R.id.tv_my_paly));
    }

    @Test
    public void automaticLocationOffChoosesAPlaceByHandAndOnLocatesAgain() throws Exception {
        PersonalSetActivity settings = openSettings();
        // The automatic fix in Xiamen has to show before the test switches to manual.
        Host.idleUntil(() -> Host.text(settings, R.id.tv_my_location).equals("思明区"));
        // Turning automatic location off opens the manual picker.
        settings.findViewById(R.id.tgbtn_location).performClick();
        MyLocationActivity byHand = Robolectric.buildActivity(MyLocationActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        View area = byHand.findViewById(R.id.fl_area);
        // Saving with no area chosen is refused, and nothing is stored.
        byHand.findViewById(R.id.btn_save).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        assertEquals(null, property(GlobalConstant.USER_DISTRICT));

        // The city is chosen first, then the county.
        choose(area, 1, 2); // 泉州市
        choose(area, 2, 3); // 晋江市
        // The geocoder answer for the chosen county is in place when save is clicked; right after
        // the click it is switched back to the device's own place.
        host.geocodes(24.7814, 118.5522, "福建省", "泉州市", "晋江市");
        byHand.findViewById(R.id.btn_save).performClick();
        host.geocodes(24.4798, 118.0894, "福建省", "厦门市", "思明区"); // the device itself is still in Xiamen
        Host.idleUntil(byHand::isFinishing);
        // Saving stores the county name and its geocoded centre as the user's position, and it
        // sets automatic location to off.
        assertEquals("晋江市", property(GlobalConstant.USER_DISTRICT));
        assertEquals("24.7814", property(GlobalConstant.USER_LAT));
        assertEquals("118.5522", property(GlobalConstant.USER_LON));
        assertEquals("off", property(GlobalConstant.SYS_LOCATION));
        assertEquals("晋江市", Host.text(settings, R.id.tv_my_location));

        // Turning it on again stores on at once, and the place name comes back once a new fix
        // arrives.
        settings.findViewById(R.id.tgbtn_location).performClick();
        assertEquals("on", property(GlobalConstant.SYS_LOCATION));
        Host.idleUntil(() -> Host.text(settings, R.id.tv_my_location).equals("思明区"));
        // MainActivity's user_location receiver takes a new fix: the device's place is the user's again
        Host.idleUntil(() -> "24.4798".equals(property(GlobalConstant.USER_LAT)));
    }

    @Test
    public void focusPlaceIsSavedWithItsCentreAndClearedByCancel() throws Exception {
        PersonalSetActivity settings = openSettings();
        // Opens the dialog for focus place 1; saving with nothing chosen keeps the dialog open.
        settings.findViewById(R.id.rl_location_1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        Host.withText(window, "保存").performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        choose(window, 2, 2); // 福州市 台江区
        // no district found: nothing is stored and the dialog stays
        shadowOf(AMapLocationClient.getGeocoder(host.app)).setFromLocation(Collections.emptyList());
        Host.withText(window, "保存").performClick();
        // The save is handled on the main looper, which is idled before checking that the dialog
        // is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertEquals(null, property(GlobalConstant.SYS_FOCUS_LOCATION_1));
        // With a geocoder result in place, the next save stores the name, latitude and longitude,
        // and it closes the dialog.
        host.geocodes(26.0527, 119.3144, "福建省", "福州市", "台江区");
        Host.withText(window, "保存").performClick();
        Host.idleUntil(() -> !dialog.isShowing());
        assertEquals("台江区", Host.text(settings, R.id.tv_location_1));
        assertEquals("台江区", property(GlobalConstant.SYS_FOCUS_LOCATION_1));
        assertEquals("26.0527", property(GlobalConstant.SYS_FOCUS_LOCATION_1_LAT));
        assertEquals("119.3144", property(GlobalConstant.SYS_FOCUS_LOCATION_1_LON));

        settings.findViewById(R.id.rl_location_1).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog at once and leaves the stored latitude as an empty string,
        // not null.
        Host.withText(again.getWindow().getDecorView(), "取消关注").performClick();
        assertFalse(again.isShowing());
        assertEquals("未关注", Host.text(settings, R.id.tv_location_1));
        assertEquals("", property(GlobalConstant.SYS_FOCUS_LOCATION_1_LAT));
    }

    @Test
    public void aboutUsShowsTheServersText() throws Exception {
        PersonalSetActivity settings = openSettings();
        settings.findViewById(R.id.about_us).performClick();
        // The about text opens in a popup whose content view is the TextView itself; it is filled
        // from the server's aboutUs field.
        TextView content = (TextView) shadowOf(host.app).getLatestPopupWindow().getContentView();
        String expected = Host.shippedData().get("aboutUs").getAsString();
        Host.idleUntil(() -> content.getText().toString().equals(expected));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndEachAnswerIsShown() throws Exception {
        PersonalSetActivity settings = openSettings();
        settings.findViewById(R.id.feedback).performClick();
        PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
        View submit = popup.getContentView().findViewById(R.id.btn_submit);
        // An empty text is refused with a toast.
        submit.performClick();
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) popup.getContentView().findViewById(R.id.et_content)).setText("希望增加更多科普视频");
        // Each pair is a server answer and the toast it has to produce; after each failure the
        // popup stays open.
        String[][] answers = {{"{\"success\":\"-1\"}", "操作失败"}, {"{\"success\":\"0\"}", "登录超时，请重新登录"}};
        for (String[] answer : answers) {
            host.answer(answer[0]);
            submit.performClick();
            Host.idleUntil(() -> answer[1].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(popup.isShowing());
        }
        // Restarting the host with the shipped data brings back the normal backend, which accepts
        // the feedback.
        host.start(Host.shippedData());
        submit.performClick();
        Host.idleUntil(() -> !popup.isShowing());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        // The backend's record holds exactly this one text.
        assertEquals(List.of("希望增加更多科普视频"), host.backend.feedbacks);
    }

    @Test
    public void clauseOpensUnderItsTitleAndPrivacyStaysAgreed() throws Exception {
        PersonalSetActivity settings = openSettings();
        settings.findViewById(R.id.yinsi).performClick();
        ClauseActivity clause = Robolectric.buildActivity(ClauseActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The clause screen shows 用户条款 as its title.
        assertEquals("用户条款", Host.text(clause, R.id.tvTitle));

        settings.findViewById(R.id.privary).performClick();
        Intent privacy = shadowOf(settings).getNextStartedActivity();
        // On first view the confirm button is enabled, and tapping it records the agreement.
        PrivacyActivity first = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertTrue(first.findViewById(R.id.tv_confirm).isEnabled());
        first.findViewById(R.id.tv_confirm).performClick();
        // A second screen built from the same Intent reads the stored agreement, shows 已同意 and
        // keeps the button disabled.
        PrivacyActivity later = Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get();
        assertEquals("已同意", Host.text(later, R.id.tv_confirm));
        assertFalse(later.findViewById(R.id.tv_confirm).isEnabled());
    }
}
