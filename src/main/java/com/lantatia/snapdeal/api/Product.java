/*
 * Models one product from the server and rebuilds it from a JSON object in fromJsonObject, the
 * path the product list and bookmark fetches use. Fields are public and also have getters and
 * setters, and the type is Serializable, so whole instances can be stored or passed as a unit.
 * Parsing fills every field but bookmarked, which stays false until setBookmarked is called. Any
 * parse failure makes fromJsonObject return null rather than throw, so callers must drop or check
 * null results.
 */
package com.lantatia.snapdeal.api;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Product implements Serializable {

    /**
     * Fixed so that instances serialized earlier still deserialize after the class changes;
     * altering it makes those stored instances unreadable.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    /**
     * Identity of the product; bookmarks refer to products by a uuid.
     */
    public UUID uuid;
    public String seller;
    public String brandName;
    public String currencyCode;
    /**
     * Wrapper type, yet fromJsonObject fills it with optBoolean, which gives false when the key is
     * missing, so parsed products never hold null here.
     */
    public Boolean available;
    public int adId;
    public Brand brand;
    public String buyUrl;
    public String catalogName;
    public String defaultCurrency;
    public String description;
    public String gender;
    public String imageUrl;
    public Boolean inStock;
    public Price lastPrice;
    public String name;
    /**
     * optInt fills this with 0 when the key is missing.
     */
    public Integer numOfBookmarks;
    public String promotionalText;
    /**
     * Required when parsing: a missing recorded_at makes getLong throw and the whole product
     * becomes null. The list screen sends this value as end_date to fetch the next page.
     */
    public long recordedAt;
    public String sizingInfo;
    public String style;
    public String urlKey;
    /**
     * Set only through the constructor; no setter exists.
     */
    public String unWrappedBuyURL;

    /**
     * Not a constructor argument, so every new or parsed product starts unbookmarked.
     */
    public boolean bookmarked = false;

    /**
     * Assigns each argument to its field with no checks, so null for any object argument is kept
     * as null.
     */
    public Product(Boolean available, int adId, Brand brand, String buyUrl, String catalogName, String defaultCurrency, String description, String gender, String imageUrl, Boolean inStock,
            Price lastPrice, String name, Integer numOfBookmarks, String promotionalText, long recordedAt, String sizingInfo, String style, String urlKey, UUID uuid, String seller,
            String brandName, String currencyCode, String unwrappedBuyUrl) {
        super();
        this.available = available;
        this.adId = adId;
        this.brand = brand;
        this.buyUrl = buyUrl;
        this.catalogName = catalogName;
        this.defaultCurrency = defaultCurrency;
        this.description = description;
        this.gender = gender;
        this.imageUrl = imageUrl;
        this.inStock = inStock;
        this.lastPrice = lastPrice;
        this.name = name;
        this.numOfBookmarks = numOfBookmarks;
        this.promotionalText = promotionalText;
        this.recordedAt = recordedAt;
        this.sizingInfo = sizingInfo;
        this.style = style;
        this.urlKey = urlKey;
        this.uuid = uuid;
        this.seller = seller;
        this.brandName = brandName;
        this.currencyCode = currencyCode;
        this.unWrappedBuyURL = unwrappedBuyUrl;

    }

    public boolean isBookmarked() {
        return bookmarked;
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public String getUnWrappedBuyURL() {
        return unWrappedBuyURL;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getBrandName() {
        // Returns "" in place of null, so display code can use the result without a null check.
        return brandName == null ? "" : brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public Boolean getAvailable() {
        return available;
    }

    public void setAvailable(Boolean available) {
        this.available = available;
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public Brand getBrand() {
        return brand;
    }

    public void setBrand(Brand brand) {
        this.brand = brand;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setBuyUrl(String buyUrl) {
        this.buyUrl = buyUrl;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public void setCatalogName(String catalogName) {
        this.catalogName = catalogName;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean getInStock() {
        return inStock;
    }

    public void setInStock(Boolean inStock) {
        this.inStock = inStock;
    }

    public Price getLastPrice() {
        return lastPrice;
    }

    public void setLastPrice(Price lastPrice) {
        this.lastPrice = lastPrice;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getNumOfBookmarks() {
        return numOfBookmarks;
    }

    public void setNumOfBookmarks(Integer numOfBookmarks) {
        this.numOfBookmarks = numOfBookmarks;
    }

    public String getPromotionalText() {
        return promotionalText;
    }

    public void setPromotionalText(String promotionalText) {
        this.promotionalText = promotionalText;
    }

    public long getRecordedAt() {
        return recordedAt;
    }

    public void setRecordedAt(long recordedAt) {
        this.recordedAt = recordedAt;
    }

    public String getSizingInfo() {
        return sizingInfo;
    }

    public void setSizingInfo(String sizingInfo) {
        this.sizingInfo = sizingInfo;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getUrlKey() {
        return urlKey;
    }

    public void setUrlKey(String urlKey) {
        this.urlKey = urlKey;
    }

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Returns null for null input or on failure. Required keys are buy_url, last_price,
     * recorded_at and cj_manufecturer: getString, getJSONObject and getLong throw JSONException
     * when these are missing. Optional keys use opt* calls, which give "" for strings, 0 for ints
     * and false for booleans. brand is parsed only when the key is present and is null otherwise.
     */
    public static Product fromJsonObject(JSONObject jsonObj) {
        Product product = null;

        try {
            // Arguments are positional and must match the constructor order. brandName comes from
            // cj_manufecturer, and currencyCode reuses default_currency. A uuid key that is
            // present but malformed makes UUID.fromString throw IllegalArgumentException, which
            // gives null like a missing key. A missing uuid gets a random one, so the same product
            // parsed twice gets two different ids. A missing cj_advertiser_name yields the seller
            // "Gilt".
            product =
                    (jsonObj == null) ? null : new Product(jsonObj.optBoolean("available"), jsonObj.optInt("ad_id"), !jsonObj.has("brand") ? null : Brand
                            .fromJsonObject(jsonObj.getJSONObject("brand")), jsonObj.getString("buy_url"), jsonObj.optString("catalog_name"), jsonObj
                            .optString("default_currency"), jsonObj.optString("description"), jsonObj.optString("gender"), jsonObj.optString("image_url"), jsonObj
                            .optBoolean("in_stock"), Price.fromJsonObject(jsonObj.getJSONObject("last_price")), jsonObj.optString("name"), jsonObj
                            .optInt("num_of_bookmarks"), jsonObj.optString("promotional_text"), jsonObj.getLong("recorded_at"), jsonObj
                            .optString("sizing_info"), jsonObj.optString("style"), jsonObj.optString("url_key"), (!jsonObj.has("uuid") || jsonObj.optString("uuid") == null) ? UUID
                            .randomUUID() : UUID.fromString(jsonObj.optString("uuid")), jsonObj.optString("cj_advertiser_name", "Gilt"), jsonObj
                            .getString("cj_manufecturer"),
                            jsonObj.optString("default_currency"),
                            jsonObj.optString("unwrapped_buy_url"));
        } catch (JSONException | IllegalArgumentException e) {
            // JSONException or IllegalArgumentException thrown from the nested Brand and Price
            // parsing lands here as well.
            e.printStackTrace();
            // Ensures a failure always yields null, even if it came after the constructor had run.
            product = null;
        }
        return product;
    }
}
