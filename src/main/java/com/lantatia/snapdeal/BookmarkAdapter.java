/*
 * Fills list rows from a list of Bookmark entries. Each row shows the bookmarked Product's brand,
 * its 1-based row number, its sale and full prices with a currency symbol, and its bookmark count.
 * The row's image is loaded asynchronously through the shared ImageLoader, with a progress bar.
 * Tapping the image area opens ProductDetailActivity with the product serialized into the intent
 * extras. The adapter's Context must be an Activity, because its inflater and startActivity are
 * used.
 */
package com.lantatia.snapdeal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.api.Product;
import com.lantatia.snapdeal.util.PriceUtil;

import java.util.List;

public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

	Context context;
	int layoutResID;
	/**
	 * Same list handed to the superclass; getView bounds-checks against it and reads the bookmark
	 * at each position from it.
	 */
	List<Bookmark> data;

	public BookmarkAdapter(Context context, int layoutResourceId,
			List<Bookmark> data) {

		super(context, layoutResourceId, data);
		this.data = data;
		this.context = context;
		this.layoutResID = layoutResourceId;
	}

	final long aMinute = (1000 * 60);
	final long anHour = (1000 * 60 * 60);
	final long aDay = (1000 * 24 * 60 * 60);
	final long thirtyDays = (1000L * 30 * 24 * 60 * 60);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast requires the adapter to be built with an Activity context; any other Context
		// throws ClassCastException here.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();

		View row = inflater.inflate(layoutResID, parent, false);
		View viewImageDisplayArea = row.findViewById(R.id.fv_image);
		// The row is inflated before this check, so an out-of-range position still yields a row of
		// the right layout, left unfilled.
		if (position >= data.size() || position < 0) {
			// something's wrong, just return the row
			return row;
		}

		final Product product = data.get(position).getProduct();

		TextView tvSeller = (TextView) row.findViewById(R.id.tv_seller);
		tvSeller.setText(product.getBrandName() == null ? "" : product.getBrandName());

		viewImageDisplayArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context, ProductDetailActivity.class);
				Bundle mBundle = new Bundle();
				// ProductDetailActivity has to read the product back under this exact key string.
				mBundle.putSerializable("com.lantatia.snapdeal.api.Product", product);
				mIntent.putExtras(mBundle);
				context.startActivity(mIntent);
			}
		});

		TextView tvRowNum = (TextView) row.findViewById(R.id.tv_row_num);
		// Adds 1 so that position 0 shows "1".
		tvRowNum.setText("" + (position + 1));

		// The returned array holds the sale price at index 0 and the full price at index 1, and
		// the code below reads it in that order.
		double[] displayPrices = PriceUtil.getDisplayPrice(
				product.getLastPrice().salePrice,
				product.getLastPrice().price, product.getLastPrice().msrp);

		double displaySalePrice = displayPrices[0];
		double displayFullPrice = displayPrices[1];

		TextView salePriceTV = (TextView) row.findViewById(R.id.tv_sale_price);
		salePriceTV.setText("");
		salePriceTV.append(PriceUtil.getCurrencySymbol(product
				.getCurrencyCode()));
		// The amount is appended as Java's default double text, so 19.5 shows as the symbol
		// followed by "19.5".
		salePriceTV.append("" + displaySalePrice);

		TextView msrpTV = (TextView) row.findViewById(R.id.tv_msrp);
		msrpTV.setText("");
		msrpTV.append(PriceUtil.getCurrencySymbol(product.getCurrencyCode()));

		msrpTV.append("" + displayFullPrice);
		msrpTV.setPaintFlags(msrpTV.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// The struck-through full price shows only when it exceeds the sale price by 5 or more.
		// Full 30 and sale 20 differ by 10, so it is visible; full 24 and sale 20 differ by 4, so
		// it is hidden. INVISIBLE keeps the row's layout space.
		if (displayFullPrice - displaySalePrice < 5) {
			msrpTV.setVisibility(View.INVISIBLE);
		} else {
			msrpTV.setVisibility(View.VISIBLE);
		}

		TextView ftv = (TextView) row.findViewById(R.id.tv_favorite);
		ftv.setText("" + product.getNumOfBookmarks());

		ImageView bookmarkedIV = (ImageView) row.findViewById(R.id.iv_bookmarked);
		ImageView notBookmarkedIV = (ImageView) row.findViewById(R.id.iv_not_bookmarked);
		// Every row here is a bookmark, so the bookmarked icon is always the one shown.
		bookmarkedIV.setVisibility(View.VISIBLE);
		notBookmarkedIV.setVisibility(View.INVISIBLE);

		final ProgressBar progressBar = (ProgressBar) row.findViewById(R.id.progress);

		ImageView iv = (ImageView) row.findViewById(R.id.img_deal);
		// Initialises the singleton loader through WelcomeActivity if this screen is reached
		// before that was done, since displayImage needs an initialised loader.
		if (!ImageLoader.getInstance().isInited()){
			WelcomeActivity.initImageLoader(context);
		}

		ImageLoader.getInstance().displayImage(product.getImageUrl(), iv, WelcomeActivity.options, new SimpleImageLoadingListener() {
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
				// Turns bytes into a percentage, e.g. 512 of 2048 gives 25.
				progressBar.setProgress(Math.round(100.0f * current / total));
			}
		});

		return row;
	}
}
