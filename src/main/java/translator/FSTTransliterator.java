package translator;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Transliterates Kannada to Devanagari in two lookups. A code point maps to a shared Phoneme
 * constant, and the constant maps to Devanagari text, with a small state machine deciding how each
 * letter joins the one before it.
 */
public class FSTTransliterator {
    enum State {
        START,
        CONSONANT,
        VOWEL,
        VIRAMA
    }

    enum Phoneme {
        ಅ, ಆ, ಇ, ಈ, ಉ, ಊ, ಋ, ೠ, ಌ, ೡ,
        ಎ, ಏ, ಐ, ಒ, ಓ, ಔ, ಅಂ, ಅಃ,
        ಕ, ಖ, ಗ, ಘ, ಙ,
        ಚ, ಛ, ಜ, ಝ, ಞ,
        ಟ, ಠ, ಡ, ಢ, ಣ,
        ತ, ಥ, ದ, ಧ, ನ,
        ಪ, ಫ, ಬ, ಭ, ಮ,
        ಯ, ರ, ಲ, ವ, ಶ, ಷ, ಸ, ಹ, ಳ,
        VIRAMA  // ್ (Explicit VIRAMA)
    }

    // Map Kannada Unicode → Kannada Phoneme (or VIRAMA)
    static final Map<Integer, Phoneme> KANNADA_TO_PHONEME = new HashMap<>();

    static {
        // ── Vowels (ಸ್ವರ) ──
        KANNADA_TO_PHONEME.put(0x0C85, Phoneme.ಅ);    // ಅ  a
        KANNADA_TO_PHONEME.put(0x0C86, Phoneme.ಆ);    // ಆ  ā
        KANNADA_TO_PHONEME.put(0x0C87, Phoneme.ಇ);    // ಇ  i
        KANNADA_TO_PHONEME.put(0x0C88, Phoneme.ಈ);    // ಈ  ī
        KANNADA_TO_PHONEME.put(0x0C89, Phoneme.ಉ);    // ಉ  u
        KANNADA_TO_PHONEME.put(0x0C8A, Phoneme.ಊ);    // ಊ  ū
        KANNADA_TO_PHONEME.put(0x0C8B, Phoneme.ಋ);    // ಋ  ṛ
        KANNADA_TO_PHONEME.put(0x0CE0, Phoneme.ೠ);    // ೠ  ṝ
        KANNADA_TO_PHONEME.put(0x0C8C, Phoneme.ಌ);    // ಌ  ḷ
        KANNADA_TO_PHONEME.put(0x0CE1, Phoneme.ೡ);    // ೡ  ḹ
        KANNADA_TO_PHONEME.put(0x0C8E, Phoneme.ಎ);    // ಎ  e (short)
        KANNADA_TO_PHONEME.put(0x0C8F, Phoneme.ಏ);    // ಏ  ē
        KANNADA_TO_PHONEME.put(0x0C90, Phoneme.ಐ);    // ಐ  ai
        KANNADA_TO_PHONEME.put(0x0C92, Phoneme.ಒ);    // ಒ  o (short)
        KANNADA_TO_PHONEME.put(0x0C93, Phoneme.ಓ);    // ಓ  ō
        KANNADA_TO_PHONEME.put(0x0C94, Phoneme.ಔ);    // ಔ  au

        // Special marks
        KANNADA_TO_PHONEME.put(0x0C82, Phoneme.ಅಂ); // ಂ  anusvara
        KANNADA_TO_PHONEME.put(0x0C83, Phoneme.ಅಃ); // ಃ  visarga

        // ── Consonants (ವ್ಯಂಜನ) ──
        KANNADA_TO_PHONEME.put(0x0C95, Phoneme.ಕ);   // ಕ  ka
        KANNADA_TO_PHONEME.put(0x0C96, Phoneme.ಖ);   // ಖ  kha
        KANNADA_TO_PHONEME.put(0x0C97, Phoneme.ಗ);   // ಗ  ga
        KANNADA_TO_PHONEME.put(0x0C98, Phoneme.ಘ);   // ಘ  gha
        KANNADA_TO_PHONEME.put(0x0C99, Phoneme.ಙ);   // ಙ  ṅa

        KANNADA_TO_PHONEME.put(0x0C9A, Phoneme.ಚ);   // ಚ  ca
        KANNADA_TO_PHONEME.put(0x0C9B, Phoneme.ಛ);   // ಛ  cha
        KANNADA_TO_PHONEME.put(0x0C9C, Phoneme.ಜ);   // ಜ  ja
        KANNADA_TO_PHONEME.put(0x0C9D, Phoneme.ಝ);   // ಝ  jha
        KANNADA_TO_PHONEME.put(0x0C9E, Phoneme.ಞ);   // ಞ  ña

        KANNADA_TO_PHONEME.put(0x0C9F, Phoneme.ಟ);   // ಟ  ṭa
        KANNADA_TO_PHONEME.put(0x0CA0, Phoneme.ಠ);   // ಠ  ṭha
        KANNADA_TO_PHONEME.put(0x0CA1, Phoneme.ಡ);   // ಡ  ḍa
        KANNADA_TO_PHONEME.put(0x0CA2, Phoneme.ಢ);   // ಢ  ḍha
        KANNADA_TO_PHONEME.put(0x0CA3, Phoneme.ಣ);   // ಣ  ṇa

        KANNADA_TO_PHONEME.put(0x0CA4, Phoneme.ತ);   // ತ  ta
        KANNADA_TO_PHONEME.put(0x0CA5, Phoneme.ಥ);   // ಥ  tha
        KANNADA_TO_PHONEME.put(0x0CA6, Phoneme.ದ);   // ದ  da
        KANNADA_TO_PHONEME.put(0x0CA7, Phoneme.ಧ);   // ಧ  dha
        KANNADA_TO_PHONEME.put(0x0CA8, Phoneme.ನ);   // ನ  na

        KANNADA_TO_PHONEME.put(0x0CAA, Phoneme.ಪ);   // ಪ  pa
        KANNADA_TO_PHONEME.put(0x0CAB, Phoneme.ಫ);   // ಫ  pha
        KANNADA_TO_PHONEME.put(0x0CAC, Phoneme.ಬ);   // ಬ  ba
        KANNADA_TO_PHONEME.put(0x0CAD, Phoneme.ಭ);   // ಭ  bha
        KANNADA_TO_PHONEME.put(0x0CAE, Phoneme.ಮ);   // ಮ  ma

        KANNADA_TO_PHONEME.put(0x0CAF, Phoneme.ಯ);   // ಯ  ya
        KANNADA_TO_PHONEME.put(0x0CB0, Phoneme.ರ);   // ರ  ra
        KANNADA_TO_PHONEME.put(0x0CB2, Phoneme.ಲ);   // ಲ  la
        KANNADA_TO_PHONEME.put(0x0CB3, Phoneme.ಳ);   // ಳ  ḷa
        KANNADA_TO_PHONEME.put(0x0CB5, Phoneme.ವ);   // ವ  va

        KANNADA_TO_PHONEME.put(0x0CB6, Phoneme.ಶ);   // ಶ  śa
        KANNADA_TO_PHONEME.put(0x0CB7, Phoneme.ಷ);   // ಷ  ṣa
        KANNADA_TO_PHONEME.put(0x0CB8, Phoneme.ಸ);   // ಸ  sa
        KANNADA_TO_PHONEME.put(0x0CB9, Phoneme.ಹ);   // ಹ  ha

        // VIRAMA
        KANNADA_TO_PHONEME.put(0x0CCD, Phoneme.VIRAMA); // ್
    }

