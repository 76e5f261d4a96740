// Stand-in for the mediation SDK's private copy of Gson (com.google.gson.hyprmx): JsonArray, handing on to real Gson.
package com.google.gson.hyprmx;

public final class JsonArray extends JsonElement {
	JsonArray(com.google.gson.JsonArray gson) {
		super(gson);
	}

	public int size() {
		return ((com.google.gson.JsonArray) gson).size();
	}

	public JsonElement get(int i) {
		return wrap(((com.google.gson.JsonArray) gson).get(i));
	}
}
