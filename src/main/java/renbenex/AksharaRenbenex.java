/*
 * Classifies a padya, given as paadas of Akshara objects, by matching each paada's laghu/guru
 * marks against gana patterns held in this class or supplied by the caller. An entry method first
 * fills PadyadaGanagalu with one matra string per paada. Lookup helpers then test that list
 * through validateAksharaGana or validateVishamaAksharaGana, both of which run validatePaada on
 * each paada. On a match the layout goes to AksharaGanaSwaroopa, read through getVrittaSuthra, and
 * the Append methods flag gana ends on the aksharas. All of this lives in shared fields that each
 * call rewrites, so one instance should classify one padya at a time.
 */
package renbenex;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static java.util.Map.entry;

public class AksharaRenbenex
{
    /**
     * One matra string per paada, in paada order, built from getMatre of each akshara whose matre
     * isn't '\0'. Every entry method replaces it before any lookup runs. validateAksharaGana,
     * validateVishamaAksharaGana and ItareSamaVrittaGalu read only this field and never Padya, so
     * calling them before an entry method tests whatever padya came before.
     */
    private List<String> PadyadaGanagalu;
    private List<String> getPadyadaGanagalu() {
        return PadyadaGanagalu;
    }

    private void setPadyadaGanagalu(List<String> value) {
        PadyadaGanagalu = value;
    }

    /**
     * Gana layout of the last match. Sama, dandaka and prastara results store one line of names
     * joined by '|', such as "ತಗಣ|ತಗಣ|ಜಗಣ|ಗುರು|ಗುರು". Ardhasama and vishama results use
     * GetGanaSwaroopa's row format. No path clears it, so after a call that returns null it may
     * still hold an earlier value or one written part-way through that call.
     */
    private String AksharaGanaSwaroopa;
    private String getAksharaGanaSwaroopa() {
        return AksharaGanaSwaroopa;
    }

    private void setAksharaGanaSwaroopa(String value) {
        AksharaGanaSwaroopa = value;
    }

    /**
     * Returns AksharaGanaSwaroopa as the last matching path left it; read it right after an entry
     * method returns non-null to get the layout for that padya.
     */
    public final String getVrittaSuthra() {
        return AksharaGanaSwaroopa;
    }


    private double _percentMatch = 0;
    private boolean isContinueWithError = false;

    /**
     * Sama patterns for one akshara count, mapping a name to its gana array. LoadDictionaryVrutta,
     * DandakaGalu and matchKramaSankye each replace the whole map. After a dandaka check or a
     * matchKramaSankye call, it no longer holds the set loaded for the padya.
     */
    private HashMap<String, String[]> DictVrittagalu;
    /**
     * Both maps are rebuilt by ArdhaSamaVrittaGalu and VishamaVrittaGalu on every call.
     * AksharaGanaLakshana then looks up the rows by the name those methods return, so that lookup
     * has to follow the builder within the same call.
     */
    private HashMap<String, String[][]> DictArdaSamaVritta;
    private HashMap<String, String[][]> DictVishamaVritta;

    /**
     * Index-aligned with listAksharaCount: entry i names the renbenex for listAksharaCount[i]
     * aksharas per paada. Both arrays must keep 24 entries in the same order.
     */
    private String[] RenbenexList = {"ಅತ್ಯುಕ್ತೆ", "ಪ್ರತಿಷ್ಠೆ", "ಸುಪ್ರತಿಷ್ಠೆ", "ಗಾಯತ್ರಿ",
                                    "ಉಷ್ಣಿಕೆ", "ಅನುಷ್ಟುಪ", "ಬೃಹತಿ", "ಪಙ್ಕ್ತಿ", "ತ್ರಿಷ್ಟುಪ್",
                                    "ಜಗತಿ", "ಅತಿಜಗತಿ", "ಶಕ್ವರಿ", "ಅತಿಶಕ್ವರಿ", "ಅಷ್ಟಿ",
                                    "ಅತ್ಯಷ್ಟಿ", "ಧೃತಿ", "ಅತಿಧೃತಿ", "ಕೃತಿ", "ಪ್ರಕೃತಿ",
                                    "ಆಕೃತಿ", "ವಿಕೃತಿ", "ಸಂಸ್ಕೃತಿ", "ಅಭಿಕೃತಿ", "ಉತ್ಕ್ರತಿ"};

    /**
     * Must stay sorted ascending, because both entry paths search it with Arrays.binarySearch. A
     * count that isn't listed, such as 1 or 3, gives a negative index.
     */
    private int[] listAksharaCount = { 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26 };

    private HashMap<String, String> AksharaGanaDict = new HashMap<String, String>(Map.ofEntries(
        entry("ಯಗಣ", "\u222a__"), entry("ಮಗಣ", "___"), entry("ತಗಣ", "__\u222a"), entry("ರಗಣ", "_\u222a_"), entry("ಜಗಣ", "\u222a_\u222a"), entry("ಭಗಣ", "_\u222a\u222a"), entry("ನಗಣ", "\u222a\u222a\u222a"), entry("ಸಗಣ", "\u222a\u222a_"),
        entry("ತೋಯ", "\u222a__"), entry("ಧಾತ್ರಿ", "___"), entry("ವ್ಯೋಮ", "__\u222a"), entry("ಆದಿತ್ಯ", "_\u222a_"), entry("ಶಿಖಿ", "\u222a_\u222a"), entry("ಅಬ್ಜಾರಿ", "_\u222a\u222a"), entry("ನಾಕ", "\u222a\u222a\u222a"), entry("ಮಾರುತ", "\u222a\u222a_"),
        entry("ಭೂಮಿ", "___"), entry("ಜ್ವಾಲೆ", "_\u222a_"), entry("ಇಂದು", "___"), entry("ದೇವಾದಿಪಸುರ", "___"), entry("ತೋಯತ್ರಯ", "___"), entry("ಲಘು", "\u222a"), entry("ಗುರು", "_"), entry("ಲಘುಗುರು", "\u222a_"), entry("ಗುರುಲಘು", "_\u222a"),
        entry("ಸರ್ವಗುರು", "__"), entry("ಸರ್ವಲಘು", "\u222a\u222a"), entry("ಗುರುಗುರು", "__"), entry("ಲಘುಲಘು", "\u222a\u222a"), entry("null", "")
        ));


    /**
     * Sama-vritta tables. Each array is one paada's ganas, read left to right, and
     * LoadDictionaryVrutta files it under the count its widths add up to: three per gana and one
     * per ಲಘು or ಗುರು. For example ಕಾಂಚನಮಾಲೆ is 3 + 1 + 1 = 5 and sits under case 5. Arrays with a
     * suffix, such as ಚಿತ್ರಪದ_ಪಙ್ಕ್ತಿ, are keyed by the plain name for their own count. The same
     * name can therefore give different patterns at different counts.
     */
    private String[] ಅತ್ಯುಕ್ತೆ = { "ಗುರು", "ಗುರು" };

    private String[] ಸೌಂದರ = { "ಭಗಣ", "ಗುರು" };

    private String[] ಜನೋದಯ = { "ಜಗಣ", "ಗುರು" };

    private String[] ದೇವರಮ್ಯ = { "ರಗಣ", "ಗುರು" };

    private String[] ಕನ್ಯಾ = { "ಮಗಣ", "ಗುರು" };

    private String[] ಮೃಗನೇತ್ರ = { "ಸಗಣ", "ಗುರು" };

    private String[] ಸುರತರು = { "ನಗಣ", "ಲಘು" };

