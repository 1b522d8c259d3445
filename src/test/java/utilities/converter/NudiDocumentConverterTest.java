/*
 * Builds a pane with plain Latin text followed by bold text in a Nudi font, converts it in place
 * with NudiDocumentConverter, and checks the text, the counts, the style and a one-step undo. A
 * second test checks that the looksNudi word test fires only on text in the Nudi glyph encoding.
 */
package utilities.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import gui.KavanaTextPane;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class NudiDocumentConverterTest {

    @Test
    void nudiTextConvertsInPlaceAndUndoesInOneStep() {
        KavanaTextPane pane = KavanaTextPane.getInstance();
        pane.newDocument();
        KavanaTextPane.StyleInfo nudi = new KavanaTextPane.StyleInfo(true, false, false, false, false, false, Color.BLACK, null, "Nudi 01 e", 14);
        KavanaTextPane.StyleInfo plain = new KavanaTextPane.StyleInfo(false, false, false, false, false, false, Color.BLACK, null, "Serif", 14);
        pane.insertTextAt(0, "Kannada ", plain);
        // Offset 8 is just after "Kannada " (seven letters and a space).
        pane.insertTextAt(8, "PÀ£ÀßqÀ ªÀÄ£É", nudi);

        NudiDocumentConverter.Result r = new NudiDocumentConverter(pane).convert(true);

        assertEquals("Kannada ಕನ್ನಡ ಮನೆ", pane.getPlainText());
        // Read is the 7 and 5 glyphs of the two Nudi words and written is the 5 and 3 Kannada
        // chars they become, so the space counts in neither; the one Latin word left is "Kannada".
        assertEquals(12, r.charactersRead);
        assertEquals(8, r.charactersWritten);
        assertEquals(1, r.latinWordsLeft);
        // the converted text keeps its bold and takes a Unicode Kannada font
        assertEquals(true, pane.getStyleAt(9).bold);
        assertEquals(new NudiDocumentConverter(pane).getTargetFont(), pane.getStyleAt(9).fontFamily);
        // One undo restores the original Nudi text, so the whole conversion must be recorded as
        // one edit.
        pane.undo();
        assertEquals("Kannada PÀ£ÀßqÀ ªÀÄ£É", pane.getPlainText());
    }

    @Test
    void wordsAreFoundByTheirNudiGlyphs() {
        assertEquals(true, NudiDocumentConverter.looksNudi("¨sÁgÀvÀ"));
        // Accented Latin and Unicode Kannada must not be taken for Nudi text.
        assertEquals(false, NudiDocumentConverter.looksNudi("naïve"));
        assertEquals(false, NudiDocumentConverter.looksNudi("ಕನ್ನಡ"));
    }
}
