/*
 * Deletes one bookmark on the server from a background thread, using the uuid passed as the first
 * execute argument. Nothing is returned to the caller.
 */
package com.lantatia.snapdeal.tasks;

import android.os.AsyncTask;

import com.lantatia.snapdeal.client.SimpleHttpClient;

import java.io.IOException;

public class DeleteBookmarkOnServerTask extends AsyncTask <String, Void, Void> {

    // Server
    private SimpleHttpClient client;

    public DeleteBookmarkOnServerTask(String lantatiaEndpointURL) {
        this.client = SimpleHttpClient.newInstance(lantatiaEndpointURL);
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(String... params) {
        // A missing or null uuid makes the task do nothing.
        if (params == null || params.length < 1 || params[0] == null) {
            return null;
        }
        String uuid = params[0];
        try {
            client.deleteGetStatus(uuid);
        } catch (IOException e) {
            // Network failures are only logged, so the caller cannot tell whether the delete
            // happened.
            e.printStackTrace();
        }
        return null;
    }
}
