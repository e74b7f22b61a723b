/*
 * Checks how screens react to bad server answers: an answer without success, an answer that is not
 * JSON, and a server that never replies. In each case the waiting dialog has to close. In the last
 * case the HTTP client also has to be replaced, and tearDown stops the host after each test.
 */
package org.telvirio.earthquakewarn;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.AsyncHttpClient;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.telvirio.earthquakewarn.api.ApiHttpClient;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeBulletinActivity;
import org.telvirio.earthquakewarn.ui.activity.EarthquakeKepuActivity;
import org.telvirio.earthquakewarn.util.WaitingUtil;

@RunWith(RobolectricTestRunner.class)
public class ServerErrorsTest {
    private final Host host = new Host();

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void anAnswerWithoutSuccessShowsItsMessage() throws Exception {
        host.answer("{\"message\":\"服务维护中\"}");
        // The bulletin screen sends its request during setup, and the answer's message has to come
        // back as a toast.
        Robolectric.buildActivity(EarthquakeBulletinActivity.class).setup();
        Host.idleUntil(() -> "服务维护中".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!WaitingUtil.isShowing());
    }

    @Test
    public void anAnswerThatIsNoJsonClosesThePopularScienceWaitingDialog() throws Exception {
        host.answer("<html>维护中</html>");
        Robolectric.buildActivity(EarthquakeKepuActivity.class).setup();
        Host.idleUntil(() -> !WaitingUtil.isShowing());
    }

    @Test
    public void aServerThatDoesNotAnswerTimesOutAndTheClientIsRebuilt() throws Exception {
        // The socket is bound and listening, but the test never accepts or writes, so the request
        // gets no reply until the client times out.
        try (ServerSocket silent = new ServerSocket(0)) {
            ApiHttpClient.API_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/earthquakeWarn";
            AsyncHttpClient client = ApiHttpClient.getHttpClient();
            // A one-second timeout and no retries make the timeout happen once and quickly.
            client.setTimeout(1000);
            client.setMaxRetriesAndTimeout(0, 0);
            Robolectric.buildActivity(EarthquakeBulletinActivity.class).setup();
            Host.idleUntil(() -> "网络连接超时，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(!WaitingUtil.isShowing());
            // After the timeout getHttpClient has to return a new client, not the one configured
            // above.
            assertNotSame(client, ApiHttpClient.getHttpClient());
        }
    }
}
