/*
 * Reports yamaka, meaning padas of a Kannada verse that recur across its lines, in a selected
 * block of text. YamakaParikshe splits the selection into lines, builds akshara lists for the
 * non-blank ones with Akshara, and passes both to YamakaGurutu, wrapping its summary between
 * header and footer lines. YamakaGurutu and YamakaGurutu2 share one counting rule: a pada's own
 * non-blank line counts once, and another line that contains it with spaces removed adds one, so a
 * count above one means the pada recurs. YamakaGurutu2 applies this rule through getYamakaCount
 * and also joins two-akshara padas with a neighbouring akshara. The vowel and consonant maps and
 * the varga arrays are fixed Kannada letter tables.
 */
package solvelin;

import renbenex.Akshara;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds only the letter tables, and the yamaka methods work on locals, so one instance
 * can check several selections in turn.
 */
public class Yamaka {
    /**
     * Returns four entries: an empty line, the header, the yamaka summary (an empty string when
     * nothing recurs) and the footer.
     */
    public ArrayList<String> YamakaParikshe(String SelectedText){
        ArrayList<ArrayList<Akshara>> Padya = new ArrayList<>();
        ArrayList<String> Prasthara = new ArrayList<>();
        // Splitting on a single \r or \n with limit -1 keeps blank and trailing lines, so a \r\n
        // pair yields an empty line between its halves; YamakaGurutu skips blank entries.
        var LineSplitText= SelectedText.split("\r|\n",-1);
        for( var element:LineSplitText){
            // Only lines with visible text get an akshara list, so Padya can be shorter than
            // LineSplitText and their indices need not line up.
            if(element != null && element.trim().length() != 0) {
                ArrayList<Akshara> AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(element);
                Padya.add(AksharaGuna);
            }
        }
        var Yamakagalu = YamakaGurutu(Padya,LineSplitText);

        Prasthara.add("");
        Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");
        Prasthara.add(Yamakagalu);
        Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");
        return Prasthara;
    }

