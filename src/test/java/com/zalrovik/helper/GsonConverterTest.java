/*
 * Checks both directions of the converter: the auth_item command comes out with method, param,
 * appid and product_id in that order, a reply fills nested result and product objects, and text
 * that is not JSON reads as null for either reply type.
 */
package com.zalrovik.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrovik.pdu.Response;

import org.junit.Test;

public class GsonConverterTest {
	@Test
	public void commandIsWrittenAndOnlyRepliesAreRead() {
		assertEquals("{\"method\":\"auth_item\",\"param\":{\"appid\":\"OA1\",\"product_id\":[\"P1\",\"P2\"]}}",
				new CommandBuilder().authItem("OA1", new String[] { "P1", "P2" }));

		Response response = ConverterFactory.getConverter()
				.fromJson("{\"result\":{\"code\":\"0000\",\"count\":1,\"product\":[{\"id\":\"P1\",\"validity\":2}]}}");
		assertEquals("0000", response.result.code);
		assertEquals(2, response.result.product.get(0).validity);
		assertNull(ConverterFactory.getConverter().fromJson("not a reply"));
		assertNull(ConverterFactory.getConverter().fromJson2VerifyReceipt("<html>"));
	}
}
