/*
 * Shows a short, fixed Chinese-language toast for the network-unavailable case; a null context
 * shows nothing.
 */
package com.lantatia.snapdeal.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void displayNetworkNotAvailableMessage(Context context) {

        if (context != null) {

            CharSequence text = "网络不给力，稍后再试吧~";
            int duration = Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }
}
