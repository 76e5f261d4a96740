// Stand-in for the Facebook SDK's Graph request methods (com.facebook.HttpMethod).
package com.facebook;

/**
 * The SDK also has DELETE.
 */
public enum HttpMethod {
    GET,
    POST
}
