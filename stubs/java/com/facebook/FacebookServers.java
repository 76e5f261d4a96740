// Stand-in for Facebook's servers behind the Facebook SDK stand-in (com.facebook): the Graph API as an
// in-memory graph of nodes (JSONObject) and edges (JSONArray) by path, the login server that issues access
// tokens, and the app events endpoint. Tests and runs fill and read it through the public methods here.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class FacebookServers {
    private static final Map<String, Object> GRAPH = new HashMap<>();
    private static final Set<String> TOKENS = new HashSet<>();
    private static final List<Bundle> EVENTS = new ArrayList<>();
    private static boolean sReachable = true;

    private FacebookServers() {}

    /** Empties the graph, forgets the issued tokens and the received events, and makes the servers reachable. */
    public static synchronized void reset() {
        GRAPH.clear();
        TOKENS.clear();
        EVENTS.clear();
        sReachable = true;
    }

    /** Puts a node (JSONObject) or an edge (JSONArray) at a path, e.g. "/me" or "/me/friends". */
    public static synchronized void put(String path, Object node) {
        GRAPH.put(normalize(path), node);
    }

    /** The node or edge at a path, as posts have left it; null when there is none. */
    public static synchronized Object get(String path) {
        return GRAPH.get(normalize(path));
    }

    /** The app events received so far, oldest first: each event's parameters with "_eventName" (and "_valueToSum"). */
    public static synchronized List<Bundle> events() {
        return new ArrayList<>(EVENTS);
    }

    /** An unreachable server fails logins and Graph requests with a network error. */
    public static synchronized void setReachable(boolean reachable) {
        sReachable = reachable;
    }

    static synchronized String logIn() {
        if (!sReachable) {
            throw new FacebookException("Network error: the login server can't be reached");
        }
        String token = UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    /** A share from the dialog screen: added to the person's "/me/feed" edge. */
    static synchronized void share(String postId, String content) {
        if (!sReachable) {
            throw new FacebookException("Network error: the share can't be posted");
        }
        if (!(GRAPH.get("/me/feed") instanceof JSONArray)) {
            GRAPH.put("/me/feed", new JSONArray());
        }
        try {
            ((JSONArray) GRAPH.get("/me/feed")).put(new JSONObject().put("id", postId).put("message", content));
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }

    /** The app events endpoint. */
    public static synchronized void receiveEvent(Bundle event) {
        EVENTS.add(event);
    }

    /** GET answers the node, or an edge as {"data": [...]}, with only the asked "fields" (and "id");
     *  POST adds the parameters to an edge as a new entry, or sets them on a node. */
    static synchronized GraphResponse answer(AccessToken token, String path, Bundle parameters, HttpMethod method) {
        if (!sReachable) {
            return error(-1, "Network error: graph.facebook.com can't be reached");
        }
        if (token == null || !TOKENS.contains(token.getToken())) {
            return error(190, "An active access token must be used to query " + path);
        }
        Object node = GRAPH.get(normalize(path));
        if (node == null) {
            return error(100, "Unknown path components: " + path);
        }
        try {
            if (method == HttpMethod.POST) {
                JSONObject fields = node instanceof JSONObject ? (JSONObject) node : new JSONObject();
                if (parameters != null) {
                    for (String key : parameters.keySet()) {
                        fields.put(key, String.valueOf(parameters.get(key)));
                    }
                }
                if (node instanceof JSONArray) {
                    ((JSONArray) node).put(fields);
                }
                return new GraphResponse(new JSONObject().put("success", true), null);
            }
            String asked = parameters == null ? null : parameters.getString("fields");
            if (node instanceof JSONArray) {
                JSONArray edge = (JSONArray) node;
                JSONArray data = new JSONArray();
                for (int i = 0; i < edge.length(); i++) {
                    Object entry = edge.get(i);
                    data.put(entry instanceof JSONObject ? select((JSONObject) entry, asked) : entry);
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
            return new GraphResponse(select((JSONObject) node, asked), null);
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
    }

    private static JSONObject select(JSONObject node, String asked) throws JSONException {
        JSONObject copy = new JSONObject(node.toString());
        if (asked == null) {
            return copy;
        }
        Set<String> names = new HashSet<>();
        names.add("id");
        for (String field : asked.split(",")) {
            names.add(field.trim().split("[.{]")[0]);
        }
        JSONObject selected = new JSONObject();
        for (Iterator<String> keys = copy.keys(); keys.hasNext(); ) {
            String name = keys.next();
            if (names.contains(name)) {
                selected.put(name, copy.get(name));
            }
        }
        return selected;
    }

    private static GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }

    private static String normalize(String path) {
        return path.startsWith("/") ? path : "/" + path;
    }
}
