package utilities.converter;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Table mapping Nudi font glyph sequences to Unicode Kannada (U+0C80…).
 *
 * <p>Several distinct Nudi sequences map to the same Unicode consonant; they coexist
 * in the table as long as their expansions are identical.</p>
 */
public final class NudiMapping {

  static final String AA = "\u0CBE";
  static final String I = "\u0CBF";
  static final String II = "\u0CC0";
  static final String U = "\u0CC1";
  static final String UU = "\u0CC2";
  static final String VR = "\u0CC3";
  static final String E = "\u0CC6";
  static final String EE = "\u0CC7";
  static final String AI_ = "\u0CC8";
  static final String O = "\u0CCA";
  static final String OO = "\u0CCB";
  static final String AU = "\u0CCC";
  static final String HALANT = "\u0CCD";
  static final String ANUSVARA = "\u0C82";
  static final String VISARGA = "\u0C83";

  /** What kind of input a {@link Glyph} represents. */
  public enum Kind {
    /** A consonant, optionally carrying a fused vowel sign. */
    CONSONANT,
    /** An independent vowel. */
    VOWEL,
    /** A vowel sign (matra). */
    VOWEL_SIGN,
    /** Nudi's {@code Æ}/{@code Ç} glyphs. */
    U_OR_O,
    /** Nudi's {@code Ã}: a length mark. */
    LENGTH,
    /** Nudi's {@code Ê} glyph. */
    AI,
    /** Nudi's {@code ï}: a virama. */
    VIRAMA,
    /** A subscript (ottu) consonant. */
    OTTU,
    /** Nudi's {@code ð} / {@code ò} / {@code ô} / {@code õ} glyphs: a reph. */
    REPH,
    /** Nudi's {@code A} ({@code ಂ}). */
    ANUSVARA,
    /** Nudi's {@code B} ({@code ಃ}). */
    VISARGA,
    /** Nudi's {@code ó} / {@code û} glyphs: a nukta ({@code ಼}). */
    NUKTA,
    /** Glyphs that produce no output. */
    IGNORE,
    /** {@code ö}/{@code ÷}: spacers. */
    SPACER
  }

  /**
   * One Nudi glyph's expansion: its {@link Kind}, the Unicode text it stands for, and an
   * optional vowel sign fused into the glyph.
   */
  public static final class Glyph {
    private final Kind kind;
    private final String text;
    private final String sign;

    /**
     * A null sign means no vowel sign is fused into the glyph.
     */
    Glyph(Kind kind, String text, String sign) {
      this.kind = kind;
      this.text = text;
      this.sign = sign;
    }

    static Glyph of(Kind kind, String text) {
      return new Glyph(kind, text, null);
    }

    public Kind kind() {
      return kind;
    }

    public String text() {
      return text;
    }

    public String sign() {
      return sign;
    }

    @Override
    public boolean equals(Object o) {
      // A null or non-Glyph argument fails the pattern match and yields false.
      if (!(o instanceof Glyph g)) return false;
      // Sign is compared with Objects.equals because it is null for glyphs without a fused vowel
      // sign. put's conflict check relies on this value equality.
      return kind == g.kind && Objects.equals(text, g.text) && Objects.equals(sign, g.sign);
    }

    @Override
    public int hashCode() {
      // Kept consistent with equals over the same three fields.
      return Objects.hash(kind, text, sign);
    }
  }

  private static final Map<String, Glyph> TABLE = new HashMap<>();
  /**
   * Stays 1 if no key is longer, so callers reading it never get 0.
   */
  private static int maxKeyLength = 1;