    private String[] ಕಾಂಚನಮಾಲೆ = { "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ತಿಲಕ = { "ತಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ನಂದಕ = { "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಶಿಖಾ = { "ಜಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಉದಾತ್ತ = { "ನಗಣ", "ಯಗಣ" };

    private String[] ಕುಮುದ = { "ಸಗಣ", "ಸಗಣ" };

    private String[] ತನುಮಧ್ಯ = { "ತಗಣ", "ಯಗಣ" };

    private String[] ಮುಕುಳ = { "ಮಗಣ", "ಸಗಣ" };

    private String[] ವಿಚಿತ್ರ = { "ಯಗಣ", "ಯಗಣ" };

    private String[] ಶಶಿಕಾಂತ = { "ಭಗಣ", "ಯಗಣ" };

    private String[] ಸುಲಲಿತ = { "ನಗಣ", "ಮಗಣ" };

    private String[] ಅಮಲ = { "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಕೋಮಲ = { "ಸಗಣ", "ತಗಣ", "ಗುರು" };

    private String[] ಚಿತ್ರ = { "ಮಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಜಗದ್ವಿಭೂತಿ = { "ರಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ವಿತಾನ = { "ನಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ವಿನಿಮ್ನ = { "ಭಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಸರಳ = { "ಸಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಚಿತ್ರಪದ = { "ಭಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಪ್ರಾಮಾಣಿಕ = { "ಜಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮಾನವಕ = { "ಭಗಣ", "ತಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ವಿದ್ಯುನ್ಮಾಲೆ = { "ಮಗಣ", "ಮಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಉತ್ಸುಕ = { "ಭಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ಉದಯ = {"ಭಗಣ", "ಜಗಣ", "ಸಗಣ"};

    private String[] ಭುಜಗಶಿಶುಸೃತ = { "ನಗಣ", "ನಗಣ", "ಮಗಣ" };

    private String[] ವನಜ = { "ರಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ವಿನುತ = { "ನಗಣ", "ನಗಣ", "ರಗಣ" };

    private String[] ಸೌಮ್ಯಾ = { "ಸಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ಹಲಾಯುಧ = { "ರಗಣ", "ನಗಣ", "ರಗಣ" };

    private String[] ಉದ್ಧತ = { "ಮಗಣ", "ಸಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಏಕರೂಪ = { "ಸಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಕಲಗೀತ = { "ಸಗಣ", "ತಗಣ", "ಯಗಣ", "ಗುರು" };

    private String[] ಕಲ್ಯಾಣ = { "ಮಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಚಿತ್ರಪದ_ಪಙ್ಕ್ತಿ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಪಣವಕ = { "ಮಗಣ", "ನಗಣ", "ಯಗಣ", "ಗುರು" };

    private String[] ಮಣಿರಂಗ = { "ರಗಣ", "ಸಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಮತ್ತ = { "ಮಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ವೀರವಿಲಸಿತ = { "ಭಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಅಚ್ಯುತ = { "ರಗಣ", "ಸಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಇಂದ್ರವಜ್ರಂ = { "ತಗಣ", "ತಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ತ್ರಿಸ್ಟುಪ_ಉದಾತ್ತ = { "ಸಗಣ", "ಭಗಣ", "ತಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಉಪೇಂದ್ರವಜ್ರಂ = { "ಜಗಣ", "ತಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಚಂದ್ರಿಕಾ = { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ದೋಧಕ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಭ್ರಮರವಿಲಸಿತ = { "ಮಗಣ", "ಭಗಣ", "ನಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮೋಟಕ = { "ತಗಣ", "ಜಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮೌಕ್ತಿಕದಂತಿ = { "ಸಗಣ", "ಸಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ರತಿಕ್ರೀಡಾ = { "ಭಗಣ", "ಭಗಣ", "ತಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ರಥೋದ್ಧತ = { "ರಗಣ", "ನಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಲಯಗ್ರಾಹಿ = { "ತಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಶಾಲಿನೀ = { "ಮಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಸಾಂದ್ರಪದ = { "ಭಗಣ", "ತಗಣ", "ನಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಸ್ವಾಗತ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಸೈನಿಕ = { "ರಗಣ", "ಜಗಣ", "ರಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಇಂದ್ರವಂಶ = { "ತಗಣ", "ತಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಉತ್ಸಾಹ = { "ನಗಣ", "ಯಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ಕಾಮದತ್ತಾ = { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಯಗಣ" };

    private String[] ಚಂದ್ರವರ್ತ್ಮ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಸಗಣ" };

    private String[] ಜಳೋದ್ಧತಗತ = { "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಸಗಣ" };

    private String[] ತೋಟಕ = { "ಸಗಣ", "ಸಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ದ್ರುತಪದ = { "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ಯಗಣ" };

    private String[] ದ್ರುತವಿಲಂಬಿತ = { "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ಪ್ರಮಿತಾಕ್ಷರ = { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ಪುಟ = { "ನಗಣ", "ನಗಣ", "ಮಗಣ", "ಯಗಣ" };

    private String[] ಬಾಣ = { "ಸಗಣ", "ಭಗಣ", "ರಗಣ", "ಯಗಣ" };

    private String[] ಭುಜಗೇಂದ್ರಭೂಷಣ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಸಗಣ" };

    private String[] ಭುಜಂಗಪ್ರಯಾತ = { "ಯಗಣ", "ಯಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ಮತ್ತಕೋಕಿಲ_ಜಗತಿ = { "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಮತ್ತಗಜ = { "ತಗಣ", "ನಗಣ", "ಸಗಣ", "ಸಗಣ" };

    private String[] ಮಲಯಾನಿಲ = { "ಸಗಣ", "ಸಗಣ", "ನಗಣ", "ಯಗಣ" };

    private String[] ಲಲಿತಪದ = { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ಯಗಣ" };

    private String[] ವಜ್ರಕಟಕ = { "ಸಗಣ", "ಯಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ವೈವಸ್ವದ = { "ಮಗಣ", "ಮಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ವಂಶಸ್ಥ = { "ಜಗಣ", "ತಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಸ್ರಗ್ವಿಣೀ = { "ರಗಣ", "ರಗಣ", "ರಗಣ", "ರಗಣ" };

    private String[] ಹಂಸಮತ್ತ = { "ಭಗಣ", "ಭಗಣ", "ರಗಣ", "ಯಗಣ" };

    private String[] ಅನಂಗಕ್ರಮ = { "ಸಗಣ", "ಜಗಣ", "ತಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಮಂಜುಭಾಷಿಣಿ = { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಕಲಕಂಠ = { "ಸಗಣ", "ಭಗಣ", "ನಗಣ", "ನಗಣ", "ಗುರು" };

    private String[] ಕೌಮುದಿ = { "ನಗಣ", "ತಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು" };

    private String[] ಚಟುಲ = { "ಭಗಣ", "ಯಗಣ", "ಜಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಚಂದ್ರಲೇಖಾ = { "ನಗಣ", "ಸಗಣ", "ರಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ನಿಃಕಲಂಕ = { "ಭಗಣ", "ನಗಣ", "ಯಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಪ್ರಭಾತಮಿಶ್ರ = { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಪ್ರಹರ್ಷಿಣಿ = { "ಮಗಣ", "ನಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಬಹಿರಂಗ = { "ಸಗಣ", "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಭುಜಂಗಪ್ರಯಾಗ = { "ನಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ರುಚಿರಾ = { "ಜಗಣ", "ಭಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಸೌಂದರ_ಅತಿಜಗತಿ = { "ಭಗಣ", "ತಗಣ", "ಜಗಣ", "ನಗಣ", "ಗುರು" };

    private String[] ಸೌಂದರ್ಯ = { "ಭಗಣ", "ಯಗಣ", "ಜಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಕಲಹಂಸ = { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಕುಸುಮಾಂಘ್ರೀಪ = { "ನಗಣ", "ಭಗಣ", "ರಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಪ್ರಹರಣಕಲಿತ = { "ನಗಣ", "ನಗಣ", "ಭಗಣ", "ನಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮಟ್ಟಬೃಂಗ = { "ಭಗಣ", "ಜಗಣ", "ತಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ರಜನಿಕರ = { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ವನಮಯೂರ = { "ಭಗಣ", "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ವನಲತ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ವಸಂತತಿಲಕ = { "ತಗಣ", "ಭಗಣ", "ಜಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಸುಂದರ = { "ಭಗಣ", "ಭಗಣ", "ರಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಋಷಭ = { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಸಗಣ", "ಯಗಣ" };

    private String[] ನವನಳಿನ = { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ಮಣಿಗುಣನಿಕರ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಸಗಣ" };

    private String[] ಮಣಿವಿಭೂಷಣ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ಮದನವತಿ = { "ನಗಣ", "ಸಗಣ", "ಜಗಣ", "ನಗಣ", "ಯಗಣ" };

    private String[] ಮಾಲಿನಿ = { "ನಗಣ", "ನಗಣ", "ಮಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ವಿಚಿತ್ರಲಲಿತ = { "ನಗಣ", "ಸಗಣ", "ನಗಣ", "ಭಗಣ", "ಯಗಣ" };

    private String[] ಸುಕೇಸರ = { "ಸಗಣ", "ಜಗಣ", "ಭಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಅಚಲಧೃತಿ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಲಘು" };

    private String[] ಜಲಧರಮಾಲಾ = { "ನಗಣ", "ಸಗಣ", "ಜಗಣ", "ನಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಪಂಚಚಾಮರ = { "ಜಗಣ", "ರಗಣ", "ಜಗಣ", "ರಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಪದ್ಮಮುಖಿ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಮನೋಜ್ಞೆ = { "ಜಗಣ", "ತಗಣ", "ಭಗಣ", "ಜಗಣ", "ತಗಣ", "ಗುರು" };

    private String[] ಮಂಗಳ = { "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಲಲಿತಪದ_ಅಷ್ಟಿ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ವಿಜಯಾನಂದ = { "ಯಗಣ", "ಮಗಣ", "ನಗಣ", "ಸಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಶೈಲಶಿಖಾ = { "ಭಗಣ", "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಕನಕಾಬ್ಜಿನಿ = { "ನಗಣ", "ಜಗಣ", "ಭಗಣ", "ಜಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಪೃಥ್ವೀ = { "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಯಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮತ್ತಕೋಕಿಲ = { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಜಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮಂದಾಕ್ರಾಂತ = { "ಮಗಣ", "ಭಗಣ", "ನಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಹರಿಣಪ್ಲುತ = { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಸಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಶಿಖರಿಣೀ = { "ಯಗಣ", "ಮಗಣ", "ನಗಣ", "ಸಗಣ", "ಭಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಹರಿಣೀ = { "ನಗಣ", "ಸಗಣ", "ಮಗಣ", "ರಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ವನಜದಳ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಅರವಿಂದ = { "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ಸಗಣ", "ತಗಣ", "ಯಗಣ" };

    private String[] ಕುಸುಮಿತಲತಾವೇಲ್ಲಿತ = { "ಮಗಣ", "ತಗಣ", "ನಗಣ", "ಯಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ಮಲ್ಲಿಕಾಮಾಲೆ = { "ರಗಣ", "ಸಗಣ", "ಜಗಣ", "ಜಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ಶಾರ್ದೂಲವಿಕ್ರೀಡಿತ = { "ಮಗಣ", "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು" };

    private String[] ಊರ್ಜಿತ = { "ರಗಣ", "ಸಗಣ", "ತಗಣ", "ತಗಣ", "ಜಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ತರಳ = { "ನಗಣ", "ಭಗಣ", "ರಗಣ", "ಸಗಣ", "ಜಗಣ", "ಜಗಣ", "ಗುರು" };

    private String[] ಮೇಘವಿಸ್ಫೂರ್ಜಿತ = { "ಯಗಣ", "ಮಗಣ", "ನಗಣ", "ಸಗಣ", "ರಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಮತ್ತೇಭವಿಕ್ರೀಡಿತ = { "ಸಗಣ", "ಭಗಣ", "ರಗಣ", "ನಗಣ", "ಮಗಣ", "ಯಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಉತ್ಪಲಮಾಲೆ = { "ಭಗಣ", "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಅನವದ್ಯ = { "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಮಗಣ", "ಸಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಉಜ್ವಲ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಮಗಣ", "ಸಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಛಂದೋವೃತ್ತ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಮಗಣ", "ಸಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ನಗರಂಜಿತ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಚಂಪಕಮಾಲೆ = { "ನಗಣ", "ಜಗಣ", "ಭಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಸ್ರಗ್ಧರಾ = { "ಮಗಣ", "ರಗಣ", "ಭಗಣ", "ನಗಣ", "ಯಗಣ", "ಯಗಣ", "ಯಗಣ" };

    private String[] ಚಂದ್ರಕಾಂತ = { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ" };

    private String[] ತರಂಗ = { "ರಗಣ", "ನಗಣ", "ರಗಣ", "ನಗಣ", "ರಗಣ", "ನಗಣ", "ರಗಣ" };

    private String[] ಲಲಿತಗತಿ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ಸಗಣ", "ತಗಣ", "ಮಗಣ" };

    private String[] ಮಹಾಸ್ರಗ್ಧರಾ = { "ಸಗಣ", "ತಗಣ", "ತಗಣ", "ನಗಣ", "ಸಗಣ", "ರಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಚೂತಕುಜ = { "ಸಗಣ", "ಮಗಣ", "ರಗಣ", "ಸಗಣ", "ಭಗಣ", "ರಗಣ", "ರಗಣ", "ಗುರು" };

    private String[] ಭದ್ರಕ = { "ಭಗಣ", "ರಗಣ", "ನಗಣ", "ರಗಣ", "ನಗಣ", "ರಗಣ", "ನಗಣ", "ಗುರು" };

    private String[] ವನಮಂಜರಿ = { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಮತ್ತಾಕ್ರೀಡೆ = { "ಮಗಣ", "ಮಗಣ", "ತಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಹಂಸಗತಿ = { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಅರ್ಕಮರೀಚಿ = { "ನಗಣ", "ಜಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಜಗಣ", "ರಗಣ" };

    private String[] ಲಲಿತ = { "ನಗಣ", "ನಗಣ", "ಭಗಣ", "ನಗಣ", "ಜಗಣ", "ನಗಣ", "ನಗಣ", "ಯಗಣ" };

    private String[] ಕ್ರೌಂಚಪದ = { "ಭಗಣ", "ಮಗಣ", "ಸಗಣ", "ಭಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಗುರು" };

    private String[] ತೋಟಕ_ಅಭಿಕೃತಿ = { "ನಗಣ", "ಜಗಣ", "ನಗಣ", "ಸಗಣ", "ನಗಣ", "ನಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ವಿದಳಿತಸರಸಿಜ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಗುರು" };

    private String[] ಹಂಸಪದ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" };

    private String[] ಭುಜಂಗವಿಜೃಂಭಿತ = { "ಮಗಣ", "ಮಗಣ", "ತಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಸಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ಮುನಿಮತ = { "ನಗಣ", "ಜಗಣ", "ನಗಣ", "ಸಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ವನಲತೆ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಗುರು", "ಗುರು" };

    private String[] ಶಂಭುನಟನ = { "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಭಗಣ", "ಲಘು", "ಗುರು" };

    private String[] ವೃತ್ತಲಲಿತ = { "ಭಗಣ", "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ಸಗಣ", "ನಗಣ", "ಭಗಣ", "ಯಗಣ" };

    private String[] ಕುಸುಮರಸ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಸಗಣ", "ಗುರು" };

    private String[] ಕುಸುಮಶರ = { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಭಗಣ", "ಯಗಣ" };

    /**
     * Ardhasama tables. Row 0 gives the pattern for paadas 0, 2, … and row 1 the pattern for
     * paadas 1, 3, …. "null" entries pad the shorter row so both rows have one length, which
     * AppendArdhaSamaAksharaGana and GetGanaSwaroopa rely on. In ವಿಯೋಗಿನೀ, row 0 covers 3 + 3 + 3
     * + 1 = 10 aksharas and row 1 covers 11. validatePaada strips the padding from its own copy
     * before matching.
     */
    private String[][] ವಿಯೋಗಿನೀ = { new String[] { "ಸಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು", "null" }, new String[] { "ಸಗಣ", "ಭಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" } };

    private String[][] ಮಾಲಭಾರಿಣೀ = { new String[] { "ಸಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" }, new String[] { "ಸಗಣ", "ಭಗಣ", "ರಗಣ", "ಯಗಣ", "null" } };

    private String[][] ಪುಷ್ಪಿತಾಗ್ರ = { new String[] { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಯಗಣ", "null" }, new String[] { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು" } };

    private String[][] ಸದಪರವಕ್ತ್ರ = { new String[] { "ನಗಣ", "ನಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" }, new String[] { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ರಗಣ", "null" } };

    private String[][] ನಾಗ = { new String[] { "ತಗಣ", "ಗುರು", "ಲಘು" }, new String[] { "ತಗಣ", "ಗುರು", "null" } };

    private String[][] ಅಚ್ಯುತಕ = { new String[] { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" }, new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು", "null" } };

    private String[][] ದಿವಿಜಕಲ್ಪಲತಾ = { new String[] { "ರಗಣ", "ನಗಣ", "ರಗಣ", "ಲಘು", "ಗುರು" }, new String[] { "ನಗಣ", "ಭಗಣ", "ಜಗಣ", "ರಗಣ", "null" } };

    private String[][] ರವಿಭ್ರಮ = { new String[] { "ನಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" }, new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ರಗಣ", "ಸಗಣ", "null", "null" } };

    private String[][] ಮಾಲಿನಿ_ = { new String[] { "ನಗಣ", "ನಗಣ", "ಮಗಣ", "ಯಗಣ", "ಯಗಣ", "null" }, new String[] { "ನಗಣ", "ಸಗಣ", "ತಗಣ", "ತಗಣ", "ಗುರು", "ಗುರು" } };

    private String[][] ವಿಪರೀತಾಖ್ಯಾನಕಿ = { new String[] { "ಜಗಣ", "ತಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" }, new String[] { "ತಗಣ", "ತಗಣ", "ಜಗಣ", "ಗುರು", "ಗುರು" } };

    /**
     * Vishama tables. There are four rows, one per paada position, and they repeat for paadas
     * beyond the fourth. Rows are padded with "null" to a common length, as in the ardhasama
     * tables. The ಉದ್ಗತಾ variants differ from each other only in row 2, and so do the ಉಪಸ್ಥಿತ
     * variants.
     */
    private String[][] ಉದ್ಗತಾ_ಉದ್ಗತಾ = { new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಲಘು", "null" }, new String[] { "ನಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು", "null" }, new String[] { "ಭಗಣ", "ನಗಣ", "ಜಗಣ", "ಲಘು", "ಗುರು" }, new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" } };

    private String[][] ಉದ್ಗತಾ_ಸೌರಭಕ = { new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಲಘು", "null" }, new String[] { "ನಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು", "null" }, new String[] { "ರಗಣ", "ನಗಣ", "ಭಗಣ", "ಗುರು", "null" }, new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" } };

    private String[][] ಉದ್ಗತಾ_ಲಲಿತ = { new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಲಘು", "null" }, new String[] { "ನಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು", "null" }, new String[] { "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ಸಗಣ", "null" }, new String[] { "ಸಗಣ", "ಜಗಣ", "ಸಗಣ", "ಜಗಣ", "ಗುರು" } };

    private String[][] ಉದ್ಗತಾ_ತ್ರಿಪದೋನ್ನತಿ = { new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" }, new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" }, new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಭಗಣ" }, new String[] { "ಭಗಣ", "ಭಗಣ", "ಭಗಣ", "ಗುರು" } };

    private String[][] ಉಪಸ್ಥಿತ_ಪ್ರಚೂಪಿತ = { new String[] { "ಮಗಣ", "ಸಗಣ", "ಜಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" }, new String[] { "ಸಗಣ", "ನಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು", "null" }, new String[] { "ನಗಣ", "ನಗಣ", "ಸಗಣ", "null", "null", "null" }, new String[] { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಯಗಣ", "null" } };

    private String[][] ಉಪಸ್ಥಿತ_ವರ್ಧಮಾನ = { new String[] { "ಮಗಣ", "ಸಗಣ", "ಜಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" }, new String[] { "ಸಗಣ", "ನಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು", "null" }, new String[] { "ನಗಣ", "ನಗಣ", "ಸಗಣ", "ನಗಣ", "ನಗಣ", "ಸಗಣ" }, new String[] { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಯಗಣ", "null" } };

    private String[][] ಉಪಸ್ಥಿತ_ಶುದ್ಧ_ವಿರಾಟ್_ಋಷಭ = { new String[] { "ಮಗಣ", "ಸಗಣ", "ಜಗಣ", "ಭಗಣ", "ಗುರು", "ಗುರು" }, new String[] { "ಸಗಣ", "ನಗಣ", "ಜಗಣ", "ರಗಣ", "ಗುರು", "null" }, new String[] { "ತಗಣ", "ಜಗಣ", "ರಗಣ", "null", "null", "null" }, new String[] { "ನಗಣ", "ನಗಣ", "ನಗಣ", "ಜಗಣ", "ಯಗಣ", "null" } };

    private String[][] ಪಥ್ಯಾವಕ್ತ್ರ_ಯವಿಪುಲ = { new String[] { "ಗುರು", "ತಗಣ", "ಯಗಣ", "ಲಘು" }, new String[] { "ಗುರು", "ಭಗಣ", "ಜಗಣ", "ಗುರು" }, new String[] { "ಗುರು", "ಭಗಣ", "ಯಗಣ", "ಲಘು" }, new String[] { "ಗುರು", "ಭಗಣ", "ಜಗಣ", "ಗುರು" } };

    private String[][] ಪಥ್ಯಾವಕ್ತ್ರ_ನವಿಪುಲ = { new String[] { "ಗುರು", "ಯಗಣ", "ನಗಣ", "ಗುರು" }, new String[] { "ಗುರು", "ಜಗಣ", "ಜಗಣ", "ಗುರು" }, new String[] { "ಗುರು", "ಯಗಣ", "ನಗಣ", "ಗುರು" }, new String[] { "ಗುರು", "ಜಗಣ", "ಜಗಣ", "ಗುರು" } };
    /**
     * Caller-supplied ardhasama or vishama rows. KanajadaAksharaGanaLakshana2D sets them and the
     * non-sama path of KanajadaAksharaGanaLakshana reads them. As in the built-in tables, every
     * row must be at least as long as row 0.
     */
    String[][] Ganagalu2D;
    String[][] niyama2D;
    String[][] yatiNiyama2D;

    /**
     * Caller-supplied sama pattern. KanajadaAksharaGanaLakshana1D sets it and the sama path of
     * KanajadaAksharaGanaLakshana reads it. Neither setter touches the other field, so a value
     * from an earlier call stays in place.
     */
    String[] Ganagalu1D;
    String[] niyama1D;
    String[] yatiNiyama1D;

    boolean switchDB = false;

    String hesaru = "";

    /**
     * Names the built-in vritta a padya follows and returns it with a class suffix, or returns
     * null. When every paada has the same akshara count, it tries the sama tables, then the
     * dandaka builder, then the shared prastara number. Otherwise it tries the ardhasama tables
     * and then the vishama tables. Each successful path stores the layout in AksharaGanaSwaroopa
     * and flags gana ends in Padya before returning.
     */
    public final String AksharaGanaLakshana(ArrayList<ArrayList<Akshara>> Padya)
    {
        String ellaMatregalu = "";
        ArrayList<String> MatraLakshana = new ArrayList<String>();

        int AksharaCount = 0;
        int CountPreviousPada = 0;
        boolean SamaVritta = true;

        for (ArrayList<Akshara> Paada : Padya)
        {
            ellaMatregalu = "";
            AksharaCount = Paada.size();
            for (Akshara akshara : Paada)
            {
                // An akshara whose matre is '\0' adds no mark and is taken off the count, so
                // AksharaCount equals the number of marks; an 11-akshara paada with one such entry
                // counts 10.
                if (akshara.getMatre() != '\0')
                {
                    ellaMatregalu += akshara.getMatre();
                }
                else
                {
                    AksharaCount -= 1;
                }
            }


            // A paada that counted zero leaves CountPreviousPada at 0, so the paada after it is
            // not compared with anything. After the loop, AksharaCount holds the last paada's
            // count, which is the count used below when all paadas agree.
            if (CountPreviousPada != 0)
            {
                if (AksharaCount != CountPreviousPada)
                    SamaVritta = false;
            }


            MatraLakshana.add(ellaMatregalu);
            CountPreviousPada = AksharaCount;
        }

        // Stored before any lookup, because every check below reads this field rather than Padya.
        PadyadaGanagalu = MatraLakshana;


        if (SamaVritta)
        {
            // LoadDictionaryVrutta must run first so that getVrittaGalu searches the patterns for
            // this count. The first pattern every paada satisfies wins in HashMap iteration order.
            // If two patterns fit the same paadas, which name is returned is not set by the table
            // order.
            LoadDictionaryVrutta(AksharaCount);
            String Vritta = getVrittaGalu();
            if (!Custom.IsNullOrEmpty(Vritta))
            {
                ArrayList<String> vruttaRoopa = new ArrayList<String>(Arrays.asList(DictVrittagalu.get(Vritta)));
                AppendAksharaGana(vruttaRoopa, Padya);
                return Vritta + " ವೃತ್ತ";
            }


            // Only counts divisible by three can form a dandaka of whole ganas. For example, 30
            // aksharas that don't match ವೃತ್ತಲಲಿತ give 10 ganas, which are tried as ನಗಣ, ನಗಣ and 8
            // ರಗಣ, named ಅರ್ಣ.
            if (AksharaCount % 3 == 0)
            {
                String Dandaka = DandakaGalu(AksharaCount);
                if (!Custom.IsNullOrEmpty(Dandaka))
                {
                    // DandakaGalu has just replaced DictVrittagalu with a one-entry map holding
                    // the pattern it built, so this lookup has to come after that call.
                    ArrayList<String> dandakaRoopa = new ArrayList<String>(Arrays.asList(DictVrittagalu.get(Dandaka)));
                    AppendAksharaGana(dandakaRoopa, Padya);
                    return Dandaka + " ದಂಡಕ";
                }
            }

            // Last sama fallback: the prastara order number shared by all paadas. If the paadas'
            // numbers differ, it is -1 and the padya gets no name here.
            long krama = ItareSamaVrittaGalu(AksharaCount);
            // Counts 1 and 3, and any count missing from listAksharaCount, are excluded because
            // binarySearch below would return a negative index. A single-paada padya never reaches
            // this point, since ItareSamaVrittaGalu returns -1 for it.
            if (krama != -1 && AksharaCount != 1 && AksharaCount != 3 && Arrays.binarySearch(listAksharaCount, AksharaCount) >= 0)
            {
                PrastaraPratyaya prastarapratyaya = new PrastaraPratyaya();
                // Only the first paada's string is broken into ganas, and that one breakdown is
                // used to flag every paada.
                String GanagaLu = prastarapratyaya.getGana(PadyadaGanagalu.get(0));
                AksharaGanaSwaroopa = GanagaLu;
                // gana names are separated by '|'
                String[] ItareVrutta = GanagaLu.split("\\|");
                ArrayList<String> ItareVruttaRoopa = new ArrayList<String>(Arrays.asList(ItareVrutta));
                AppendAksharaGana(ItareVruttaRoopa, Padya);
                // listAksharaCount and RenbenexList are parallel arrays, so the index of a count
                // names its renbenex. For 11 aksharas binarySearch gives 8, which selects
                // "ತ್ರಿಷ್ಟುಪ್".
                int index = Arrays.binarySearch(listAksharaCount, AksharaCount);
                String renbenexType = RenbenexList[index];

                // For 11-akshara paadas the text reads "ಛಂದಸ್ಸು : ತ್ರಿಷ್ಟುಪ್]\n[ವೃತ್ತ ಸಂಖ್ಯೆ :"
                // followed by the number. The bracket pair in the middle splits the result into
                // two lines.
                return "ಛಂದಸ್ಸು : " + renbenexType + "]\n" + "[ವೃತ್ತ ಸಂಖ್ಯೆ :" + String.valueOf(krama);
            }
        }
        else
        {
            // Ardhasama is tried before vishama, and both go through validateVishamaAksharaGana. A
            // padya that fits a two-row pattern is therefore reported as ardhasama even if a
            // four-row pattern would also fit.
            String ArdaSamaVritta = ArdhaSamaVrittaGalu();
            if (!Custom.IsNullOrEmpty(ArdaSamaVritta))
            {
                AppendArdhaSamaAksharaGana(DictArdaSamaVritta.get(ArdaSamaVritta), Padya);
                return ArdaSamaVritta + " ಅರ್ಧಸಮವೃತ್ತ";
            }

            String VishamaVritta = VishamaVrittaGalu();
            if (!Custom.IsNullOrEmpty(VishamaVritta))
            {
                AppendArdhaSamaAksharaGana(DictVishamaVritta.get(VishamaVritta), Padya);
                return VishamaVritta + " ವಿಷಮವೃತ್ತ";
            }
        }

        // Reached when no table, dandaka or prastara number fits. This includes a sama padya whose
        // count is 1 or 3, or is missing from listAksharaCount.
        return null;
    }

    /**
     * Checks whether a padya whose paadas are not all alike alternates between two prastara
     * patterns. Even paadas must share paada 0's order number, and odd paadas must share paada
     * 1's. The result names both patterns, through matchKramaSankye where a table entry fits or by
     * number otherwise. It returns null for a padya whose paadas are all alike, for a single
     * paada, for a mismatch, and for a count not in listAksharaCount.
     */
    public final String ValidateItareArdhaSamaGanaLakshana(ArrayList<ArrayList<Akshara>> Padya)
    {

        String renbenexType = "";
        String VrittaMadhari = null;
        String ellaMatregalu = "";
        String HaleyaMatregalu = "";
        ArrayList<String> MatraLakshana = new ArrayList<String>();

        ArrayList<ArrayList<String>> GanaSwaroopa = new ArrayList<ArrayList<String>>();

        int AksharaCount = 0;
        int i = 0;
        boolean SamaVritta = true;
        long krama = -1;
        long PreviousKramaEven = 0;
        long PreviousKramaOdd = 0;

        // Padya must hold at least one paada, since paada 0 is read here. A first paada with more
        // than 60 entries is rejected before any field is written.
        if (Padya.get(0).size() > 60)
        {
            return null;
        }

        for (ArrayList<Akshara> Paada : Padya)
        {
            ellaMatregalu = "";
            AksharaCount = Paada.size();
            for (Akshara akshara : Paada)
            {
                if (akshara.getMatre() != '\0')
                {
                    ellaMatregalu += akshara.getMatre();
                }
                else
                {
                    AksharaCount -= 1;
                }
            }

            if (i == 0)
            {
                HaleyaMatregalu = ellaMatregalu;
            }

            // Paada 0 seeds HaleyaMatregalu, so it matches itself. Each later paada is compared
            // with the paada just before it, not with paada 0, so a single differing neighbour
            // pair marks the padya as not sama. In A A B B, the pair A, B does it.
            if (!(ellaMatregalu.equals(HaleyaMatregalu)))
            {
                SamaVritta = false;
            }

            MatraLakshana.add(ellaMatregalu);
            HaleyaMatregalu = ellaMatregalu;
            i += 1;
        }

        PadyadaGanagalu = MatraLakshana;


        // A padya whose paadas are all alike is left to AksharaGanaLakshana. Only padyas with at
        // least two paadas and some difference go on.
        if (!SamaVritta && Padya.size() >= 2)
        {
            i = 0;
            PrastaraPratyaya prastarapratyaya = new PrastaraPratyaya();
            for (ArrayList<Akshara> Paada : Padya)
            {
                ellaMatregalu = "";
                AksharaCount = Paada.size();
                // krama is the prastara order number of this paada's matra string. It is the value
                // paadas of the same parity are compared on below.
                krama = prastarapratyaya.getKramaSankye(PadyadaGanagalu.get(i));
                // Paadas with no krama, or with 1 or 3 aksharas, skip the checks and add a null
                // entry to GanaSwaroopa.
                if (krama != -1 && AksharaCount != 1 && AksharaCount != 3)
                {
                    String GanagaLu = prastarapratyaya.getGana(PadyadaGanagalu.get(i));
                    // Overwritten for each paada that is checked, so afterwards it holds the last
                    // such paada's layout, not a combined one.
                    AksharaGanaSwaroopa = GanagaLu;
                    String[] PaadaMatreSwarropa = GanagaLu.split("\\|");

                    GanaSwaroopa.add(new ArrayList<String>(Arrays.asList(PaadaMatreSwarropa)));

                    int index = Arrays.binarySearch(listAksharaCount, AksharaCount);

                    if (index < 0)
                    {
                        return null;
                    }
                    else
                    {
                        renbenexType = RenbenexList[index];
                    }


                    // even paadas must repeat the first paada, odd ones the second
                    if (i % 2 == 0)
                    {
                        if (i == 0)
                        {
                            // matchKramaSankye reloads DictVrittagalu for this count and compares
                            // whole matra strings. A paada equal to a table entry is therefore
                            // reported by that entry's name instead of its number.
                            String VrittadaHesaru = matchKramaSankye(AksharaCount, PadyadaGanagalu.get(i));
                            if (VrittadaHesaru == null)
                                VrittadaHesaru = "ವೃತ್ತ ಸಂಖ್ಯೆ 1: " + String.valueOf(krama) + "        " + GanagaLu;
                            // Opens the result with the class and the first pattern. The text for
                            // paada 1 is appended in the odd branch, so the finished string
                            // describes both patterns.
                            VrittaMadhari = "ಅರ್ಧಸಮವೃತ್ತ]\n[ಛಂದಸ್ಸು : " + renbenexType + ",  " + VrittadaHesaru + "]\n";
                            PreviousKramaEven = krama;
                        }
                        else
                        {
                            // Paadas 2, 4, … must repeat paada 0's number, and paadas 3, 5, … must
                            // repeat paada 1's. For A B A C, paada 2 passes and paada 3 fails
                            // against paada 1, so null is returned before anything is flagged.
                            if (PreviousKramaEven != krama)
                            {
                                return null;
                            }
                        }
                    }
                    else
                    {
                        if (i == 1)
                        {
                            String VrittadaHesaru = matchKramaSankye(AksharaCount, PadyadaGanagalu.get(i));
                            if (VrittadaHesaru == null)
                                VrittadaHesaru = "ವೃತ್ತ ಸಂಖ್ಯೆ 2: " + String.valueOf(krama) + "        " + GanagaLu;
                            VrittaMadhari += "[ಛಂದಸ್ಸು : " + renbenexType + ",  " + VrittadaHesaru;
                            PreviousKramaOdd = krama;
                        }
                        else
                        {
                            if (PreviousKramaOdd != krama)
                            {
                                return null;
                            }
                        }
                    }
                }
                else
                {
                    GanaSwaroopa.add(null);
                }
                i += 1;
            }


            // Flagging starts only after every paada has passed. A padya that fails part-way
            // leaves its aksharas unflagged, although PadyadaGanagalu and AksharaGanaSwaroopa have
            // already changed.
            if (VrittaMadhari != null)
            {
                i = 0;
                for (ArrayList<Akshara> Paada : Padya)
                {
                    // GanaSwaroopa is indexed by paada position; skipped paadas hold null and are
                    // left unmarked.
                    if (GanaSwaroopa.get(i) != null)
                        AppendPaadaInAksharaGana(GanaSwaroopa.get(i), Paada);
                    i += 1;
                }
            }
            return VrittaMadhari;
        }
        else
            return null;



    }

    /**
     * Applies one sama pattern to every paada. The list must hold at least one entry, since each
     * paada starts by reading its first gana.
     */
    private void AppendAksharaGana(ArrayList<String> PaadaMatreSwarropa, ArrayList<ArrayList<Akshara>> Padya)
    {
        for (ArrayList<Akshara> Paada : Padya)
        {
            AppendPaadaInAksharaGana(PaadaMatreSwarropa, Paada);
        }
    }

    // Marks the last akshara of each gana; a gana spans three aksharas, laghu/guru one, half-consonants count extra.
    private void AppendPaadaInAksharaGana(ArrayList<String> PaadaMatreSwarropa, ArrayList<Akshara> Paada)
    {
        // When a gana closes before the paada's last akshara, the flag goes on the closing
        // akshara. If the next akshara is a half-consonant, the flag goes on that next akshara
        // instead. A gana that closes on the last akshara sets no flag.
        int sum = 0;
        int GanaSankye = 0;
        String Gana = "";
        int BekadaMatregalu = 3;
        sum = 0;
        GanaSankye = 0;
        BekadaMatregalu = 0;
        int AksharaCount = 0;
        int ArdhaVyanjanaMatregalu = 0;

        Gana = PaadaMatreSwarropa.get(GanaSankye);

        if (Gana.equals("ಲಘು") || Gana.equals("ಗುರು"))
        {
            BekadaMatregalu = 1;
        }
        else
        {
            BekadaMatregalu = 3;
        }


        // Take the pattern ಜಗಣ, ಗುರು over four plain aksharas. sum reaches 3 at index 2, which is
        // flagged. The ಗುರು then needs 1, reached at index 3, the last akshara, so nothing more is
        // flagged. A half-consonant inside the ಜಗಣ raises its target to 4 and moves its end to
        // index 3.
        for (int i = 0; i < Paada.size(); i++)
        {
            Akshara akshara = Paada.get(i);
            AksharaCount++;
            sum++;
            if (akshara.getIsArdhaVyanjana()) ArdhaVyanjanaMatregalu++;

            if (sum == BekadaMatregalu + ArdhaVyanjanaMatregalu)
            {
                if (AksharaCount < Paada.size())
                {
                    Akshara mundinaakshara = Paada.get(i + 1);
                    if (mundinaakshara.getIsArdhaVyanjana())
                    {
                        mundinaakshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                    }
                    else
                    {
                        akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                    }
                }

                GanaSankye++;
                sum = 0;

                // Past the last pattern entry, Gana keeps its final value, so any extra aksharas
                // are grouped by that entry's width.
                if (GanaSankye < PaadaMatreSwarropa.size())
                {
                    Gana = PaadaMatreSwarropa.get(GanaSankye);
                }


                if (Gana.equals("ಲಘು") || Gana.equals("ಗುರು"))
                {
                    BekadaMatregalu = 1;
                }
                else
                {
                    BekadaMatregalu = 3;
                }

                // Half-consonants are counted per gana, so the extra allowance starts again from
                // zero for the next one.
                ArdhaVyanjanaMatregalu = 0;
            }
        }
    }

    /**
     * Marks gana ends the way AppendPaadaInAksharaGana does, but takes paada n's ganas from row n
     * modulo the number of rows.
     */
    private void AppendArdhaSamaAksharaGana(String[][] PaadaMatreSwarropa, ArrayList<ArrayList<Akshara>> Padya)
    {
        int sum = 0;
        int GanaSankye = 0;
        int BekadaMatregalu = 3;
        int AksharaCount = 0;
        int PaadaCount = 0;
        int ArdhaVyanjanaMatregalu = 0;

        for (ArrayList<Akshara> Paada : Padya)
        {
            sum = 0;
            GanaSankye = 0;
            BekadaMatregalu = 0;
            AksharaCount = 0;
            ArdhaVyanjanaMatregalu = 0;

            // Rows are not stripped of "null" here, so a "null" entry is treated as a
            // three-akshara gana while flagging.
            String Gana = PaadaMatreSwarropa[PaadaCount][GanaSankye];

            for (int i = 0; i < Paada.size(); i++)
            {
                Akshara akshara = Paada.get(i);
                AksharaCount++;
                sum++;
                if (Gana.equals("ಲಘು") || Gana.equals("ಗುರು"))
                {
                    BekadaMatregalu = 1;
                }
                else
                {
                    BekadaMatregalu = 3;
                }

                if (akshara.getIsArdhaVyanjana()) ArdhaVyanjanaMatregalu++;
                if (sum == BekadaMatregalu + ArdhaVyanjanaMatregalu)
                {
                    if (AksharaCount < Paada.size())
                    {
                        Akshara mundinaakshara = Paada.get(i + 1);
                        if (mundinaakshara.getIsArdhaVyanjana())
                        {
                            mundinaakshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                        }
                        else
                        {
                            akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                        }
                    }

                    GanaSankye++;
                    sum = 0;

                    // The bound comes from row 0. Every row must be at least as long as row 0, or
                    // the read below fails with an index error. The built-in tables pad their rows
                    // to equal length.
                    if (GanaSankye < PaadaMatreSwarropa[0].length)
                    {
                        Gana = PaadaMatreSwarropa[PaadaCount][GanaSankye];
                    }
                    ArdhaVyanjanaMatregalu = 0;
                }
            }

            PaadaCount++;

            if (PaadaCount >= PaadaMatreSwarropa.length)
            {
                PaadaCount = 0;
            }
        }
    }

    /**
     * Builds a dandaka pattern of two ನಗಣ followed by enough ರಗಣ to fill the count. For example,
     * 27 aksharas give 9 ganas, 7 of them ರಗಣ, named ಚಂಡವೃಷ್ಟಿಪ್ರಪಾತ. ರಗಣ counts 7 to 16 have
     * names, counts below 7 give null, and all others fall to ಇತರೆ. Replaces DictVrittagalu with
     * a one-entry map and sets AksharaGanaSwaroopa on a match.
     */
    private String DandakaGalu(int AksharaCount)
    {
        ArrayList<String> GanaList = new ArrayList<String>();
        GanaList.add("ನಗಣ");
        GanaList.add("ನಗಣ");

        int RAganaCount = (AksharaCount / 3) - 2;

        // A count below 27 gives fewer than 7 ರಗಣ and returns null; for 24 aksharas, 24 / 3 - 2 =
        // 6. The 999 cap keeps the built list to at most 1000 ganas.
        if (RAganaCount < 7 || RAganaCount >= 999)
        {
            return null;
        }

        for (int i = 0; i < RAganaCount; i++)
        {
            GanaList.add("ರಗಣ");
        }

        String[] Dandaka = GanaList.toArray(new String[] {});


        // Only the name depends on the ರಗಣ count; the pattern shape is the same in every case.
        switch (RAganaCount)
        {
            case 7:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಚಂಡವೃಷ್ಟಿಪ್ರಪಾತ", Dandaka)));
                break;
            case 8:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅರ್ಣ", Dandaka)));
                break;
            case 9:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅರ್ಣವ", Dandaka)));
                break;
            case 10:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ವ್ಯಾಲ", Dandaka)));
                break;
            case 11:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಜೀಮೂತ", Dandaka)));
                break;
            case 12:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಲೀಲಾಕಾರ", Dandaka)));
                break;
            case 13:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಉದ್ದಾಮ", Dandaka)));
                break;
            case 14:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಶಂಖ", Dandaka)));
                break;
            case 15:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಸಮುದ್ರ", Dandaka)));
                break;
            case 16:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಭುಜಂಗ", Dandaka)));
                break;
            default:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಇತರೆ", Dandaka)));
                break;
        }
        boolean IsDandaka = false;

        // The map has just been given one entry, so this loop runs once: the built pattern is
        // checked against every paada, and its name is returned on a match.
        for (String DandakaVritta : DictVrittagalu.keySet())
        {
            String[] LakshanaDandaka = DictVrittagalu.get(DandakaVritta);
            ArrayList<String> GanaLakshanaDandaka = new ArrayList<String>(Arrays.asList(LakshanaDandaka));
            IsDandaka = validateAksharaGana(GanaLakshanaDandaka);
            if (IsDandaka)
            {
                AksharaGanaSwaroopa = String.join("|", DictVrittagalu.get(DandakaVritta));
                return DandakaVritta;
            }
        }

        return null;
    }

    /**
     * Replaces DictVrittagalu with the sama patterns for one akshara count. Counts 2 to 26, 30, 31
     * and 33 have tables. Any other count, 1 and 3 included, falls to the default and loads the
     * two-akshara ಅತ್ಯುಕ್ತೆ, so other lengths find no sama name there. Map.ofEntries throws on a
     * repeated key, so names must be unique within a case. They may repeat across cases, as ಲಲಿತಪದ
     * does for 12 and 16.
     */
    private void LoadDictionaryVrutta(int AksharaCount)
    {
        switch (AksharaCount)
        {
            case 2:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅತ್ಯುಕ್ತೆ", ಅತ್ಯುಕ್ತೆ)));
                break;
            case 4:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಸೌಂದರ", ಸೌಂದರ), entry("ಜನೋದಯ", ಜನೋದಯ), entry("ದೇವರಮ್ಯ", ದೇವರಮ್ಯ), entry("ಕನ್ಯಾ", ಕನ್ಯಾ), entry("ಮೃಗನೇತ್ರ", ಮೃಗನೇತ್ರ), entry("ಸುರತರು", ಸುರತರು)));
                break;
            case 5:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕಾಂಚನಮಾಲೆ", ಕಾಂಚನಮಾಲೆ), entry("ತಿಲಕ", ತಿಲಕ), entry("ನಂದಕ", ನಂದಕ), entry("ಶಿಖಾ", ಶಿಖಾ)));
                break;
            case 6:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಉದಾತ್ತ", ಉದಾತ್ತ), entry("ಕುಮುದ", ಕುಮುದ), entry("ತನುಮಧ್ಯ", ತನುಮಧ್ಯ), entry("ಮುಕುಳ", ಮುಕುಳ), entry("ವಿಚಿತ್ರ", ವಿಚಿತ್ರ), entry("ಶಶಿಕಾಂತ", ಶಶಿಕಾಂತ), entry("ಸುಲಲಿತ", ಸುಲಲಿತ)));
                break;
            case 7:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅಮಲ", ಅಮಲ), entry("ಕೋಮಲ", ಕೋಮಲ), entry("ಚಿತ್ರ", ಚಿತ್ರ), entry("ಜಗದ್ವಿಭೂತಿ", ಜಗದ್ವಿಭೂತಿ), entry("ವಿತಾನ", ವಿತಾನ), entry("ವಿನಿಮ್ನ", ವಿನಿಮ್ನ), entry("ಸರಳ", ಸರಳ)));
                break;
            case 8:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಚಿತ್ರಪದ", ಚಿತ್ರಪದ), entry("ಪ್ರಾಮಾಣಿಕ", ಪ್ರಾಮಾಣಿಕ), entry("ಮಾನವಕ", ಮಾನವಕ), entry("ವಿದ್ಯುನ್ಮಾಲೆ", ವಿದ್ಯುನ್ಮಾಲೆ)));
                break;
            case 9:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಉತ್ಸುಕ", ಉತ್ಸುಕ), entry("ಉದಯ", ಉದಯ), entry("ಭುಜಗಶಿಶುಸೃತ", ಭುಜಗಶಿಶುಸೃತ), entry("ವನಜ", ವನಜ), entry("ವಿನುತ", ವಿನುತ), entry("ಸೌಮ್ಯಾ", ಸೌಮ್ಯಾ), entry("ಹಲಾಯುಧ", ಹಲಾಯುಧ)));
                break;
            case 10:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಉದ್ಧತ", ಉದ್ಧತ), entry("ಏಕರೂಪ", ಏಕರೂಪ), entry("ಕಲಗೀತ", ಕಲಗೀತ), entry("ಕಲ್ಯಾಣ", ಕಲ್ಯಾಣ), entry("ಚಿತ್ರಪದ", ಚಿತ್ರಪದ_ಪಙ್ಕ್ತಿ), entry("ಪಣವಕ", ಪಣವಕ), entry("ಮಣಿರಂಗ", ಮಣಿರಂಗ), entry("ಮತ್ತ", ಮತ್ತ), entry("ವೀರವಿಲಸಿತ", ವೀರವಿಲಸಿತ)));
                break;
            case 11:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅಚ್ಯುತ", ಅಚ್ಯುತ), entry("ಇಂದ್ರವಜ್ರಂ", ಇಂದ್ರವಜ್ರಂ), entry("ತ್ರಿಸ್ಟುಪ_ಉದಾತ್ತ", ತ್ರಿಸ್ಟುಪ_ಉದಾತ್ತ), entry("ಉಪೇಂದ್ರವಜ್ರಂ", ಉಪೇಂದ್ರವಜ್ರಂ), entry("ಚಂದ್ರಿಕಾ", ಚಂದ್ರಿಕಾ), entry("ದೋಧಕ", ದೋಧಕ), entry("ಭ್ರಮರವಿಲಸಿತ", ಭ್ರಮರವಿಲಸಿತ), entry("ಮೋಟಕ", ಮೋಟಕ), entry("ಮೌಕ್ತಿಕದಂತಿ", ಮೌಕ್ತಿಕದಂತಿ), entry("ರತಿಕ್ರೀಡಾ", ರತಿಕ್ರೀಡಾ), entry("ರಥೋದ್ಧತ", ರಥೋದ್ಧತ), entry("ಲಯಗ್ರಾಹಿ", ಲಯಗ್ರಾಹಿ), entry("ಶಾಲಿನೀ", ಶಾಲಿನೀ), entry("ಸಾಂದ್ರಪದ", ಸಾಂದ್ರಪದ), entry("ಸ್ವಾಗತ", ಸ್ವಾಗತ), entry("ಸೈನಿಕ", ಸೈನಿಕ)));
                break;
            case 12:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಇಂದ್ರವಂಶ", ಇಂದ್ರವಂಶ), entry("ಉತ್ಸಾಹ", ಉತ್ಸಾಹ), entry("ಕಾಮದತ್ತಾ", ಕಾಮದತ್ತಾ), entry("ಚಂದ್ರವರ್ತ್ಮ", ಚಂದ್ರವರ್ತ್ಮ), entry("ಜಳೋದ್ಧತಗತ", ಜಳೋದ್ಧತಗತ), entry("ತೋಟಕ", ತೋಟಕ), entry("ದ್ರುತಪದ", ದ್ರುತಪದ), entry("ದ್ರುತವಿಲಂಬಿತ", ದ್ರುತವಿಲಂಬಿತ), entry("ಪ್ರಮಿತಾಕ್ಷರ", ಪ್ರಮಿತಾಕ್ಷರ), entry("ಪುಟ", ಪುಟ), entry("ಬಾಣ", ಬಾಣ), entry("ಭುಜಗೇಂದ್ರಭೂಷಣ", ಭುಜಗೇಂದ್ರಭೂಷಣ), entry("ಭುಜಂಗಪ್ರಯಾತ", ಭುಜಂಗಪ್ರಯಾತ), entry("ಮತ್ತಕೋಕಿಲ", ಮತ್ತಕೋಕಿಲ_ಜಗತಿ), entry("ಮತ್ತಗಜ", ಮತ್ತಗಜ), entry("ಮಲಯಾನಿಲ", ಮಲಯಾನಿಲ), entry("ಲಲಿತಪದ", ಲಲಿತಪದ), entry("ವಜ್ರಕಟಕ", ವಜ್ರಕಟಕ), entry("ವೈವಸ್ವದ", ವೈವಸ್ವದ), entry("ವಂಶಸ್ಥ", ವಂಶಸ್ಥ), entry("ಸ್ರಗ್ವಿಣೀ", ಸ್ರಗ್ವಿಣೀ), entry("ಹಂಸಮತ್ತ", ಹಂಸಮತ್ತ)));
                break;
            case 13:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅನಂಗಕ್ರಮ", ಅನಂಗಕ್ರಮ), entry("ಮಂಜುಭಾಷಿಣಿ", ಮಂಜುಭಾಷಿಣಿ), entry("ಕಲಕಂಠ", ಕಲಕಂಠ), entry("ಕೌಮುದಿ", ಕೌಮುದಿ), entry("ಚಟುಲ", ಚಟುಲ), entry("ಚಂದ್ರಲೇಖಾ", ಚಂದ್ರಲೇಖಾ), entry("ನಿಃಕಲಂಕ", ನಿಃಕಲಂಕ), entry("ಪ್ರಭಾತಮಿಶ್ರ", ಪ್ರಭಾತಮಿಶ್ರ), entry("ಪ್ರಹರ್ಷಿಣಿ", ಪ್ರಹರ್ಷಿಣಿ), entry("ಬಹಿರಂಗ", ಬಹಿರಂಗ), entry("ಭುಜಂಗಪ್ರಯಾಗ", ಭುಜಂಗಪ್ರಯಾಗ), entry("ರುಚಿರಾ", ರುಚಿರಾ), entry("ಸೌಂದರ", ಸೌಂದರ_ಅತಿಜಗತಿ), entry("ಸೌಂದರ್ಯ", ಸೌಂದರ್ಯ), entry("ಕಲಹಂಸ", ಕಲಹಂಸ)));
                break;
            case 14:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕುಸುಮಾಂಘ್ರೀಪ", ಕುಸುಮಾಂಘ್ರೀಪ), entry("ಪ್ರಹರಣಕಲಿತ", ಪ್ರಹರಣಕಲಿತ), entry("ಮಟ್ಟಬೃಂಗ", ಮಟ್ಟಬೃಂಗ), entry("ರಜನಿಕರ", ರಜನಿಕರ), entry("ವನಮಯೂರ", ವನಮಯೂರ), entry("ವನಲತ", ವನಲತ), entry("ವಸಂತತಿಲಕ", ವಸಂತತಿಲಕ), entry("ಸುಂದರ", ಸುಂದರ)));
                break;
            case 15:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಋಷಭ", ಋಷಭ), entry("ನವನಳಿನ", ನವನಳಿನ), entry("ಮಣಿಗುಣನಿಕರ", ಮಣಿಗುಣನಿಕರ), entry("ಮಣಿವಿಭೂಷಣ", ಮಣಿವಿಭೂಷಣ), entry("ಮದನವತಿ", ಮದನವತಿ), entry("ಮಾಲಿನಿ", ಮಾಲಿನಿ), entry("ವಿಚಿತ್ರಲಲಿತ", ವಿಚಿತ್ರಲಲಿತ), entry("ಸುಕೇಸರ", ಸುಕೇಸರ)));
                break;
            case 16:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅಚಲಧೃತಿ", ಅಚಲಧೃತಿ), entry("ಜಲಧರಮಾಲಾ", ಜಲಧರಮಾಲಾ), entry("ಪಂಚಚಾಮರ", ಪಂಚಚಾಮರ), entry("ಪದ್ಮಮುಖಿ", ಪದ್ಮಮುಖಿ), entry("ಮನೋಜ್ಞೆ", ಮನೋಜ್ಞೆ), entry("ಮಂಗಳ", ಮಂಗಳ), entry("ಲಲಿತಪದ", ಲಲಿತಪದ_ಅಷ್ಟಿ), entry("ವಿಜಯಾನಂದ", ವಿಜಯಾನಂದ), entry("ಶೈಲಶಿಖಾ", ಶೈಲಶಿಖಾ)));
                break;
            case 17:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕನಕಾಬ್ಜಿನಿ", ಕನಕಾಬ್ಜಿನಿ), entry("ಪೃಥ್ವೀ", ಪೃಥ್ವೀ), entry("ಮತ್ತಕೋಕಿಲ", ಮತ್ತಕೋಕಿಲ), entry("ಮಂದಾಕ್ರಾಂತ", ಮಂದಾಕ್ರಾಂತ), entry("ಹರಿಣಪ್ಲುತ", ಹರಿಣಪ್ಲುತ), entry("ಹರಿಣೀ", ಹರಿಣೀ), entry("ಶಿಖರಿಣೀ", ಶಿಖರಿಣೀ), entry("ವನಜದಳ", ವನಜದಳ)));
                break;
            case 18:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅರವಿಂದ", ಅರವಿಂದ), entry("ಕುಸುಮಿತಲತಾವೇಲ್ಲಿತ", ಕುಸುಮಿತಲತಾವೇಲ್ಲಿತ), entry("ಮಲ್ಲಿಕಾಮಾಲೆ", ಮಲ್ಲಿಕಾಮಾಲೆ)));
                break;
            case 19:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಶಾರ್ದೂಲವಿಕ್ರೀಡಿತ", ಶಾರ್ದೂಲವಿಕ್ರೀಡಿತ), entry("ಊರ್ಜಿತ", ಊರ್ಜಿತ), entry("ತರಳ", ತರಳ), entry("ಮೇಘವಿಸ್ಫೂರ್ಜಿತ", ಮೇಘವಿಸ್ಫೂರ್ಜಿತ)));
                break;
            case 20:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಮತ್ತೇಭವಿಕ್ರೀಡಿತ", ಮತ್ತೇಭವಿಕ್ರೀಡಿತ), entry("ಉತ್ಪಲಮಾಲೆ", ಉತ್ಪಲಮಾಲೆ), entry("ಅನವದ್ಯ", ಅನವದ್ಯ), entry("ಉಜ್ವಲ", ಉಜ್ವಲ), entry("ಛಂದೋವೃತ್ತ", ಛಂದೋವೃತ್ತ), entry("ನಗರಂಜಿತ", ನಗರಂಜಿತ)));
                break;
            case 21:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಚಂಪಕಮಾಲೆ", ಚಂಪಕಮಾಲೆ), entry("ಸ್ರಗ್ಧರಾ", ಸ್ರಗ್ಧರಾ), entry("ಚಂದ್ರಕಾಂತ", ಚಂದ್ರಕಾಂತ), entry("ತರಂಗ", ತರಂಗ), entry("ಲಲಿತಗತಿ", ಲಲಿತಗತಿ)));
                break;
            case 22:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಮಹಾಸ್ರಗ್ಧರಾ", ಮಹಾಸ್ರಗ್ಧರಾ), entry("ಚೂತಕುಜ", ಚೂತಕುಜ), entry("ಭದ್ರಕ", ಭದ್ರಕ), entry("ವನಮಂಜರಿ", ವನಮಂಜರಿ)));
                break;
            case 23:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಮತ್ತಾಕ್ರೀಡೆ", ಮತ್ತಾಕ್ರೀಡೆ), entry("ಹಂಸಗತಿ", ಹಂಸಗತಿ)));
                break;
            case 24:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅರ್ಕಮರೀಚಿ", ಅರ್ಕಮರೀಚಿ), entry("ಲಲಿತ", ಲಲಿತ)));
                break;
            case 25:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕ್ರೌಂಚಪದ", ಕ್ರೌಂಚಪದ), entry("ತೋಟಕ", ತೋಟಕ_ಅಭಿಕೃತಿ), entry("ವಿದಳಿತಸರಸಿಜ", ವಿದಳಿತಸರಸಿಜ), entry("ಹಂಸಪದ", ಹಂಸಪದ)));
                break;
            case 26:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಭುಜಂಗವಿಜೃಂಭಿತ", ಭುಜಂಗವಿಜೃಂಭಿತ), entry("ಮುನಿಮತ", ಮುನಿಮತ), entry("ವನಲತೆ", ವನಲತೆ), entry("ಶಂಭುನಟನ", ಶಂಭುನಟನ)));
                break;
            case 30:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ವೃತ್ತಲಲಿತ", ವೃತ್ತಲಲಿತ)));
                break;
            case 31:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕುಸುಮರಸ", ಕುಸುಮರಸ)));
                break;
            case 33:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಕುಸುಮಶರ", ಕುಸುಮಶರ)));
                break;
            default:
                DictVrittagalu = new HashMap<String, String[]>(Map.ofEntries(entry("ಅತ್ಯುಕ್ತೆ", ಅತ್ಯುಕ್ತೆ)));
                break;
        }
    }

    /**
     * Returns the first name in DictVrittagalu whose pattern every paada satisfies, and stores
     * that pattern joined by '|'. It returns null when none fits. With an empty PadyadaGanagalu,
     * the first pattern tried is accepted, because validateAksharaGana returns true when there are
     * no paadas.
     */
    private String getVrittaGalu()
    {
        boolean IsVritta = false;
        for (String Vritta : DictVrittagalu.keySet())
        {
            // A fresh list per pattern, because validatePaada removes "null" entries from the list
            // it receives, and the table arrays must not change.
            ArrayList<String> Ganaswaroopagalu = new ArrayList<String>(Arrays.asList(DictVrittagalu.get(Vritta)));
            IsVritta = validateAksharaGana(Ganaswaroopagalu);
            if (IsVritta)
            {
                AksharaGanaSwaroopa = String.join("|", DictVrittagalu.get(Vritta));

                return Vritta;
            }
        }
        return null;
    }

    /**
     * Returns the prastara order number for one matra string directly from
     * PrastaraPratyaya.getKramaSankye, with no check of its own.
     */
    private long ItareArdhaSamaVrittaGalu(String Matresaalu)
    {
        long krama = -1;
        PrastaraPratyaya prastarapratyaya = new PrastaraPratyaya();
        krama = prastarapratyaya.getKramaSankye(Matresaalu);
        return krama;
    }

    /**
     * Computes each paada's prastara number and stops at the first one that differs from the paada
     * before it. For numbers 5, 5, 5 the result is 5; for 5, 5, 7 it is -1. The AksharaCount
     * argument does not enter the result.
     */
    private long ItareSamaVrittaGalu(int AksharaCount)
    {
        boolean IsVritta = false;
        int i = 0;
        long previousKrama = 0;

        long krama = 0;
        PrastaraPratyaya prastarapratyaya = new PrastaraPratyaya();
        for (String Matresaalu : PadyadaGanagalu)
        {
            krama = prastarapratyaya.getKramaSankye(Matresaalu);
            if (i > 0)
            {
                if (previousKrama != krama)
                {
                    IsVritta = false;
                    break;
                }
                else
                    IsVritta = true;
            }
            previousKrama = krama;
            i++;
        }
        if (IsVritta)
            return krama;
        else
            return -1;

    }

    /**
     * Looks up a whole paada by its matra string instead of gana by gana. Spaces are removed and
     * the tables for AksharaCount are loaded, which replaces DictVrittagalu. Each pattern is then
     * expanded through AksharaGanaDict into marks and compared for equality. It returns the first
     * equal pattern's name, or null.
     */
    public final String matchKramaSankye(int AksharaCount, String Pratyeya)
    {
        Pratyeya = Pratyeya.replace(" ", "");
        LoadDictionaryVrutta(AksharaCount);
        String VrittadaVidha;
        String Matregalu;

        for (String Vritta : DictVrittagalu.keySet())
        {
            VrittadaVidha = Vritta + " ವೃತ್ತ";
            Matregalu = "";

            // For ಇಂದ್ರವಜ್ರಂ the expansion is "__∪" + "__∪" + "∪_∪" + "_" + "_": eleven marks that
            // must equal the paada string exactly.
            for (String Gana : DictVrittagalu.get(Vritta))
            {
                Matregalu += AksharaGanaDict.get(Gana);
            }

            if (Pratyeya.equals(Matregalu))
            {
                return Vritta;
            }
        }
        return null;
    }

    /**
     * Formats table rows for AksharaGanaSwaroopa: each entry that isn't "null" is followed by '|',
     * and every row ends with a newline. ನಾಗ gives "ತಗಣ|ಗುರು|ಲಘು|\nತಗಣ|ಗುರು|\n". Every row is read
     * up to row 0's length.
     */
    private String GetGanaSwaroopa(String[][] GanaLakshana)
    {
        String GanaSwaroopa = "";
        for (String[] element : GanaLakshana)
        {
            for (int j = 0; j < GanaLakshana[0].length; j++)
            {
                if (!element[j].equals("null"))
                {
                    GanaSwaroopa += element[j] + "|";
                }
            }

            GanaSwaroopa += "\n";
        }

        return GanaSwaroopa;
    }

    /**
     * Returns true when every paada in PadyadaGanagalu fits the one pattern, stopping at the first
     * failure; with no paadas it returns true. The same list goes to every validatePaada call, so
     * its "null" entries are gone after the first call.
     */
    private boolean validateAksharaGana(ArrayList<String> Ganaswaroopagalu)
    {
        boolean IsVritta = true;
        for (String Matresaalu : PadyadaGanagalu)
        {
            IsVritta = validatePaada(Matresaalu, Ganaswaroopagalu);

            if (!IsVritta)
            {
                break;
            }
        }
        return IsVritta;
    }

    /**
     * Walks the matra string one mark at a time and closes a gana at every third mark. Near the
     * end of the paada, it also closes single-mark ಲಘು or ಗುರು entries and two-mark closing forms
     * from getKoneyaGana. A closed gana whose marks differ from AksharaGanaDict fails the paada,
     * and the pattern must be used up exactly unless a "?" is pending. The list passed in is
     * changed: its "null" entries are removed.
     */
    private boolean validatePaada(String Matresaalu, ArrayList<String> Ganaswaroopagalu)
    {
        boolean isPaadaValidated = true;
        String matraKrama = "";
        // OttuAksharagalu counts marks without spaces, while charAt below indexes the string as
        // given. Matresaalu is therefore expected to hold no spaces.
        int OttuAksharagalu = Matresaalu.replace(" ", "").length();
        int uLidaAksharagalu = OttuAksharagalu;
        int aksharaCount = 0;

        int GanaCount = 0;
        int GanadaAksharaCount = 0;
        String Matregalu = "";
        String Gana = "";

        ArrayList<String> koneyaGana = getKoneyaGana();

        // drop the "null" padding entries
        while (Ganaswaroopagalu.remove("null")) ;
        // uLidaGanagalu counts pattern entries still to match. The end branches use it to tell the
        // final entry from the one before it.
        int uLidaGanagalu = Ganaswaroopagalu.size();

        // Trace for ಪ್ರಾಮಾಣಿಕ, ಜಗಣ ರಗಣ ಲಘು ಗುರು, over 8 marks. Marks 3 and 6 close the two ganas.
        // At mark 7 two marks remain, so the end branch checks it alone against ಲಘು, and then mark
        // 8 against ಗುರು. GanaCount ends at 4, the full pattern.
        while (uLidaAksharagalu > 0)
        {
            matraKrama += Matresaalu.charAt(aksharaCount);
            aksharaCount++;

            GanadaAksharaCount++;

            // Every third mark closes whichever entry is next. A pattern must therefore keep its
            // three-mark ganas ahead of any ಲಘು, ಗುರು or closing form; a single-mark entry reached
            // here is compared with three marks and fails.
            if (aksharaCount % 3 == 0)
            {
                Gana = Ganaswaroopagalu.get(GanaCount);
                // A "?" leaves GanaCount and the collected marks where they are, so every later
                // test reads the same "?" and compares nothing. From that point on, the rest of
                // the paada is accepted.
                if (!Gana.equals("?"))
                {
                    Matregalu = AksharaGanaDict.get(Gana);
                    if (!matraKrama.equals(Matregalu))
                    {
                        isPaadaValidated = false;
                        break;
                    }
                    matraKrama = "";
                    GanaCount++;
                    uLidaGanagalu -= 1;
                    GanadaAksharaCount = 0;
                }

            }
            else
            {
                // at most three aksharas left: match the closing gana
                if (uLidaAksharagalu + GanadaAksharaCount <= 3)
                {
                    // a paada longer than the pattern has no gana left to match
                    if (GanaCount >= Ganaswaroopagalu.size())
                    {
                        isPaadaValidated = false;
                        break;
                    }
                    Gana = Ganaswaroopagalu.get(GanaCount);

                    // A two-mark closing form is checked only on the paada's last mark, once two
                    // marks have gathered and one entry remains. For a 14-mark paada ending in
                    // ಲಘುಗುರು, marks 13 and 14 are compared with its two marks together.
                    if (uLidaGanagalu == 1 && OttuAksharagalu == aksharaCount && GanadaAksharaCount == 2)
                    {
                        if (!Gana.equals("?"))
                        {
                            if (koneyaGana.contains(Gana))
                            {
                                Matregalu = AksharaGanaDict.get(Gana);

                                if (!matraKrama.equals(Matregalu))
                                {
                                    isPaadaValidated = false;
                                    break;
                                }

                                GanaCount++;

                                matraKrama = "";
                                uLidaGanagalu -= 1;
                                GanadaAksharaCount = 0;
                            }
                            else
                            {
                                // On the last mark with two marks gathered, only a closing form
                                // from getKoneyaGana can match; any other entry fails the paada.
                                isPaadaValidated = false;
                                break;
                            }
                        }
                    }
                    else if (!koneyaGana.contains(Gana) && uLidaGanagalu <= 2 && OttuAksharagalu - aksharaCount <= 1 && uLidaAksharagalu <= 2)
                    {
                        // Within the last two marks and with at most two entries left, only a
                        // single ಲಘು or ಗುರು may close here. Any other entry fails, for example a
                        // three-mark gana that a 10-mark paada meets as its fourth entry.
                        if (!Gana.equals("?"))
                        {
                            if (Gana.equals("ಲಘು") || Gana.equals("ಗುರು"))
                            {
                                Matregalu = AksharaGanaDict.get(Gana);
                                if (matraKrama.equals(Matregalu))
                                {
                                    GanaCount++;
                                    matraKrama = "";
                                    uLidaGanagalu -= 1;
                                    GanadaAksharaCount = 0;
                                }
                                else
                                {
                                    isPaadaValidated = false;
                                    break;
                                }

                            }
                            else
                            {
                                isPaadaValidated = false;
                                break;
                            }
                        }
                    }
                }
            }

            uLidaAksharagalu -= 1;
        }

        // Ganas left unmatched mean the paada is shorter than the pattern; a pending "?" accepts
        // the rest.
        if (isPaadaValidated && GanaCount < Ganaswaroopagalu.size() && !Ganaswaroopagalu.get(GanaCount).equals("?"))
        {
            isPaadaValidated = false;
        }

        return isPaadaValidated;
    }

    /**
     * Names of the two-mark closing forms. validatePaada accepts only these on a two-mark final
     * group and keeps them out of the single-mark branch. A new list is built on every call.
     */
    private ArrayList<String> getKoneyaGana()
    {
        String[] endArray = { "ಲಘುಗುರು", "ಗುರುಲಘು", "ಸರ್ವಗುರು", "ಸರ್ವಲಘು", "ಗುರುಗುರು", "ಲಘುಲಘು" };
        return new ArrayList<String>(Arrays.asList(endArray));
    }

    /**
     * Tries each four-row vishama pattern against the paadas, row by row, and stores the matching
     * layout in GetGanaSwaroopa's row format.
     */
    private String VishamaVrittaGalu()
    {
        boolean IsVritta = false;
        // Rebuilt on every call. As a HashMap, it tries the patterns in no fixed order, and the
        // first one that fits is stored. AksharaGanaLakshana fetches the rows again from this map
        // by the returned name.
        DictVishamaVritta = new HashMap<String, String[][]>(Map.ofEntries(entry("ಉದ್ಗತಾ", ಉದ್ಗತಾ_ಉದ್ಗತಾ),
        entry("ಉದ್ಗತಾ: ಸೌರಭಕ", ಉದ್ಗತಾ_ಸೌರಭಕ), entry("ಉದ್ಗತಾ: ಲಲಿತ", ಉದ್ಗತಾ_ಲಲಿತ), entry("ಉದ್ಗತಾ: ತ್ರಿಪದೋನ್ನತಿ", ಉದ್ಗತಾ_ತ್ರಿಪದೋನ್ನತಿ), entry("ಉಪಸ್ಥಿತ: ಪ್ರಚೂಪಿತ", ಉಪಸ್ಥಿತ_ಪ್ರಚೂಪಿತ), entry("ಉಪಸ್ಥಿತ: ವರ್ಧಮಾನ", ಉಪಸ್ಥಿತ_ವರ್ಧಮಾನ), entry("ಉಪಸ್ಥಿತ: ಶುದ್ಧ ವಿರಾಟ್ ಋಷಭ", ಉಪಸ್ಥಿತ_ಶುದ್ಧ_ವಿರಾಟ್_ಋಷಭ), entry("ಪಥ್ಯಾವಕ್ತ್ರ (ಯವಿಪುಲ)", ಪಥ್ಯಾವಕ್ತ್ರ_ಯವಿಪುಲ), entry("ಪಥ್ಯಾವಕ್ತ್ರ (ನವಿಪುಲ)", ಪಥ್ಯಾವಕ್ತ್ರ_ನವಿಪುಲ)));

        for (String Vritta : DictVishamaVritta.keySet())
        {
            String[][] VishamaVrittaGanaRoopa = DictVishamaVritta.get(Vritta);
            IsVritta = validateVishamaAksharaGana(VishamaVrittaGanaRoopa);
            if (IsVritta)
            {
                AksharaGanaSwaroopa = GetGanaSwaroopa(DictVishamaVritta.get(Vritta));
                return Vritta;
            }
        }
        return null;
    }

    private boolean validateVishamaAksharaGana(String[][] VishamaVrittaGanaRoopa)
    {
        boolean IsVritta = true;
        int paadaCount = 0;
        int maxSwaroopaCount = VishamaVrittaGanaRoopa.length;
        String Matresaalu;
        ArrayList<String> Ganaswaroopagalu;

        // a padya with fewer paadas than the pattern has rows cannot fit it
        if (PadyadaGanagalu.size() < maxSwaroopaCount)
        {
            return false;
        }
        for (int i = 0; i < PadyadaGanagalu.size(); i++)
        {
            // Every paada is checked, taking the pattern's rows in turn: with a two-row ardhasama
            // pattern, paadas alternate between rows 0 and 1.
            Matresaalu = PadyadaGanagalu.get(i);
            // A new list per paada, because validatePaada strips "null" from what it is given; the
            // fixed-size Arrays.asList view would throw when a "null" entry is removed.
            Ganaswaroopagalu = new ArrayList<String>(Arrays.asList(VishamaVrittaGanaRoopa[paadaCount]));
            IsVritta = validatePaada(Matresaalu, Ganaswaroopagalu);

            if (!IsVritta)
            {
                break;
            }
            paadaCount++;
            if (paadaCount >= maxSwaroopaCount)
            {
                paadaCount = 0;
            }
        }
        return IsVritta;
    }

    /**
     * Tries each two-row pattern against the paadas, alternating between its rows.
     * On a match, AksharaGanaSwaroopa is set in GetGanaSwaroopa's row format.
     */
    private String ArdhaSamaVrittaGalu()
    {
        boolean IsVritta = false;

        // Rebuilt on every call. Each pattern goes through validateVishamaAksharaGana, which
        // repeats the two rows over all paadas, so a three-paada padya uses rows 0, 1 and 0.
        DictArdaSamaVritta = new HashMap<String, String[][]>(Map.ofEntries(entry("ವಿಯೋಗಿನೀ", ವಿಯೋಗಿನೀ), entry("ಮಾಲಭಾರಿಣೀ", ಮಾಲಭಾರಿಣೀ), entry("ಸದಪರವಕ್ತ್ರ", ಸದಪರವಕ್ತ್ರ), entry("ಪುಷ್ಪಿತಾಗ್ರ", ಪುಷ್ಪಿತಾಗ್ರ), entry("ನಾಗ", ನಾಗ), entry("ಅಚ್ಯುತಕ", ಅಚ್ಯುತಕ), entry("ದಿವಿಜಕಲ್ಪಲತಾ", ದಿವಿಜಕಲ್ಪಲತಾ), entry("ರವಿಭ್ರಮ", ರವಿಭ್ರಮ), entry("ಮಾಲಿನಿ", ಮಾಲಿನಿ_), entry("ವಿಪರೀತಾಖ್ಯಾನಕಿ", ವಿಪರೀತಾಖ್ಯಾನಕಿ)));

        for (String Vritta : DictArdaSamaVritta.keySet())
        {
            String[][] ArdhaSamaVrittaMatregalu = DictArdaSamaVritta.get(Vritta);
            IsVritta = validateVishamaAksharaGana(ArdhaSamaVrittaMatregalu);
            if (IsVritta)
            {
                AksharaGanaSwaroopa = GetGanaSwaroopa(DictArdaSamaVritta.get(Vritta));
                return Vritta;
            }
        }
        return null;
    }

    /**
     * Entry point for a caller-supplied sama pattern. It stores Ganagalu1D and the name, then runs
     * KanajadaAksharaGanaLakshana, which reads the pattern from the field. Ganagalu2D keeps
     * whatever an earlier call left in it.
     */
    public final String KanajadaAksharaGanaLakshana1D(ArrayList<ArrayList<Akshara>> Padya, String hesaru, String[] Ganagalu1D)
    {
        switchDB = true;
        this.Ganagalu1D = Ganagalu1D;
        this.hesaru = hesaru;

        hesaru = KanajadaAksharaGanaLakshana(Padya, hesaru);

        return hesaru;
    }

    /**
     * Like the 1D entry, but stores rows for the ardhasama and vishama paths and leaves Ganagalu1D
     * as it was.
     */
    public final String KanajadaAksharaGanaLakshana2D(ArrayList<ArrayList<Akshara>> Padya, String hesaru, String[][] Ganagalu2D)
    {
        switchDB = true;
        this.Ganagalu2D = Ganagalu2D;

        this.hesaru = hesaru;

        hesaru = KanajadaAksharaGanaLakshana(Padya, hesaru);

        return hesaru;
    }

    /**
     * Checks a padya against the caller-supplied pattern instead of the built-in tables. A sama
     * padya is tested against Ganagalu1D and then as a dandaka; any other padya is tested against
     * Ganagalu2D. A sama match returns Vruttadahesaru unchanged, while dandaka, ardhasama and
     * vishama matches return a name with a class suffix. There is no prastara-number fallback, so
     * null means nothing fitted.
     */
    public final String KanajadaAksharaGanaLakshana(ArrayList<ArrayList<Akshara>> Padya, String Vruttadahesaru)
    {
        String ellaMatregalu = "";
        ArrayList<String> MatraLakshana = new ArrayList<String>();

        int AksharaCount = 0;
        int CountPreviousPada = 0;
        boolean SamaVritta = true;


        for (ArrayList<Akshara> Paada : Padya)
        {
            ellaMatregalu = "";
            AksharaCount = Paada.size();
            for (Akshara akshara : Paada)
            {
                if (akshara.getMatre() != '\0')
                {
                    ellaMatregalu += akshara.getMatre();
                }
                else
                {
                    AksharaCount -= 1;
                }
            }


            if (CountPreviousPada != 0)
            {
                if (AksharaCount != CountPreviousPada)
                    SamaVritta = false;
            }


            MatraLakshana.add(ellaMatregalu);
            CountPreviousPada = AksharaCount;
        }


        // Besides equal counts, sama here also needs paada 1 to equal paada 2, paada 3 to equal
        // paada 4, and so on, as matra strings. For four paadas, only paadas 1 and 2 are compared,
        // because k stops at 2.
        for (int k = 0; k < MatraLakshana.size(); k += 2)
        {
            if (k > 0)
            {
                if (!(MatraLakshana.get(k - 1).equals(MatraLakshana.get(k))))
                {
                    SamaVritta = false;
                    break;
                }
            }
        }

        PadyadaGanagalu = MatraLakshana;


        if (SamaVritta)
        {


            // Ganagalu1D must be set, since Arrays.asList rejects a null array. validatePaada
            // strips "null" from this same list, so AppendAksharaGana and the stored layout see
            // the pattern without padding.
            ArrayList<String> GanaSwaroopa = new ArrayList<String>(Arrays.asList(Ganagalu1D));
            String Vritta = KanajadaVrittaGalu(Vruttadahesaru, GanaSwaroopa);
            if (!Custom.IsNullOrEmpty(Vritta))
            {
                AppendAksharaGana(GanaSwaroopa, Padya);
                // Returns the caller's name as given, without the " ವೃತ್ತ" suffix that
                // AksharaGanaLakshana adds.
                return Vruttadahesaru;
            }


            if (AksharaCount % 3 == 0)
            {
                // A sama padya that fails the supplied pattern can still be named by the built
                // dandaka. The call replaces DictVrittagalu, which the lookup just below reads.
                String Dandaka = DandakaGalu(AksharaCount);
                if (!Custom.IsNullOrEmpty(Dandaka))
                {
                    ArrayList<String> dandakaRoopa = new ArrayList<String>(Arrays.asList(DictVrittagalu.get(Dandaka)));
                    AppendAksharaGana(dandakaRoopa, Padya);
                    return Dandaka + " ದಂಡಕ";
                }
            }
        }
        else
        {
            String[][] GanaSwaroopa = Ganagalu2D;
            // Ganagalu2D must be set here. The row count picks the class: a row count equal to
            // half the paada count, by integer division, means ardhasama, so 4 or 5 paadas with 2
            // rows go that way. 4 paadas with 4 rows go to the vishama check. Both classes use the
            // same row-cycling check.
            if (GanaSwaroopa.length == Padya.size() / 2)
            {
                // The supplied rows are checked and named, as on the sama and vishama paths.
                String ArdaSamaVritta = KanajadaArdhaSamaVrittaGalu(Vruttadahesaru, GanaSwaroopa);
                if (!Custom.IsNullOrEmpty(ArdaSamaVritta))
                {
                    AppendArdhaSamaAksharaGana(GanaSwaroopa, Padya);
                    return ArdaSamaVritta + " ಅರ್ಧಸಮವೃತ್ತ";
                }
            }
            else
            {
                String VishamaVritta = KanajadaVishamaVrittaGalu(Vruttadahesaru, GanaSwaroopa);
                if (!Custom.IsNullOrEmpty(VishamaVritta))
                {
                    AppendArdhaSamaAksharaGana(GanaSwaroopa, Padya);
                    return VishamaVritta + " ವಿಷಮವೃತ್ತ";
                }
            }
        }

        return null;
    }

    /**
     * Checks every paada against the single supplied pattern. On success it stores the pattern
     * joined by '|' and returns the supplied name; otherwise it returns null.
     */
    private String KanajadaVrittaGalu(String VrittadaVidha, ArrayList<String> GanaSwaroopa)
    {
        boolean IsVritta = false;

        IsVritta = validateAksharaGana(GanaSwaroopa);

        if (IsVritta)
        {
            AksharaGanaSwaroopa = String.join("|", GanaSwaroopa);
            return VrittadaVidha;
        }


        return null;
    }

    /**
     * Repeats the supplied rows over the paadas through validateVishamaAksharaGana and needs at
     * least as many paadas as rows. On success it stores the rows in GetGanaSwaroopa's row format.
     */
    private String KanajadaArdhaSamaVrittaGalu(String VrittadaVidha, String[][] GanaSwaroopa)
    {
        boolean IsVritta = false;
        IsVritta = validateVishamaAksharaGana(GanaSwaroopa);

        if (IsVritta)
        {
            AksharaGanaSwaroopa = GetGanaSwaroopa(GanaSwaroopa);

            return VrittadaVidha;
        }

        return null;
    }

    /**
     * Performs the same check and storage as KanajadaArdhaSamaVrittaGalu; the two differ only in
     * which branch of KanajadaAksharaGanaLakshana calls them.
     */
    private String KanajadaVishamaVrittaGalu(String VrittadaVidha, String[][] GanaSwaroopa)
    {
        boolean IsVritta = false;
        IsVritta = validateVishamaAksharaGana(GanaSwaroopa);

        if (IsVritta)
        {
            AksharaGanaSwaroopa = GetGanaSwaroopa(GanaSwaroopa);
            return VrittadaVidha;
        }

        return null;
    }
}
