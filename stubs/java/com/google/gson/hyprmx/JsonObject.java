// Stand-in for the mediation SDK's private copy of Gson (com.google.gson.hyprmx): JsonObject, handing on to real Gson.
package com.google.gson.hyprmx;

public final class JsonObject extends JsonElement {
	JsonObject(com.google.gson.JsonObject gson) {
		super(gson);
	}

	public boolean has(String memberName) {
		return ((com.google.gson.JsonObject) gson).has(memberName);
	}

	public JsonElement get(String memberName) {
		return wrap(((com.google.gson.JsonObject) gson).get(memberName));
	}

	public JsonObject getAsJsonObject(String memberName) {
		return (JsonObject) get(memberName);
	}
}
