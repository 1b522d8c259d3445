/*
 * Finds the case of a noun from its trailing aksharas and reports it as a map.
 * get_VibhakthiPratyaya splits the word, then get_VibhakthiFromAkshara tries each case validator
 * in a fixed order until one succeeds. Every validator hands its candidate suffixes and their
 * akshara counts to validate_ಪ್ರತ್ಯಯ, which stores the matched suffix and count; the validator
 * then stores the karaka meaning, the case name and ಹೊಸಗನ್ನಡ as the source. Results live in
 * instance fields that are not cleared between calls, so a reused instance keeps earlier values
 * when a new word matches nothing.
 */
package dravalor;

import renbenex.Akshara;

import commons.Custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Vibhakti2
{
    private String _ಮೂಲ="";
    private char _ಅಂತಿಮಸ್ವರ = (char)0;
    private String _ವಿಭಕ್ತಿ = "";
    private String _ಪ್ರತ್ಯಯ = "";

 // ಕಾರಕ ಅರ್ಥ
    private String _ಕಾರಕಾರ್ಥ = "";

    private boolean _is_ಹಳೆಗನ್ನಡ;
    private boolean _has_ಪ್ರತ್ಯಯ = false;

    /**
     * Number of trailing aksharas taken by the matched suffix: 1, 2 or 4, set by validate_ಪ್ರತ್ಯಯ.
     */
    private int _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು;

    private String _ನಾಮಪದ;

    public Vibhakti2()
    {
        _ನಾಮಪದ = "";
    }


    public int get_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು() {
        return _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು;
    }
    public void set_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು(int value) {
        _ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು = value;
    }

    /**
     * Also overwrites _ಮೂಲ, replacing any value given through set_ಮೂಲ; every validator here passes
     * false.
     */
    private void set_is_ಹಳೆಗನ್ನಡ(boolean value)
    {
        _is_ಹಳೆಗನ್ನಡ = value;
        if (value)
            _ಮೂಲ = "ಹಳೆಗನ್ನಡ";
        else
            _ಮೂಲ = "ಹೊಸಗನ್ನಡ";
    }

    //ಹಳೆಗನ್ನಡ
    public boolean is_ಹಳೆಗನ್ನಡ()
    {
        return _is_ಹಳೆಗನ್ನಡ;
    }


    //ಮೂಲ
    public String get_ಮೂಲ()
    {
        return _ಮೂಲ;
    }

    public void set_ಮೂಲ(String value)
    {
        _ಮೂಲ = value;
    }

    //ಅಂತಿಮ ಸ್ವರ
    public char getAnthimaSwara()
    {
        return _ಅಂತಿಮಸ್ವರ;
    }


   
//ವಿಭಕ್ತಿ
    private void set_ವಿಭಕ್ತಿ(String value)
    {
        _ವಿಭಕ್ತಿ = value;
    }
    public String get_ವಿಭಕ್ತಿ()
    {
        return _ವಿಭಕ್ತಿ;
    }

//ಪ್ರತ್ಯಯ
    private void set_ಪ್ರತ್ಯಯ(String value)
    {
        _ಪ್ರತ್ಯಯ = value;
    }
    public String get_ಪ್ರತ್ಯಯ()
    {
        return _ಪ್ರತ್ಯಯ;
    }


//ಕಾರಕ
    private void set_ಕಾರಕಾರ್ಥ(String value)
    {
        _ಕಾರಕಾರ್ಥ = value;
    }
    public String get_ಕಾರಕಾರ್ಥ()
    {
        return _ಕಾರಕಾರ್ಥ;
    }

    public boolean get_has_ಪ್ರತ್ಯಯ()
    {
        return _has_ಪ್ರತ್ಯಯ;
    }
   

    public String get_ನಾಮಪದ() {
        return _ನಾಮಪದ;
    }
    public void set_ನಾಮಪದ(String value) {
         _ನಾಮಪದ = value;
    }

    // ಪದದ ವಿಭಕ್ತಿ ವಿವರಗಳನ್ನು ನಕ್ಷೆಯಾಗಿ ಹಿಂತಿರುಗಿಸುತ್ತದೆ
    public HashMap<String, String> get_VibhakthiPratyaya(String ಪದ)
    {
        ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(ಪದ);

        get_VibhakthiFromAkshara(list);

        // Map.entry rejects null, so this throws NullPointerException if any value is null; the
        // immutable result of Map.ofEntries is copied into a mutable HashMap for the caller.
        HashMap<String, String> VibhaktiResult = new HashMap<String, String>
        (
            Map.ofEntries(
                Map.entry("ನಾಮಪದ", ಪದ),
                Map.entry("ವಿಭಕ್ತಿ", get_ವಿಭಕ್ತಿ()),
                Map.entry("ಪ್ರತ್ಯಯ", get_ಪ್ರತ್ಯಯ()),
                Map.entry("ಕಾರಕಾರ್ಥ", get_ಕಾರಕಾರ್ಥ()),
                Map.entry("ಮೂಲ", get_ಮೂಲ())
            )
        );

        return VibhaktiResult;
    }

    // ಪದದಲ್ಲಿರುವ ಅಕ್ಷರಗಳ ಆಧಾರದಲ್ಲಿ ಹೊಸಗನ್ನಡ ಪ್ರತ್ಯಯ ಮತ್ತು ವಿಭಕ್ತಿಯನ್ನು ಪಡೆಯುವ ಕಾರ್ಯ ವಿಧಾನ
    public String get_VibhakthiFromAkshara(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        // Words of zero or one akshara are not matched, which also keeps the list.size() - 2 reads
        // in the validators in range; the returned suffix is then whatever is already stored,
        // which is empty on a new instance.
        if (list.size() <= 1)
        {
            return get_ಪ್ರತ್ಯಯ();
        }
        //ಹೊಸಗನ್ನಡ
        if (!phalita) phalita = validate_ಸಪ್ತಮಿ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ಪ್ರಥಮ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ದ್ವಿತಿಯ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ಪಂಚಮಿ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ತೃತಿಯ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ಚತುರ್ತಿ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ಷಷ್ಥಿ_ಹೊಸಗನ್ನಡ(list);
        if (!phalita) phalita = validate_ಸಂಭೋದನೆ_ಹೊಸಗನ್ನಡ(list);

        // Returns only the suffix; the case name and meaning are read through the getters.
        return get_ಪ್ರತ್ಯಯ();
    }


    private boolean validate_ಪ್ರಥಮ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ಉ" };
        int[] AksharaCount = { 1 };//ಎಷ್ಟು ಅಕ್ಷರ.
        String karakartha = "ಕರ್ತ್ರರ್ಥ";
        String vibhaktiName = "ಪ್ರಥಮ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ದ್ವಿತಿಯ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ಅನ್ನು" };
        int[] AksharaCount = { 2 };
        String karakartha = "ಕರ್ಮಾರ್ಥ";
        String vibhaktiName = "ದ್ವಿತೀಯಾ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ತೃತಿಯ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ಇಂದ" };
        int[] AksharaCount = { 2 };
        String karakartha = "ಕರಣಾರ್ಥ";
        String vibhaktiName = "ತೃತೀಯಾ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ಚತುರ್ತಿ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ಇಗೆ" };
        String[] pratyayagalu1 = { "ಗೆ","ಕ್ಕೆ"};
        int[] AksharaCount1= { 2 };
        int[] AksharaCount2 = { 1,1 };
        String karakartha = "ಸಂಪ್ರಧಾನ";
        String vibhaktiName = "ಚತುರ್ಥಿ";

        // The letter before the ending decides the path: after ನ or ವ the two-akshara ಇಗೆ is tried
        // first, and if that fails or the letter differs, ಗೆ and ಕ್ಕೆ are compared with the whole
        // last akshara.
        String ಆಗಮ1 = String.valueOf(list.get(list.size() - 2).getVarnaMaale());
        if (Custom.MatchString(new String[] { "ನ", "ವ" }, ಆಗಮ1))
        {
            phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount1);
        }

        if (!phalita)
            phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu1, AksharaCount2);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ಪಂಚಮಿ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ದೆಸೆಯಿಂದ" };
        int[] AksharaCount = { 4 };
        String karakartha = "ಅಪಾದಾನ";
        String vibhaktiName = "ಪಂಚಮಿ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ಷಷ್ಥಿ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        String[] pratyayagalu = { "ಅ" };
        int[] AksharaCount = { 1};
        String karakartha = "ಸಂಬಂಧ";
        String vibhaktiName = "ಷಷ್ಠಿ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ಸಪ್ತಮಿ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        // Three spellings of the locative, each spanning the last two aksharas.
        String[] pratyayagalu = { "ಅಲ್ಲಿ", "ಅಲಿ", "ಒಳು" };
        int[] AksharaCount = { 2, 2, 2 };
        String karakartha = "ಅಧಿಕರಣ";
        String vibhaktiName = "ಸಪ್ತಮಿ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    private boolean validate_ಸಂಭೋದನೆ_ಹೊಸಗನ್ನಡ(ArrayList<Akshara> list)
    {
        boolean phalita = false;

        // ಏ, ಆ and ಈ are compared with the last akshara's vowel only, while ಇರಾ uses the
        // two-akshara form.
        String[] pratyayagalu = { "ಏ", "ಇರಾ", "ಆ","ಈ" };
        int[] AksharaCount = { 1, 2,1,1 };
        String karakartha = "ಕರೆಯುವಿಕೆ";
        String vibhaktiName = "ಸಂಬೋಧನೆ";

        phalita = validate_ಪ್ರತ್ಯಯ(list, pratyayagalu, AksharaCount);

        if (phalita)
        {
            set_ಕಾರಕಾರ್ಥ(karakartha);
            set_ವಿಭಕ್ತಿ(vibhaktiName);
            set_is_ಹಳೆಗನ್ನಡ(false);
        }

        return phalita;
    }

    /**
     * Tries each candidate in order and keeps the first one that the trailing aksharas rebuild;
     * AksharaCount[i] chooses how the comparison string is built, and a count other than 1, 2 or 4
     * is passed over.
     */
    private boolean validate_ಪ್ರತ್ಯಯ(ArrayList<Akshara> list, String[] pratyayagalu, int[] AksharaCount)
    {
        boolean phalita = false;
        String shabda = "";
        for (int i = 0; i < pratyayagalu.length; i++)
        {

            // For one akshara, a last akshara with an ottakshara and vowel ಉ gives its whole form
            // when its consonant is ನ and its vowel otherwise. Failing that, a bare-vowel suffix
            // is compared with the vowel and any other suffix with the whole akshara, so ಗೆ must
            // equal the full last akshara.
            if (AksharaCount[i] == 1)
            {
                if (list.get(list.size() - 1).getHasOttakshara() && list.get(list.size() - 1).getMoolaSwara() == 'ಉ') //ಕೊನೆಯ ಅಕ್ಷರ ಒತ್ತಕ್ಷರ ಹೊಂದಿದೆಯೆ
                {
                    if (list.get(list.size() - 1).getVarnaMaale() == 'ನ') //ಕೊನೆಯ ಅಕ್ಷರದ ಅಂತಿಮ ವ್ಯಂಜನ 
                        shabda = list.get(list.size() - 1).getSamyuktakshara();
                    else
                        shabda = String.valueOf(list.get(list.size() - 1).getMoolaSwara());
                }
                else if (Custom.MatchString(new String[] { "ಉ", "ಅ", "ಏ","ಆ","ಈ" }, pratyayagalu[i]))
                    shabda = String.valueOf(list.get(list.size() - 1).getMoolaSwara());
                else
                    shabda = list.get(list.size() - 1).getSamyuktakshara();

                if (shabda.equals(pratyayagalu[i])) 
                {
                    phalita = true;
                    set_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು(AksharaCount[i]);
                    break;
                }
            }
            else if (AksharaCount[i] == 2)
            {
                // A word of exactly two aksharas is never matched against a two-akshara suffix;
                // the caller has already excluded shorter lists.
                if (list.size() == AksharaCount[i])
                    continue;
                else{
                    // The previous akshara contributes only its vowel, plus ಂ when it carries an
                    // anuswara, and the last akshara follows whole; for example, vowel ಇ with
                    // anuswara before ದ builds ಇಂದ.
                    if (list.get(list.size() - 2).getIsAnuswara()) //ಹಿಂದಿನ ಅಕ್ಷರದಲ್ಲಿ ಅನುಸ್ವಾರ
                        shabda = String.valueOf(list.get(list.size() - 2).getMoolaSwara()) + "ಂ" + list.get(list.size() - 1).getSamyuktakshara();
                    else
                        shabda = list.get(list.size() - 2).getMoolaSwara() + list.get(list.size() - 1).getSamyuktakshara();

                    if (shabda.equals(pratyayagalu[i]))
                    {
                        phalita = true;
                        set_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು(AksharaCount[i]);
                        break;
                    }
                }
                
            }
            else if (AksharaCount[i] == 4)
            {
                 
                // Unlike the two-akshara case, a list of exactly four aksharas is accepted; the
                // last four whole aksharas are joined and compared.
                if (list.size() < AksharaCount[i])
                    continue;
                else
                {
                    shabda = list.get(list.size() - 4).getSamyuktakshara() + list.get(list.size() - 3).getSamyuktakshara()
                            + list.get(list.size() - 2).getSamyuktakshara() + list.get(list.size() - 1).getSamyuktakshara();
                    if (shabda.equals(pratyayagalu[i]))
                    {
                        phalita = true;
                        set_ಒಟ್ಟು_ವಿಭಕ್ತಿ_ಅಕ್ಷರಗಳು(AksharaCount[i]);
                        break;

                    }
                }
            }
        }

        // The suffix and flag are stored only on a match; nothing in the class sets _has_ಪ್ರತ್ಯಯ
        // back to false, so once true it stays true for the life of the instance.
        if (phalita)
        {
            set_ಪ್ರತ್ಯಯ(shabda);
            _has_ಪ್ರತ್ಯಯ = true;
        }

        return phalita;
    }

}
