// Stand-in for the mediation SDK's private copy of Gson (com.google.gson.hyprmx): JsonElement, handing on to real Gson
// (com.google.gson). A JSON null is a plain JsonElement.
package com.google.gson.hyprmx;

public class JsonElement {
	final com.google.gson.JsonElement gson;

	JsonElement(com.google.gson.JsonElement gson) {
		this.gson = gson;
	}

	/**
	 * Wraps anew each call: two lookups of one member give distinct objects here, unlike Gson,
	 * which returns the stored element.
	 */
	static JsonElement wrap(com.google.gson.JsonElement e) {
		if (e == null) return null;
		if (e.isJsonObject()) return new JsonObject(e.getAsJsonObject());
		if (e.isJsonArray()) return new JsonArray(e.getAsJsonArray());
		if (e.isJsonPrimitive()) return new JsonPrimitive(e.getAsJsonPrimitive());
		return new JsonElement(e);
	}

	public boolean isJsonArray() {
		return gson.isJsonArray();
	}

	public boolean isJsonPrimitive() {
		return gson.isJsonPrimitive();
	}

	public JsonArray getAsJsonArray() {
		if (!isJsonArray()) throw new IllegalStateException("Not a JSON Array: " + this);
		return (JsonArray) this;
	}

	public JsonObject getAsJsonObject() {
		if (!gson.isJsonObject()) throw new IllegalStateException("Not a JSON Object: " + this);
		return (JsonObject) this;
	}

	public JsonPrimitive getAsJsonPrimitive() {
		if (!isJsonPrimitive()) throw new IllegalStateException("Not a JSON Primitive: " + this);
		return (JsonPrimitive) this;
	}

	public String getAsString() {
		return gson.getAsString();
	}

	@Override
	public String toString() {
		return gson.toString();
	}
}
