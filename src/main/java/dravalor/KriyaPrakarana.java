/*
 * Analyses one Kannada word form by comparing its trailing aksharas, as split by
 * Akshara.get_ಪಾದಾಕ್ಷರ, with fixed tables of endings, and rebuilds a stem from the aksharas left
 * over. kriyaPrakaranaVishleshane tries checkSakarmaka, checkSakarmakaKarmani,
 * checkNishedarthakaRoopantara, checkNishedarthaka, checkSambavanarthaka, checkVidhyartha and
 * check_ಉಪವಾಕ್ಯ in that order until one returns true, then runs checkPratyanthaDaathu. Each check
 * stores what it finds in the instance fields through private setters, and the result map is read
 * back from those fields. Every check rebuilds the stem through the get_ಮೂಲದಾತು overloads, whose
 * output also depends on the isPratyayaRoopantara flag.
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
 * One instance carries the whole analysis of a word in its fields. The checks write fields and,
 * apart from the substitution flag that checkSakarmaka clears when it fails, never clear them,
 * so a second call to kriyaPrakaranaVishleshane on the same instance
 * can still see values left by the first call.
 */
public class KriyaPrakarana {
    /**
     * Only the public get_ಕ್ರಿಯಾಪದ and set_ಕ್ರಿಯಾಪದ touch this field; kriyaPrakaranaVishleshane
     * puts its own argument under the ಕ್ರಿಯಾಪದ key instead.
     */
    private String _ಕ್ರಿಯಾಪದ = "";
    /**
     * Reported under the ವಿಧ key: checkSakarmaka writes ಸಹಜಧಾತು or ಪ್ರತ್ಯಯಾಂತ ಧಾತು,
     * checkSakarmakaKarmani writes ಸಹಜಧಾತು, and checkPratyanthaDaathu writes ಪ್ರತ್ಯಯಾಂತ only while
     * the field is still empty.
     */
    private String _ವಿಧ_ದಾತು = "";
    /**
     * Stem found by the checks and reported under ಧಾತು; an empty value here is how
     * kriyaPrakaranaVishleshane decides to run checkPratyanthaDaathu on the whole word rather than
     * on this stem.
     */
    private String _ಮೂಲದಾತು = "";
    /**
     * Reported under ಪ್ರಕೃತಿ; written by checkPratyanthaDaathu from get_ಪ್ರಕೃತಿ and by
     * checkVidhyartha, which stores its stem here as well as in _ಮೂಲದಾತು.
     */
    private String _ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ = "";
    /**
     * Written only by checkSakarmaka and checkSakarmakaKarmani from get_ಕಾಲ; if it is still empty
     * when the map is built, the ನಿರ್ಧಾರ entry becomes ಅನಿರ್ಧಾರಿತ, so a result that reaches
     * neither of those two methods is marked that way unless a value remains from an earlier call.
     */
    private String _ಕಾಲ = "";
    /**
     * Reported under ಪ್ರತ್ಯಯಾಂತ: the second pass of checkSakarmaka stores its suffix candidate
     * here, and a later successful checkPratyanthaDaathu overwrites it with ಇಸು.
     */
    private String Pratyayanta = "";
    /**
     * Reported under ಕಾಲ ಪ್ರತ್ಯಯ; checkNishedarthaka, checkVidhyartha and the ಅಲ branch of
     * checkNishedarthakaRoopantara store an empty string here, which hides any earlier value
     * because Convert_HashMapToString skips empty entries.
     */
    private String _ಕಾಲಪ್ರತ್ಯಯ = "";
    private String _ಲಿಂಗ = "";
    private String _ವಚನ = "";
    private String _ಪುರುಷ = "";
    /**
     * Starts as ಕರ್ತರಿ and keeps it unless a check replaces it with ಕರ್ಮಣಿ, ಸಾಕ್ಷೇಪ or ಉಪವಾಕ್ಯ;
     * checkSakarmaka writes ಕರ್ಮಣಿ for words containing its two marker strings even though it then
     * returns false.
     */
    private String _ಕ್ರಿಯಾಪ್ರಯೋಗ = "ಕರ್ತರಿ";
    private String _ಆಖ್ಯಾತ = "";
    private boolean is_ಸಕರ್ಮಕ = false;
    /**
     * Kept as text, ಹೌದು or ಇಲ್ಲ, through the boolean setter; check_Akarmaka rewrites it on every
     * lookup, so it reflects the last stem looked up, which in checkSakarmaka can be a candidate
     * from an attempt that did not succeed.
     */
    private String is_ಅಕರ್ಮಕ = "ಇಲ್ಲ";
    /**
     * Reported under ಧಾತುಹೊಂದಾಣಿಕೆ; checkSakarmaka may flip it several times while scanning, and
     * kriyaPrakaranaVishleshane afterwards only turns ಇಲ್ಲ into ಹೌದು when the final stem is in
     * Daatugalu, never back.
     */
    private String _ಧಾತುಹೊಂದಾಣಿಕೆ = "ಇಲ್ಲ";
    private String _ಅರ್ಥ = "";
    /**
     * Written only by a successful checkSakarmakaKarmani, with the three-part marker it read from
     * the word; reported under ಕರ್ಮಣಿ ಪ್ರತ್ಯಯ.
     */
    private String KarmaniPratyaya = "";
    /**
     * Set to true by checkSakarmaka and read by get_ಕಾಲ and the root builder. checkSakarmaka
     * sets it back to false when it fails.
     */
    private boolean isPratyayaRoopantara = false;
    private boolean _ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ = false;
    private void set_ಮೂಲದಾತು(String ಪದ) {
        this._ಮೂಲದಾತು = ಪದ;
    }

    private void set_ಕಾಲ(String ಪದ) {
        this._ಕಾಲ = ಪದ;
    }
    private void set_ಕಾಲಪ್ರತ್ಯಯ(String ಪದ) {
        this._ಕಾಲಪ್ರತ್ಯಯ = ಪದ;
    }
    private void set_ಲಿಂಗ(String ಪದ) {
        this._ಲಿಂಗ = ಪದ;
    }
    private void set_ವಚನ(String _ವಚನ) {
        this._ವಚನ = _ವಚನ;
    }
    private void set_ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ(String ಪದ) {
        this._ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ = ಪದ;
    }
    private String get_ಮೂಲದಾತು() {
        return _ಮೂಲದಾತು;
    }

    public String get_ಕಾಲ() {
        return _ಕಾಲ;
    }
    private String get_ಕಾಲಪ್ರತ್ಯಯ() {
        return _ಕಾಲಪ್ರತ್ಯಯ;
    }
    private String get_ಲಿಂಗ() {
        return _ಲಿಂಗ;
    }

    private String get_ವಚನ() {
        return _ವಚನ;
    }

    private String get_ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ() {
        return _ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ;
    }
    private void set_ಪುರುಷ(String ಪದ) {
        this._ಪುರುಷ = ಪದ;
    }
    private String get_ಪುರುಷ() {
        return _ಪುರುಷ;
    }

    private void set_ವಿಧ_ದಾತು(String ಪದ) {
        this._ವಿಧ_ದಾತು = ಪದ;
    }
    private String get_ವಿಧ_ದಾತು() {
        return _ವಿಧ_ದಾತು;
    }
    private void set_ಕ್ರಿಯಾಪ್ರಯೋಗ(String ಪದ) {
        this._ಕ್ರಿಯಾಪ್ರಯೋಗ = ಪದ;
    }
    private String get_ಕ್ರಿಯಾಪ್ರಯೋಗ() {
        return _ಕ್ರಿಯಾಪ್ರಯೋಗ;
    }

    private void setPratyayanta(String ಪದ) {
        this.Pratyayanta = ಪದ;
    }
    private String getPratyayanta() {
        return Pratyayanta;
    }
    private void set_ಆಖ್ಯಾತ(String ಪದ) {
        this._ಆಖ್ಯಾತ = ಪದ;
    }
    public String get_ಆಖ್ಯಾತ() {
        return _ಆಖ್ಯಾತ;
    }
    /**
     * Obtained once per instance from Custom.getSwaraSymbol(); convertToDheerga looks up the
     * entries for ಇ, ಈ and ಆ and swaps or appends the returned characters inside the first
     * akshara.
     */
    private HashMap<Character, Character> SwaraChinhe = Custom.getSwaraSymbol();

    public String get_ಕ್ರಿಯಾಪದ() {
        return _ಕ್ರಿಯಾಪದ;
    }

    public void set_ಕ್ರಿಯಾಪದ(String ಪದ) {
        this._ಕ್ರಿಯಾಪದ = ಪದ;
    }
    private void set_ಅರ್ಥ(String ಪದ) {
        this._ಅರ್ಥ = ಪದ;
    }
    public String get_ಧಾತುಹೊಂದಾಣಿಕೆ() {
        return _ಧಾತುಹೊಂದಾಣಿಕೆ;
    }

    public void set_ಧಾತುಹೊಂದಾಣಿಕೆ(String _ಧಾತುಹೊಂದಾಣಿಕೆ) {
        this._ಧಾತುಹೊಂದಾಣಿಕೆ = _ಧಾತುಹೊಂದಾಣಿಕೆ;
    }

    private String get_ಅರ್ಥ() {
        return _ಅರ್ಥ;
    }

    private void setKarmaniPratyaya(String ಪದ) {
        this.KarmaniPratyaya = ಪದ;
    }
    private String getKarmaniPratyaya() {
        return KarmaniPratyaya;
    }

    public boolean get_ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ() {
        return _ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ;
    }

    public void set_ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ(boolean _ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ) {
        this._ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ = _ಸ್ವರೂಪ_ಕ್ರಿಯಾಪದ;
    }

    public boolean get_is_ಸಕರ್ಮಕ() {
        return is_ಸಕರ್ಮಕ;
    }

    public void set_is_ಸಕರ್ಮಕ(boolean is_ಸಕರ್ಮಕ) {
        this.is_ಸಕರ್ಮಕ = is_ಸಕರ್ಮಕ;
    }

    public String get_is_ಅಕರ್ಮಕ() {
        return is_ಅಕರ್ಮಕ;
    }

    /**
     * Stores the flag as ಹೌದು or ಇಲ್ಲ so it can go straight into the string map under ಅಕರ್ಮಕ?.
     */
    public void set_is_ಅಕರ್ಮಕ(boolean is_ಅಕರ್ಮಕ) {
        if (is_ಅಕರ್ಮಕ)
            this.is_ಅಕರ್ಮಕ = "ಹೌದು";
        else
            this.is_ಅಕರ್ಮಕ = "ಇಲ್ಲ";
    }

    public boolean isPratyayaRoopantara() {
        return isPratyayaRoopantara;
    }

    public void setPratyayaRoopantara(boolean pratyayaRoopantara) {
        isPratyayaRoopantara = pratyayaRoopantara;
    }
    /**
     * Set only by checkNishedarthakaRoopantara, to the ending it matched at the end of the word;
     * reported under ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ.
     */
    private String KriyarthaKavyaya = "";
    private void setKriyarthaKavyaya(String ಪದ) {
        this.KriyarthaKavyaya = ಪದ;
    }
    private String getKriyarthaKavyaya() {
        return KriyarthaKavyaya;
    }