    // Output: Hindi Unicode (Devanagari)
    static final Map<Phoneme, String> PHONEME_TO_HINDI;

    static {
        // EnumMap keeps entries in Phoneme declaration order and rejects null keys.
        PHONEME_TO_HINDI = new EnumMap<>(Phoneme.class);

        // Initial Vowels
        PHONEME_TO_HINDI.put(Phoneme.ಅ,   "\u0905");  // अ
        PHONEME_TO_HINDI.put(Phoneme.ಆ,   "\u0906");  // आ
        PHONEME_TO_HINDI.put(Phoneme.ಇ,   "\u0907");  // इ
        PHONEME_TO_HINDI.put(Phoneme.ಈ,   "\u0908");  // ई
        PHONEME_TO_HINDI.put(Phoneme.ಉ,   "\u0909");  // उ
        PHONEME_TO_HINDI.put(Phoneme.ಊ,   "\u090A");  // ऊ
        PHONEME_TO_HINDI.put(Phoneme.ಋ,   "\u090B");  // ऋ
        PHONEME_TO_HINDI.put(Phoneme.ಌ,   "\u090C");  // ऌ
        PHONEME_TO_HINDI.put(Phoneme.ಎ,   "\u090E");  // ऎ
        PHONEME_TO_HINDI.put(Phoneme.ಏ,   "\u090F");  // ए
        PHONEME_TO_HINDI.put(Phoneme.ಐ,   "\u0910");  // ऐ
        PHONEME_TO_HINDI.put(Phoneme.ಒ,   "\u0912");  // ऒ
        PHONEME_TO_HINDI.put(Phoneme.ಓ,   "\u0913");  // ओ
        PHONEME_TO_HINDI.put(Phoneme.ಔ,   "\u0914");  // औ

        // Consonants (with inherent 'a' vowel)
        PHONEME_TO_HINDI.put(Phoneme.ಕ,   "\u0915");  // क
        PHONEME_TO_HINDI.put(Phoneme.ಖ,   "\u0916");  // ख
        PHONEME_TO_HINDI.put(Phoneme.ಗ,   "\u0917");  // ग
        PHONEME_TO_HINDI.put(Phoneme.ಘ,   "\u0918");  // घ
        PHONEME_TO_HINDI.put(Phoneme.ಙ,   "\u0919");  // ङ

        PHONEME_TO_HINDI.put(Phoneme.ಚ,   "\u091A");  // च
        PHONEME_TO_HINDI.put(Phoneme.ಛ,   "\u091B");  // छ
        PHONEME_TO_HINDI.put(Phoneme.ಜ,   "\u091C");  // ज
        PHONEME_TO_HINDI.put(Phoneme.ಝ,   "\u091D");  // झ
        PHONEME_TO_HINDI.put(Phoneme.ಞ,   "\u091E");  // ञ

        PHONEME_TO_HINDI.put(Phoneme.ಟ,   "\u091F");  // ट
        PHONEME_TO_HINDI.put(Phoneme.ಠ,   "\u0920");  // ठ
        PHONEME_TO_HINDI.put(Phoneme.ಡ,   "\u0921");  // ड
        PHONEME_TO_HINDI.put(Phoneme.ಢ,   "\u0922");  // ढ
        PHONEME_TO_HINDI.put(Phoneme.ಣ,   "\u0923");  // ण

        PHONEME_TO_HINDI.put(Phoneme.ತ,   "\u0924");  // त
        PHONEME_TO_HINDI.put(Phoneme.ಥ,   "\u0925");  // थ
        PHONEME_TO_HINDI.put(Phoneme.ದ,   "\u0926");  // द
        PHONEME_TO_HINDI.put(Phoneme.ಧ,   "\u0927");  // ध
        PHONEME_TO_HINDI.put(Phoneme.ನ,   "\u0928");  // न

        PHONEME_TO_HINDI.put(Phoneme.ಪ,   "\u092A");  // प
        PHONEME_TO_HINDI.put(Phoneme.ಫ,   "\u092B");  // फ
        PHONEME_TO_HINDI.put(Phoneme.ಬ,   "\u092C");  // ब
        PHONEME_TO_HINDI.put(Phoneme.ಭ,   "\u092D");  // भ
        PHONEME_TO_HINDI.put(Phoneme.ಮ,   "\u092E");  // म

        PHONEME_TO_HINDI.put(Phoneme.ಯ,   "\u092F");  // य
        PHONEME_TO_HINDI.put(Phoneme.ರ,   "\u0930");  // र
        PHONEME_TO_HINDI.put(Phoneme.ಲ,   "\u0932");  // ल
        PHONEME_TO_HINDI.put(Phoneme.ಳ,   "\u0933");  // ळ
        PHONEME_TO_HINDI.put(Phoneme.ವ,   "\u0935");  // व

        PHONEME_TO_HINDI.put(Phoneme.ಶ,   "\u0936");  // श
        PHONEME_TO_HINDI.put(Phoneme.ಷ,   "\u0937");  // ष
        PHONEME_TO_HINDI.put(Phoneme.ಸ,   "\u0938");  // स
        PHONEME_TO_HINDI.put(Phoneme.ಹ,   "\u0939");  // ह

        // Virama (halant) — explicit
        PHONEME_TO_HINDI.put(Phoneme.VIRAMA,    "\u094D");    // ्

        // Marks and long vowels that had no Devanagari text
        PHONEME_TO_HINDI.put(Phoneme.ಅಂ,  "\u0902");  // ं
        PHONEME_TO_HINDI.put(Phoneme.ಅಃ,  "\u0903");  // ः
        PHONEME_TO_HINDI.put(Phoneme.ೠ,   "\u0960");  // ॠ
        PHONEME_TO_HINDI.put(Phoneme.ೡ,   "\u0961");  // ॡ
    }

