package com.lantatia.snapdeal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lantatia.snapdeal.util.PreferenceUtil;

/**
 * The account: a signed-in user logs out here, a signed-out one is sent to the login screen.
 */
public class SettingsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		final boolean isUserLoggedIn = PreferenceUtil.getSavedUserUuid(this) != null;
		Button accountButton = (Button) findViewById(R.id.tv_logout);
		accountButton.setText(isUserLoggedIn ? R.string.logout : R.string.login);
		accountButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isUserLoggedIn) {
					PreferenceUtil.clearUserLoginPreference(SettingsActivity.this);
					// As after a login, CLEAR_TOP replaces the MainActivity below with a fresh one.
					Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else {
					startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
				}
			}
		});
	}
}
