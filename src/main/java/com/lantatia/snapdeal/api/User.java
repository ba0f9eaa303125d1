package com.lantatia.snapdeal.api;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String email;
	public String password;
	public String uuid;

	public User(String email, String password, String uuid) {
		super();
		this.email = email;
		this.password = password;
		this.uuid = uuid;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getUuid() {
		return uuid;
	}

	/**
	 * A null field is left out, such as the uuid of a user that the server has not created yet.
	 */
	public String toJsonString() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("email", this.email);
			jsonObj.put("password", this.password);
			jsonObj.put("uuid", this.uuid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj.toString();
	}

	/**
	 * email and password become "" when absent; a missing uuid makes the method return null.
	 */
	public static User fromJsonObject(JSONObject jsonObj) {
		try {
			return new User(jsonObj.optString("email"), jsonObj.optString("password"),
					jsonObj.getString("uuid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
