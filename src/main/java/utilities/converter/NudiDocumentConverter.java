package utilities.converter;

import commons.FontSettings;

import gui.KavanaTextPane;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Converts Nudi ASCII Kannada in the editor (the selection, or the whole document when nothing is
 * selected) to Unicode in place, word by word, as one undoable edit. Each converted character keeps
 * the style of the Nudi character it came from, set in a Unicode Kannada font.
 */
public class NudiDocumentConverter {

	/** Nudi's ASCII-glyph fonts ("Nudi 01 e", "Nudi 05 e k", …), not its Unicode ones. */
	private static final Pattern NUDI_FONT = Pattern.compile("(?i)nudi(?!.*(uni|parijatha)).*");
	private static final Pattern ADDRESS = Pattern.compile("(?i)([a-z][a-z0-9+.-]*://\\S+|www\\.\\S+|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+)");
	private static final Pattern LATIN_WORD = Pattern.compile("[A-Za-z]+[A-Za-z'’-]*[.,;:!?)]*");
	private static final Color AT_SIGN_MARK = Color.ORANGE;

	private final KavanaTextPane editor;

	public static class Result {
		public int charactersRead;
		public int charactersWritten;
		public int addressesLeft;
		public int latinWordsLeft;
		public int atSignsMarked;
		public Map<String, Integer> unmapped = new TreeMap<>();
	}

	public static class Scan {
		public int words;
	}

	public NudiDocumentConverter(KavanaTextPane editor) {
		this.editor = editor;
	}

	public String getTargetFont() {
		return FontSettings.defaultFontName;
	}

	public boolean isSingleWordSelected() {
		String s = editor.getSelectedText();
		return s != null && !s.isBlank() && !s.strip().matches("(?s).*\\s.*");
	}

	/**
	 * Strict: only words set in a Nudi font. Otherwise every word in the range but addresses.
	 */
	public Result convert(boolean strict) {
		return convertWords(w -> !strict || inNudiFont(w[0], w[1]));
	}

	/** Counts the words that look like Nudi ASCII by their characters (Latin-1 glyphs such as À £ ª). */
	public Scan scanByContent() {
		Scan scan = new Scan();
		String text = editor.getPlainText();
		for (int[] w : words()) {
			if (looksNudi(text.substring(w[0], w[1]))) scan.words++;
		}
		return scan;
	}

	public Result convertByContent() {
		String text = editor.getPlainText();
		return convertWords(w -> looksNudi(text.substring(w[0], w[1])));
	}

	static boolean looksNudi(String word) {
		if (ADDRESS.matcher(word).matches()) return false;
		int glyphs = 0;
		for (char c : word.toCharArray()) {
			if (c >= 0x0C80 && c <= 0x0CFF) return false;
			if (c >= 0xA1 && c <= 0xFF) glyphs++;
		}
		return glyphs > 0 && glyphs * 3 >= word.length();
	}

	private boolean inNudiFont(int from, int to) {
		for (int i = from; i < to; i++) {
			String family = editor.getStyleAt(i).fontFamily;
			if (family == null || !NUDI_FONT.matcher(family).matches()) return false;
		}
		return true;
	}

	/** [start, end) of each whitespace-separated word in the selection, or in the whole text. */
	private List<int[]> words() {
		String text = editor.getPlainText();
		int from = editor.hasSelection() ? editor.getSelectionStartOffset() : 0;
		int to = editor.hasSelection() ? editor.getSelectionEndOffset() : text.length();
		List<int[]> words = new ArrayList<>();
		int i = from;
		while (i < to) {
			while (i < to && Character.isWhitespace(text.charAt(i))) i++;
			int start = i;
			while (i < to && !Character.isWhitespace(text.charAt(i))) i++;
			if (i > start) words.add(new int[] { start, i });
		}
		return words;
	}

	private Result convertWords(Predicate<int[]> take) {
		Result result = new Result();
		String text = editor.getPlainText();
		List<int[]> words = words();
		List<int[]> marks = new ArrayList<>();
		boolean begun = false;
		try {
			// right to left, so the offsets of the words still to come stay valid
			for (int k = words.size() - 1; k >= 0; k--) {
				int[] w = words.get(k);
				String word = text.substring(w[0], w[1]);
				if (word.chars().allMatch(c -> c >= 0x0C80 && c <= 0x0CFF || !Character.isLetter(c) && c < 0x80 && c != '@')) {
					continue; // already Kannada, or only digits and punctuation
				}
				if (ADDRESS.matcher(word).matches()) {
					result.addressesLeft++;
					continue;
				}
				if (!take.test(w)) {
					if (LATIN_WORD.matcher(word).matches()) result.latinWordsLeft++;
					continue;
				}
				NudiConverter converter = new NudiConverter();
				NudiConverter.Result r = converter.convertWithOrigins(word);
				converter.lastWarnings().forEach((key, n) -> result.unmapped.merge(key, n, Integer::sum));
				if (!begun) {
					editor.beginCompoundEdit();
					begun = true;
				}
				replaceKeepingStyles(w[0], word, r);
				result.charactersRead += word.length();
				result.charactersWritten += r.text.length();
				// marks already found lie to the right and move with the change in length
				for (int[] m : marks) {
					m[0] += r.text.length() - word.length();
					m[1] += r.text.length() - word.length();
				}
				// an '@' left in converted text is not a Nudi key: mark it for the user to check
				for (int i = r.text.indexOf('@'); i >= 0; i = r.text.indexOf('@', i + 1)) {
					marks.add(new int[] { w[0] + i, w[0] + i + 1 });
				}
			}
		} finally {
			if (begun) editor.endCompoundEdit();
		}
		for (int[] m : marks) {
			editor.addSearchHighlight(m[0], m[1], AT_SIGN_MARK);
		}
		result.atSignsMarked = marks.size();
		return result;
	}

	/** Replaces the word at start by the converted text, each run in the style of its source chars. */
	private void replaceKeepingStyles(int start, String word, NudiConverter.Result r) {
		List<KavanaTextPane.StyleInfo> styles = new ArrayList<>();
		for (int i = 0; i < word.length(); i++) {
			styles.add(editor.getStyleAt(start + i));
		}
		editor.removeText(start, word.length());
		int at = start;
		int i = 0;
		while (i < r.text.length()) {
			KavanaTextPane.StyleInfo s = styles.get(Math.min(r.origins[i], styles.size() - 1));
			int j = i + 1;
			while (j < r.text.length() && sameStyle(styles.get(Math.min(r.origins[j], styles.size() - 1)), s)) j++;
			KavanaTextPane.StyleInfo target = new KavanaTextPane.StyleInfo(s.bold, s.italic, s.underline, s.strikethrough,
					s.superscript, s.subscript, s.color, s.highlight, getTargetFont(), s.fontSize);
			editor.insertTextAt(at, r.text.substring(i, j), target);
			at += j - i;
			i = j;
		}
	}

	private static boolean sameStyle(KavanaTextPane.StyleInfo a, KavanaTextPane.StyleInfo b) {
		return a.bold == b.bold && a.italic == b.italic && a.underline == b.underline && a.strikethrough == b.strikethrough
				&& a.superscript == b.superscript && a.subscript == b.subscript && Objects.equals(a.color, b.color)
				&& Objects.equals(a.highlight, b.highlight) && Objects.equals(a.fontFamily, b.fontFamily) && a.fontSize == b.fontSize;
	}
}
