package utilities.converter;

import gui.KavanaTextPane;

import java.nio.charset.Charset;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

/**
 * Converts Nudi ASCII (Kannada keyboard layout) text to Unicode. Returns a
 * string, or a string plus a per-character origin map for editor integration.
 *
 * The algorithm greedy-matches the longest Nudi key at each position (see
 * NudiMapping), accumulating glyphs into "syllable" groups that are emitted in
 * Unicode order: [reph 0CB0 0CCD] base [nukta] [ottu...] [virama | vowel sign]
 * [anusvara/visarga].
 */
public class NudiConverter {

	public static final String ZWNJ = "\u200C";
	public static final String ZWJ = "\u200D";

	private final Map<String, NudiMapping.Glyph> table = NudiMapping.table();
	private final int maxKey = NudiMapping.maxKeyLength();
	private boolean preserveExplicitHalant = true;
	private boolean kannadaDigits = false;
	private final Map<String, Integer> warnings = new TreeMap<>();

	private StringBuilder out;
	private int[] origins;
	private Syllable cur;

	public NudiConverter preserveExplicitHalant(boolean on) {
		this.preserveExplicitHalant = on;
		return this;
	}

	/** If true, straight digits are output as Kannada digits U+0CE6..U+0CEF. */
	public NudiConverter kannadaDigits(boolean on) {
		this.kannadaDigits = on;
		return this;
	}

	public Map<String, Integer> lastWarnings() {
		// A copy, so callers cannot change the converter's counts.
		return new TreeMap<>(warnings);
	}

