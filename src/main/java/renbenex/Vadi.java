/*
 * Checks a block of verse for adi prasa (the second akshara of each line) and antya prasa (the
 * last akshara) and reports each with its kind. PrasaParikshe splits the text into lines, turns
 * each non-blank line into a list of Akshara objects, and passes that list to PrasaGurutu.
 * PrasaGurutu measures every line against the first one and formats two result strings. It relies
 * on GetPrasa to take the comparable letter out of an akshara, on VyanjanaGumpuParikshe to accept
 * close consonants, and on GetPrasaVidha to name the prasa kind. The class keeps no state between
 * calls apart from two fixed character maps.
 */
package renbenex;

import commons.Custom;
import commons.FontSettings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Vadi {

    /**
     * Returns null after the warning dialog when the line limit is exceeded, so callers must
     * handle null. Otherwise it returns a four-entry list: a header line, the adi result, the
     * antya result and a footer line.
     */
    public ArrayList<String> PrasaParikshe(String SelectedText)
    {
        ArrayList<ArrayList<Akshara>> Padya = new ArrayList<>();
        ArrayList<String> Prasthara = new ArrayList<>();
        // The pattern accepts Windows, old Mac and Unix line ends, and the -1 limit keeps trailing
        // empty pieces. For example, "a\r\nb\n" yields three pieces: a, b and an empty one.
        String[] LineSplitText = SelectedText.split("\r\n|\r|\n", -1);           //ಇನ್ಪುಟ್ ಪದ್ಯಪಾಠವನ್ನು ಸಾಲುವಾರು ಹಂಚುವುದು.
        // The limit counts raw split pieces, blank ones included.
        if (LineSplitText.length > 32) {
            JLabel lbl = new JLabel("32 ಪಾದಗಳನ್ನಷ್ಟೆ ವಿಶ್ಲೇಷಿಸಬಹುದು.");
            // The size is converted from points to pixels by 96/72, so a 12-point default becomes
            // 16.
            lbl.setFont(new Font(FontSettings.defaultFontName, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
            JOptionPane.showMessageDialog(null, lbl, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
            return null;
        }

        for (String element : LineSplitText) {
            // Whitespace-only lines are dropped here, so the number of lines checked for prasa can
            // be smaller than the count tested above.
            if (element != null && element.trim().length() != 0) {
                ArrayList<Akshara> AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(element);       //ಸಾಲಿನ ಮೇಲಿನ ಪಾದಭೇದ ವಿಭಜಿಸುವುದು.
                Padya.add(AksharaGuna);
            }
        }
        Vadi PadyaPrasa = new Vadi();
        String[] prasagalu = PadyaPrasa.PrasaGurutu(Padya);                //ಸಾಲಿನ ಪಾದಭೇದ ಪಟ್ಟಿಯಿಂದ ಪ್ರಾಸದ ಗುರುತಿಸುವುದು.
        Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");
        Prasthara.add(prasagalu[0]);
        Prasthara.add(prasagalu[1]);
        Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");

        return Prasthara;
    }

    /**
     * With no line, or a line of fewer than two aksharas, both prasas are reported absent.
     * The first line is the reference, and the loop compares it with itself too.
     * Returns the adi text at index 0 and the antya text at index 1.
     */
    public String[] PrasaGurutu(ArrayList<ArrayList<Akshara>> Padya) //ಪ್ರಾಸದ ಗುರುತಿಸುವುದು (ಬಗೆಯು)
    {
        String[] PadyadaPrasa = new String[2];
        String AdiPrasa = "";               //ಆದಿ ಪ್ರಾಸ ಸ್ಥಾನದ ಅಕ್ಷರಗಳನ್ನು ಶೇಖರಿಸಲು.
        String AntyaPrasa = "";             //ಆಂತ್ಯ ಪ್ರಾಸ ಸ್ಥಾನದ ಅಕ್ಷರಗಳನ್ನು ಶೇಖರಿಸಲು.
        // Both flags start true and each line can only switch them off, so a single mismatching
        // line cancels that prasa for the whole poem.
        boolean statusAdiPrasa = true;
        boolean statusAntyaPrasa = true;
        if (Padya.isEmpty() || Padya.stream().anyMatch(p -> p.size() < 2)) {
            PadyadaPrasa[0] = "ಆದಿಪ್ರಾಸ    : -";
            PadyadaPrasa[1] = "ಅಂತ್ಯಪ್ರಾಸ  : -";
            return PadyadaPrasa;
        }
        // Reference values come from the first line. The heaviness, anuswara and visarga tests
        // look at the letter before each prasa letter.
        String HindinaAdiPrasa = GetPrasa(Padya.get(0).get(1));                    //1ನೆಯ ಸಾಲಿನ ಆದಿ ಪ್ರಾಸಭಾಗದ ಉಚ್ಛಾರದ ಅಕ್ಷರಗಳನ್ನು ಶೇಖರಿಸಲು.
        String HindinaAntyaPrasa = GetPrasa(Padya.get(0).get(Padya.get(0).size() - 1));         //1ನೆಯ ಸಾಲಿನ ಅಂತ್ಯ ಪ್ರಾಸಭಾಗದ ಉಚ್ಛಾರದ ಅಕ್ಷರಗಳನ್ನು (ವ್ಯಂಜನ) ಶೇಖರಿಸಲು.
        boolean IsPreviousDheergaAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsDheergaSwara(); //1ನೆಯ ಸಾಲಿನ ಮಾನಾಕ್ಷರ (ಅಂತ್ಯದ ಮುಂದಿನ) ದೀರ್ಘ ಲಕ್ಷಣ ಪಡೆಯಲು.
        boolean IsPreviousDheergaAdi = Padya.get(0).get(0).getIsDheergaSwara();                          //1ನೆಯ ಸಾಲಿನ ಮಾನಾಕ್ಷರ (ಆದಿಯ ಹಿಂದಿನ) ದೀರ್ಘ ಲಕ್ಷಣ ಪಡೆಯಲು.

        String AdyaksharadaKoneyaOttakshara = "";   //ಆದ್ಯಾಕ್ಷರದ ಕೊನೆಯ ಒತ್ತಕ್ಷರವನ್ನು ಶೇಖರಿಸಲು.
        String DwitiyaksharadaKoneyaOttakshara = "";   //ದ್ವಿತೀಯಾಕ್ಷರದ ಕೊನೆಯ ಒತ್ತಕ್ಷರವನ್ನು ಶೇಖರಿಸಲು.

        // A conjunct on the second letter, unless a loose double, makes the first letter heavy.
        if (Padya.get(0).get(1).getHasOttakshara() && !Padya.get(0).get(1).getIsShitiladvitwa()) {
            IsPreviousDheergaAdi = true;
        }
        // For antya, any conjunct on the last letter makes the letter before it heavy; unlike the
        // adi rule, loose doubles are not excluded.
        if (Padya.get(0).get(Padya.get(0).size() - 1).getHasOttakshara()) {
            IsPreviousDheergaAntya = true;
        }

        boolean IsPreviousAnuswaraAdi = Padya.get(0).get(0).getIsAnuswara();
        boolean IsPreviousAnuswaraAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsAnuswara();

        boolean IsPreviousVisargaAdi = Padya.get(0).get(0).getIsVisarga();
        boolean IsPreviousVisargaAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsVisarga();

        boolean IsSameGroupAdi = true;
        boolean IsSameGroupAntya = true;

        // A variant holds a prasa letter that differs from the reference but was still accepted.
        // Each such line overwrites it, so only the last one is reported.
        String AdiPrasavariant = "";
        String AntyaPrasavariant = "";

        Akshara Modalakshara = null;
        Akshara AntimakkeModalaAkshara = null;

        // Modalakshara and AntimakkeModalaAkshara are declared outside the loop so that after it
        // they still hold the last line's letters for GetPrasaVidha.
        for (ArrayList<Akshara> Paada : Padya)           //ಪದ್ಯದ ಸಾಲುಗಳ ಪುನರಾವರ್ತನೆ
        {
            Modalakshara = Paada.get(0);             //ಸಾಲಿನ ಆದಿಯ ಮೊದಲ ಅಕ್ಷರ ಪಡೆಯಲು
            Akshara Dwitiyakshara = Paada.get(1);       //ಸಾಲಿನ ಆದಿಯ ಎರಡನೆಯ ಅಕ್ಷರ ಪಡೆಯಲು



            boolean IsDheergaAdi = Modalakshara.getIsDheergaSwara();                   //ಮೊದಲ ಅಕ್ಷರದ ದೀರ್ಘ ಲಕ್ಷಣ ಪಡೆಯಲು.
            boolean IsAnuswaraAdi = Modalakshara.getIsAnuswara();
            boolean IsVisargaAdi = Modalakshara.getIsVisarga();

            AdyaksharadaKoneyaOttakshara = "";
            // The last character of the conjunct text is dropped. This trimmed form is what
            // VyanjanaGumpuParikshe and the substitution below compare with the reference.
            if (Modalakshara.getHasOttakshara()) {
                int strlen = Modalakshara.getOttakshara().length();
                AdyaksharadaKoneyaOttakshara = Modalakshara.getOttakshara().substring(0, strlen - 1);
            }

            if (Dwitiyakshara.getHasOttakshara()) {
                int strlen = Dwitiyakshara.getOttakshara().length();
                DwitiyaksharadaKoneyaOttakshara = Dwitiyakshara.getOttakshara().substring(0, strlen - 1);
            }


            AdiPrasa = GetPrasa(Dwitiyakshara);                  //ಎರಡನೆಯ ಅಕ್ಷರದ ಪ್ರಾಸ ಭಾಗ ಪಡೆಯಲು.
            IsSameGroupAdi = VyanjanaGumpuParikshe(AdiPrasa, HindinaAdiPrasa, AdyaksharadaKoneyaOttakshara);// ಎರಡನೆಯ ಕ್ಷಾರ ಪ್ರಾಸ ಸಮೀಕರಿಸಲು
            if (Dwitiyakshara.getHasOttakshara() && !Dwitiyakshara.getIsShitiladvitwa()) {
                IsDheergaAdi = true;                                    //ಎರಡನೆಯ ಅಕ್ಷರದ ಒತ್ತಕ್ಷರ ಇದ್ದಲ್ಲಿ ಮೊದಲ ಅಕ್ಷರ ದೀರ್ಘವೆಂದು ಪರಿಗಣಿಸಲು
            }

            // The second letter differs but was still accepted, and the first letter carries a
            // conjunct. In that case the conjunct stands in as this line's adi prasa and heaviness
            // is copied from the reference, so heaviness alone cannot fail this line.
            if (IsSameGroupAdi && !AdiPrasa.equals(HindinaAdiPrasa) && !AdyaksharadaKoneyaOttakshara.equals("")) {
                IsDheergaAdi = IsPreviousDheergaAdi;
                AdiPrasa = AdyaksharadaKoneyaOttakshara;
                AdyaksharadaKoneyaOttakshara = "";
            }

            if (IsSameGroupAdi && !AdiPrasa.equals(HindinaAdiPrasa)) {
                AdiPrasavariant = AdiPrasa;
            }


            // Adi holds for a line only if heaviness, group match, anuswara and visarga all agree
            // with the first line.
            if (!(IsDheergaAdi == IsPreviousDheergaAdi && IsSameGroupAdi && IsAnuswaraAdi == IsPreviousAnuswaraAdi && IsVisargaAdi == IsPreviousVisargaAdi)) {
                statusAdiPrasa = false;
            }

            Akshara AntimaAkshara = Paada.get(Paada.size() - 1);                    //ಸಾಲಿನ ಕೊನೆಯ ಅಕ್ಷರ ಪಡೆಯಲು.
            AntimakkeModalaAkshara = Paada.get(Paada.size() - 2);        //ಸಾಲಿನ ಕೊನೆಯ ಮುಂದಿನ ಅಕ್ಷರ ಪಡೆಯಲು.
            boolean IsDheergaAntya = AntimakkeModalaAkshara.getIsDheergaSwara();
            boolean IsAnuswaraAntya = AntimakkeModalaAkshara.getIsAnuswara();
            boolean IsVisargaAntya = AntimakkeModalaAkshara.getIsVisarga();

            if (AntimaAkshara.getHasOttakshara()) {
                IsDheergaAntya = true;
            }

            AntyaPrasa = GetPrasa(AntimaAkshara);                       //ಕೊನೆಯ ಅಕ್ಷರದ ಉಚ್ಛಾರದ ವ್ಯಂಜನ ಭಾಗ ಪಡೆಯಲು.
            // The two-argument form passes an empty conjunct, so antya never uses the conjunct
            // fallback of the adi check.
            IsSameGroupAntya = VyanjanaGumpuParikshe(AntyaPrasa, HindinaAntyaPrasa);
            if (IsSameGroupAntya && !AntyaPrasa.equals(HindinaAntyaPrasa)) {
                AntyaPrasavariant = AntyaPrasa;
            }

            if (!(IsPreviousDheergaAntya == IsDheergaAntya && IsSameGroupAntya && IsAnuswaraAntya == IsPreviousAnuswaraAntya && IsVisargaAntya == IsPreviousVisargaAntya)) {
                statusAntyaPrasa = false;
            }
        }

        if (statusAdiPrasa) {
            // The kind is derived from the last line's first letter and adi prasa, but from the
            // first line's heaviness.
            String prasaVidha = GetPrasaVidha(Modalakshara, AdiPrasa, IsPreviousDheergaAdi);
            if (AdiPrasavariant == null || AdiPrasavariant.length() == 0) {
                PadyadaPrasa[0] = String.format("ಆದಿಪ್ರಾಸ    : %s          --> %s", HindinaAdiPrasa, prasaVidha);
            } else {
                PadyadaPrasa[0] = String.format("ಆದಿಪ್ರಾಸ    : %s/%s    --> %s", HindinaAdiPrasa, AdiPrasavariant, prasaVidha);
            }
        } else {
            PadyadaPrasa[0] = "ಆದಿಪ್ರಾಸ    : -";
        }

        if (statusAntyaPrasa) {
            // As with adi, the letter and prasa come from the last line while heaviness comes from
            // the first line.
            String prasaVidha = GetPrasaVidha(AntimakkeModalaAkshara, AntyaPrasa, IsPreviousDheergaAntya);
            if (AntyaPrasavariant == null || AntyaPrasavariant.length() == 0) {
                PadyadaPrasa[1] = String.format("ಅಂತ್ಯಪ್ರಾಸ  :  %s           -->  %s", HindinaAntyaPrasa, prasaVidha);
            } else {
                PadyadaPrasa[1] = String.format("ಅಂತ್ಯಪ್ರಾಸ  :   %s/%s    -->  %s", HindinaAntyaPrasa, AntyaPrasavariant, prasaVidha);
            }

        } else {
            PadyadaPrasa[1] = "ಅಂತ್ಯಪ್ರಾಸ  : -";
        }

        return PadyadaPrasa;
    }
    
    
    /**
     * Maps each independent vowel letter to its dependent vowel sign, with ಅ mapped to itself.
     */
    private HashMap<Character, Character> SwaraMap = new HashMap<>(Map.ofEntries(
            Map.entry('ಅ', 'ಅ'), Map.entry('ಆ', 'ಾ'), Map.entry('ಇ', 'ಿ'), Map.entry('ಈ', 'ೀ'), Map.entry('ಉ', 'ು'),
            Map.entry('ಊ', 'ೂ'), Map.entry('ಋ', 'ೃ'), Map.entry('ೠ', 'ೄ'), Map.entry('ಎ', 'ೆ'), Map.entry('ಏ', 'ೇ'),
            Map.entry('ಐ', 'ೈ'), Map.entry('ಒ', 'ೊ'), Map.entry('ಓ', 'ೋ'), Map.entry('ಔ', 'ೌ'),
            Map.entry((char)0, (char)0)));

    /**
     * Pairs each unaspirated stop with its aspirated form in both directions, plus ಲ with ಳ. One
     * lookup from the reference letter therefore gives the single alternative accepted as the same
     * group.
     */
    private  HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(
            Map.ofEntries(
                    Map.entry('ಕ', 'ಖ'), Map.entry('ಗ', 'ಘ'), Map.entry('ಚ', 'ಛ'), Map.entry('ಜ', 'ಝ'), Map.entry('ಟ', 'ಠ'),
                    Map.entry('ಡ', 'ಢ'), Map.entry('ತ', 'ಥ'), Map.entry('ದ', 'ಧ'), Map.entry('ಪ', 'ಫ'), Map.entry('ಬ', 'ಭ'),
                    Map.entry('ಲ', 'ಳ'), Map.entry('ಖ', 'ಕ'), Map.entry('ಘ', 'ಗ'), Map.entry('ಛ', 'ಚ'), Map.entry('ಝ', 'ಜ'),
                    Map.entry('ಠ', 'ಟ'), Map.entry('ಢ', 'ಡ'), Map.entry('ಥ', 'ತ'), Map.entry('ಧ', 'ದ'), Map.entry('ಫ', 'ಪ'),
                    Map.entry('ಭ', 'ಬ'), Map.entry('ಳ', 'ಲ')))
            ;

    private boolean VyanjanaGumpuParikshe(String eeginaPrasa, String HindinaAdiPrasa) {
        return VyanjanaGumpuParikshe(eeginaPrasa, HindinaAdiPrasa, "");
    }

    /**
     * The checks run in order: exact equality matches, and different lengths fail. Next, two
     * sibilants from ಶ, ಷ and ಸ match, and so does the VyanjanaMap partner of the reference's
     * first letter. Last, a trimmed first-letter conjunct equal to the reference is accepted. For
     * example, reference ದ and current ಧ have equal length and ದ maps to ಧ, so they match.
     */
    private boolean VyanjanaGumpuParikshe(String eeginaPrasa, String HindinaAdiPrasa, String AdyaksharadaKoneyaOttakshara) {
        boolean isMatch = true;
        char[] saVarga = {'ಶ', 'ಷ', 'ಸ'};

        if (eeginaPrasa.equals(HindinaAdiPrasa))
            return isMatch;

        if (eeginaPrasa.length() != HindinaAdiPrasa.length())
            return !isMatch;

        // Both strings are non-empty here: equal strings returned above, and unequal strings of
        // the same length cannot both be empty.
        if (Custom.MatchCharacter(saVarga, eeginaPrasa.charAt(0))
                && Custom.MatchCharacter(saVarga, HindinaAdiPrasa.charAt(0))) {
            return isMatch;
        }
        if (VyanjanaMap.containsKey(HindinaAdiPrasa.charAt(0))) {
            if (eeginaPrasa.charAt(0) == VyanjanaMap.get(HindinaAdiPrasa.charAt(0)))
                return isMatch;
        }

        if (AdyaksharadaKoneyaOttakshara.equals(HindinaAdiPrasa)) {
            return isMatch;
        }

        return !isMatch;
    }

    /**
     * Takes the akshara's base character and, for anuswara or visarga, removes the yogavahaka mark
     * so that such letters compare by their base alone.
     */
    private String GetPrasa(Akshara akshara) {
        String AdiOrAntyaPrasa = Character.toString(akshara.getVarnaMaale());
        if (akshara.getIsAnuswara() || akshara.getIsVisarga()) {
            AdiOrAntyaPrasa = AdiOrAntyaPrasa.replace(Character.toString(akshara.getYogavahaka()), "");
        }
        return AdiOrAntyaPrasa;
    }

    /**
     * Anuswara and then visarga on the letter before the prasa decide the kind first. Otherwise a
     * one-character prasa is simha when heavy and gaja when light.
     */
    private String GetPrasaVidha(Akshara Hindinaakshra, String prasaVyanjana, boolean dheerga) {
        if (Hindinaakshra.getIsAnuswara())
        {
            return "ವೃಷಭಪ್ರಾಸ";
        }

        if (Hindinaakshra.getIsVisarga())
        {
            return "ಅಜಪ್ರಾಸ";
        }

        if (prasaVyanjana.length() == 1) {
            if (dheerga)
                return "ಸಿಂಹಪ್ರಾಸ";
            return "ಗಜಪ್ರಾಸ";
        }

        char[] vyanjanaksharagalu = new char[5];
        int i = 0;
        char[] kaVarghiyaVyanjanagalu = { 'ಕ', 'ಖ', 'ಗ', 'ಘ', 'ಙ' };
        char[] chaVarghiyaVyanjanagalu = { 'ಚ', 'ಛ', 'ಜ', 'ಝ', 'ಞ' };
        char[] taVarghiyaVyanjanagalu = { 'ಟ', 'ಠ', 'ಡ', 'ಢ', 'ಣ' };
        char[] thaVarghiyaVyanjanagalu = { 'ತ', 'ಥ', 'ದ', 'ಧ', 'ನ' };
        char[] paVarghiyaVyanjanagalu = { 'ಪ', 'ಫ', 'ಬ', 'ಭ', 'ಮ' };
        char[] saVyanjanagalu = { 'ಶ', 'ಷ', 'ಸ' };
        int[] CountArray = new int[6];

        // Halant signs are skipped and every other consonant is counted in its varga row. The
        // variable i counts all non-halant characters, including those that fall in no row.
        for (char chr : prasaVyanjana.toCharArray()) {
            if (chr != '್') {// ಹಲಂತ ಚಿಹ್ನೆಯನ್ನು ಬಿಟ್ಟು ವ್ಯಂಜನಗಳನ್ನು ವರ್ಗವಾರು ಎಣಿಸಲು.
                vyanjanaksharagalu[i] = chr;

                if (Custom.MatchCharacter(kaVarghiyaVyanjanagalu, chr)) {
                    CountArray[0]++;
                } else if (Custom.MatchCharacter(chaVarghiyaVyanjanagalu, chr)) {
                    CountArray[1]++;
                } else if (Custom.MatchCharacter(taVarghiyaVyanjanagalu, chr)) {
                    CountArray[2]++;
                } else if (Custom.MatchCharacter(thaVarghiyaVyanjanagalu, chr)) {
                    CountArray[3]++;
                } else if (Custom.MatchCharacter(paVarghiyaVyanjanagalu, chr)) {
                    CountArray[4]++;
                } else if (Custom.MatchCharacter(saVyanjanagalu, chr)) {
                    CountArray[5]++;
                }
                i++;
            }
        }
        // Two consonants of one varga give haya; for example, ಕ್ಕ counts the ka row twice.
        // Otherwise two or more consonants from mixed groups, such as ಸ್ತ, give sharabha. A single
        // consonant with only halant signs returns an empty kind.
        for (int element : CountArray) {
            if (element >= 2)
                return "ಹಯಪ್ರಾಸ";
        }

        if (i >= 2) {
            return "ಶರಭಪ್ರಾಸ";
        }

        return "";
    }
}
