/*
 * Turns a Product into one ContentValues row for a bookmark. The row holds the product's title,
 * prices, likes, description, brand and URLs, plus a new key, the given status and the save time.
 */
package com.lantatia.snapdeal.util;

import android.content.ContentValues;

import com.lantatia.snapdeal.api.Product;

import java.util.UUID;

public class ContentValueUtil {

    public static ContentValues buildContentValuesForBookmark(Product product, int status) {
        ContentValues values = new ContentValues();
        // Each call makes a fresh random key, so saving the same product twice makes two distinct
        // rows.
        values.put("uuid", UUID.randomUUID().toString());
        values.put("status", status);
        // Milliseconds since the epoch.
        values.put("recorded_at", System.currentTimeMillis());
        // product.getUuid() and getLastPrice() must be non-null, or this throws.
        values.put("product_uuid", product.getUuid().toString());
        values.put("product_title", product.getName());
        values.put("product_sale_price", product.getLastPrice().salePrice);
        values.put("product_likes", product.getNumOfBookmarks());
        values.put("product_full_price", product.getLastPrice().price);
        values.put("product_description", product.getDescription());
        values.put("product_brand", product.getBrandName());
        values.put("product_image_url", product.getImageUrl());
        values.put("product_click_url", product.getBuyUrl());

        return values;
    }

}
