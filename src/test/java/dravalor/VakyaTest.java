/*
 * Tests Vakya.analyseVakya, whose result starts with a numeric code followed by a Kannada message
 * on the next line: 0 when there are no errors, 11002 for a gender mismatch.
 */
package dravalor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VakyaTest {

	@Test
	void subjectAndVerbMustAgreeInGender() {
		Vakya vakya = new Vakya();
		assertTrue(vakya.analyseVakya("ರಾಮನು ಶಾಲೆಗೆ ಹೋದನು.").startsWith("0\nವಾಕ್ಯದಲ್ಲಿ ದೋಷಗಳಿಲ್ಲ"));
		assertTrue(vakya.analyseVakya("ರಾಮನು ಶಾಲೆಗೆ ಹೋದಳು.").startsWith("11002\nಲಿಂಗ ವ್ಯತ್ಯಾಸ"));
		// The mismatch in the first clause is still reported even though the second clause agrees.
		assertTrue(vakya.analyseVakya("ರಾಮನು ಶಾಲೆಗೆ ಹೋದಳು, ರಾಮನು ಶಾಲೆಗೆ ಹೋದನು.").startsWith("11002\nಲಿಂಗ ವ್ಯತ್ಯಾಸ"));
	}

	@Test
	void repeatedUnknownWordIsReportedNotDropped() {
		assertEquals("20001\nಗುರುತಿಸಲಾಗದ ವಾಕ್ಯ ಲಕ್ಷಣ\n\nಅಜ್ಞಾತ\n\n", new Vakya().analyseVakya("abc abc"));
	}
}