    /**
     * Stems that count as known: checkSakarmaka accepts some endings only when the rebuilt stem is
     * in this list, and kriyaPrakaranaVishleshane uses it to set ಧಾತುಹೊಂದಾಣಿಕೆ. Lookups use
     * List.contains, a linear equals scan, so repeated entries change nothing; the list from
     * Arrays.asList is fixed in size.
     */
    List<String> Daatugalu = Arrays.asList("ಅಂಜು" , "ಅಂಟು" , "ಅಗಿ" , "ಅಗೆ" , "ಅಡಗು" ,"ಅಡರು" , "ಅಡು" , "ಆಡು" , "ಅದಿರು" , "ಅಪ್ಪು" , "ಅರಸು" ,"ಅರಳು" , "ಅರಿ" , "ಅರಿ" , "ಅರೆ" , "ಅಲರು" , "ಅಲೆ" , "ಅವಚು" , "ಅವಿತು" , "ಅವುಂಕು" , "ಅಳಲು" , "ಅಳಿ" , "ಅಳಿಸು" , "ಅಳು" , "ಅಳುಕು" , "ಅಳೆ" , "ಆಗು" , "ಆನ್" ,"ಆರು" , "ಆರ್" , "ಆಲಿಸು" , "ಆಳು" , "ಇಂಗು" ,"ಇಕ್ಕು" , "ಇಡು" , "ಇರಿ" , "ಇರು" , "ಇಸು" , "ಇಳಿ" , "ಈಂಟು" , "ಈಜು" , "ಈಡಾಡು" ,"ಈಯ್" , "ಈಸು" , "ಉಕ್ಕು" , "ಉಗಳು" , "ಉಗಿ" , "ಉಗ್ಗು" , "ಉಜ್ಜು" , "ಉಡು" , "ಉಡುಗು" , "ಉದಿರು" , "ಉದುರು" , "ಉದ್ದು" ,"ಉಬ್ಬು" , "ಉಮ್ಮಳಿಸು" , "ಉರಿ" , "ಉರುಳು" , "ಉಸುರು" , "ಉಳಿ" , "ಉಳಿಸು" , "ಉಳು" , "ಉಳುಕು","ಊಡು" , "ಊದು" , "ಊರು" , "ಎಣಿಸು" , "ಎನ್ನು" , "ಎರಗು" , "ಎರೆ" , "ಎಸಗು" , "ಎಸೆ" , "ಎಸೆ", "ಎಳಸು" , "ಎಳೆ" , "ಏದು" , "ಏಳು" , "ಒಕ್ಕಲಿಕ್ಕು" , "ಒಗೆ" , "ಒಡಂಬಡು" , "ಒಡೆ" , "ಒಡ್ಡು" , "ಒಣಗು" , "ಒತ್ತು" , "ಒಯ್" , "ಒರಗು" , "ಒರೆ" , "ಒಲಿ" , "ಒಲೆ" , "ಒಸರು" , "ಒಸೆ" , "ಒಳಸಾರು" , "ಓಕರಿಸು" , "ಓಡು" , "ಓದು" , "ಓಲೈಸು" , "ಓವು" , "ಔಂಕು" , "ಔತುಕೊಳ್ಳು" , "ಕಂಗೊಳಿಸು" , "ಕಚ್ಚು" , "ಕಟ್ಟು" ,"ಕಡಿ" , "ಕಡೆಗಣಿಸು" , "ಕದಕು" , "ಕದಡು" , "ಕದಿ" , "ಕನಲು" , "ಕನವರಿಸು" , "ಕರಗು" , "ಕರಿ" , "ಕರುಬು" , "ಕರೆ" , "ಕರ್ದುಕು" , "ಕಲಕು" , "ಕಲಸು" , "ಕಲಿ" , "ಕವಿ" , "ಕಸಿ" , "ಕಳಿಸು" , "ಕಳು" , "ಕಳುಹು" , "ಕಾ" , "ಕಾಡು" , "ಕಾಣು" ,"ಕಾದು" , "ಕಾಪಾಡು" , "ಕಾಯಿ" , "ಕಾಯು" , "ಕಾಯ್" , "ಕಿಡು" ,"ಕೀವು" , "ಕೀಳ್" , "ಕುಂದು" , "ಕುಕ್ಕು" , "ಕುಗ್ಗು" , "ಕುಡಿ" , "ಕುಡು" , "ಕುದಿ" , "ಕುಪ್ಪಳಿಸು" , "ಕುಲುಕು" , "ಕೂಗು" , "ಕೂಡು" , "ಕೆಚ್ಚು" , "ಕೆಡವು" , "ಕೆಡಹು" , "ಕೆಡಿಸು" , "ಕೆಡು" , "ಕೆಡೆ" , "ಕೆಣಕು" , "ಕೆತ್ತು" , "ಕೆರಳು" , "ಕೆರೆ" , "ಕೆಲಸಾರು" , "ಕೇರು" , "ಕೇಳು" , "ಕೈಗೂಡು" , "ಕೈಬಿಡು", "ಕೈಸಾರು" , "ಕೊಂಡಾಡು" , "ಕೊಚ್ಚು" , "ಕೊಡವು" , "ಕೊಡು" , "ಕೊನರು" , "ಕೊಯ್" , "ಕೊರಗು" , "ಕೊರೆ" , "ಕೊಲ್" , "ಕೊಲ್ಲು" , "ಕೊಳೆ" , "ಕೋರಯಿಸು" , "ಕೋರು" , "ಕೋರು" , "ಗದರು" , "ಗಳಪು" , "ಗಳಿಸು" , "ಗುಡಿಸು" , "ಗುಡುಗು" , "ಗುದ್ದು" , "ಗೆಯ್" , "ಗೆಯ್ಯಿ" , "ಗೆಲ್" , "ಗೆಲ್ಲು" , "ಗೋರು" , "ಗೋಳಿಡು" , "ಚಾಚು" , "ಚಿಗಿ" , "ಚಿತ್ತೈಸು" , "ಚಿಮುಕಿಸು" , "ಚಿಮ್ಮು", "ಚಿವುಟು" , "ಚೀಪು" , "ಚೀರು" , "ಚುಚ್ಚು" , "ಚೆಚ್ಚು" , "ಚೆಲ್ಲು" , "ಜಗಳವಾಡು" , "ಜಗುಳು" , "ಜಜ್ಜು" , "ಜಡಿ" , "ಜರೆ" , "ಜಾರು" , "ಜಿನುಂಗು" , "ಜಿನುಗು" , "ತಗಲು" , "ತಗ್ಗು" , "ತಟ್ಟು" , "ತಡವು" , "ತಡೆ" , "ತಣಿ" , "ತದೆ" , "ತಪ್ಪು" , "ತಬ್ಬು" , "ತರಿ" , "ತರುಬು" , "ತಲುಪು" , "ತಲ್ಲಣಿಸು" , "ತಳಿ" , "ತಳುವು" , "ತಳೆ" , "ತಳ್ಳು" , "ತಾಕು" , "ತಾಗು" , "ತಾಳು" , "ತಿಕ್ಕು" , "ತಿದ್ದು" , "ತಿನ್ನು" , "ತಿರಿ" , "ತಿರುಗು"  , "ತಿವಿ" , "ತಿಳಿ" , "ತೀಡು" , "ತೀರು" , "ತೀವು" , "ತುಂಬು" , "ತುಡು" , "ತುಡುಕು" , "ತುರಿಸು" , "ತುರುಕು" , "ತುಳಿ" , "ತುಳುಕು" , "ತೂಗು" , "ತೆಗಳು" , "ತೆಗೆ" , "ತೆರು" , "ತೆರೆ" ,"ತೇಗು" , "ತೇಲು" , "ತೊಡಗು" , "ತೊಡು" , "ತೊಡು" , "ತೊಡೆ" , "ತೊಯ್" , "ತೊಲಗು" , "ತೊಳಗು" , "ತೋರು" , "ದಣಿ" , "ದಾಟು" , "ದೊರಕು" , "ದೊರೆ" , "ದೋಚು" , "ಧುಮುಕು" , "ನಂದು" , "ನಂಬು" , "ನಗು" , "ನಡುಗು" , "ನಡೆ" , "ನರಳು" , "ನಲಿ" , "ನಲುಗು" , "ನಾಚು" , "ನಾಟು" , "ನಾರು" , "ನಿಮಿರು" , "ನಿಲ್ಲು" , "ನೀಗು" , "ನೀಡು" , "ನುಂಗು" , "ನುಡಿ" , "ನುರಿ" , "ನುಸುಳು" , "ನೂಂಕು" , "ನೂಕು" , "ನೂಲು" , "ನೆಗಪು" , "ನೆಗಹು" , "ನೆಗಳ್" , "ನೆಗೆ" , "ನೆನೆ" , "ನೆಯ್" , "ನೆರೆ" , "ನೆಲಸು" , "ನೋನು" , "ನೋನ್" , "ನೋಯ್" , "ಪಡು" , "ಪಡೆ" , "ಪತ್ತು" , "ಪರಪು" , "ಪರಸು" , "ಪರಿ" , "ಪರ್ಬು" , "ಪವಡಿಸು" , "ಪಾಡು" , "ಪಾಸು" , "ಪಿಂಗು" , "ಪೀರ್" , "ಪುಗು" , "ಪುದುಗಿಸು" , "ಪೂಣ್" , "ಪೂಸು" , "ಪೆರ್ಚು" , "ಪೇಳು" , "ಪೇಳ್" , "ಪೊರಮಡು" , "ಪೊರೆ" , "ಪೊರ್ದು" , "ಪೊಸೆ" , "ಪೊಳೆ" , "ಪೋಗು" , "ಪೋರ್" , "ಬಗಿ" , "ಬಗೆ" , "ಬಚ್ಚಿಡು" , "ಬತ್ತು" , "ಬದುಕು" , "ಬರು" , "ಬರೆ" , "ಬಸಿ" , "ಬಳಲು" , "ಬಳಸು" , "ಬಳುಕು" , "ಬಳೆ" , "ಬಾಗು" , "ಬಾಚು" , "ಬಾಡು" , "ಬಾಯಿಬಿಡು" , "ಬಾಯ್ವಿಡು" , "ಬಾಸಣಿಸು" , "ಬಾಳು" , "ಬಿಕ್ಕು" , "ಬಿಗಿ" , "ಬಿಚ್ಚು" , "ಬಿಡು" , "ಬಿತ್ತು" , "ಬಿರಿ" , "ಬಿಸಾಡು" , "ಬಿಸುಡು" , "ಬೀಗು" , "ಬೀಸು" , "ಬೀಳು" , "ಬೆಂಗೊಳ್ಳು" , "ಬೆಚ್ಚು" , "ಬೆದರು" , "ಬೆನ್ನುಹತ್ತು", "ಬೆಯ್" , "ಬೆರಸು" , "ಬೆರ್ಚು" , "ಬೆಸಸು" , "ಬೆಸೆ" , "ಬೆಳಗು" , "ಬೆಳೆ" , "ಬೇ" , "ಬೇಡು" , "ಬೇಯಿ" , "ಬೊಬ್ಬಿರಿ" , "ಮಡಗು" , "ಮಡಿ" , "ಮರಸು" , "ಮರಳು" , "ಮರುಗು" , "ಮರೆ" , "ಮರೆಸು" , "ಮಲೆ" , "ಮಸಗು" , "ಮಸೆ" , "ಮಾಗು" , "ಮಾಡು" , "ಮಾಣು" , "ಮಾಣ್" , "ಮಾತನಾಡು" , "ಮಲಗು" , "ಮಾರು" , "ಮಾರ್ನುಡಿ" , "ಮಾಸು" , "ಮಿಂಚು" , "ಮಿಕ್ಕು" , "ಮಿಡಿ" , "ಮಿದಿ" , "ಮಿನುಗು" , "ಮಿಸುಕು" , "ಮೀ" , "ಮೀಂಟು" , "ಮೀಟು" , "ಮೀಯ್" , "ಮೀರು" , "ಮುಕ್ಕು" , "ಮುಚ್ಚು" , "ಮುಕ್ಕುಳಿಸು" , "ಮುಗಿ" , "ಮುಗ್ಗರಿಸು" , "ಮುಗ್ಗು" , "ಮುಟ್ಟು" , "ಮುಡಿ" , "ಮುದುಡು" , "ಮುರಿ" , "ಮುಸುಕು" , "ಮುಳಿ" , "ಮುಳುಗು" , "ಮೂಡು" , "ಮೂಸು" , "ಮೆಚ್ಚು" , "ಮೆಟ್ಟು" , "ಮೆರೆ" , "ಮೆಲ್ಲು" , "ಮೇ" , "ಮೇಯಿ" , "ಮೇಯ್" , "ಮೊಳಗು" , "ಮೊಳೆ" , "ಮೋದು" , "ರೇಗು" , "ಸಂತವಿಡು" , "ಸಂತೈಸು" , "ಸಡಿಲು" , "ಸದೆ" , "ಸರಿ" , "ಸಲಹು" , "ಸವಿ" , "ಸಾ" , "ಸಾಕು" , "ಸಾಗು" , "ಸಾಯಿ" , "ಸಾಯ್" , "ಸಾರಿಸು" , "ಸಾರು" , "ಸಿಗು" , "ಸಿದ್ಧಪಡಿಸು" , "ಸಿಲುಕು" , "ಸೀನು" , "ಸೀನ್" , "ಸೀಯ್" , "ಸುಗಿ" , "ಸುಯ್" , "ಸುಲಿ" , "ಸೀಳು" , "ಸುಳಿ" , "ಸೂಸು" , "ಸೆಣಸು" , "ಸೆಳೆ" , "ಸೊಲ್ಲಿಸು" , "ಸೋಲು" , "ಸೋಲ್" , "ಹಂಚು" , "ಹತ್ತು" , "ಹತ್ತು" , "ಹನಿ" , "ಹನಿಸು" , "ಹಬ್ಬು" , "ಹರಡು" , "ಹರಸು" , "ಹರಸು" , "ಹರಹು" , "ಹರಿ" , "ಹವಣಿಸು" , "ಹಳಿ" , "ಹಾಡು" , "ಹಾಡು" , "ಹಾರು" , "ಹಾಸು" , "ಹಿಂಗು" , "ಹಿಂಗು" , "ಹಿಂಜು" , "ಹಿಂಡು" , "ಹಿಚುಕು" , "ಹಿರಿ" , "ಹಿಸುಕು" , "ಹೀರು" , "ಹೀರು" , "ಹುಗಿ" , "ಹುದುಗಿಸು" , "ಹುರಿ" , "ಹೂಣ್" , "ಹೂಸು" ,"ಹೆಣಗು" , "ಹುಟ್ಟು" , "ಹೆರು" , "ಹೇರು" , "ಹೇವರಿಸು" , "ಹೇಳು" , "ಹೊಂದು" , "ಹೊಗು" , "ಹೊರೆ" , "ಹೊರೆ" , "ಹೊಸೆ" , "ಹೊಳೆ" , "ಹೊಳೆ" , "ಹೋಗು" , "ಹೋರು" , "ಹೋರು" , "ಹೋಲು" ,"ಮುಚ್ಚು" , "ಕೊಳ್ಳು" , "ಏರು" , "ಮೆತ್ತು" , "ಅಲ್ಲಾಡು" , "ಹೊಡೆ" , "ನೆಡು" , "ಜಗ್ಗು" , "ಹುಟ್ಟು" , "ಸಾಗು" , "ಮಲಗು" , "ಸೀಳು" , "ಸುರಿ" , "ಬೆರೆ" , "ತುರಿ" , "ಬಯಸು" , "ಗೆದ್ದೆ" , "ಬಡಿ" , "ಸೊಂಕು" , "ಸೇರು" , "ಪ್ರಕಾಶಿಸು" , "ತೋಡು" , "ಬಚ್ಚು" , "ಯಾಚಿಸು" , "ಸುಡುವಿಕೆ" , "ಕೈಸೇರು" , "ಕಿರಿಚು" , "ಸೀಳು" , "ಸೇರು" , "ಪಡೆ" , "ನಾಚು" , "ಏರು" , "ಹಾಕು" , "ಗುಣುಗು" , "ಅಲುಗು" , "ಬೇಕು");

