/*
 * Checks Kannada sentences in the editor for grammatical consistency and underlines each sentence
 * whose report carries a non-zero error code. processVakya splits every paragraph in the
 * selection, or in the whole document, into sentences and hands them to AnalysePara, which runs
 * analyseVakya on each one. analyseVakya tokenizes the sentence, merges titles, suffixes and
 * repeated words, and classifies each word with vakyaVibhajane. It then maps the results to a role
 * list with get_ಪದ_ಸ್ವರೂಪ, resolves ambiguous ಕರ್ತೃಪದ/ಕರ್ಮಪದ roles, and derives a sentence form
 * and an error code. The lakshana list and the role list are kept index-aligned, because every
 * later step looks up one list by a position found in the other.
 */
package dravalor;

import commons.Custom;

import gui.KavanaTextPane;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import melnonex.FindText;
import melnonex.Marker_Kaagunita;

public class Vakya {

	HashMap<String, String> _hmap_ನಾಮ_ವಿಶ್ಲೇಷಣೆ;

	/**
	 * Titles serve two purposes. processVakya refuses to split a sentence right after one, and
	 * analyseVakya merges one with the word that follows it. A fresh array is built on each call.
	 */
	private String[] getListTitles() {
		String[] ListTitles = { "\u200bಶ್ರೀ", "ಶ್ರೀಯುತ", "ಶ್ರೀಮಾನ್", "ಶ್ರೀಮತಿ", "ಕು.", "ಹ.", "ಕುಂ.", "ಶೋ.", "ಚಿ.", "ರಾ.", "ಸೌ.",
				"ಪ." };

		return ListTitles;
	}

	/**
	 * A token matching one of these is merged with the preceding word into a single entry in
	 * analyseVakya.
	 */
	private String[] getSuffix() {
		String[] ListSuffix = { "ಗೌಡ", "ಪಾಟೀಲ್", "ಪಾಟೀಲ", "ಪಟೇಲ್", "ಪಟೇಲ", "ರಾವ್", "ರಾಯ" };

		return ListSuffix;
	}

	/**
	 * All work runs between setBusy(true) and setBusy(false). An exception from AnalysePara is
	 * caught per paragraph, so the loop goes on and the busy flag is still cleared.
	 */
	public void processVakya() {

		KavanaTextPane editor = KavanaTextPane.getInstance();

		String[] ListTitles = getListTitles();
		String abbreviations = "";
		// Each title becomes a negative lookbehind placed in front of the split pattern. A split
		// point is rejected when the text just before it is a word boundary, then the title, then
		// an optional dot.
		for (int i = 0; i < ListTitles.length; i++) {
			abbreviations += "(?<!\\b" + ListTitles[i] + "\\.?)";
		}

		// Combine everything into one regex
		String sentenceEndRegex = abbreviations + "(?<=[.?!।])\\s+(?=\\S)";

		editor.setBusy(true);
		Marker_Kaagunita wrdunderliner = new Marker_Kaagunita();
		// removeUnderLines is called before any sentence of this run is underlined.
		wrdunderliner.removeUnderLines();

		KavanaTextPane.ParagraphInfo info;
		int startLine, endLine;
		
		// A selection is widened to whole paragraphs, from the one holding the selection start to
		// the one holding the selection end. Without a selection the range is paragraph 0 to
		// count-1.
		if (editor.hasSelection()) {
			// Settle the start and end line as the selected start and end
			startLine = editor.getParagraphAt(editor.getSelectionStartOffset()).lineIndex;
			endLine = editor.getParagraphAt(editor.getSelectionEndOffset()).lineIndex;
		} else {
			// Settle the start and end line as the begining and end
			startLine = 0;
			endLine = editor.getParagraphCount() - 1;
		}

		// The first lookup supplies the start offset of the first paragraph in the range.
		info = editor.getParagraphInfoByIndex(startLine);
		int offset = info.startOffset;
		for (int i = startLine; i <= endLine; i++) {
			// Each later lookup gets the offset one past the previous paragraph's end, so the loop
			// walks forward through consecutive paragraphs.
			info = editor.getParagraphInfoByIndex(i, offset);
			offset = info.endOffset + 1;

			String text = info.text;
			if (text == null)
				continue;
			if (!text.isEmpty()) {
				// split removes the whitespace between sentences and leaves each end mark with the
				// sentence before it. For example, "A. B?" becomes "A." and "B?".
				String[] sentences = text.split(sentenceEndRegex);
				try {
					// The report returned by AnalysePara is not used here. Only the underlining it
					// performs matters.
					AnalysePara(sentences, wrdunderliner);
				} catch (Exception ex) {
					System.out.print(String.format("Unable to evaluate the sentence %s error code G0001\n", sentences));
				}
			}
		}
		editor.setBusy(false);
	}

	/**
	 * The first line of each sentence's report is its error code. Any value other than "0"
	 * underlines that exact sentence text with a SENTENCE search. isSuccess is reset after every
	 * underline, so one failure never marks later sentences. The reports are joined in input order
	 * and returned.
	 */
	public String AnalysePara(String[] sentences, Marker_Kaagunita wrdunderliner) {
		String sentenceStr = "";
		String outsentenceStr = "";
		boolean isSuccess = true;
		String sentence;

		for (/* for each sentences */ String s : sentences) {

			sentence = s;
			sentenceStr = analyseVakya(sentence);
			outsentenceStr += sentenceStr;
			// analyseVakya always writes the error code before the first newline, so element 0 of
			// the split is that code.
			if (!sentenceStr.split("\n")[0].equals("0")) {
				isSuccess = false;
			}
			if (!isSuccess) {
				wrdunderliner.underlineSentence(sentence, FindText.SearchType.SENTENCE);
				isSuccess = true;
			}
		}

		return outsentenceStr;
	}

	/**
	 * Returns the error code, message, sentence form and comma-joined roles, one per line,
	 * followed by a blank line. Only when the code is 0 is the feature dump of every word
	 * appended.
	 */
	public String analyseVakya(String inputString) {
		String ಪದ = "", prevWord = "";
		HashMap<String, String> lakshana;
		Padagalu padagalu = new Padagalu();
		// ಲಕ್ಷಣ initializing.
		List<HashMap<String, String>> lakshanaList = new ArrayList<HashMap<String, String>>();

		Iterator<String> tokensIter = padagalu.itokenize(inputString);
		while (tokensIter.hasNext()) {
			ಪದ = tokensIter.next();

			// Removes !, ;, comma, dot and space from the token. A token left empty also clears
			// prevWord, so no joining happens across it.
			ಪದ = ಪದ.replaceAll("[!;,. ]", "");

			if (ಪದ.equals("")) {
				prevWord = ಪದ;
				continue;
			}

			// Check if x-x pattern

			if (prevWord.equals(ಪದ)) {
				// A word equal to the previous one replaces that entry and is analysed as the pair
				// "x x". If the previous entry is a ಕ್ರಿಯಾಪದ, the repeat is instead analysed on
				// its own. prevWord is non-empty only after an entry was added, so getLast has an
				// element here.
				if (!"ಕ್ರಿಯಾಪದ".equals(lakshanaList.getLast().get("ಸ್ವರೂಪ"))) {
					lakshanaList.removeLast();
					ಪದ = prevWord + " " + ಪದ;
				}
			}
			// Join a title with the following word
			else if (Custom.MatchString(getListTitles(), prevWord)) {
				// The title's own entry is dropped, and the title is re-analysed together with
				// this word as one entry.
				lakshanaList.removeLast();
				ಪದ = prevWord + " " + ಪದ;
			}
			// Join a surname suffix with the preceding word
			else if (!lakshanaList.isEmpty() && Custom.MatchString(getSuffix(), ಪದ)) {
				// The suffix is appended to prevWord, and the pair replaces the previous entry.
				// The isEmpty test keeps a suffix at the start of a sentence out of this branch.
				lakshanaList.removeLast();
				ಪದ = prevWord + " " + ಪದ;
			} else if (ಪದ.codePoints().anyMatch(Character::isDigit)
					|| ಪದ.codePoints().anyMatch(
							cp -> (Character.getType(cp) == Character.OTHER_PUNCTUATION
									|| Character.getType(cp) == Character.DASH_PUNCTUATION
									|| Character.getType(cp) == Character.END_PUNCTUATION
									|| Character.getType(cp) == Character.CONNECTOR_PUNCTUATION
									|| Character.getType(cp) == Character.CURRENCY_SYMBOL
									|| Character.getType(cp) == Character.FINAL_QUOTE_PUNCTUATION
									|| Character.getType(cp) == Character.INITIAL_QUOTE_PUNCTUATION
									|| Character.getType(cp) == Character.OTHER_SYMBOL
									|| Character.getType(cp) == Character.MATH_SYMBOL
									|| Character.getType(cp) == Character.MODIFIER_SYMBOL
									|| Character.getType(cp) == Character.START_PUNCTUATION))) {
				// Words with numbers or punctuation are not checked
				continue;
			}
			// A token containing a digit, punctuation or symbol skips this step without changing
			// prevWord. The words on either side of it can therefore still be joined.
			lakshana = vakyaVibhajane(ಪದ);
			lakshanaList.add(lakshana);

			// prevWord keeps the merged form. So "x x x" yields the entry "x x" followed by a
			// separate "x", because "x" no longer equals "x x".
			prevWord = ಪದ;
		}
		// ಪದ ಸ್ವರೂಪ
		ArrayList<String> svarupaList = get_ಪದ_ಸ್ವರೂಪ(lakshanaList);

		// Update ಕರ್ತೃಪದ ಮತ್ತು ಕರ್ಮಪದ in ಪದ ಸ್ವರೂಪ
		svarupaList = update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ(svarupaList, lakshanaList);

		//ವಾಕ್ಯ ಸ್ವರೂಪ
		String sentenceForm = get_ವಾಕ್ಯ_ಸ್ವರೂಪ(lakshanaList, svarupaList);
		// The order matters: roles first, then ambiguity resolution, then the sentence form, and
		// only then the code, which reads that form.
		int errorCode = get_Error_Code(lakshanaList, svarupaList, sentenceForm);
		String errorMessage = get_error_message(errorCode);

		String joined = String.join(",", svarupaList);
		if (errorCode == 0) {
			return errorCode + "\n" + errorMessage + "\n" + sentenceForm + "\n" + joined + "\n\n"
					+ Convert_HashMapToString(lakshanaList);
		} else {
			return errorCode + "\n" + errorMessage + "\n" + sentenceForm + "\n" + joined + "\n\n";
		}

	}

