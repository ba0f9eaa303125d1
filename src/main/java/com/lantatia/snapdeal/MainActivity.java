/*
 * Hosts two tabs, a new-arrival list and a saved-bookmark list, as two fragments in one frame,
 * switched by two action-bar buttons with a card-flip animation. onCreate reads the login state,
 * wires the avatar to SettingsActivity, creates or reuses the fragments, and then clicks the first
 * tab so it starts visible. Login state is cached in userUuid and reread from preferences on
 * create and on every resume. The saved tab reloads bookmarks only for a logged-in user. The back
 * key must be pressed twice within two seconds to finish.
 */
package com.lantatia.snapdeal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.pkmmte.view.CircularImageView;
import com.lantatia.snapdeal.analytics.TrackerHolder;
import com.lantatia.snapdeal.fragments.NewArrivalFragment;
import com.lantatia.snapdeal.fragments.SavedListFragment;
import com.lantatia.snapdeal.util.PreferenceUtil;

public class MainActivity extends Activity {

	
	private Button abBtn1;
	
	private Button abBtn2;
	
	private CircularImageView avartarIV;
	
	
	/**
	 * Filled by initFragments, which onCreate runs before the first tab click, so both tab
	 * listeners find them set.
	 */
	private NewArrivalFragment naf = null;
	private SavedListFragment slf = null;
	
	/**
	 * Null means not logged in; it is reread in onCreate and onResume, so a login made in another
	 * activity is seen on return.
	 */
	private String userUuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		
		// Runs before the tab listeners are wired, so the saved tab's login check sees the current
		// stored value.
		refreshUserLoginStatus();
		
		avartarIV = (CircularImageView) findViewById(R.id.civ_user_action_bar);
		avartarIV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		initFragments();
		
		//change the navigation bar style
		//action bar buttons
		abBtn1 = (Button)findViewById(R.id.btn_tab1);
		abBtn2 = (Button)findViewById(R.id.btn_tab2);
		
		abBtn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0){
				
				// Swapping styles marks the left button as active: it gets the white background
				// and light red text, and the right button gets the plain background and white
				// text.
				abBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation_bar_right_btn));
				abBtn2.setTextColor(getResources().getColor(R.color.white));
				
				abBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation_bar_left_btn_white));
				abBtn1.setTextColor(getResources().getColor(R.color.light_red));
				
				getFragmentManager().beginTransaction().
			    setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, 
												R.anim.card_flip_left_in, R.anim.card_flip_left_out).
			    show(naf).hide(slf).commit();
			}

		});
		
		abBtn2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				abBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation_bar_left_btn));
				abBtn1.setTextColor(getResources().getColor(R.color.white));
				
				abBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_navigation_bar_right_btn_white));
				abBtn2.setTextColor(getResources().getColor(R.color.light_red));
				
				// Bookmarks are reloaded only for a logged-in user, and the tooltip dialog appears
				// only when at least one item is saved and the user has not opted out.
				if(slf!=null && isUserLoggedIn()==true){
					slf.refreshBookmarks();
					
					if(slf.getItemDataCount()>0 
							&& PreferenceUtil.isOptOutDisplayBookmarkTooltip(MainActivity.this) == false){
						//display tooltips only the user has at least one bookmarked items
						
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        // The positive button stores the opt-out so the tooltip never
						        // shows again; the negative button only closes the dialog.
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						            PreferenceUtil.optOutDisplayBookmarkTooltip(MainActivity.this);
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
						            break;
						        }
						    }
						};

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setMessage("温馨提示：在收藏的商品上左滑可以取消收藏").
							setNegativeButton("知道了", dialogClickListener).
							setPositiveButton("不要再显示了", dialogClickListener).
							show();
					}
				}
				
				
				getFragmentManager().beginTransaction().
				setCustomAnimations(R.anim.card_flip_right_in, R.anim.card_flip_right_out, 
											R.anim.card_flip_left_in, R.anim.card_flip_left_out).
				hide(naf).show(slf).commit();
				
			}
		});
		
		//click the first nav button
		abBtn1.performClick();
		
		// The page view is reported under the simple class name, here "MainActivity".
		TrackerHolder.instance().reportPageView(this, this.getClass().getSimpleName() );
	}
	
	/**
	 * Looks the fragments up by the tags "tab1" and "tab2" and returns early only when both are
	 * found. Otherwise it creates both, adds them to content_frame and hides the saved tab, so the
	 * new-arrival tab is showing.
	 */
	public void initFragments(){
		// After a recreation the system has restored both tabs, and they are reused, not added again.
		naf = (NewArrivalFragment) getFragmentManager().findFragmentByTag("tab1");
		slf = (SavedListFragment) getFragmentManager().findFragmentByTag("tab2");
		if (naf != null && slf != null) {
			return;
		}
		naf = NewArrivalFragment.newInstance();
		slf = SavedListFragment.newInstance();
		getFragmentManager().beginTransaction().add(R.id.content_frame,naf,"tab1").add(R.id.content_frame,slf,"tab2").
		hide(slf).
		commit();
	}
	
	/**
	 * Logged in means a saved user uuid exists in preferences.
	 */
	public boolean isUserLoggedIn() {
		return (this.getUserUuid() != null);
	}
	
	/**
	 * Loads the uuid from preferences only while the cached value is null.
	 */
	public String getUserUuid() {
		if(this.userUuid == null){
			this.userUuid = PreferenceUtil.getSavedUserUuid(MainActivity.this);
		}
		return this.userUuid;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The settings item opens SettingsActivity and reports the event handled; any other item goes
	 * to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		if(item.getItemId() == R.id.action_settings){
			Intent intent = new Intent(this,SettingsActivity.class);
			startActivity(intent);
			res = true;
		}else{
			res = super.onOptionsItemSelected(item);
		}
		return res;
	}
	
	

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rereads the uuid on every resume so a login or logout made elsewhere takes effect here.
		refreshUserLoginStatus();
		Log.i(this.getClass().getSimpleName(),"onResume called");
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Log.i(this.getClass().getSimpleName(),"onPause called");
	}
	
	private void refreshUserLoginStatus(){
		this.userUuid = PreferenceUtil.getSavedUserUuid(MainActivity.this);
	}

	/**
	 * Time of the last back press that showed the prompt. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mExitTime;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean res = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(System.currentTimeMillis()-mExitTime>2000){
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime=System.currentTimeMillis();
			}else{
				finish();
			}
		}else{
			if(keyCode==KeyEvent.KEYCODE_MENU){	
				// the menu key is consumed
			}else{
				res = super.onKeyDown(keyCode, event);
			}
		}
		return res;
	}
	
}
