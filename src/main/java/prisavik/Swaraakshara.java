/*
 * Parses one Kannada syllable cluster into its base letter, vowel, conjunct tail, anuswara or
 * visarga and avagraha, then weighs it as lagu or guru. The constructor runs GroupAkshara, which
 * fills those fields and the space and danda flags, and then AddMatre, which reads them to pick
 * the weight and its Kaala, so the two must run in that order. The static SplitPada cuts a whole
 * word or line into the cluster strings the constructor takes. It marks word starts with a leading
 * space and word ends with a trailing one. The other members let callers read the parsed parts and
 * set extra per-syllable flags, most of which this class only stores.
 */
package prisavik;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Swaraakshara {
    private char MoolaSwara;  /* ಅ, ಆ, ಇ, ಉ */
    private char GunitaSwara; /* ಾ ಿ ು */
    private char VarnaMaale;           /* ಕ ಗ ಚ ಸ */
    private String Ottakshara;     /* ್ಕ, ್ಚ */
    private String Samyuktakshara;
    private char Yogavahaka; /* ಂ, ಃ */
    private char avarga;  /* ಽ, s */
    /**
     * Holds LAGU, GURU or '\0'; it should change only through setMatre so that Kaala stays in
     * step.
     */
    private char Matre;    /* ∪ (lagu), _ (guru) */

    private int Kaala;  /* 1 for lagu, 2 for guru, 0 otherwise */

    /**
     * Set by GroupAkshara when a danda appears anywhere in the cluster.
     */
    private boolean HasYati = false;

    private boolean IsDheergaSwara; /* ಆ, ಈ, ಊ ಏ,ಐ.ಓ. ಔ */
    private boolean HasAvarga; /* ಕಽ */
    private boolean Lagvaadi;
    private boolean HasPreceedingSpace;
    private boolean Avartha=false;
    private int AvargaCount=0;

    private boolean IsAnuswara;
    private boolean IsVisarga;
    private boolean IsArdhaVyanjana;  /*(ಕ್)*/
    private final char LAGU = '∪';
    private final char GURU = '_';
    private final char PLUTA = '_';

    /**
     * Long independent vowels; vowel signs are first mapped to these through ExtendedSwaraMap, so
     * ಕಾ counts as long via ಆ. ೠ is not listed, so it is not treated as long here.
     */
    private List<Character> Dheergaswara = Arrays.asList('ಆ', 'ಈ', 'ಊ', 'ಏ', 'ಐ', 'ಓ', 'ಔ');

    public char getMatre() {
        return Matre;
    }

    /**
     * Derives Kaala from the weight: GURU '_' gives 2, LAGU '∪' gives 1, and anything else, such
     * as the '\0' given to a half consonant, gives 0.
     */
    public void setMatre(char value) {
        Matre = value;
        switch (Matre) {
            case GURU:
                Kaala = 2;
                break;
            case LAGU:
                Kaala = 1;
                break;
            default:
                Kaala = 0;
                break;
        }

    }

    public void setAvartha(boolean value) {
        Avartha = value;
    }

    public boolean getAvartha() {
        return Avartha;
    }

    public int getAvargaCount() {
        return AvargaCount;
    }

    public void setAvargaCount(int value) {
        AvargaCount = value;
    }

    private boolean StatusOttakshara = false;
    private boolean HasOttakshara = false;
    private int OttaksharaCount;

    public int getOttaksharaCount() {
        return OttaksharaCount;
    }



    private boolean HasPaadantya=false;

    public boolean getHasPaadantya()  {
        return this.HasPaadantya;
    }

    public void setHasPaadantya(boolean value) {
        this.HasPaadantya = value;
    }

    private boolean IsGanadaKoneyakshara = false;

    public boolean get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ() {
        return IsGanadaKoneyakshara;
    }

    public void set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(boolean value) {
        IsGanadaKoneyakshara = value;
    }
    private boolean IsPluta = false;
    private boolean HasSucceedingSpace;
    private boolean IsShitiladvitwa;

    public boolean get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ() {
        return IsPluta;
    }

    public void set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ(boolean value) {
        IsPluta = value;
    }

    public boolean getHasSucceedingSpace() {
        return HasSucceedingSpace;
    }

    public void setHasSucceedingSpace(boolean value) {
        HasSucceedingSpace = value;
    }

    public boolean getHasPreceedingSpace() {
        return HasPreceedingSpace;
    }

    public int getKaala() {
        return Kaala;
    }
    public boolean getHasYati() {
        return HasYati;
    }

    /**
     * Decides length only from MoolaSwara, which GroupAkshara sets to ಅ for a bare consonant and
     * to the mapped independent vowel for a vowel sign.
     */
    public boolean getIsDheergaSwara() {


        if (Dheergaswara.contains(MoolaSwara)) {
            return true;
        } else {
            return false;
        }

    }

    public boolean getIsArdhaVyanjana() {

        /* Ottakshara ending in virama, e.g. ಕ್ */
        if (Ottakshara == null) {
            return false;
        }
        // Trailing spaces are ignored, so a word-final ಕ್ followed by a space is still a half
        // consonant.
        if (Ottakshara.stripTrailing().endsWith("್")) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Ottakshara is only ever created by a virama in GroupAkshara, so null means no virama was
     * seen.
     */
    public boolean getHasOttakshara() {

        if (Ottakshara!=null) {
            return true;
        } else {
            return false;
        }

    }

    public boolean getIsAnuswara() {
        if (Yogavahaka == 'ಂ') {
            return true;
        }else {
            return false;
        }

    }

    public boolean getIsVisarga() {
        if (Yogavahaka == 'ಃ') {
            return true;
        }else {
            return false;
        }

    }

    public String getSamyuktakshara() {
        return Samyuktakshara;
    }

    public void setSamyuktakshara(String value) {
        Samyuktakshara = value;
    }

    /**
     * Accepts the Kannada avagraha and the Latin s or S, the same three characters GroupAkshara
     * stores.
     */
    public boolean getHasAvarga() {

        if ((avarga == 'ಽ') || (avarga == 's') || (avarga == 'S')) {
            return true;
        } else  {
            return false;
        }

    }

    /**
     * Always writes the Kannada avagraha or '\0', so a parsed 's' is replaced by 'ಽ' when set to
     * true. The weight is not recomputed afterwards.
     */
    public void setHasAvarga(boolean value) {
        avarga = value ? 'ಽ' : '\0';
    }

    public char getMoolaSwara() {
        return MoolaSwara;
    }

    public void setMoolaSwara(char value) {
        MoolaSwara = value;
    }

    private char getAvarga() {
        return avarga;
    }

    private void setAvarga(char value) {
        avarga = value;
    }

    private char getGunitaSwara() {
        return GunitaSwara;
    }

    private void setGunitaSwara(char value) {
        GunitaSwara = value;
    }

    public char getVarnaMaale() {
        return VarnaMaale;
    }

    public void setVarnaMaale(char value) {
        VarnaMaale = value;
    }

    public String getOttakshara() {
        return Ottakshara;
    }

    public char getYogavahaka()  {
        return  Yogavahaka;
    }

    public final void setYogavahaka(char value) {
        Yogavahaka=value;
    }

    public boolean getLagvaadi() {
        return Lagvaadi;
    }

    public void setLagvaadi(boolean value) {
        Lagvaadi = value;
    }

    public void setIsShitiladvitwa(boolean value) {
        IsShitiladvitwa = value;
    }

    public boolean getIsShitiladvitwa() {
        return IsShitiladvitwa;
    }

    private boolean LaguVikalpa = false;

    public final boolean getLaguVikalpa() {
        return LaguVikalpa;
    }

    public final void setLaguVikalpa(boolean value) {
       LaguVikalpa = value;
    }


    /**
     * Parsing must come before weighing, because AddMatre reads every field GroupAkshara fills.
     */
    public Swaraakshara(String samyuktakshara) {

        Samyuktakshara=samyuktakshara;
        GroupAkshara();
        AddMatre();
    }

    /* Vowel sign -> independent vowel */
    private HashMap<Character, Character> ExtendedSwaraMap = new HashMap<Character, Character>(Map.ofEntries(
            Map.entry('ಅ', 'ಅ'),
            Map.entry('ಾ', 'ಆ'),
            Map.entry('ಿ', 'ಇ'),
            Map.entry('ೀ', 'ಈ'),
            Map.entry('ು', 'ಉ'),
            Map.entry('ೂ', 'ಊ'),
            Map.entry('ೃ', 'ಋ'),
            Map.entry('ೄ', 'ೠ'),
            Map.entry('ೆ', 'ಎ'),
            Map.entry('ೇ', 'ಏ'),
            Map.entry('ೈ', 'ಐ'),
            Map.entry('ೊ', 'ಒ'),
            Map.entry('ೋ', 'ಓ'),
            Map.entry('ೌ', 'ಔ'),
            Map.entry('\0', '\0')));

    /**
     * Starts from lagu, and any of a long vowel, anuswara, visarga or avagraha raises it to guru.
     * A cluster ending in virama then gets '\0' regardless, so ಕ್ has Kaala 0, while ಕ್ಕ ends in ಕ
     * and stays lagu with Kaala 1.
     */
    private void AddMatre() {
        char Maatre = LAGU;
        if (getIsDheergaSwara() == true) {
            Maatre = this.GURU;
        }
        if (getIsAnuswara() == true) {
            Maatre = this.GURU;
        }
        if (getIsVisarga() == true) {
            Maatre = this.GURU;
        }
        if (getHasAvarga() == true) {
            Maatre = this.GURU;
        }
        if (getIsArdhaVyanjana() == true) {
            Maatre = '\0';
        }
        // This assigns through setMatre, so Kaala follows the weight.
        setMatre(Maatre);
        // A word-initial light syllable is flagged as Lagvaadi; HasPreceedingSpace comes from the
        // leading space SplitPada adds at word starts.
        if (HasPreceedingSpace == true)
        {
            if (this.Matre == this.LAGU)
            {
            this.Lagvaadi = true;
            }
        }

    }

    /**
     * Walks the cluster once, character by character, sorting each into vowel, yogavahaka,
     * consonant, vowel sign, virama, avagraha or danda. It also counts the consonants that follow
     * a virama.
     */
    public final void GroupAkshara() {
        OttaksharaCount = 0;
        // The leading space is removed after being recorded, so the loop below never sees it. A
        // trailing space is kept and handled in the loop.
        if (Samyuktakshara.startsWith(" ")) {
            this.HasPreceedingSpace = true;
            this.Samyuktakshara = this.Samyuktakshara.stripLeading();
        } else {
            this.HasPreceedingSpace = false;
        }
        if (Samyuktakshara.endsWith(" ")) {
            this.HasSucceedingSpace = true;
        } else {
            this.HasSucceedingSpace = false;
        }
        /* Paadantya */
        if (Samyuktakshara.stripTrailing().endsWith("।")) {
            // The danda check skips trailing spaces, so "ರ। " is still treated as ending a line.
            this.HasPaadantya = true;
        }
        for (char chr : Samyuktakshara.toCharArray()) {
            char prevChar = '\0';
            // The character right after a virama is appended to the conjunct tail and counted
            // unless it is another virama. A space keeps the state open for the next character.
            // For ಕ್ಕ: ಕ sets the base, ್ makes Ottakshara "್", and ಕ makes it "್ಕ" with
            // OttaksharaCount 1.
            if (StatusOttakshara) {
                Ottakshara = Ottakshara + String.valueOf(chr);
                if (chr != ' ') {
                    StatusOttakshara = false;
                    if (chr != '್') {
                        OttaksharaCount = OttaksharaCount + 1;
                    }
                }
            } else if ((chr >= 'ಅ' && chr <= 'ಔ') || (chr == 'ೠ')) {
                VarnaMaale = chr;
                MoolaSwara = chr;
            }

            else if ((chr == 'ಂ') || (chr == 'ಃ')) {
                Yogavahaka = chr;
            }
            else if ((chr >= 'ಕ' && chr <= 'ಹ') || (chr == 'ೞ')) {
                if (prevChar != '್') {
                    VarnaMaale = chr;
                    MoolaSwara = 'ಅ';
                } else {
                    Ottakshara = Ottakshara + String.valueOf(chr);
                }
            }

            else if ((chr >= 'ಾ' && chr <= 'ೌ')) {
                // Overrides the ಅ set by the preceding consonant with the vowel this sign stands
                // for.
                MoolaSwara = ExtendedSwaraMap.get(chr);
            }

            else if((chr == '್')){
                // Starts the tail on the first virama, then opens the state handled at the top of
                // the loop.
                Ottakshara = (Ottakshara == null ? "" : Ottakshara) + String.valueOf(chr);
                StatusOttakshara = true;
            }

            else if ((chr == 'ಽ') || (chr == 's') || (chr == 'S')){
                avarga = chr;
            }

            else if((chr == ' ')){
            }

            else if (chr == '।') {
                HasYati = true;
            }
        }
    }

    /**
     * Splits on character class: a consonant or independent vowel starts a new cluster unless it
     * follows a virama, while vowel signs, virama and avagraha attach to the current one. An
     * anuswara or visarga closes it, and a space ends the word. Example: "ಅಕ್ಕ" gives " ಅ" and
     * "ಕ್ಕ".
     */
    public static ArrayList<String> SplitPada(String Pada)
    {
        ArrayList<String> AksharaGumpu = new ArrayList<String>();
        // Starting from a single space makes the first cluster of the input begin with a space,
        // which the constructor reads as a word start; for "ಕಮಲ" the result is " ಕ", "ಮ", "ಲ".
        String tempstr = " ";
        char prevChar = '\0';

        for (char chr : Pada.toCharArray()) {
            if ((chr >= 'ಅ') && (chr <= 'ಔ')) {
                // A lone space means nothing real has been collected yet, so nothing is flushed.
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    if (tempstr.endsWith("।")) {
                        tempstr = Custom.trimEnd(tempstr, '।');
                    }
                    AksharaGumpu.add(tempstr);
                    tempstr = "";
                }
                // After a space the new vowel gets a leading space so its cluster is marked as a
                // word start.
                tempstr = (prevChar == ' ' ? " " : tempstr) + String.valueOf(chr);
            } else if ((chr == 'ಂ') || (chr == 'ಃ')) {
                // Anuswara and visarga always close the cluster immediately, so a following vowel
                // or consonant starts fresh.
                tempstr = tempstr + String.valueOf(chr);
                AksharaGumpu.add(tempstr);
                tempstr = "";
            }

            else if ((chr >= 'ಕ' && chr <= 'ಹ') || (chr == 'ೞ')) {
                // After a virama the consonant joins the current cluster as a conjunct instead of
                // flushing it.
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    if (prevChar != '್') {
                        AksharaGumpu.add(tempstr);
                        tempstr = "";
                    }
                }
                if (prevChar == ' ') {
                    tempstr = " " + String.valueOf(chr);
                } else {
                    tempstr = tempstr + String.valueOf(chr);
                }
            }

            else if ((chr >= 'ಾ') && (chr <= 'ೌ')) {
                tempstr = tempstr + String.valueOf(chr);
            }

            else if ((chr == '್')) {
                tempstr = tempstr + String.valueOf(chr);
            }

            else if ((chr == 'ಽ') || (chr == 's') || (chr == 'S')){
                tempstr = tempstr + String.valueOf(chr);
            }



            else if ((chr == '।') ||  (chr=='|') ||(chr=='|')) {
                // Any of the accepted danda characters is stored as '।', and only when a cluster
                // is open.
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    tempstr = tempstr + String.valueOf('।');
                }
            } else if (chr == ' ') {
                // A space closes the word: the cluster is passed to Custom.trimEnd with the danda
                // and stored with a trailing space, which the constructor records as
                // HasSucceedingSpace.
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    if (tempstr.endsWith("।")) {
                        tempstr = Custom.trimEnd(tempstr, '।');
                    }
                    AksharaGumpu.add(tempstr + " ");
                    tempstr = "";
                }
            }
            prevChar = chr;
        }
        // The last cluster is added without the danda trim, so a danda at the very end reaches
        // GroupAkshara and sets HasPaadantya.
        if (!tempstr.equals("") && !tempstr.equals(" ")) {
            AksharaGumpu.add(tempstr);
            tempstr = "";
        }
        return AksharaGumpu;
    }

}