    /**
     * The first check to return true ends the chain, and the checks after it never run. The
     * returned map is a fresh mutable HashMap with 19 keys; ಸ್ವರೂಪ, ಕ್ರಿಯಾಪದ and ನಿರ್ಧಾರ are
     * decided here, and every other value is copied from a field.
     */
    public HashMap<String, String> kriyaPrakaranaVishleshane(String ಪದ) {
        boolean statusPratyayanta = false;
        boolean status = false;
        // Order is significant: checkSakarmaka turns away words containing the ಲ್ಪಡು or ಲ್ಪಟ್ಟ
        // markers and five fixed endings, and these reach checkSakarmakaKarmani and
        // checkNishedarthakaRoopantara next; a word accepted early is never tried against the
        // later tables.
        if (!status) {
            status = checkSakarmaka(ಪದ);
        }
        if (!status) {
            status = checkSakarmakaKarmani(ಪದ);
        }
        if (!status) {
            status = checkNishedarthakaRoopantara(ಪದ);
        }
        if (!status) {
            status = checkNishedarthaka(ಪದ);
        }
        if (!status) {
            status = checkSambavanarthaka(ಪದ);
        }
        if (!status) {
            status = checkVidhyartha(ಪದ);
        }
        if (!status) {
            status = check_ಉಪವಾಕ್ಯ(ಪದ);
        }
        // checkPratyanthaDaathu runs whatever the chain returned. With no stem it reads the word
        // itself and only sets the ಪ್ರಕೃತಿ and ಪ್ರತ್ಯಯಾಂತ fields; with a stem it reads the stem
        // and may also fill an empty ವಿಧ. Its result alone is enough to keep ಸ್ವರೂಪ as ಕ್ರಿಯಾಪದ.
        if (get_ಮೂಲದಾತು().equals(""))
            statusPratyayanta = checkPratyanthaDaathu(ಪದ, false);
        else
            statusPratyayanta = checkPratyanthaDaathu(get_ಮೂಲದಾತು(), true);
        // Upgrades only: a stem found in Daatugalu turns ಇಲ್ಲ into ಹೌದು, but a ಹೌದು set during the
        // checks stays even when the stem is not listed.
        if (get_ಧಾತುಹೊಂದಾಣಿಕೆ().equals("ಇಲ್ಲ") && (Daatugalu.contains(get_ಮೂಲದಾತು()))) {
            set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
        }
        // Map.ofEntries builds an immutable map that rejects null keys and values, so it is copied
        // into a HashMap to allow the replace calls below. All getters read fields that start as
        // empty strings; a null could only come through a public setter.
        HashMap<String, String> map = new HashMap<>(Map.ofEntries(
                Map.entry("ಸ್ವರೂಪ", "ಕ್ರಿಯಾಪದ"),
                Map.entry("ಕ್ರಿಯಾಪದ", ಪದ),
                Map.entry("ಪ್ರಯೋಗ", get_ಕ್ರಿಯಾಪ್ರಯೋಗ()),
                Map.entry("ವಿಧ", get_ವಿಧ_ದಾತು()),
                Map.entry("ಧಾತು", get_ಮೂಲದಾತು()),
                Map.entry("ಕರ್ಮಣಿ ಪ್ರತ್ಯಯ", getKarmaniPratyaya()),
                Map.entry("ಕಾಲ ಪ್ರತ್ಯಯ", get_ಕಾಲಪ್ರತ್ಯಯ()),
                Map.entry("ಆಖ್ಯಾತ", get_ಆಖ್ಯಾತ()),
                Map.entry("ಪುರುಷ", get_ಪುರುಷ()),
                Map.entry("ಕಾಲ", get_ಕಾಲ()),
                Map.entry("ಲಿಂಗ", get_ಲಿಂಗ()),
                Map.entry("ವಚನ", get_ವಚನ()),
                Map.entry("ಅರ್ಥ", get_ಅರ್ಥ()),
                Map.entry("ಪ್ರಕೃತಿ", get_ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ()),
                Map.entry("ಪ್ರತ್ಯಯಾಂತ", getPratyayanta()),
                Map.entry("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ", getKriyarthaKavyaya()),
                Map.entry("ಅಕರ್ಮಕ?", get_is_ಅಕರ್ಮಕ()),
                Map.entry("ಧಾತುಹೊಂದಾಣಿಕೆ", get_ಧಾತುಹೊಂದಾಣಿಕೆ()),
                Map.entry("ನಿರ್ಧಾರ", "ನಿರ್ಧಾರಿತ")
        ));
        // The word counts as ಕ್ರಿಯಾಪದವಲ್ಲ only when both the chain and checkPratyanthaDaathu
        // failed; & on two booleans gives the same result as && here.
        if (!status & !statusPratyayanta) {
            map.replace("ಸ್ವರೂಪ", "ಕ್ರಿಯಾಪದವಲ್ಲ");
        }
        // ನಿರ್ಧಾರ depends only on whether _ಕಾಲ is empty, not on which check succeeded.
        if (get_ಕಾಲ().equals("")) {
            map.replace("ನಿರ್ಧಾರ", "ಅನಿರ್ಧಾರಿತ");
        }
        return map;
    }

    /**
     * Handles a word that carries one of three markers after the verb part: it rebuilds a
     * candidate from the text before the marker and runs the same checks as the main chain on it,
     * except itself and checkPratyanthaDaathu. Fields written by those checks stay written even
     * though the caller analyses the original word.
     */
    private boolean check_ಉಪವಾಕ್ಯ(String ಪದ) {
        String s = "";
        int pos = 0;
        boolean status = false;
        // Markers are tried in a fixed order and only the first one present is used; indexOf takes
        // its first occurrence. Each marker starts with a vowel sign, so the prefix ends on the
        // bare consonant it was attached to, and appending ು gives that consonant the ು sign
        // instead.
        if (ಪದ.contains("ೆಂದು")) {
            pos = ಪದ.indexOf("ೆಂದು");
            s = ಪದ.substring(0, pos) + "ು";
        } else if (ಪದ.contains("ೆಂಬುದ")) {
            pos = ಪದ.indexOf("ೆಂಬುದ");
            s = ಪದ.substring(0, pos) + "ು";
        } else if (ಪದ.contains("ಾದರೂ")) {
            pos = ಪದ.indexOf("ಾದರೂ");
            s = ಪದ.substring(0, pos) + "ು";
        }
        // No marker: returns false without touching any field.
        if (s.equals(""))
            return status;
        if (!status) {
            status = checkSakarmaka(s);
        }
        if (!status) {
            status = checkSakarmakaKarmani(s);
        }
        if (!status) {
            status = checkNishedarthakaRoopantara(s);
        }
        if (!status) {
            status = checkNishedarthaka(s);
        }
        if (!status) {
            status = checkSambavanarthaka(s);
        }
        if (!status) {
            status = checkVidhyartha(s);
        }
        // Only a successful inner check marks the result as ಉಪವಾಕ್ಯ; that replaces whatever ಪ್ರಯೋಗ
        // the inner check set, including ಕರ್ಮಣಿ.
        if (status)
            set_ಕ್ರಿಯಾಪ್ರಯೋಗ("ಉಪವಾಕ್ಯ");
        return status;
    }

    /**
     * Formats one key, colon and value line per non-empty entry. Keys containing a space get one
     * tab and the others two, so the colons line up. HashMap iteration order is unspecified, so
     * the order of lines is not fixed; values must not be null because equals is called on each.
     */
    public String Convert_HashMapToString(HashMap<String, String> map) {
        StringBuilder buildString = new StringBuilder();
        for (String key : map.keySet()) {
            if (!map.get(key).equals("")) {
                if (key.contains(" ")) {
                    buildString.append(String.format("%s\t: %s\n", key, map.get(key)));
                } else {
                    buildString.append(String.format("%s\t\t: %s\n", key, map.get(key)));
                }
            }
        }
        return buildString.toString();
    }

    /**
     * Recognises a plain inflected form in two passes and returns true on success. The first pass
     * picks a candidate ending s5 and a ಕಾಲಪ್ರತ್ಯಯ candidate s1 from the last aksharas according
     * to how many aksharas the word has, rebuilds the stem s, and looks s5 up in the paired ending
     * grids. If that fails, a second pass reads the word as an ಇಸು form. Fields are written only
     * on success, except _ಕ್ರಿಯಾಪ್ರಯೋಗ, _ಧಾತುಹೊಂದಾಣಿಕೆ, is_ಅಕರ್ಮಕ and the isPratyayaRoopantara
     * flag, which change while scanning.
     */
    private boolean checkSakarmaka(String ಪದ) {
        // s5 is the ending candidate, s1 the ಕಾಲಪ್ರತ್ಯಯ candidate, s7 the consonant s1 had before
        // any substitution to ದ, s the rebuilt stem, s2 the matched ending, and s3, s4 and s6 the
        // values from get_ಲಿಂಗ, get_ಕಾಲ and get_ಪುರುಷ.
        String s = "", s1 = "", s2 = "", ವಚನ = "", s3 = "", s4 = "", s5 = "", s6 = "", s7 = "";
        boolean isSuccess = false;
        // Both grids are 3 rows of 6 columns, and the scans below index the plural grid with the
        // singular grid's bounds, so they must keep the same shape.
        String[][] akhyataEkavachana = getAkhyataEkavachana();
        String[][] akhyataBahuvachana = getAkhyataBahuvachana();

        // Forms with these markers are left to checkSakarmakaKarmani, which runs next; only
        // _ಕ್ರಿಯಾಪ್ರಯೋಗ is written before returning false.
        if (ಪದ.contains("ಲ್ಪಡು") || ಪದ.contains("ಲ್ಪಟ್ಟ")) {
            set_ಕ್ರಿಯಾಪ್ರಯೋಗ("ಕರ್ಮಣಿ");
            return isSuccess;
        } else {
            ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
            // Branches on the akshara count: more than 3, exactly 3 and exactly 2 each pick their
            // own windows, and 0 or 1 returns false at once.
            int aksharaCount = list.size();
            if (aksharaCount > 3) {
                // These endings are turned away here so that checkNishedarthakaRoopantara, which
                // lists all five, can take them.
                if (ಪದ.endsWith("ಕೂಡದು") || ಪದ.endsWith("ಬೇಡ") || ಪದ.endsWith("ಬೇಡಿರಿ") || ಪದ.endsWith("ಬಾರದು") || ಪದ.endsWith("ವಲ್ಲದು")) {
                    return isSuccess;
                }
                // s5 is the vowel of the second-last akshara followed by the whole last akshara.
                // With 5 aksharas that is the vowel of index 3 plus index 4; s1 below uses indexes
                // 2 and 3 the same way.
                s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                        list.get(aksharaCount - 1).getSamyuktakshara();
                s1 = String.valueOf(list.get(aksharaCount - 3).getMoolaSwara()) + list.get(aksharaCount - 2).getSamyuktakshara();
                // s1 keeps a full ಇಸಿ, ಇಸು, ಆಗಿ or ಆಗು prefix, is cut to ಉತ್ತ when it starts with
                // that, and otherwise becomes just the consonant of the second-last akshara, which
                // is what get_ಕಾಲ reads.
                if (s1.startsWith("ಉತ್ತ")) {
                    s1 = "ಉತ್ತ";
                } else if (!s1.startsWith("ಇಸಿ") && !s1.startsWith("ಇಸು") && !s1.startsWith("ಆಗಿ") && !s1.startsWith("ಆಗು")) {
                    s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                }
                // k is the number of trailing aksharas get_ಮೂಲದಾತು leaves out of the stem: 1 for
                // the ಇತು and ಇರಿ endings, 2 otherwise. With 5 aksharas and k = 2, indexes 0 and 1
                // are copied and index 2 is rewritten as the stem's last akshara.
                if (s5.equals("ಇತು") || s5.equals("ಇರಿ")) {
                    s = get_ಮೂಲದಾತು(list, 1, s1);
                } else {
                    s = get_ಮೂಲದಾತು(list, 2, s1);
                }
            } else if (aksharaCount == 3) {
                // Three aksharas with an anuswara on the first: a ಟ or ದ in the middle gives a
                // two-akshara ending window, and any other consonant a window of just the last
                // vowel. A long vowel in the akshara holding the window's consonant ends the
                // check.
                if (list.get(0).getIsAnuswara()) {
                    if (list.get(aksharaCount - 2).getVarnaMaale() == 'ಟ' || list.get(aksharaCount - 2).getVarnaMaale() == 'ದ') {
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                        if (list.get(aksharaCount - 2).getIsDheergaSwara())
                            return isSuccess;
                    } else {
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                        s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                        if (list.get(aksharaCount - 1).getIsDheergaSwara())
                            return isSuccess;
                    }
                    // s5 can equal ಇತು only in the ಟ/ದ case, since the other case holds a single
                    // vowel.
                    if (s5.equals("ಇತು")) {
                        s = get_ಮೂಲದಾತು(list, 1, s1);
                    } else {
                        s = get_ಮೂಲದಾತು(list, 2, s1);
                    }
                } else {
                    // Three aksharas without an anuswara: a middle consonant ದ, ತ, ಟ or ಡ, or a
                    // final ತ, each selects a two-akshara ending, and anything else uses only the
                    // last vowel. The s1, s7 and flag set in these branches feed the stem rebuilt
                    // after them.
                    if (list.get(aksharaCount - 2).getVarnaMaale() == 'ದ') {
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                        // When the first akshara's getVarnaMaale() is ಇ and the second's is ದ, a
                        // stem is built early only so the long-vowel test below can let ಇರು
                        // through; the stem is rebuilt after the branches anyway.
                        if (list.get(0).getVarnaMaale() == 'ಇ' && list.get(1).getVarnaMaale() == 'ದ') {
                            if (list.get(0).getVarnaMaale() == 'ಉ')
                                return isSuccess;
                            if (s5.equals("ಆರೆ") || s5.equals("ಆನೆ") || s5.equals("ಆಳೆ")) {
                                s = get_ಮೂಲದಾತು(list, 1, s1);
                            } else
                                s = get_ಮೂಲದಾತು(list, 2, s7, true);
                        }
                        // A long vowel on the middle akshara ends the check unless the early stem
                        // was ಇರು; outside the ಇ and ದ case s is still empty here, so a long vowel
                        // always ends it.
                        if (list.get(aksharaCount - 2).getIsDheergaSwara() && !s.equals("ಇರು"))
                            return isSuccess;
                    } else if (list.get(aksharaCount - 2).getVarnaMaale() == 'ತ') {
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 3).getMoolaSwara()) +
                                list.get(aksharaCount - 2).getSamyuktakshara();
                        // When the vowel of the first akshara plus the whole middle akshara starts
                        // with ಇತ್ತ, s1 becomes ತ and the flag is set below; otherwise s1 is just
                        // the middle consonant.
                        if (s1.startsWith("ಇತ್ತ")) {
                            s1 = "ತ";
                        } else {
                            s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                            s = get_ಮೂಲದಾತು(list, 2, s1);
                        }
                        if (list.get(aksharaCount - 2).getIsDheergaSwara()) {
                            return isSuccess;
                        }
                        // In this branch s1 stays ತ; s7 and the flag carry the change instead of a
                        // substitution.
                        s7 = s1;
                        if (s1.equals("ತ")) {
                            setPratyayaRoopantara(true);
                        }
                    } else if (list.get(aksharaCount - 2).getVarnaMaale() == 'ಟ') {
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                        if (list.get(aksharaCount - 2).getIsDheergaSwara())
                            return isSuccess;
                        // s7 remembers ಟ before s1 is changed to ದ; once the flag is set, get_ಕಾಲ
                        // and the stem rebuild receive s7.
                        s7 = s1;
                        if (s1.equals("ಟ")) {
                            s1 = "ದ";
                            setPratyayaRoopantara(true);
                        }
                    } else if (list.get(aksharaCount - 2).getVarnaMaale() == 'ಡ') {
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                        if (list.get(aksharaCount - 2).getIsDheergaSwara())
                            return isSuccess;
                        s7 = s1;
                        if (s1.equals("ಡ")) {
                            s1 = "ದ";
                            setPratyayaRoopantara(true);
                        }
                    } else if (list.get(aksharaCount - 1).getVarnaMaale() == 'ತ') {
                        // A final ತ is accepted only when s5 appears somewhere in either ending
                        // grid; both grids are scanned with the same row and column bounds.
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                        if (list.get(aksharaCount - 2).getIsDheergaSwara())
                            return isSuccess;
                        boolean isAkhyata = false;
                        for (int i = 0; i < akhyataEkavachana.length; i++) {
                            for (int j = 0; j < akhyataEkavachana[i].length; j++) {
                                if (s5.equals(akhyataEkavachana[i][j])) {
                                    isAkhyata = true;
                                    break;
                                } else if (s5.equals(akhyataBahuvachana[i][j])) {
                                    isAkhyata = true;
                                    break;
                                }
                            }
                            if (isAkhyata)
                                break;
                        }
                        if (!isAkhyata)
                            return isSuccess;
                        s7 = s1;
                        if (s1.equals("ತ")) {
                            s1 = "ದ";
                            setPratyayaRoopantara(true);
                        }
                    } else {
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                        s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                        if (list.get(aksharaCount - 1).getIsDheergaSwara())
                            return isSuccess;
                    }
                    // With the flag set, the stem is rebuilt from s7 with k = 2 unless the ending
                    // is ಇತು; otherwise from s1 with k = 1. For 3 aksharas and k = 2, aksharaCount
                    // - k is 1, so get_ಮೂಲದಾತು keeps index 0 whole and sends index 1 through its
                    // branch for aksharas past the usual stem.
                    if (isPratyayaRoopantara() && !s5.equals("ಇತು")) {
                        s = get_ಮೂಲದಾತು(list, 2, s7, true);
                    } else
                        s = get_ಮೂಲದಾತು(list, 1, s1);
                }
            } else if (aksharaCount == 2) {
                // Two aksharas ending in ದ or ವ: s5 is only the last vowel when the first akshara
                // has an anuswara or is a bare vowel, or when the last akshara has an ottakshara
                // and vowel ಎ, which also sets the flag; otherwise it is the first vowel plus the
                // whole last akshara.
                if (list.get(aksharaCount - 1).getVarnaMaale() == 'ದ' || list.get(aksharaCount - 1).getVarnaMaale() == 'ವ') {
                    s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                    if (list.get(aksharaCount - 2).getIsAnuswara()) {
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                    } else if (list.get(0).getIsSwara()) {
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                    } else if (list.get(aksharaCount - 1).getHasOttakshara()) {
                        if (list.get(aksharaCount - 1).getMoolaSwara() == 'ಎ') {
                            s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                            s7 = s1;
                            setPratyayaRoopantara(true);
                        } else
                            s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                    list.get(aksharaCount - 1).getSamyuktakshara();
                    } else
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();


                } else if (list.get(aksharaCount - 1).getVarnaMaale() == 'ಟ') {
                    // A final ಟ, like a final ತ below: with vowel ಎ only that vowel is the ending;
                    // either way s1 becomes ದ, s7 keeps the original consonant, and the flag is
                    // set.
                    if (list.get(aksharaCount - 1).getMoolaSwara() == 'ಎ')
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                    else
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                    s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                    s7 = s1;
                    if (s1.equals("ಟ")) {
                        s1 = "ದ";
                        setPratyayaRoopantara(true);
                    }
                } else if (list.get(aksharaCount - 1).getVarnaMaale() == 'ತ') {
                    if (list.get(aksharaCount - 1).getMoolaSwara() == 'ಎ')
                        s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                    else
                        s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                    s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                    s7 = s1;
                    if (s1.equals("ತ")) {
                        s1 = "ದ";
                        setPratyayaRoopantara(true);
                    }
                } else {
                    s5 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                    s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                }

                // k = 1 on two aksharas makes aksharaCount - k equal 1, so get_ಮೂಲದಾತು copies the
                // first akshara whole and rewrites the second through its branch for aksharas past
                // the usual stem; with the flag set it gets s7, the consonant before substitution.
                if (!isPratyayaRoopantara())
                    s = get_ಮೂಲದಾತು(list, 1, s1);
                else
                    s = get_ಮೂಲದಾತು(list, 1, s7, true);
            } else
                return isSuccess;

