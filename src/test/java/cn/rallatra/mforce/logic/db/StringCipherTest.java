package cn.rallatra.mforce.logic.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.rallatra.mforce.MForceTestRunner;

/** Stored passwords and tokens: what encode hides, decode gives back. */
@RunWith(MForceTestRunner.class)
public class StringCipherTest {

	@Test
	public void decodeRestoresWhatEncodeHid() {
		// Covers a long Latin text, Chinese text and characters near the top of the 16-bit range.
		String[] samples = {"secret-Passw0rd with a long tail past the key", "张三的口令", "\uffee\ufffdz"};
		for (String plain : samples) {
			String hidden = StringCipher.encode(plain);
			assertNotEquals(plain, hidden);
			// Encoding keeps the length: one output char for each input char.
			assertEquals(plain.length(), hidden.length());
			assertEquals(plain, StringCipher.decode(hidden));
		}
	}

	@Test
	public void nullAndEmptyPassThrough() {
		// Null stays null and the empty string stays empty in both directions.
		assertNull(StringCipher.encode(null));
		assertNull(StringCipher.decode(null));
		assertEquals("", StringCipher.encode(""));
		assertEquals("", StringCipher.decode(""));
	}
}
