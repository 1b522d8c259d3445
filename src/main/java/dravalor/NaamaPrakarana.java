/*
 * Analyses one word written in Kannada script and reports its grammatical attributes as a string
 * map keyed by Kannada labels. check_ನಾಮಪ್ರಕರಣ drives the work: it splits the word into Akshara
 * units, takes the vibhakti suffix from Vibhakti2 and the number from Vachana, and strips suffixes
 * with get_ನಾಮಪ್ರಕೃತಿ to reach a stem. It then runs the Taddhitanta, Kridanta and Dwirukti checks
 * and several fixed word lists. Every step writes into instance fields rather than locals, and
 * get_results copies those fields into the map, so the fields are the shared state between steps.
 * Nothing in the shown code resets them between calls, so a second word on the same instance
 * starts from the first word's values.
 */
package dravalor;

import renbenex.Akshara;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Its fields hold the attributes of the most recently analysed word, and get_results reads them
 * back when it builds the map.
 */
public class NaamaPrakarana {

    private enum vasthuVaachakaVidha {
        ರೂಢನಾಮ,
        ಅಂಕಿತನಾಮ,
        ಅನ್ವರ್ಥಕನಾಮ,
        ಇತರೆ
    }

    private enum sahajaNaamaVidha {
        ವಸ್ತುವಾಚಕ,
        ಗುಣವಾಚಕ,
        ಸಂಖ್ಯಾವಾಚಕ,
        ಸಂಖ್ಯೆಯಯವಾಚಕ,
        ಭಾವನಾಮ,
        ಪರಿಣಾಮವಾಚಕ,
        ಪ್ರಕಾರವಾಚಕ,
        ದಿಗ್ವಾಚಕ,
        ಸರ್ವನಾಮ,
        ಇತರೆ
    }

    /**
     * Stem reported under ನಾಮಪ್ರಕೃತಿ. It is written by is_ನಾಮಪದ_ಏಕವಚನ on the singular path, by the
     * Taddhitanta result and by a Kridanta match. Once non-empty, the pronoun check tests it in
     * place of the word.
     */
    private String _ನಾಮಪ್ರಕೃತಿ = "";
    private String _ನಾಮಪ್ರಕೃತಿಯವಿಧ = "";
    private String _ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ = "";
    private boolean is_ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ = false;
    private String _ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿಯವಿಧ = "";
    private String[] sahajaNaamaVidhagalu;
    private String _ಲಿಂಗ = "";
    private String _ಭಾವನಾಮ = "";
    private String _ಅವ್ಯಯ = "";
    /**
     * Receives the stem found on the plural path of check_ನಾಮಪ್ರಕರಣ. get_results does not read it;
     * its ನಾಮಪದ entry holds the input word instead.
     */
    private String _ನಾಮಪದ = "";
    private String _ಕೃದಂತ_ವಿಧ = "";
    private String _ಕೃದಂತ_ಪ್ರತ್ಯಯ = "";
    private String _ಪುರುಷ = "";
    /**
     * Final vowel of the stem, set by get_ನಾಮಪ್ರಕೃತಿ. check_ಆತ್ಮಾರ್ಥಕ overwrites it with ಉ when it
     * maps a pronoun stem.
     */
    private String _ಕಾರಾಂತ = "";
    /**
     * Aagama found for the word, set either from Vachana or by is_ನಾಮಪದ_ಏಕವಚನ. get_ನಾಮಪ್ರಕೃತಿ,
     * get_ಲಿಂಗ and the Kridanta check all read it, and in get_ಲಿಂಗ the values ಅವಳು and ಅವನು decide
     * the gender outright.
     */
    private String _ಆಗಮ = "";
    private String _ಕಾರಕಾರ್ಥ = "";
    /**
     * Holds either ಏಕವಚನ or whatever Vachana reports. get_ನಾಮಪ್ರಕೃತಿ picks its shift rules from
     * this value, and any value other than ಏಕವಚನ or ಬಹುವಚನ leaves the starting shift as it was.
     */
    private String _ವಚನ = "";
    private String _ಪ್ರತ್ಯಯ = "";
    private String _ವಿಭಕ್ತಿ = "";
    private String _ಮೂಲ = "";
    /**
     * Number of aksharas taken by the vibhakti suffix, copied from Vibhakti2. is_ನಾಮಪದ_ಏಕವಚನ reads
     * this field rather than taking it as a parameter, and it serves as the starting shift for
     * stripping.
     */
    private int _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು = 0;
    private String _ಅರ್ಥ = "";
    private String _ಕಾಲ = "";
    private String _ತದ್ಧಿತಾಂತ_ವಿಧ = "";
    private String _ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ = "";
    private String _ವಿಧ = "";
    private String _ಲಕ್ಷಣ = "";
    private String _ವೈಶಿಷ್ಟ್ಯ = "";
    /**
     * Drives the ಸ್ವರೂಪ entry: get_results writes ನಾಮಪದ when it is true and ನಾಮಪದವಲ್ಲ when it is
     * false.
     */
    private boolean _ಸ್ವರೂಪ_ನಾಮಪದ = false;

    public String get_ಪ್ರತ್ಯಯ() {
        return _ಪ್ರತ್ಯಯ;
    }

    public void set_ಪ್ರತ್ಯಯ(String value) {
        _ಪ್ರತ್ಯಯ = value;
    }

    private String get_ಕೃದಂತ_ಪ್ರತ್ಯಯ() {
        return _ಕೃದಂತ_ಪ್ರತ್ಯಯ;
    }

    private void set_ಕೃದಂತ_ಪ್ರತ್ಯಯ(String value) {
        _ಕೃದಂತ_ಪ್ರತ್ಯಯ = value;
    }

    private void set_ಕೃದಂತ_ವಿಧ(String value) {
        _ಕೃದಂತ_ವಿಧ = value;
    }

    public String get_ಕೃದಂತ_ವಿಧ() {
        return _ಕೃದಂತ_ವಿಧ;
    }

    private void set_ಲಿಂಗ(String value) {
        _ಲಿಂಗ = value;
    }

    private String get_ಲಿಂಗ() {
        return _ಲಿಂಗ;
    }

    public String get_ಭಾವನಾಮ() {
        return _ಭಾವನಾಮ;
    }

    public void set_ಭಾವನಾಮ(String value) {
        _ಭಾವನಾಮ = value;
    }

    private String get_ಅವ್ಯಯ() {
        return _ಅವ್ಯಯ;
    }

    private void set_ಅವ್ಯಯ(String value) {
        _ಅವ್ಯಯ = value;
    }

    private String get_ನಾಮಪದ() {
        return _ನಾಮಪದ;
    }

    private void set_ನಾಮಪದ(String value) {
        _ನಾಮಪದ = value;
    }

    private void set_ಪುರುಷ(String value) {
        _ಪುರುಷ = value;
    }

    private String get_ಪುರುಷ() {
        return _ಪುರುಷ;
    }

    public String get_ಆಗಮ() {
        return _ಆಗಮ;
    }

    private void set_ವಚನ(String ವಚನ) {
        _ವಚನ = ವಚನ;
    }

    public String get_ವಚನ() {
        return _ವಚನ;
    }

    private void set_ಕಾರಕಾರ್ಥ(String value) {
        _ಕಾರಕಾರ್ಥ = value;
    }

    public String get_ಕಾರಕಾರ್ಥ() {
        return _ಕಾರಕಾರ್ಥ;
    }

    public void set_ಆಗಮ(String ಆಗಮ) {
        _ಆಗಮ = ಆಗಮ;
    }

    public String get_ಕಾರಾಂತ() {
        return _ಕಾರಾಂತ;
    }

    public void set_ಕಾರಾಂತ(String value) {
        _ಕಾರಾಂತ = value;
    }

    public String get_ವಿಭಕ್ತಿ() {
        return _ವಿಭಕ್ತಿ;
    }

    public void set_ವಿಭಕ್ತಿ(String value) {
        _ವಿಭಕ್ತಿ = value;
    }

    public String get_ಮೂಲ() {
        return _ಮೂಲ;
    }

    public void set_ಮೂಲ(String value) {
        _ಮೂಲ = value;
    }

    private void set_ಲಕ್ಷಣ(String value) {
        _ಲಕ್ಷಣ = value;
    }

    private String get_ಲಕ್ಷಣ() {
        return _ಲಕ್ಷಣ;
    }

