/*
 * Checks that the URL-encoded form body encodes the parameter values and that a parameter without
 * a name is refused.
 */
package com.zendanix.edge.platform.core.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zendanix.edge.platform.core.rest.entity.NameValueParameter;
import com.zendanix.edge.platform.core.rest.entity.UrlEncodedFormEntity;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FormEntityTest {

	@Test
	void formBodyEncodesValuesAndRefusesANamelessParameter() {
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
			Arrays.asList(new NameValueParameter("a", "x y&z"), new NameValueParameter("b", null)));
		// Worked example: the space in "x y&z" becomes "+" and the "&" becomes "%26", so the "&"
		// cannot split the pair; the null value of b yields "b=" with nothing after it.
		assertEquals("a=x+y%26z&b=", entity.getEncodedContent());
		assertThrows(IllegalArgumentException.class, () -> new NameValueParameter(null, "v"));
	}
}