            // Looks s5 up row by row and column by column, testing the singular grid first at each
            // cell; an accepted match ends the scan, and a singular match that is not accepted
            // lets the scan go on to later cells.
            for (int i = 0; i < akhyataEkavachana.length; i++) {
                for (int j = 0; j < akhyataEkavachana[i].length; j++) {
                    if (s5.equals(akhyataEkavachana[i][j])) {
                        s2 = akhyataEkavachana[i][j];
                        ವಚನ = "ಏಕವಚನ";
                        // For the one-character ending ಎ, s1 is reset to the last akshara's
                        // consonant if it held more than one character.
                        if (s2.equals("ಎ") && s1.length() != 1) {
                            s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                        }

                        // get_ಕಾಲ receives s7 as the original consonant only while the flag is
                        // set.
                        if (isPratyayaRoopantara()) {
                            s4 = get_ಕಾಲ(s1, true, s7);
                        } else
                            s4 = get_ಕಾಲ(s1, false);
                        // A stem in check_Akarmaka's list can rescue an ಇತು form whose get_ಕಾಲ
                        // result is empty.
                        boolean is_Akarmaka = false;
                        if (s2.equals("ಇತು")) {
                            is_Akarmaka = check_Akarmaka(s);
                            if (is_Akarmaka) {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                            }
                        }
                        // A singular match is accepted when get_ಕಾಲ found a value, the stem is in
                        // check_Akarmaka's list, or the stem is in Daatugalu; otherwise
                        // ಧಾತುಹೊಂದಾಣಿಕೆ is set to ಇಲ್ಲ and the scan goes on.
                        if (!s4.equals("") || is_Akarmaka) {
                            s3 = get_ಲಿಂಗ(s2);
                            s6 = get_ಪುರುಷ(s2);
                            isSuccess = true;
                            break;
                        } else if (Daatugalu.contains(s)) {
                            set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                            s3 = get_ಲಿಂಗ(s2);
                            s6 = get_ಪುರುಷ(s2);
                            isSuccess = true;
                            break;
                        } else {
                            set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಇಲ್ಲ");
                        }
                    } else if (s5.equals(akhyataBahuvachana[i][j])) {
                        s2 = akhyataBahuvachana[i][j];
                        ವಚನ = "ಬಹುವಚನ";
                        if (isPratyayaRoopantara()) {
                            s4 = get_ಕಾಲ(s1, true, s7);
                        } else
                            s4 = get_ಕಾಲ(s1, false);
                        // A plural match with no get_ಕಾಲ result is kept only for a stem in
                        // Daatugalu; continue moves to the next column without accepting.
                        if (s4.equals("")) {
                            if (Daatugalu.contains(s)) {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                            } else {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಇಲ್ಲ");
                                continue;
                            }

                        }
                        boolean is_Akarmaka = false;
                        if (s2.equals("ಇತು")) {
                            is_Akarmaka = check_Akarmaka(s);
                            if (is_Akarmaka) {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                            }
                        }
                        s3 = get_ಲಿಂಗ(s2);
                        s6 = get_ಪುರುಷ(s2);
                        isSuccess = true;
                        break;
                    }
                }
                if (isSuccess)
                    break;
            }
            // Fallback for a ಡ suffix with a listed stem: success with ಪ್ರಯೋಗ ಸಾಕ್ಷೇಪ, but s3 and
            // s6 are still empty here, so ಲಿಂಗ and ಪುರುಷ are written empty.
            if (!isSuccess & s1.equals("ಡ") && Daatugalu.contains(s)) {
                isSuccess = true;
                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                set_ಕ್ರಿಯಾಪ್ರಯೋಗ("ಸಾಕ್ಷೇಪ");
            }
            // Second pass, reading the word as an ಇಸು form: s5 is recomputed as the second-last
            // vowel plus the last akshara, and s1 from the third-last vowel plus the second-last
            // akshara; with only 2 aksharas s1 is empty.
            if (!isSuccess) {
                if (list.get(aksharaCount - 2).getHasOttakshara()) {
                    s5 = list.get(aksharaCount - 2).getMoolaSwara() +
                            list.get(aksharaCount - 1).getSamyuktakshara();
                } else {
                    s5 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                            list.get(aksharaCount - 1).getSamyuktakshara();
                }


                if (list.size() >= 3) {
                    s1 = String.valueOf(list.get(aksharaCount - 3).getMoolaSwara()) + list.get(aksharaCount - 2).getSamyuktakshara();
                } else
                    s1 = "";
                // An ಇಸು or ಐಸು ending keeps the whole word as the stem, an s1 of ಇಸಿ rebuilds the
                // stem with k = 1, and any other word also keeps itself as the stem. Both ಇಸು
                // cases set s1 to ಇಸು, which later forces ವರ್ತಮಾನ.
                if (s5.equals("ಇಸು") || s5.equals("ಐಸು")) {
                    s1 = "ಇಸು";
                    s = ಪದ;
                } else if (s1.equals("ಇಸಿ")) {
                    s1 = "ಇಸು";
                    s = get_ಮೂಲದಾತು(list, 1, s1);
                }
                else
                    s = ಪದ;

                // Same grid scan as the first pass, but s1 equal to ಇಸು accepts a singular match
                // at once with ವರ್ತಮಾನ, and a plural match only for the ಇರಿ ending; the other
                // cases use get_ಕಾಲ, check_Akarmaka and Daatugalu as before.
                for (int i = 0; i < akhyataEkavachana.length; i++) {
                    for (int j = 0; j < akhyataEkavachana[i].length; j++) {
                        if (s5.equals(akhyataEkavachana[i][j])) {
                            s2 = akhyataEkavachana[i][j];
                            ವಚನ = "ಏಕವಚನ";
                            if (s1.equals("ಇಸು")) {
                                s4 = ("ವರ್ತಮಾನ");
                                s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                isSuccess = true;
                                break;
                            }
                            s4 = get_ಕಾಲ(s1, false);
                            boolean is_akarmaka = check_Akarmaka(s);
                            if (!s4.equals("") || is_akarmaka) {
                                s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                isSuccess = true;
                                break;
                            } else if (Daatugalu.contains(s)) {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                                s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                isSuccess = true;
                                break;
                            } else {
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಇಲ್ಲ");
                            }
                        } else if (s5.equals(akhyataBahuvachana[i][j])) {
                            s2 = akhyataBahuvachana[i][j];
                            ವಚನ = "ಬಹುವಚನ";
                            if (s5.equals("ಇರಿ") && s1.equals("ಇಸು")) {
                                s4 = ("ವರ್ತಮಾನ");
                                set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                                s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                isSuccess = true;
                                break;
                            } else {
                                s4 = get_ಕಾಲ(s1, false);
                                boolean is_akarmaka = check_Akarmaka(s);
                                if (!s4.equals("") || is_akarmaka) {
                                    s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                    s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                    isSuccess = true;
                                    break;
                                } else if (Daatugalu.contains(s)) {
                                    set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                                    s3 = get_ಲಿಂಗ(akhyataEkavachana[i][j]);
                                    s6 = get_ಪುರುಷ(akhyataEkavachana[i][j]);
                                    isSuccess = true;
                                    break;
                                } else {
                                    set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಇಲ್ಲ");
                                }
                            }
                        }
                    }
                    if (isSuccess)
                        break;
                }
                // Success in this pass marks the stem as ಪ್ರತ್ಯಯಾಂತ ಧಾತು and records s1; success
                // in the first pass gives ಸಹಜಧಾತು instead.
                if (isSuccess) {
                    set_ವಿಧ_ದಾತು("ಪ್ರತ್ಯಯಾಂತ ಧಾತು");
                    setPratyayanta(s1);
                }
            } else
                set_ವಿಧ_ದಾತು("ಸಹಜಧಾತು");


