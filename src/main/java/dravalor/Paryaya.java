/*
 * Holds one shared table of synonyms and antonyms and uses it to offer word-replacement submenus
 * in a KavanaTextPane's context menu. Text enters through load(File), then load(InputStream), then
 * load(Reader), then parseLine, which calls addSynonyms, addAntonyms or link. Each word is stored
 * under a normalized key from key(), with its trimmed NFC form kept for display. install registers
 * a contributor whose menuItems trims the clicked text to its word core and builds capped
 * submenus; replace writes the chosen entry in the original word's case. Public methods lock the
 * instance, and menu building copies the state under that lock before creating Swing items.
 */
package dravalor;

import gui.KavanaTextPane;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class Paryaya {

	/**
	 * Maps each headword key to its related words, keyed by their own normalized key with the
	 * display form as value; insertion order is the order the menu shows.
	 */
	private final Map<String, LinkedHashMap<String, String>> synonyms = new HashMap<>();
	private final Map<String, LinkedHashMap<String, String>> antonyms = new HashMap<>();

	/**
	 * Read at each link call, so changing it only affects pairs added afterwards.
	 */
	private boolean symmetric = true;
	private int maxItems = 40;
	private boolean selectReplacement = true;

	private String synonymsLabel = "\u0CB8\u0CAE\u0CA8\u0CBE\u0CB0\u0CCD\u0CA5\u0C95";
	private String antonymsLabel = "\u0CB5\u0CBF\u0CB0\u0CC1\u0CA6\u0CCD\u0CA7\u0CBE\u0CB0\u0CCD\u0CA5\u0C95";

	/**
	 * Counts non-blank, non-comment lines parseLine could not use; reset by clear and carried over
	 * by replaceContent.
	 */
	private int skippedLines;

	/**
	 * Identity map, so panes that compare equal still get separate contributors; the stored lambda
	 * is what uninstall must pass back to remove it.
	 */
	private final Map<KavanaTextPane, KavanaTextPane.ContextMenuContributor> installed = new IdentityHashMap<>();

	/**
	 * Keyed by a lowercased language tag such as "kn-in" or a bare language such as "kn"; each
	 * value is {synonyms label, antonyms label}.
	 */
	private final Map<String, String[]> labelsByLocale = new HashMap<>();
	private Locale locale;

	/**
	 * JVM class initialization creates the instance once, on the first getInstance call, without
	 * explicit locking.
	 */
	private static final class Holder {
		static final Paryaya INSTANCE = new Paryaya();
	}

	public static Paryaya getInstance() {
		return Holder.INSTANCE;
	}

	public synchronized Paryaya setSymmetric(boolean symmetric) {
		this.symmetric = symmetric;
		return this;
	}

	public synchronized Paryaya setMaxItems(int n) {
		// Values below 1 become 1, so a submenu always shows at least one entry.
		this.maxItems = Math.max(1, n);
		return this;
	}

	public synchronized Paryaya setSelectReplacement(boolean b) {
		this.selectReplacement = b;
		return this;
	}

	public synchronized Paryaya setLabels(String synonymsLabel, String antonymsLabel) {
		if (synonymsLabel != null && !synonymsLabel.isEmpty())
			this.synonymsLabel = synonymsLabel;
		if (antonymsLabel != null && !antonymsLabel.isEmpty())
			this.antonymsLabel = antonymsLabel;
		return this;
	}

	public synchronized Paryaya clear() {
		synonyms.clear();
		antonyms.clear();
		skippedLines = 0;
		return this;
	}

	/**
	 * Deep-copies other's maps while holding other's lock, then swaps them in under this lock, so
	 * later edits to either instance do not show in the other.
	 */
	public synchronized Paryaya replaceContent(Paryaya other) {
		if (other == this)
			return this;
		final Map<String, LinkedHashMap<String, String>> syn;
		final Map<String, LinkedHashMap<String, String>> ant;
		final int skipped;
		synchronized (other) {
			syn = copyOf(other.synonyms);
			ant = copyOf(other.antonyms);
			skipped = other.skippedLines;
		}
		synonyms.clear();
		synonyms.putAll(syn);
		antonyms.clear();
		antonyms.putAll(ant);
		skippedLines = skipped;
		return this;
	}

	private static Map<String, LinkedHashMap<String, String>> copyOf(
			Map<String, LinkedHashMap<String, String>> m) {
		Map<String, LinkedHashMap<String, String>> out = new HashMap<>();
		for (Map.Entry<String, LinkedHashMap<String, String>> e : m.entrySet())
			out.put(e.getKey(), new LinkedHashMap<>(e.getValue()));
		return out;
	}

	public synchronized boolean isSymmetric() {
		return symmetric;
	}

	
	/**
	 * Ignored unless locale and both labels are present and non-empty, so no half-filled entry is
	 * stored.
	 */
	public synchronized Paryaya setLabels(Locale forLocale, String synonymsLabel, String antonymsLabel) {
		if (forLocale != null && synonymsLabel != null && !synonymsLabel.isEmpty()
				&& antonymsLabel != null && !antonymsLabel.isEmpty())
			labelsByLocale.put(forLocale.toLanguageTag().toLowerCase(Locale.ROOT),
					new String[] { synonymsLabel, antonymsLabel });
		return this;
	}

	
	public synchronized Paryaya setLocale(Locale locale) {
		this.locale = locale;
		return this;
	}

	public synchronized Locale getLocale() {
		return locale;
	}

	
	/**
	 * Only called with the lock held. Locale kn-IN tries "kn-in", then "kn"; with no match or no
	 * locale, the labels from the two-string setLabels are used.
	 */
	private String[] currentLabels() {
		if (locale != null) {
			String tag = locale.toLanguageTag().toLowerCase(Locale.ROOT);
			String[] l = labelsByLocale.get(tag);
			if (l == null)
				l = labelsByLocale.get(locale.getLanguage().toLowerCase(Locale.ROOT));
			if (l != null)
				return l;
		}
		return new String[] { synonymsLabel, antonymsLabel };
	}

	public synchronized int getSkippedLines() {
		return skippedLines;
	}

	

	public Paryaya load(File file) throws IOException {
		try (InputStream in = Files.newInputStream(file.toPath())) {
			// The try block closes the stream that load(InputStream) leaves open.
			return load(in);
		}
	}

	
	public Paryaya load(InputStream in) throws IOException {
		// Always decodes as UTF-8, whatever the platform default.
		return load(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	
	/**
	 * Lines are added to existing content, so call clear first to replace it. The whole read runs
	 * under one lock, and only the first line has a leading byte-order mark stripped.
	 */
	public synchronized Paryaya load(Reader reader) throws IOException {
		BufferedReader br = (reader instanceof BufferedReader) ? (BufferedReader) reader
				: new BufferedReader(reader);
		String line;
		boolean first = true;
		while ((line = br.readLine()) != null) {
			if (first) {
				first = false;
				if (!line.isEmpty() && line.charAt(0) == '\uFEFF')
					line = line.substring(1);
			}
			parseLine(line);
		}
		return this;
	}


	/**
	 * Links every ordered pair: {a,b,c} makes six link calls (a-b, a-c, b-a, ...), so the result
	 * does not depend on the symmetric flag.
	 */
	public synchronized Paryaya addSynonyms(String... words) {
		for (int i = 0; i < words.length; i++)
			for (int j = 0; j < words.length; j++)
				if (i != j)
					link(synonyms, words[i], words[j]);
		return this;
	}

	/**
	 * Cross product only: each left word is linked to every right word, but words on the same side
	 * are not linked to each other.
	 */
	public synchronized Paryaya addAntonyms(String[] left, String[] right) {
		for (String a : left)
			for (String b : right)
				link(antonyms, a, b);
		return this;
	}

	/**
	 * Drops pairs whose keys are empty or equal, such as "Big" and "big!". putIfAbsent keeps the
	 * first display form seen for a key.
	 */
	private void link(Map<String, LinkedHashMap<String, String>> map, String a, String b) {
		String ka = key(a), kb = key(b);
		if (ka.isEmpty() || kb.isEmpty() || ka.equals(kb))
			return;
		map.computeIfAbsent(ka, k -> new LinkedHashMap<>()).putIfAbsent(kb, display(b));
		if (symmetric)
			map.computeIfAbsent(kb, k -> new LinkedHashMap<>()).putIfAbsent(ka, display(a));
	}

	/**
	 * Accepts "syn:" / "ant:" prefixed lines, or CSV/TSV rows of
	 * headword, synonyms[, antonyms].
	 */
	private void parseLine(String raw) {
		String line = raw.trim();
		if (line.isEmpty() || line.startsWith("#") || line.startsWith("//"))
			return;

		// The prefix is matched in lowercase, but body is cut from the original line, so the words
		// keep their case.
		String lower = line.toLowerCase(Locale.ROOT);
		String body = null;
		boolean isSyn = false, isAnt = false;
		for (String p : new String[] { "synonyms:", "synonym:", "syn:" })
			if (lower.startsWith(p)) {
				isSyn = true;
				body = line.substring(p.length());
				break;
			}
		if (!isSyn)
			for (String p : new String[] { "antonyms:", "antonym:", "ant:" })
				if (lower.startsWith(p)) {
					isAnt = true;
					body = line.substring(p.length());
					break;
				}

		if (isSyn) {
			// Commas, semicolons and bars all separate words here: "syn: big, large | huge" gives
			// three mutual synonyms.
			List<String> words = splitWords(body, true);
			if (words.size() >= 2)
				addSynonyms(words.toArray(new String[0]));
			else
				skippedLines++;
			return;
		}
		if (isAnt) {
			// The first bar separates the two sides: "ant: hot, warm | cold" links hot and warm to
			// cold. A later bar stays inside a right-side word.
			int bar = body.indexOf('|');
			if (bar < 0) {
				skippedLines++;
				return;
			}
			List<String> left = splitWords(body.substring(0, bar), false);
			List<String> right = splitWords(body.substring(bar + 1), false);
			if (left.isEmpty() || right.isEmpty())
				skippedLines++;
			else
				addAntonyms(left.toArray(new String[0]), right.toArray(new String[0]));
			return;
		}

		// Any tab makes the whole row tab-separated. Only tab-separated cells may then use commas
		// inside a cell list.
		char delim = (line.indexOf('\t') >= 0) ? '\t' : ',';
		List<String> cells = splitCsv(line, delim);
		// Accepts headword,synonyms[,antonyms]: "big,large;huge,small" gives cells [big,
		// large;huge, small].
		if (cells.size() < 2 || cells.size() > 3) {
			skippedLines++;
			return;
		}
		String head = cells.get(0).trim();
		if (head.isEmpty()) {
			skippedLines++;
			return;
		}
		// A header row is ignored without counting as skipped.
		if (head.equalsIgnoreCase("word") || head.equalsIgnoreCase("headword"))
			return;
		// Tracks whether a cell produced any word, not whether link stored it, so a row whose
		// words all match the headword is still not counted as skipped.
		boolean any = false;
		for (String s : splitCell(cells.get(1), (delim == '\t'))) {
			link(synonyms, head, s);
			any = true;
		}
		if (cells.size() == 3)
			for (String a : splitCell(cells.get(2), (delim == '\t'))) {
				link(antonyms, head, a);
				any = true;
			}
		if (!any)
			skippedLines++;
	}

	private static List<String> splitWords(String s, boolean barToo) {
		List<String> out = new ArrayList<>();
		for (String w : s.split(barToo ? "[,;|]" : "[,;]")) {
			w = w.trim();
			if (!w.isEmpty())
				out.add(w);
		}
		return out;
	}

	
	private static List<String> splitCell(String cell, boolean commaToo) {
		List<String> out = new ArrayList<>();
		for (String w : cell.split(commaToo ? "[;|,]" : "[;|]")) {
			w = w.trim();
			if (!w.isEmpty())
				out.add(w);
		}
		return out;
	}

	
	/**
	 * A quote toggles quoting, a doubled quote inside quotes is a literal quote, and delimiters
	 * inside quotes do not split. Quotes are dropped and cells are not trimmed: a,"b,c",d gives
	 * [a, b,c, d]. The result always has at least one cell.
	 */
	static List<String> splitCsv(String line, char delim) {
		List<String> cells = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c == '"') {
					if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
						cur.append('"');
						i++;
					} else {
						quoted = false;
					}
				} else {
					cur.append(c);
				}
			} else {
				if (c == '"') quoted = true;
				else if (c == delim) {
					cells.add(cur.toString()); cur.setLength(0);
				} else {
					cur.append(c);
				}
			}
		}
		cells.add(cur.toString());
		return cells;
	}


	/**
	 * Returns a new list in insertion order, or an empty list for null or unknown words.
	 */
	public synchronized List<String> synonymsOf(String word) {
		return lookup(synonyms, word);
	}

	public synchronized List<String> antonymsOf(String word) {
		return lookup(antonyms, word);
	}

	public synchronized boolean knows(String word) {
		return !lookup(synonyms, word).isEmpty() || !lookup(antonyms, word).isEmpty();
	}

	/**
	 * Counts distinct keys across both maps; with symmetric linking this includes every related
	 * word.
	 */
	public synchronized int size() {
		Set<String> all = new HashSet<>(synonyms.keySet());
		all.addAll(antonyms.keySet());
		return all.size();
	}

	public synchronized boolean isEmpty() {
		return synonyms.isEmpty() && antonyms.isEmpty();
	}

	/**
	 * Passing the word through key lets "Big," find the entry stored for "big".
	 */
	private List<String> lookup(Map<String, LinkedHashMap<String, String>> map, String word) {
		if (word == null)
			return Collections.emptyList();
		LinkedHashMap<String, String> m = map.get(key(word));
		return (m == null) ? Collections.<String>emptyList() : new ArrayList<>(m.values());
	}

	/**
	 * Combining marks and ZWNJ/ZWJ count as word characters, so trimming keeps vowel signs and
	 * joiners at a word's edges.
	 */
	private static boolean isWordChar(char c) {
		if (Character.isLetterOrDigit(c))
			return true;
		int t = Character.getType(c);
		return t == Character.NON_SPACING_MARK || t == Character.COMBINING_SPACING_MARK
				|| t == Character.ENCLOSING_MARK || c == 0x200C || c == 0x200D;
	}


	/**
	 * Returns a half-open {start, end} span after trimming non-word characters: "(word)." gives
	 * {1,5}. All-punctuation input gives start == end.
	 */
	static int[] core(String s) {
		int a = 0, b = s.length();
		while (a < b && !isWordChar(s.charAt(a)))
			a++;
		while (b > a && !isWordChar(s.charAt(b - 1)))
			b--;
		return new int[] { a, b };
	}

	private static String display(String s) {
		return Normalizer.normalize(s.trim(), Normalizer.Form.NFC);
	}

	/**
	 * Trims to the core, applies NFC, removes joiners, lowercases and collapses whitespace runs: "
	 * Ice  Cream! " becomes "ice cream". Inner punctuation stays.
	 */
	static String key(String s) {
		if (s == null)
			return "";
		int[] c = core(s);
		String t = Normalizer.normalize(s.substring(c[0], c[1]), Normalizer.Form.NFC)
				.replace("\u200C", "").replace("\u200D", "");
		return t.toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
	}


	/**
	 * Only the original's letters decide. With no letters or a lowercase first letter, replacement
	 * is unchanged. Two or more letters, all upper, give all upper ("NASA"). Otherwise only the
	 * first code point is title-cased, so "Big" turns "large" into "Large" and "A" does not force
	 * full uppercase.
	 */
	public static String matchCase(String original, String replacement) {
		if (original == null || replacement == null || replacement.isEmpty())
			return replacement;
		int letters = 0, upper = 0;
		boolean firstSeen = false, firstUpper = false;
		int i = 0;
		while (i < original.length()) {
			int cp = original.codePointAt(i);
			i += Character.charCount(cp);
			if (!Character.isLetter(cp))
				continue;
			letters++;
			boolean up = Character.isUpperCase(cp) || Character.isTitleCase(cp);
			if (!firstSeen) {
				firstSeen = true;
				firstUpper = up;
			}
			if (up)
				upper++;
		}
		if (letters == 0 || !firstUpper)
			return replacement;
		if (letters >= 2 && upper == letters)
			return replacement.toUpperCase(Locale.ROOT);
		int cp = replacement.codePointAt(0);
		return new String(Character.toChars(Character.toTitleCase(cp)))
				+ replacement.substring(Character.charCount(cp));
	}


	public synchronized void install(KavanaTextPane canvas) {
		// Installing the same pane twice has no further effect.
		if (installed.containsKey(canvas))
			return;
		KavanaTextPane.ContextMenuContributor c = (start, end, text) -> menuItems(canvas, start, end, text);
		installed.put(canvas, c);
		canvas.addContextMenuContributor(c);
	}

	public synchronized void uninstall(KavanaTextPane canvas) {
		KavanaTextPane.ContextMenuContributor c = installed.remove(canvas);
		if (c != null)
			canvas.removeContextMenuContributor(c);
	}

	private List<JMenuItem> menuItems(KavanaTextPane canvas, int start, int end, String text) {
		// text is taken to begin at offset start, so the core span is shifted by start to give
		// pane offsets.
		int[] c = core(text);
		if (c[1] <= c[0]) return null;
		String word = text.substring(c[0], c[1]);
		int from = start + c[0], to = start + c[1];
		List<String> syn, ant;
		int max;
		String synLabel, antLabel;
		// Lookups, cap and labels are read under one lock so the menu reflects a single state;
		// Swing items are built outside it.
		synchronized (this) {
			syn = lookup(synonyms, word);
			ant = lookup(antonyms, word);
			max = maxItems;
			String[] labels = currentLabels();
			synLabel = labels[0];
			antLabel = labels[1];
		}
		List<JMenuItem> out = new ArrayList<>();
		if (!syn.isEmpty()) out.add(submenu(canvas, synLabel, syn, max, word, from, to));
		if (!ant.isEmpty()) out.add(submenu(canvas, antLabel, ant, max, word, from, to));
		// Returns null, not an empty list, when the text has no word core or no entries.
		return out.isEmpty() ? null : out;
	}

	private JMenu submenu(KavanaTextPane canvas, String label, List<String> entries, int max,
			String word, int from, int to) {
		JMenu menu = new JMenu(label);
		// Shows only the first max entries, in stored order.
		for (String entry : entries.subList(0, Math.min(max, entries.size()))) {
			JMenuItem item = new JMenuItem(entry);
			item.addActionListener(e -> replace(canvas, from, to, word, entry));
			menu.add(item);
		}
		return menu;
	}

	void replace(KavanaTextPane canvas, int from, int to, String word, String entry) {
		String text = matchCase(word, entry);
		canvas.replaceText(from, to, text);
		boolean select;
		synchronized (this) {
			select = selectReplacement;
		}
		if (select)
			canvas.setSelection(from, from + text.length());
	}
}