    // A pada of more than two aksharas that recurs in other lines is reported as yamaka
    public String YamakaGurutu(ArrayList<ArrayList<Akshara>> Padya,String[] LineSplitText){
        int yamakaCount = 0;
        ArrayList<String> padaList = new ArrayList<>();
        for (int i = 0; i<LineSplitText.length; i++){
            boolean isYamaka = false;
            // The first alternative matches one whitespace character at a time, so a run of spaces
            // produces empty padas, which the check below skips.
            var padagalu = LineSplitText[i].split("\\s|\\s+",-1);
            for( var pada:padagalu){

                var aksharagalu = Akshara.SplitPada(pada);
                // The count is reset for each pada; a pada that fails the size or blank-line test
                // keeps zero and is never reported.
                yamakaCount = 0;
                if(!pada.equals("")&& aksharagalu.size()>2 && !LineSplitText[i].trim().equals("")) {
                    // The pada's own line adds one, so a count of two or more needs at least one
                    // other matching line.
                    for(int j= 0; j < LineSplitText.length; j++){
                        if(j==i){
                            if(!LineSplitText[j].trim().equals("")){
                                yamakaCount++;
                            }
                        }else if(!LineSplitText[j].trim().equals("")){
                            //remove all spaces from LineSplitText[j] and then
                            //check if it contains pada
                            //if yes then yamakaCount++
                            if(LineSplitText[j].replaceAll("\\s|\\s+","").contains(pada.trim())){
                                isYamaka = true;
                                yamakaCount++;
                            }else {
                                // This is the reverse test: the whole other line is found inside
                                // the pada, as when that line is a short fragment.
                                if(pada.contains(LineSplitText[j])){
                                    isYamaka = true;
                                    yamakaCount++;
                                }else{
                                    isYamaka = false;
                                    if(j>i) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // A pada is added once for each line it occurs in, so the same word can repeat in
                // the joined output.
                if (yamakaCount>1){
                    padaList.add(pada);
                }
            }
        }
        if(padaList.size()!=0) {
            return String.format("ಯಮಕ   :            -->  %s", String.join(", ", padaList));
        }
        else
            return "";
    }

    // Like YamakaGurutu, but two-akshara padas are joined with an akshara of a neighbouring pada
    public String YamakaGurutu2(ArrayList<ArrayList<Akshara>> Padya,String[] LineSplitText){
        int yamakaCount = 0;
        int padaCount=0;
        ArrayList<String> padaList = new ArrayList<>();
        for (int i = 0; i<LineSplitText.length; i++){
            boolean isYamaka = false;
            // padaCount follows this pada's index in padagalu, empty entries included, so
            // padaCount-1 and padaCount+1 index its real neighbours.
            padaCount=-1;
            var padagalu = LineSplitText[i].split("\\s|\\s+",-1);
            for( var pada:padagalu){

                var aksharagalu = Akshara.SplitPada(pada);
                padaCount++;
                yamakaCount = 0;
                String padaTmp = "";
                // Padas of more than two aksharas are matched as they are;
                // two-akshara padas are first joined with the left, then the right neighbour
                if (!pada.equals("")&&!LineSplitText[i].trim().equals("")) {
                    // Here each line is tested on its own: a non-matching later line adds zero but
                    // does not stop the loop over j.
                    if (aksharagalu.size() > 2){
                        for (int j = 0; j < LineSplitText.length; j++) {
                            yamakaCount += getYamakaCount(LineSplitText, pada, i, j);
                        }
                    } else if (aksharagalu.size() == 2&&padagalu.length>=2) {
                        //Left side pada match

                        if(padaCount > 0 && padaCount < padagalu.length && Akshara.SplitPada(padagalu[padaCount-1]).size() > 0){
                            //taking the last character and its pratyay of the left pada
                            var aksharagaluLeft = Akshara.SplitPada(padagalu[padaCount-1]);
                            // With a left neighbour whose last akshara is L and pada P, padaTmp is
                            // L+P; if one other line contains L+P with spaces removed, the count
                            // is 1 + 1 = 2 and L+P is reported.
                            padaTmp = aksharagaluLeft.get(aksharagaluLeft.size()-1).trim()+pada;
                            if (!padaTmp.equals("")){
                                for (int j = 0; j < LineSplitText.length; j++) {
                                    yamakaCount += getYamakaCount(LineSplitText, padaTmp, i, j);
                                }
                            }

                        }
                        //Right side pada match
                        if(yamakaCount<=1) {
                            // The right join is tried only when the left join found no other line;
                            // the reset drops the left attempt's self count so it is not added
                            // twice.
                            yamakaCount =0;

                            // A middle pada takes the first akshara of the next pada; for the last
                            // pada of the line padaTmp keeps the left join, which is counted
                            // again.
                            if(padaCount > 0 && padaCount < padagalu.length-1 && Akshara.SplitPada(padagalu[padaCount+1]).size() > 0){
                                padaTmp = pada.trim();
                                var aksharagaluRight = Akshara.SplitPada(padagalu[padaCount+1]);
                                //taking the first character and its pratyay of the right pada
                                padaTmp += aksharagaluRight.get(0).trim();
                            }else if (padaCount == 0 && Akshara.SplitPada(padagalu[padaCount+1]).size() > 0){
                                // The first pada has no left neighbour, so it comes straight here;
                                // padagalu.length >= 2 makes index 1 valid, and the size check
                                // guards an empty neighbour.
                                padaTmp = pada.trim();
                                var aksharagaluRight = Akshara.SplitPada(padagalu[padaCount+1]);
                                //taking the first character and its pratyay of the right pada
                                padaTmp += aksharagaluRight.get(0).trim();
                            }
                            if (!padaTmp.equals("")) {
                                for (int j = 0; j < LineSplitText.length; j++) {
                                    yamakaCount += getYamakaCount(LineSplitText, padaTmp, i, j);
                                }
                            }
                        }

                    }
                }
                // Padas of more than two aksharas leave padaTmp empty and are reported as written,
                // while two-akshara padas are reported in joined form.
                if (yamakaCount>1){
                    if(padaTmp.equals("")) {
                        padaList.add(pada);
                    }
                    else
                        padaList.add(padaTmp);
                }
            }
        }

        if(padaList.size()!=0) {
            return String.format("ಯಮಕ   :            -->  %s", String.join(", ", padaList));
        }
        else
            return "";
    }

    /**
     * Returns this line's share of the count: 1 for line i when it is non-blank, 1 for another
     * line that contains the pada with whitespace removed or lies inside it, otherwise 0.
     */
    private int getYamakaCount(String[] LineSplitText, String pada, int i, int j) {
        int yamakaCount =0;
        if (j != i) {
            if (LineSplitText[j].replaceAll("\\s|\\s+", "").contains(pada.trim())) {
                yamakaCount++;
            } else {
                if (!LineSplitText[j].trim().equals("") && pada.contains(LineSplitText[j])) {
                    yamakaCount++;
                } else {
                    if (j > i) {
                        return yamakaCount;
                    }
                }
            }
        } else {
            if (!LineSplitText[j].trim().equals("")) {
                yamakaCount++;
            }
        }
        return yamakaCount;
    }

    /**
     * Maps each independent Kannada vowel to its dependent vowel sign; ಅ maps to itself because it
     * has no sign.
     */
    private HashMap<Character, Character> SwaraMap = new HashMap<>(Map.ofEntries(
            Map.entry('ಅ', 'ಅ'),
            Map.entry('ಆ', 'ಾ'),
            Map.entry('ಇ', 'ಿ'),
            Map.entry('ಈ', 'ೀ'),
            Map.entry('ಉ', 'ು'),
            Map.entry('ಊ', 'ೂ'),
            Map.entry('ಋ', 'ೃ'),
            Map.entry('ೠ', 'ೄ'),
            Map.entry('ಎ', 'ೆ'),
            Map.entry('ಏ', 'ೇ'),
            Map.entry('ಐ', 'ೈ'),
            Map.entry('ಒ', 'ೊ'),
            Map.entry('ಓ', 'ೋ'),
            Map.entry('ಔ', 'ೌ'),
            Map.entry('\0', '\0')
    ));
    /**
     * Pairs each unaspirated consonant with its aspirated partner in both directions, and ಲ with
     * ಳ, so a lookup gives the partner from either side.
     */
    private HashMap<Character, Character> VyanjanaMap = new HashMap<>(Map.ofEntries(
            Map.entry('ಕ', 'ಖ'),
            Map.entry('ಗ', 'ಘ'),
            Map.entry('ಚ', 'ಛ'),
            Map.entry('ಜ', 'ಝ'),
            Map.entry('ಟ', 'ಠ'),
            Map.entry('ಡ', 'ಢ'),
            Map.entry('ತ', 'ಥ'),
            Map.entry('ದ', 'ಧ'),
            Map.entry('ಪ', 'ಫ'),
            Map.entry('ಬ', 'ಭ'),
            Map.entry('ಲ', 'ಳ'),

            Map.entry('ಖ', 'ಕ'),
            Map.entry('ಘ', 'ಗ'),
            Map.entry('ಛ', 'ಚ'),
            Map.entry('ಝ', 'ಜ'),
            Map.entry('ಠ', 'ಟ'),
            Map.entry('ಢ', 'ಡ'),
            Map.entry('ಥ', 'ತ'),
            Map.entry('ಧ', 'ದ'),
            Map.entry('ಫ', 'ಪ'),
            Map.entry('ಭ', 'ಬ'),
            Map.entry('ಳ', 'ಲ')

    ));

    /**
     * Each varga row lists its five consonants in traditional order: voiceless, voiceless
     * aspirated, voiced, voiced aspirated, nasal.
     */
    char[] kaVarghiyaVyanjanagalu = new char[]{'ಕ','ಖ','ಗ','ಘ','ಙ'};
    char[] chaVarghiyaVyanjanagalu = new char[]{'ಚ','ಛ','ಜ','ಝ','ಞ'};
    char[] taVarghiyaVyanjanagalu = new char[]{'ಟ','ಠ','ಡ','ಢ','ಣ'};
    char[] thaVarghiyaVyanjanagalu = new char[] {'ತ','ಥ','ದ','ಧ','ನ'};
    char[] paVarghiyaVyanjanagalu = new char[]{'ಪ','ಫ','ಬ','ಭ','ಮ'};
    char[] saVyanjanagalu = new char[]{'ಶ','ಷ','ಸ'};
}
