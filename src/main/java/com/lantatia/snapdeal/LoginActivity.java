/*
 * Sign-in screen. The login button hashes the typed password with PasswordUtil and hands the email
 * and hash to LoginTask, which posts the user's JSON to the server's users/authenticate endpoint
 * off the UI thread. The HTTP status and the parsed reply become a LoginStatus code. onPostExecute
 * passes that code on the UI thread to onLoginComplete, which shows a toast and, on success, saves
 * the returned user and opens MainActivity. The createdUser field carries the parsed user from the
 * background step to the UI step.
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

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

	Button createNewUserButton = null;
	Button loginButton = null;
	private EditText etEmail;
	private EditText etPass;
	private ImageView previousIV;
	/**
	 * Written by LoginTask in the background and read by onLoginComplete after the task ends; null
	 * means the current attempt produced no user.
	 */
	User createdUser;
	
	/**
	 * These codes travel as the AsyncTask's Integer result, and onLoginComplete switches on them.
	 */
	class LoginStatus{
		public static final int SUCCESS = 0;
		public static final int PASSWORD_INCORRECT = 1;
		public static final int OTHER_ERROR = 2;
	}

	public void displayLoginSuccess() {
		CharSequence text = "登陆成功";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}
	
	public void displayLoginWrongPassword() {
		CharSequence text = "密码不正确，请重新输入";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}
	
	public void displayLoginOtherError() {
		CharSequence text = "服务器忙，请稍后再试";
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(this, text, duration);
		toast.show();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// tv_ab lives inside the custom abs_layout view, so setCustomView must run before the
		// findViewById that looks it up.
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getActionBar().setCustomView(R.layout.abs_layout);
		TextView tv = (TextView) findViewById(R.id.tv_ab);
		tv.setText(getResources().getString(R.string.register));

		etEmail = (EditText) findViewById(R.id.et_login_email);
		etPass = (EditText) findViewById(R.id.et_login_password);
		createNewUserButton = (Button) findViewById(R.id.btn_create_new_user);
		createNewUserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this,
						RegisterActivity.class);
				LoginActivity.this.startActivity(intent);
			}
		});

		previousIV = (ImageView) findViewById(R.id.iv_previous);
		previousIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		
		loginButton= (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the hashed password leaves this screen, and the third User field is passed
				// as null. A new task is created on each click, because an AsyncTask instance can
				// execute only once.
				new LoginTask().execute(new User (etEmail.getText().toString(), 
						PasswordUtil.getHMAC256Hash(etPass.getText().toString()), null));
			}
		});
	}
	
	private void startMainActivity(){
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP closes any activities above an existing MainActivity in the task, so this
		// login screen does not stay behind it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PreferenceUtil.buildIntentWithSavedUserPreference(this, intent);
		startActivity(intent);
	}
	
	/**
	 * PASSWORD_INCORRECT, and any other code that is neither SUCCESS nor OTHER_ERROR, falls to the
	 * default branch and shows the wrong-password toast.
	 */
	private void onLoginComplete(int loginStatue){
		switch (loginStatue){
		case LoginStatus.SUCCESS:
			displayLoginSuccess();			
			// The user is saved before startMainActivity, which builds its intent from the saved
			// user preference.
			PreferenceUtil.savedUserPreference(this, createdUser);
			startMainActivity();
			break;
		case LoginStatus.OTHER_ERROR:
			displayLoginOtherError();
			break;
		default:
			displayLoginWrongPassword();
		}
	}
	
	class LoginTask extends AsyncTask<User, Integer, Integer>{

		@Override
		protected void onPostExecute(Integer loginStatue) {
			super.onPostExecute(loginStatue);
			onLoginComplete(loginStatue);
		}
		
		@Override
		protected Integer doInBackground(User... params) {
			User u = null;
			// A user from an earlier attempt must not count for this one.
			createdUser = null;
			// With no argument, u stays null.
			if (params != null && params.length >= 1){
				if (params[0] == null){
					return LoginStatus.OTHER_ERROR;
				}
				u = params[0];			
			}
			
			// The path is joined by plain concatenation, so server_url must already end with a
			// separator before "users/authenticate".
			String path = LoginActivity.this.getString(R.string.server_url) + "users/authenticate";
			
			try{
				// IOException from the request is swallowed, and the result is then OTHER_ERROR.
				HttpResponse response = SimpleHttpClient.newInstance(path).postGetResponse(u.toJsonString());
				// A null response skips every status check, and the method ends with OTHER_ERROR.
				if (response != null){
					// fully qualified: plain Status would resolve to AsyncTask.Status here
					com.lantatia.snapdeal.client.Status s = com.lantatia.snapdeal.client.Status.fromStatusCode(response.getStatusLine().getStatusCode());
					// Any status except OK leaves createdUser null; UNAUTHORIZED means a wrong password.
					if (s == com.lantatia.snapdeal.client.Status.UNAUTHORIZED){
						return LoginStatus.PASSWORD_INCORRECT;
					}
					if (com.lantatia.snapdeal.client.Status.OK.equals(s)){
						HttpEntity entity = response.getEntity();
	    	            String responseBody = "";
	    	            try {
	    	                // The body is decoded as UTF-8 and parsed as JSON. Any failure is only
	    	                // printed and leaves createdUser null, which makes the result
	    	                // OTHER_ERROR.
	    	                responseBody = EntityUtils.toString(entity, HTTP.UTF_8);
	    	    			JSONObject jObj = new JSONObject(responseBody);
	    	    			createdUser = User.fromJsonObject(jObj);
	    	            } catch (ParseException e1) {
	    	                e1.printStackTrace();
	    	            } catch (IOException e) {
	    	                e.printStackTrace();
	    	            } catch (JSONException e) {
	    					e.printStackTrace();
	    				} catch (Exception e){
	    					e.printStackTrace();
	    				}
					}			
				}
			}catch (IOException e){
				
			}			
			
			// Success depends only on whether this attempt parsed a user.
			return createdUser == null ? LoginStatus.OTHER_ERROR : LoginStatus.SUCCESS;	
		}	
	}
	
}
