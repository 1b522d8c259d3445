/*
 * Splits a Kannada word into a left and a right part by guessing where a sandhi join happened, and
 * checks each guess by joining it back. VibhajisidaPadagalu breaks the word into Akshara units and
 * first tries a split at a suffix found by Vibhakti. It then moves a split point one akshara at a
 * time and applies a fixed order of rules, each of which builds a left and a right candidate. The
 * first candidate that Sandhi.Sandhisu rejoins into a string the collator counts as equal to the
 * input wins, and the two parts come back joined by one space. The origin string, passed in or
 * picked in a dialog, decides whether the Kannada-only rules run, and any failure returns the
 * input unchanged.
 */
package dravalor;

import renbenex.Akshara;
import renbenex.Pada;

import commons.Custom;
import commons.FontSettings;

import java.awt.Font;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * Sandhi vibhajane taya maadhyama gala vistaragalu.
 */
public class visthara {
    
    /**
     * Padada Moola Bhashegalu
    */
    private enum  enumPadadaMoola {
        /**
         * Each constant holds the exact origin string that VibhajisidaPadagalu compares with
         * padadaMoola through equals, so this text must stay identical to the literals used in
         * that method.
         */
        KANNADA("ಕನ್ನಡ"),
        SANSKRIT("ಸಂಸ್ಕೃತ");

        private String language;  

        private enumPadadaMoola(String UserLanguage) {  
            this.language = UserLanguage;  
        }  
    
        /**
         * Returns the stored origin string; the suffix step reads KANNADA's value to set
         * padadaMoola.
         */
        public String getUserLanguage() {  
            return language;  
        }
    }
    
    /**
     * Enum mappings for the different Sandhi Vidhas
    */
    private enum SandhiVidha
    {
        /**
         * Twelve constants, numbered 0 to 11 in declaration order; each constructor registers its
         * number in the shared map so that forValue can turn a stored int back into a constant.
         */
        None(0),
        LopaSandhi(1),
        YaKarAgamaSandhi(2),
        VaKarAgamaSandhi(3),
        SavarnaDheergaSandhi(4),
        GunaSandhi(5),
        VriddiSandhi(6),
        YanSandhi(7),
        AdeshaSandhi(8),
        JashthvaSandhi(9),
        SchutvaSandhi(10),
        AnuNasikaSandhi(11);
        
        /**
         * This is Integer.SIZE, 32, the bit width of an int, not the number of constants.
         */
        public static final int SIZE = java.lang.Integer.SIZE;
        private int intValue;
        /**
         * Filled by the constructors while the enum class initialises; the field has no
         * initializer, so the entries put in during construction are not overwritten once the
         * constants exist.
         */
        private static java.util.HashMap<Integer, SandhiVidha> mappings;
        /**
         * Creates the map on first use; the first constant's constructor is the first caller,
         * because enum constants are built before any other code can reach this class.
         */
        private static java.util.HashMap<Integer, SandhiVidha> getMappings()
        {
            if (mappings == null)
            {
                synchronized (SandhiVidha.class)
                {
                    if (mappings == null)
                    {
                        mappings = new java.util.HashMap<Integer, SandhiVidha>();
                    }
                }
            }
    
            return mappings;
        }
    
        private SandhiVidha(int value)
        {
            intValue = value;
            // Registering under the number means a second constant with the same number would
            // replace the first in the map.
            SandhiVidha.getMappings().put(value, this);
        }
    
        public int getValue()
        {
            return intValue;
        }
    
        /**
         * Looks the number up in the map; a number with no constant, such as 12, gives null.
         */
        public static SandhiVidha forValue(int value)
        {
            return getMappings().get(value);
        }
        
    }
    
    /**
     * Default-locale collator used for every acceptance test below; equality follows its collation
     * rules rather than a char-by-char comparison, and one instance serves every call on this
     * object.
     */
    Collator col = Collator.getInstance();
    private Custom cMethods = new Custom();