    // Dependent vowel signs (ಾ … ೌ) map straight to their Devanagari signs
    static final Map<Integer, String> VOWEL_SIGN_TO_HINDI = Map.ofEntries(
        Map.entry(0x0CBE, "\u093E"), Map.entry(0x0CBF, "\u093F"), Map.entry(0x0CC0, "\u0940"),
        Map.entry(0x0CC1, "\u0941"), Map.entry(0x0CC2, "\u0942"), Map.entry(0x0CC3, "\u0943"),
        Map.entry(0x0CC4, "\u0944"), Map.entry(0x0CC6, "\u0946"), Map.entry(0x0CC7, "\u0947"),
        Map.entry(0x0CC8, "\u0948"), Map.entry(0x0CCA, "\u094A"), Map.entry(0x0CCB, "\u094B"),
        Map.entry(0x0CCC, "\u094C"));

    // === FST-like transliteration ===
    public String transliterateKannadaToHindi(String input) {
        StringBuilder output = new StringBuilder();
        // State only records how the previous mapped letter left the output; unmapped characters
        // never change it.
        State state = State.START;

        // Iterating code points keeps each lookup an int, matching the Integer keys of
        // KANNADA_TO_PHONEME; a char would box to Character and never match.
        for (int cp : input.codePoints().toArray()) {
            String sign = VOWEL_SIGN_TO_HINDI.get(cp);
            if (sign != null) {
                // A vowel sign closes the consonant before it.
                output.append(sign);
                state = State.START;
                continue;
            }
            Phoneme current = KANNADA_TO_PHONEME.get(cp);
            // Null for every code point outside the map, such as spaces, digits, punctuation and
            // Latin letters.
            if (current == null) {
                // appendCodePoint writes characters beyond the basic plane as their full surrogate
                // pair, so they pass through unchanged.
                output.appendCodePoint(cp); // Pass through unmapped characters
                continue;
            }

            switch (state) {
                case START -> {
                    output.append(PHONEME_TO_HINDI.get(current));
                    // Only consonants move to CONSONANT; vowels, marks and a leading virama leave
                    // the state at START.
                    state = isConsonant(current) ? State.CONSONANT : State.START;
                }
                case CONSONANT -> {
                    // A virama after a consonant emits the halant and moves to VIRAMA, so the next
                    // consonant forms a Devanagari conjunct, e.g. ಕ್ಕ becomes क्क.
                    if(current == Phoneme.VIRAMA) {
                        // Same text as PHONEME_TO_HINDI holds for VIRAMA.
                        output.append("\u094D");
                        state = State.VIRAMA;
                    } else {
                        // A second letter right after a consonant is emitted and the state drops
                        // to START. In ಕಗತ, ಗ returns to START and ತ is read from START again.
                        output.append(PHONEME_TO_HINDI.get(current));
                        state = State.START;
                    }
                }
                case VOWEL -> throw new UnsupportedOperationException("Unimplemented case: " + state);
                case VIRAMA -> {
                    // The letter after a virama is emitted as is, and the state returns to START
                    // whether or not it is a consonant.
                    output.append(PHONEME_TO_HINDI.get(current));
                    state = State.START;
                }
                default -> throw new IllegalArgumentException("Unexpected value: " + state);
            }
        }

        return output.toString();
    }

