/*
 * Splits a word into aksharas, marks each akshara as light or heavy, and totals the word's matre.
 * The String constructor runs AksharadaGunagalu first. That method pairs each akshara with the one
 * after it and lets MatrePunaravartane set its mark and, for the last akshara, its pluta flag.
 * setAksharaGuna then walks the same list to sum the matre and record the first and last vowel and
 * consonant. This order matters because setAksharaGuna reads the pluta flag that the first pass
 * sets.
 */
package renbenex;

import commons.Custom;

import java.util.ArrayList;

public class Pada {
    /**
     * Total matre: 2 for each heavy akshara, 1 for each light one and 0 for a half consonant; for
     * example, a long-vowel akshara, a plain one and a half consonant give 2 + 1 + 0 = 3.
     */
    private int _KaalaMatre;
    private String _Origin;
    /** ಮೂಲ ಪದದ ಮೊದಲ ಸ್ವರ */
    private char _PrathamaSwara;
    /** ಮೂಲ ಪದದ ಕೊನೆಯ ಸ್ವರ */
    private char _AnthimaSwara;
    /** ಮೂಲ ಪದದ ಮೊದಲ ವ್ಯಂಜನ */
    private char _PrathamaVyanjana;
    /** ಮೂಲ ಪದದ ಕೊನೆಯ ವ್ಯಂಜನ */
    private char _AnthimaVyanjana;
    private String _NamaPada;
    private String _KriyaPada;
    private String _Karaka;
    private boolean _ArdhaVyanjana;
    private boolean _IsHalagannada;
    private boolean _IsNamaPada = false;
    private boolean _HasPratyaya = false;

    private boolean _HasPlutaEnding = false;
        private ArrayList<Akshara> _AksharaGuna = new ArrayList<Akshara>();

    /**
     * Characters accepted as consonants; a first or last consonant outside this set is stored as
     * '\0'.
     */
    private char[] Vyanjanagalu = new char[] { '\u0C95', '\u0C96', '\u0C97', '\u0C98', '\u0C9A', '\u0C9B', '\u0C9C', '\u0C9D', '\u0C9F', '\u0CA0', '\u0CA1', '\u0CA2', '\u0CA4', '\u0CA5', '\u0CA6', '\u0CA7', '\u0CAA', '\u0CAB', '\u0CAC', '\u0CAD', '\u0C99', '\u0C9E', '\u0CA3', '\u0CA8', '\u0CAE', '\u0CAF', '\u0CB0', '\u0CB2', '\u0CB5', '\u0CB6', '\u0CB7', '\u0CB8', '\u0CB9', '\u0CB3', '\u0CB1', '\u0CDE' };
    
    
    /**
     * Marks passed to Akshara.setMatre: LAGU for a light akshara, GURU for a heavy one.
     */
    private static final char LAGU = '\u222A';
    private static final char GURU = '\u005f';

    private void setAksharaGuna(ArrayList<Akshara> value) {
        _AksharaGuna = value;
        // Reset so the count and the half-consonant flag are rebuilt from the new list on every
        // call rather than added to earlier values.
        _KaalaMatre = 0;
        int aksharaCount = _AksharaGuna.size();

        this._ArdhaVyanjana = false;
        for (int i = 0; i < aksharaCount; i++) {
            Akshara akshara = _AksharaGuna.get(i);
            // The branches are tried in order, so an akshara that is heavy on its own counts 2
            // only once, even when the next akshara has an ottakshara; the half-consonant branch
            // is reached only when neither heavy rule applies.
            if (akshara.getIsDheergaSwara() || akshara.getIsAnuswara() || akshara.getIsVisarga() || akshara.getHasAvarga()) {
                _KaalaMatre += 2;
            } else if (i < aksharaCount - 1 && _AksharaGuna.get(i + 1).getHasOttakshara()) {
                // an akshara followed by an ottakshara counts as guru
                _KaalaMatre += 2;
                akshara.setMatre(GURU);
            }
            else if (akshara.getIsArdhaVyanjana()) {
                // a half consonant adds no matre of its own
                _KaalaMatre += 0;
                _ArdhaVyanjana = true;
            }
            else {
                _KaalaMatre++;
            }
        }

        // The list must hold at least one akshara, because get(0) on an empty list throws
        // IndexOutOfBoundsException.
        this._PrathamaSwara = _AksharaGuna.get(0).getMoolaSwara();
        this._AnthimaSwara = _AksharaGuna.get(_AksharaGuna.size() - 1).getMoolaSwara();
        // MatrePunaravartane sets this flag only when it saw the akshara as the last one in the
        // list.
        this._HasPlutaEnding = _AksharaGuna.get(_AksharaGuna.size() - 1).get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ();

        this._PrathamaVyanjana = _AksharaGuna.get(0).getVarnaMaale();
        this._AnthimaVyanjana = _AksharaGuna.get(_AksharaGuna.size() - 1).getVarnaMaale();

        // Matching against Vyanjanagalu means a vowel-only akshara at either end leaves '\0'
        // instead of an arbitrary character.
        if (!Custom.MatchCharacter(Vyanjanagalu, _PrathamaVyanjana)) this._PrathamaVyanjana = '\0';
        if (!Custom.MatchCharacter(Vyanjanagalu, _AnthimaVyanjana)) this._AnthimaVyanjana = '\0';
    }
    public boolean isHalagannadaPada() {
        return _IsHalagannada;
    }
    public boolean getArdhaVyanjana() {
        return _ArdhaVyanjana;
    }

