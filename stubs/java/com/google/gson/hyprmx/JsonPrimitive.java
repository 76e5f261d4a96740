// Stand-in for the mediation SDK's private copy of Gson (com.google.gson.hyprmx): JsonPrimitive, handing on to real Gson.
package com.google.gson.hyprmx;

public final class JsonPrimitive extends JsonElement {
	JsonPrimitive(com.google.gson.JsonPrimitive gson) {
		super(gson);
	}

	public boolean isString() {
		return ((com.google.gson.JsonPrimitive) gson).isString();
	}
}