  static {
    // ---- Independent vowels ---------------------------------------------------
    put("C", Glyph.of(Kind.VOWEL, "ಅ"));
    put("D", Glyph.of(Kind.VOWEL, "ಆ"));
    put("E", Glyph.of(Kind.VOWEL, "ಇ"));
    put("F", Glyph.of(Kind.VOWEL, "ಈ"));
    put("G", Glyph.of(Kind.VOWEL, "ಉ"));
    put("H", Glyph.of(Kind.VOWEL, "ಊ"));
    put("IÄ", Glyph.of(Kind.VOWEL, "ಋ"));
    put("J", Glyph.of(Kind.VOWEL, "ಎ"));
    put("K", Glyph.of(Kind.VOWEL, "ಏ"));
    put("L", Glyph.of(Kind.VOWEL, "ಐ"));
    put("M", Glyph.of(Kind.VOWEL, "ಒ"));
    put("N", Glyph.of(Kind.VOWEL, "ಓ"));
    put("O", Glyph.of(Kind.VOWEL, "ಔ"));

    // ---- Consonants: main glyph byte(s) and any alternative byte(s) each one has.
    cons("ಕ", "P", "PÀ", "Q");
    cons("ಖ", "S", "R", "T");
    cons("ಗ", "U", "UÀ", "V");
    cons("ಘ", "W", "WÀ", "X");
    cons("ಙ", "Y", "Y", null);
    cons("ಚ", "Z", "ZÀ", "a");
    cons("ಛ", "b", "bÀ", "c");
    cons("ಜ", "e", "d", "f");
    // ಝ has no single-key spelling; all three of its keys are multi-character.
    cons("ಝ", "gÀhi", "gÀhÄ", "jhÄ");
    // Distinct key from the ಝ spellings above, so it adds an entry rather than replacing one.
    consWithSign("gÉhÄ", "ಝ", "ೆ");
    consWithSign("gÉhÆ", "ಝ", "\u0CCA");
    cons("ಞ", "k", "k", null);
    cons("ಟ", "m", "l", "n");
    cons("ಠ", "o", "oÀ", "p");
    cons("ಡ", "q", "qÀ", "r");
    cons("ಢ", "qs", "qsÀ", "rü");
    cons("ಣ", "u", "t", null);
    cons("ತ", "v", "vÀ", "w");
    cons("ಥ", "x", "xÀ", "y");
    cons("ದ", "z", "zÀ", "¢");
    cons("ಧ", "zs", "zsÀ", "¢ü");
    cons("ನ", "£", "£À", "¤");
    cons("ಪ", "¥", "¥À", "¦");
    cons("ಫ", "¥s", "¥sÀ", "¦ü");
    cons("ಬ", "¨", "§", "©");
    cons("ಭ", "¨s", "¨sÀ", "©ü");
    cons("ಮ", "ªÀi", "ªÀÄ", "«Ä");
    consWithSign("ªÉÄ", "ಮ", "ೆ");
    consWithSign("ªÉÆ", "ಮ", "\u0CCA");
    cons("ಯ", "AiÀi", "AiÀÄ", "¬Ä");
    consWithSign("AiÉÄ", "ಯ", "ೆ");
    consWithSign("AiÉÆ", "ಯ", "\u0CCA");
    cons("ರ", "g", "gÀ", "j");
    cons("ಲ", "¯", "®", "°");
    cons("ವ", "ª", "ªÀ", "«");
    cons("ಶ", "±", "±À", "²");
    cons("ಷ", "µ", "µÀ", "¶");
    cons("ಸ", "¸", "¸À", "¹");
    cons("ಹ", "º", "ºÀ", "»");
    cons("ಳ", "¼", "¼À", "½");
    cons("ಱ", "¾", "¾À", null);
    cons("ೞ", "¿", "¿À", null);

    // ---- Pure sign tokens (never pushed as letters of their own).
    put("À", Glyph.of(Kind.IGNORE, ""));
    put("Á", Glyph.of(Kind.VOWEL_SIGN, "ಾ"));
    put("Â", Glyph.of(Kind.VOWEL_SIGN, "ಿ"));
    put("Ä", Glyph.of(Kind.VOWEL_SIGN, "ು"));
    // Maps to the same sign as "Ä". Separate keys may share an expansion.
    put("Å", Glyph.of(Kind.VOWEL_SIGN, "ು"));
    put("Æ", Glyph.of(Kind.U_OR_O, ""));
    put("Ç", Glyph.of(Kind.U_OR_O, ""));
    put("È", Glyph.of(Kind.VOWEL_SIGN, "ೃ"));
    // Second key for the same sign as "È".
    put("ø", Glyph.of(Kind.VOWEL_SIGN, "ೃ"));
    put("ó", Glyph.of(Kind.NUKTA, "಼"));
    put("û", Glyph.of(Kind.NUKTA, "಼"));
    put("É", Glyph.of(Kind.VOWEL_SIGN, "ೆ"));
    put("Ê", Glyph.of(Kind.AI, ""));
    put("Ë", Glyph.of(Kind.VOWEL_SIGN, "ೌ"));
    put("Ã", Glyph.of(Kind.LENGTH, ""));
    put("ï", Glyph.of(Kind.VIRAMA, ""));

    // Anusvara and visarga.
    put("A", Glyph.of(Kind.ANUSVARA, "ಂ"));
    put("B", Glyph.of(Kind.VISARGA, "ಃ"));

    // ---- ottu glyphs.
    for (String[] e : new String[][] {
      {"Ì", "ಕ"}, {"Í", "ಖ"}, {"Î", "ಗ"}, {"Ï", "ಘ"}, {"Ñ", "ಚ"}, {"Ò", "ಛ"}, {"Ó", "ಜ"},
      {"Ô", "ಝ"}, {"Õ", "ಞ"}, {"Ö", "ಟ"}, {"×", "ಠ"}, {"Ø", "ಡ"}, {"Ù", "ಢ"}, {"Ú", "ಣ"},
      {"Û", "ತ"}, {"Ü", "ಥ"}, {"Ý", "ದ"}, {"Þ", "ಧ"}, {"ß", "ನ"}, {"à", "ಪ"}, {"á", "ಫ"},
      {"â", "ಬ"}, {"ã", "ಭ"}, {"ä", "ಮ"}, {"å", "ಯ"}, {"æ", "ರ"}, {"ç", "ರ"}, {"è", "ಲ"},
      {"é", "ವ"}, {"ê", "ಶ"}, {"ë", "ಷ"}, {"ì", "ಸ"}, {"í", "ಹ"}, {"î", "ಳ"},
      {"Ð", "ಙ"}, {"ù", "ಱ"}, {"ú", "ೞ"},
    }) {
      put(e[0], Glyph.of(Kind.OTTU, e[1]));
    }

    // ---- ð, ò, ô, õ: reph forms.
    put("ð", Glyph.of(Kind.REPH, "ರ"));
    put("ò", Glyph.of(Kind.REPH, "ರ"));
    put("ô", Glyph.of(Kind.REPH, "ರ"));
    put("õ", Glyph.of(Kind.REPH, "ರ"));

    // ---- Spacers.
    put("ö", Glyph.of(Kind.SPACER, ""));
    put("÷", Glyph.of(Kind.SPACER, ""));
  }

