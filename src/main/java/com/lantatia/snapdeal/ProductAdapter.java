/*
 * Renders each Product as a list row showing its brand, its row number, its sale and
 * struck-through full price, its bookmark count, a bookmark toggle and a thumbnail loaded through
 * Universal Image Loader. Which products are bookmarked is kept in the static
 * WelcomeActivity.bookmarkedProductSet. A toggle tap updates the row at once and starts an
 * AsyncTask that posts the bookmark as JSON. Only when the server replies with a uuid does
 * onPostExecute update the shared set and show a toast. The threadBusy flag lets one bookmark
 * request run at a time for the whole adapter, and exState carries a network failure from the
 * background thread to the UI thread.
 */
package com.lantatia.snapdeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.client.SimpleHttpClient;
import com.lantatia.snapdeal.util.Constant;
import com.lantatia.snapdeal.util.PreferenceUtil;
import com.lantatia.snapdeal.util.PriceUtil;
import com.lantatia.snapdeal.util.ToastUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductAdapter extends ArrayAdapter<Product> {
	/**
	 * Durations in milliseconds; thirtyDays is 30*24*60*60*1000 = 2,592,000,000, which needs long
	 * because it exceeds the int range.
	 */
	final long aMinute=60*1000;	/**1 min=60*1000ms*/
	final long anHour=60*aMinute;
	final long aDay=24*anHour;
	final long thirtyDays=30*aDay;
	
	List<Product> data;
	Context context;
	int layoutResID;
	
	private String userUuid;
	/**
	 * Set by a click handler and cleared in onPostExecute, both on the UI thread, so taps made
	 * while a request runs are ignored.
	 */
	private boolean threadBusy;
	/**
	 * exState
	 * 0 -> no exception to display
	 * 1 -> IOException
	 */
	private int exState = Constant.EXCEPTION_NONE;
	
	private final DecimalFormat df = new DecimalFormat("#.##");
	
	public ProductAdapter(Context context, int layoutResourceId, List<Product> data) {
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResourceId;
	}
	
	/**
	 * Replaces the static shared set, so every adapter and WelcomeActivity afterwards read and
	 * change the set passed here.
	 */
	public ProductAdapter(Context context, int layoutResourceId, List<Product> data, Set<String> bookmarkedProductSet){
		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResourceId;
		WelcomeActivity.bookmarkedProductSet = bookmarkedProductSet;
	}
	
	/**
	 * Shows the network toast for EXCEPTION_NETWORK and then resets the state to NONE, so a later
	 * task does not show the same error again.
	 */
	private void displayException() {
		switch(this.exState) {
		case Constant.EXCEPTION_NONE:
			break;
		case Constant.EXCEPTION_NETWORK:
			ToastUtil.displayNetworkNotAvailableMessage(this.context);
			break;
		}
		this.exState = Constant.EXCEPTION_NONE;
	}
	
	public String getUserUuid() {
		if(this.userUuid == null){
			this.userUuid = PreferenceUtil.getSavedUserUuid(this.context);
		}
		return this.userUuid;
	}
	
	private boolean isUserLoggedIn() {
		return (this.getUserUuid() != null);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call; convertView is not used.
		View row = null;
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		row = inflater.inflate(layoutResID, parent, false);
		
		View viewImageDisplayArea = row.findViewById(R.id.fv_image);
		
		// For an out-of-range position the bare inflated row is returned, with no data and no
		// listeners.
		if(position>=data.size()||position<0){
			return row;
		}
		
		final Product deal = data.get(position);
		
		viewImageDisplayArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ProductDetailActivity.class);
				Bundle mBundle = new Bundle();
				// ProductDetailActivity must read the product back with this same key string.
				mBundle.putSerializable("com.lantatia.snapdeal.api.Product", deal);	//deal obj must implements Serializable
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
			
		});
		
		TextView tvSeller = (TextView) row.findViewById(R.id.tv_seller);
		tvSeller.setText((deal.getBrandName()==null)? "" : deal.getBrandName());
		
		TextView tvRowNum = (TextView) row.findViewById(R.id.tv_row_num);
		tvRowNum.setText((position+1)+"");
		
		double[] displayPrices;
		// The returned array holds the sale price at index 0 and the full price at index 1.
		displayPrices = PriceUtil.getDisplayPrice(data.get(position).getLastPrice().salePrice, data.get(position).getLastPrice().price, data.get(position).getLastPrice().msrp);
		double displaySalePrice = displayPrices[0];
		double displayFullPrice = displayPrices[1];
		
		TextView salePriceTV = (TextView) row.findViewById(R.id.tv_sale_price);
		salePriceTV.setText("");
		salePriceTV.append(PriceUtil.getCurrencySymbol(data.get(position).getCurrencyCode()));
		salePriceTV.append(displaySalePrice+"");
		
		TextView msrpTV = (TextView) row.findViewById(R.id.tv_msrp);
		msrpTV.setText("");
		msrpTV.append(PriceUtil.getCurrencySymbol(data.get(position).getCurrencyCode()));
		msrpTV.append(displayFullPrice+"");
		msrpTV.setPaintFlags(msrpTV.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);
		// A small discount hides the full price. Example: full 29.9 and sale 26 differ by 3.9, so
		// it is hidden; full 40 and sale 30 differ by 10, so it is shown. INVISIBLE keeps the row
		// layout unchanged.
		if((displayFullPrice - displaySalePrice) < 5) {
			msrpTV.setVisibility(View.INVISIBLE);
		} else {
			msrpTV.setVisibility(View.VISIBLE);
		}
		
		final TextView ftv = (TextView) row.findViewById(R.id.tv_favorite);
		ftv.setText(""+deal.getNumOfBookmarks());
		
		final ImageView bookmarkedIV = (ImageView) row.findViewById(R.id.iv_bookmarked);
		final ImageView notBookmarkedIV = (ImageView) row.findViewById(R.id.iv_not_bookmarked);
		
		// Membership is checked by the product uuid string; only the bookmarked case changes
		// visibility, and otherwise the icons keep their layout defaults.
		if(WelcomeActivity.bookmarkedProductSet.contains(deal.getUuid().toString())){
			bookmarkedIV.setVisibility(View.VISIBLE);
			notBookmarkedIV.setVisibility(View.INVISIBLE);
		}
		
		bookmarkedIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon and count change at once, before the task ends; the shared set changes
				// only in onDeleteBookmarkSuccess after the server replies.
				if(!isThreadBusy()) {
					setThreadBusy();
					final Bookmark bm = new Bookmark(userUuid, deal.getUuid().toString(), getUserUuid(), System.currentTimeMillis(), deal, UUID.randomUUID().toString());
					new DeleteBookmarkTask().execute(bm);
					bookmarkedIV.setVisibility(View.INVISIBLE);
					notBookmarkedIV.setVisibility(View.VISIBLE);
					deal.setNumOfBookmarks(deal.getNumOfBookmarks()-1);
					ftv.setText("" + deal.getNumOfBookmarks());
				}
			}
		});
		
		notBookmarkedIV.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A guest gets a toast and is sent to LoginActivity instead of a request being
				// made.
				if(!isUserLoggedIn()) {
					sendUsertoLoginWindow();
				} else {
					if(!isThreadBusy()) {
						setThreadBusy();
						final Bookmark bm = new Bookmark(userUuid, deal.getUuid().toString(), getUserUuid(), System.currentTimeMillis(), deal, UUID.randomUUID().toString());
						new PostBookmarkTask().execute(bm);
						notBookmarkedIV.setVisibility(View.INVISIBLE);
						bookmarkedIV.setVisibility(View.VISIBLE);
						deal.setNumOfBookmarks(deal.getNumOfBookmarks() + 1);
						ftv.setText("" + deal.getNumOfBookmarks());
					}
				}
			}
		});
		
		final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progress); 
		final ImageView iv = (ImageView)row.findViewById(R.id.img_deal);
		//load thumbnails
		// Here we use the Universal Image Loader library to load and cache images
		if(!ImageLoader.getInstance().isInited()) {
			WelcomeActivity.initImageLoader(this.context);
		}
		
		ImageLoader.getInstance().displayImage(deal.getImageUrl(), iv, WelcomeActivity.options, 
				new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setProgress(0);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}
		}, new ImageLoadingProgressListener() {
			@Override
			public void onProgressUpdate(String imageUri, View view, int current, int total) {
				// Converts bytes loaded to a percentage, e.g. 30 of 120 gives round(25.0) = 25.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});

		return row;
	}
	
	private void sendUsertoLoginWindow() {
		CharSequence text = "亲~只有登陆之后才能收藏哦";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this.context, text, duration);
		toast.show();
		Intent intent = new Intent(this.context, LoginActivity.class);
		this.context.startActivity(intent);
	}
	
	private void displayBookmarkSuccessMessage() {
		CharSequence text = "\u00a0收藏成功";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this.context, text, duration);
		toast.show();
	}
	private void displayUnBookmarkSuccessMessage() {
		CharSequence text = "收藏取消";
		int duration = Toast.LENGTH_SHORT;
		Toast toast = Toast.makeText(this.context, text, duration);
		toast.show();
	}
	
	/**
	 * Runs on the UI thread from onPostExecute, so both the toast and the change to the shared set
	 * happen there.
	 */
	private void onPostBookmarkSuccess(String productUuid) {
		displayBookmarkSuccessMessage();
		this.addBookmarkedItem(productUuid);
	}
	private void addBookmarkedItem(String productUuid) {
		WelcomeActivity.bookmarkedProductSet.add(productUuid);
	}
	private void deleteBookmarkedItem(String productUuid) {
		WelcomeActivity.bookmarkedProductSet.remove(productUuid);
	}
	
	private boolean isThreadBusy() {
		return threadBusy;
	}
	private void setThreadBusy() {
		threadBusy = true;
	}
	private void setThreadIdle() {
		threadBusy = false;
	}
	
	private void onDeleteBookmarkSuccess(String productUuid) {
		displayUnBookmarkSuccessMessage();
		deleteBookmarkedItem(productUuid);
	}
	
	/**
	 * Posts the bookmark JSON to server_url plus "bookmarks/" and reads "uuid" from the JSON
	 * reply. It returns {bookmarkUuid, dealUuid} on success, and null for a null parameter, a JSON
	 * error or a network error.
	 */
	class PostBookmarkTask extends AsyncTask<Bookmark, Void, String[]> {
		@Override
		protected String[] doInBackground(Bookmark... params) {
		  Bookmark bm = null;
		  if(params != null && params.length >= 1) {
		    if(params[0] == null) {
		      return null;
		    }
		    bm = params[0];
		  }
		  String responseString = null;
		  String bookmarkUUID = null;
		  try {
		    responseString = SimpleHttpClient.newInstance(context.getString(R.string.server_url)+"bookmarks/").
		    		postGetValue(bm.toJsonString());
		    JSONObject jsonRes = new JSONObject(responseString);
		    bookmarkUUID = jsonRes.getString("uuid");
		  } catch (JSONException e) {
		    e.printStackTrace();
		  } catch (IOException e) {
			  // The error is only recorded here; displayException shows it later from
			  // onPostExecute, on the UI thread, where a Toast can be made.
			  exState = Constant.EXCEPTION_NETWORK;
		  }
		  if(bm != null && bm.getDealUuid() != null && bookmarkUUID != null) {
		    return new String[]{bookmarkUUID, bm.getDealUuid().toString()};
		  } else {
		    return null;
		  }
		}
		@Override
		protected void onPostExecute(String[] uuids) {
		  super.onPostExecute(uuids);
		  // Cleared before the result is checked, so the next tap is accepted whether the request
		  // succeeded or failed.
		  setThreadIdle();
		  if(uuids != null && uuids.length == 2) {
		    onPostBookmarkSuccess(uuids[1]);
		  }
		  displayException();
		}
	}
	
	/**
	 * Same flow as PostBookmarkTask, but posts to the "bookmarks/delete-bookmark/" endpoint; on
	 * success the product is removed from the shared set.
	 */
	class DeleteBookmarkTask extends AsyncTask<Bookmark, Void, String[]> {
		@Override
		protected String[] doInBackground(Bookmark... params) {
		  Bookmark bm = null;
		  if(params != null && params.length >= 1) {
		    if(params[0] == null) {
		      return null;
		    }
		    bm = params[0];
		  }
		  String responseString = null;
		  String bookmarkUUID = null;
		  try {
		    responseString = SimpleHttpClient.newInstance(context.getString(R.string.server_url)+"bookmarks/delete-bookmark/").
		    		postGetValue(bm.toJsonString());
		    JSONObject jsonRes = new JSONObject(responseString);
		    bookmarkUUID = jsonRes.getString("uuid");
		  } catch (JSONException e) {
		    e.printStackTrace();
		  } catch (IOException e) {
			  exState = Constant.EXCEPTION_NETWORK;
		  }
		  if(bm != null && bm.getDealUuid() != null && bookmarkUUID != null) {
		    return new String[]{bookmarkUUID, bm.getDealUuid().toString()};
		  } else {
		    return null;
		  }
		}
		@Override
		protected void onPostExecute(String[] strArray) {
		  super.onPostExecute(strArray);
		  setThreadIdle();
		  // Success needs both uuids in the array; index 1 is the product uuid that is removed
		  // from the shared set.
		  if(strArray != null && strArray.length == 2) {
			  onDeleteBookmarkSuccess(strArray[1]);
		  }
		  displayException();
		}
	}
}
