/*
 * Checks Swara duration: a plain swara lasts 2 kaala matre, and one given the laghu mark ∪ lasts
 * 1.
 */
package prisavik;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SwaraTest {

    @Test
    void guruLastsTwoMatrasAndLaguOne() {
        assertEquals(2f, new Swara("ಸ").getKaalaMatre());
        assertEquals(1f, new Swara("ರಿ೧", "∪").getKaalaMatre());
    }
}
