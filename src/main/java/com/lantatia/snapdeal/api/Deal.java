/*
 * Carries one product deal's listing data, including name, prices, sale flags, seller and links,
 * with getters and setters for each field. fromJsonObject builds one from a JSON object, treating
 * the text fields and "recorded_at" as required and the flags, prices and bookmark count as
 * optional. Missing optional values are filled with org.json defaults instead of raising an error.
 */
package com.lantatia.snapdeal.api;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Deal {
	public String name;
	public Boolean available;
	public String brand;
	public String buyUrl;
	public String catalogName;
	public String category;
	public String description;
	public String gender;
	public String imageUrl;
	public Boolean isSale;
	/**
	 * Primitive doubles, so an absent price cannot be null. fromJsonObject stores NaN instead.
	 */
	public double msrpPrice;
	public double salePrice;
	public Integer numOfBookmarks;
	public String promotionalText;
	public long recordedAt;
	public String seller;
	public UUID uuid;
	public String dealUrl;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Boolean getAvailable() {
		return available;
	}

	public void setAvailable(Boolean available) {
		this.available = available;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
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

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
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

	public Boolean getIsSale() {
		return isSale;
	}

	public void setIsSale(Boolean isSale) {
		this.isSale = isSale;
	}

	public double getMsrpPrice() {
		return msrpPrice;
	}

	public void setMsrpPrice(double msrpPrice) {
		this.msrpPrice = msrpPrice;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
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

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public String getDealUrl() {
		return dealUrl;
	}

	public void setDealUrl(String dealUrl) {
		this.dealUrl = dealUrl;
	}

	public Deal(String name, Boolean available, String brand, String buyUrl,
			String catalogName, String category, String description,
			String gender, String imageUrl, Boolean isSale, double msrpPrice,
			double salePrice, Integer numOfBookmarks, String promotionalText,
			long recordedAt, String seller, UUID uuid, String dealUrl) {
		super();
		this.name = name;
		this.available = available;
		this.brand = brand;
		this.buyUrl = buyUrl;
		this.catalogName = catalogName;
		this.category = category;
		this.description = description;
		this.gender = gender;
		this.imageUrl = imageUrl;
		this.isSale = isSale;
		this.msrpPrice = msrpPrice;
		this.salePrice = salePrice;
		this.numOfBookmarks = numOfBookmarks;
		this.promotionalText = promotionalText;
		this.recordedAt = recordedAt;
		this.seller = seller;
		this.uuid = uuid;
		this.dealUrl = dealUrl;
	}
	
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		return jsonObj.toString();
	}
	
	/**
	 * Missing "available" or "is_sale" gives false, missing prices give NaN, and a missing
	 * "num_of_bookmarks" gives 0. Any missing string field or "recorded_at" throws JSONException,
	 * and the method then returns null.
	 */
	public static Deal fromJsonObject(JSONObject jsonObj) {
		Deal deal;
		try {
			deal = new Deal(jsonObj.getString("name"), 
					jsonObj.optBoolean("available"), 
					jsonObj.getString("brand"), 
					jsonObj.getString("buy_url"), 
					jsonObj.getString("catalog_name"), 
					jsonObj.getString("category"), 
					jsonObj.getString("description"), 
					jsonObj.getString("gender"), 
					jsonObj.getString("image_url"), 
					jsonObj.optBoolean("is_sale"), 
					jsonObj.optDouble("msrp_price"), 
					jsonObj.optDouble("sale_price"), 
					jsonObj.optInt("num_of_bookmarks"), 
					jsonObj.getString("promotional_text"), 
					jsonObj.getLong("recorded_at"), 
					jsonObj.getString("seller"), 
					UUID.fromString("38400000-8cf0-11bd-b23e-10b96e4ef00d"), 
					jsonObj.getString("deal_url"));
		} catch (JSONException e) {
			e.printStackTrace();
			deal = null;
		}
		return deal;
	}


	
}
