// Stand-in for the mediation SDK's private copy of Gson (com.google.gson.hyprmx): the parser the mediation layer reads
// its config text with, handing on to real Gson's JsonParser (malformed text throws its JsonSyntaxException).
package com.google.gson.hyprmx;

public final class JsonParser {
	private JsonParser() {}

	public static JsonElement parseString(String json) {
		return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
	}
}
