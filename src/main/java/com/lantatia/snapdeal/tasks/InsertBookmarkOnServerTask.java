/*
 * Posts a bookmark as JSON from a background thread and reads the "uuid" field of the server
 * reply. It then hands {server uuid, deal uuid} to the listener on the UI thread through
 * onPostExecute.
 */
package com.lantatia.snapdeal.tasks;

import android.os.AsyncTask;

import com.lantatia.snapdeal.api.Bookmark;
import com.lantatia.snapdeal.client.SimpleHttpClient;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertBookmarkOnServerTask extends AsyncTask<Bookmark, Void, String[]> {

    // callback
	public interface onPostBookmarkCompleteListener {

		/**
		 * Receives null whenever the post fails or the bookmark has no deal uuid.
		 */
		public void onPostBookmarkComplete(String[] results);
	}

    // Server
    private SimpleHttpClient client;

	// local
	private onPostBookmarkCompleteListener listener;

	public InsertBookmarkOnServerTask(String lantatiaEndpointURL, onPostBookmarkCompleteListener listener) {
        this.client = SimpleHttpClient.newInstance(lantatiaEndpointURL);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(String[] bookmarkList) {

		super.onPostExecute(bookmarkList);

		listener.onPostBookmarkComplete(bookmarkList);
	}

	@Override
	protected String[] doInBackground(Bookmark... params) {

        // basic verification
		if (params == null || params.length < 1 || params[0] == null) {
			return null;
		}

		// Only the first Bookmark argument is used.
		Bookmark bookmark = params[0];
		try {
			// result is {server uuid, deal uuid}, as ProductAdapter's PostBookmarkTask gives
			String bookmarkUUID = new JSONObject(client.postGetValue(bookmark.toJsonString())).getString("uuid");
			// With no deal uuid the result is null, even if the server has already stored the
			// bookmark.
			if (bookmark.getDealUuid() != null) {
				return new String[]{bookmarkUUID, bookmark.getDealUuid()};
			}
		} catch (JSONException e) {
			// A reply without a "uuid" field and an I/O failure both end here and yield null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

}