    /**
     * Twenty consonants, five rows of four; with the next two arrays it decides whether the last
     * left akshara ends in a listed consonant for the ಗ-series rule.
     */
    private char[] VarghiyaVyanjanagalu = {'ಕ','ಖ', 'ಗ', 'ಘ','ಚ','ಛ', 'ಜ','ಝ','ಟ','ಠ','ಡ','ಢ','ತ','ಥ','ದ','ಧ','ಪ','ಫ','ಬ','ಭ'};
    /**
     * Eleven further consonants outside the rows above, including ಳ, ಱ and ೞ.
     */
    private char[] AvarghiyaVyanjanagalu = {'ಯ', 'ರ','ಲ','ವ','ಶ','ಷ','ಸ','ಹ', 'ಳ','ಱ', 'ೞ'};
    /**
     * The five nasal consonants, one for each row of VarghiyaVyanjanagalu.
     */
    private char[] AnuNasikagalu = {'ಙ','ಞ','ಣ','ನ','ಮ'};
    private char[] PratamaVyanjanakshara = {'ಕ','ಚ','ಟ','ತ','ಪ'};
    /**
     * Maps an independent vowel letter to its dependent vowel sign, so a sign can be appended to a
     * bare consonant; ಅ maps to itself because it has no sign, and '\0' maps to itself. The method
     * below reads only the ಇ, ಉ, ಋ and ಎ entries.
     */
    private java.util.HashMap<Character, Character> SwaraMap = new java.util.HashMap<Character, Character>( java.util.Map.ofEntries(
        java.util.Map.entry('ಅ', 'ಅ'),java.util.Map.entry('ಆ', 'ಾ'),java.util.Map.entry('ಇ', 'ಿ'),java.util.Map.entry('ಈ', 'ೀ'),
        java.util.Map.entry('ಉ', 'ು'),java.util.Map.entry('ಊ', 'ೂ'),java.util.Map.entry('ಋ', 'ೃ'),java.util.Map.entry('ೠ', 'ೄ'),
        java.util.Map.entry('ಎ', 'ೆ'),java.util.Map.entry('ಏ', 'ೇ'),java.util.Map.entry('ಐ', 'ೈ'),java.util.Map.entry('ಒ', 'ೊ'),
        java.util.Map.entry('ಓ', 'ೋ'),java.util.Map.entry('ಔ', 'ೌ'),java.util.Map.entry('\0', '\0')
        ));
    /**
     * VibhajisidaPadagalu sandhihi vibhajise kolli is function.
    */
    public String VibhajisidaPadagalu(String vibhajisabekadaPada, String origin, boolean ClarifywithUser)
    {
        // Returns the split as "left right", or the input unchanged. With ClarifywithUser true a
        // dialog supplies the origin and the origin argument is ignored; otherwise origin is used
        // as given and must equal one of the two enum strings exactly for the Kannada-only rules
        // to fire.
        int pos = 0;
        boolean IsSuccess = false;
        boolean CanProceed = false;
        // Set when the input ends in a space; the space is trimmed before analysis and added back
        // to the right part of a successful split.
        boolean TrailingSpace = false;
        boolean proceedToYanSandhi = false;
        String padadaMoola = "";
        String tmpString = "";
        // Starts as the untouched input, trailing space included, so every failure path returns
        // exactly what was passed in.
        String antimaPadagalu = vibhajisabekadaPada;
        String poorvardha = "";
        String uttarardha = "";
        String poorvardhaTemp = "";
        String uttarardhaTemp = "";
        if (vibhajisabekadaPada.endsWith(" "))
        {
            TrailingSpace = true;
            // trim also removes leading whitespace, and every later comparison is made against
            // this trimmed word.
            vibhajisabekadaPada = vibhajisabekadaPada.trim();
        }

        // Every rule below decides from the getters of these Akshara units and builds candidates
        // from their getSamyuktakshara strings.
        ArrayList<Akshara> Aksharagalu = Pada.AksharadaGunagalu(vibhajisabekadaPada);
        Akshara akshara=null;
        Akshara mundinaakshara=null;
        // One Sandhi instance performs every rejoin test in this method.
        Sandhi sandhi = new Sandhi();
        // Whole-word Pada, read only by the Lopa rule's getKaalaMatre check near the end of the
        // loop.
        Pada padadaGuna = new Pada(vibhajisabekadaPada);
        // Hosagannada vibhakti vishleshane.
        Vibhakti vibhakti = new Vibhakti();
        // VibhakthiPratyaya must run before getPratyaya is read, both here and in the fallback
        // after the main loop.
        vibhakti.VibhakthiPratyaya(vibhajisabekadaPada);
        String[] hosaKannadaVibhakti = new String[] { "ಅನ್ನು","ಇಂದ","ಇಗೆ", "ಅಲ್ಲಿ"};
        // First attempt: when the detected suffix is one of these four, the last two aksharas are
        // taken as the suffix's spelling in the word and all earlier ones as the stem.
        if (Custom.MatchString(hosaKannadaVibhakti, vibhakti.getPratyaya()))
        {
            padadaMoola = enumPadadaMoola.KANNADA.getUserLanguage();
            uttarardha = vibhakti.getPratyaya();
            // Example: five aksharas put indices 0 to 2 into poorvardha and 3 to 4 into
            // uttarardhaTemp; the bare suffix, not those two aksharas, becomes the right part.
            for (int i =0; i<Aksharagalu.size(); i++)
            {
                akshara=Aksharagalu.get(i);
                if (i < Aksharagalu.size()-2)
                {
                    pos=i;
                    poorvardha = poorvardha + akshara.getSamyuktakshara();
                } else
                {
                    uttarardhaTemp = uttarardhaTemp + akshara.getSamyuktakshara();
                }
            }
            // The split is tried only when those last two aksharas open with ಯ or ವ, and the stem
            // joined with the bare suffix must rebuild the input under the collator.
            if ((uttarardhaTemp.startsWith("ಯ") || uttarardhaTemp.startsWith("ವ")))
            {
                String sandhisidaPada = sandhi.Sandhisu(poorvardha, uttarardha, padadaMoola, false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                }
            }
            // On failure control falls through with padadaMoola already set to Kannada; the origin
            // step further down then overwrites it.
            if (IsSuccess)
            {
                if (TrailingSpace)
                {
                    uttarardha = uttarardha + " ";
                }
                // The two parts are separated by one space, and a trailing space, when present,
                // rides on the right part.
                antimaPadagalu = String.format("%s %s", poorvardha, uttarardha);
                return antimaPadagalu;
            }
        }

        // Setup for the split search: aksharas before the first qualifying position go to the left
        // list, and every akshara from that position on goes to the right list.
        ArrayList<Akshara> Poorvaksharagalu = new ArrayList<Akshara>();
        ArrayList<Akshara> Uttaraksharagalu = new ArrayList<Akshara>();
        for (int i =0; i<Aksharagalu.size()-1; i++)
        {
            akshara=Aksharagalu.get(i);
            mundinaakshara=Aksharagalu.get(i+1);
            // An akshara qualifies when getIsDheergaSwara is true or getMatre is '_'. If the next
            // akshara has a conjunct and is not the last one, it qualifies only when that next
            // consonant is ರ or the akshara after it has no conjunct; otherwise it qualifies
            // outright.
            if (akshara.getIsDheergaSwara() || akshara.getMatre()=='_')
            {
                if (mundinaakshara.getHasOttakshara() && i<Aksharagalu.size()-2)
                {
                    Akshara nantaradaAkshara=Aksharagalu.get(i+2);
                    if (mundinaakshara.getVarnaMaale()== 'ರ')
                        CanProceed=true;
                    else
                        if (!nantaradaAkshara.getHasOttakshara()) 
                            CanProceed=true;
                } else
                {
                    CanProceed=true;
                }
            }
            // CanProceed is never reset inside the loop, so once it is set every later akshara
            // also goes to the right list.
            if (CanProceed)
                Uttaraksharagalu.add(akshara);
            else
                Poorvaksharagalu.add(akshara);
        }
        // The last akshara is never visited as akshara by the loop, so it is added to the right
        // list here; with fewer than two aksharas the loop never runs and the method returns just
        // below.
        Uttaraksharagalu.add(mundinaakshara);
        // No qualifying akshara means no split is attempted, and the input comes back as it was.
        if (!CanProceed)
        {
            return antimaPadagalu;
        }
        char[] LopavaguvaSwaraGalu = {'ಅ','ಇ','ಉ','ಎ','ಒ'};
        poorvardha = "";
        uttarardha = "";
        uttarardhaTemp = "";
        // If the very first akshara qualified, it is moved left so that the left list is never
        // empty; the main loop reads its last element on every pass.
        if (Poorvaksharagalu.size() == 0)
        {
            akshara=Uttaraksharagalu.get(0);
            Poorvaksharagalu.add(akshara);
            Uttaraksharagalu.remove(0);
        }
        // pos now equals the left list's size, the index of the first right akshara.
        pos = Poorvaksharagalu.size();
        int uttaraKaala=0;
        int poorvaKaala=0;
        // The dialog's answer, 0 or 1, picks the origin. Closing the dialog returns neither, so
        // padadaMoola keeps its earlier value: empty, or Kannada if the suffix step set it.
        if (ClarifywithUser)
        {
            Object[] options = {"ಕನ್ನಡ", "ಸಂಸ್ಕೃತ"};
            JLabel label = new JLabel("ಪದಗಳ ಮೂಲವನ್ನು ಗುರುತಿಸಲು ಕೆಳಕಂಡ ಆಯ್ಕೆಯಲ್ಲೂಂದನ್ನು ಆಯ್ಕೆ ಮಾಡಿ");
            // The label uses a bold font sized (defaultFontSize + 2) * 96 / 72, truncated to int;
            // a default size of 16 gives 18 * 96 / 72 = 24.
            label.setFont(new Font(FontSettings.defaultFontName, Font.BOLD, (int) ((FontSettings.defaultFontSize + 2) * 96.0 / 72.0)));
            int n = JOptionPane.showOptionDialog(null,label, "ಪದದಮೂಲ",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null,options,options[0]);
            if (n == 0)
                padadaMoola = "ಕನ್ನಡ";
            else if (n==1)
                padadaMoola = "ಸಂಸ್ಕೃತ";
        } else
        {
            padadaMoola = origin;
        }
        // Each pass tests the boundary between the last left akshara and the first right one, then
        // moves it one akshara right. The first rule whose candidate rejoins to the input breaks
        // out, so the rule order below sets precedence and the leftmost matching boundary wins.
        while (Uttaraksharagalu.size()>=1)
        {
            poorvardha = "";
            uttarardha = "";
            uttaraKaala=0;poorvaKaala=0;
            // Both parts are rebuilt from the full akshara list on each pass: indices below the
            // left list's size go to poorvardha and the rest to uttarardha, so three left aksharas
            // put indices 0 to 2 on the left.
            for (int i =0; i<Aksharagalu.size(); i++)
            {
                akshara=Aksharagalu.get(i);
                if (i < Poorvaksharagalu.size())
                {
                    poorvardha = poorvardha + akshara.getSamyuktakshara();
                    poorvaKaala += akshara.getKaala();
                } else
                {
                    uttarardha = uttarardha + akshara.getSamyuktakshara();
                    uttaraKaala += akshara.getKaala();
                }
            }
            // akshara is now the last left unit and mundinaakshara the first right unit; every
            // rule below inspects this pair.
            akshara = Poorvaksharagalu.get(Poorvaksharagalu.size()-1);
            mundinaakshara = Uttaraksharagalu.get(0);
            char[] YakaaraSwara = {'ಆ','ಇ','ಈ','ಎ','ಏ','ಐ'};
            char[] VakaaraSwara = {'ಅ','ಉ','ಊ','ಋ','ಓ'};
            // Yakaara / Vakaara aagama sandhi
            if (((mundinaakshara.getVarnaMaale()=='ವ' && Custom.MatchCharacter(VakaaraSwara, akshara.getMoolaSwara()) && (padadaMoola.equals("ಕನ್ನಡ"))) 
                || (mundinaakshara.getVarnaMaale()=='ಯ' && Custom.MatchCharacter(YakaaraSwara, akshara.getMoolaSwara()) && (padadaMoola.equals("ಕನ್ನಡ")))))
            {
                tmpString = mundinaakshara.getSamyuktakshara();
                uttarardhaTemp = Character.toString(mundinaakshara.getMoolaSwara())+ substringUNICODE(uttarardha, tmpString.length());
                String sandhisidaPada = sandhi.Sandhisu(poorvardha, uttarardhaTemp, padadaMoola,false, true);

                // Collator equality with the trimmed word is the acceptance test that every rule
                // uses.
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    break;
                } 
            }
            // ಗ-series rule: the first right consonant must be one of these five, and the last
            // left akshara must end in a listed consonant and have getIsAnuswara, a conjunct,
            // vowel ಎ or ಐ, or consonant ಳ or ಸ.
            char[] GaVarghaVyanjanagalu = {'ಗ','ಜ','ಡ','ದ','ಬ'};
            if ((Custom.MatchCharacter(VarghiyaVyanjanagalu, akshara.getVarnaMaale()) || 
            Custom.MatchCharacter(AvarghiyaVyanjanagalu, akshara.getVarnaMaale()) || 
            Custom.MatchCharacter(AnuNasikagalu, akshara.getVarnaMaale())) && 
			Custom.MatchCharacter(GaVarghaVyanjanagalu, mundinaakshara.getVarnaMaale()) && (akshara.getIsAnuswara() || akshara.getHasOttakshara() ||
            akshara.getMoolaSwara() == 'ಎ' ||  akshara.getMoolaSwara() == 'ಐ' ||  akshara.getVarnaMaale() == 'ಳ' || akshara.getVarnaMaale() == 'ಸ'))
            {
                // The candidate right part replaces that first consonant through this map (ಗ to ಕ,
                // ಜ to ಚ, ಡ to ಟ, ದ to ತ, ಬ to ಪ) and keeps what follows it, so a right part
                // opening with 'ಗೆ' opens with 'ಕೆ'.
                HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(java.util.Map.ofEntries(
                    java.util.Map.entry('ಗ', 'ಕ'),java.util.Map.entry('ಜ', 'ಚ'),java.util.Map.entry('ಡ', 'ಟ'),java.util.Map.entry('ದ', 'ತ'),
                    java.util.Map.entry('ಬ', 'ಪ'),java.util.Map.entry('\0', '\0')
                    ));
                tmpString = Character.toString(mundinaakshara.getVarnaMaale());
                uttarardhaTemp = String.valueOf(VyanjanaMap.get(mundinaakshara.getVarnaMaale()))+ substringUNICODE(uttarardha, tmpString.length());
                // When the last left akshara has getIsAnuswara, the last char of the left part is
                // cut and ನ್ is added after ಮ, or ಣ್ after any other consonant.
                if (akshara.getIsAnuswara())
                {
                    if (akshara.getVarnaMaale()=='ಮ')
                        poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1)+"ನ್";
                    else
                        poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1)+"ಣ್";
                } else
                    poorvardhaTemp = poorvardha;
                String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola,false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    poorvardha=poorvardhaTemp;
                    break;
                } 
            }
            // Split of ಐ or ಔ on the first right akshara: its consonant with the inherent ಅ stays
            // on the left and a vowel opens the right part.
            if ((mundinaakshara.getIsDheergaSwara() && (mundinaakshara.getMoolaSwara()=='ಐ' || mundinaakshara.getMoolaSwara()=='ಔ')))
            {
                // For ಐ the right part starts with ಐ when the following akshara has a conjunct,
                // else with ಏ. For ಔ it starts with ಔ when the following akshara has a conjunct or
                // more than two right aksharas remain, else with ಓ.
                if (mundinaakshara.getMoolaSwara()=='ಐ' && Uttaraksharagalu.size()>1)
                {
                    tmpString = mundinaakshara.getSamyuktakshara();
                    // Cutting the last char strips the vowel sign, so a first right akshara 'ಕೈ'
                    // adds 'ಕ' to the left part.
                    poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-1);
                    if (Uttaraksharagalu.get(1).getHasOttakshara())
                        uttarardhaTemp = "ಐ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                    else
                        uttarardhaTemp = "ಏ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                } else if (mundinaakshara.getMoolaSwara()=='ಔ' && Uttaraksharagalu.size()>1)
                {
                    tmpString = mundinaakshara.getSamyuktakshara();
                    poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-1);
                    if (Uttaraksharagalu.get(1).getHasOttakshara() || Uttaraksharagalu.size()-1>1)
                        uttarardhaTemp = "ಔ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                    else
                        uttarardhaTemp = "ಓ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                }
                String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola,false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    poorvardha=poorvardhaTemp;
                    break;
                } 
            }
            char[] ChaVargaVyanjana = {'ಚ','ಛ','ಜ','ಝ','ಞ'};
            // Doubling rule: the first right akshara is a ಚ-row consonant or ಶ and carries a
            // conjunct.
            if ((Custom.MatchCharacter(ChaVargaVyanjana, mundinaakshara.getVarnaMaale()) && mundinaakshara.getHasOttakshara()) || (mundinaakshara.getVarnaMaale()=='ಶ' && mundinaakshara.getHasOttakshara()))
            {
                tmpString = mundinaakshara.getSamyuktakshara();
                // The chars after the first one, that is the virama and the following consonants;
                // a conjunct 'ಚ್ಚ' yields the virama and ಚ.
                char[] ottaksharagalu = substringUNICODE(tmpString, 1).toCharArray();
                if (Custom.MatchCharacter(ottaksharagalu, tmpString.charAt(0)) || Custom.MatchCharacter(ottaksharagalu, 'ಶ') || Custom.MatchCharacter(ottaksharagalu, 'ಚ') || Custom.MatchCharacter(ottaksharagalu, 'ಛ') 
                    || Custom.MatchCharacter(ottaksharagalu, 'ಜ') || Custom.MatchCharacter(ottaksharagalu, 'ಝ') || Custom.MatchCharacter(ottaksharagalu, 'ಞ') )
                {
                    // The left part gains ತ್ when the first consonant is in the ಚ row and ಸ್
                    // otherwise, which here means ಶ; the right part then drops its first two
                    // chars, the consonant and its virama, so 'ಚ್ಚ...' becomes 'ಚ...'.
                    if (Custom.MatchCharacter(ChaVargaVyanjana, tmpString.charAt(0)))
                        poorvardhaTemp = poorvardha + "ತ್";
                    else
                        poorvardhaTemp = poorvardha + "ಸ್";
                    uttarardhaTemp = substringUNICODE(uttarardha, 2, uttarardha.length()-2);
                    // A right part of one char or less is not tried.
                    if (uttarardhaTemp.length()>1)
                    {
                        String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                        if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                        {
                            IsSuccess=true;
                            uttarardha=uttarardhaTemp;
                            poorvardha=poorvardhaTemp;
                            break;
                        } 
                    }
                }
            }
            // Jashthva sandhi
            boolean validateJasthvaSandhi = true;
            // Jashthva: the last left akshara has a ಗ-series consonant and getIsDheergaSwara or
            // getIsAnuswara, and the left part holds at least two aksharas; that whole akshara is
            // replaced on the left by the mapped consonant and a virama.
            if (Custom.MatchCharacter(GaVarghaVyanjanagalu, akshara.getVarnaMaale()) && ((akshara.getIsDheergaSwara() || akshara.getIsAnuswara())) && Poorvaksharagalu.size()>1 )
            {
                HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(java.util.Map.ofEntries(
                    java.util.Map.entry('ಗ', 'ಕ'),java.util.Map.entry('ಜ', 'ಚ'),java.util.Map.entry('ಡ', 'ಟ'),java.util.Map.entry('ದ', 'ತ'),
                    java.util.Map.entry('ಬ', 'ಪ'),java.util.Map.entry('\0', '\0')
                    ));
                if (akshara.getHasOttakshara())
                {
                    // A conjunct that contains code point 3248 skips this branch entirely.
                    if (akshara.getOttakshara().indexOf(3248)>=0)
                        validateJasthvaSandhi=false;
                }
                if (validateJasthvaSandhi)
                {
                    tmpString = akshara.getSamyuktakshara();
                    // Example: a left part ending in 'ಗಾ' ends in 'ಕ್' instead, since the
                    // akshara's whole string is cut before the mapped consonant and virama are
                    // added.
                    poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-tmpString.length()) + String.valueOf(VyanjanaMap.get(akshara.getVarnaMaale()))+ "್";
                    // What the cut akshara held moves right: its vowel with ಂ, its conjunct tail
                    // after consonant and virama, or its vowel alone; a conjunct tail starting
                    // with ಯ is dropped and the right part stays as it was.
                    if (akshara.getIsAnuswara())
                        uttarardhaTemp = Character.toString(akshara.getMoolaSwara())+"ಂ" + uttarardha;
                    else if (akshara.getHasOttakshara())
                    {
                        uttarardhaTemp = substringUNICODE(tmpString, 2, tmpString.length()-2) + uttarardha;
                        if (uttarardhaTemp.startsWith("ಯ"))
                            uttarardhaTemp = uttarardha;
                    } else
                        uttarardhaTemp = akshara.getMoolaSwara() + uttarardha;
                    String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                    if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                    {
                        IsSuccess=true;
                        uttarardha=uttarardhaTemp;
                        poorvardha=poorvardhaTemp;
                        break;
                    }
                }
            } else
                if (Custom.MatchCharacter(GaVarghaVyanjanagalu, mundinaakshara.getVarnaMaale()) && mundinaakshara.getHasOttakshara() && !akshara.getIsAnuswara() && (Poorvaksharagalu.size()>1 || Aksharagalu.size()==2))
                {
                    HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(java.util.Map.ofEntries(
                        java.util.Map.entry('ಗ', 'ಕ'),java.util.Map.entry('ಜ', 'ಚ'),java.util.Map.entry('ಡ', 'ಟ'),java.util.Map.entry('ದ', 'ತ'),
                        java.util.Map.entry('ಬ', 'ಪ'),java.util.Map.entry('\0', '\0')
                        ));
                    poorvardhaTemp =  poorvardha + String.valueOf(VyanjanaMap.get(mundinaakshara.getVarnaMaale()))+ "್";
                    if (mundinaakshara.getIsAnuswara())
                    {
                        tmpString = mundinaakshara.getSamyuktakshara();
                        uttarardhaTemp = mundinaakshara.getMoolaSwara() + "ಂ" + substringUNICODE(uttarardha, tmpString.length());
                    } else if (mundinaakshara.getHasOttakshara())
                    {
                        // The right part loses the consonant and its virama, two chars, so what
                        // remains starts at the conjunct's next consonant.
                        tmpString = Character.toString(mundinaakshara.getVarnaMaale()) + "್";
                        uttarardhaTemp = substringUNICODE(uttarardha, tmpString.length());
                    } else
                    {
                        tmpString = mundinaakshara.getSamyuktakshara();
                        uttarardhaTemp = mundinaakshara.getMoolaSwara() + substringUNICODE(uttarardha, tmpString.length());
                    }
                    // This rejoin always passes the Sanskrit origin string, whatever padadaMoola
                    // holds.
                    String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, "ಸಂಸ್ಕೃತ", false, true);
                    if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                    {
                        IsSuccess=true;
                        uttarardha=uttarardhaTemp;
                        poorvardha=poorvardhaTemp;
                        break;
                    }
                }

            // Adesha sandhi
            char[] adeshaVyanjana = {'ಙ','ಞ','ಣ','ನ','ಮ'};
            // Adesha: the first right consonant is a nasal with a conjunct. The mapped stop (ಙ to
            // ಕ, ಞ to ಚ, ಣ to ಟ, ನ to ತ, ಮ to ಪ) with a virama goes left and the right part drops
            // two chars; it is tried only if it then begins with a nasal, so 'ನ್ನ...' becomes
            // 'ನ...'.
            if (Custom.MatchCharacter(adeshaVyanjana, mundinaakshara.getVarnaMaale()) && mundinaakshara.getHasOttakshara())
            {
                HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(java.util.Map.ofEntries(
                    java.util.Map.entry('ಙ', 'ಕ'),java.util.Map.entry('ಞ', 'ಚ'),java.util.Map.entry('ಣ', 'ಟ'),java.util.Map.entry('ನ', 'ತ'),
                    java.util.Map.entry('ಮ', 'ಪ'),java.util.Map.entry('\0', '\0')
                    ));
                poorvardhaTemp =  poorvardha + String.valueOf(VyanjanaMap.get(mundinaakshara.getVarnaMaale()))+ "್";
                uttarardhaTemp = substringUNICODE(uttarardha, 2, uttarardha.length()-2);
                if (Custom.MatchCharacter(adeshaVyanjana, uttarardhaTemp.charAt(0)))
                {
                    String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                    if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                    {
                        IsSuccess=true;
                        uttarardha=uttarardhaTemp;
                        poorvardha=poorvardhaTemp;
                        break;
                    }
                }
            }

            // Guna split on the first right akshara: vowel ಏ or ಓ with getIsDheergaSwara and no
            // conjunct, or any conjunct on ರ.
            if ((mundinaakshara.getIsDheergaSwara() && (!mundinaakshara.getHasOttakshara() && (mundinaakshara.getMoolaSwara()=='ಏ' || mundinaakshara.getMoolaSwara()=='ಓ'))) || (mundinaakshara.getHasOttakshara() && mundinaakshara.getVarnaMaale()=='ರ'))
            {
                // A ರ conjunct whose vowel is ಅ, ಆ, ಇ or ಈ leaves the left part alone and opens
                // the right part with ಋ in place of the consonant and virama.
                if (mundinaakshara.getHasOttakshara() && mundinaakshara.getVarnaMaale()=='ರ' && (mundinaakshara.getMoolaSwara()=='ಅ' || mundinaakshara.getMoolaSwara()=='ಆ' || mundinaakshara.getMoolaSwara()=='ಇ' || mundinaakshara.getMoolaSwara()=='ಈ'))
                {
                    poorvardhaTemp = poorvardha;
                    uttarardhaTemp = "ಋ" + substringUNICODE(uttarardha, 2, uttarardha.length()-2);
                } else if (mundinaakshara.getMoolaSwara()=='ಏ')
                {
                    // For ಏ and ಓ the bare consonant moves left; ಏ opens the right part with ಈ, or
                    // with ಇಂ when the akshara has getIsAnuswara.
                    poorvardhaTemp = poorvardha + mundinaakshara.getVarnaMaale();
                    tmpString = mundinaakshara.getSamyuktakshara();
                    if (mundinaakshara.getIsAnuswara())
                        uttarardhaTemp = "ಇಂ"+ substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                    else
                        uttarardhaTemp = "ಈ"+ substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                }else if (mundinaakshara.getMoolaSwara()=='ಓ')
                {
                    poorvardhaTemp = poorvardha + mundinaakshara.getVarnaMaale();
                    tmpString = mundinaakshara.getSamyuktakshara();
                    // ಓ gives ಊ only when exactly one char follows the first right akshara, else
                    // ಉ; a right part 'ಕೋಟ' adds 'ಕ' to the left and gives 'ಊಟ', since 3 minus 2
                    // is 1.
                    if ((uttarardha.length()-tmpString.length())==1)
                        uttarardhaTemp = "ಊ"+ substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                    else
                        uttarardhaTemp = "ಉ"+ substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                }
                String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    poorvardha=poorvardhaTemp;
                    break;
                } 
            } else if (akshara.getIsDheergaSwara() && (!mundinaakshara.getIsDheergaSwara() && !mundinaakshara.getHasOttakshara() && (akshara.getMoolaSwara() == 'ಏ' || akshara.getMoolaSwara() == 'ಓ')) && (mundinaakshara.getVarnaMaale()!='ಯ' && mundinaakshara.getVarnaMaale()!='ವ'))
            {
                // The same guna split applies when the vowel ends the left part. Dropping the sign,
                // and an anuswara after it, leaves the inherent ಅ.
                if (akshara.getMoolaSwara() == 'ಏ')
                {
                    // Cutting one char removes the vowel sign and cutting two also removes the ಂ
                    // after it, so a left part ending in 'ಮೇ' ends in 'ಮ'.
                    poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-(akshara.getIsAnuswara() ? 2 : 1));
                    if (akshara.getIsAnuswara())
                    {
                        uttarardhaTemp = "ಇಂ" + uttarardha;
                    } else
                    {
                        uttarardhaTemp = "ಈ" + uttarardha;
                    }
                } else if (akshara.getMoolaSwara() == 'ಓ')
                {
                    poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1);
                    // The whole right part follows the vowel here, so ಊ only when it is one char.
                    if (uttarardha.length()==1)
                        uttarardhaTemp = "ಊ" + uttarardha;
                    else
                        uttarardhaTemp = "ಉ" + uttarardha;
                }
                String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    poorvardha=poorvardhaTemp;
                    break;
                }
            }

            // Savarna dheerga sandhi
            proceedToYanSandhi = false;
            // Savarna dheerga: the last left akshara has getIsDheergaSwara with vowel ಆ, ಈ or ಊ,
            // the first right akshara also has getIsDheergaSwara, and the left part holds at least
            // two aksharas.
            if ((akshara.getIsDheergaSwara() && (mundinaakshara.getIsDheergaSwara() && (akshara.getMoolaSwara()=='ಆ' || akshara.getMoolaSwara()=='ಈ' || akshara.getMoolaSwara()=='ಊ')) ) && Poorvaksharagalu.size()>1)
            {
                tmpString = akshara.getSamyuktakshara();
                // When both aksharas carry conjuncts, the split is kept if both contain code point
                // 3247 or both contain 3253, skipped if only the left one contains either, and
                // kept if the left contains neither.
                if (akshara.getHasOttakshara() && mundinaakshara.getHasOttakshara())
                {
                    if ((akshara.getOttakshara().indexOf(3247)>=0 && mundinaakshara.getOttakshara().indexOf(3247)>=0) || (akshara.getOttakshara().indexOf(3253)>=0 && mundinaakshara.getOttakshara().indexOf(3253)>=0))
                        proceedToYanSandhi=false;
                    else if (akshara.getOttakshara().indexOf(3247)>=0 || akshara.getOttakshara().indexOf(3253)>=0)
                        proceedToYanSandhi = true;
                    else
                        proceedToYanSandhi=false;
                }
                // The long vowel is split: its sign, and a ಂ, is cut from the left, ಈ and ಊ leave
                // the short sign ಿ or ು behind, and the right part opens with the short vowel. A
                // left 'ದೇವಾ' and right 'ಲಯ' give 'ದೇವ' and 'ಅಲಯ'.
                if (!proceedToYanSandhi)
                {
                    if (akshara.getMoolaSwara()=='ಆ')
                    {
                        if (akshara.getIsAnuswara())
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-2);
                            uttarardhaTemp = "ಅಂ" + uttarardha;
                        } else
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1);
                            uttarardhaTemp = "ಅ" + uttarardha;
                        }
                    } else if (akshara.getMoolaSwara()=='ಈ')
                    {
                        if (akshara.getIsAnuswara())
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-2) + String.valueOf(SwaraMap.get('ಇ'));
                            uttarardhaTemp = "ಇಂ" + uttarardha;
                        } else
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1) + String.valueOf(SwaraMap.get('ಇ'));
                            uttarardhaTemp = "ಇ" + uttarardha;
                        }
                    }else if (akshara.getMoolaSwara()=='ಊ')
                    {
                        if (akshara.getIsAnuswara())
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-2) + String.valueOf(SwaraMap.get('ಉ'));
                            uttarardhaTemp = "ಉಂ" + uttarardha;
                        } else
                        {
                            poorvardhaTemp = substringUNICODE(poorvardha, 0, poorvardha.length()-1) + String.valueOf(SwaraMap.get('ಉ'));
                            uttarardhaTemp = "ಉ" + uttarardha;
                        }
                    }
                    String sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                    if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                    {
                        IsSuccess=true;
                        uttarardha=uttarardhaTemp;
                        poorvardha=poorvardhaTemp;
                        break;
                    }
                }
            } else if ((mundinaakshara.getIsDheergaSwara() && (mundinaakshara.getMoolaSwara()=='ಆ' || mundinaakshara.getMoolaSwara()=='ಈ' || mundinaakshara.getMoolaSwara()=='ಊ')))
            {
                String sandhisidaPada="";
                if (mundinaakshara.getHasOttakshara())
                {
                    if (mundinaakshara.getOttakshara().indexOf(3247)>=0) 
                        {
                            if (mundinaakshara.getVarnaMaale()!='ರ')
                                proceedToYanSandhi=true;
                        }
                    else
                        if (mundinaakshara.getOttakshara().indexOf(3253)>=0)
                            proceedToYanSandhi=true;
                }

                if (!proceedToYanSandhi)
                {
                    // With a ಗ-series consonant sandhisidaPada stays empty, so the equality test
                    // below fails for any non-empty word.
                    if (!Custom.MatchCharacter(GaVarghaVyanjanagalu, mundinaakshara.getVarnaMaale()))
                    {
                        // The right akshara's consonant, with ಿ or ು for ಈ and ಊ, moves left and a
                        // vowel opens the right part. That vowel depends on the left akshara's
                        // getIsDheergaSwara, and a ಂ on the right akshara forces the short vowel
                        // followed by ಂ.
                        tmpString = mundinaakshara.getSamyuktakshara();
                        if (mundinaakshara.getMoolaSwara()=='ಆ')
                        {
                            char arambaSwara = 0;
                            if (akshara.getIsDheergaSwara())
                                arambaSwara = 'ಅ';
                            else
                                arambaSwara = 'ಆ';
                            if (mundinaakshara.getIsAnuswara())
                            {
                                arambaSwara = 'ಅ';
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-2);
                                uttarardhaTemp = arambaSwara + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }else
                            {
                                // Example: a right part 'ಲಾಯ' with no ಂ adds 'ಲ' to the left and,
                                // after a left akshara with getIsDheergaSwara, leaves 'ಅಯ' on the
                                // right.
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-1);
                                uttarardhaTemp = arambaSwara + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }
                        } else if (mundinaakshara.getMoolaSwara()=='ಈ')
                        {
                            char arambaSwara = 0;
                            if (akshara.getIsDheergaSwara())
                                arambaSwara = 'ಇ';
                            else
                                arambaSwara = 'ಈ';
                            if (mundinaakshara.getIsAnuswara())
                            {
                                arambaSwara = 'ಇ';
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-2) + String.valueOf(SwaraMap.get('ಇ'));
                                uttarardhaTemp = arambaSwara + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }else
                            {
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-1) + String.valueOf(SwaraMap.get('ಇ'));
                                uttarardhaTemp = arambaSwara + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }
                        } else if (mundinaakshara.getMoolaSwara()=='ಊ')
                        {
                            char arambaSwara = 0;
                            if (akshara.getIsDheergaSwara())
                                arambaSwara = 'ಊ';
                            else
                                arambaSwara = 'ಉ';
                            if (mundinaakshara.getIsAnuswara())
                            {
                                arambaSwara = 'ಉ';
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-2) + String.valueOf(SwaraMap.get('ಉ'));
                                uttarardhaTemp = arambaSwara + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }else
                            {
                                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-1) + String.valueOf(SwaraMap.get('ಉ'));
                                uttarardhaTemp = arambaSwara + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            }
                        }
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                    }
                    if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                    {
                        IsSuccess=true;
                        uttarardha=uttarardhaTemp;
                        poorvardha=poorvardhaTemp;
                        break;
                    } 
                }
            }


            // Yan sandhi
            proceedToYanSandhi = true;
            char[] YanSwara = {'ಅ','ಆ','ಉ','ಊ'};
            if (mundinaakshara.getHasOttakshara())
            {
                if (akshara.getHasOttakshara() && mundinaakshara.getHasOttakshara())
                {
                    if ((akshara.getOttakshara().indexOf(3247)>=0 && mundinaakshara.getOttakshara().indexOf(3247)>=0) || (akshara.getOttakshara().indexOf(3253)>=0 && mundinaakshara.getOttakshara().indexOf(3253)>=0))
                        proceedToYanSandhi=false;
                }
                if (proceedToYanSandhi)
                {
                    String sandhisidaPada="";
                    tmpString = mundinaakshara.getSamyuktakshara();
                    char[] ottaksharagalu = substringUNICODE(tmpString, 1).toCharArray();
                    // The conjunct must hold ಯ, ವ or ರ and the vowel must be ಅ, ಆ, ಉ or ಊ. The
                    // consonant goes left with ಿ, ು or ೃ, checked in that order, and the vowel
                    // opens the right part; 'ತ್ಯಾಗ' gives 'ತಿ' and 'ಆಗ'. ದ with only ಯ builds
                    // nothing, so the test fails.
                    if ((Custom.MatchCharacter(ottaksharagalu, 'ಯ') || Custom.MatchCharacter(ottaksharagalu, 'ವ') || Custom.MatchCharacter(ottaksharagalu, 'ರ')) && Custom.MatchCharacter(YanSwara, mundinaakshara.getMoolaSwara()))
                    {
                        if (Custom.MatchCharacter(ottaksharagalu, 'ಯ') && mundinaakshara.getVarnaMaale()!='ದ')
                        {
                            poorvardhaTemp = poorvardha + mundinaakshara.getVarnaMaale() + String.valueOf(SwaraMap.get('ಇ'));
                            if (mundinaakshara.getIsAnuswara())
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            else
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                        } else if (Custom.MatchCharacter(ottaksharagalu, 'ವ'))
                        {
                            poorvardhaTemp = poorvardha + mundinaakshara.getVarnaMaale() + String.valueOf(SwaraMap.get('ಉ'));
                            if (mundinaakshara.getIsAnuswara())
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            else
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                        } else if (Custom.MatchCharacter(ottaksharagalu, 'ರ'))
                        {
                            poorvardhaTemp = poorvardha + mundinaakshara.getVarnaMaale() + String.valueOf(SwaraMap.get('ಋ'));
                            if (mundinaakshara.getIsAnuswara())
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            else
                                uttarardhaTemp = mundinaakshara.getMoolaSwara() + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                            sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, true);
                        }
                        if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                        {
                            IsSuccess=true;
                            uttarardha=uttarardhaTemp;
                            poorvardha=poorvardhaTemp;
                            break;
                        }
                    }
                }
            }
            // Lopa sandhi (Kannada)
            char[] LopaPoorvaksharagalu = {'ಅ','ಇ','ಉ','ಎ'};
            char[] LopaUttaraksharagalu = {'ಅ','ಆ','ಇ','ಉ','ಊ','ಎ','ಒ','ಐ','ಔ'};
            if ((mundinaakshara.getMatre()=='_' || mundinaakshara.getIsAnuswara()) && "ಕನ್ನಡ".equals(padadaMoola) && Custom.MatchCharacter(LopaUttaraksharagalu, mundinaakshara.getMoolaSwara()))
            {
                char chr=0;
                // trimLengthPoorva counts the chars cut from the right akshara's string before it
                // moves left: one for ಂ, and one for the vowel sign when the vowel is not ಅ. 'ಗೆ'
                // with vowel ಎ cuts one, so 'ಗ' goes left, later becomes 'ಗು', and 'ಎ' opens the
                // right part.
                int trimLengthPoorva = 0;
                tmpString = mundinaakshara.getSamyuktakshara();
                if ( mundinaakshara.getIsAnuswara())
                {
                    uttarardhaTemp = mundinaakshara.getMoolaSwara() + "ಂ" + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                    trimLengthPoorva++;
                } else
                {
                    uttarardhaTemp = mundinaakshara.getMoolaSwara() + substringUNICODE(uttarardha, tmpString.length(), uttarardha.length()-tmpString.length());
                }
                Pada uttaraPadadaGuna = new Pada(uttarardhaTemp);
                Pada poorvaPadadaGuna = null;
                if (mundinaakshara.getMoolaSwara()!='ಅ')
                    trimLengthPoorva++;
                poorvardhaTemp = poorvardha + substringUNICODE(tmpString, 0, tmpString.length()-trimLengthPoorva);
                char[] ekaraPoorvaVyanjana = {'ಲ','ಗ','ರ'};
                char[] ukaraPoorvaVyanjana = {'ವ'};
                String sandhisidaPada;
                // The sign the left part gains depends on vowel and consonant: ಅ gives ೆ after ಲ
                // or ಗ, else ು; ಆ gives ೆ after ಲ, ಗ or ರ, ು after ವ, else nothing; ಇ, ಊ and ಎ
                // give ು; ಉ nothing; ಐ gives ೆ; ಒ gives ೆ after ಗ or ರ, else ಿ; ಔ gives ೆ only
                // after ಗ.
                switch (mundinaakshara.getMoolaSwara())
                {
                    case 'ಅ':
                        ekaraPoorvaVyanjana = new char[] {'ಲ','ಗ'};
                        if (Custom.MatchCharacter(ekaraPoorvaVyanjana, mundinaakshara.getVarnaMaale()))
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಎ')); 
                        else
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಉ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        // The rejoins in this switch pass false as the last argument, unlike the
                        // other rules.
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಆ':
                        if (Custom.MatchCharacter(ekaraPoorvaVyanjana, mundinaakshara.getVarnaMaale()))
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಎ')); 
                        else
                            if (Custom.MatchCharacter(ukaraPoorvaVyanjana, mundinaakshara.getVarnaMaale()))
                                poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಉ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಇ':
                    case 'ಊ':
                    case 'ಎ':
                        poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಉ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಉ':
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಐ':
                        poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಎ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಒ':
                        ekaraPoorvaVyanjana = new char[] {'ಗ','ರ'};
                        if (Custom.MatchCharacter(ekaraPoorvaVyanjana, mundinaakshara.getVarnaMaale()))
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಎ')); 
                        else
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಇ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    case 'ಔ':
                        if (mundinaakshara.getVarnaMaale() == 'ಗ')
                            poorvardhaTemp = poorvardhaTemp + String.valueOf(SwaraMap.get('ಎ')); 
                        poorvaPadadaGuna = new Pada(poorvardhaTemp);
                        sandhisidaPada = sandhi.Sandhisu(poorvardhaTemp, uttarardhaTemp, padadaMoola, false, false);
                        break;
                    default:
                        sandhisidaPada = "";
                        break;
                }
                // Besides the collator match, the getKaalaMatre values of both parts must add up
                // to one more than the whole word's value, so a word of 7 needs parts that sum to
                // 8.
                if ((col.equals(sandhisidaPada, vibhajisabekadaPada)) && ((padadaGuna.getKaalaMatre()+1)==(uttaraPadadaGuna.getKaalaMatre()+poorvaPadadaGuna.getKaalaMatre())))
                {
                    IsSuccess=true;
                    uttarardha=uttarardhaTemp;
                    poorvardha=poorvardhaTemp;
                    break;
                }
            }

            // No rule matched at this boundary, so the first right akshara moves left, and the
            // loop ends once the right list is empty.
            Poorvaksharagalu.add(mundinaakshara);
            Uttaraksharagalu.remove(0);
        }
        if (IsSuccess)
        {
            if (TrailingSpace)
                uttarardha = uttarardha + " ";
            // The same output form as the suffix step: left part, one space, right part with any
            // trailing space.
            antimaPadagalu = String.format("%s %s", poorvardha, uttarardha);
            return antimaPadagalu;
        }
        // Last attempt, Kannada only: a detected suffix ಉ or ಆ is taken as spelled by the final
        // akshara, with every earlier akshara as the stem.
        hosaKannadaVibhakti = new String[] { "ಉ","ಆ"};
        poorvardha = "";
        uttarardhaTemp = "";
        if (Custom.MatchString(hosaKannadaVibhakti, vibhakti.getPratyaya()) && "ಕನ್ನಡ".equals(padadaMoola))
        {
            uttarardha = vibhakti.getPratyaya();
            Character pratyayadaModalu = uttarardha.charAt(0);
            // Example: four aksharas put indices 0 to 2 into poorvardha and index 3 into
            // uttarardhaTemp, leaving pos at 2.
            for (int i =0; i<Aksharagalu.size(); i++)
            {
                akshara=Aksharagalu.get(i);
                if (i < Aksharagalu.size()-1)
                {
                    pos=i;
                    poorvardha = poorvardha + akshara.getSamyuktakshara();
                } else
                {
                    uttarardhaTemp = uttarardhaTemp + akshara.getSamyuktakshara();
                }
            }
            // Accepted only when that last akshara opens with ಯ or ವ and the stem joined with the
            // bare suffix rebuilds the input.
            if ((uttarardhaTemp.startsWith("ಯ") || uttarardhaTemp.startsWith("ವ")))
            {
                char chr=Aksharagalu.get(pos).getMoolaSwara();
                String sandhisidaPada = sandhi.Sandhisu(poorvardha, uttarardha, padadaMoola, false, true);
                if (col.equals(sandhisidaPada, vibhajisabekadaPada))
                {
                    IsSuccess=true;
                }
            }
            if (IsSuccess)
            {
                if (TrailingSpace)
                    uttarardha = uttarardha + " ";
                antimaPadagalu = String.format("%s %s", poorvardha, uttarardha);
                return antimaPadagalu;
            }
            return antimaPadagalu;
        }

        // No split matched, so the input is returned exactly as given, trailing space included.
        return antimaPadagalu;
    }

    /**
     * Returns str from index to the end. The length is counted in chars but passed as a code-point
     * offset; the two agree for text without surrogate pairs, such as Kannada. An index past the
     * end makes offsetByCodePoints throw IndexOutOfBoundsException.
     */
    private String substringUNICODE(String str, int index)
    {
        int length = str.length() - index;
        String subStr = str.substring(index, str.offsetByCodePoints(index, length));
        return subStr;
    }

    /**
     * Returns length code points starting at code point index; for text without surrogate pairs
     * this is substring(index, index + length). Callers pass the remaining count as length, so
     * ('ಚ್ಚಮ', 2, 2) gives 'ಚಮ'. A range that ends before index or past the end throws
     * IndexOutOfBoundsException.
     */
    private String substringUNICODE(String str, int index, int length)
    {
        int startIndex = str.offsetByCodePoints(0, index);
        String subStr = str.substring(startIndex, str.offsetByCodePoints(index, length));
        return subStr;
    }

}