	/**
	 * Converts the Nudi ASCII text of a KavanaTextPane to Unicode, asking the
	 * user where needed, and reports the result in a dialog.
	 */
	public static void convertNudiToUnicode(KavanaTextPane editor) {
		final String title = "ASCII to Unicode";
		NudiDocumentConverter nudi = new NudiDocumentConverter(editor);
		int read = 0;
		int written = 0;
		int addr = 0;
		int latin = 0;
		int ats = 0;
		Map<String, Integer> unmapped = new TreeMap<>();

		boolean hadSelection = editor.hasSelection();
		boolean oneWord = nudi.isSingleWordSelected();

		// 1) Strict pass.
		NudiDocumentConverter.Result r = nudi.convert(true);
		// The non-strict pass is offered only when the strict pass read nothing inside a
		// multi-word selection.
		if (r.charactersRead == 0 && hadSelection && !oneWord) {
			// Nothing converted inside a multi-word selection: ask before a non-strict pass.
			String info = (r.latinWordsLeft > 0
					? "ಆಯ್ಕೆಯಲ್ಲಿ ಕೇವಲ ಸಾಮಾನ್ಯ ಲ್ಯಾಟಿನ್ ಅಕ್ಷರಗಳ ಪದಗಳು ಮಾತ್ರ ಇವೆ.\n"
					: "ಆಯ್ಕೆಯಲ್ಲಿ ASCII ರೂಪದ ಕನ್ನಡ ಅಕ್ಷರಗಳಿವೆ.\n")
					+ "ಬದಲಾಯಿಸಬೇಕೇ";
			int ans = JOptionPane.showConfirmDialog(null, info,
					title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (ans == JOptionPane.YES_OPTION) {
				r = nudi.convert(false);
			}
		}
		read += r.charactersRead;
		written += r.charactersWritten;
		addr = addr + r.addressesLeft;
		latin = latin + r.latinWordsLeft;
		ats += r.atSignsMarked;
		r.unmapped.forEach((k, v) -> unmapped.merge(k, v, Integer::sum));

		// 2) Content heuristic: offer the words that look like Nudi ASCII.
		NudiDocumentConverter.Scan scan = nudi.scanByContent();
		if (scan.words > 0) {
			StringBuilder q = new StringBuilder(read > 0
					? "ASCII ರೂಪದ ಅಕ್ಷರಗಳನ್ನು ಬದಲಾಯಿಸಲಾಗಿದೆ."
					: "ASCII ರೂಪದ ಕನ್ನಡ ಅಕ್ಷರಗಳಿವೆ");
			int ans = JOptionPane.showConfirmDialog(null, q.toString(), title,
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			if (ans == JOptionPane.YES_OPTION) {
				NudiDocumentConverter.Result r2 = nudi.convertByContent();
				read += r2.charactersRead;
				written += r2.charactersWritten;
				addr = addr + r2.addressesLeft;
				latin = latin + r2.latinWordsLeft;
				ats += r2.atSignsMarked;
				r2.unmapped.forEach((k, v) -> unmapped.merge(k, v, Integer::sum));
			}
		}

		StringBuilder left = new StringBuilder();

		if (read == 0) {
			JOptionPane.showMessageDialog(null,
					(left.length() > 0
							? "ಪರಿವರ್ತನೆ ಸಾಧ್ಯವಿಲ್ಲ."
							: "ASCII ರೂಪದ ಕನ್ನಡ ಅಕ್ಷರಗಳಿಲ್ಲ.\nಪರಿವರ್ತಿಸಲು ಆಯ್ಕೆ ಮಾಡಿ."),
					title, JOptionPane.INFORMATION_MESSAGE);
			return;
		}

		StringBuilder msg = new StringBuilder(read + " ನ್ನು "
				+ written + "ಕ್ಕೆ ಪರಿವರ್ತಿಸಿದೆ (font: " + nudi.getTargetFont() + ").");
		msg.append("\nಹೀಂದಿನ ಸ್ಥಿತಿಗೆ ಮರಳಲು ರದ್ದು ಆಯ್ಕೆಯನ್ನು ಮಾಡಿ.");
		if (!unmapped.isEmpty()) {
			msg.append("\n\nಪರಿವರ್ತಿಸದ ಸಾಧ್ಯವಾಗದ ಅಕ್ಷರಗಳನ್ನು ಹಾಗೇ ಬಿಡಲಾಗಿದೆ:");
			for (Map.Entry<String, Integer> en : unmapped.entrySet()) {
				msg.append("\n  '").append(en.getKey())
						.append("'  U+").append(String.format("%04X", (int) en.getKey().charAt(0)))
						.append("  x ").append(en.getValue());
			}
		}
		JOptionPane.showMessageDialog(null, msg.toString(), title,
				unmapped.isEmpty() ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
	}

	public String convert(String input) {
		return convertWithOrigins(input).text;
	}

	public Result convertWithOrigins(String input) {
		// Warnings cover only the latest call.
		warnings.clear();
		out = new StringBuilder(input.length() * 2);
		// Sized for the usual case of at most two output chars per input char; emit() doubles the
		// array when output grows past it.
		origins = new int[Math.max(16, input.length() * 2)];
		cur = null;

		// Each char is replaced by exactly one char, so indices into s still match the input.
		String s = normalizeInput(input);

		// NFC-compose a character followed by combining marks (U+0300..U+036F) into a
		// single Latin-1 character, keeping the origin map pointed at the first
		// consumed source character.
		int[] map = null;
		int marks = 0;
		for (int k = 1; k < s.length(); k++) {
			if (s.charAt(k) >= 0x0300 && s.charAt(k) <= 0x036F) marks++;
		}
		if (marks > 0) {
			StringBuilder sb = new StringBuilder(s.length());
			int[] m = new int[s.length()];
			for (int i = 0; i < s.length();) {
				int j = i + 1;
				while (j < s.length() && s.charAt(j) >= 0x0300 && s.charAt(j) <= 0x036F) j++;
				char put = s.charAt(i);
				int next = i + 1;
				if (j > i + 1) {
					String comp = Normalizer.normalize(
							s.substring(i, j), Normalizer.Form.NFC);
					// Only a single composed char up to U+00FF is taken, since the table is keyed
					// on Latin-1 text; otherwise the base stays and each mark is handled alone on
					// later steps.
					if (comp.length() == 1 && comp.charAt(0) <= 0xFF) {
						put = comp.charAt(0);
						next = j;
					}
				}
				m[sb.length()] = i;
				sb.append(put);
				i = next;
			}
			s = sb.toString();
			map = m;
		}

		int i = 0;
		while (i < s.length()) {
			NudiMapping.Glyph g = null;
			int len = Math.min(maxKey, s.length() - i);
			// Longest match first: tries maxKey chars down to 1, so a multi-char key wins over its
			// own prefix.
			for (; len > 0; len--) {
				g = table.get(s.substring(i, i + len));
				if (g != null) break;
			}
			if (g == null) {
				passThrough(s.charAt(i), i);
				i++;
			} else {
				apply(g, s.substring(i, i + len), i);
				i += len;
			}
		}
		flush();
		// Trimmed to the output length; the array grows only by doubling, so it is usually longer.
		int[] o = Arrays.copyOf(origins, out.length());
		if (map != null) {
			for (int k = 0; k < o.length; k++) o[k] = map[o[k]];
		}
		return new Result(out.toString(), o);
	}

	// --- output emission -----------------------------------------------------

	private void emit(CharSequence text, int origin) {
		for (int k = 0; k < text.length(); k++) {
			if (out.length() >= origins.length) {
				origins = Arrays.copyOf(origins, origins.length * 2);
			}
			origins[out.length()] = origin;
			out.append(text.charAt(k));
		}
	}

	// --- syllable assembly ---------------------------------------------------

	private void apply(NudiMapping.Glyph g, String raw, int at) {
		switch (g.kind()) {
			case CONSONANT:
				// a consonant following an explicit halant is kept apart with ZWNJ
				boolean joinHalant = cur != null && cur.consonant && cur.endsWithHalant();
				flush();
				if (joinHalant && preserveExplicitHalant) {
					emit(ZWNJ, at);
				}
				cur = new Syllable(g.text(), true, g.sign(), at);
				break;
			case VOWEL:
				flush();
				cur = new Syllable(g.text(), false, null, at);
				break;
			case VOWEL_SIGN:
				// Without an open consonant syllable the key is counted as a warning and dropped.
				if (!consonantOpen(raw)) return;
				if (cur.sign != null) {
					warn(raw); // e.g. two vowels typed after one consonant
				}
				cur.sign = g.text();
				break;
			case U_OR_O:
				if (!consonantOpen(raw)) return;
				// Turns e-sign U+0CC6 into o-sign U+0CCA, or puts U+0CC2 on a consonant with no
				// sign; any other sign is left as is.
				if ("\u0cc6".equals(cur.sign)) {
					cur.sign = "\u0cca";
				} else if (cur.sign == null) {
					cur.sign = "\u0cc2";
				} else {
					warn(raw);
				}
				break;
			case LENGTH:
				if (!consonantOpen(raw)) return;
				// Lengthens an existing sign: U+0CBF to U+0CC0, U+0CC6 to U+0CC7, U+0CCA to
				// U+0CCB.
				if ("\u0cbf".equals(cur.sign)) {
					cur.sign = "\u0cc0";
				} else if ("\u0cc6".equals(cur.sign)) {
					cur.sign = "\u0cc7";
				} else if ("\u0cca".equals(cur.sign)) {
					cur.sign = "\u0ccb";
				} else {
					warn(raw);
				}
				break;
			case AI:
				if (!consonantOpen(raw)) return;
				if ("\u0cc6".equals(cur.sign)) {
					cur.sign = "\u0cc8";
				} else {
					warn(raw);
				}
				break;
			case VIRAMA:
				if (!consonantOpen(raw)) return;
				cur.virama = true;
				break;
			case OTTU:
				if (!consonantOpen(raw)) return;
				cur.ottus.append(NudiMapping.HALANT).append(g.text());
				break;
			case REPH:
				if (!consonantOpen(raw)) return;
				cur.reph = true;
				break;
			case ANUSVARA:
			case VISARGA:
				// Attaches to any open syllable, including an independent vowel; with none open it
				// is emitted at once.
				if (cur != null) {
					cur.marks.append(g.text());
				} else {
					emit(g.text(), at);
				}
				break;
			case NUKTA:
				if (!consonantOpen(raw)) return;
				cur.nukta = true;
				break;
			case SPACER:
				// Dropped with no warning inside a consonant syllable.
				if (cur != null && cur.consonant) {
					// ignored inside an open consonant syllable
				} else {
					flush();
					emit(raw, at); // otherwise kept as typed
				}
				break;
		}
	}

	private boolean consonantOpen(String raw) {
		if (cur == null || !cur.consonant) {
			warn(raw);
			return false;
		}
		return true;
	}

	private void flush() {
		if (cur != null) {
			// Every char of a rendered syllable shares the origin of its first source char.
			emit(cur.render(), cur.start);
			cur = null;
		}
	}

	private void passThrough(char c, int at) {
		flush();
		if (kannadaDigits && c >= '0' && c <= '9') {
			// For example '3' becomes U+0CE9.
			emit(String.valueOf((char) (0x0CE6 + (c - '0'))), at);
			return;
		}
		// Not a Nudi key and not Kannada Unicode: letters and non-ASCII characters
		// are reported as unmapped.
		boolean alreadyKannada = (c >= 0x0C80 && c <= 0x0CFF) || c == 0x200C || c == 0x200D;
		// ASCII digits, punctuation and whitespace pass silently; Kannada, ZWNJ and ZWJ pass
		// without a warning.
		if (!alreadyKannada && (c >= 0x80 || Character.isLetter(c))) {
			warn(String.valueOf(c));
		}
		emit(String.valueOf(c), at);
	}

	private void warn(String raw) {
		warnings.merge(raw, 1, Integer::sum);
	}

	/**
	 * Replaces the Greek mu (U+03BC) with the micro sign (U+00B5) and, if C1
	 * control characters (U+0080..U+009F) occur, reinterprets each of them as a
	 * windows-1252 byte.
	 */
	private static String normalizeInput(String s) {
		if (s.indexOf('\u03bc') >= 0) {
			s = s.replace('\u03bc', '\u00b5');
		}
		boolean hasC1 = false;
		for (int i = 0; i < s.length() && !hasC1; i++) {
			char c = s.charAt(i);
			hasC1 = c >= 0x80 && c <= 0x9F;
		}
		if (!hasC1) return s;
		Charset cp1252 = Charset.forName("windows-1252");
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 0x80 && c <= 0x9F) {
				sb.append(new String(new byte[] {(byte) c}, cp1252));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// --- accumulation ---------------------------------------------------------

	private static final class Syllable {
		final String base;
		final boolean consonant;
		final int start;
		boolean reph;
		final StringBuilder ottus = new StringBuilder();
		String sign;
		boolean virama;
		boolean nukta;
		final StringBuilder marks = new StringBuilder();

		Syllable(String base, boolean consonant, String sign, int start) {
			this.base = base;
			this.consonant = consonant;
			this.sign = sign;
			this.start = start;
		}

		String render() {
			StringBuilder sb = new StringBuilder();
			if (reph) sb.append("\u0cb0\u0ccd"); // Unicode canonical placement: before base
			sb.append(base);
			if (nukta) sb.append('\u0CBC');
			// A ra base with ottus (and no reph) gets a ZWJ so it does not render as a reph.
			if (!reph && ottus.length() > 0 && "\u0cb0".equals(base)) {
				sb.append(ZWJ);
			}
			sb.append(ottus);
			// A virama hides any vowel sign that was also typed.
			if (virama) {
				sb.append(NudiMapping.HALANT);
			} else if (sign != null) {
				sb.append(sign);
			}
			sb.append(marks);
			return sb.toString();
		}

		boolean endsWithHalant() {
			// an explicit virama with nothing after it
			return virama && marks.length() == 0;
		}
	}

	public static final class Result {
		public final String text;
		public final int[] origins; // per output char: index of the source char in the input

		Result(String text, int[] origins) {
			this.text = text;
			this.origins = origins;
		}
	}
}