    public String get_ನಾಮಪ್ರಕೃತಿ() {
        return _ನಾಮಪ್ರಕೃತಿ;
    }

    public void set_ನಾಮಪ್ರಕೃತಿ(String value) {
        _ನಾಮಪ್ರಕೃತಿ = value;
    }

    public String get_ನಾಮಪ್ರಕೃತಿಯವಿಧ() {
        return _ನಾಮಪ್ರಕೃತಿಯವಿಧ;
    }

    public void set_ನಾಮಪ್ರಕೃತಿಯವಿಧ(String value) {
        _ನಾಮಪ್ರಕೃತಿಯವಿಧ = value;
    }

    public boolean is_ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ() {
        return is_ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ;
    }

    public String get_ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿಯವಿಧ() {
        return _ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿಯವಿಧ;
    }

    public void setSaadithaNaamaPrakrutiVidha(String value) {
        _ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿಯವಿಧ = value;
    }

    public void set_ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ(String value) {
        _ಸಾಧಿತ_ನಾಮಪ್ರಕೃತಿ = value;
    }

    private String get_ಕಾಲ() {
        return _ಕಾಲ;
    }

    private void set_ಕಾಲ(String value) {
        _ಕಾಲ = value;
    }

    private String get_ಅರ್ಥ() {
        return _ಅರ್ಥ;
    }

    private void set_ಅರ್ಥ(String value) {
        _ಅರ್ಥ = value;
    }

    private void set_ತದ್ಧಿತಾಂತ_ವಿಧ(String value) {
        _ತದ್ಧಿತಾಂತ_ವಿಧ = value;
    }

    private String get_ತದ್ಧಿತಾಂತ_ವಿಧ() {
        return _ತದ್ಧಿತಾಂತ_ವಿಧ;
    }

    private String get_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ() {
        return _ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ;
    }

    private void set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(String value) {
        _ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ = value;
    }

    public String get_ವಿಧ() {
        return _ವಿಧ;
    }

    public void set_ವಿಧ(String value) {
        _ವಿಧ = value;
    }

    public String get_ವೈಶಿಷ್ಟ್ಯ() {
        return _ವೈಶಿಷ್ಟ್ಯ;
    }

    public void set_ವೈಶಿಷ್ಟ್ಯ(String value) {
        _ವೈಶಿಷ್ಟ್ಯ = value;
    }

    public boolean get_ಸ್ವರೂಪ_ನಾಮಪದ() {
        return _ಸ್ವರೂಪ_ನಾಮಪದ;
    }

    public void set_ಸ್ವರೂಪ_ನಾಮಪದ(boolean value) {
        _ಸ್ವರೂಪ_ನಾಮಪದ = value;
    }

    private String[] get_ರೂಢ_ನಾಮ() {
        String[] ListSuffix = new String[]{"ನದಿ", "ಹೊಳೆ", "ಕಾಲುವೆ", "ಹಳ್ಳ", "ಪರ್ವತ", "ಬೆಟ್ಟ", "ಮರಟಿ", "ಮಂಟಿ", "ದಿಣ್ಣೆ", "ಗುಡ್ಡ", "ಕಾಡು", "ಅಡವಿ", "ಮನುಷ್ಯ"
                , "ಹಂಗಸು", "ಹುಡುಗ", "ಹುಡುಗಿ", "ಪಟ್ಟಣ", "ಊರು", "ಕೇರಿ", "ಪುರ", "ದೇಶ", "ವಿದೇಶ", "ಖಂಡ", "ರಾಜ್ಯ", "ಹಳ್ಳಿ", "ನಗರ", "ಕೊಪ್ಪಲು", "ರಾಜಧಾನಿ", "ತಂದೆ", "ತಾಯಿ", "ಅಕ್ಕ", "ತಂಗಿ", "ತಮ್ಮ"
                , "ಅಣ್ಣ", "ಅಜ್ಜ", "ಅಜ್ಜಿ", "ತಾತ", "ಚಿಕ್ಕಮ್ಮ", "ಚಿಕ್ಕಪ್ಪ", "ದೊಡ್ಡಪ್ಪ", "ದೊಡ್ಡಮ್ಮ", "ಸಹೋದರ", "ಸಹೋದರಿ", "ಮಾವ", "ಅತ್ತೆ", "ಅವ್ವ", "ಅಯ್ಯ", "ದೊಡ್ಡವ್ವ", "ದೊಡ್ಡಯ್ಯ", "ಚಿಕ್ಕವ್ವ", "ಚಿಕ್ಕಯ್ಯ", "ಭಾವ"
                , "ಮೈದುನ", "ಕೈ", "ಕಾಲು", "ದೇಹ", "ಪಾದ", "ಹಸ್ತ", "ಬೆನ್ನು", "ಬೆರಳು", "ಉಗುರು", "ಕೂದಲು", "ಗಂಟಲು", "ಕಂಕುಳು", "ಭುಜ", "ಭಾಹು", "ಎದೆ", "ಹೊಟ್ಟೆ", "ಸೊಂಟ", "ನಡು", "ಒಕ್ಕಳು"
                , "ನಾಭಿ", "ಕುತ್ತಿಗೆ", "ಕಿವಿ", "ಮೂಗು", "ಬಾಯಿ", "ನಾಲಿಗೆ", "ಕಣ್ಣು", "ರೆಪ್ಪೆ", "ಹುಬ್ಬು", "ಮೂಳೆ", "ಎಲುಬು", "ಹಿಮ್ಮಡಿ", "ತೊಡೆ", "ಹಣೆ", "ಕೆನ್ನೆ", "ತುಟಿ", "ಹಲ್ಲು", "ಮೀಸೆ", "ತಲೆ", "ಗದ್ದ", "ಗಲ್ಲ",
                "ಕುಂಡಿ", "ಮೊಣಕೈ", "ಕೀಲು"};
        return ListSuffix;
    }

    private String[] get_ಅಂಕಿತ_ನಾಮ() {
        String[] ListSuffix = new String[]{"ಗಂಗಾ", "ಬ್ರಹ್ಮಪುತ್ರಾ", "ಕಾವೇರಿ", "ಕಾವ್ಯ", "ಹಿಮಾಲಯ", "ವಿಂಧ್ಯಾ", "ವಿಂಧ್ಯಾದ್ರಿ", "ರಾಮ", "ಕೃಷ್ಣ", "ಶಂಕರ"
                , "ರಂಗ", "ಸಾವಿತ್ರಿ", "ಬೆಂಗಳೂರು", "ಭಾರತ", "ಕರ್ನಾಟಕ", "ಆಲ", "ಬೇವು", "ಬೀಟೆ", "ತೇಗ", "ಹೊನ್ನೆ"
                , "ಶ್ರೀಗಂಧ", "ಸಾಗುವಾನಿ", "ರಮ್ಯ", "ಗಾಯತ್ರಿ"};
        return ListSuffix;
    }

    private String[] get_ಅನ್ವರ್ತ_ನಾಮ() {
        String[] ListSuffix = new String[]{"ಗಂಗಾ", "ಬ್ರಹ್ಮಪುತ್ರಾ", "ಕಾವೇರಿ", "ಕಾವ್ಯ", "ಹಿಮಾಲಯ", "ವಿಂಧ್ಯಾ", "ವಿಂಧ್ಯಾದ್ರಿ", "ರಾಮ", "ಕೃಷ್ಣ", "ಶಂಕರ"
                , "ರಂಗ", "ಸಾವಿತ್ರಿ", "ಬೆಂಗಳೂರು", "ಭಾರತ", "ಕರ್ನಾಟಕ", "ಆಲ", "ಬೇವು", "ಬೀಟೆ", "ತೇಗ", "ಹೊನ್ನೆ"
                , "ಶ್ರೀಗಂಧ", "ಸಾಗುವಾನಿ", "ರಮ್ಯ", "ಗಾಯತ್ರಿ"};
        return ListSuffix;
    }

