package com.lantatia.snapdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PasswordUtil;
import com.lantatia.snapdeal.util.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

    private static final String WRONG_PASSWORD = "\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String field(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private boolean emailTaken(String email) throws Exception {
        return "true".equals(SimpleHttpClient.newInstance(serverUrl + "users/is-email-taken").postGetValue(email));
    }

    @Test
    public void registerFromLoginCreatesTheUserAndOpensMainSignedIn() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.civ_user_action_bar).performClick();
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        settings.findViewById(R.id.tv_logout).performClick();
        LoginActivity login = startNext(settings, LoginActivity.class);
        login.findViewById(R.id.btn_create_new_user).performClick();
        RegisterActivity register = startNext(login, RegisterActivity.class);

        type(register, R.id.et_register_email, "eve@example.com");
        type(register, R.id.et_register_password_1, "secret1");
        type(register, R.id.et_register_password_2, "secret1");
        register.findViewById(R.id.btn_register).performClick();
        waitFor("registration", register::isFinishing);

        assertEquals("\u6ce8\u518c\u6210\u529f\u5566", lastToast());
        assertTrue(emailTaken("eve@example.com"));
        String uuid = PreferenceUtil.getSavedUserUuid(register);
        assertEquals(uuid, authenticate("eve@example.com", "secret1").getUuid());
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(uuid, next.getStringExtra("user_uuid"));
        MainActivity signedIn = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(signedIn.isUserLoggedIn());
    }

    /** Authenticates on the stand-in as LoginActivity does. */
    private User authenticate(String email, String password) throws Exception {
        String json = SimpleHttpClient.newInstance(serverUrl + "users/authenticate")
                .postGetValue(new User(email, PasswordUtil.getHMAC256Hash(password), null).toJsonString());
        return User.fromJsonObject(new org.json.JSONObject(json));
    }

    @Test
    public void registerRefusesBadInputAndTakenEmails() throws Exception {
        createUser("taken@example.com", "secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Button button = (Button) register.findViewById(R.id.btn_register);

        type(register, R.id.et_register_email, "not-an-email");
        type(register, R.id.et_register_password_1, "secret1");
        button.performClick();
        assertEquals("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", lastToast());
        assertEquals("", field(register, R.id.et_register_email));
        assertEquals("secret1", field(register, R.id.et_register_password_1));

        for (String password : new String[] {"", "12345"}) {
            type(register, R.id.et_register_email, "new@example.com");
            type(register, R.id.et_register_password_1, password);
            type(register, R.id.et_register_password_2, password);
            button.performClick();
            assertEquals("\u5bc6\u7801\u81f3\u5c11\u516d\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", lastToast());
            assertEquals("", field(register, R.id.et_register_password_1));
            assertEquals("", field(register, R.id.et_register_password_2));
        }

        type(register, R.id.et_register_password_1, "secret1");
        type(register, R.id.et_register_password_2, "secret2");
        button.performClick();
        assertEquals("\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", lastToast());
        assertEquals("", field(register, R.id.et_register_password_2));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(emailTaken("new@example.com"));

        type(register, R.id.et_register_email, "taken@example.com");
        type(register, R.id.et_register_password_1, "secret1");
        type(register, R.id.et_register_password_2, "secret1");
        button.performClick();
        waitFor("the taken toast", () -> "\u90ae\u7bb1\u5df2\u88ab\u6ce8\u518c\uff0c\u8bf7\u76f4\u63a5\u767b\u9646".equals(lastToast()));
        assertEquals("", field(register, R.id.et_register_email));
        assertNull(PreferenceUtil.getSavedUserUuid(register));
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginFromABookmarkTapAuthenticatesAndOpensMainSignedIn() throws Exception {
        User user = createUser("fay@example.com", "secret1");
        MainActivity main = startApp();
        ListView list = waitForRows(main, R.id.lv_fragment_discover, 20);
        list.getChildAt(0).findViewById(R.id.iv_not_bookmarked).performClick();
        LoginActivity login = startNext(main, LoginActivity.class);
        assertEquals(login.getString(R.string.register), text(login.getActionBar().getCustomView(), R.id.tv_ab));

        type(login, R.id.et_login_email, "fay@example.com");
        type(login, R.id.et_login_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the wrong password toast", () -> WRONG_PASSWORD.equals(lastToast()));
        assertNull(PreferenceUtil.getSavedUserUuid(login));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the success toast", () -> "\u767b\u9646\u6210\u529f".equals(lastToast()));
        assertEquals(user.getUuid(), PreferenceUtil.getSavedUserUuid(login));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(Robolectric.buildActivity(MainActivity.class, next).setup().get().isUserLoggedIn());

        // a later attempt is judged on its own: a wrong password, then the server gone
        type(login, R.id.et_login_password, "wrong1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the wrong password toast", () -> WRONG_PASSWORD.equals(lastToast()));
        server.stop();
        type(login, R.id.et_login_password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the busy toast", () -> "\u670d\u52a1\u5668\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5".equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginBackArrowGoesBack() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.getActionBar().getCustomView().findViewById(R.id.iv_previous).performClick();
        assertTrue(login.isFinishing());
    }

    @Test
    public void settingsLogsOutFromTheAvatarAndTheMenu() throws Exception {
        signIn(createUser("gus@example.com", "secret1"));
        MainActivity main = startApp();
        assertTrue(main.isUserLoggedIn());

        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = startNext(main, SettingsActivity.class);
        Button account = (Button) settings.findViewById(R.id.tv_logout);
        assertEquals(settings.getString(R.string.logout), account.getText().toString());
        account.performClick();
        assertNull(PreferenceUtil.getSavedUserUuid(settings));
        assertTrue(settings.isFinishing());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertFalse(fresh.isUserLoggedIn());

        fresh.findViewById(R.id.civ_user_action_bar).performClick();
        settings = startNext(fresh, SettingsActivity.class);
        account = (Button) settings.findViewById(R.id.tv_logout);
        assertEquals(settings.getString(R.string.login), account.getText().toString());
        account.performClick();
        startNext(settings, LoginActivity.class);
        assertFalse(settings.isFinishing());
    }

    @Test
    public void passwordHashesMatchOnlyTheirPassword() {
        String stored = PasswordUtil.generatePasswordHash("secret1");
        assertTrue(PasswordUtil.isPasswordMatch("secret1", stored));
        assertFalse(PasswordUtil.isPasswordMatch("secret2", stored));
        assertEquals(PasswordUtil.getHMAC256Hash("secret1"), PasswordUtil.getHMAC256Hash("secret1"));
        assertNotEquals(PasswordUtil.getHMAC256Hash("secret1"), PasswordUtil.getHMAC256Hash("secret2"));
    }
}
