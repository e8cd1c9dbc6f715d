/*
 * Checks that SsoException fills its {n} placeholders with its arguments by number, counting from
 * 1, each as often as it occurs: "{2} {1} {2}" with a, b gives "b a b".
 */
package cn.com.ralvazo.sso.common.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SsoExceptionTest {

	@Test
	public void putsTheParametersInPlaceOfTheirNumbers() {
		assertEquals("b a b", new SsoException("{2} {1} {2}", "a", "b").getMessage());
	}
}
