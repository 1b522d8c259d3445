package gui.toolBars;

import gui.FontCheck;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;

public final class ToolbarFactory {
	
	private ToolbarFactory() {
	}
	
	/**
	 * Patterns only accumulate, duplicates included, and clearFontFilter is the only way to empty
	 * them.
	 */
	private static final List<Pattern> HIDDEN_FONTS = new ArrayList<>();

	// Optional extra gate (null = no extra filter). Composes with HIDDEN_FONTS.
	private static Predicate<String> fontFilter = null;

	public static synchronized void hideFonts(String... namesOrPatterns) {
		if (namesOrPatterns == null) {
			return;
		}
		for (String n : namesOrPatterns) {
			if (n == null || n.trim().isEmpty()) {
				continue;
			}
			FontCheck.keepFonts(n);
			// Convert a glob-ish pattern to a regex (* and ?), else literal.
			StringBuilder re = new StringBuilder();
			// '*' becomes ".*", '?' becomes '.', and every other character is quoted. The whole
			// name must match, ignoring case, so "Noto*" hides "Noto Sans" but not "My Noto".
			for (char ch : n.trim().toCharArray()) {
				if (ch == '*') {
					re.append(".*");
				} else if (ch == '?') {
					re.append('.');
				} else {
					re.append(Pattern.quote(String.valueOf(ch)));
				}
			}
			HIDDEN_FONTS.add(
				Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
	}

	// One name or pattern per line; blank lines and '#' comments are skipped.
	public static int hideFontsFromFile(File file) throws IOException {
		List<String> names = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			// A byte order mark is dropped wherever it occurs in a line, not only at the start of
			// the file.
			String t = line.replace("\uFEFF", "").trim();
			if (!t.isEmpty() && !t.startsWith("#")) {
				names.add(t);
			}
		}
		hideFonts(names.toArray(new String[0]));
		// Counts the accepted lines, duplicates included, so an empty file returns 0.
		return names.size();
	}

	public static synchronized void setFontFilter(Predicate<String> keep) {
		fontFilter = keep;
	}

	/**
	 * Resets all listing state, not only the predicate: hidden and always-listed patterns are
	 * cleared and legacy skipping is turned back on.
	 */
	public static synchronized void clearFontFilter() {
		HIDDEN_FONTS.clear();
		ALWAYS_LISTED.clear();
		skipLegacyFonts = true;
		fontFilter = null;
	}

	public static synchronized boolean isFontListed(String family) {
		if (family == null) {
			return false;
		}
		// A hidden pattern decides the result before the filter is asked.
		for (Pattern p : HIDDEN_FONTS) {
			if (p.matcher(family).matches()) {
				return false;
			}
		}
		return fontFilter == null || fontFilter.test(family);
	}

	private static boolean skipLegacyFonts = true;
	private static final List<Pattern> ALWAYS_LISTED = new ArrayList<>();

	public static synchronized void setSkipLegacyFonts(boolean skip) {
		skipLegacyFonts = skip;
	}

	public static synchronized void alwaysListFonts(String... namesOrPatterns) {
		if (namesOrPatterns == null) {
			return;
		}
		for (String n : namesOrPatterns) {
			if (n == null || n.trim().isEmpty()) {
				continue;
			}
			StringBuilder re = new StringBuilder();
			for (char ch : n.trim().toCharArray()) {
				if (ch == '*') {
					re.append(".*");
				} else if (ch == '?') {
					re.append('.');
				} else {
					re.append(Pattern.quote(String.valueOf(ch)));
				}
			}
			ALWAYS_LISTED
				.add(Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
		}
	}

	private static synchronized boolean isAlwaysListed(String family) {
		if (FontCheck.isKnownSymbolFont(family)) {
			return true; // symbol/specialty face, never treated as legacy
		}
		for (Pattern p : ALWAYS_LISTED) {
			if (p.matcher(family).matches()) {
				return true;
			}
		}
		return false;
	}
	public static String[] availableFontFamilies() {
		
		String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment()
			.getAvailableFontFamilyNames();
		List<String> kept = new ArrayList<>(all.length);

		boolean skip;
		// Only this flag is read under the lock here. The checks below take the lock separately
		// for each family, so changes made during the loop may apply to only part of the list.
		synchronized (ToolbarFactory.class) {
			skip = skipLegacyFonts;
		}
		Set<String> legacy = skip
			? new HashSet<>(FontCheck.legacyFamilies(all))
			: Collections.<String> emptySet();
		for (String f : all) {
			// never drop an "always listed" font even if it's classified legacy/old encoding
			if (isFontListed(f) && (!legacy.contains(f) || isAlwaysListed(f))) {
				kept.add(f);
			}
		}
		return kept.toArray(new String[0]);
	}

	public static List<String> legacyFontFamilies() {
		List<String> out = new ArrayList<>();
		// This list ignores skipLegacyFonts and hidden patterns.
		for (String f : FontCheck
			.legacyFamilies(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames())) {
			// don't report always-listed fonts as "legacy".
			if (!isAlwaysListed(f)) {
				out.add(f);
			}
		}
		return out;
	}

}
