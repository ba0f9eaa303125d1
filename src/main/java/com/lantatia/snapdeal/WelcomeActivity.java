/*
 * Starts the app by writing default exchange rates into preferences, launching a background
 * refresh of those rates and handing off at once to MainActivity with the saved user preferences
 * attached. It also sets up the shared image-loading configuration and display options that other
 * screens use. The default rates are written before the fetch task starts, so preferences hold a
 * value for each of the five currencies even when the network call fails. Because finish() runs
 * right after startActivity, this screen closes almost at once, while the fetch task keeps running
 * on its own thread.
 */
package com.lantatia.snapdeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.PreferenceUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {

	/**
	 * Static, so it outlives this activity's finish() and is shared by every class that reads or
	 * writes it.
	 */
	public static Set<String> bookmarkedProductSet = new HashSet<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);

		ImageView iv = (ImageView) findViewById(R.id.imageView);
		// Applies the hide-navigation flag through the image view, since any visible view can set
		// system UI visibility for the window.
		iv.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		
		// Must run before any screen calls ImageLoader.getInstance() to display images, since
		// those calls depend on this configuration.
		initImageLoader(this);

		// default exchange rates, used until the server values have been fetched
		PreferenceUtil.setCurrency(this, "AUD", 5.042);
		PreferenceUtil.setCurrency(this, "GBP", 9.6681);
		PreferenceUtil.setCurrency(this, "USD", 6.2148);
		PreferenceUtil.setCurrency(this, "EUR", 7.5685);
		PreferenceUtil.setCurrency(this, "CAD", 5.3444);

		// fetch the current exchange rates from the server in the background
		new PullCurrencyTask().execute();

		// The intent is built and started in the same onCreate that launched the fetch, so
		// MainActivity may first read the default rates rather than the fetched ones.
		Intent intent = new Intent(this, MainActivity.class);
		PreferenceUtil.buildIntentWithSavedUserPreference(this, intent);

		startActivity(intent);
		this.finish();
	}

	/**
	 * Sets the memory cache to an LRU of 20 * 1024 * 1024 = 20,971,520 bytes and the disk cache to
	 * 50 MB capped at 100 files, then installs this on the process-wide ImageLoader singleton.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.memoryCache(new LruMemoryCache(20 * 1024 * 1024))
			.memoryCacheSize(20 * 1024 * 1024)
			.memoryCacheSizePercentage(13)
			.discCacheSize(50 * 1024 * 1024)
			.discCacheFileCount(100)
			.build();

		ImageLoader.getInstance().init(config);
	}

	/**
	 * RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory at the
	 * cost of alpha. considerExifParams rotates images according to their EXIF orientation.
	 */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

	public static final ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading. Later loads of
	 * the same URI are shown without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of already-shown URIs is shared across every use
		 * of the listener. It grows by one entry for each distinct URI and is never trimmed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A failed or empty load yields a null bitmap, and then nothing is animated or
			// recorded.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * Non-static inner class, so it holds a reference to the activity and uses it as the Context
	 * for getString and for the preference writes.
	 */
	class PullCurrencyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String result;
			double exchangeRate;
			try {
				result = SimpleHttpClient.newInstance(getString(R.string.server_url) + "currencies/").get("AUD");
				// If the response has no "exchange_rate" key, or it is not numeric, the fallback
				// equals the default written in onCreate, so the stored value stays unchanged.
				exchangeRate = new JSONObject(result).optDouble("exchange_rate", 5.0420d);
				PreferenceUtil.setCurrency(WelcomeActivity.this, "AUD", exchangeRate);

				result = SimpleHttpClient.newInstance(getString(R.string.server_url) + "currencies/").get("GBP");
				exchangeRate = new JSONObject(result).optDouble("exchange_rate", 9.6681d);
				PreferenceUtil.setCurrency(WelcomeActivity.this, "GBP", exchangeRate);

				result = SimpleHttpClient.newInstance(getString(R.string.server_url) + "currencies/").get("USD");
				exchangeRate = new JSONObject(result).optDouble("exchange_rate", 6.2148d);
				PreferenceUtil.setCurrency(WelcomeActivity.this, "USD", exchangeRate);

				result = SimpleHttpClient.newInstance(getString(R.string.server_url) + "currencies/").get("EUR");
				exchangeRate = new JSONObject(result).optDouble("exchange_rate", 7.5685d);
				PreferenceUtil.setCurrency(WelcomeActivity.this, "EUR", exchangeRate);

				result = SimpleHttpClient.newInstance(getString(R.string.server_url) + "currencies/").get("CAD");
				exchangeRate = new JSONObject(result).optDouble("exchange_rate", 5.3444d);
				PreferenceUtil.setCurrency(WelcomeActivity.this, "CAD", exchangeRate);

			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

	}

}
