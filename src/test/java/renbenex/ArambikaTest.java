/*
 * Checks that Arambika.GroupAkshara starts a new group at both the CRLF line end and the danda ।,
 * writing each akshara followed by a space.
 */
package renbenex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ArambikaTest {

    @Test
    void groupAksharaSplitsOnEachLineEndAndDanda() {
        assertEquals("\n\nರಾ ಮ \n\nಕ ನ್ನ ಡ \nನಾ ಡು \n",
                new Arambika().GroupAkshara("ರಾಮ\r\nಕನ್ನಡ।ನಾಡು").toString());
    }
}
