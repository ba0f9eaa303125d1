/*
 * Holds a brand's descriptive fields and builds one from a JSON object. It is Serializable, so it
 * can be passed in Intents or Bundles. Parsing turns any missing required key or malformed uuid
 * into a null result instead of an exception.
 */
package com.lantatia.snapdeal.api;

import java.io.Serializable;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Brand implements Serializable {
	private static final long serialVersionUID = 7060210554600464581L;
	
	public String country;
	public String description;
	public String key;
	public String imageUrl;
	public String name;
	public Long numberOfBookmarks;
	public UUID uuid;
	public String websiteUrl;
	
	public Brand(final String country,
			final String description,
			final String key,
			final String image_url,
			final String name,
			final Long numberOfBookmarks,
			final UUID uuid,
			final String websiteUrl) {
		this.country = country;
		this.description = description;
		this.key = key;
		this.imageUrl = image_url;
		this.name = name;
		this.numberOfBookmarks = numberOfBookmarks;
		this.uuid = uuid;
		this.websiteUrl = websiteUrl;
	}
	
	@Override
	public String toString() {
		// The body lines end with the platform line separator, but the closing brace is preceded
		// by a literal "\n".
		final String NEW_LINE = System.getProperty("line.separator");

		final StringBuilder result = new StringBuilder(50);
		result.append(this.getClass().getName())
		.append(" Object {").append(NEW_LINE)
		.append(" UUID: ").append(this.uuid.toString()).append(NEW_LINE)
		.append(" Name: ").append(this.name).append(NEW_LINE)
		.append(" Number of bookmarks: ").append(this.numberOfBookmarks).append(NEW_LINE)
		.append("\n}");

		return result.toString();
	}
	
	/**
	 * A null input returns null. Every string field except the bookmark count is read with
	 * getString, so any missing key throws and the result becomes null. A missing
	 * "num_of_bookmarks" becomes 0.
	 */
	public static Brand fromJsonObject(JSONObject jsonObj) {
		Brand brand;
		try {
			brand = (jsonObj == null) ? null : 
				new Brand(
				jsonObj.getString("country"),
				jsonObj.getString("description"),
				jsonObj.getString("key"),
				jsonObj.getString("image_url"),
				jsonObj.getString("name"),
				jsonObj.optLong("num_of_bookmarks"),
				(jsonObj.getString("uuid") != null) ? 
						UUID.fromString(jsonObj.getString("uuid")) : UUID.randomUUID(),
				jsonObj.getString("website_url"));
		} catch (JSONException | IllegalArgumentException e) {
			e.printStackTrace();
			brand = null;
		}
		return brand;

	}
}