            // Final ಧಾತುಹೊಂದಾಣಿಕೆ: yes for a listed stem; for an unlisted stem of three or more
            // aksharas, yes only when its second-last vowel plus last akshara is ಆಡು.
            if (isSuccess) {
                if (Daatugalu.contains(s)) {
                    set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                } else {
                    ArrayList<Akshara> list1 = Akshara.get_ಪಾದಾಕ್ಷರ(s);
                    String s0 = "";
                    if (list1.size() >= 3)
                        s0 = list1.get(list1.size() - 2).getMoolaSwara() + list1.get(list1.size() - 1).getSamyuktakshara();
                    if (Daatugalu.contains(s0) && s0.equals("ಆಡು")) {
                        set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                    } else {
                        set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಇಲ್ಲ");
                    }
                }

                set_ಕಾಲ(s4);
                // Without the flag the label is s1. With it, the label is s7 annotated according
                // to the ಕಾಲ value, except a ಭೂತ result whose s7 equals s1, which keeps plain s1.
                if (!isPratyayaRoopantara())
                    set_ಕಾಲಪ್ರತ್ಯಯ(s1);
                else {
                    if (s4.equals("ವರ್ತಮಾನ"))
                        set_ಕಾಲಪ್ರತ್ಯಯ(s7 + " ['ಉತ್ತ'ದ ರೂಪಾಂತರಪ್ರತ್ಯಯ]");
                    else if (s4.equals("ಭೂತ") && !s7.equals(s1))
                        set_ಕಾಲಪ್ರತ್ಯಯ(s7 + " ['ದ'ದ ರೂಪಾಂತರಪ್ರತ್ಯಯ]");
                    else if (s4.equals("ಭವಿಷ್ಯತ್"))
                        set_ಕಾಲಪ್ರತ್ಯಯ(s7 + " ['ವ'ದ ರೂಪಾಂತರಪ್ರತ್ಯಯ]");
                    else
                        set_ಕಾಲಪ್ರತ್ಯಯ(s1);
                }

                set_ಲಿಂಗ(s3);
                set_ವಚನ(ವಚನ);
                set_ಮೂಲದಾತು(s);
                set_ಪುರುಷ(s6);
                set_ಆಖ್ಯಾತ(s2);

                // check_Akarmaka runs once more on the final stem, so is_ಅಕರ್ಮಕ matches the stem
                // that was stored.
                boolean is_Akarmaka = check_Akarmaka(s);
                if (is_Akarmaka) {
                    set_ಧಾತುಹೊಂದಾಣಿಕೆ("ಹೌದು");
                }

            }
            // A success keeps the flag set, so get_ಕಾಲ and get_ಮೂಲದಾತು calls made later in the
            // same or a later analysis take their flag paths.
            if (!isSuccess)
                setPratyayaRoopantara(false);
            return isSuccess;
        }
    }
    /**
     * Looks s up in a fixed list of 15 stems and writes the answer into is_ಅಕರ್ಮಕ as well as
     * returning it, so every call changes the reported ಅಕರ್ಮಕ? value.
     */
    private boolean check_Akarmaka(String s) {
        Boolean is_Akarmaka = false;
        List<String> akarmaka_Daatugalu = Arrays.asList("ಮಲಗು","ಓಡು","ಇರು",
                "ಬದುಕು","ಬಾಳು","ಹೋಗು","ಬರು","ನಾಚು","ಹೆದರು","ಬೀಳು","ಏಳು","ಸೋರು","ಇಳಿ","ಉರುಳು","ಸೇರು");
        if (akarmaka_Daatugalu.contains(s))
            is_Akarmaka = true;
        set_is_ಅಕರ್ಮಕ(is_Akarmaka);
        return is_Akarmaka;
    }
    private  String getAdeshaPratyaya(String s){
        String s1 = "";
        HashMap<String, String> map = new HashMap<>(Map.ofEntries(
                Map.entry("ಟ","ದ"),
                Map.entry("ರು","ಂ"),
                Map.entry("ತ","ದ"),
                Map.entry("ಡ","ದ")));
        s1 = map.get(s);
        return s1;
    }
    /**
     * Maps an ending or pronoun to one of the three labels by list membership, tried in order;
     * anything unlisted gives -. ಆರೆ is in both the first and third lists, so it returns ಪ್ರಥಮ
     * ಪುರುಷ.
     */
    private String get_ಪುರುಷ(String pada) {
        String s = "-";
        String[] purushagalu = {"ಪ್ರಥಮ ಪುರುಷ", "ಮಧ್ಯಮ ಪುರುಷ", "ಉತ್ತಮ ಪುರುಷ",};
        List<String> prathamaPurushagalu = Arrays.asList("ಅವನು", "ಅವಳು", "ಅದು", "ಅನು", "ಅವರು", "ಆನೆ", "ಆಳೆ", "ಉದು", "ಉವು", "ಅಳು", "ಅರು", "ಆರು", "ಆರೆ",
                "ಇತು", "ಇತ್ತು", "ಅವೆ", "ಅವು", "ಆವು", "ಇವು", "ಅದೆ", "ಇವೆ", "ಇದೆ", "ತಿನ್ನ", "ಏರ","ಆರನು","ಆರಳು","ಆರರು","ಇಳಿಯ");
        List<String> madyamaPurushagalu = Arrays.asList("ನೀನು", "ನೀವು", "ನಿನ್ನ", "ನಿಮ್ಮ", "ಈಯೆ", "ಈರಿ", "ಇರಿ", "ಬೇಡಿರಿ");
        List<String> uttamaPurushagalu = Arrays.asList("ನಾನು", "ನಾವು", "ನನ್ನ", "ನಮ್ಮ", "ಏವೆ", "ಎವು", "ಎನು", "ಎ", "ಏನೆ", "ಆರೆನು", "ಆರೆವು", "ಆರೆ");
        if (prathamaPurushagalu.contains(pada)) {
            s = purushagalu[0];
        } else if (madyamaPurushagalu.contains(pada)) {
            s = purushagalu[1];
        } else if (uttamaPurushagalu.contains(pada)) {
            s = purushagalu[2];
        }
        return s;
    }

    /**
     * Returns - unless the ending is in one of three lists. ಆರೆ is in the first list, which stops
     * the else-if chain but is excluded by the inner test, so ಆರೆ returns - even though the third
     * list also holds it.
     */
    private String get_ಲಿಂಗ(String Akhyata) {
        String s = "-";
        List<String> list = Arrays.asList("ಆಳೆ", "ಅಳು", "ಆರೆ", "ಆರಳು", "ಆಳು");
        List<String> list1 = Arrays.asList("ಆನೆ", "ಅನು", "ತಿನ್ನ", "ಏರ", "ಆರನು", "ಇಳಿಯ", "ಆನು");
        List<String> list2 = Arrays.asList("ಅದೆ", "ಅದು", "ಇದೆ", "ಇತು", "ಇತ್ತು", "ಉದು", "ಅವೆ", "ಇವೆ", "ಉವು", "ಈಯೆ", "ಈರಿ", "ಇರಿ", "ಅರು", "ಆರು", "ಆರೆ", "ಅವು", "ಎವು", "ಏವು", "ಏವೆ","ಆವು","ಇವು","ಏನೆ","ಎನು","ಎ","ಬೇಡ","ಆರರು","ಆರದು","ಆರೆನು","ಆರಿರಿ","ಆರೆವು","ಕೂಡದು","ಬೇಡಿರಿ","ಇಲ್ಲ","ಈತು","ಬೇಕು");
        if (list.contains(Akhyata)) {
            if (!Akhyata.equals("ಆರೆ"))
                s = "ಸ್ತ್ರಿಲಿಂಗ";
        } else if (list1.contains(Akhyata)) {
            s = "ಪುಲ್ಲಿಂಗ";
        } else if (list2.contains(Akhyata)) {
            s = "ನಪುಂಸಕಲಿಂಗ";
        }
        return s;
    }
    /**
     * Same as the three-argument form with an empty RoopantaraPratyaya.
     */
    private String get_ಕಾಲ(String s,boolean isRoopantara) {
        return get_ಕಾಲ(s,isRoopantara,"");
    }
    /**
     * Decides from the start of s. ಉತ್ತ gives ವರ್ತಮಾನ. ದ, ಟ or ತ, and ವ only with isRoopantara
     * because && binds tighter than ||, give ಭೂತ without the flag; with the flag they give ಭೂತ
     * when RoopantaraPratyaya is ಡ or ತ, s starts with ದ, or RoopantaraPratyaya equals s, and
     * ವರ್ತಮಾನ otherwise. Failing those, ವ or ಆಗಿ give ಭವಿಷ್ಯತ್, and anything else an empty string.
     * Example: s = ವ gives ಭವಿಷ್ಯತ್ without the flag, but ವರ್ತಮಾನ with it and RoopantaraPratyaya
     * ದ.
     */
    private String get_ಕಾಲ(String s,boolean isRoopantara,String RoopantaraPratyaya) {
        String s1 = "";
        String[] kalagalu = {"ವರ್ತಮಾನ", "ಭೂತ", "ಭವಿಷ್ಯತ್"};
        if (s.startsWith("ಉತ್ತ") ) {
            s1 = kalagalu[0];
        }
        else if (s.startsWith("ದ") || s.startsWith("ಟ") || s.startsWith("ತ") || s.startsWith("ವ") && isRoopantara){
            if (isRoopantara){
                if (RoopantaraPratyaya.equals("ಡ") || RoopantaraPratyaya.equals("ತ") || s.startsWith("ದ")){
                    s1 = kalagalu[1];
                }
                else if (RoopantaraPratyaya.equals(s)){
                    s1 = kalagalu[1];
                }else
                    s1 = kalagalu[0];
            }
            else
                s1 = kalagalu[1];
        }
        else if (s.startsWith("ವ") ){
            s1 = kalagalu[2];
        }
        else if (s.startsWith("ಆಗಿ") ){
            s1 = kalagalu[2];
        }


        return s1;
    }

    /**
     * Needs at least two aksharas and an ending, second-last vowel plus last akshara, of ಇಸು, ಐಸು
     * or ಎಸು; otherwise returns false and writes nothing. On a match ಪ್ರಕೃತಿ is rebuilt with
     * get_ಪ್ರಕೃತಿ and k = 1, which skips the ಇಸು adjustments at the end of get_ಮೂಲದಾತು, and
     * ಪ್ರತ್ಯಯಾಂತ is set to ಇಸು in both modes; the stem mode also fills an empty ವಿಧ.
     */
    private boolean checkPratyanthaDaathu(String s,boolean isPrakruthiOnly) {
        String s1 = "", s2 = "", s3 = "ಇಸು";
        boolean isSuccess = false;
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(s);
        int aksharaCount = list.size();
        if (aksharaCount < 2)
            return isSuccess;
        s3 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                list.get(aksharaCount - 1).getSamyuktakshara();
        if (s3.equals("ಇಸು") || s3.equals("ಐಸು")) {
            isSuccess = true;
            s2 = "ಇಸು";
        } else if(s3.equals("ಎಸು")){
            s2 = "ಇಸು";
            isSuccess = true;
        }else
            return isSuccess;

        if (isSuccess) {
            s1 = get_ಪ್ರಕೃತಿ(list, 1, s2);
            set_ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ(s1);
            if (!isPrakruthiOnly)
                setPratyayanta(s2);
            else {
                if (get_ವಿಧ_ದಾತು().equals("")) {
                    set_ವಿಧ_ದಾತು("ಪ್ರತ್ಯಯಾಂತ");
                }
                setPratyayanta(s2);
            }
        }

        return isSuccess;
    }
    /**
     * Needs more than three aksharas and no ಇಸು ending. Each grid row stands for one ಪುರುಷ label
     * by index, and each column pairs a singular with a plural ending. The length of an entry in
     * Java chars picks the window: 1 takes the last vowel, 4 the third-last vowel plus the last
     * two aksharas, anything else the second-last vowel plus the last akshara. ಆಗಲಿ is four chars,
     * three letters and a vowel sign, so it uses the three-akshara window and k = 3.
     */
    private boolean checkVidhyartha(String s) {
        int posID = 0;
        String s1 = "", s2 = "", s3 = "", ವಚನ = "", s4 = "", s5 = "";
        boolean isSuccess = false;
        String[][] akhyataEkavachana = {{"ಆಗಲಿ"}, {"ಅಲಿ"}, {"ಉ", "ಎ"}, {"ವೆ", "null", "null", "null", "null"}};
        String[][] akhyataBahuvachana = {{"ಆಗಲಿ", "ಉವುದು"}, {"ಅಲಿ"}, {"ಇರಿ", "ಇ"}, {"ಉವಾ", "ವಾ", "ಉವ", "ವ", "ಓಣ"}};
        String[] purushagalu = {"ಪ್ರಥಮ ಪುರುಷ", "ಮಧ್ಯಮ ಪುರುಷ", "ಉತ್ತಮ ಪುರುಷ"};
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(s);
        int aksharaCount = list.size();
        if (aksharaCount <= 3) return isSuccess;
        s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                list.get(aksharaCount - 1).getSamyuktakshara();
        if (s4.equals("ಇಸು")) return isSuccess;
        // The window s4 and the stem s1 are recomputed for every column, because the window
        // depends on the length of the entry being tested.
        for (int i = 0; i < akhyataEkavachana.length; i++) {
            for (int j = 0; j < akhyataEkavachana[i].length; j++) {
                // Columns whose singular entry is the string null are skipped; the placeholders
                // keep that row as wide as its plural row, which the shared j index needs.
                if (!akhyataEkavachana[i][j].equals("null")) {
                    if (akhyataEkavachana[i][j].length() == 1) {
                        posID = aksharaCount - 1;
                        s4 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                        if (aksharaCount <= 2)
                            s1 = s;
                        else
                            s1 = get_ಮೂಲದಾತು(list, 1, s2);
                    } else if (akhyataEkavachana[i][j].length() == 4 && list.size() >= 3) {
                        posID = aksharaCount - 3;
                        s4 = String.valueOf(list.get(aksharaCount - 3).getMoolaSwara()) +
                                String.valueOf(list.get(aksharaCount - 2).getSamyuktakshara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = get_ಮೂಲದಾತು(list, 3, s2);
                    } else {
                        posID = aksharaCount - 2;
                        s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = get_ಮೂಲದಾತು(list, 1, s2);
                    }

                    // A match also needs the consonant at the window's first akshara to be ರ, ಡ, ನ
                    // or ಯ. ಅಲಿ and ಆಗಲಿ are reported as ಏಕವಚನ/ಬಹುವಚನ.
                    if (s4.equals(akhyataEkavachana[i][j]) && (list.get(posID).getVarnaMaale() == 'ರ' || list.get(posID).getVarnaMaale() == 'ಡ'
                            || list.get(posID).getVarnaMaale() == 'ನ' || list.get(posID).getVarnaMaale() == 'ಯ'
                            || akhyataEkavachana[i][j].equals("ಉವುದು"))) {
                        s3 = akhyataEkavachana[i][j];
                        ವಚನ = "ಏಕವಚನ";
                        if (s3.equals("ಅಲಿ") || s3.equals("ಆಗಲಿ")) {
                            ವಚನ = "ಏಕವಚನ/ಬಹುವಚನ";
                        }
                        s5 = purushagalu[i];
                        isSuccess = true;
                        break;
                    } else if (akhyataBahuvachana[i][j].length() == 1) {
                        posID = aksharaCount - 1;
                        s4 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                        if (aksharaCount <= 2)
                            s1 = s;
                        else
                            s1 = get_ಮೂಲದಾತು(list, 1, s2);
                    } else {
                        posID = aksharaCount - 2;
                        s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                                list.get(aksharaCount - 1).getSamyuktakshara();
                        s1 = get_ಮೂಲದಾತು(list, 1, s2);
                    }
                    // When the singular test fails, the plural entry of the same column gets its
                    // own window by its length and is tested under the same consonant rule.
                    if (s4.equals(akhyataBahuvachana[i][j]) && (list.get(posID).getVarnaMaale() == 'ರ' || list.get(posID).getVarnaMaale() == 'ಡ'
                            || list.get(posID).getVarnaMaale() == 'ನ' || list.get(posID).getVarnaMaale() == 'ಯ'
                            || akhyataEkavachana[i][j].equals("ಉವುದು"))) {
                        s3 = akhyataBahuvachana[i][j];
                        ವಚನ = "ಬಹುವಚನ";
                        s5 = purushagalu[i];
                        isSuccess = true;
                        break;
                    }
                }
            }
            if (isSuccess)
                break;
        }
        // Even after a match the stem must be one of seven listed stems, otherwise the result is
        // discarded.
        if (isSuccess) {
            ArrayList<String> nishedaDaatugalu = new ArrayList<>(Arrays.asList("ಬರು", "ನೋಡು", "ತಿನ್ನು", "ಮಾರು", "ತರು", "ಓಡು", "ಓದು"));
            if (!nishedaDaatugalu.contains(s1))
                isSuccess = false;
        }
        // s2 is never assigned in this method, so ಕಾಲಪ್ರತ್ಯಯ is written empty; ಲಿಂಗ is left
        // untouched.
        if (isSuccess) {
            set_ಅರ್ಥ("ವಿಧ್ಯರ್ಥ");

            set_ಕ್ರಿಯಾ_ಪ್ರಕೃತಿ(s1);
            set_ಕಾಲಪ್ರತ್ಯಯ(s2);
            set_ವಚನ(ವಚನ);
            set_ಮೂಲದಾತು(s1);
            set_ಪುರುಷ(s5);
            set_ಆಖ್ಯಾತ(s3);
        }
        return isSuccess;
    }

    /**
     * Matches one of five ending pairs at the end of a word of two or more aksharas that does not
     * end in ಇಸು. The pair's index also picks the ಪುರುಷ label, so the first three pairs give ಪ್ರಥಮ
     * ಪುರುಷ, the fourth ಮಧ್ಯಮ and the fifth ಉತ್ತಮ. The plural ಅರು is listed twice, so an accepted
     * ಅರು always matches at i = 0.
     */
    private boolean checkNishedarthaka(String ಪದ) {
        String[] nishedarthakaEkavachana = {"ಅನು", "ಅಳು", "ಅದು", "ಎ", "ಎನು"};
        String[] nishedarthakaBahuvachana = {"ಅರು", "ಅರು", "ಅವು", "ಅರಿ", "ಎವು"};
        int posID = 0;

        String s = "", s1 = "", s2 = "", ವಚನ = "", s3 = "", s4 = "", s5 = "";
        boolean isSuccess = false;
        String[] purushagalu = {"ಪ್ರಥಮ ಪುರುಷ", "ಪ್ರಥಮ ಪುರುಷ", "ಪ್ರಥಮ ಪುರುಷ", "ಮಧ್ಯಮ ಪುರುಷ", "ಉತ್ತಮ ಪುರುಷ"};
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        int aksharaCount = list.size();
        if (aksharaCount < 2)
            return isSuccess;
        s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                list.get(aksharaCount - 1).getSamyuktakshara();
        if (s4.equals("ಇಸು")) {
            return isSuccess;
        }
        for (int i = 0; i < nishedarthakaEkavachana.length; i++) {
            // The one-character ending ಎ compares only the last vowel, and only when the word has
            // exactly two aksharas; every other case compares the second-last vowel plus the last
            // akshara. The stem is always rebuilt with k = 1.
            if (nishedarthakaEkavachana[i].length() == 1 && aksharaCount == 2) {
                posID = aksharaCount - 1;
                s4 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                s = get_ಮೂಲದಾತು(list, 1, s1);
            } else {
                posID = aksharaCount - 2;
                s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                        list.get(aksharaCount - 1).getSamyuktakshara();
                s = get_ಮೂಲದಾತು(list, 1, s1);
            }

            if (s4.equals(nishedarthakaEkavachana[i])) {
                // The consonant of the akshara holding the window's first vowel must be ರ, ಡ, ನ or
                // ಯ, otherwise the loop tries the next pair.
                if (list.get(posID).getVarnaMaale() == 'ರ' || list.get(posID).getVarnaMaale() == 'ಡ' || list.get(posID).getVarnaMaale() == 'ನ' || list.get(posID).getVarnaMaale() == 'ಯ') {
                    s2 = nishedarthakaEkavachana[i];
                    ವಚನ = "ಏಕವಚನ";
                    s5 = purushagalu[i];
                    isSuccess = true;
                    break;
                }
            } else if (s4.equals(nishedarthakaBahuvachana[i])) {
                if (list.get(posID).getVarnaMaale() == 'ರ' || list.get(posID).getVarnaMaale() == 'ಡ' || list.get(posID).getVarnaMaale() == 'ನ' || list.get(posID).getVarnaMaale() == 'ಯ') {
                    s2 = nishedarthakaBahuvachana[i];
                    ವಚನ = "ಬಹುವಚನ";
                    s5 = purushagalu[i];
                    isSuccess = true;
                    break;
                }
            }
        }
        // s1 stays empty in this method, so ಕಾಲಪ್ರತ್ಯಯ is cleared; ಲಿಂಗ comes from the matched
        // window s4, and the stem goes through getNishedarthakaParivarthithaDaathu before it is
        // stored.
        if (isSuccess) {
            set_ಅರ್ಥ("ನಿಷೇಧಾರ್ಥಕ");
            s3 = get_ಲಿಂಗ(s4);
            set_ಲಿಂಗ(s3);
            set_ಕಾಲಪ್ರತ್ಯಯ(s1);
            set_ವಚನ(ವಚನ);
            s = getNishedarthakaParivarthithaDaathu(s, list);
            set_ಮೂಲದಾತು(s);
            set_ಪುರುಷ(s5);
            set_ಆಖ್ಯಾತ(s2);
        }
        return isSuccess;
    }

    /**
     * Shortens a leading ಬಾ or ತಾ by dropping its vowel sign; String.replace changes every
     * occurrence in the stem, not only the leading one.
     */
    private String getNishedarthakaParivarthithaDaathu(String s, ArrayList<Akshara> list) {
        if (s.startsWith("ಬಾ"))
            s = s.replace("ಬಾ", "ಬ");
        else if (s.startsWith("ತಾ"))
            s = s.replace("ತಾ", "ತ");

        return s;
    }

    /**
     * Tries fixed endings group by group and stops at the first ending found at the end of the
     * word, returning that case's result without trying the rest. The ending is stripped to give
     * s5. ಅಲ before the ending, an ss3 ending and an ss1 ending are handled here; any other match
     * sends s5 through checkSakarmaka and then overrides ವಚನ, ಪುರುಷ and ಲಿಂಗ from the ending.
     */
    private boolean checkNishedarthakaRoopantara(String ಪದ) {
        boolean isSuccess = false;
        String[] ss = {"ಇಲ್ಲ"};
        String[] ss1 = {"ಬೇಡ", "ತಿನ್ನ", "ಏರ"};
        String[] ss2 = {"ಆರನು", "ಆರಳು", "ಆರರು", "ಆರದು", "ಆರೆ", "ಆರಿರಿ", "ಆರೆನು", "ಆರೆವು", "ಇಳಿಯ"};
        String[] ss3 = {"ಕೂಡದು", "ಬೇಡಿರಿ", "ಬಾರದು", "ವಲ್ಲದು"};
        String[] ss4 = null;
        int PadantyaCount = 0, PadantyaTruncate;
        boolean isSwaraAkhyata = false;
        String s = "", s1 = "", s2 = "", ವಚನ = "", s3 = "", s4 = "";
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        ArrayList<Akshara> list1 = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        int aksharaCount = list.size();

        // Groups are tried in the order ss, ss1, ss3, ss2, so the ss3 endings are tested before
        // ss2.
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    ss4 = ss;
                    break;
                case 1:
                    ss4 = ss1;
                    break;
                case 2:
                    ss4 = ss3;
                    break;
                case 3:
                    ss4 = ss2;
                    break;
                default:
                    throw new IllegalArgumentException("Unexpected value: " + i);
            }
            for (int j = 0; j < ss4.length; j++) {
                list1 = Akshara.get_ಪಾದಾಕ್ಷರ(ss4[j]);
                // An ending whose first akshara is a bare vowel is compared as that vowel merged
                // into the word's akshara, so getPadantya reads only the vowel from it.
                PadantyaCount = list1.size();
                if (list1.get(0).getIsSwara())
                    isSwaraAkhyata = true;
                else
                    isSwaraAkhyata = false;
                // Endings with more aksharas than the word are skipped.
                if (PadantyaCount <= list.size()) {
                    s = getPadantya(list, PadantyaCount, isSwaraAkhyata);
                    if (s.equals(ss4[j])) {
                        String s5 = "";
                        // A vowel-initial ending shares one akshara with the word, so one fewer
                        // akshara is cut. Example: an ending of 2 aksharas with a leading vowel on
                        // a 5-akshara word gives PadantyaTruncate = 1; k = 0 to 2 are copied whole
                        // and k = 3 is reduced to its consonant, plus its ottakshara, plus ು when
                        // the consonant is ದ.
                        PadantyaTruncate = PadantyaCount;
                        if (isSwaraAkhyata) {
                            PadantyaTruncate -= 1;
                        }
                        for (int k = 0; k < aksharaCount - PadantyaTruncate; k++) {
                            if (k < aksharaCount - PadantyaTruncate - 1) {
                                s5 += list.get(k).getSamyuktakshara();
                            } else {
                                if (isSwaraAkhyata) {
                                    if (list.get(k).getVarnaMaale() == 'ದ') {
                                        if (list.get(k).getHasOttakshara()) {
                                            s5 = s5 + list.get(k).getVarnaMaale() + list.get(k).getOttakshara() + "ು";
                                        } else
                                            s5 = s5 + list.get(k).getVarnaMaale() + "ು";
                                    } else if (list.get(k).getHasOttakshara()) {
                                        s5 = s5 + list.get(k).getVarnaMaale() + list.get(k).getOttakshara();
                                    } else
                                        s5 += list.get(k).getVarnaMaale();
                                } else
                                    s5 += list.get(k).getSamyuktakshara();
                            }
                        }

                        // s1, the vowel before plus the consonant of the last kept akshara, is
                        // computed only for words of more than three aksharas and otherwise keeps
                        // its empty start value.
                        if (aksharaCount > 3)
                            s1 = list.get(aksharaCount - PadantyaTruncate - 2).getMoolaSwara() +
                                    String.valueOf(list.get(aksharaCount - PadantyaTruncate - 1).getVarnaMaale());
                        // ಅಲ before the ending: stem from get_ಮೂಲದಾತು with k = aksharaCount -
                        // PadantyaTruncate, ಆಖ್ಯಾತ cleared and ಕಾಲಪ್ರತ್ಯಯ written empty.
                        if (s1.equals("ಅಲ")) {
                            isSuccess = true;
                            String s6 = "";
                            s4 = get_ಮೂಲದಾತು(list, aksharaCount - PadantyaTruncate, s6);
                            s2 = get_ಲಿಂಗ(s);
                            set_ಅರ್ಥ("ನಿಷೇಧಾರ್ಥಕ");
                            set_ಲಿಂಗ(s2);
                            s3 = get_ಪುರುಷ(s);
                            set_ಪುರುಷ(s3);
                            set_ಕಾಲಪ್ರತ್ಯಯ(s6);
                            ವಚನ = getVachanaNishedarthakaRoopantara(s);
                            set_ವಚನ(ವಚನ);
                            set_ಮೂಲದಾತು(s4);
                            set_ಆಖ್ಯಾತ("");
                            setKriyarthaKavyaya(s);
                        } else if (Custom.MatchString(ss3, s)) {
                            // ss3 and ss1 endings use k = PadantyaTruncate and pass the ending
                            // itself as the suffix argument; they leave ಆಖ್ಯಾತ and ಕಾಲಪ್ರತ್ಯಯ as
                            // they were.
                            isSuccess = true;
                            set_ಅರ್ಥ("ನಿಷೇಧಾರ್ಥಕ");
                            ವಚನ = getVachanaNishedarthakaRoopantara(s);
                            set_ವಚನ(ವಚನ);
                            s4 = get_ಮೂಲದಾತು(list, PadantyaTruncate, s);
                            set_ಮೂಲದಾತು(s4);
                            setKriyarthaKavyaya(s);
                            s3 = get_ಪುರುಷ(s);
                            set_ಪುರುಷ(s3);
                            s2 = get_ಲಿಂಗ(s);
                            set_ಲಿಂಗ(s2);
                        } else if (Custom.MatchString(ss1, s)) {
                            isSuccess = true;
                            set_ಅರ್ಥ("ನಿಷೇಧಾರ್ಥಕ");
                            ವಚನ = getVachanaNishedarthakaRoopantara(s);
                            set_ವಚನ(ವಚನ);
                            s4 = get_ಮೂಲದಾತು(list, PadantyaTruncate, s);
                            set_ಮೂಲದಾತು(s4);
                            setKriyarthaKavyaya(s);
                            s3 = get_ಪುರುಷ(s);
                            set_ಪುರುಷ(s3);
                            s2 = get_ಲಿಂಗ(s);
                            set_ಲಿಂಗ(s2);
                        } else {
                            // Other endings: the stripped form must pass checkSakarmaka, which
                            // writes its own fields; ವಚನ is then cleared, and ಪುರುಷ and ಲಿಂಗ are
                            // replaced by the values for the ending.
                            isSuccess = checkSakarmaka(s5);
                            if (isSuccess) {
                                setKriyarthaKavyaya(s);
                                set_ವಚನ("");
                                set_ಪುರುಷ("");
                                s3 = get_ಪುರುಷ(s);
                                set_ಪುರುಷ(s3);
                                s2 = get_ಲಿಂಗ(s);
                                set_ಲಿಂಗ(s2);
                            }
                        }
                        // Returns on the first ending found at the end of the word, even when the
                        // chosen case did not succeed.
                        return isSuccess;
                    }
                } else s = "";
            }
        }
        return isSuccess;
    }

    /**
     * Returns ಏಕವಚನ, ಬಹುವಚನ or ಏಕವಚನ/ಬಹುವಚನ by list membership, and an empty string for anything
     * else, such as ಬಾರದು and ವಲ್ಲದು.
     */
    private String getVachanaNishedarthakaRoopantara(String s) {
        String ವಚನ = "";
        ArrayList<String> list = new ArrayList<>(List.of("ಬೇಡ", "ತಿನ್ನ", "ಏರ","ಆರನು","ಆರಳು","ಆರದು","ಆರೆ","ಆರೆನು","ಇಳಿಯ"));
        ArrayList<String> list1 = new ArrayList<>(List.of("ಆರರು", "ಆರಿರಿ", "ಆರೆವು", "ಬೇಡಿರಿ"));
        ArrayList<String> list2 = new ArrayList<>(List.of("ಇಲ್ಲ", "ಕೂಡದು"));
        if (list.contains(s))
            ವಚನ = "ಏಕವಚನ";
        else if (list1.contains(s))
            ವಚನ = "ಬಹುವಚನ";
        else if (list2.contains(s))
            ವಚನ = "ಏಕವಚನ/ಬಹುವಚನ";

        return ವಚನ;

    }

    /**
     * Matches one of six ending pairs on a word of two or more aksharas that does not end in ಇಸು;
     * the pair's index gives the ಪುರುಷ label, with - for ಬಹುದು. ಬಹುದು is listed at the same index
     * in both arrays, so it always counts as ಏಕವಚನ, and the repeated plural ಆರು always matches at
     * i = 0.
     */
    private boolean checkSambavanarthaka(String ಪದ) {
        String[] sambavanarthakaEkavachana = {"ಆನು", "ಆಳು", "ಈತು", "ಈಯೆ", "ಏನು", "ಬಹುದು"};
        String[] sambavanarthakaBahuvachana = {"ಆರು", "ಆರು", "ಆವು", "ಈರಿ", "ಏವು", "ಬಹುದು"};
        String s = "", s1 = "", s2 = "", ವಚನ = "", s3 = "", s4 = "", s5 = "";
        boolean isSuccess = false;
        String[] purushagalu = {"ಪ್ರಥಮ ಪುರುಷ", "ಪ್ರಥಮ ಪುರುಷ", "ಪ್ರಥಮ ಪುರುಷ", "ಮಧ್ಯಮ ಪುರುಷ", "ಉತ್ತಮ ಪುರುಷ", "-"};
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        int aksharaCount = list.size();
        if (aksharaCount < 2)
            return isSuccess;
        s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                list.get(aksharaCount - 1).getSamyuktakshara();
        if (s4.equals("ಇಸು")) {
            return isSuccess;
        }
        for (int i = 0; i < sambavanarthakaEkavachana.length; i++) {
            // ಬಹುದು is compared against the last three whole aksharas, with a stem of k = 3, only
            // when the word has at least four. Other endings use the second-last vowel plus the
            // last akshara; the stem uses k = 2 when that second-last consonant is ದ on a word of
            // four or more, else k = 1.
            if (sambavanarthakaEkavachana[i].length() == 1) {
                s4 = String.valueOf(list.get(aksharaCount - 1).getMoolaSwara());
                s = get_ಮೂಲದಾತು(list, 1, s1);
            } else if (sambavanarthakaEkavachana[i].equals("ಬಹುದು") && list.size() >= 4) {
                s4 = list.get(aksharaCount - 3).getSamyuktakshara() + list.get(aksharaCount - 2).getSamyuktakshara() +
                        list.get(aksharaCount - 1).getSamyuktakshara();
                s = get_ಮೂಲದಾತು(list, 3, s1);
            } else if (list.get(aksharaCount - 2).getVarnaMaale() == 'ದ' && list.size() >= 4) {
                s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                        list.get(aksharaCount - 1).getSamyuktakshara();
                s = get_ಮೂಲದಾತು(list, 2, s1);
            } else {
                s4 = String.valueOf(list.get(aksharaCount - 2).getMoolaSwara()) +
                        list.get(aksharaCount - 1).getSamyuktakshara();
                s = get_ಮೂಲದಾತು(list, 1, s1);
            }
            // On a match ಕಾಲಪ್ರತ್ಯಯ becomes the consonant of the second-last akshara.
            if (s4.equals(sambavanarthakaEkavachana[i])) {
                s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                s2 = sambavanarthakaEkavachana[i];
                ವಚನ = "ಏಕವಚನ";
                s3 = get_ಲಿಂಗ(s2);
                s5 = purushagalu[i];
                isSuccess = true;
                break;
            } else if (s4.equals(sambavanarthakaBahuvachana[i])) {
                s1 = String.valueOf(list.get(aksharaCount - 2).getVarnaMaale());
                s2 = sambavanarthakaBahuvachana[i];
                ವಚನ = "ಬಹುವಚನ";
                s3 = get_ಲಿಂಗ(s2);
                s5 = purushagalu[i];
                isSuccess = true;
                break;
            }
        }
        if (isSuccess) {
            set_ಅರ್ಥ("ಸಂಭಾವನಾರ್ಥಕ");

            set_ಕಾಲಪ್ರತ್ಯಯ(s1);
            set_ವಚನ(ವಚನ);
            set_ಲಿಂಗ(s3);
            set_ಮೂಲದಾತು(s);
            set_ಪುರುಷ(s5);
            set_ಆಖ್ಯಾತ(s2);
        }
        return isSuccess;
    }


    private String getSambavanarthakaParivarthithaDaathu(String s, ArrayList<Akshara> list) {
        if (list.get(0).getSamyuktakshara().equals("ಹೋ") && list.get(1).getVarnaMaale() == 'ದ')
            s = s.replace("ದ", "ಗ");
        else if (list.get(0).getIsAnuswara() && list.get(1).getVarnaMaale() == 'ದ') {
            if (list.get(0).getMoolaSwara() == 'ಇ') {
                if (list.get(1).getMoolaSwara() == 'ಅ') {
                    s = s.substring(0, s.length() - 2) + "ನ್ನು";
                } else
                    s = s.substring(0, s.length() - 3) + "ನ್ನು";
            } else if (list.get(0).getMoolaSwara() == 'ಒ') {
                if (list.get(1).getMoolaSwara() == 'ಅ') {
                    s = s.substring(0, s.length() - 2) + "ಲ್";
                } else
                    s = s.substring(0, s.length() - 3) + "ಲ್";
            } else if (list.get(0).getMoolaSwara() == 'ಈ') {
                s = s.substring(0, s.length() - 2);
            } else if (list.get(1).getMoolaSwara() == 'ಅ') {
                s = s.substring(0, s.length() - 2) + "ರು";
            } else
                s = s.substring(0, s.length() - 3) + "ರು";
        }
        return s;
    }

    /**
     * Returns a new 3 by 6 grid on each call; column j of a row pairs with column j of the same
     * row in getAkhyataBahuvachana. Rows 1 and 2 repeat ಅನು, ಅಳು, ಎನು and ಎ, and a match yields
     * the same string from either row.
     */
    private String[][] getAkhyataEkavachana() {
        String[][] akhyataEkavachana = {{"ಆನೆ", "ಆಳೆ", "ಅದೆ", "ಇದೆ", "ಈಯೆ", "ಏನೆ"}, {"ಅನು", "ಅಳು", "ಇತು", "ಇತ್ತು", "ಎನು", "ಎ"}, {"ಅನು", "ಅಳು", "ಉದು", "ಎನು", "ಎ", "ಅದು"}};
        return akhyataEkavachana;
    }

    /**
     * The string null fills the last cell of row 1, keeping both grids six columns wide as the
     * scans require.
     */
    private String[][] getAkhyataBahuvachana() {
        String[][] akhyataBahuvachana = {{"ಆರು", "ಆರೆ", "ಅವೆ", "ಇವೆ", "ಈರಿ", "ಏವೆ"}, {"ಆರು", "ಅರು", "ಅವೆ", "ಈರಿ", "ಏವೆ", "null"}, {"ಆರು", "ಉವು", "ಇರಿ", "ಎವು", "ಆವು", "ಅವು"}};
        return akhyataBahuvachana;
    }

    /**
     * Handles forms with the ಲ್ಪಡು or ಲ್ಪಟ್ಟ marker: finds the ಲ್ಪ akshara, reads the suffix and
     * ending after it, rebuilds the stem from the aksharas before it and looks the ending up in
     * the same grids as checkSakarmaka. Once the marker is found past index 1 the method returns
     * true whether or not an ending matched, in which case ಆಖ್ಯಾತ, ಕಾಲ, ಲಿಂಗ and ಪುರುಷ are written
     * empty.
     */
    private boolean checkSakarmakaKarmani(String ಪದ) {
        String s = "", s1 = "", s2 = "", ವಚನ = "", s3 = "", s4 = "", s5 = "", s6 = "", s7 = "ಅಲ್ಪಡು";
        boolean isSuccess = false;
        boolean isKarmani = false;
        String[][] akhyataEkavachana = getAkhyataEkavachana();
        String[][] akhyataBahuvachana = getAkhyataBahuvachana();
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);
        int aksharaCount = list.size();
        int pos  = 0;
        if (ಪದ.contains("ಲ್ಪಡು") || ಪದ.contains("ಲ್ಪಟ್ಟ")) {
            // pos is the index of ಲ್ಪ when followed by ಡು or an akshara starting with ಟ್ಟ; it
            // stays 0 when none is found, and pos of 1 or less returns false, so the marker needs
            // at least two aksharas before it.
            for (int i = 0; i < list.size() - 1; i++) {
                if (list.get(i).getSamyuktakshara().equals("ಲ್ಪ") && (list.get(i + 1).getSamyuktakshara().equals("ಡು") ||
                        list.get(i + 1).getSamyuktakshara().startsWith("ಟ್ಟ"))) {
                    pos = i;
                    isKarmani = true;
                    break;
                }
            }
            if (pos <= 1) return false;
            // s7 joins the vowel of the akshara before the marker, ಲ್ಪ and the next akshara, and
            // becomes the ಕರ್ಮಣಿ ಪ್ರತ್ಯಯ value.
            s7 = list.get(pos - 1).getMoolaSwara() +
                    list.get(pos).getSamyuktakshara() +
                    list.get(pos + 1).getSamyuktakshara();
            // After ಡು, s1 is empty when nothing follows, ವ when the next akshara is ವ, and
            // otherwise the vowel of the ಡು akshara joined with the next akshara, or with its
            // consonant and ottakshara when it has one.
            if (ಪದ.contains("ಲ್ಪಡು")) {

                // This reads the akshara after ಡು when the form continues past it.
                if (pos + 2 >= aksharaCount) {
                    s1 = "";
                } else if (list.get(pos + 2).getVarnaMaale() == 'ವ') {
                    s1 = "ವ";
                } else if (list.get(pos + 2).getHasOttakshara()) {
                    s1 = String.valueOf(list.get(pos + 1).getMoolaSwara()) +
                            String.valueOf(list.get(pos + 2).getVarnaMaale()) +
                            list.get(pos + 2).getOttakshara();
                } else
                    s1 = String.valueOf(list.get(pos + 1).getMoolaSwara()) +
                            list.get(pos + 2).getSamyuktakshara();

                // The ending depends on how many aksharas follow pos + 2: with one more, the vowel
                // of pos + 2 plus the last akshara; with none, only that vowel; with more, the
                // vowel of pos + 3 followed by every akshara from pos + 3. Example: 7 aksharas and
                // pos = 2 leave 7 - 1 - 4 = 2, so the last case applies.
                if (aksharaCount - 1 - (pos + 2) == 1) {
                    s5 = String.valueOf(list.get(pos + 2).getMoolaSwara())
                            + list.get(pos + 3).getSamyuktakshara();
                } else if (aksharaCount - 1 - (pos + 2) == 0) {
                    s5 = String.valueOf(list.get(pos + 2).getMoolaSwara());
                } else if (aksharaCount - 1 - (pos + 2) > 1) {
                    s5 = String.valueOf(list.get(pos + 3).getMoolaSwara());
                    for (int j = pos + 3; j < aksharaCount; j++) {
                        s5 += list.get(j).getSamyuktakshara();
                    }
                }

            } else {
                // The ಟ್ಟ form fixes s1 to ಟ and takes the ending from the vowel of pos + 1 plus
                // the next akshara, or just that vowel when pos + 1 is last.
                s1 = "ಟ";
                if (aksharaCount - 1 - (pos + 1) == 0) {
                    s5 = String.valueOf(list.get(pos + 1).getMoolaSwara());
                } else if (list.get(pos + 2).getHasOttakshara()) {
                    s5 = String.valueOf(list.get(pos + 1).getMoolaSwara()) +
                            String.valueOf(list.get(pos + 2).getVarnaMaale()) +
                            list.get(pos + 2).getOttakshara();
                } else
                    s5 = String.valueOf(list.get(pos + 1).getMoolaSwara()) +
                            list.get(pos + 2).getSamyuktakshara();
            }
            // k counts the aksharas left off the stem: from pos onward, or from pos - 1 when the
            // akshara before the marker has ಯ. Example: 7 aksharas and pos = 3 give k = 4, so
            // get_ಮೂಲದಾತು copies indexes 0 and 1 and rewrites index 2.
            if (list.get(pos - 1).getVarnaMaale() == 'ಯ') {
                s = get_ಮೂಲದಾತು(list, aksharaCount - (pos - 1), s1);
            } else
                s = get_ಮೂಲದಾತು(list, aksharaCount - (pos), s1);
            for (int i = 0; i < akhyataEkavachana.length; i++) {
                for (int j = 0; j < akhyataEkavachana[i].length; j++) {
                    if (s5.equals(akhyataEkavachana[i][j])) {
                        s2 = akhyataEkavachana[i][j];
                        ವಚನ = "ಏಕವಚನ";
                        // For the ending ಎ, s1 becomes the consonant of the last akshara.
                        if (s2.equals("ಎ"))
                            s1 = String.valueOf(list.get(aksharaCount - 1).getVarnaMaale());
                        // The two-argument get_ಕಾಲ is used here, so under the flag a ಟ or ತ suffix
                        // is compared against an empty original consonant and gives ವರ್ತಮಾನ, while
                        // ದ still gives ಭೂತ.
                        if (isPratyayaRoopantara())
                            s4 = get_ಕಾಲ(s1, true);
                        else
                            s4 = get_ಕಾಲ(s1, false);
                        if (s4.equals(""))
                            ;
                        s3 = get_ಲಿಂಗ(s2);
                        s6 = get_ಪುರುಷ(s2);
                        isSuccess = true;
                        break;
                    } else if (s5.equals(akhyataBahuvachana[i][j])) {
                        s2 = akhyataBahuvachana[i][j];
                        ವಚನ = "ಬಹುವಚನ";
                        if (isPratyayaRoopantara())
                            s4 = get_ಕಾಲ(s1, true);
                        else
                            s4 = get_ಕಾಲ(s1, false);
                        if (s4.equals(""))
                            ;
                        s3 = get_ಲಿಂಗ(s2);
                        s6 = get_ಪುರುಷ(s2);
                        isSuccess = true;
                        break;
                    }
                }
                if (isSuccess)
                    break;
            }
            isSuccess = true;
        }
        if (isSuccess) {
            set_ವಿಧ_ದಾತು("ಸಹಜಧಾತು");

            set_ಕಾಲ(s4);
            set_ಕಾಲಪ್ರತ್ಯಯ(s1);
            set_ಲಿಂಗ(s3);
            set_ವಚನ(ವಚನ);
            set_ಮೂಲದಾತು(s);
            set_ಪುರುಷ(s6);
            set_ಕ್ರಿಯಾಪ್ರಯೋಗ("ಕರ್ಮಣಿ");
            setKarmaniPratyaya(s7);
            set_ಆಖ್ಯಾತ(s2);
        }
        return isSuccess;
    }

    /**
     * Joins the last padantyaCount aksharas working backwards from the end; the earliest of them
     * contributes only its vowel when isSwaraAkhyata is set. Example: padantyaCount 3 with the
     * flag gives the vowel of index max - 2 plus the whole aksharas max - 1 and max. An empty list
     * or zero count gives an empty string.
     */
    private String getPadantya(ArrayList<Akshara> list, int padantyaCount, boolean isSwaraAkhyata) {
        String s = "";
        int aksharaCount = list.size();
        if (aksharaCount == 0 || padantyaCount == 0)
            return s;
        int maxIndex = aksharaCount - 1;

        for (int i = 0; i < padantyaCount; i++) {
            if (i == padantyaCount - 1) {
                if (isSwaraAkhyata)
                    s = list.get(maxIndex - (i)).getMoolaSwara() + s;
                else
                    s = list.get(maxIndex - (i)).getSamyuktakshara() + s;
            } else {
                s = list.get(maxIndex - (i)).getSamyuktakshara() + s;
            }
        }
        return s;
    }

    /**
     * Rebuilds the stem with requestPrakruti false, so the ಇಸು adjustments at the end still apply.
     */
    public String get_ಮೂಲದಾತು(ArrayList<Akshara> list, int k, String s, boolean isRoopanthara) {
        return get_ಮೂಲದಾತು(list, k, s, isRoopanthara, false);
    }
    public String get_ಮೂಲದಾತು(ArrayList<Akshara> list, int k, String s) {
        return get_ಮೂಲದಾತು(list, k, s, false, false);
    }

    /**
     * Same rebuild with requestPrakruti true, which skips only the final ಇಸು adjustment block.
     */
    public String get_ಪ್ರಕೃತಿ(ArrayList<Akshara> list, int k, String s) {
        return get_ಮೂಲದಾತು(list, k, s, false,true);
    }

    /**
     * Builds the stem from all but the last k aksharas. Aksharas before the stem's last one are
     * copied whole; the last one is rewritten by rules that depend on s, its vowel and its
     * consonant, and some aksharas end the copy early. After the loop, fixed endings are added for
     * particular first aksharas or suffixes, and for s equal to ಇಸು the end is adjusted by the
     * akshara before the suffix.
     */
    private String get_ಮೂಲದಾತು(ArrayList<Akshara> list, int k, String s, boolean isRoopanthara,boolean requestPrakruti) {
        char[] ukaranta = {'ಕ', 'ಚ', 'ಜ', 'ಟ', 'ತ', 'ನ', 'ಪ', 'ಬ', 'ಮ', 'ಲ'};
        String s1 = "";
        int aksharaCount = list.size();
        int l = k;
        int m = 1;
        // When exactly one akshara would remain, l and m drop by one: the loop runs one index
        // further and the rewrite moves past the stem. Example: 3 aksharas and k = 2 give l = 1
        // and m = 0, so index 0 is copied and index 1 goes through the branch for indexes at or
        // past aksharaCount - k.
        if (aksharaCount - k == 1) {
            l -= 1;
            m -= 1;
        }
        // Whatever was passed as isRoopanthara is overwritten here by the instance flag, so the
        // four-argument overload behaves like the three-argument one once the flag is set. The
        // flag is reset to false only when checkSakarmaka fails.
        isRoopanthara = isPratyayaRoopantara();
        for (int i = 0; i < aksharaCount - l; i++) {
            if (i < list.size() - k) {
                // Normal case, m = 1: the rewrite applies to index aksharaCount - k - 1, the last
                // stem akshara, and every earlier index is copied whole.
                if (i == list.size() - k - m) {
                    // An akshara with vowel ಇ whose getIsSwara() is false, before a ದ suffix: the
                    // two special words only set the flag and add nothing for this akshara;
                    // otherwise its last character is replaced by ು, or just dropped for ಯ.
                    if (list.get(i).getMoolaSwara() == 'ಇ' && s.equals("ದ") && !list.get(i).getIsSwara()) {
                            String tempstr = "";
                            if (i == 1 && list.get(0).getSamyuktakshara().equals("ಬ") && list.get(i).getSamyuktakshara().equals("ಗ್ಗಿ")) {
                                //ಬಗ್ಗಿ
                                isRoopanthara = true;
                            } else if (i == 1 && list.get(0).getSamyuktakshara().equals("ಬಿ") && list.get(i).getSamyuktakshara().startsWith("ದ್ದ")) {
                                //ಬಿದ್ದ
                                isRoopanthara = true;
                            } else if (Custom.MatchCharacter(ukaranta, list.get(i).getVarnaMaale())) {
                                if (s.equals("ಇಸು")) {
                                    if (list.get(i).getMoolaSwara() == 'ಅ') {
                                        tempstr = list.get(i).getSamyuktakshara();
                                    } else
                                        tempstr = list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                                } else if (list.get(i).getMoolaSwara() == 'ಅ')
                                    tempstr = list.get(i).getSamyuktakshara() + "ು";
                                else
                                    tempstr = list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
                                s1 += tempstr;
                            } else {
                                if (list.get(i).getMoolaSwara() == 'ಅ') {
                                    tempstr = list.get(i).getSamyuktakshara() + "ು";
                                } else if (list.get(i).getVarnaMaale() == 'ಯ') {
                                    if (list.get(i).getMoolaSwara() == 'ಅ')
                                        tempstr = list.get(i).getSamyuktakshara();
                                    else
                                        tempstr = list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                                } else
                                    tempstr = list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
                                s1 += tempstr;
                            }
                    } else if (s.equals("ಇಸು")) {
                        // An ಇಸು suffix keeps the last stem akshara whole when its vowel is ಅ and
                        // drops its last character otherwise; the ು, if any, is decided after the
                        // loop.
                        if (list.get(i).getMoolaSwara() == 'ಅ') {
                            s1 += list.get(i).getSamyuktakshara();
                        } else
                            s1 += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1);
                        continue;
                    } else {
                        // A ದ akshara before a ದ suffix sets the flag and ends the loop without
                        // being added.
                        if (list.get(i).getVarnaMaale() == 'ದ' && s.equals("ದ")) {
                            isRoopanthara = true;
                            break;
                        } else if (s.equals("") && list.get(i).getVarnaMaale() == 'ಟ' && list.get(i).getHasOttakshara()) {
                            // With no suffix given, a ಟ with an ottakshara becomes the suffix: s
                            // is set to ಟ and the flag is set, which later appends ಡು.
                            s = "ಟ";
                            isRoopanthara = true;
                            break;
                        } else if (list.get(i).getVarnaMaale() == 'ಯ')
                            break;
                        else if (list.get(i).getMoolaSwara() == 'ಅ') {
                            // Reached only when the akshara is not ಯ, which ends the stem without
                            // being added; an inherent ಅ takes ು.
                            s1 += list.get(i).getSamyuktakshara() + "ು";
                        } else if (list.get(i).getMoolaSwara() == 'ಎ' && !list.get(i).getHasOttakshara()) {
                            // ಎ without an ottakshara is kept as it is; other vowels have their
                            // last character replaced by ು unless the akshara carries an anuswara,
                            // in which case it is copied whole.
                            s1 += list.get(i).getSamyuktakshara();
                        } else {
                            // An anuswara on the first akshara with ದ in the second stops the stem
                            // at one akshara; the post rules below then rebuild it.
                            if (i == 1 && list.get(0).getIsAnuswara() && list.get(i).getVarnaMaale() == 'ದ')
                                break;
                            else if (list.get(i).getIsAnuswara()) {
                                s1 += list.get(i).getSamyuktakshara();
                            } else
                                s1 += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
                        }
                    }
                } else
                    s1 += list.get(i).getSamyuktakshara();
            }
            else {
                // Indexes at or past aksharaCount - k occur only when the loop was extended. A ಸ
                // without ottakshara after an akshara with vowel ಇ takes ು in place of its last
                // character; a bare ಯ stops; a ದ, ವ, ತ or ಟ suffix stops when the word starts with
                // the bare vowel ಇ or the flag is set and otherwise copies the akshara; anything
                // else takes ು.
                if (i > 0 && (list.get(i - 1).getMoolaSwara() == 'ಇ' && list.get(i).getVarnaMaale() == 'ಸ' && !list.get(i).getHasOttakshara())) {
                    s1 += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
                }
                else if (list.get(i).getSamyuktakshara().equals("ಯ"))
                    break;
                else if (s.equals("ದ") || s.equals("ವ") || s.equals("ತ") || s.equals("ಟ")) {
                    if ((list.get(0).getMoolaSwara() == 'ಇ' && list.get(0).getIsSwara()) || isRoopanthara)
                        break;
                    else
                        s1 += list.get(i).getSamyuktakshara();
                } else if (list.get(i).getMoolaSwara() == 'ಅ')
                    s1 += list.get(i).getSamyuktakshara() + "ು";
                else
                    s1 += list.get(i).getSamyuktakshara().substring(0, list.get(i).getSamyuktakshara().length() - 1) + "ು";
            }
        }
        // Post rules, first match wins: ಇ before ದ and a ವ suffix under the flag add ರು; an
        // anuswara first akshara with ದ second rewrites the end by the first vowel; a ತ or ದ
        // suffix under the flag lengthens a few short stems; a ಟ suffix under the flag adds ಡು;
        // and ಎ before ದ is lengthened.
        if (s1.equals("ಇ") && s.equals("ದ")) {
            s1 += "ರು";
        } else if ((s.equals("ವ") && isRoopanthara)){
            s1 += "ರು";
        }
        else if (list.get(0).getIsAnuswara() && list.get(1).getVarnaMaale() == 'ದ'){
            // For first vowel ಇ or ಒ, trims two characters when the second akshara's vowel is ಅ
            // and three otherwise, then appends ನ್ನು or ಲ್; for ಈ it trims two; otherwise a stem
            // equal to the first akshara has its last character replaced by ರು, and longer stems
            // are trimmed like the ಇ case and take ರು.
            if (list.get(0).getMoolaSwara() == 'ಇ'){
                if (list.get(1).getMoolaSwara() =='ಅ'){
                    s1 =  s1.substring(0,s1.length() -2  )+ "ನ್ನು";
                }
                else
                    s1 =  s1.substring(0,s1.length() -3  )+ "ನ್ನು";
            }
            else if (list.get(0).getMoolaSwara() == 'ಒ'){
                if (list.get(1).getMoolaSwara() =='ಅ'){
                    s1 =  s1.substring(0,s1.length() -2  )+ "ಲ್";
                }
                else
                    s1 =  s1.substring(0,s1.length() -3  )+ "ಲ್";
            }
            else if (list.get(0).getMoolaSwara() == 'ಈ'){
                s1 =  s1.substring(0,s1.length() -2);
            }
            else if (s1.equals(list.get(0).getSamyuktakshara())) {
                s1 = s1.substring(0,s1.length()-1)+ "ರು";
            }
            else if (list.get(1).getMoolaSwara() =='ಅ'){
                s1 =  s1.substring(0,s1.length() -2  )+ "ರು";
            }
            else
                s1 =  s1.substring(0,s1.length() -3  )+ "ರು";
        }
        else if ((s.equals("ತ") || s.equals("ದ")) && isRoopanthara){
            // Only the stems ಕಿ, ಎ, ಬಿ and ಬ are lengthened; ಕೀ, ಬೀ and ಏ then take ಳು and ಬಾ
            // takes ಗು. A stem of just ಇ takes ರು.
            if (s1.equals("ಕಿ")||s1.equals("ಎ")||s1.equals("ಬಿ")||s1.equals("ಬ") ){
                s1 =convertToDheerga(list,s1);
                if (s1.equals("ಕೀ") || s1.equals("ಬೀ") ||s1.equals("ಏ") ){
                    s1 += "ಳು";
                }
                else if (s1.equals("ಬಾ")){
                    s1 += "ಗು";
                }
            }
            else if (s1.equals("ಇ")){
                s1 += "ರು";
            }
        }
        else if (s.equals("ಟ") && isRoopanthara){
            s1 += "ಡು";
        }
        else if (s1.equals("ಎ")&& s.equals("ದ")){
            s1 = convertToDheerga(list,s1);
        }
        // Skipped for ಪ್ರಕೃತಿ requests and keyed on the akshara just before the suffix, at index
        // size - k - 1: an ottakshara, the consonants ಲ, ರ, ಡ and ಗ, and the vowel ಅ each decide
        // whether the last character is dropped, replaced by ು or left, or whether ು is appended;
        // ಲ and ರ leave the stem unchanged.
        if (s.equals("ಇಸು") && !requestPrakruti) {
            if (list.get(list.size() - k - 1).getHasOttakshara()) {
                if (list.get(list.size() - k - 1).getHasSwajathiOttakshara()) {
                    if (list.get(list.size() - k - 1).getMoolaSwara() != 'ಅ') {
                        s1 = s1.substring(0, s1.length() - 1) + "ು";
                    } else
                        s1 += "ು";
                } else if (list.get(list.size() - k - 1).getMoolaSwara() != 'ಅ')
                    s1 = s1.substring(0, s1.length() - 1);
            } else if (list.get(list.size() - k - 1).getVarnaMaale() == 'ಲ' || list.get(list.size() - k - 1).getVarnaMaale() == 'ರ') {

            } else if (list.get(list.size() - k - 1).getVarnaMaale() == 'ಡ') {
                s1 = s1.substring(0, s1.length() - 1) + "ು";
            } else if (list.get(list.size() - k - 1).getVarnaMaale() == 'ಗ') {
                // For ಗ the akshara before it, at size - k - 2, is also read, so the stem needs at
                // least two aksharas before the suffix on this path.
                if (list.get(list.size() - k - 2).getIsMahaPrana()) {
                    if (list.get(list.size() - k - 1).getMoolaSwara() != 'ಅ') {
                        s1 = s1.substring(0, s1.length() - 1);
                    }
                } else if (list.get(list.size() - k - 1).getMoolaSwara() == 'ಅ')
                    s1 += "ು";
                else
                    s1 = s1.substring(0, s1.length() - 1) + "ು";
            } else if (list.get(list.size() - k - 1).getMoolaSwara() == 'ಅ') {
                s1 += "ು";
            } else {
                s1 = s1.substring(0, s1.length() - 1) + "ು";
            }
        }


        return s1;
    }

    /**
     * Looks only at the first akshara: a bare ಎ gives ಏ; a ಕ or ಬ with vowel ಇ has the character
     * SwaraChinhe gives for ಇ replaced with the one it gives for ಈ; a ಬ with vowel ಅ followed by ಗ
     * gets the character for ಆ appended. Any other first akshara returns s unchanged, and whenever
     * a rule applies the result ignores s.
     */
    private String convertToDheerga(ArrayList<Akshara> list, String s) {
        if (list.get(0).getIsSwara()){
            if (list.get(0).getMoolaSwara() == 'ಎ')
                s = "ಏ";
        }
        else if ((list.get(0).getMoolaSwara() == 'ಇ' && list.get(0).getVarnaMaale() == 'ಕ')) {
            s = list.get(0).getSamyuktakshara().replace(SwaraChinhe.get('ಇ'), SwaraChinhe.get('ಈ'));
        } else if (list.get(0).getVarnaMaale() == 'ಬ') {
            if (list.get(0).getMoolaSwara() == 'ಇ') {
                s = list.get(0).getSamyuktakshara().replace(SwaraChinhe.get('ಇ'), SwaraChinhe.get('ಈ'));
            } else if (list.get(0).getMoolaSwara() == 'ಅ' && list.get(1).getVarnaMaale() == 'ಗ') {
              s = list.get(0).getSamyuktakshara() + SwaraChinhe.get('ಆ');
            }
        }
        return s;
    }
}
