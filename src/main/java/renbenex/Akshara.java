/*
 * Splits a line of Kannada text into syllable groups and parses each group into its parts. It
 * finds the vowel, the first consonant, the halant-joined consonants, any anusvara or visarga, and
 * avagraha, space and yati marks, then gives the syllable a weight. SplitPada cuts the line into
 * group strings, get_ಪಾದಾಕ್ಷರ builds one Akshara per string, and each constructor runs
 * GroupAkshara and then AddMatre. SplitPada marks spaces and yati as leading or trailing
 * characters of each group string, and GroupAkshara turns those characters back into flags. The
 * weight uses only the group's own characters: LAGU with Kaala 1, GURU with Kaala 2, or 0 with
 * Kaala 0 when the group ends in a halant.
 */
package renbenex;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Akshara {

    /**
     * Independent vowel for the syllable: the vowel itself, 'ಅ' for a bare consonant, or the vowel
     * that ExtendedSwaraMap maps a vowel sign to.
     */
    private char MoolaSwara;

    private char GunitaSwara;

    /**
     * The vowel itself, or the first consonant that does not follow a halant.
     */
    private char VarnaMaale;

    /**
     * Null until a halant is seen; then it holds the halant plus whatever follows it, for example
     * "್ನ" for "ನ್ನ".
     */
    private String Ottakshara;

    private String Samyuktakshara;

    /**
     * Anusvara 'ಂ', visarga 'ಃ', or '\0' when neither appears.
     */
    private char Yogavahaka;

    private char avarga;

    /**
     * One of LAGU, GURU or 0; set only through setMatre so that Kaala stays in step.
     */
    private char Matre;

    private int Kaala;

    private boolean HasYati = false;

    private boolean IsSwara = false;

    private boolean Lagvaadi;

    private boolean HasPreceedingSpace;

    private boolean Avartha;

    /**
     * Only read and written through its accessors here; nothing in this class changes it.
     */
    private int AvargaCount = 0;

    public char getMatre() {
        return Matre;
    }

    public void setMatre(char value) {
        Matre = value;
        // LAGU and GURU can be case labels because they are final fields with constant
        // initialisers. Any other value, such as the 0 that AddMatre uses for a half consonant,
        // gives Kaala 0.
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

    /**
     * Weight symbols that AddMatre chooses between and setMatre maps to Kaala 1 and 2.
     */
    private final char LAGU = '∪';

    private final char GURU = '_';

    /**
     * True right after a halant, until GroupAkshara has taken the next character other than a yati
     * mark into Ottakshara.
     */
    private boolean StatusOttakshara = false;

    private boolean HasOttakshara = false;

    /**
     * Counts the consonants that follow halants, so "ಸ್ತ್ರ" ends with 2.
     */
    private int OttaksharaCount;

    public int getOttaksharaCount() {
        return OttaksharaCount;
    }

    private boolean HasPaadantya = false;

    public boolean getHasPaadantya() {
        return HasPaadantya;
    }

    public void setHasPaadantya(boolean value) {
        HasPaadantya = value;
    }

    private boolean _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ = false;

    public boolean get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ() {
        return _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ;
    }

    public void set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(boolean value) {
        _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ = value;
    }

    private boolean _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ = false;

    public boolean get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ() {
        return _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ;
    }

    public void set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ(boolean value) {
        _ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ = value;
    }

    private boolean HasSucceedingSpace;

    public boolean getHasSucceedingSpace() {
        return HasSucceedingSpace;
    }

    public void setHasSucceedingSpace(boolean value) {
        HasSucceedingSpace = value;
    }

    private boolean IsShitiladvitwa;

    public boolean getHasPreceedingSpace() {
        return HasPreceedingSpace;
    }

    public int getKaala() {
        return Kaala;
    }

    public boolean getHasYati() {
        return HasYati;
    }

    public boolean getIsDheergaSwara() {
        // Compares MoolaSwara, so a sign such as 'ಾ' counts once GroupAkshara has mapped it to
        // 'ಆ'.
        if (Dheergaswara.contains(MoolaSwara)) {
            return true;
        }
        return false;
    }

    public boolean getIsMahaPrana() {
        if (MahaPranaGalu.contains(VarnaMaale)) {
            return true;
        }
        return false;
    }

    public boolean getIsArdhaVyanjana() {
        // Null means no halant appeared in the group.
        if (Ottakshara == null) {
            return false;
        }
        // strip() matters because a halant followed by a space leaves "್ " in Ottakshara. That
        // still counts as a trailing half consonant.
        if (Ottakshara.strip().endsWith("್")) {
            return true;
        }
        return false;
    }

    public boolean getHasOttakshara() {
        // True for any halant, including a lone trailing one, and not only a full conjunct.
        if (this.Ottakshara != null) {
            return true;
        }
        return false;
    }

    public boolean getIsAnuswara() {
        if (Yogavahaka == 'ಂ') {
            return true;
        }
        return false;
    }

    public boolean getIsVisarga() {
        if (Yogavahaka == 'ಃ') {
            return true;
        }
        return false;
    }

    public String getSamyuktakshara() {
        return Samyuktakshara;
    }

    public void setSamyuktakshara(String value) {
        Samyuktakshara = value;
    }

    public boolean getHasAvarga() {
        if (avarga == '\u0cbd' || avarga == 's' || avarga == 'S') {
            return true;
        }
        return false;
    }

    public void setHasAvarga(boolean value) {
        // False stores '\0', which none of the three checks in getHasAvarga match.
        avarga = value ? '\u0cbd' : '\0';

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

    public char getYogavahaka() {
        return this.Yogavahaka;
    }

    public final void setYogavahaka(char value) {
        this.Yogavahaka = value;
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

    public boolean getIsSwara() {
        return this.IsSwara;
    }

    public void setIsSwara(boolean isSwara) {
        this.IsSwara = isSwara;
    }

    private boolean HasSwajathiOttakshara = false;

    public boolean getHasSwajathiOttakshara() {
        return HasSwajathiOttakshara;
    }

    /**
     * Field initialisers, including MahaPranaGalu further down, run before this body. AddMatre
     * must follow GroupAkshara because it reads the parts and the space flag that parsing sets.
     */
    public Akshara(String samyuktakshara) {
        this.Samyuktakshara = samyuktakshara;
        GroupAkshara();
        AddMatre();
    }

    /**
     * Long vowels; a syllable whose MoolaSwara is one of these is GURU.
     */
    private List<Character> Dheergaswara = Arrays.asList('ಆ', 'ಈ', 'ಊ', 'ಏ', 'ಐ', 'ಓ', 'ಔ');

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
            Map.entry('\0', '\0')
    ));

    /**
     * Each later check overrides the earlier ones, so a trailing halant gives 0 even over a long
     * vowel. For "ಕಾ", MoolaSwara is 'ಆ', so the result is GURU with Kaala 2. A bare "ಕ" stays
     * LAGU with Kaala 1.
     */
    private void AddMatre() {
        char Maatre = LAGU;
        if (getIsDheergaSwara()) {
            Maatre = GURU;
        }
        if (getIsAnuswara()) {
            Maatre = GURU;
        }
        if (getIsVisarga()) {
            Maatre = GURU;
        }
        if (getHasAvarga()) {
            Maatre = GURU;
        }
        if (getIsArdhaVyanjana()) {
            Maatre = 0;
        }
        // Assigns through setMatre, so Kaala follows the weight chosen here.
        setMatre(Maatre);
        // Lagvaadi is only ever set to true here, for a LAGU syllable that starts a word, as in "
        // ಕ".
        if (HasPreceedingSpace) {
            if (Matre == LAGU) {
                Lagvaadi = true;
            }
        }
    }

    /**
     * Resets only OttaksharaCount and the two space flags. Ottakshara, HasYati and HasPaadantya
     * keep values from any earlier run, and the leading space has already been stripped from
     * Samyuktakshara.
     */
    public final void GroupAkshara() {
        char prevChar = 0;
        this.OttaksharaCount = 0;
        if (Samyuktakshara.startsWith(" ")) {
            this.HasPreceedingSpace = true;
            Samyuktakshara = Samyuktakshara.stripLeading();
        } else {
            this.HasPreceedingSpace = false;
        }
        if (Samyuktakshara.endsWith(" ")) {
            this.HasSucceedingSpace = true;
        } else {
            this.HasSucceedingSpace = false;
        }
        // SplitPada leaves a trailing '।' on a group only when a consonant follows it or the line
        // ends there.
        if (Samyuktakshara.stripTrailing().endsWith("।")) {
            this.HasPaadantya = true;
        }
        for (char chr : Samyuktakshara.toCharArray()) {
            // The character right after a halant, other than a yati mark, is stored in Ottakshara,
            // not as the base consonant, so VarnaMaale keeps the first consonant.
            if (StatusOttakshara && chr != '।') {
                // The halant sets StatusOttakshara, so the next character is appended here. In
                // "ನ್ನ" this gives Ottakshara "್ನ", and the count reaches 1.
                this.Ottakshara += String.valueOf(chr);
                if (chr != ' ') {
                    this.StatusOttakshara = false;
                    if (chr != '್') {
                        this.OttaksharaCount++;

                        // This is re-evaluated for every consonant after a halant, so it ends true
                        // only when exactly one such consonant exists and it equals VarnaMaale, as
                        // in "ನ್ನ".
                        if (chr == VarnaMaale && this.OttaksharaCount == 1) {
                            this.HasSwajathiOttakshara = true;
                        } else {
                            this.HasSwajathiOttakshara = false;
                        }
                    }
                } else {
                    // A space after a halant is kept in Ottakshara but ends the halant state.
                    this.StatusOttakshara = false;
                }
            } else {
                if ((chr >= 'ಅ' && chr <= 'ಔ') || chr == 'ೠ') {
                    this.VarnaMaale = chr;
                    this.MoolaSwara = chr;
                    setIsSwara(true);
                } else if (chr == 'ಂ' || chr == 'ಃ') {
                    this.Yogavahaka = chr;
                } else if ((chr >= 'ಕ' && chr <= 'ಹ') || chr == 'ೞ') {
                    // ವ್ಯಂಜನಗಳು
                    if (prevChar != '್') {
                        this.VarnaMaale = chr;
                        this.MoolaSwara = 'ಅ';
                    } else {
                        Ottakshara += String.valueOf(chr);
                    }
                } else if (chr >= '\u0CBE' && chr <= 'ೌ') {
                    // ಮಾತ್ರಗಳು
                    this.MoolaSwara = ExtendedSwaraMap.get(chr);
                } else if (chr == '್') {
                    // ಒತ್ತಕ್ಷರದ ಸ್ಥಿತಿ
                    if (this.Ottakshara == null) {
                        this.Ottakshara = String.valueOf(chr);
                    } else {
                        this.Ottakshara += String.valueOf(chr);
                    }
                    this.StatusOttakshara = true;
                } else if (chr == '\u0cbd' || chr == 's' || chr == 'S') {
                    avarga = chr;
                } else if (chr == ' ') {

                } else if (chr == '।') {
                    // A yati mark is reached only outside the halant state; even right after a
                    // halant it skips the first branch and lands here.
                    this.HasYati = true;
                }
            }
        }
    }

    /**
     * Returns null rather than an empty list when Custom.IsNullOrEmpty accepts the stripped line.
     */
    public static ArrayList<Akshara> get_ಪಾದಾಕ್ಷರ(String Paada) {
        if (Custom.IsNullOrEmpty(Paada.strip())) {
            return null;
        }
        ArrayList<String> AksharaVibhajane = new ArrayList<String>();
        AksharaVibhajane = SplitPada(Paada);
        ArrayList<Akshara> AksharaGuna = new ArrayList<Akshara>();
        for (String Samyuktakshara : AksharaVibhajane) {
            AksharaGuna.add(new Akshara(Samyuktakshara));
        }
        return AksharaGuna;
    }

    public static ArrayList<String> SplitPada(String Pada) {
        ArrayList<String> AksharaGumpu = new ArrayList<String>();
        // Starting with " " gives the first group a leading space, so the line's first syllable is
        // treated like one that follows a space. "ಕನ್ನಡ ನಾಡು" splits into " ಕ", "ನ್ನ", "ಡ ", "
        // ನಾ", "ಡು".
        String tempstr = " ";
        char prevChar = 0;
        for (char chr : Pada.toCharArray()) {
            if (chr >= 'ಅ' && chr <= 'ಔ') {
                // ಸ್ವರ
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    // ಖಾಲೀ ಇಲ್ಲ
                    if (tempstr.endsWith("।")) {
                        // A trailing yati is dropped from the group that an independent vowel
                        // closes.
                        tempstr = Custom.trimEnd(tempstr, '।');
                    }
                    AksharaGumpu.add(tempstr);
                    tempstr = "";
                }
                // The leading space lets GroupAkshara set HasPreceedingSpace for the new group.
                if (prevChar == ' ') {
                    tempstr = " " + String.valueOf(chr);
                } else {
                    tempstr += String.valueOf(chr);
                }
            } else if (chr == 'ಂ' || chr == 'ಃ') {
                // ಯೋಗವಾಹಕ
                tempstr += String.valueOf(chr);
            } else if ((chr >= 'ಕ' && chr <= 'ಹ') || chr == 'ೞ') {
                // ವ್ಯಂಜನಗಳು
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    // ಖಾಲೀ ಇಲ್ಲ
                    if (prevChar != '್') {
                        // ಪೂರ್ವಾಕ್ಷರದ ಕೊನೆ ಹಲಂತ ಅಲ್ಲ
                        AksharaGumpu.add(tempstr);
                        tempstr = "";
                    }
                }
                // A consonant after a halant does not close the group, so "ನ್ನ" stays together.
                if (prevChar == ' ') {
                    tempstr = " " + String.valueOf(chr);
                } else {
                    tempstr += String.valueOf(chr);
                }
            } else if (chr >= '\u0CBE' && chr <= 'ೌ') {
                // ಮಾತ್ರಗಳು
                tempstr += String.valueOf(chr);
            } else if (chr == '್') {
                // ಒತ್ತಕ್ಷರದ ಸ್ಥಿತಿ
                tempstr += String.valueOf(chr);
            } else if (chr == '\u0cbd' || chr == 's' || chr == 'S') {
                // ಅವರ್ಗ
                tempstr += String.valueOf(chr);
            } else if (chr == '।' || chr == '|' || chr == '|') {
                // ಯತಿ
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    // Every yati character is stored as '।'. It is added only when the group has
                    // content, so a yati after a space is dropped.
                    tempstr += String.valueOf('।');
                }
            } else if (chr == ' ') {
                // ಖಾಲಿ
                if (!tempstr.equals("") && !tempstr.equals(" ")) {
                    // ಖಾಲೀ ಇಲ್ಲ
                    if (tempstr.endsWith("।")) {
                        // ಯತಿ ಪಾದಾಂತ್ಯ
                        tempstr = Custom.trimEnd(tempstr, '।');
                    }
                    // A space closes the group and is appended to it, which becomes
                    // HasSucceedingSpace; any trailing yati is trimmed first.
                    AksharaGumpu.add(tempstr + " ");
                    tempstr = "";
                }
            }
            prevChar = chr;

        }
        // The last group keeps any trailing '।', which GroupAkshara reads as both yati and
        // HasPaadantya.
        if (!tempstr.equals("") && !tempstr.equals(" ")) {
            // ಖಾಲೀ ಇಲ್ಲ

            AksharaGumpu.add(tempstr);
            tempstr = "";
        }
        return AksharaGumpu;
    }

    /**
     * Aspirated consonants checked against VarnaMaale by getIsMahaPrana.
     */
    private List<Character> MahaPranaGalu = Arrays.asList('ಖ', 'ಛ', 'ಠ', 'ಥ', 'ಫ', 'ಘ', 'ಝ', 'ಢ', 'ಧ', 'ಭ');
}