  private static void put(String nudiGlyph, Glyph g) {
    // Re-registering a key is allowed only with an equal Glyph. cons("ಙ", "Y", "Y", null) puts "Y"
    // twice and passes. A differing glyph throws during class initialization, so the class fails
    // to load.
    Glyph old = TABLE.put(nudiGlyph, g);
    if (old != null && !old.equals(g)) {
      throw new IllegalStateException("Conflicting mapping for '" + nudiGlyph + "'");
    }
    // Runs only after the conflict check, so a rejected key never widens the limit. With "gÀhi"
    // registered, the result is at least 4.
    maxKeyLength = Math.max(maxKeyLength, nudiGlyph.length());
  }

  /**
   * Registers a consonant's main spelling, its alternative spelling, and (when non-null)
   * a spelling that carries the I vowel sign fused into the glyph.
   */
  private static void cons(String unicode, String main, String altB, String altC) {
    put(main, new Glyph(Kind.CONSONANT, unicode, null));
    put(altB, new Glyph(Kind.CONSONANT, unicode, null));
    if (altC != null) {
      put(altC, new Glyph(Kind.CONSONANT, unicode, "ಿ"));
    }
  }

  /** Registers a consonant spelling that carries the given vowel sign fused into the glyph. */
  private static void consWithSign(String nudiGlyph, String unicode, String sign) {
    put(nudiGlyph, new Glyph(Kind.CONSONANT, unicode, sign));
  }

  private NudiMapping() {}

  /**
   * Returns a read-only view of the live table. Writes through it throw
   * UnsupportedOperationException.
   */
  public static Map<String, Glyph> table() {
    return Collections.unmodifiableMap(TABLE);
  }

  public static int maxKeyLength() {
    return maxKeyLength;
  }
}
