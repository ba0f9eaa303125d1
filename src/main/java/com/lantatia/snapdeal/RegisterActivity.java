/*
 * Creates a new account. The register button checks email format, password length and that the two
 * password fields match, and each failure shows a toast and clears the fields involved. A valid
 * form sends a User with the email and an HMAC-256 hash of the password to RegisterUserTask. That
 * task first asks the server whether the email is taken and then POSTs the user. The task's
 * integer status reaches onRegisterComplete on the UI thread; on success the user parsed from the
 * reply is saved to preferences and MainActivity is opened.
 */
package com.lantatia.snapdeal;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lantatia.snapdeal.api.User;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PasswordUtil;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.ToastUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private Button registerButton = null;
    private EditText etEmail, etPass1, etPass2;
    private ImageView previousIV;
    private Pattern pattern;
    /**
     * Reassigned on every isEmailValid call and holds only the most recent match attempt.
     */
    private Matcher matcher;
    /**
     * Written by the background task just before it returns SUCCESS, and read by
     * onRegisterComplete afterwards on the UI thread.
     */
    private User createdUser;
    /**
     * Status codes returned by RegisterUserTask; onRegisterComplete treats any value other than
     * TAKEN_EMAIL and OTHERS as success.
     */
    private final int SUCCESS = 0;
    private final int TAKEN_EMAIL = 1;
    private final int OTHERS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pattern = Pattern.compile(EMAIL_PATTERN);
        setContentView(R.layout.activity_register);
        // Replaces the action bar's standard display with the custom abs_layout, whose tv_ab text
        // is set just below.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.abs_layout);

        final TextView tv = (TextView)findViewById(R.id.tv_ab);
        tv.setText(getResources().getString(R.string.create_new_user));
        etEmail = (EditText)findViewById(R.id.et_register_email);
        etPass1 = (EditText)findViewById(R.id.et_register_password_1);
        etPass2 = (EditText)findViewById(R.id.et_register_password_2);
        previousIV = (ImageView)findViewById(R.id.iv_previous);

        previousIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        registerButton = (Button)findViewById(R.id.btn_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order (email format, empty password, password length, then
                // match). The first failure stops the chain and clears only the fields it
                // concerns.
                String email = etEmail.getText().toString();
                if (!isEmailValid(email)) {
                    displayInvalidEmail();
                    resetET(etEmail);
                }
                else if (etPass1.getText().toString() == null || etPass1.getText().toString().length() == 0) {
                    displayInvalidPassword();
                    resetET(etPass1);
                    resetET(etPass2);
                }
                else if (!isPasswordValid(etPass1.getText().toString())) {
                    displayInvalidPassword();
                    resetET(etPass1);
                    resetET(etPass2);
                }
                else {
                    String pwd1 = etPass1.getText().toString();
                    String pwd2 = etPass2.getText().toString();
                    if (!areTwoPasswordsTheSame(pwd1, pwd2)) {
                        displayUnmatchedPassword();
                        resetET(etPass1);
                        resetET(etPass2);
                    }
                    else {
                        // The User carries the email and the hash from PasswordUtil.getHMAC256Hash
                        // rather than the typed password; its third argument is null.
                        new RegisterUserTask().execute(new User(email, PasswordUtil.getHMAC256Hash(pwd1), null));
                    }
                }
            }
        });
    }

    public void resetET(EditText et) {
        et.setText("");
    }

    public boolean isEmailValid(final String email) {
        matcher = pattern.matcher(email);
        return matcher.matches();

    }

    public boolean isPasswordValid(String password) {
        // At least six characters: "12345" fails and "123456" passes; null is rejected.
        return password != null && password.length() >= 6;
    }

    public boolean areTwoPasswordsTheSame(String pwd1, String pwd2) {
        // Exact, case-sensitive comparison; a null first password gives false.
        return pwd1 != null && pwd1.equals(pwd2);
    }

    public void displayInvalidEmail() {
        final CharSequence text = "\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void displayUnmatchedPassword() {
        final CharSequence text = "\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void displayTakenEmail() {
        final CharSequence text = "\u90ae\u7bb1\u5df2\u88ab\u6ce8\u518c\uff0c\u8bf7\u76f4\u63a5\u767b\u9646";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void displayInvalidPassword() {
        final CharSequence text = "\u5bc6\u7801\u81f3\u5c11\u516d\u4f4d\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void displayTryLater() {
        final CharSequence text = "\u670d\u52a1\u5668\u5fd9\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    public void displayRegisterSuccess() {
        final CharSequence text = "\u6ce8\u518c\u6210\u529f\u5566";
        final int duration = Toast.LENGTH_SHORT;

        final Toast toast = Toast.makeText(this, text, duration);
        toast.show();
    }

    /**
     * Runs the two server calls off the UI thread and passes an integer status back to
     * onRegisterComplete.
     */
    class RegisterUserTask extends AsyncTask<User, Integer, Integer> {
        @Override
        protected void onPostExecute(Integer status) {
            super.onPostExecute(status);
            onRegisterComplete(status);
        }

        /**
         * Registers the user; returns SUCCESS, TAKEN_EMAIL or OTHERS
         */
        @Override
        protected Integer doInBackground(User... users) {
            User user = null;
            if (users != null && users.length >= 1) {
                if ((user = users[0]) == null) {
                    return OTHERS;
                }
            }

            // First check if email is taken
            String url = getString(R.string.server_url) + "users/is-email-taken";
            // A reply of "true" in any case means the email is taken; any other reply, null
            // included, goes on to creation, while an IOException ends with OTHERS.
            try {
                String message = SimpleHttpClient.newInstance(url).postGetValue(user.getEmail());
                if (message != null && message.equalsIgnoreCase("true")) {
                    return TAKEN_EMAIL;
                }
            }
            catch (IOException e) {
                return OTHERS;
            }

            // Email is not taken, then send this create user request to server
            url = getString(R.string.server_url) + "users";
            HttpResponse response = null;
            try {
                // postGetResponse returns the raw HttpResponse; only a status that maps to
                // Status.OK leads to reading the body.
                response = SimpleHttpClient.newInstance(url).postGetResponse(user.toJsonString());

                if (response != null) {
                    // The null check keeps equals from being called on a code that fromStatusCode
                    // maps to null; an unmapped or non-OK code falls through to OTHERS.
                    if (com.lantatia.snapdeal.client.Status.fromStatusCode(response.getStatusLine().getStatusCode()) != null
                            && com.lantatia.snapdeal.client.Status.fromStatusCode(response.getStatusLine().getStatusCode()).equals(com.lantatia.snapdeal.client.Status.OK)) {
                        HttpEntity entity = response.getEntity();
                        try {
                            // The body is read as UTF-8, parsed into a JSONObject and turned into
                            // the created User; any exception here is logged and leads to OTHERS.
                            String jsonString = EntityUtils.toString(entity, "UTF-8");
                            JSONObject jsonObj = new JSONObject(jsonString);
                            createdUser = User.fromJsonObject(jsonObj);
                            return SUCCESS;
                        }
                        catch (ParseException e) {
                            e.printStackTrace();
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        return OTHERS;
                    }
                }
            }
            catch (IOException e) {
                // A network failure while creating the user shows the network message and then
                // returns OTHERS.
                ToastUtil.displayNetworkNotAvailableMessage(RegisterActivity.this);
            }

            return OTHERS;
        }
    }

    public void onRegisterComplete(int status) {
        // TAKEN_EMAIL clears only the email field, and OTHERS shows the try-later toast and keeps
        // the form as typed.
        if (status == TAKEN_EMAIL) {
            displayTakenEmail();
            resetET(etEmail);
        }
        else if (status == OTHERS) {
            displayTryLater();
        }
        else {
            displayRegisterSuccess();
            // The user is saved before the intent is built, and buildIntentWithSavedUserPreference
            // is then called with the same context.
            PreferenceUtil.savedUserPreference(this, createdUser);

            // Send him to main
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task, and
            // finish() closes this screen so Back doesn't return to the form.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PreferenceUtil.buildIntentWithSavedUserPreference(this, intent);
            startActivity(intent);
            finish();
        }
    }
}