	/**
	 * Writes one "key<tab>: value" line per non-empty value. A key containing a space gets one tab
	 * and any other key gets two. Each map ends with "\n\n".
	 */
	public String Convert_HashMapToString(List<HashMap<String, String>> list) {
		StringBuilder buildString = new StringBuilder();

		for (HashMap<String, String> map : list) {
			for (String key : map.keySet()) {
				if (!map.get(key).equals("")) {
					if (key.contains(" ")) {
						buildString.append(String.format("%s\t: %s\n", key, map.get(key)));
					} else {
						buildString.append(String.format("%s\t\t: %s\n", key, map.get(key)));
					}
				}

			}

			buildString.append("\n\n");
		}

		return buildString.toString();
	}

	ArrayList<String> update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ(ArrayList<String> svarupaList,
			List<HashMap<String, String>> lakshanaList) {
		// *** Update ಕರ್ತೃಪದ ಮತ್ತು ಕರ್ಮಪದ from ಕರ್ತೃಪದ/ಕರ್ಮಪದ ***
		int indexOf = svarupaList.indexOf("ಕರ್ತೃಪದ/ಕರ್ಮಪದ");
		int kriyapadaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾಪದ");
		int kriyarthaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");

		if (indexOf != -1) {
			// With no verb of either kind, only word positions can decide. Otherwise the
			// verb-segment resolver is used. Both resolvers update the list passed in and return
			// it.
			if (kriyapadaCount == 0 && kriyarthaCount == 0) {
				svarupaList = update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ_ಅಕ್ರಿಯಾ(svarupaList, lakshanaList);
			}
			else{
				svarupaList = update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ_ಕ್ರಿಯಾ(svarupaList, lakshanaList);
			}
			
		}

		return svarupaList;
	}


/**
 * Resolves ambiguous roles in a sentence with no verb. For a single ambiguous word, get_ಪದ_ಲಕ್ಷಣ
 * receives no ಪ್ರಯೋಗ or ಅರ್ಥ. A ಕರ್ತ್ರರ್ಥ word therefore stays ambiguous, and a ಕರಣಾರ್ಥ word
 * becomes ಪ್ರೇರ್ಯಕರ್ತೃ only when the first ಕರ್ತೃಪದ lies before it and the first ಕರ್ಮಪದ after it.
 * Several ambiguous words go to resolve_ಪದ_ಲಕ್ಷಣ with indexFrom 0.
 */
private ArrayList<String> update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ_ಅಕ್ರಿಯಾ(ArrayList<String> svarupaList, List<HashMap<String, String>> lakshanaList) {
    int indexOf = svarupaList.indexOf("ಕರ್ತೃಪದ/ಕರ್ಮಪದ");

    int indexOfKriyaPada = 0;
    int indexOfKartruPada = 0;
    int indexOfKarmaPada = 0;
    int indexOfKriyaarthakaPada = 0;

    int totalkartuKarmaPadas = 0;		//count the कर्तृपद/कर्मपद whose position is to be determined.
    String karmaka = "";
    String Artha = "";
	int indexFrom = 0;

    if (indexOf != -1) {
		indexOfKriyaPada = svarupaList.indexOf("ಕ್ರಿಯಾಪದ");
		indexOfKartruPada = svarupaList.indexOf("ಕರ್ತೃಪದ");
		indexOfKarmaPada = svarupaList.indexOf("ಕರ್ಮಪದ");
		indexOfKriyaarthakaPada = svarupaList.indexOf("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
		// Check the number of ಕರ್ತೃಪದ ಕರ್ಮಪದ
		totalkartuKarmaPadas = countOccurrences(svarupaList, "ಕರ್ತೃಪದ/ಕರ್ಮಪದ");

		if (totalkartuKarmaPadas == 1) {
			String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
			karmaka = "";
			String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
			svarupaList.set(indexOf, lakshana);
		} else if (totalkartuKarmaPadas > 1) {
			// List the indexes of all the ಕರ್ತೃಪದ/ಕರ್ಮಪದ
			ArrayList<Integer> listIndexKartuKarmaPadas = findAllIndices(svarupaList, "ಕರ್ತೃಪದ/ಕರ್ಮಪದ");
			// List the indexes of all the ಕರ್ತೃಪದ
			ArrayList<Integer> listIndexKartruPadas = findAllIndices(svarupaList, "ಕರ್ತೃಪದ");
			// List the indexes of all the ಕರ್ಮಪದ
			ArrayList<Integer> listIndexKarmaPadas = findAllIndices(svarupaList, "ಕರ್ಮಪದ");

			int chk_pos = 0;

			// Words are resolved left to right, and a newly found ಕರ್ತೃಪದ guides the ones after
			// it. Example: ambiguous ಕರ್ತ್ರರ್ಥ at 0 and ಕರಣಾರ್ಥ at 2, with no other ಕರ್ತೃಪದ or
			// ಕರ್ಮಪದ. Position 0 becomes ಕರ್ತೃಪದ, since position 1 is neither. Position 2 then
			// sees that ಕರ್ತೃಪದ at 0 and no ಕರ್ಮಪದ, so it becomes ಕರ್ಮಪದ.
			for (int i = 0; i < listIndexKartuKarmaPadas.size(); i++) {
				chk_pos = listIndexKartuKarmaPadas.get(i);

				String word = lakshanaList.get(chk_pos).get("ಕಾರಕಾರ್ಥ");
				karmaka = "";

				// Set the ಲಕ್ಷಣ to the position
				String lakshana = resolve_ಪದ_ಲಕ್ಷಣ(word, chk_pos, indexOfKartruPada, indexOfKarmaPada,
						listIndexKartruPadas, listIndexKarmaPadas, indexFrom);

				if (lakshana.equals("ಕರ್ತೃಪದ")) {
					indexOfKartruPada = chk_pos;
				}

				// In case of ಪ್ರೇರ್ಯಕರ್ತೃ ಉದ್ಭವ
				if (lakshana.equals("ಪ್ರೇರ್ಯಕರ್ತೃ")) {
					// HashMap.replace changes ಅರ್ಥ only if the map already holds that key. The
					// edited map is the one printed later in the report.
					lakshanaList.get(chk_pos).replace("ಅರ್ಥ", "ಪ್ರೇರಣಾರ್ಥ");
				}

				svarupaList.set(chk_pos, lakshana);

			}
		return svarupaList;

		}
	}
    return svarupaList;
}


	/**
	 * Resolves ambiguous roles using verbs. The positions of ಕ್ರಿಯಾಪದ and ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ are
	 * merged and sorted, and the sentence is cut into segments that each hold exactly one of them.
	 * Each ambiguous word is then judged against the verb of its own segment.
	 */
	private ArrayList<String> update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ_ಕ್ರಿಯಾ(ArrayList<String> svarupaList, List<HashMap<String, String>> lakshanaList) {
		int indexOf = svarupaList.indexOf("ಕರ್ತೃಪದ/ಕರ್ಮಪದ");

		int indexOfKriyaPada = 0;
		int indexOfKartruPada = 0;
		int indexOfKarmaPada = 0;
		int indexOfKriyaarthakaPada = 0;

		int totalkartuKarmaPadas = 0; //count the ಕರ್ತೃಪದ/ಕರ್ಮಪದ whose position is to be determined.
		String karmaka = "";
		String Artha = "";

		if (indexOf != -1) {
			// List the indexes of all the ಕ್ರಿಯಾಪದ/ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ
			
			ArrayList<Integer> listIndexKriyaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾಪದ");
			ArrayList<Integer> listIndeckriyaarthakaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
			listIndexKriyaPadas.addAll(listIndeckriyaarthakaPadas);

			Collections.sort(listIndexKriyaPadas);

			int indexFrom = 0;
			int indexTo = 0;
			// A verb past indexFrom closes its segment. A verb at indexFrom opens a segment that
			// runs up to the next verb, or to the end for the last verb. Verbs at 0 and 3 in five
			// words give [0,3) and [3,5). Verbs at 2 and 5 in eight words give [0,3) and [3,6),
			// and words 6 and 7 fall in no segment.
			for (int i = 0; i < listIndexKriyaPadas.size(); i++) {
				if (listIndexKriyaPadas.get(i) != indexFrom) {
					indexTo = listIndexKriyaPadas.get(i) + 1;
				} else if(i < listIndexKriyaPadas.size()-1){
					indexTo = listIndexKriyaPadas.get(i+1);
				}
				else{
					indexTo = svarupaList.size();
				}
				// lakshanaSubList is a view into lakshanaList, but svarupaSubList is a copy. Role
				// changes must therefore be written to svarupaList at absolute indexes.
				List<HashMap<String, String>> lakshanaSubList = lakshanaList.subList(indexFrom,indexTo);
				ArrayList<String> svarupaSubList = new ArrayList<>(svarupaList.subList(indexFrom,indexTo));

				// Adding indexFrom turns an absent index (-1) into indexFrom-1. Below, any value
				// under indexFrom therefore means absent. With indexFrom 3, a missing ಕ್ರಿಯಾಪದ
				// reads as 2.
				indexOfKriyaPada = svarupaSubList.indexOf("ಕ್ರಿಯಾಪದ") + indexFrom;
				indexOfKartruPada = svarupaSubList.indexOf("ಕರ್ತೃಪದ") + indexFrom;
				indexOfKarmaPada = svarupaSubList.indexOf("ಕರ್ಮಪದ") + indexFrom;
				indexOfKriyaarthakaPada = svarupaSubList.indexOf("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ") + indexFrom;
				indexOf = svarupaSubList.indexOf("ಕರ್ತೃಪದ/ಕರ್ಮಪದ") + indexFrom;

				// Check the number of ಕರ್ತೃಪದ ಕರ್ಮಪದ
				totalkartuKarmaPadas = countOccurrences(svarupaSubList, "ಕರ್ತೃಪದ/ಕರ್ಮಪದ");
				if (totalkartuKarmaPadas == 1) { //single ಕರ್ತೃಪದ ಕರ್ಮಪದ in the sentence
					if (indexOfKriyaPada<indexFrom && indexOfKriyaarthakaPada>=indexFrom) { // only ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ in the sentence
						if (indexOfKriyaarthakaPada > indexOf) { // If ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ is preceeded by ಕರ್ತೃಪದ or ಕರ್ಮಪದ 
							// With karmaka ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ, get_ಪದ_ಲಕ್ಷಣ turns a ಕರ್ತ್ರರ್ಥ word
							// into ಕರ್ತೃಪದ.
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							karmaka = "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ";
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
					}
					else if(indexOfKriyaPada>=indexFrom && indexOfKriyaarthakaPada>=indexFrom){ // both ಕ್ರಿಯಾಪದ and ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ in the sentence
						if (indexOfKriyaarthakaPada < indexOfKriyaPada && indexOfKriyaarthakaPada > indexOf) { 
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							karmaka = "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ";
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
						else if(indexOfKriyaarthakaPada < indexOfKriyaPada && indexOfKriyaarthakaPada < indexOf){ // If ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ precedes ಕ್ರಿಯಾಪದ and ಕರ್ತೃಪದ/ಕರ್ಮಪದ
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							// Here the verb's ಪ್ರಯೋಗ and ಅರ್ಥ decide. For example, ಕರ್ಮಣಿ makes a
							// ಕರ್ತ್ರರ್ಥ word ಕರ್ಮಪದ.
							karmaka = lakshanaList.get(indexOfKriyaPada).get("ಪ್ರಯೋಗ");
							Artha = lakshanaList.get(indexOfKriyaPada).get("ಅರ್ಥ");
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
						else if(indexOfKriyaarthakaPada>indexOfKriyaPada && indexOfKriyaPada>indexOf){
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							karmaka = lakshanaList.get(indexOfKriyaPada).get("ಪ್ರಯೋಗ");
							Artha = lakshanaList.get(indexOfKriyaPada).get("ಅರ್ಥ");
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
						else {
							
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							karmaka = "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ";
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
					}
					else if(indexOfKriyaPada>=indexFrom && indexOfKriyaarthakaPada<indexFrom){ // only ಕ್ರಿಯಾಪದ in the sentence
						// The verb closes the segment, so it follows the ambiguous word unless it
						// is the verb opening the segment, which the next branch handles.
						if (indexOfKriyaPada > indexOf) {
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							// Check the verb
							if (indexOfKriyaPada != -1) {
								karmaka = lakshanaList.get(indexOfKriyaPada).get("ಪ್ರಯೋಗ");
								Artha = lakshanaList.get(indexOfKriyaPada).get("ಅರ್ಥ");
								
							}
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
						else if(indexOfKriyaPada==indexFrom){
							String word = lakshanaList.get(indexOf).get("ಕಾರಕಾರ್ಥ");
							// Check the verb
							if (indexOfKriyaPada != -1) {
								karmaka = lakshanaList.get(indexOfKriyaPada).get("ಪ್ರಯೋಗ");
								Artha = lakshanaList.get(indexOfKriyaPada).get("ಅರ್ಥ");
								
							}
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(word, indexOf, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada);
							svarupaList.set(indexOf, lakshana);
						}
					} 
					
				} else if (totalkartuKarmaPadas > 1) {
					// List the indexes of all the ಕರ್ತೃಪದ/ಕರ್ಮಪದ
					ArrayList<Integer> listIndexKartuKarmaPadas = findAllIndices(svarupaSubList, "ಕರ್ತೃಪದ/ಕರ್ಮಪದ");
					// List the indexes of all the ಕರ್ತೃಪದ
					ArrayList<Integer> listIndexKartruPadas = findAllIndices(svarupaSubList, "ಕರ್ತೃಪದ");
					// List the indexes of all the ಕರ್ಮಪದ
					ArrayList<Integer> listIndexKarmaPadas = findAllIndices(svarupaSubList, "ಕರ್ಮಪದ");
					
					// Unlike the indexes above, this index is segment-relative, because it is used
					// on lakshanaSubList.
					indexOfKriyaPada = svarupaSubList.indexOf("ಕ್ರಿಯಾಪದ");
					if (indexOfKriyaPada != -1) {
						karmaka = lakshanaSubList.get(indexOfKriyaPada).get("ಪ್ರಯೋಗ");
						Artha = lakshanaSubList.get(indexOfKriyaPada).get("ಅರ್ಥ");
						
					} else {
						karmaka = "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ"; // No ಕ್ರಿಯಾಪದ in this part of the sentence
					}

					int chk_pos = 0;

					for (int j = 0; j < listIndexKartuKarmaPadas.size(); j++) {
						chk_pos = listIndexKartuKarmaPadas.get(j);

						// chk_pos is relative to the segment; indexFrom is added back before it is
						// compared with the indexes or used on the full lists.
						String word = lakshanaSubList.get(chk_pos).get("ಕಾರಕಾರ್ಥ");

						// Set the ಲಕ್ಷಣ to the position. A passive verb decides the role from the
						// case, as for a single ambiguous word.
						String lakshana = "ಕರ್ಮಣಿ".equals(karmaka)
								? get_ಪದ_ಲಕ್ಷಣ(word, chk_pos + indexFrom, karmaka, Artha, indexOfKartruPada, indexOfKarmaPada)
								: resolve_ಪದ_ಲಕ್ಷಣ(word, chk_pos + indexFrom, indexOfKartruPada, indexOfKarmaPada,
										listIndexKartruPadas, listIndexKarmaPadas, indexFrom);

						// Later ambiguous words in this segment treat this word as the known
						// ಕರ್ತೃಪದ.
						if (lakshana.equals("ಕರ್ತೃಪದ")) {
							indexOfKartruPada = chk_pos + indexFrom;
						}

						// In case of ಪ್ರೇರ್ಯಕರ್ತೃ ಉದ್ಭವ
						if (lakshana.equals("ಪ್ರೇರ್ಯಕರ್ತೃ")) {
							lakshanaList.get(chk_pos+indexFrom).replace("ಅರ್ಥ", "ಪ್ರೇರಣಾರ್ಥ");
						}

						svarupaList.set(chk_pos+indexFrom, lakshana);

					}

				}
				// The next segment begins where this one ended.
				indexFrom = indexTo;

			}

		}
		return svarupaList;
	}

	/**
	 * pos, like the subject and object indexes, counts from the sentence start; indexFrom tells
	 * whether a known subject or object lies inside the segment.
	 */
	private String resolve_ಪದ_ಲಕ್ಷಣ(String word, int pos, int indexOfKartruPada, int indexOfKarmaPada,
			ArrayList<Integer> listIndexKartruPadas, ArrayList<Integer> listIndexKarmaPadas, int indexFrom) {
		String result = "";

		// Only ಕರ್ತ್ರರ್ಥ and ಕರಣಾರ್ಥ depend on position. Other case values map to the role of the
		// same name, and unknown ones map to "?". A ಕರ್ತ್ರರ್ಥ word becomes ಸಂಯುಕ್ತನಾಮ when the
		// very next position is the known ಕರ್ತೃಪದ or ಕರ್ಮಪದ, for example pos 2 with ಕರ್ಮಪದ at 3.
		switch (word) {
		case "ಕರೆಯುವಿಕೆ":
			result = "ಕರೆಯುವಿಕೆ";
			break;
		case "ಕರ್ಮಾರ್ಥ":
			// Update ಕರ್ಮಪದ based on ಪದ position
			if (pos + 1 == indexOfKarmaPada || pos + 1 == indexOfKartruPada) {
				result = "ಸಂಯುಕ್ತನಾಮ";
			} else {
				result = "ಕರ್ಮಪದ";
			}

			result = "ಕರ್ಮಪದ";
			break;
		case "ಕರ್ತ್ರರ್ಥ":
			// Consider the pos with concern of ಕರ್ತೃಪದ ಕರ್ಮಪದ positions.
			if (pos + 1 == indexOfKarmaPada || pos + 1 == indexOfKartruPada) {
				result = "ಸಂಯುಕ್ತನಾಮ";
			} else {
				result = "ಕರ್ತೃಪದ";
			}
			break;
		case "ಅಧಿಕರಣ":
			result = "ಅಧಿಕರಣ";
			break;
		case "ಸಂಬಂಧ":
			result = "ಸಂಬಂಧ";
			break;
		case "ಅಪಾದಾನ":
			result = "ಅಪಾದಾನ";
			break;
		case "ಸಂಪ್ರಧಾನ":
			result = "ಸಂಪ್ರಧಾನ";
			break;
		case "ಕರಣಾರ್ಥ":
			// Example: with indexFrom 0, ಕರ್ತೃಪದ at 1, this word at 2 and ಕರ್ಮಪದ at 4, the result
			// is ಪ್ರೇರ್ಯಕರ್ತೃ. Without a ಕರ್ಮಪದ the test pos < -1 fails. Then a known ಕರ್ತೃಪದ
			// makes this word ಕರ್ಮಪದ, a known ಕರ್ಮಪದ makes it ಕರ್ತೃಪದ, and with neither it stays
			// ambiguous.
			if (indexOfKartruPada >= indexFrom && pos < indexOfKarmaPada) {
				result = "ಪ್ರೇರ್ಯಕರ್ತೃ";
			} else {
				if (indexOfKartruPada >= indexFrom)
					result = "ಕರ್ಮಪದ";
				else if (indexOfKarmaPada >= indexFrom)
					result = "ಕರ್ತೃಪದ";
				else
					result = "ಕರ್ತೃಪದ/ಕರ್ಮಪದ";
			}
			break;
		default:
			result = "?";
			break;
		}

		return result;
	}

	/**
	 * Chooses how to check the sentence: in one pass, or segment by segment when there are several
	 * ಕ್ರಿಯಾಪದ and no ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ. Returns the first non-zero code found.
	 */
	private int get_Error_Code(List<HashMap<String, String>> lakshanaList, ArrayList<String> svarupaList,
			String vakyaSvarupa) {
		int errorCode = 0;
		int indexOf = svarupaList.indexOf("ಕರ್ತೃಪದ");

		int kriyapadaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾಪದ");
		int kriyarthaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");

		if (kriyarthaCount == 0) {
			if (kriyapadaCount > 0) {
				if (kriyapadaCount == 1) {
					// With exactly one ಕ್ರಿಯಾಪದ, the single check runs only when a ಕರ್ತೃಪದ exists
					// or the form is empty. Otherwise the code stays 0.
					if(indexOf!=-1){
						errorCode = get_Error_Code_Single(lakshanaList, svarupaList, vakyaSvarupa);
					}
					else if(vakyaSvarupa.equals("")){ // No ಕರ್ತೃಪದ and no ವಾಕ್ಯ ಸ್ವರೂಪ
						errorCode = get_Error_Code_Single(lakshanaList, svarupaList, vakyaSvarupa);
					}
				} else if (kriyapadaCount > 1) {
					// Check each single ಕ್ರಿಯಾಪದ sentence pattern separately

					ArrayList<Integer> listIndecKriyaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾಪದ");
					// Each segment ends just after a ಕ್ರಿಯಾಪದ. Verbs at 2 and 4 give [0,3) and
					// [3,5), and each segment gets its own form before being checked.
					int indexFrom = 0;
					int indexTo = 0;
					for (int i = 0; i < listIndecKriyaPadas.size(); i++) {
						indexTo = listIndecKriyaPadas.get(i) + 1;
						List<HashMap<String, String>> lakshanaSubList = lakshanaList.subList(indexFrom, indexTo);
						ArrayList<String> svarupaSubList = new ArrayList<>(svarupaList.subList(indexFrom, indexTo));
						vakyaSvarupa = get_ವಾಕ್ಯ_ಸ್ವರೂಪ(lakshanaSubList, svarupaSubList);
						errorCode = get_Error_Code_Single(lakshanaSubList, svarupaSubList, vakyaSvarupa);
						if (errorCode != 0) {
							break;
						}
						indexFrom = indexTo;
					}
					// Checked after the loop; 30001 is set only when every segment passed and
					// words follow the last verb.
					if (errorCode == 0 && indexTo < svarupaList.size()) {
						// There are other paddas other than ಕ್ರಿಯಾಪದ following.
						errorCode = 30001; // Error from the ವಾಕ್ಯದ ಅಂತ್ಯ
					}
				}
			} else if (kriyapadaCount == 0) {
				// We only have ನಾಮಪದ in the sentence
				errorCode = get_Error_Code_Single(lakshanaList, svarupaList, vakyaSvarupa);
			}
		} else if (kriyarthaCount > 0) {
			// With any ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ present, the whole sentence is checked in one pass without
			// segmenting.
			errorCode = get_Error_Code_Single(lakshanaList, svarupaList, vakyaSvarupa);
		}

		return errorCode;
	}

	/**
	 * An empty form returns 20001 at once. Agreement is checked for ಲಿಂಗ, then ವಚನ, then ಕಾಲ, and
	 * each mismatch overwrites the code, so the last failing check wins. For example, a ಲಿಂಗ and a
	 * ಕಾಲ mismatch together give 11004. Any ಅಜ್ಞಾತ entry finally forces 20001.
	 */
	private int get_Error_Code_Single(List<HashMap<String, String>> lakshanaList, ArrayList<String> svarupaList,
			String vakyaSvarupa) {
		// Do the error check only for a single ಕ್ರಿಯಾಪದ sentence pattern.

		int errorCode = 0;
		int indexOfKriyaPada = svarupaList.indexOf("ಕ್ರಿಯಾಪದ");
		int indexOfKarmaka = svarupaList.indexOf("ಕರ್ಮಪದ");

		int kriyapadaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾಪದ");
		int kriyarthaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");

		int ajnataCount = countOccurrences(svarupaList, "ಅಜ್ಞಾತ");
		int kartruPadaCount = countOccurrences(svarupaList, "ಕರ್ತೃಪದ");

		HashMap<String, String> lakshana;

		// Check empty sentence provided
		if (vakyaSvarupa.equals("")) {
			errorCode = 20001;
			return errorCode;
		}
		if (kriyarthaCount == 0 && kriyapadaCount > 0) {
			if (kriyapadaCount == 1) {
				// Check ಲಿಂಗ, ವಚನ and ಕಾಲ agreement

				// Get the ಕರ್ತೃಪದ number
				if (kartruPadaCount > 1) {
					// Agreement is only checked against a single ಕರ್ತೃಪದ. Several give 10011, and
					// none leaves nothing to compare.
					errorCode = 10011; // ಅನೇಕ ಕರ್ತೃಪದಗಳು
				} else if (kartruPadaCount == 0) {
					errorCode = 0;
				} else {
					// The only ಕರ್ತೃಪದ is compared with the only ಕ್ರಿಯಾಪದ.
					HashMap<String, String> lakshanaKartru = lakshanaList.get(svarupaList.indexOf("ಕರ್ತೃಪದ"));
					HashMap<String, String> lakshanaKriya = lakshanaList.get(indexOfKriyaPada);

					String niyama = "ಲಿಂಗ";
					boolean isMatch = false;
					isMatch = get_match(niyama, lakshanaKartru, lakshanaKriya);

					if (!isMatch) {
						errorCode = 11002; // ಲಿಂಗ ವ್ಯತ್ಯಾಸ
					}

					niyama = "ವಚನ";
					isMatch = get_match(niyama, lakshanaKartru, lakshanaKriya);

					if (!isMatch) {
						errorCode = 11003; // ವಚನ ವ್ಯತ್ಯಾಸ
					}

					niyama = "ಕಾಲ";
					isMatch = get_match(niyama, lakshanaKartru, lakshanaKriya);

					if (!isMatch) {
						errorCode = 11004; // ಕಾಲ ಬದಲಾವಣೆ
					}

				}

			} else if (kriyarthaCount == 1 && kartruPadaCount > 1) {
				errorCode = 10011; // ಅನೇಕ ಕರ್ತೃಪದಗಳು
			}
		} else if (kriyarthaCount > 0) {
			// Check if there are ಕರ್ತೃಪದ
			if (kartruPadaCount > 1) {
				errorCode = 10011; // ಅನೇಕ ಕರ್ತೃಪದಗಳು
			} else if (kartruPadaCount == 0) {
				errorCode = 0;
			}
			if (kriyapadaCount > 0) {
				lakshanaList.size();
			}

		}

		if (indexOfKarmaka == -1 && kriyapadaCount > 0) {
			lakshana = lakshanaList.get(indexOfKriyaPada);

			String niyama = "ಅಕರ್ಮಕ?";

			lakshana.get(niyama).equals("ಹೌದು");
		}

		// This test runs last, so an ಅಜ್ಞಾತ word overrides any agreement code.
		if (ajnataCount > 0) {
			errorCode = 20001;
		}

		return errorCode;

	}

	/**
	 * Maps each error code to the message placed on the report's second line.
	 */
	private static HashMap<Integer, String> erroMessageMap = new HashMap<Integer, String>();

	static {
		erroMessageMap.put(0, "ವಾಕ್ಯದಲ್ಲಿ ದೋಷಗಳಿಲ್ಲ");
		erroMessageMap.put(10011, "ಅನೇಕ ಕರ್ತೃಪದಗಳು");
		erroMessageMap.put(11002, "ಲಿಂಗ ವ್ಯತ್ಯಾಸ");
		erroMessageMap.put(11003, "ವಚನ ವ್ಯತ್ಯಾಸ");
		erroMessageMap.put(11004, "ಕಾಲ ಬದಲಾವಣೆ");
		erroMessageMap.put(20001, "ವಾಕ್ಯದಲ್ಲಿರುವ ಕೆಲವು ಪದಗಳನ್ನು ಗುರುತಿಸುವಲ್ಲಿ ವಿಫಲ");
		erroMessageMap.put(10201, "ಸಕರ್ಮಕ ಕ್ರಿಯಾಪದಕ್ಕೆ ಸಹಾಯಕ ಕರ್ಮಪದದ ಲೋಪ");
		erroMessageMap.put(10301, "ಕ್ರಿಯಾಪದ ಸ್ಥಾನದಲ್ಲಿ ಲೋಪ");
		// A HashMap keeps one value per key, so this second put for 20001 replaces the first, and
		// its text is the one returned.
		erroMessageMap.put(20001, "ಗುರುತಿಸಲಾಗದ ವಾಕ್ಯ ಲಕ್ಷಣ");
		erroMessageMap.put(30001, "ವಾಕ್ಯದ ಅಂತ್ಯದಲ್ಲಿ ಲೋಪ");
	}

	/**
	 * A code missing from the map yields an empty message line.
	 */
	private String get_error_message(int errCode) {
		String errorMessage = "";
		if (erroMessageMap.containsKey(errCode)) {
			errorMessage = erroMessageMap.get(errCode);
		} else {
			errorMessage = "";
		}

		return errorMessage;
	}

	private boolean get_match(String niyama, HashMap<String, String> lakshanaKartru,
			HashMap<String, String> lakshanaKriya) {
		// The subject's feature is set against the verb's.
		String ativyaptiLakshana = java.util.Objects.toString(lakshanaKartru.get(niyama), "");
		String avyaptiLakshana = java.util.Objects.toString(lakshanaKriya.get(niyama), "");
		// An empty or missing value is treated as agreement, so missing features never raise a mismatch.
		if (ativyaptiLakshana.equals("") || avyaptiLakshana.equals("")) {
			return true;
		} else if (ativyaptiLakshana.equals(avyaptiLakshana)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Produces one role per lakshana, in the same order, keeping the role list aligned with
	 * lakshanaList. svarupas records each word's coarse class, with both ಅವ್ಯಯ kinds recorded as
	 * ಅವ್ಯಯ. That lets a following ಕ್ರಿಯಾಪದ or ನಾಮಪದ relabel the previous result entry as ವಿಶೇಷಣ.
	 */
	public ArrayList<String> get_ಪದ_ಸ್ವರೂಪ(List<HashMap<String, String>> lakshanaList) {
		int sz = lakshanaList.size();
		int pos = 0;
		int[] posIDs = new int[sz];

		String svarupa = "";
		String[] svarupas = new String[sz];
		ArrayList<String> result = new ArrayList<>();

		for (HashMap<String, String> padaavali : lakshanaList) {
			// A map without ಸ್ವರೂಪ becomes ಅಜ್ಞಾತ; this includes the ಅಜ್ಞಾತ-only map from
			// vakyaVibhajane. A map carrying an ಅಜ್ಞಾತ key also becomes ಅಜ್ಞಾತ.
			if (!padaavali.containsKey("ಸ್ವರೂಪ")) {
				posIDs[pos] = pos;
				svarupa = "ಅಜ್ಞಾತ";
				svarupas[pos] = svarupa;

				result.add(svarupa);
				pos++;

			} else {

				if (padaavali.containsKey("ಅಜ್ಞಾತ")) {
					posIDs[pos] = pos;
					svarupa = "ಅಜ್ಞಾತ";
					svarupas[pos] = svarupa;

					result.add(svarupa);
					pos++;
				} else {

					svarupa = padaavali.get("ಸ್ವರೂಪ");
					switch (svarupa) {
					case "ಕ್ರಿಯಾಪದ":
						svarupas[pos] = svarupa;

						if (padaavali.get("ಪ್ರಯೋಗ").equals("ಸಾಕ್ಷೇಪ")) {
							result.add("ಸಾಕ್ಷೇಪ ಕ್ರಿಯೆ");
						} else {
							result.add("ಕ್ರಿಯಾಪದ");
						}

						// A preceding ಅವ್ಯಯ becomes ವಿಶೇಷಣ
						if (pos > 0) {
							// Before a verb, a preceding ಅವ್ಯಯ of any kind becomes ವಿಶೇಷಣ, even
							// one listed as ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ. The noun case below spares
							// ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ.
							if (svarupas[pos - 1].equals("ಅವ್ಯಯ")) {
								result.set(pos - 1, "ವಿಶೇಷಣ");
							}
						}

						break;

					case "ಅವ್ಯಯ":
						svarupas[pos] = svarupa;
						// The ಅವ್ಯಯ's ವಿಧ value becomes its role. A value of ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ is
						// what later steps count as a verb.
						result.add(padaavali.get("ವಿಧ"));
						break;
					case "ನಾಮಪದ":
						svarupas[pos] = svarupa;
						String karakartha = padaavali.get("ಕಾರಕಾರ್ಥ");
						if (karakartha.equals("")) {
							if (padaavali.get("ಲಕ್ಷಣ").equals("ಸಂಖ್ಯೇಯವಾಚಕ")) {
								result.add("ವಿಶೇಷಣ");
							} else {
								result.add("ನಾಮಪದ");
							}

						} else {
							// With no verb data, ಕರ್ಮಾರ್ಥ gives ಕರ್ಮಪದ and ಕರ್ತ್ರರ್ಥ gives
							// ಕರ್ತೃಪದ/ಕರ್ಮಪದ. ಕರಣಾರ್ಥ gives ಕರ್ತೃಪದ at position 0 and
							// ಕರ್ತೃಪದ/ಕರ್ಮಪದ elsewhere. These ambiguous entries are what
							// update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ resolves.
							String lakshana = get_ಪದ_ಲಕ್ಷಣ(karakartha, pos);

							// A ಸಂಖ್ಯೇಯವಾಚಕ noun is ವಿಶೇಷಣ whatever its case.
							if (padaavali.get("ಲಕ್ಷಣ").equals("ಸಂಖ್ಯೇಯವಾಚಕ")) {
								result.add("ವಿಶೇಷಣ");
							} else {
								result.add(lakshana);
							}

						}

						// A preceding ಅವ್ಯಯ, unless it is a ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ, becomes ವಿಶೇಷಣ
						if (pos > 0) {
							if (svarupas[pos - 1].equals("ಅವ್ಯಯ")) {
								if (!result.get(pos - 1).equals("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ")) {
									result.set(pos - 1, "ವಿಶೇಷಣ");
								}

							}
						}

						break;

					case "ತದ್ಧಿತಾಂತ ಅವ್ಯಯ":
						svarupas[pos] = "ಅವ್ಯಯ";
						result.add(svarupa);
						break;
					case "ಕೃದಂತ ಅವ್ಯಯ":
						svarupas[pos] = "ಅವ್ಯಯ";
						result.add(svarupa);
						break;
					default:
						svarupas[pos] = "?";
						result.add("?");
						break;
					}
					// pos advances once per map, as in the ಅಜ್ಞಾತ branches, so result, svarupas
					// and lakshanaList stay aligned.
					pos++;
				}
			}
		}
		return result;
	}

	/**
	 * Returns "" when any word is ಅಜ್ಞಾತ or any role is still ambiguous, and get_Error_Code_Single
	 * turns "" into 20001. Sentences with several verbs are split into segments that each end at a
	 * verb, and each segment is classified by a recursive call.
	 */
	public String get_ವಾಕ್ಯ_ಸ್ವರೂಪ(List<HashMap<String, String>> lakshanaList, ArrayList<String> svarupaList) {
		String vakyadaVidha = "";
		// Get counts of ಕ್ರಿಯಾಪದ, ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ, ಅಜ್ಞಾತ, ಕರ್ತೃಪದ /ಕರ್ಮಪದ, ಕರ್ತೃಪದ, ಕರ್ಮಪದ
		int indexOfKriyaPada = svarupaList.indexOf("ಕ್ರಿಯಾಪದ");
		int indexOfKartriPada = svarupaList.indexOf("ಕರ್ತೃಪದ");
		int indexOfKarmaPada = svarupaList.indexOf("ಕರ್ಮಪದ");
		int kriyapadaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾಪದ");

		int indexOfKriyartha = svarupaList.indexOf("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
		int kriyarthaCount = countOccurrences(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");

		int ajnataCount = countOccurrences(svarupaList, "ಅಜ್ಞಾತ");

		int indexOfKartruKarmaPada = svarupaList.indexOf("ಕರ್ತೃಪದ/ಕರ್ಮಪದ");

		HashMap<String, String> lakshana;

		if (ajnataCount > 0) {
			vakyadaVidha = "";
			return vakyadaVidha;
		}

		// ಕರ್ತೃಪದ/ಕರ್ಮಪದ
		if (indexOfKartruKarmaPada > -1) {
			vakyadaVidha = "";
			return vakyadaVidha;
		}

		// Only a sentence with neither verb kind keeps the value set here. It is ಅಧ್ಯಾಹಾರ when
		// both a ಕರ್ತೃಪದ and a ಕರ್ಮಪದ exist, otherwise empty.
		if (indexOfKriyaPada == -1) {
			if (indexOfKartriPada > -1 && indexOfKarmaPada > -1) {
				vakyadaVidha = "ಅಧ್ಯಾಹಾರ";
			} else {
				vakyadaVidha = "";
			}
		} else {
			lakshana = lakshanaList.get(indexOfKriyaPada);
			if (lakshana.get("ವಿಧ").equals("ಸಕರ್ಮಕ") && indexOfKarmaPada==-1 && indexOfKriyaPada > -1) {
				vakyadaVidha = "ಅಧ್ಯಾಹಾರ";
			} 
			else if(indexOfKartriPada==-1 && indexOfKriyaPada > -1 && indexOfKarmaPada > -1){
				
				vakyadaVidha = "ಅಧ್ಯಾಹಾರ";
			}
		}

		// Only ಕ್ರಿಯಾಪದ, no ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ
		if (kriyarthaCount == 0 && kriyapadaCount > 0) {
			// Only one ಕ್ರಿಯಾಪದ
			if (kriyapadaCount == 1) {
				// The order test uses first indexes, and a missing ಕರ್ತೃಪದ (-1) counts as
				// preceding. ಕರ್ಮಪದ at 2, ಕ್ರಿಯಾಪದ at 4 and no ಕರ್ತೃಪದ give ಅನ್ವಯಾನುಕ್ರಮ.
				if ((indexOfKriyaPada > indexOfKarmaPada && indexOfKarmaPada > indexOfKartriPada)) {
					vakyadaVidha = "ಅನ್ವಯಾನುಕ್ರಮ";
				} else {
					lakshana = lakshanaList.get(indexOfKriyaPada);
					if (lakshana.get("ಪ್ರಯೋಗ").equals("ಉಪವಾಕ್ಯ")) {
						vakyadaVidha = "ಉಪವಾಕ್ಯ";
					} else {
						vakyadaVidha = "ಅನನ್ವಯಾನುಕ್ರಮ";
					}
				}

			} else if (kriyapadaCount > 1) {
				// Call recursive and find ವಾಕ್ಯ ಸ್ವರೂಪ for each ಕ್ರಿಯಾಪದ part
				
				ArrayList<Integer> listIndecKriyaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾಪದ");
				int indexFrom = 0;
				int indexTo = 0;
				ArrayList<String> vakyadalli = new ArrayList<String>();
				// Each segment holds one ಕ್ರಿಯಾಪದ, so the recursive call takes the single-verb
				// path. Words after the last ಕ್ರಿಯಾಪದ belong to no segment. The first empty result
				// stops the loop.
				for (int i = 0; i < listIndecKriyaPadas.size(); i++) {
					indexTo = listIndecKriyaPadas.get(i) + 1;
					List<HashMap<String, String>> lakshanaSubList = lakshanaList.subList(indexFrom, indexTo);
					ArrayList<String> svarupaSubList = new ArrayList<>(svarupaList.subList(indexFrom, indexTo));
					vakyadaVidha = get_ವಾಕ್ಯ_ಸ್ವರೂಪ(lakshanaSubList, svarupaSubList);
					if (vakyadaVidha.equals("")) {
						break;
					}
					vakyadalli.add(vakyadaVidha);
					indexFrom = indexTo;
				}

				if (vakyadalli.size() == 0) {
					return vakyadaVidha;
				} else {
					// A label for each segment except the last is appended, each ending in ";".
					// ಉಪವಾಕ್ಯ gives ಮಿಶ್ರ ವಾಕ್ಯ and other forms give ಸಂಯೋಜಿತ ವಾಕ್ಯ. They are
					// appended directly after the form of the last segment processed.
					for (int i = 0; i < vakyadalli.size() - 1; i++) {
						if (vakyadalli.get(i).equals("ಸಾಪೇಕ್ಷ ಕ್ರಿಯಾರೂಪ")) {
							vakyadaVidha += "ಸಾಮಾನ್ಯ ವಾಕ್ಯ;";
						} else if (vakyadalli.get(i).equals("ಉಪವಾಕ್ಯ")) {
							vakyadaVidha += "ಮಿಶ್ರ ವಾಕ್ಯ;";
						} else {
							vakyadaVidha += "ಸಂಯೋಜಿತ ವಾಕ್ಯ;";
						}
					}
				}
			}
		} else {
			// ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ together with ಕ್ರಿಯಾಪದ, or neither of them
			if (kriyapadaCount != 0 || kriyarthaCount <= 0) {
				// Call recursive and find ವಾಕ್ಯ ಸ್ವರೂಪ for each part
				
				ArrayList<Integer> listIndecKriyaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
				ArrayList<Integer> listIndeckriyaarthakaPadas = findAllIndices(svarupaList, "ಕ್ರಿಯಾಪದ");
				// Positions of both kinds are merged and sorted, so each segment ends at one verb
				// of either kind. Labels here are appended with a leading ";".
				listIndecKriyaPadas.addAll(listIndeckriyaarthakaPadas);

				Collections.sort(listIndecKriyaPadas);

				int indexFrom = 0;
				int indexTo = 0;
				ArrayList<String> vakyadalli = new ArrayList<String>();
				for (int i = 0; i < listIndecKriyaPadas.size(); i++) {
					indexTo = listIndecKriyaPadas.get(i) + 1;
					List<HashMap<String, String>> lakshanaSubList = lakshanaList.subList(indexFrom, indexTo);
					ArrayList<String> svarupaSubList = new ArrayList<>(svarupaList.subList(indexFrom, indexTo));
					vakyadaVidha = get_ವಾಕ್ಯ_ಸ್ವರೂಪ(lakshanaSubList, svarupaSubList);
					if (vakyadaVidha.equals("")) {
						break;
					}
					vakyadalli.add(vakyadaVidha);
					indexFrom = indexTo;
				}

				if (vakyadalli.size() == 0) {
					return vakyadaVidha;
				} else {
					for (int i = 0; i < vakyadalli.size() - 1; i++) {
						if (vakyadalli.get(i).equals("ಸಾಪೇಕ್ಷ ಕ್ರಿಯಾರೂಪ")) {
							vakyadaVidha += ";ಸಾಮಾನ್ಯ ವಾಕ್ಯ";
						} else if (vakyadalli.get(i).equals("ಉಪವಾಕ್ಯ")) {
							vakyadaVidha += ";ಮಿಶ್ರ ವಾಕ್ಯ";
						} else {
							vakyadaVidha += ";ಸಂಯೋಜಿತ ವಾಕ್ಯ";
						}
					}
				}
				return vakyadaVidha;
			}
			// Only ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ in the sentence
			if (kriyarthaCount == 1) {
				// One ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ and no ಕ್ರಿಯಾಪದ: the order ಕರ್ತೃಪದ, ಕರ್ಮಪದ, ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ
				// gives ಅನ್ವಯಾನುಕ್ರಮ, and any other order gives ಸಾಮಾನ್ಯ ವಾಕ್ಯ.
				if ((indexOfKriyartha > indexOfKarmaPada && indexOfKarmaPada > indexOfKartriPada)) {
					vakyadaVidha = "ಅನ್ವಯಾನುಕ್ರಮ";
				} else {
					vakyadaVidha = "ಸಾಮಾನ್ಯ ವಾಕ್ಯ";
				}
			} else if (kriyarthaCount > 1) {
				// Call recursive and find ವಾಕ್ಯ ಸ್ವರೂಪ for each ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ part

				ArrayList<Integer> listIndexKriyarthas = findAllIndices(svarupaList, "ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
				int indexFrom = 0;
				int indexTo = 0;
				ArrayList<String> vakyadalli = new ArrayList<String>();
				for (int i = 0; i < listIndexKriyarthas.size(); i++) {
					indexTo = listIndexKriyarthas.get(i) + 1;
					List<HashMap<String, String>> lakshanaSubList = lakshanaList.subList(indexFrom, indexTo);
					ArrayList<String> svarupaSubList = new ArrayList<>(svarupaList.subList(indexFrom, indexTo));
					vakyadaVidha = get_ವಾಕ್ಯ_ಸ್ವರೂಪ(lakshanaSubList, svarupaSubList);
					if (vakyadaVidha.equals("")) {
						break;
					}
					vakyadalli.add(vakyadaVidha);
					indexFrom = indexTo;
				}

				// A failed segment makes the whole result empty.
				if (vakyadaVidha.equals("")) {
					return vakyadaVidha;
				}
				if (vakyadalli.size() == 0) {
					return vakyadaVidha;
				}
				// Each pass overwrites the result. With two or more segments it ends as the label
				// of the second-to-last segment, and with one segment it stays that segment's
				// form.
				for (int i = 0; i < vakyadalli.size() - 1; i++) {
					if (vakyadalli.get(i).equals("ಸಾಪೇಕ್ಷ ಕ್ರಿಯಾರೂಪ")) {
						vakyadaVidha = "ಸಾಮಾನ್ಯ ವಾಕ್ಯ";
					} else if (vakyadalli.get(i).equals("ಉಪವಾಕ್ಯ")) {
						vakyadaVidha = "ಮಿಶ್ರ ವಾಕ್ಯ";
					} else {
						vakyadaVidha = "ಸಂಯೋಜಿತ ವಾಕ್ಯ";
					}
				}
				return vakyadaVidha;
			}

		}

		return vakyadaVidha;

	}

	private int countOccurrences(ArrayList<String> list, String target) {
		if (list == null || target == null) {
			return 0; // Handle null input
		}
		// Counts exact, whole-string matches. A null list or target gives 0.
		return Collections.frequency(list, target);
	}

	/**
	 * Returns the positions of exact matches in ascending order. The sentence-form and resolver
	 * code relies on that order.
	 */
	private ArrayList<Integer> findAllIndices(ArrayList<String> list, String word) {
		ArrayList<Integer> indices = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).equals(word)) {
				indices.add(i); // Add the index to the list
			}
		}
		return indices;
	}

	/**
	 * Classifies a word without verb data or known positions; get_ಪದ_ಸ್ವರೂಪ uses this in its first
	 * pass.
	 */
	private String get_ಪದ_ಲಕ್ಷಣ(String word, int pos) {
		String lakshana = "";

		lakshana = get_ಪದ_ಲಕ್ಷಣ(word, pos, "", "", -1, -1);

		return lakshana;
	}

	/**
	 * Maps a case value to a role. ಕರ್ತ್ರರ್ಥ and ಕರಣಾರ್ಥ consult the verb's ಪ್ರಯೋಗ, the ಅರ್ಥ and
	 * the known positions, and fall back to ಕರ್ತೃಪದ/ಕರ್ಮಪದ when these don't decide.
	 */
	private String get_ಪದ_ಲಕ್ಷಣ(String word, int pos, String prayoga, String Artha, int indexKartru,
			int indexKarma) {
		String result = "";

		switch (word) {
		case "ಕರೆಯುವಿಕೆ":
			result = "ಕರೆಯುವಿಕೆ";
			break;
		case "ಕರ್ಮಾರ್ಥ":
			result = "ಕರ್ಮಪದ";
			break;
		case "ಕರ್ತ್ರರ್ಥ":
			// Decide by the ಪ್ರಯೋಗ of the verb
			if (prayoga.equals("ಅಕರ್ಮಕ")) {
				result = "ಕರ್ತೃಪದ";
			} else if (prayoga.equals("ಕರ್ತರಿ")) {
				result = "ಕರ್ತೃಪದ";
			} else if (prayoga.equals("ಕರ್ಮಣಿ")) {
				result = "ಕರ್ಮಪದ";
			} else if (prayoga.equals("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ")) {
				result = "ಕರ್ತೃಪದ";
			} else {
				result = "ಕರ್ತೃಪದ/ಕರ್ಮಪದ";
			}
			break;
		case "ಅಧಿಕರಣ":
			result = "ಅಧಿಕರಣ";
			break;
		case "ಸಂಬಂಧ":
			result = "ಸಂಬಂಧ";
			break;
		case "ಅಪಾದಾನ":
			result = "ಅಪಾದಾನ";
			break;
		case "ಸಂಪ್ರಧಾನ":
			result = "ಸಂಪ್ರಧಾನ";
			break;
		case "ಕರಣಾರ್ಥ":
			// The first test that matches wins. Example: pos 3, ಕರ್ತೃಪದ at 1 and ಕರ್ಮಪದ at 5 give
			// ಪ್ರೇರ್ಯಕರ್ತೃ before ಪ್ರಯೋಗ is ever consulted.
			if (pos == 0) {
				result = "ಕರ್ತೃಪದ";
			} else if (pos > 0 && indexKartru > -1 && indexKartru < pos && indexKarma > pos) {
				result = "ಪ್ರೇರ್ಯಕರ್ತೃ";
			} else if (Artha.equals("ಪ್ರೇರಣಾರ್ಥ")) {
				result = "ಪ್ರೇರ್ಯಕರ್ತೃ";

			} else if (prayoga.equals("ಕರ್ತರಿ") && pos > 0) {
				result = "ಕರ್ಮಪದ";
			} else if (prayoga.equals("ಕರ್ಮಣಿ")) {
				result = "ಕರ್ತೃಪದ";
			} else {
				result = "ಕರ್ತೃಪದ/ಕರ್ಮಪದ";
			}

			break;
		default:
			result = "?";
			break;
		}

		return result;
	}

	/**
	 * Classifies one word by running the ಅವ್ಯಯ, noun and verb analysers and returning one of their
	 * maps. A non-Kannada word, or a word none of them claims, gets a map holding only ಅಜ್ಞಾತ. The
	 * returned map is stored in lakshanaList and may later have its ಅರ್ಥ replaced.
	 */
	public HashMap<String, String> vakyaVibhajane(String ಪದ) {

		HashMap<String, String> lakshana;
		lakshana = new HashMap<String, String>();

		// ಲಕ್ಷಣ initializing as ಅಜ್ಞಾತ
		lakshana.put("ಅಜ್ಞಾತ", "ಅಜ್ಞಾತ");

		// If non kannada word then return only ಅಜ್ಞಾತ
		if (!Custom.IsKannada(ಪದ)) {
			return lakshana;
		}

		// All three analysers run before any decision, because the rules below compare their
		// outputs.
		Avyaya avyaya = new Avyaya();
		HashMap<String, String> lakshanaAvyayagalu = avyaya.get_ಅವ್ಯಯಗುಣ(ಪದ);

		NaamaPrakarana prakarana = new NaamaPrakarana();
		HashMap<String, String> lakshanaNaamaPdagalu = prakarana.check_ನಾಮಪ್ರಕರಣ(ಪದ);

		KriyaPrakarana kriya = new KriyaPrakarana();
		HashMap<String, String> lakshanaKriyaPdagalu = kriya.kriyaPrakaranaVishleshane(ಪದ);
		// Handle ಅವ್ಯಯ
		if ((lakshanaAvyayagalu.get("ಅವ್ಯಯ?").equals("ಹೌದು")
				&& lakshanaKriyaPdagalu.get("ಸ್ವರೂಪ").equals("ಕ್ರಿಯಾಪದ"))
				|| lakshanaKriyaPdagalu.get("ಪ್ರತ್ಯಯಾಂತ").equals("ಇಸು")) {
			// This branch is entered by a word claimed both as ಅವ್ಯಯ and ಕ್ರಿಯಾಪದ, or by a verb
			// ending in ಇಸು. The verb map wins on a matched ಧಾತು with ನಿರ್ಧಾರಿತ, on ಇಸು, on ಲಿಂಗ
			// and ಕಾಲ without ಬಹುವಚನ, or on a matched ಧಾತು or ಅಕರ್ಮಕ in the remaining cases.
			// Otherwise the ಅವ್ಯಯ map is returned.
			if (lakshanaKriyaPdagalu.get("ಧಾತುಹೊಂದಾಣಿಕೆ").equals("ಹೌದು")
					&& lakshanaKriyaPdagalu.get("ನಿರ್ಧಾರ").equals("ನಿರ್ಧಾರಿತ")) {
				return lakshanaKriyaPdagalu;
			} else if (lakshanaKriyaPdagalu.get("ಪ್ರತ್ಯಯಾಂತ").equals("ಇಸು")) {
				return lakshanaKriyaPdagalu;
			} else if (!lakshanaKriyaPdagalu.get("ಲಿಂಗ").equals("") && !lakshanaKriyaPdagalu.get("ಕಾಲ").equals("")
					&& !lakshanaKriyaPdagalu.get("ವಚನ").equals("ಬಹುವಚನ")) {
				// it has ಲಿಂಗ and ಕಾಲ and is not ಬಹುವಚನ
				return lakshanaKriyaPdagalu;
			} else if (lakshanaKriyaPdagalu.get("ಕಾಲ").equals("") && lakshanaKriyaPdagalu.get("ಅರ್ಥ").equals("")
					&& lakshanaKriyaPdagalu.get("ಅಕರ್ಮಕ?").equals("ಅಲ್ಲ")) {
				if (lakshanaKriyaPdagalu.get("ಧಾತುಹೊಂದಾಣಿಕೆ").equals("ಹೌದು")) {
					return lakshanaKriyaPdagalu;
				} else {

					return lakshanaAvyayagalu;
				}
			} else {
				if (lakshanaKriyaPdagalu.get("ಧಾತುಹೊಂದಾಣಿಕೆ").equals("ಹೌದು")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಅಕರ್ಮಕ?").equals("ಹೌದು")) {
					return lakshanaKriyaPdagalu;
				} else {

					return lakshanaAvyayagalu;
				}
			}
		} else {
			// The word is both a ನಾಮಪದ and a ಕ್ರಿಯಾಪದ
			if (lakshanaNaamaPdagalu.get("ಸ್ವರೂಪ").equals("ನಾಮಪದ")
					&& lakshanaKriyaPdagalu.get("ಸ್ವರೂಪ").equals("ಕ್ರಿಯಾಪದ")) {
				// The tie-break between a noun and a verb reading runs in order: ಉಪವಾಕ್ಯ verb,
				// ಸರ್ವನಾಮ noun, then the verb-feature tests. Every path that passes these tests
				// returns the noun map.
				if (lakshanaKriyaPdagalu.get("ಪ್ರಯೋಗ").equals("ಉಪವಾಕ್ಯ")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaNaamaPdagalu.get("ಲಕ್ಷಣ").equals("ಸರ್ವನಾಮ")) {
					return lakshanaNaamaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಧಾತುಹೊಂದಾಣಿಕೆ").equals("ಹೌದು")
						&& lakshanaKriyaPdagalu.get("ನಿರ್ಧಾರ").equals("ನಿರ್ಧಾರಿತ")) {
					return lakshanaKriyaPdagalu;
				}
				if (!lakshanaKriyaPdagalu.get("ಲಿಂಗ").equals("") && !lakshanaKriyaPdagalu.get("ಕಾಲ").equals("")
						&& !lakshanaKriyaPdagalu.get("ವಚನ").equals("ಬಹುವಚನ")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಕಾಲ").equals("") && lakshanaKriyaPdagalu.get("ಅರ್ಥ").equals("")
						&& lakshanaKriyaPdagalu.get("ಅಕರ್ಮಕ?").equals("ಅಲ್ಲ")) {
					return lakshanaNaamaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಅಕರ್ಮಕ?").equals("ಹೌದು")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಪ್ರತ್ಯಯಾಂತ").equals("ಇಸು")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaKriyaPdagalu.get("ಧಾತುಹೊಂದಾಣಿಕೆ").equals("ಹೌದು")) {
					return lakshanaKriyaPdagalu;
				}
				if (lakshanaNaamaPdagalu.get("ಆಗಮ").equals("")
						&& !lakshanaNaamaPdagalu.get("ಕಾರಕಾರ್ಥ").equals("ಸಂಪ್ರಧಾನ")
						&& !lakshanaNaamaPdagalu.get("ಕಾರಕಾರ್ಥ").equals("ಕರ್ಮಾರ್ಥ")
						&& !lakshanaNaamaPdagalu.get("ಕಾರಕಾರ್ಥ").equals("ಕರಣಾರ್ಥ")
						&& !lakshanaNaamaPdagalu.get("ಕಾರಕಾರ್ಥ").equals("ಅಪಾದಾನ")
						&& !lakshanaNaamaPdagalu.get("ಕಾರಕಾರ್ಥ").equals("ಅಧೀಕರಣ")) {
					return lakshanaNaamaPdagalu;
				}
				return lakshanaNaamaPdagalu;
			}
			// With no tie, a verb reading is preferred, then ಅವ್ಯಯ, then noun.
			if (lakshanaKriyaPdagalu.get("ಪ್ರಯೋಗ").equals("ಉಪವಾಕ್ಯ")) {
				return lakshanaKriyaPdagalu;
			}
			if (lakshanaKriyaPdagalu.get("ಸ್ವರೂಪ").equals("ಕ್ರಿಯಾಪದ")) {
				return lakshanaKriyaPdagalu;
			}
			if (lakshanaAvyayagalu.get("ಅವ್ಯಯ?").equals("ಹೌದು")) {
				return lakshanaAvyayagalu;
			}
			if (lakshanaNaamaPdagalu.get("ಸ್ವರೂಪ").equals("ನಾಮಪದ")) {
				return lakshanaNaamaPdagalu;
			}
		}
		// ಲಕ್ಷಣ initializing as ಅಜ್ಞಾತ
		lakshana.put("ಅಜ್ಞಾತ", "ಅಜ್ಞಾತ");
		// No analyser claimed the word, so the map still holds only ಅಜ್ಞಾತ, and get_ಪದ_ಸ್ವರೂಪ
		// later labels it ಅಜ್ಞಾತ.
		return lakshana;
	}

}
