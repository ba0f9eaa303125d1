package com.lantatia.snapdeal.db;

import android.provider.BaseColumns;

/**
 * Defines contract of Bookmark table in Database. Include status code
 * specification.
 * 
 */
public final class BookmarkContract {

    /**
     * Column names for the bookmark table. The _ID and _COUNT columns come from BaseColumns.
     * Renaming a constant changes the SQL column it refers to, so existing databases need a
     * migration.
     */
    public abstract static class BookmarkEntry implements BaseColumns {

        public static final String TABLE_NAME = "bookmark";

        public static final String COLUMN_NAME_BOOKMARK_UUID = "uuid";

        public static final String COLUMN_NAME_BOOKMARK_RECORDED_AT = "recorded_at";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_UUID = "product_uuid";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_TITLE = "product_title";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_BRAND = "product_brand";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_SALE_PRICE = "product_sale_price";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_FULL_PRICE = "product_full_price";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_LIKES = "product_likes";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_IMAGE_URL = "product_image_url";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_CLICK_URL = "product_click_url";

        public static final String COLUMN_NAME_BOOKMARK_PRODUCT_DESCRIPTION = "product_description";

        public static final String COLUMN_NAME_BOOKMARK_STATUS = "status";

    }

    /**
     * Values stored in the status column. They describe a sync lifecycle: local only, then
     * submitted, then confirmed on server, with 4 marking a pending server-side delete. The stored
     * integers must stay stable across releases.
     */
    public static class BookmarkStatus {

        /**
         * Bookmark is previously saved only on local system. Status = 1
         */
        public static final int SAVED_LOCAL = 1;

        /**
         * Bookmark is saved only on local system, but is submitted to server
         * with uuid, pending response. Status = 2
         */
        public static final int SUBMITTED_TO_SERVER = 2;

        /**
         * Bookmark is saved both on local system and server, paired by uuid.
         * Status = 3
         */
        public static final int SAVED_ON_SERVER = 3;

        /**
         * Pending for deletion on server side. STATUS=4
         */
        public static final int TO_DELETE_ON_SERVER = 4;
    }
}
