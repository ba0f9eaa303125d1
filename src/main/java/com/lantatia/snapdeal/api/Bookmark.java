/*
 * Models a user's bookmark of a deal and converts it to and from JSON. Identity is defined by uuid
 * alone: equals and hashCode both ignore every other field, so sets and maps treat bookmarks with
 * the same uuid as one entry. Parsing goes through fromJsonObject(JSONObject), which extracts the
 * nested product and then delegates to the two-argument overload that builds the object.
 */
package com.lantatia.snapdeal.api;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark {

	public String dealUrl;
	public String dealUuid;
	public String userUuid;
	public long createdAt;
	public Product product;

	public String uuid;

	public Bookmark(String dealUrl, String dealUuid, String userUuid,
			long createdAt, Product product, String uuid) {
		super();
		this.dealUrl = dealUrl;
		this.dealUuid = dealUuid;
		this.userUuid = userUuid;
		this.createdAt = createdAt;
		this.product = product;
		this.uuid = uuid;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((uuid == null) ? 0 : uuid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Bookmark other = (Bookmark) obj;
		// Two bookmarks whose uuids are both null compare equal.
		if (uuid == null) {
			if (other.uuid != null)
				return false;
		} else if (!uuid.equals(other.uuid))
			return false;
		return true;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public String getDealUrl() {
		return dealUrl;
	}

	public void setDealUrl(String dealUrl) {
		this.dealUrl = dealUrl;
	}

	public String getDealUuid() {
		return dealUuid;
	}

	public void setDealUuid(String dealUuid) {
		this.dealUuid = dealUuid;
	}

	public String getUserUuid() {
		return userUuid;
	}

	public void setUserUuid(String userUuid) {
		this.userUuid = userUuid;
	}

	/**
	 * Writes only the deal URL, deal uuid and user uuid, plus a "uuid" that is a newly generated
	 * random value on each call rather than this.uuid. createdAt and product are not included.
	 */
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("deal_url", this.dealUrl);
			jsonObj.put("deal_uuid", this.dealUuid);
			jsonObj.put("user_uuid", this.userUuid);
			jsonObj.put("uuid", UUID.randomUUID().toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * Returns null when "product" is missing or not an object, or when either the product or the
	 * bookmark fails to parse. The JSONException is swallowed here.
	 */
	public static Bookmark fromJsonObject(JSONObject jsonObj) {
		Product parsedProduct;
		try {
			parsedProduct = Product.fromJsonObject(jsonObj.getJSONObject("product"));
			
			if (parsedProduct != null) return fromJsonObject(jsonObj, parsedProduct);
		} catch (JSONException e1) {
		}
		return null;
	}
	
	/**
	 * A missing "deal_uuid" gets a fresh random UUID, and a missing "deal_url" or "user_uuid"
	 * becomes an empty string. A missing "created_at" or "uuid" throws, which yields null. A null
	 * product returns null without reading the JSON.
	 */
	public static Bookmark fromJsonObject(JSONObject jsonObj, Product p) {		
		if (p != null) {
			try {
				return new Bookmark(jsonObj.optString("deal_url"),
						jsonObj.optString("deal_uuid", UUID.randomUUID()
								.toString()), jsonObj.optString("user_uuid"),
						jsonObj.getLong("created_at"), p,
						jsonObj.getString("uuid"));
	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}
}
