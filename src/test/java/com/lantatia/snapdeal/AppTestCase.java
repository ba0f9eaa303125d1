package com.lantatia.snapdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PasswordUtil;
import com.lantatia.snapdeal.util.PreferenceUtil;

import dealserver.DealsServer;

import java.util.HashSet;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app under Robolectric against the deals server stand-in, started afresh for each test
 * on the port that R.string.server_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The toast that ToastUtil shows when a request fails. */
    protected static final String NETWORK_TOAST = "网络不给力，稍后再试吧~";

    /** Drags a finger across the view in four moves, as a user pulling or swiping does. */
    protected static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Every event shares this down time. The moves come 100 ms apart and the release 1000 ms
        // after the press, so the gesture reads as a steady drag rather than a fling.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            // With step / 4, the fourth move lands exactly on the end point. For example, going
            // from y 20 to 200 gives 65, 110, 155 and 200.
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    protected DealsServer server;
    protected String serverUrl;

    @Before
    public void startServer() throws Exception {
        // The port is taken from the app's own URL resource, so the app reaches this server
        // without any change.
        serverUrl = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        // The server is started afresh for each test, so users and bookmarks from one test never
        // carry into the next.
        server = DealsServer.start(Uri.parse(serverUrl).getPort());
        // This field is static and outlives each activity within the same process. Without the
        // reset, bookmarks from an earlier test would show as bookmarked here.
        WelcomeActivity.bookmarkedProductSet = new HashSet<String>();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until condition holds, for 10 s at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Measured in wall-clock time, because background tasks run on real threads that the
        // looper does not control.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle. A condition that is never met fails with
            // the given label instead of hanging.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Results that background tasks post to the main thread only arrive when the looper is
            // idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads make progress between idles.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A final idle runs whatever the UI posted in reaction to the condition becoming true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity and follows it to the MainActivity that it opens. */
    public static MainActivity startApp() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // WelcomeActivity finishes itself during setup. Its only job here is to start the next
        // activity.
        assertTrue(welcome.isFinishing());
        return startNext(welcome, MainActivity.class);
    }

    /** Starts the activity that from asked for last, which must be of the class given. */
    public static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // getNextStartedActivity consumes the intent it returns, so each call yields the following
        // one. If nothing was started, the result is null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Waits until the list shows at least count rows. */
    public static ListView waitForRows(Activity activity, int listId, int count) {
        ListView list = (ListView) activity.findViewById(listId);
        waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() >= count);
        return list;
    }

    /** The row at position as the list's adapter draws it. */
    public static View row(ListView list, int position) {
        // A null convertView builds a fresh row for any position, including rows not laid out.
        // getChildAt only reaches rows that are visible.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View parent, int id) {
        // Fails with a ClassCastException if the id is not a TextView, or with a
        // NullPointerException if it is absent from parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Creates a user on the stand-in as RegisterActivity does, and returns it. */
    public User createUser(String email, String password) throws Exception {
        String json = SimpleHttpClient.newInstance(serverUrl + "users")
                .postGetValue(new User(email, PasswordUtil.getHMAC256Hash(password), null).toJsonString());
        return User.fromJsonObject(new JSONObject(json));
    }

    /** Saves user as the signed-in one, as LoginActivity does. */
    public static void signIn(User user) {
        // The unstarted activity serves only as a Context for the preferences.
        PreferenceUtil.savedUserPreference(Robolectric.buildActivity(Activity.class).get(), user);
    }

    /** The bookmarks that the stand-in holds for user, newest first. */
    public org.json.JSONArray bookmarksOnServer(User user) throws Exception {
        String json = SimpleHttpClient.newInstance(serverUrl + "bookmarks/")
                .get("bulk-by-user/?user_uuid=" + user.getUuid() + "&end_date=" + Long.MAX_VALUE + "&limit=200");
        return new JSONObject(json).getJSONArray("bookmarks");
    }
}