    /**
     * Returns the attribute map for ಪದ. A single-akshara match returns at once; otherwise suffix
     * analysis comes first, then the classifier checks run in a fixed order. Each matching check
     * overwrites ವಿಧ and ಲಕ್ಷಣ, so the last match decides them.
     */
    public HashMap<String, String> check_ನಾಮಪ್ರಕರಣ(String ಪದ) {
        boolean resolved = false;
        String namaPrakriti = "";
        boolean taddhitaFound = false;
        boolean pronoun = false;
        // The word's aksharas feed the single-akshara test, the vachana check and the gender
        // ending, and for some pratyayas also the dwirukti check.
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        Vibhakti2 vibhakti = new Vibhakti2();
        HashMap<String, String> vibhaktiOutput = vibhakti.get_VibhakthiPratyaya(ಪದ);
        String vibhaktiName = vibhaktiOutput.get("ವಿಭಕ್ತಿ");
        String pratyaya = vibhaktiOutput.get("ಪ್ರತ್ಯಯ");
        String karakartha = vibhaktiOutput.get("ಕಾರಕಾರ್ಥ");
        String mula = vibhaktiOutput.get("ಮೂಲ");
        // A single-akshara noun returns before the vibhakti fields are copied, so its map carries
        // only ಸ್ವರೂಪ, ನಾಮಪದ and ಲಿಂಗ beyond earlier values.
        resolved = check_Ekaakshara_Nama(list);
        if (resolved)
            return get_results(ಪದ);
        // Must be stored before is_ನಾಮಪದ_ಏಕವಚನ runs below, because that method takes its count
        // from this field.
        _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು = vibhakti.get_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು();
        Vachana vachana = new Vachana();
        // Vachana decides from the aksharas, the vibhakti pratyaya and the word whether a vachana
        // suffix is present. When it is, its aagama and vachana are stored first, because
        // get_ನಾಮಪ್ರಕೃತಿ reads both back through the getters.
        boolean hasVachana = vachana.check_ವಚನ(list, pratyaya, ಪದ);
        namaPrakriti = ಪದ;
        if (hasVachana) {
            set_ಆಗಮ(vachana.get_aagama());
            set_ವಚನ(vachana.get_ವಚನ());
            // When the whole word equals the aagama, no stripping is done and namaPrakriti stays
            // the word. Otherwise the vibhakti akshara count becomes the starting shift for
            // get_ನಾಮಪ್ರಕೃತಿ.
            if (ಪದ.equals(vachana.get_aagama())) {
                pronoun = is_ಸರ್ವನಾಮ(ಪದ, pratyaya);
            } else {
                namaPrakriti = get_ನಾಮಪ್ರಕೃತಿ(list, _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು, get_ಆಗಮ(), pratyaya);
            }
            // get_ನಾಮಪ್ರಕೃತಿ returns null when the pratyaya cannot be split into aksharas. That
            // falls back to the whole word and leaves resolved false, so the taddhita check below
            // still runs.
            if (namaPrakriti != null) {
                set_ನಾಮಪದ(namaPrakriti);
                resolved = true;
            } else {
                namaPrakriti = ಪದ;
            }
        } else {
            // Without a vachana suffix the word is treated as singular. is_ನಾಮಪದ_ಏಕವಚನ stores its
            // stem in the ನಾಮಪ್ರಕೃತಿ field, but the local namaPrakriti stays the whole word, so on
            // this path the list checks further down compare the full word.
            set_ವಚನ("ಏಕವಚನ");
            resolved = is_ನಾಮಪದ_ಏಕವಚನ(list, vibhaktiName, pratyaya);
        }
        // Vibhakti details reach the fields only for a resolved word. An unresolved word therefore
        // reports whatever those fields already held, which is empty on a fresh instance.
        if (resolved) {
            set_ಪ್ರತ್ಯಯ(pratyaya);
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_ಮೂಲ(mula);
            set_ಸ್ವರೂಪ_ನಾಮಪದ(resolved);
        }

        // to confirm it is a pronoun
        if (get_ನಾಮಪ್ರಕೃತಿ().equals(""))
            pronoun = is_ಸರ್ವನಾಮ(ಪದ, pratyaya);
        else
            pronoun = is_ಸರ್ವನಾಮ(get_ನಾಮಪ್ರಕೃತಿ(), pratyaya);
        // A pronoun sets ಸಹಜ ನಾಮ and ಸರ್ವನಾಮ here, but every later check still runs and may
        // overwrite both values.
        if (pronoun) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ಸರ್ವನಾಮ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        //to find linga
        if (get_ಲಿಂಗ().equals("")) {
            String linga = get_ಲಿಂಗ(list, get_ಆಗಮ());
            set_ಲಿಂಗ(linga);
        }
        // The stem's aksharas drive the taddhita, kridanta, bhavartha, sankhyeya and dwirukti
        // checks. On the singular path namaPrakriti is still the word, so these are the same
        // aksharas as list.
        ArrayList<Akshara> namaAkshara = Akshara.get_ಪಾದಾಕ್ಷರ(namaPrakriti);
        if (!namaPrakriti.equals(ಪದ))
            namaAkshara = Akshara.get_ಪಾದಾಕ್ಷರ(namaPrakriti);
        Taddhitanta taddhitanta;
        // Taddhita analysis runs only for an unresolved word. It tries the stem's aksharas first
        // and then the whole word's; a hit copies the Taddhitanta results into the fields and
        // marks the word resolved.
        if (!resolved) {
            taddhitanta = new Taddhitanta();
            taddhitaFound = taddhitanta.validate_ತದ್ಧಿತಾಂತ(namaAkshara);
            if (!taddhitaFound)
                taddhitaFound = taddhitanta.validate_ತದ್ಧಿತಾಂತ(list);
            if (taddhitaFound) {
                set_ಅರ್ಥ(taddhitanta.get_ಅರ್ಥ());
                set_ಅವ್ಯಯ(taddhitanta.get_ಅವ್ಯಯ());
                set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(taddhitanta.get_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ());
                set_ತದ್ಧಿತಾಂತ_ವಿಧ(taddhitanta.get_ತದ್ಧಿತಾಂತ_ವಿಧ());
                set_ನಾಮಪ್ರಕೃತಿ(taddhitanta.get_ನಾಮಪ್ರಕೃತಿ());
                set_ಲಕ್ಷಣ(taddhitanta.get_ಲಕ್ಷಣ());
                set_ಲಿಂಗ(taddhitanta.get_ಲಿಂಗ());
                set_ವಿಧ("ಸಾಧಿತ ನಾಮ");
                set_ಲಕ್ಷಣ("ತದ್ಧಿತಾಂತ");
                set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
                resolved = true;
            }
        }
        Kridanta kridanta = new Kridanta();
        boolean kridantaFound = false;
        // Kridanta is tried only when no taddhita matched. It receives the stored pratyaya and
        // aagama, which stay empty unless the resolved branch above or an earlier call filled
        // them.
        if (!taddhitaFound) {
            kridantaFound = kridanta.validate_ಕೃದಂತ(namaAkshara, get_ಪ್ರತ್ಯಯ(), get_ಆಗಮ());
            if (kridantaFound) {
                set_ನಾಮಪ್ರಕೃತಿ(namaPrakriti);
                resolved = true;
            }
        }

        if (kridantaFound) {
            set_ಕಾಲ(kridanta.get_ಕಾಲ());
            set_ಕೃದಂತ_ವಿಧ(kridanta.get_ಕೃದಂತ_ವಿಧ());
            set_ವಿಧ("ಸಾಧಿತ ನಾಮ");
            set_ಲಕ್ಷಣ("ಕೃದಂತ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        // The bhavartha form is checked on the same Kridanta instance, and only when neither
        // taddhita nor kridanta matched. Its ಅರ್ಥ, type and suffix are then read from that
        // instance.
        boolean bhavarthaFound=false;
        if(!taddhitaFound&&!kridantaFound)
        bhavarthaFound=kridanta.is_ಕೃದಂತ_ಭಾವಾರ್ಥ(namaAkshara);
        if(bhavarthaFound){
            set_ಅರ್ಥ(kridanta.get_ಅರ್ಥ());
            set_ಕೃದಂತ_ವಿಧ(kridanta.get_ಕೃದಂತ_ವಿಧ());
            set_ಕೃದಂತ_ಪ್ರತ್ಯಯ(kridanta.get_ಕೃದಂತ_ಪ್ರತ್ಯಯ());
            set_ವಿಧ("ಸಾಧಿತ ನಾಮ");
            set_ಲಕ್ಷಣ("ಕೃದಂತ ಭಾವಾರ್ಥ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);

        }
        // isSankyeya, isDigvachaka, isParimaanaVachaka and isPrakaraVachaka each test namaPrakriti
        // against fixed lists, and each runs whatever the earlier results were.
        boolean sankyeya = isSankyeya(namaPrakriti, namaAkshara);
        if (sankyeya) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ಸಂಖ್ಯೇಯವಾಚಕ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        boolean digvachaka = isDigvachaka(namaPrakriti);
        if (digvachaka) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ದಿಗ್ವಾಚಕ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        // A word in both lists, such as ಹತ್ತಾರು, gets ಸಂಖ್ಯೇಯವಾಚಕ above and then ಪರಿಮಾಣವಾಚಕ here,
        // because this check runs later and overwrites ಲಕ್ಷಣ.
        boolean parimaanaVachaka = isParimaanaVachaka(namaPrakriti);
        if (parimaanaVachaka) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ಪರಿಮಾಣವಾಚಕ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        boolean prakaraVachaka = isPrakaraVachaka(namaPrakriti);
        if (prakaraVachaka) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ಪ್ರಕಾರವಾಚಕ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        boolean bhavaVachaka=isBhavaVachaka(namaPrakriti);
        if (bhavaVachaka) {
            set_ವಿಧ("ಸಹಜ ನಾಮ");
            set_ಲಕ್ಷಣ("ಭಾವವಾಚಕ");
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
        }
        boolean dwirukti_Found=false;
        Dwirukti dwirukti=new Dwirukti();
        // For the pratyayas ಉ, ಅ, ಏ and ಈ the repetition check reads the full word's aksharas; for
        // every other pratyaya it reads the stem's.
        if(pratyaya.equals("ಉ")||pratyaya.equals("ಅ")||pratyaya.equals("ಏ")||pratyaya.equals("ಈ")) {
            dwirukti_Found = dwirukti.Check_Dwirukti(list);
        }else
        {
            dwirukti_Found = dwirukti.Check_Dwirukti(namaAkshara);
        }
        // ವೈಶಿಷ್ಟ್ಯ is only ever set here, never cleared, so a dwirukti mark from an earlier call
        // on the instance remains.
        if(dwirukti_Found)
        {
            set_ವೈಶಿಷ್ಟ್ಯ("ದ್ವಿರುಕ್ತಿ");
        }

        return get_results(ಪದ);
    }

    /**
     * Map.ofEntries rejects null keys and values with NullPointerException, so every getter read
     * here must return a non-null string. Its result cannot be modified, which is why it is copied
     * into a HashMap before replace is called.
     */
    private HashMap<String, String> get_results(String ಪದ) {
        HashMap<String, String> map = new HashMap<String, String>(Map.ofEntries(
                java.util.Map.entry("ಸ್ವರೂಪ", "ನಾಮಪದ"),
                java.util.Map.entry("ನಾಮಪದ", ಪದ),
                java.util.Map.entry("ವಿಭಕ್ತಿ", get_ವಿಭಕ್ತಿ()),
                java.util.Map.entry("ಪ್ರತ್ಯಯ", get_ಪ್ರತ್ಯಯ()),
                java.util.Map.entry("ಕಾರಕಾರ್ಥ", get_ಕಾರಕಾರ್ಥ()),
                java.util.Map.entry("ಆಗಮ", get_ಆಗಮ()),
                java.util.Map.entry("ಮೂಲ", get_ಮೂಲ()),
                java.util.Map.entry("ನಾಮಪ್ರಕೃತಿ", get_ನಾಮಪ್ರಕೃತಿ()),
                java.util.Map.entry("ಕಾರಾಂತ", get_ಕಾರಾಂತ()),
                java.util.Map.entry("ವಚನ", get_ವಚನ()),
                java.util.Map.entry("ಲಿಂಗ", get_ಲಿಂಗ()),
                java.util.Map.entry("ವಿಧ", get_ವಿಧ()),
                java.util.Map.entry("ಲಕ್ಷಣ", get_ಲಕ್ಷಣ()),
                java.util.Map.entry("ಅರ್ಥ", get_ಅರ್ಥ()),
                java.util.Map.entry("ಕಾಲ", get_ಕಾಲ()),
                java.util.Map.entry("ತದ್ಧಿತಾಂತ ಪ್ರಕಾರ", get_ತದ್ಧಿತಾಂತ_ವಿಧ()),
                java.util.Map.entry("ಅವ್ಯಯ", get_ಅವ್ಯಯ()),
                java.util.Map.entry("ತದ್ಧಿತಾಂತ ಪ್ರತ್ಯಯ", get_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ()),
                java.util.Map.entry("ಕೃದಂತ ಪ್ರತ್ಯಯ", get_ಕೃದಂತ_ಪ್ರತ್ಯಯ()),
                java.util.Map.entry("ವೈಶಿಷ್ಟ್ಯ", get_ವೈಶಿಷ್ಟ್ಯ())
        ));
        // The flag is the only input to ಸ್ವರೂಪ; the other entries are reported the same way
        // whether or not the word was classed.
        if (!get_ಸ್ವರೂಪ_ನಾಮಪದ()) {
            map.replace("ಸ್ವರೂಪ", "ನಾಮಪದವಲ್ಲ");
        }
        return map;
    }

    /**
     * Tests whether the word is one of a fixed set of single-akshara words and, on a match,
     * records the flag and the gender before check_ನಾಮಪ್ರಕರಣ returns early.
     */
    private boolean check_Ekaakshara_Nama(ArrayList<Akshara> list) {
        List<String> Ekaakshara_Nama = Arrays
                .asList("ಮೈ", "ಕೈ",
                        "ಸ್ತ್ರೀ", "ಹೂ", "ಪೂ", "ಗೋ",
                        "ಸೋ", "ನೀ",
                        "ನಾ", "ಆ",
                        "ಈ", "ಗೈ",
                        "ಘೇ","ಖೋ","ಕೋ","ಚೌ","ಛೂ","ಛೇ","ಛ","ದಾ","ಥೂ","ಥೈ","ಧೀ",
                        "ದು","ತೆ","ತೇ","ತೋ","ತೂ","ಪೀ","ಪೈ","ಪೋ","ಬೈ","ಭೂ","ಮೇ",
                        "ರೂ","ರೈ","ರಿ","ರೀ","ಲೇ","ಲೋ","ವಿ","ಯೋ");
        // Only a word of exactly one akshara can match. Its text is trimmed before lookup, and a
        // match sets the ಸ್ವರೂಪ flag and the ಲಿಂಗ.
        if (list.size() > 1 || list.size() == 0)
            return false;
        else if (Ekaakshara_Nama.contains(list.get(0).getSamyuktakshara().trim())) {
            set_ಸ್ವರೂಪ_ನಾಮಪದ(true);
            // Passing an empty aagama with a one-akshara list sends get_ಲಿಂಗ down its count < 2
            // path. There only ಸ್ತ್ರೀ gets ಸ್ತ್ರಿಲಿಂಗ, and every other listed word gets an empty
            // gender.
            set_ಲಿಂಗ(get_ಲಿಂಗ(list, ""));
            return true;
        } else
            return false;
    }

    /**
     * Renders one key-value pair per line and skips entries whose value is empty. Keys containing
     * a space get one tab and others get two, which keeps the colons roughly aligned. Line order
     * follows HashMap iteration order, which the map does not fix.
     */
    public String Convert_HashMapToString(HashMap<String, String> map) {
        StringBuilder buildString = new StringBuilder();
        for (String key : map.keySet()) {
            if (!map.get(key).equals("")) {
                if (key.contains(" "))
                    buildString.append(String.format("%s\t: %s\n", key, map.get(key)));
                else
                    buildString.append(String.format("%s\t\t: %s\n", key, map.get(key)));
            }
        }
        return buildString.toString();
    }

    public String[] getSahajaNaamaVidhagalu() {
        return sahajaNaamaVidhagalu;
    }

    public void setSahajaNaamaVidhagalu(String[] sahajaNaamaVidhagalu) {
        this.sahajaNaamaVidhagalu = sahajaNaamaVidhagalu;
    }

    private String[] get_ಗುಣವಾಚಕ(String ಪದ) {
        String visheshana = "";
        String visheshya = "";
        return new String[]{visheshana, visheshya};
    }

    //to check if the noun is sankyeyaNama
    private boolean isSankyeya(String ಪದ, ArrayList<Akshara> list) {
        // A word counts when it is in sankyeyagalu exactly. Otherwise the endings are tried in
        // list order, and the first one that passes returns true.
        boolean isSankhyeya = false;
        List<String> sankyeyagalu = Arrays
                .asList("ಒಬ್ಬ", "ಒಬ್ಬನು", "ಒಬ್ಬಳು", "ಒಬ್ಬಾಕೆ", "ಒಂದಾಳು", "ಇರ್ವರು",
                        "ಇಬ್ಬರು", "ಮೂರ್ವರು", "ಮೂವರು", "ನಾಲ್ವರು", "ನಾಲ್ಕಾರು", "ಐವರು",
                        "ಐದಾರು", "ಆರೇಳು", "ಏಳೆಂಟು", "ಹತ್ತಾರು", "ಹಲವಾರು", "ನೂರಾರು",
                        "ಸಾವಿರಾರು", "ಸಹಸ್ರಾರು", "ಲಕ್ಷಾಂತರ", "ಕೋಟ್ಯಾಂತರ",
                        "ಬೆರಳೆಣಿಕೆ", "ಎರಡನೆಯ", "ಎರಡನೆ", "ಮೂರನೆ",
                        "ಮೂರನೆಯ", "ನಾಲ್ಕನೆ", "ನಾಲ್ಕನೆಯ", "ಐದನೆ", "ಐದನೆಯ",
                        "ಆರನೆ", "ಆರನೆಯ", "ಏಳನೆ", "ಏಳನೆಯ", "ಎಂಟನೆ", "ಎಂಟನೆಯ",
                        "ಒಂದು", "ಎರಡು", "ಮೂರು", "ನಾಲ್ಕು", "ಐದು", "ಆರು", "ಏಳು",
                        "ಎಂಟು", "ಒಂಬತ್ತು", "ಹತ್ತು", "ಇಪ್ಪತ್ತು", "ಮೂವತ್ತು","ನಲವತ್ತು",
                        "ಐವತ್ತು","ಅರವತ್ತು","ಎಪ್ಪತ್ತು","ಎಂಬತ್ತು","ತೊಂಬತ್ತು","ನೂರು",
                        "ಸಾವಿರ","ಕೋಟಿ","ದಶ","ಶತ","ಸಹಸ್ರ","ದಶಕ","ಶತಕ","ಸಂಖ್ಯೆ","ಲೆಕ್ಕವಿಲ್ಲದಷ್ಟು"
                ,"ಅಷ್ಟು","ಅಷ್ಟೊಂದು","ಇಷ್ಟು","ಇಷ್ಟೊಂದು","ಎಷ್ಟು","ಎಷ್ಟೊಂದು");
        // Each ending must match twice: the raw text must end with it, and for every ending except
        // ಕ the tail rebuilt from aksharas by is_ಹೊಂದಾಣಿಕೆ must also equal it.
        List<String> sankyeyagalu_ending = Arrays
                .asList("ಅನು","ಅಳು","ಆಕೆ", "ಆಳು","ಅರು","ಅರು","ರ್ವರು",
                        "ವರು","ಏಳು","ಎಂಟು","ಅಂತರ","ಎಣಿಕೆ","ಅನೆಯ","ಅನೆ","ಅತ್ತು","ಕ","ಅಸ್ರ"
                ,"ಅಷ್ಟು","ಇಷ್ಟು","ಎಷ್ಟು");
        if (sankyeyagalu.contains(ಪದ)) {
            isSankhyeya = true;
            return isSankhyeya;
        }
        else{
            for(int i=0;i<sankyeyagalu_ending.size();i++){
                String ending=sankyeyagalu_ending.get(i);
                if (ಪದ.endsWith(ending)) {
                    // An ending of ಕ passes only when the word also begins with ದಶ or ಶತ, and no
                    // akshara comparison is made for it.
                    if(ending.equals("ಕ"))
                    {
                        if ((ಪದ.startsWith("ದಶ"))||(ಪದ.startsWith("ಶತ"))) {
                            isSankhyeya = true;
                            return isSankhyeya;
                        }
                    }
                    else
                    {
                        if(is_ಹೊಂದಾಣಿಕೆ(list,ending)) {
                            isSankhyeya = true;
                            return isSankhyeya;
                        }
                    }
                }
            }

        }
        return isSankhyeya;
    }

    // rebuilds the word's tail from its aksharas and compares it with the ending
    private boolean is_ಹೊಂದಾಣಿಕೆ(ArrayList<Akshara> list,String ending) {
        // Reads the last aksharacount aksharas of list, so list must hold at least that many for
        // the index count - i to stay in range.
        int count=list.size();
        int aksharacount;
        String built="";
        ArrayList<Akshara> Endingakshara = Akshara.get_ಪಾದಾಕ್ಷರ(ending);
        aksharacount = Endingakshara.size();
        // An ending that yields no aksharas can never match.
        if(aksharacount==0) return false;
        for(int i=aksharacount;(i>=1);i--) {
            // Only the word's last akshara (i == 1, index count - 1) is rewritten into vowel form:
            // its getMoolaSwara value, plus ಂ when it carries an anuswara. Earlier aksharas are
            // copied as written. For example, with a two-akshara ending and a five-akshara word,
            // indices 3 and then 4 are appended in that order.
            if (i == 1) {
                if (list.get(count - i).getIsAnuswara()) {
                    built += (list.get(count - i).getMoolaSwara() + "ಂ");
                }
                else if(list.get(count - i).getIsSwara()) {
                    built += (list.get(count - i).getMoolaSwara() );
                }
                else
                    built += list.get(count - i).getSamyuktakshara();
            } else
                built += list.get(count - i).getSamyuktakshara();
        }
        if(built.equals(ending)){
            return true;
        }
        else
            return false;
    }

    private boolean isBhavaVachaka(String ಪದ) {
       boolean isBhavaVachaka=false;
        return isBhavaVachaka;

    }

    /**
     * Exact whole-word match against a fixed list of quantity words; partial or suffixed forms do
     * not count.
     */
    private boolean isParimaanaVachaka(String ಪದ) {
        boolean isParimaana=false;
        List<String> parimaanagalu = Arrays
                .asList("ಐದಾರು","ಆರೇಳು","ಏಳೆಂಟು","ಹತ್ತಾರು","ಹಲವಾರು"
                        ,"ನೂರಾರು","ಸಾವಿರಾರು","ಸಹಸ್ರಾರು","ಲಕ್ಷಾಂತರ"
                        ,"ಕೋಟ್ಯಾಂತರ","ಬೆರಳೆಣಿಕೆ","ಲೆಕ್ಕವಿಲ್ಲದಷ್ಟು"
                        ,"ಅಷ್ಟು","ಅಷ್ಟೊಂದು","ಇಷ್ಟು","ಇಷ್ಟೊಂದು","ಎಷ್ಟು","ಎಷ್ಟೊಂದು");
        if (parimaanagalu.contains(ಪದ)) {
            isParimaana=true;
            return isParimaana;
        }
        else
            return isParimaana;

    }

    /**
     * Exact whole-word match against a fixed list of manner words.
     */
    private boolean isPrakaraVachaka(String ಪದ) {
        boolean isPrakara=false;
        List<String> prakaragalu = Arrays
                .asList("ಅಂಥ","ಇಂಥ","ಇಂತಹ","ಅಂತಹ"
                        ,"ಎಂತಹ","ಎಂಥ","ಅಂತಿಂತ",
                        "ಎಂಥೆಂತ");
        if (prakaragalu.contains(ಪದ)) {
            isPrakara=true;
            return isPrakara;
        }
        return isPrakara;

    }
    /**
     * Exact whole-word match against a fixed list of direction words.
     */
    private boolean isDigvachaka(String ಪದ) {
        boolean isDigvachaka=false;
        List<String> digvachakagalu = Arrays
                .asList("ಉತ್ತರ","ದಕ್ಷಿಣ","ಪೂರ್ವ","ಪಶ್ಚಿಮ","ಈಶಾನ್ಯ","ವಾಯುವ್ಯ"
                        ,"ಆಗ್ನೇಯ","ನೈಋತ್ಯ","ಮೂಡಲು","ಪಡವಲು","ತೆಂಕಲು","ಆಚೆ","ಈಚೆ","ಆಕಡೆ","ಈಕಡೆ");
        if (digvachakagalu.contains(ಪದ)) {
            isDigvachaka=true;
            return isDigvachaka;
        }
        return isDigvachaka;

    }
    /**
     * Finds the gender from the aagama if it names one, otherwise from the word's last two
     * aksharas, and finally from the last vowel alone. An empty string means no rule applied.
     */
    private String get_ಲಿಂಗ(ArrayList<Akshara> list, String Aagama) {
        String ending = "";
        String linga = "";
        List<String> feminineEndings = Arrays
                .asList("ಆಳೆ", "ಅಳು", "ಆಕೆ", "ಆಕಿ", "ಅಮ್ಮ", "ಅಕ್ಕ", "ಬಳು", "ಇ");
        List<String> masculineEndings = Arrays
                .asList("ಆನೆ", "ಅನು", "ಆತ", "ಅವ", "ಅಪ್ಪ", "ಅಣ್ಣ", "ಬನು", "ಅ");
        List<String> neuterEndings = Arrays
                .asList("ಅದು", "ಇದು", "ಎಯ","ಇತು","ಅತು","ಎದು");
        int count = list.size();
        if (Aagama.equals("ಅವಳು"))
            linga = "ಸ್ತ್ರಿಲಿಂಗ";
        else if (Aagama.equals("ಅವನು"))
            linga = "ಪುಲ್ಲಿಂಗ";
        else {
            // A one-akshara word is recognised only as ಸ್ತ್ರೀ or ಸ್ತ್ರಿ; an empty list returns an
            // empty gender without being read.
            if (count < 2) {
                if(count==1)
                {
                    ending = list.get(count-1).getSamyuktakshara();
                    if (ending.equals("ಸ್ತ್ರೀ") || ending.equals("ಸ್ತ್ರಿ")) {
                        linga = "ಸ್ತ್ರಿಲಿಂಗ";
                    }
                }
                return linga;
            }
            // When the second-last akshara has an ottakshara, no ending is tried and the gender
            // stays empty.
            if (list.get(count - 2).getHasOttakshara())
                return linga;
            // Joins the getMoolaSwara value of the second-last akshara with the last akshara as
            // written. For example, ಅ followed by ಳು gives ಅಳು, which is in feminineEndings.
            ending = list.get(count - 2).getMoolaSwara() + list.get(count - 1).getSamyuktakshara();
            if (feminineEndings.contains(ending))
                linga = "ಸ್ತ್ರಿಲಿಂಗ";
            else if (masculineEndings.contains(ending))
                linga = "ಪುಲ್ಲಿಂಗ";
            else if (neuterEndings.contains(ending))
                linga = "ನಪುಂಸಕಲಿಂಗ";
            else {
                // getMoolaSwara returns one character here, so only the single-character entries ಇ
                // and ಅ can match. The neuter list is not consulted in this fallback.
                ending = String.valueOf(list.get(count - 1).getMoolaSwara());
                if (feminineEndings.contains(ending))
                    linga = "ಸ್ತ್ರಿಲಿಂಗ";
                else if (masculineEndings.contains(ending))
                    linga = "ಪುಲ್ಲಿಂಗ";
                else
                    linga = "";
            }
        }
        return linga;
    }

    /**
     * Checks the lists in order and stops at the first whole-word match, which also records ಪುರುಷ.
     * A word in none of them returns false and leaves ಪುರುಷ unchanged.
     */
    private boolean is_ಸರ್ವನಾಮ(String ಪದ, String Pratyaya) {
        String matched = "";
        String resolvedWord = "";
        // to check if ಪದ is sarvanama
        boolean found = false;

        List<String> pronouns =
                Arrays.asList("ಅದು", "ಇದು", "ಅವನು", "ಇವನು", "ಅವಳು", "ಇವಳು"
                        , "ಅವರು", "ಇವರು", "ಎಲ್ಲರು", "ಸರ್ವರು", "ಅವರೆಲ್ಲರು", "ಅವರೆಲ್ಲಾ"
                        , "ಅವು", "ಇವು", "ಎಲ್ಲಾ", "ಅಲ್ಲಿ", "ಇಲ್ಲಿ"
                        , "ಅವ", "ಇವ", "ಆತ", "ಈತ", "ಆಕೆ", "ಈಕೆ", "ಆಕಿ", "ಈಕಿ");
        List<String> madhyama = Arrays.asList("ನೀನು", "ನೀವು");
        List<String> uttama = Arrays.asList("ನಾನು", "ನಾವು");
        List<String> aatmaarthaka = Arrays.asList("ತಾನು", "ತಾವು");
        List<String> prashnaarthaka = Arrays
                .asList("ಯಾವುದು", "ಏನು", "ಯಾವನು", "ಯಾವಳು", "ಆವುದು", "ಆರು", "ಆರ", "ಎಲ್ಲಿ");
        List<String> sankyeya = Arrays
                .asList("ಆರ್", "ಏನ್", "ಆಂ", "ಆನ್"
                        , "ನಾಂ", "ನಾನ್", "ನೀಂ", "ನೀನ್");
        if (Pratyaya.equals("")) {
            resolvedWord = ಪದ;
        }
        if (pronouns.contains(ಪದ)) {
            found = true;
            matched = ಪದ;
            set_ಪುರುಷ("ಪ್ರಥಮ");
        } else if (madhyama.contains(ಪದ)) {
            found = true;
            matched = ಪದ;
            set_ಪುರುಷ("ಮಧ್ಯಮ");
        } else if (uttama.contains(ಪದ)) {
            found = true;
            matched = ಪದ;
            set_ಪುರುಷ("ಉತ್ತಮ");
        } else if (aatmaarthaka.contains(ಪದ)) {
            found = true;
            matched = ಪದ;
            set_ಪುರುಷ("ಆತ್ಮಾರ್ಥಕ");
        } else if (prashnaarthaka.contains(ಪದ)) {
            found = true;
            matched = ಪದ;
            set_ಪುರುಷ("ಪ್ರಶ್ನಾರ್ಥಕ");
        }
        return found;
    }

    // finds the aagama of a singular noun for its vibhakti and derives the naamaprakriti
    private boolean is_ನಾಮಪದ_ಏಕವಚನ(ArrayList<Akshara> list, String vibhakti, String pratyaya) {
        int count;
        String ಆಗಮ1="";
        String ಆಗಮ2="";
        String prakriti="";
        boolean isNama = false;
        // Without a vibhakti pratyaya nothing is stripped, and the word is not resolved on this
        // path.
        if(pratyaya.equals(""))
             return isNama;
        count = _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು;
        // Builds two aagama candidates: a single varna, and a vowel plus varna pair. For example,
        // with count 2 and five aksharas, ಆಗಮ1 is the varna at index 3 and ಆಗಮ2 is the vowel at
        // index 2 plus that varna. An ending of ಳು instead uses the last akshara with the vowel
        // before it.
        if (count == 2 && list.size() > 2) {
            ಆಗಮ1 = String.valueOf(list.get(list.size() - 2).getVarnaMaale());
            if (list.get(list.size() - 1).getSamyuktakshara().equals("ಳು")) {
                ಆಗಮ2 = list.get(list.size() - 2).getMoolaSwara() + list.get(list.size() - 1).getSamyuktakshara();
            } else if (list.get(list.size() - 2).getIsAnuswara()){
                ಆಗಮ2 = list.get(list.size() - 3).getMoolaSwara() + String.valueOf(list.get(list.size() - 2).getVarnaMaale());
            }
            else {
                ಆಗಮ2 = list.get(list.size() - 3).getMoolaSwara() + String.valueOf(list.get(list.size() - 2).getVarnaMaale());
            }
        } else if (count == 4 && list.size() > 5) {
            ಆಗಮ1 = String.valueOf(list.get(list.size() - 5).getVarnaMaale());
            ಆಗಮ2 = list.get(list.size() - 6).getMoolaSwara() + String.valueOf(list.get(list.size() - 5).getVarnaMaale());
        } else {
            // In every other case the candidates come from the last akshara and the one before it,
            // and a word shorter than the suffix count is rejected.
            if (list.size() < count)
                return false;
            ಆಗಮ1 = String.valueOf(list.get(list.size() - 1).getVarnaMaale());
            if (list.get(list.size() - 1).getSamyuktakshara().equals("ಳು"))
                ಆಗಮ2 = list.get(list.size() - 2).getMoolaSwara() + list.get(list.size() - 1).getSamyuktakshara();
            else
                ಆಗಮ2 = list.get(list.size() - 2).getMoolaSwara() + String.valueOf(list.get(list.size() - 1).getVarnaMaale());
        }
        // Every listed vibhakti ends with isNama true, and the branches differ only in which
        // aagama, if any, they record. A name outside the list throws IllegalArgumentException,
        // and a null name makes the switch throw NullPointerException.
        switch (vibhakti) {
            case "ಸಪ್ತಮಿ":
                // The two-part candidate is preferred: ಇನ, ಅರ or ಇರ is tried before the single
                // varnas ನ, ವ or ದ.
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            case "ಷಷ್ಠಿ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            case "ಪಂಚಮಿ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            case "ಸಂಬೋಧನೆ":
                // For the vocative pratyayas ಆ and ಈ no aagama is recorded.
                if (!pratyaya.equals("ಆ") && !pratyaya.equals("ಈ")) {
                    if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                        isNama = true;
                        set_ಆಗಮ(ಆಗಮ2);
                    } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                        isNama = true;
                        set_ಆಗಮ(ಆಗಮ1);
                    } else
                        isNama = true;
                } else {
                    isNama = true;
                }
                break;
            case "ತೃತೀಯಾ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            case "ಚತುರ್ಥಿ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else if (!pratyaya.equals("ಕ್ಕೆ") && !pratyaya.equals("ಗೆ") && !pratyaya.equals("ಅಕ್ಕೆ")) {
                    isNama = true;
                } else
                    isNama = true;
                break;
            case "ಪ್ರಥಮ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            case "ದ್ವಿತೀಯಾ":
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ2)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ2);
                } else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ", "ಯ"}, ಆಗಮ1)) {
                    isNama = true;
                    set_ಆಗಮ(ಆಗಮ1);
                } else
                    isNama = true;
                break;
            default:
                throw new IllegalArgumentException("Unexpected value: " + vibhakti);
        }
        // The stem is cut using the suffix count and get_ಆಗಮ(). When no branch recorded an aagama,
        // that value is whatever the field held before, which is empty on a fresh instance.
        if(isNama)
        {
            prakriti=get_ನಾಮಪ್ರಕೃತಿ(list,count,get_ಆಗಮ(),pratyaya);
            set_ನಾಮಪ್ರಕೃತಿ(prakriti);
        }
        return isNama;
    }

    // strips the vibhakti, aagama and vachana suffixes to get the noun stem
    private String get_ನಾಮಪ್ರಕೃತಿ(ArrayList<Akshara> list, int shift, String ಆಗಮ, String pratyaya) {
        // shift counts the trailing aksharas to drop: the loop below keeps the first size - shift
        // aksharas and normalises the last one kept. It starts at the vibhakti akshara count and
        // is adjusted by the aagama and vachana rules.
        String prakriti = "";
        boolean dropVowel = false;
        int aksharayukta_ನಾಮ = list.size();
        int ಆಗಮಾಕ್ಷರಾ = 1;
        String Vikalpaaagamaakshara = "";
        String karaanta = "";
        // The pratyaya's aksharas are needed only on the plural path, but a null split ends the
        // method for both paths.
        ArrayList<Akshara> pratyayaAkshara = Akshara.get_ಪಾದಾಕ್ಷರ(pratyaya);
        if (pratyayaAkshara == null)
            return null;
        // In the singular, shift is adjusted according to whether the vibhakti took two, four or
        // some other number of aksharas.
        if (get_ವಚನ().equals("ಏಕವಚನ")) {
            if (shift == 2) {
                // The varna just before the suffix is read only when there is an akshara there;
                // otherwise it stays empty and matches nothing.
                if (list.size()>shift)
                    Vikalpaaagamaakshara = String.valueOf((list.get(list.size() - shift - 1).getVarnaMaale()));
                // For example, with six aksharas, shift 2 and aagama ಇನ, karaanta becomes ಉ. If
                // the varna at index 3 is ನ, ವ or ದ, shift grows to 3 and indices 0 to 2 are kept;
                // ಅರ never takes this extra step.
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ)) {
                    karaanta = "ಉ";
                    if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, Vikalpaaagamaakshara) && !ಆಗಮ.equals("ಅರ"))
                        shift += 1;
                }
                else if (Custom.MatchString(new String[]{"ಅವಳು", "ಅವನು"}, ಆಗಮ)) {
                    shift += 1;
                }
                else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ)&&Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, Vikalpaaagamaakshara)) {
                    // The extra akshara is dropped only when it is not the first akshara of the
                    // word.
                    if(list.size()-shift-1!=0) {
                        karaanta = "ಉ";
                        shift += 1;
                    }
                }
                // A single remaining akshara is avoided: with four aksharas and shift grown to 3,
                // shift drops back to 2 and two aksharas are kept.
                if (aksharayukta_ನಾಮ - shift == 1)
                    shift -= 1;
            } else if (shift == 4) {
                // The varna checked sits two places before the suffix, at index size - 6. For
                // example, with eight aksharas that is index 2: a match adds 2, keeping two
                // aksharas, and anything else adds 1, keeping three.
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ)) {
                    Vikalpaaagamaakshara = String.valueOf((list.get(list.size()-shift-2).getVarnaMaale()));
                    karaanta = "ಉ";
                    if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, Vikalpaaagamaakshara) && !ಆಗಮ.equals("ಅರ"))
                        shift += 2;
                    else
                        shift += 1;
                }
                else if (Custom.MatchString(new String[]{"ಅವಳು", "ಅವನು"}, ಆಗಮ)) {
                    shift += 2;
                }
                else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ)&&!list.get(list.size()-shift-1).getHasOttakshara()) {
                    shift += 1;
                }
            } else {
                // For other suffix lengths, a ವ before the suffix adds one aagama akshara. ಅವಳು or
                // ಅವನು adds two aksharas for the dative forms ಕ್ಕೆ, ಗೆ and ಅಕ್ಕೆ, and one for any
                // other pratyaya.
                if (Custom.MatchString(new String[]{"ಇನ", "ಅರ", "ಇರ"}, ಆಗಮ)) {
                    karaanta = "ಉ";
                    if (list.get(list.size()-shift-1).getVarnaMaale() == 'ವ')
                        shift = shift + ಆಗಮಾಕ್ಷರಾ;
                }
                else if (Custom.MatchString(new String[]{"ಅವಳು", "ಅವನು"}, ಆಗಮ)) {
                    if(pratyaya.equals("ಕ್ಕೆ")||pratyaya.equals("ಗೆ")||pratyaya.equals("ಅಕ್ಕೆ"))
                        shift += 2;
                    else
                        shift += 1;
                }
                else if (Custom.MatchString(new String[]{"ನ", "ವ", "ದ"}, ಆಗಮ)) {
                    // A single-varna aagama only guards against leaving one akshara; in that case
                    // it keeps two.
                    if (aksharayukta_ನಾಮ - shift == 1)
                        shift -= 1;
                }
                else {
                    // With no recognised aagama, the dative forms drop exactly one akshara.
                    // Pratyaya ಆ keeps every akshara but strips the vowel sign from the last one.
                    // Any other pratyaya keeps all aksharas.
                    if(pratyaya.equals("ಕ್ಕೆ")||pratyaya.equals("ಗೆ")||pratyaya.equals("ಅಕ್ಕೆ")) {
                        shift = 1;
                    }
                    else if(pratyaya.equals("ಆ")){
                        shift = 0;
                        karaanta = "ಅ";
                        dropVowel = true;
                    }
                    else
                        shift = 0;

                }
            }
        } else if (get_ವಚನ().equals("ಬಹುವಚನ")) {
            // Plural aagamas come from a fixed set, and the shift grows by their akshara count,
            // adjusted for how the aagama and the pratyaya begin.
            if (Custom.MatchString(new String[]{"ಅಂದಿರು", "ಅಂದಿರುಗಳು", "ಅರುಗಳು", "ಅವರು", "ಅರು", "ಅವು"
                    , "ವು", "ಕಳು", "ಇರು", "ವಿರು", "ವರು", "ಗಳು"}, ಆಗಮ)) {
                ArrayList<Akshara> agamaAkshara = Akshara.get_ಪಾದಾಕ್ಷರ(ಆಗಮ);
                // For a consonant-initial aagama with shift 2, a vowel-initial pratyaya adds one
                // less than the aagama's akshara count. For example, a two-akshara aagama moves
                // shift from 2 to 3 after a vowel-initial pratyaya and to 4 otherwise.
                if (!agamaAkshara.get(0).getIsAnuswara() && !agamaAkshara.get(0).getIsSwara()) {
                    if (shift == 2) {
                        if (pratyayaAkshara != null) {
                            if (pratyayaAkshara.get(0).getIsSwara())
                                shift += agamaAkshara.size() - 1;
                            else
                                shift += agamaAkshara.size();
                        }
                    } else if (shift == 4) {
                        shift += agamaAkshara.size();
                    } else {
                        // If only one akshara would remain, shift is reduced so that two are kept,
                        // and the aagama is not counted.
                        if (aksharayukta_ನಾಮ - shift == 1)
                            shift -= 1;
                        else {
                            if (pratyayaAkshara != null) {
                                if (pratyayaAkshara.get(0).getIsSwara()) {
                                    shift += (agamaAkshara.size() - 1);
                                    // After growing, shift backs off by one when the first dropped
                                    // akshara has an ottakshara, so that akshara stays in the
                                    // stem.
                                    if (list.get(list.size() - shift).getHasOttakshara())
                                        shift--;
                                } else
                                    shift += agamaAkshara.size() - 1;
                            }
                        }
                    }
                } else {
                    // For an aagama starting with a vowel or anuswara the growth is smaller. For
                    // example, a three-akshara aagama moves shift 2 to 3, or leaves it at 2 for
                    // pratyaya ಇರಾ.
                    if (shift == 2) {
                        if (pratyaya.equals("ಇರಾ"))
                            shift += agamaAkshara.size() - 3;
                        else
                            shift += agamaAkshara.size() - 2;
                    } else if (shift == 4) {
                        shift += agamaAkshara.size() - 1;
                    } else {
                        if(pratyaya.equals("ಕ್ಕೆ")||pratyaya.equals("ಗೆ")||pratyaya.equals("ಅಕ್ಕೆ"))
                            shift += agamaAkshara.size() - 1;
                        else
                        shift += agamaAkshara.size() - 2;
                    }
                }
            }
            // ಅವರು drops one more akshara on top of the adjustment above.
            if (ಆಗಮ.equals("ಅವರು"))
                shift += 1;
        }

        // When shift equals the word's length, the count is raised so one akshara is still kept.
        // For example, three aksharas with shift 3 keep index 0. A shift larger than the length
        // keeps nothing, and the stem is empty.
        if (aksharayukta_ನಾಮ == shift)
            aksharayukta_ನಾಮ += 1;
        // Every kept akshara is copied as written except the last one, which alone may be reshaped
        // and decides karaanta.
        for (int i = 0; i < (aksharayukta_ನಾಮ - shift); i++) {
            if (i == (aksharayukta_ನಾಮ - shift - 1)) {
                // The pratyaya ಆ case drops the final character of the last kept akshara, and
                // karaanta takes that akshara's getMoolaSwara value, replacing the ಅ set earlier.
                if(dropVowel)
                {
                    prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                    karaanta = String.valueOf(list.get(i).getMoolaSwara());
                }else if (karaanta.equals("ಉ")) {
                    // For a ಉ ending, an akshara whose vowel is ಅ gets ು appended, so ನ becomes
                    // ನು. Any other akshara has its final character replaced by ು.
                    if(list.get(i).getMoolaSwara()=='ಅ')
                    prakriti += list.get(i).getSamyuktakshara() + "ು";
                    else
                    prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";

                } else if (list.get(i).getIsAnuswara()) {
                    // The final character is dropped, and karaanta first takes the akshara's
                    // vowel. When a nasal is appended the stem ends in a consonant, so karaanta is
                    // cleared. These ranges rely on the Unicode order of the Kannada consonants.
                    prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                    karaanta = String.valueOf(list.get(i).getMoolaSwara());
                    // anuswara before ಟ-ಢ becomes ಣ್
                    if (list.get(i).getVarnaMaale() >= 'ಟ' && list.get(i).getVarnaMaale() <= 'ಢ') {
                        prakriti += "ಣ್";
                        karaanta = "";
                    } else if ((list.get(i).getVarnaMaale() >= 'ಕ' && list.get(i).getVarnaMaale() <= 'ಞ') ||
                            (list.get(i).getVarnaMaale() >= 'ತ' && list.get(i).getVarnaMaale() <= 'ಧ')) {
                        prakriti += "ನ್";
                        karaanta = "";
                        // anuswara before ಪ-ಳ, ಣ or ನ becomes ಮ್
                    } else if (list.get(i).getVarnaMaale() >= 'ಪ' && list.get(i).getVarnaMaale() <= 'ಳ' || list.get(i).getVarnaMaale() == 'ಣ' || list.get(i).getVarnaMaale() == 'ನ') {
                        prakriti += "ಮ್";
                        karaanta = "";
                    }
                } else {
                    // For example, ಮೀ becomes ಮಿ with karaanta ಇ, and ಮಾ becomes ಮ with karaanta
                    // ಅ, since dropping the sign leaves the inherent vowel. Short vowels are kept
                    // as written.
                    karaanta = String.valueOf(list.get(i).getMoolaSwara());
                    // long final vowels are shortened
                    if (karaanta.equals("ಈ"))
                    {
                        prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ಿ";
                        karaanta = "ಇ";
                    } else if (karaanta.equals("ಆ")) {
                        prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                        karaanta = "ಅ";
                    } else if (karaanta.equals("ಊ")) {
                        prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
                        karaanta = "ಉ";
                    } else if (karaanta.equals("ಏ")) {
                        prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ೆ";
                        karaanta = "ಎ";
                    } else if (karaanta.equals("ಓ")) {
                        prakriti += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ೊ";
                        karaanta = "ಒ";
                    } else {
                        prakriti += list.get(i).getSamyuktakshara();
                    }
                }
            } else {
                prakriti += list.get(i).getSamyuktakshara();

            }

        }
        // karaanta is stored before the pronoun mapping so that check_ಆತ್ಮಾರ್ಥಕ can overwrite it
        // with ಉ.
        set_ಕಾರಾಂತ(karaanta);
        prakriti=check_ಆತ್ಮಾರ್ಥಕ(prakriti,pratyaya);
        return prakriti;
    }

    /**
     * Maps oblique pronoun stems to their base forms. For example, ನನ್ನ always becomes ನಾನು, ನನ
     * becomes ನಾನು only with ಗೆ, and ನನ್ನಿ only with ಇಂದ. The same three patterns hold for ತಾನು,
     * ತಾವು, ನಾವು, ನೀನು and ನೀವು. Any other stem is returned unchanged, and karaanta is left as it
     * was.
     */
    private String check_ಆತ್ಮಾರ್ಥಕ(String word, String suffix) {
        if(word.equals("")) return word;
        if(word.startsWith("ತ")){
            if(word.equals("ತನ್ನ")||(word.equals("ತನ")&&suffix.equals("ಗೆ"))||(word.equals("ತನ್ನಿ")&&suffix.equals("ಇಂದ"))){
                word="ತಾನು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
            else if(word.equals("ತಮ್ಮ")||(word.equals("ತಮ")&&suffix.equals("ಗೆ"))||(word.equals("ತಮ್ಮಿ")&&suffix.equals("ಇಂದ"))){
                word="ತಾವು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
        }
        else if(word.startsWith("ನ")||word.startsWith("ನಿ"))
        {
            if(word.equals("ನನ್ನ")||(word.equals("ನನ")&&suffix.equals("ಗೆ"))||(word.equals("ನನ್ನಿ")&&suffix.equals("ಇಂದ"))){
                word="ನಾನು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
            else if(word.equals("ನಮ್ಮ")||(word.equals("ನಮ")&&suffix.equals("ಗೆ"))||(word.equals("ನಮ್ಮಿ")&&suffix.equals("ಇಂದ"))){
                word="ನಾವು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
            else if(word.equals("ನಿನ್ನ")||(word.equals("ನಿನ")&&suffix.equals("ಗೆ"))||(word.equals("ನಿನ್ನಿ")&&suffix.equals("ಇಂದ"))){
                word="ನೀನು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
            else if(word.equals("ನಿಮ್ಮ")||(word.equals("ನಿಮ")&&suffix.equals("ಗೆ"))||(word.equals("ನಿಮ್ಮಿ")&&suffix.equals("ಇಂದ"))){
                word="ನೀವು";
                set_ಕಾರಾಂತ("ಉ");
                return word;
            }
        }
        return word;
    }




}
