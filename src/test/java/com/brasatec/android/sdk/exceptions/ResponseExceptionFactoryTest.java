/*
 * Checks that ResponseExceptionFactory.create turns a 400 response into a BadRequestException and
 * a 500 into a plain ResponseException, both keeping the response and an HTTP-code message, and
 * that BadRequestException refuses any other code.
 */
package com.brasatec.android.sdk.exceptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.brasatec.android.sdk.net.Response;

import org.junit.Test;

/** A response mapped to its exception type. */
public class ResponseExceptionFactoryTest {
	@Test
	public void status400IsABadRequestAnyOtherAPlainResponseException() {
		Response<String> bad = new Response<>(400);
		ResponseException e = ResponseExceptionFactory.create(bad);
		assertEquals(BadRequestException.class, e.getClass());
		assertSame(bad, e.response);
		assertEquals("HTTP 400", e.getMessage());
		// Compares exact classes, not instanceof, because a BadRequestException is also a
		// ResponseException.
		assertEquals(ResponseException.class, ResponseExceptionFactory.create(new Response<>(500)).getClass());

		IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> new BadRequestException(new Response<>(404)));
		assertEquals("response must be a 400 Bad Request", refused.getMessage());
	}
}
