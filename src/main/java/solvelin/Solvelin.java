/*
 * Analyses a block of Kannada verse for sound-based figures and returns the report as a list of
 * lines. SolvelinShastra splits the text into lines, drops blank ones, and turns each into a list
 * of Akshara. It then asks three checks for results: validateChitraKavitva for the letter-set
 * figures, ValidateGataPratyagata for mirror-reading lines, and Yamaka.YamakaGurutu2. Their
 * non-empty results are appended after the original lines, between a header and a footer line.
 * initialise separately loads the settings into settingsSolvelin and _chkSolvelin.
 */
package solvelin;

import renbenex.Akshara;

import commons.Custom;
import commons.FontSettings;

import configuration.ConfigsKavana;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Solvelin {

    private boolean _chkSolvelin = false;
    /**
     * Read once when the object is built, so later changes to FontSettings.defaultFontName do not
     * reach the warning dialog.
     */
    private String defaultFont = FontSettings.defaultFontName;
    Properties settingsSolvelin = new Properties();
    private ConfigsKavana kavanaConfigurations;

    private void initialise() {
        kavanaConfigurations = new ConfigsKavana();
        settingsSolvelin = kavanaConfigurations.getConfiguration();

        // Boolean.parseBoolean gives false when the key is missing or holds anything other than
        // "true" in any letter case.
        _chkSolvelin = Boolean.parseBoolean(settingsSolvelin.getProperty("chkSolvelin"));

    }

    String[] ರಸ = {"ಶೃಂಗಾರ",
        "ಹಾಸ್ಯ",
        "ರೌದ್ರ",
        "ವೀರ",
        "ಕರುಣಾ",
        "ಭೀಭತ್ಸ",
        "ಅದ್ಭುತ",
        "ಭಯಾನಕ",
        "ಶಾಂತ"
    };

    String[] ಸ್ಥಾಯಿಭಾವ = {"ರತಿ",
        "ಹಾಸ",
        "ಕ್ರೋಧ",
        "ಉತ್ಸಾಹ",
        "ಶೋಕ",
        "ಜಿಗುಪ್ಸೆ",
        "ವಿಸ್ಮಯ",
        "ಭಯ",
        "ಶಮ"
    };

    String[] ಬಣ್ಣ = {"ನೀಲಿ",
        "ಬಿಳಿ",
        "ರಕ್ತ",
        "ಹೇಮ",
        "ಕಪೋತ",
        "ನೀಲಿ",
        "ಹಳದಿ",
        "ಕಪ್ಪು",
        ""
    };

    String[] ಅದಿದೇವತೆ = {"ವಿಷ್ಣು",
        "ಗಣಪತಿ",
        "ಈಶ್ವರ",
        "",
        "ಯಮ",
        "ಮಹಾಕಾಲ",
        "",
        "ಕಾಲದೇವತೆ",
        ""
    };

    String[] ಗುಣಗಳು = {"ಶ್ಲೇಷಃ",
        "ಪ್ರಸಾದಃ",
        "ಸಮತಾ",
        "ಸಮಾಧಿ",
        "ಮಾಧುರ್ಯ",
        "ಓಜಸ್",
        "ಸೌಕುಮಾರ್ಯ",
        "ಅರ್ಥ",
        "ವ್ಯಕ್ತಿ",
        "ಉದಾರತೆ",
        "ಕಾಂತಿ"
    };

    public final ArrayList<String> SolvelinShastra(String SelectedText) {

        ArrayList<ArrayList<Akshara>> Padya = new ArrayList<ArrayList<Akshara>>();

        ArrayList<String> Prasthara = new ArrayList<String>();

        String LinefeedSymbol = "\r\n|\r|\n";

        // The limit of -1 keeps trailing empty strings, and "\r\n" is matched as a single break.
        // The blank-line filter below drops empty pieces, but the 32 check runs
        // before it.
        String[] LineSplitText = SelectedText.split(LinefeedSymbol, -1);

        // at most 32 lines are analysed
        if (LineSplitText.length > 32) {
            JLabel lbl = new JLabel("32 ಪಾದಗಳ ಮಿತಿಯನ್ನು ಮೀರಿದೆ.");
            // Scales the point size by 96/72, so a default size of 12 becomes 16.
            lbl.setFont(new Font(defaultFont, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
            JOptionPane.showMessageDialog(null, lbl, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
            // Callers get null, not an empty list, when the line limit is exceeded.
            return null;
        }

        Padya.clear();

        ArrayList<Akshara> AksharaGuna = new ArrayList<Akshara>();

        ArrayList<String> newLineSplitText = new ArrayList<String>();

        // remove blank lines
        for (int i = 0; i < LineSplitText.length; i++) {
            // A whitespace-only line is skipped, but a kept line is stored unstripped.
            if (!Custom.IsNullOrEmpty(LineSplitText[i].strip())) {
                newLineSplitText.add(LineSplitText[i]);
                AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(LineSplitText[i]);
                Padya.add(AksharaGuna);
                AksharaGuna = new ArrayList<Akshara>();
            }
        }

        // From here LineSplitText and Padya hold the same kept lines in the same order, as Yamaka
        // receives both.
        LineSplitText = newLineSplitText.toArray(new String[]{});

        Prasthara = new ArrayList<String>();

        String shabdalankaraPrabhedha = validateChitraKavitva(Padya, LineSplitText);

        // The emptiness guard is needed because ValidateGataPratyagata returns true for an empty
        // poem.
        boolean isGataPratyagata = !Padya.isEmpty() && ValidateGataPratyagata(Padya);

        Yamaka PadyadaYamaka = new Yamaka();
        String yamakagalu = PadyadaYamaka.YamakaGurutu2(Padya, LineSplitText);

        String SolvelinFamily = "";

        Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");

        // The notice is shown only when all three checks found nothing; otherwise a heading line
        // is written.
        if ((yamakagalu.equals("")) && (shabdalankaraPrabhedha.equals("")) && (isGataPratyagata == false))
        {
            String textMsg = "ಸೂಚನೆ: ಅಲಂಕಾರಗಳನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ";
            Prasthara.add(String.format("[%s]", textMsg));
            Prasthara.add("");
        } else {
            Prasthara.add(String.format("%s", SolvelinFamily + " ಅಲಂಕಾರಗಳು"));
            Prasthara.add("");
        }

        for (String Paada : LineSplitText) {
            Prasthara.add(Paada);
        }
        Prasthara.add("");

        if (!yamakagalu.equals("")) {
            Prasthara.add(yamakagalu);
        }

        if (!shabdalankaraPrabhedha.equals("")) {
            Prasthara.add(shabdalankaraPrabhedha);
        }

        if (isGataPratyagata) {
            Prasthara.add("ಪ್ರಬೇಧ: ಗತಪ್ರತ್ಯಾಗತ");
        }
        
        Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");

        return Prasthara;
    }

    // sound solvelin_chitra kavitva
    private String validateChitraKavitva(ArrayList<ArrayList<Akshara>> Padya, String[] LineSplitText) {

        // validation for one aksharate, dvyaksharate, tryaksharate

        int count = 0;
        ArrayList<Character> AksharaList = new ArrayList<Character>();

        for (ArrayList<Akshara> paada : Padya) {
            for (Akshara akshara : paada) {
                // Each distinct getVarnaMaale value is added once, in order of first appearance.
                if (!(AksharaList.contains(akshara.getVarnaMaale()))) {
                    AksharaList.add(akshara.getVarnaMaale());
                    count += 1;
                }

                if (akshara.getHasOttakshara()) {
                    String ottaksharagalu = akshara.getOttakshara();
                    int strlen = akshara.getOttakshara().length();
                    // Only the conjunct characters before the last one are examined.
                    ottaksharagalu = akshara.getOttakshara().substring(0, strlen - 1);
                    // drop the trailing character

                    for (char chr : ottaksharagalu.toCharArray()) {

                        // Characters in 3205..3220 and in 3221..3257 or equal to 3294 are added
                        // once each; 3202 and 3203 are skipped, and any other character is
                        // ignored.
                        if (chr >= 3205 && chr <= 3220) // akara to aukara
                        {
                            if (!(AksharaList.contains(chr))) {
                                AksharaList.add(chr);
                                count += 1;
                            }
                        } else if (chr == 3202 || chr == 3203) // Anuswaara and Visarga are not applicable
                        {
                            continue;
                        } else if ((chr >= 3221 && chr <= 3257) || (chr == 3294)) {
                            if (!(AksharaList.contains(chr))) {
                                AksharaList.add(chr);
                                count += 1;
                            }
                        }

                    }
                }
            }
        }

        int SizeOfUniqueAkshara = AksharaList.size();

        String shabdalankaraPrabhedha = "";

        switch (SizeOfUniqueAkshara) {
            case 0:
                return shabdalankaraPrabhedha;
            case 1:
                shabdalankaraPrabhedha = "ಏಕಾಕ್ಷರಿ";
                break;
            case 2:
                shabdalankaraPrabhedha = "ದ್ವೈಕ್ಷರಿ";
                break;
            case 3:
                shabdalankaraPrabhedha = "ತ್ರ್ಯಕ್ಷರಿ";
                break;
            default:
                // The ValidateNirosta result wins when both checks match, and both results already
                // carry their prefix, so the block after the switch adds nothing for this branch.
                shabdalankaraPrabhedha = ValidateNirosta(AksharaList);
                if (!(shabdalankaraPrabhedha.equals(""))) {
                    break;
                }
                shabdalankaraPrabhedha = ValidateAtaalavya(AksharaList);
                if (!(shabdalankaraPrabhedha.equals(""))) {
                    break;
                }

                break;
        }

        if (SizeOfUniqueAkshara <= 3) {
            // For example, with two distinct letters x and y this yields "ಚಿತ್ರಕವಿತ್ವ: ದ್ವೈಕ್ಷರಿ
            // --> [x, y]".
            shabdalankaraPrabhedha = shabdalankaraPrabhedha + " --> " + AksharaList.toString();
            shabdalankaraPrabhedha = "ಚಿತ್ರಕವಿತ್ವ: " + shabdalankaraPrabhedha;
        }

        return shabdalankaraPrabhedha;
    }

    // ಪ ಫ ಬ ಭ ಮ which is nirostya
    public String ValidateNirosta(ArrayList<Character> AksharaList) {
        String shabdalankaraPrabhedha = "";
        char[] NirostyaChars = {'ಪ', 'ಫ', 'ಬ', 'ಭ',
            'ಮ'};

        // if non of the nirstya varna in the Arraylist, it is nirostya
        boolean isNirostya = true;
        for (char chr : NirostyaChars) {
            if (AksharaList.contains(chr)) {
                isNirostya = false;
                break;
            }
        }

        if (isNirostya) {
            shabdalankaraPrabhedha = "ನಿರೋಷ್ಠ್ಯ";
            shabdalankaraPrabhedha = "ಚಿತ್ರಕವಿತ್ವ: " + shabdalankaraPrabhedha;
            shabdalankaraPrabhedha = shabdalankaraPrabhedha + " --> " + Arrays.toString(NirostyaChars)
                    + " ಅಕ್ಷರಗಳು ಇಲ್ಲದ ಕಾವ್ಯ (ತುಟಿ ಮುಟ್ಟದೆ ಹಾಡುವ ಕಾವ್ಯ)";
        }

        return shabdalankaraPrabhedha;
    }

    // ಚ ಛ ಜ ಝ ಞ which is ataalavya
    public String ValidateAtaalavya(ArrayList<Character> AksharaList) {
        char[] AtaalavyaChars = {'ಚ', 'ಛ', 'ಜ', 'ಝ',
            'ಞ'};

        // if non of the ataalavya varna in the Arraylist, it is ataalavya
        boolean isAtaalvya = true;
        String shabdalankaraPrabhedha = "";

        for (char chr : AtaalavyaChars) {
            if (AksharaList.contains(chr)) {
                isAtaalvya = false;
                break;
            }
        }

        if (isAtaalvya) {
            shabdalankaraPrabhedha = "ಅತಾಲವ್ಯ";
            shabdalankaraPrabhedha = "ಚಿತ್ರಕವಿತ್ವ: " + shabdalankaraPrabhedha;
            shabdalankaraPrabhedha = shabdalankaraPrabhedha + " --> " + Arrays.toString(AtaalavyaChars)
                    + " ಅಕ್ಷರಗಳು ಇಲ್ಲದ ಕಾವ್ಯ (ಅಂಗಳು ಮುಟ್ಟದೆ ಹಾಡುವ ಕಾವ್ಯ)";
        }

        return shabdalankaraPrabhedha;
    }

    /**
     * Passes when every line reads the same both ways; if any line fails, it retries once on all
     * lines joined end to end. An empty Padya returns true because the loop never runs.
     */
    public boolean ValidateGataPratyagata(ArrayList<ArrayList<Akshara>> Padya) {
        boolean isGataPratyagata = true;
        for (ArrayList<Akshara> paada : Padya) {
            isGataPratyagata = ValidatePaadaGataPratyagata(paada);

            if (!(isGataPratyagata)) {
                break;
            }
        }

        if (!(isGataPratyagata)) {
            ArrayList<Akshara> combinedPaada = new ArrayList<Akshara>();
            for (ArrayList<Akshara> paada : Padya) {
                combinedPaada.addAll(paada);
            }
            isGataPratyagata = ValidatePaadaGataPratyagata(combinedPaada);

            return isGataPratyagata;
        } else {
            return isGataPratyagata;
        }
    }

    /**
     * Compares position count with its mirror position size-count-1 across the whole list. Two
     * aksharas match when their trimmed getSamyuktakshara strings are equal. When they differ but
     * at least one is an anuswara, they still match if their getVarnaMaale values agree. For
     * example, aksharas A B A compare 0 with 2, 1 with 1 and 2 with 0, and all match. An empty
     * list returns true.
     */
    private boolean ValidatePaadaGataPratyagata(ArrayList<Akshara> paada) {
        boolean isGataPratyagata = true;

        int count = 0;
        int aksharaCount = paada.size();

        for (Akshara akshara : paada) {
            // count rises only on a match, and any mismatch breaks out of the loop, so count
            // always equals the index of the current akshara.
            Akshara olikeAkshara = paada.get(aksharaCount - count - 1);
            if (akshara.getSamyuktakshara().trim().equals(olikeAkshara.getSamyuktakshara().trim())) {
                count++;
            } else if ((!akshara.getIsAnuswara() && (!olikeAkshara.getIsAnuswara()))) {
                isGataPratyagata = false;
                break;
            } else if (akshara.getVarnaMaale() != olikeAkshara.getVarnaMaale()) {
                isGataPratyagata = false;
                break;
            } else {
                count++;
                continue;
            }
        }
        return isGataPratyagata;
    }

    /**
     * Returns the same fixed string whatever paada holds.
     */
    private String AlankaradaVidha(String paada) {
        String vidha = "ಶಬ್ದಾಲಂಕಾರ";

        return vidha;
    }

    /**
     * Returns a fixed string and takes no input.
     */
    private String ಅರ್ಥಾಲಂಕಾರದವಿಧ() {
        String vidha = "ಉಪಮಾ ಅಲಂಕಾರ";

        String[] ss = {"ಅಂತೆ", "ಅಂತಿರೆ", "ಓಲ್"};

        return vidha;
    }
}