    /**
     * Cases fall through to one return true. Any phoneme not listed, including vowels, anusvara,
     * visarga and VIRAMA, gives false.
     */
    private boolean isConsonant(Phoneme phoneme)
    {
        switch (phoneme) {
            case ಕ:
            case ಖ:
            case ಗ:
            case ಘ:
                
            case ಚ:
            case ಛ:
            case ಜ:
            case ಝ:
            case ಞ:
                
            case ಟ:
            case ಠ:
            case ಡ:
            case ಢ:
            case ಣ:
                
            case ತ:
            case ಥ:
            case ದ:
            case ಧ:
            case ನ:
                
            case ಪ:
            case ಫ:
            case ಬ:
            case ಭ:
            case ಮ:
                
            case ಯ:
            case ರ:
            case ಲ:
            case ವ:
                
            case ಶ:
            case ಷ:
            case ಸ:
            case ಹ:
            
            case ಳ:

                return true;    

            default:
                return false;
        }
    }

    // === Main method for quick testing ===
    public static void main(String[] args) {
        FSTTransliterator t = new FSTTransliterator();

        // Each consonant maps one to one, so this prints कगतदमर.
        System.out.println(t.transliterateKannadaToHindi("ಕಗತದಮರ"));
        // Vowel signs too: ರಾಮ prints राम.
        System.out.println(t.transliterateKannadaToHindi(args.length > 0 ? String.join(" ", args) : "ರಾಮ"));
    }
}