    public boolean isNamaPada() {
        return _IsNamaPada;
    }
    /**
	 *ಮೂಲ ನುಡಿ
	 */
    public String getOrigin() {
        return _Origin;
    }

    public void setOrigin(String value) {
        _Origin = value;
    }
    /**
	 *ಕಾಲಮಾತ್ರೆ(ಗಳು)
	 */
    public int getKaalaMatre() {
        return _KaalaMatre;
    }
    /**
	 *ಮೂಲ ಪದದ ಮೊದಲ ಸ್ವರ
	 */
    public char getPrathamaSwara() {
        return _PrathamaSwara;
    }

    public char getAnthimaSwara() {
        return _AnthimaSwara;
    }

    public char getPrathamaVyanjana() {
        return _PrathamaVyanjana;
    }

    public char getAnthimaVyanjana() {
        return _AnthimaVyanjana;
    }

    public String getNamaPada() {
        return _NamaPada;
    }

    public String getKriyaPada() {
        return _KriyaPada;
    }

    public String getKaraka() {
        return _Karaka;
    }

    public boolean getHasPratyaya() {
        return _HasPratyaya;
    }
    /**
	 *Is the last Akshara of this Pada Pluta
	 */
    public boolean getEndsWithPluta() {
        return _HasPlutaEnding;
    }

    /**
     * Leaves the akshara list empty, the matre count at 0 and every char field at '\0'; apart from
     * setOrigin, no member shown here fills them later.
     */
    public Pada() {
    }

    public Pada(String PrasthutaPada) {
        // AksharadaGunagalu has to run before setAksharaGuna so that the marks and pluta flag
        // already exist when the totals are taken.
        setAksharaGuna(AksharadaGunagalu(PrasthutaPada));
    }

    /**
     * Splits the word into aksharas and marks the matre of each.
     *
     * @param moolaPada the word
     * @return the aksharas of the word with their matre set
     */
    public static ArrayList<Akshara> AksharadaGunagalu(String moolaPada) {
        ArrayList<Akshara> Aksharagalu = new ArrayList<Akshara>();
        Akshara akshara = null;
        Akshara mundinaakshara = null;

        Aksharagalu = Akshara.get_ಪಾದಾಕ್ಷರ(moolaPada);

        for (int i = 0; i <= Aksharagalu.size() - 1; i++) {
            akshara = Aksharagalu.get(i);

            // The last akshara gets a null follower, so the ottakshara and half-consonant rules
            // cannot apply to it, and only the last akshara can be marked pluta.
            if (i < Aksharagalu.size() - 1) {
                mundinaakshara = Aksharagalu.get(i + 1);
            }
            else {
                mundinaakshara = null;
            }

            Pada.MatrePunaravartane(akshara, mundinaakshara);
        }

        return Aksharagalu;
    }

    private static void MatrePunaravartane(Akshara EeginaAkshara, Akshara MundinaAkshara) {
        // Starts light; every later test can only raise the mark to GURU, so the order of the
        // tests does not change the result.
        char Matre = LAGU;
        
        if (EeginaAkshara.getIsDheergaSwara())
            Matre = GURU;
        if (MundinaAkshara != null && MundinaAkshara.getHasOttakshara())
            Matre = GURU;
        if (EeginaAkshara.getIsAnuswara())
            Matre = GURU;
        if (EeginaAkshara.getIsVisarga())
            Matre = GURU;
        if (EeginaAkshara.getHasAvarga())
            Matre = GURU;

        if (MundinaAkshara != null && MundinaAkshara.getIsArdhaVyanjana())
            Matre = GURU;

        // a final long akshara with an ottakshara, ra or lla is marked as pluta
        if (MundinaAkshara == null && EeginaAkshara.getIsDheergaSwara() && (EeginaAkshara.getHasOttakshara() || EeginaAkshara.getVarnaMaale() == '\u0CB0' || EeginaAkshara.getVarnaMaale() == '\u0CB3'))
            EeginaAkshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಪ್ಲುತ(true);

        // The mark is stored on the akshara itself, so callers of AksharadaGunagalu receive the
        // same objects with their marks already set.
        EeginaAkshara.setMatre(Matre);
    }
}
