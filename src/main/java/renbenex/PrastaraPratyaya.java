/*
 * Converts between a guru-laghu pattern (prastara), its serial number and its split into named
 * ganas, and writes full tables of these to text files. A pattern is read as a binary number with
 * guru as 0, laghu as 1 and the first syllable in the lowest bit, and the serial number is that
 * value plus one; getPrastara inverts getKramaSankye. getGana cuts a pattern into groups of three,
 * each looked up in AksharaGanaDict. The two print methods run through every serial number for a
 * syllable count, build each pattern with getPrastara (and, in one method, its ganas with
 * getGana), and write the lines out in batches.
 */
package renbenex;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class PrastaraPratyaya {

	/**
	 * Syllables per gana; getGana groups by this, so it has to match the three-symbol keys of
	 * AksharaGanaDict.
	 */
	private int _GanaSize = 3; 
	
	//===================================================
	private HashMap<String, String> AksharaGanaDict = new HashMap<String, String>(Map.ofEntries(Map.entry("∪__", "ಯಗಣ"), Map.entry("___", "ಮಗಣ"),
			Map.entry("__∪", "ತಗಣ"), Map.entry("_∪_", "ರಗಣ"),
			Map.entry("∪_∪", "ಜಗಣ"), Map.entry("_∪∪", "ಭಗಣ"),
			Map.entry("∪∪∪", "ನಗಣ"), Map.entry("∪∪_", "ಸಗಣ"),
			Map.entry("∪", "ಲಘು"), Map.entry("_", "ಗುರು")));

	//==============================================
	// ಪ್ರಸ್ತಾರದಿಂದ ಕ್ರಮ ಸಂಖ್ಯೆಯ ಪಟ್ಟಿಕೆ ಲೆಖ್ಖಾಚಾರದ ಹೊಸ ರಚನೆ.
    //ಗುರು-ಲಘು ಪ್ರಸ್ತಾರ → ಕ್ರಮಸಂಖ್ಯೆ
	public final long getKramaSankye(String prastara) {
		// Each '_' prepends 0 and each '∪' prepends 1, so the first syllable lands in the lowest
		// bit; spaces and other characters are skipped, so the spaced output of getPrastara can be
		// passed straight back in.
		String kramabin = "";
		long  kramaSankye = 0;
		for(char chr : prastara.toCharArray()) //Prepending reverses the order
			if(chr == '_') // guru
				kramabin = "0" + kramabin; //binarystring
			else if(chr == '∪') // laghu
				kramabin = "1" + kramabin;
		
		// An input with no '_' or '∪' leaves an empty string, and the parser then throws
		// NumberFormatException.
		if (kramabin.length() < 32)
			kramaSankye = Integer.parseInt(kramabin, 2);
		else
			kramaSankye = Long.parseLong(kramabin, 2);
		
		// Serial numbers start at 1: "∪_" gives the binary string "01", value 1, result 2, while
		// "__" gives 1.
		kramaSankye = kramaSankye + 1;
		return kramaSankye;
	}
	
	//===============================================
	//ಕ್ರಮ ಸಂಖ್ಯೆಯಿಂದ ಪ್ರಸ್ತಾರವನ್ನು ನಿರ್ಮಿಸುವ & ಹೊಸ ರಚನೆ
	// "ಕ್ರಮಸಂಖ್ಯೆ → ಗುರು-ಲಘು ಪ್ರಸ್ತಾರ"
	public final String getPrastara(long kramaSankye, int aksharaCount) {
		String PrastaraKrama = "";
		// Removes the plus-one offset of getKramaSankye, so serial 1 is the all-guru pattern.
		kramaSankye = kramaSankye - 1;
		String Prastara = Long.toBinaryString(kramaSankye);
		//ಇಲ್ಲಿ ಪೂರ್ಣಅಂಕೆಯರೂಪದ ಪ್ರಸ್ತಾರವನ್ನು ಛಂದಸ್ಸು ದ್ವಿಚಿಹ್ನೆ ಪ್ರಸ್ತಾರ-ಆಗಿ/ಅದರ ಪಟ್ಟಿಕೆಯಾಗಿ ರಚನೆ ಆಗುತ್ತೆ
		while (Prastara.length() < aksharaCount) {
			// Padding fixes the width; a value that needs more bits than aksharaCount is not cut
			// down.
			Prastara = 0 + Prastara; // pad with leading zeros to aksharaCount
		}
		var ListPrastara = Prastara.chars().mapToObj(c -> (char) c).collect(Collectors.toList());
		// Reversing puts the lowest bit first, as in getKramaSankye: serial 2 with 3 syllables
		// gives 1, padded to "001", reversed to "100" and returned as "∪ _ _ ", with a space after
		// every symbol.
		Collections.reverse(ListPrastara);
		for (Character chr : ListPrastara)
			if (chr == '0') // _
				PrastaraKrama = PrastaraKrama + "_ ";
			else if (chr == '1') // ∪
				PrastaraKrama = PrastaraKrama + "∪ ";
		return PrastaraKrama;	
	}
	
	//============================================
	//ಪ್ರಸ್ತಾರದಿಂದ ಗಣವನ್ನು ನಿರ್ಮಿಸುವ
	public final String getGana(String PrastaraKrama) {
		int aksharaCount;
		String gana = "";
		 int reminder, j = 0;
		 var ListGana = new ArrayList<String>();
		 // Removes the spaces that getPrastara puts between symbols before the syllables are
		 // counted.
		 PrastaraKrama = PrastaraKrama.replace(" ", "");
		 aksharaCount = PrastaraKrama.length();
		 // reminder counts the trailing syllables that cannot fill a whole gana; these are emitted
		 // one at a time as laghu or guru.
		 reminder = aksharaCount % _GanaSize;
		 for (int i = 0; i < PrastaraKrama.length(); i++) {
			 char chr = PrastaraKrama.charAt(i);
			 if (chr == '_' || chr == '∪' ) {
			 j++;
			 gana = gana + chr;
			 // All eight three-symbol combinations of '_' and '∪' are keys in AksharaGanaDict, so
			 // a full group always resolves to a name.
			 if (j >= _GanaSize) {//gana = "∪∪_"
				 ListGana.add(AksharaGanaDict.get(gana));
				 gana = ""; j = 0;
			 }
			 // trailing syllables that do not fill a gana are added one by one
			 else if (aksharaCount - i <= reminder && j == 1) {
				 // The tail test holds only from index aksharaCount - reminder onward; for example
				 // "_∪__∪" (reminder 2) yields ರಗಣ|ಗುರು|ಲಘು.
				 ListGana.add(AksharaGanaDict.get(gana));// ಶೇಷ ಅನುಪ್ರಾಸ
				 gana=""; j = 0;
			 }	 
		}
		 else {
			// A character that is not a symbol is taken off the count, and the remainder is worked
			// out again from the smaller count.
			aksharaCount--;
			reminder = aksharaCount % _GanaSize;
		 }
		 }
		 // An empty pattern gives an empty string.
		 return String.join("|", ListGana.toArray(new String[0]));
	}
	
	//=======================================================
	
	public void PrintPrastaraPratyayaLakshana(int aksharaCount, String filePath) {
		// Writes one line "serial.ganas" for each serial from 1 to 2^aksharaCount; filePath is
		// prefixed as given, so it must end with its own separator.
		StringBuilder buildstring = new StringBuilder();
		String temstr = ""; String gana = "";
		int i = aksharaCount;
		// Up to 20 syllables (at most 1048576 lines) go to one file, flushed every 100000 lines so
		// the builder stays small.
		if (i <= 20) {
			String FileName = filePath + "Renbenex_Akshara_" + String.valueOf(i) + "_Lakshana.txt";		
			try (FileWriter writetext = new FileWriter(FileName)) {
				buildstring.append("\n================= " + String.valueOf(i) + " ಅಕ್ಷರ =======================");
						for (long j = 0; j < (long) Math.pow(2.0, i); j++) {
							temstr = getPrastara(j+1, i);
							gana =  getGana(temstr);
							if (gana == null) return;
							buildstring.append("\n" + String.valueOf(j+1) +"."+ gana);
							if ((j + 1) % (long) (1000000 / 10.0) == 0) {
								writetext.write(buildstring.toString() + System.lineSeparator());
								buildstring.setLength(0);
							}
						}
						writetext.write(buildstring.toString() + System.lineSeparator());
						buildstring.setLength(0);
					} catch (IOException e) {
						e.printStackTrace();
					}
		}
		else {
			// Above 20 syllables the range is split into 2^(aksharaCount-20) files of 2^20 lines
			// each; for example 22 syllables gives 4 files, and the second holds serials 1048577
			// to 2097152, flushed every 10000 lines.
			long MaxLineCount = (long) Math.pow(2.0, i);
			int CountOutFile = (int) Math.pow(2.0, i - 20);			
			long incrementValue = (long) (MaxLineCount / (double) (CountOutFile));
			long StartValue = 0;
			long endValue = incrementValue;
			for (int fileNumber = 1; fileNumber <= CountOutFile; fileNumber++) {
				String FileName = filePath + "Renbenex_" + String.valueOf(i) + "_Akshara_" + String.valueOf(fileNumber) + "of" + String.valueOf(CountOutFile) + "_Lakshana.txt";
				try (FileWriter writetext = new FileWriter(FileName)){				
						buildstring.append("\n================= " + String.valueOf(i) + " ಅಕ್ಷರ " + String.valueOf(fileNumber) + "//"
								+ String.valueOf(CountOutFile) + "=======================");
						for (long j = StartValue; j < endValue; j++) {
							temstr = getPrastara(j+1, i);
							gana =  getGana(temstr);
							if (gana == null) return;
							buildstring.append("\n" + String.valueOf(j+1) +"."+ gana);
							if ((j + 1) % (long) (1000000 / 100.0) == 0) {
								writetext.write(buildstring.toString() + System.lineSeparator());
								buildstring.setLength(0);
							}
						}
						
						writetext.write(buildstring.toString() + System.lineSeparator());
						buildstring.setLength(0);
					} catch (IOException e) {
						// A write failure for one file is only printed, and the loop goes on to
						// the next file.
						e.printStackTrace();
					}
				// The next file starts where this one stopped; endValue is held at MaxLineCount.
				StartValue = endValue;
				if (endValue + incrementValue <= MaxLineCount)
					endValue = endValue + incrementValue;
				else
					endValue = MaxLineCount;		
			}
		}
}
	
	//===================================
public void PrintPrastaraPratyaya(int aksharaCount, String filePath) {
	// Same run through the serial numbers and the same file split as
	// PrintPrastaraPratyayaLakshana, but each line holds the spaced pattern from getPrastara
	// instead of its ganas, and the file names have no _Lakshana suffix.
	StringBuilder buildstring = new StringBuilder();
	String temstr = "";
	int i = aksharaCount;
	if (i <= 20) {
		String FileName = filePath + "Renbenex_Akshara_" + String.valueOf(i) + ".txt";		
		try (FileWriter writetext = new FileWriter(FileName)) {
					buildstring.append("\n================= " + String.valueOf(i) + " ಅಕ್ಷರ =======================");
					for (long j = 0; j < (long) Math.pow(2.0, i); j++) {
							temstr = getPrastara(j+1, i);
						if(temstr == null) return;
						buildstring.append("\n" + String.valueOf(j+1) +"."+ temstr);
						if ((j + 1) % (long) (1000000 / 10.0) == 0) {
							writetext.write(buildstring.toString() + System.lineSeparator());
							buildstring.setLength(0);
						}
					}
					writetext.write(buildstring.toString() + System.lineSeparator());
					buildstring.setLength(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
	}
	else {
		long MaxLineCount = (long) Math.pow(2.0, i);
		int CountOutFile = (int) Math.pow(2.0, i - 20);			
		long incrementValue = (long) (MaxLineCount / (double) (CountOutFile));
		long StartValue = 0;
		long endValue = incrementValue;
		for (int fileNumber = 1; fileNumber <= CountOutFile; fileNumber++) {
			String FileName = filePath + "Renbenex_" + String.valueOf(i) + "_Akshara_" + String.valueOf(fileNumber) + "of" + String.valueOf(CountOutFile) + ".txt";
			try (FileWriter writetext = new FileWriter(FileName)){				
					buildstring.append("\n================= " + String.valueOf(i) + " ಅಕ್ಷರ " + String.valueOf(fileNumber) + "//"
							+ String.valueOf(CountOutFile) + "=======================");
					for (long j = StartValue; j < endValue; j++) {
						temstr = getPrastara(j+1, i);
						if (temstr == null) return;
						buildstring.append("\n" + String.valueOf(j+1) +"."+ temstr);
						if ((j + 1) % (long) (1000000 / 100.0) == 0) {
							writetext.write(buildstring.toString() + System.lineSeparator());
							buildstring.setLength(0);
						}
					}
					
					writetext.write(buildstring.toString() + System.lineSeparator());
					buildstring.setLength(0);
				} catch (IOException e) {
					e.printStackTrace();
				}
			StartValue = endValue;
			if (endValue + incrementValue <= MaxLineCount)
				endValue = endValue + incrementValue;
			else
				endValue = MaxLineCount;		
		}
	}
}


}
