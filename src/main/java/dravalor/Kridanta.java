/*
 * Classifies a word, given as a list of Akshara objects, as a kridanta form by matching its ending
 * against fixed suffix lists, and stores the result in this object's string fields. validate_ಕೃದಂತ
 * runs three tests in a fixed order: tense or negative endings, then bhavartha endings, then
 * avyaya endings. The last two use get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ, which rebuilds the word's tail in the shape
 * of a given suffix so that a plain string comparison decides the match. Results stay in the
 * fields, so an instance carries state from one call to the next.
 */
package dravalor;

import renbenex.Akshara;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * ಕೃದಂತ ಮತ್ತು ಅದರ ಬೇರೆ ಬೇರೆ ಪ್ರಕಾರಗಳು
 *        ಕೃದಂತ ಪ್ರತ್ಯಯ , ಕೃದಂತದ ಕಾಲ , ಕೃದಂತದ ಅರ್ಥ, ಕೃದಂತದ ಅವ್ಯಯ
 *
 */

public class Kridanta {
 /**
  * All five results start empty and change only through setters; the tests write some of them on a
  * match and never clear them, so a reused instance keeps values from an earlier word unless they
  * are overwritten.
  */
 private String _ಕೃದಂತ_ವಿಧ = "";
 private String _ಕೃದಂತ_ಪ್ರತ್ಯಯ = "";
 private String _ಕಾಲ = "";
 private String _ಅರ್ಥ = "";
 private String _ಅವ್ಯಯ = "";


	public String get_ಕೃದಂತ_ವಿಧ() {
		return _ಕೃದಂತ_ವಿಧ;
	}

	public void set_ಕೃದಂತ_ವಿಧ(String _ಕೃದಂತ_ವಿಧ) {
		this._ಕೃದಂತ_ವಿಧ = _ಕೃದಂತ_ವಿಧ;
	}

	public String get_ಕೃದಂತ_ಪ್ರತ್ಯಯ() {
		return _ಕೃದಂತ_ಪ್ರತ್ಯಯ;
	}

	public void set_ಕೃದಂತ_ಪ್ರತ್ಯಯ(String _ಕೃದಂತ_ಪ್ರತ್ಯಯ) {
		this._ಕೃದಂತ_ಪ್ರತ್ಯಯ = _ಕೃದಂತ_ಪ್ರತ್ಯಯ;
	}

	public String get_ಕಾಲ() {
		return _ಕಾಲ;
	}

	public void set_ಕಾಲ(String _ಕಾಲ) {
		this._ಕಾಲ = _ಕಾಲ;
	}

	public String get_ಅರ್ಥ() {
		return _ಅರ್ಥ;
	}

	public void set_ಅರ್ಥ(String _ಅರ್ಥ) {
		this._ಅರ್ಥ = _ಅರ್ಥ;
	}




	public String get_ಅವ್ಯಯ() {
		return _ಅವ್ಯಯ;
	}

	public void set_ಅವ್ಯಯ(String _ಅವ್ಯಯ) {
		this._ಅವ್ಯಯ = _ಅವ್ಯಯ;
	}
	/**
	 * @param AksharaAjanta
	 *            ಪದದ ಅಕ್ಷರಗಳು
	 * @param _ಪಾದಾಂತ
	 *            ಪದಾಂತ
	 * @param _ಆಗಮ
	 *            ಪದದ ಆಗಮನ
	 * @return true/false
	 */
	public boolean validate_ಕೃದಂತ(ArrayList<Akshara> AksharaAjanta,
			String _ಪಾದಾಂತ, String _ಆಗಮ) {
		boolean _bValid = false;

		// The first test that matches ends the search, so only that test's fields are written; if
		// none matches the result is false and no field is changed.
		_bValid = is_ಕೃದಂತ(AksharaAjanta, _ಪಾದಾಂತ, _ಆಗಮ);
		if (_bValid)
			return _bValid;
		_bValid = is_ಕೃದಂತ_ಭಾವಾರ್ಥ(AksharaAjanta);
		if (_bValid)
			return _bValid;
		_bValid = is_ಕೃದಂತ_ಅವ್ಯಯ(AksharaAjanta);
		if (_bValid)
			return _bValid;

		return _bValid;
	}

	/**
	 * @param AksharaAjanta
	 *            ಪದದ ಅಕ್ಷರಗಳು
	 * @param _ಪಾದಾಂತ
	 *            ಪದಾಂತ
	 * @param _ಆಗಮ
	 *            ಪದದ ಆಗಮನ
	 * @return true/false
	 */
	private boolean is_ಕೃದಂತ(ArrayList<Akshara> AksharaAjanta, String _ಪಾದಾಂತ,
			String _ಆಗಮ) {

		// Entries whose String length is 2 are compared with the vowel of the next-to-last akshara
		// plus the whole last akshara; one-character entries are compared with the last akshara
		// alone; the first equal entry in array order wins.
		String[] ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ = { "ಉವ", "ವ", "ಅದ", "ದ" };
		String ಪದ_ಆಗಮ = "";
		int SizeOfAjanta = AksharaAjanta.size();
		boolean _bValid = false;

		// An empty list returns false before any indexing; _ಆಗಮ and _ಪಾದಾಂತ must be non-null
		// because equals is called on them.
		if (SizeOfAjanta == 0)
			return false;

		// A non-empty _ಆಗಮ discards the passed _ಪಾದಾಂತ and takes the ending from Vibhakti2
		// instead.
		if (!_ಆಗಮ.equals("")) {
			Vibhakti2 _ವಿಭಕ್ತಿ = new Vibhakti2();
			_ಪಾದಾಂತ = _ವಿಭಕ್ತಿ.get_VibhakthiFromAkshara(AksharaAjanta);
		}

		// Any ending other than ಅ returns false without testing suffixes.
		if (_ಪಾದಾಂತ.equals("ಅ")) {

			if ((SizeOfAjanta == 3) || (SizeOfAjanta == 4)) {

				for (int i = 0; i < ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ.length; i++) {

					if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].length() == 2) {

						// An anuswara adds ಂ after the vowel, so vowel ಉ with anuswara before ವ
						// builds ಉಂವ, which equals no entry.
						if (AksharaAjanta.get(SizeOfAjanta - 2)
								.getIsAnuswara()) {
							ಪದ_ಆಗಮ = AksharaAjanta.get(SizeOfAjanta - 2)
									.getMoolaSwara()
									+ "ಂ"
									+ AksharaAjanta.get(SizeOfAjanta - 1)
											.getSamyuktakshara();
						} else {
							ಪದ_ಆಗಮ = AksharaAjanta.get(SizeOfAjanta - 2)
									.getMoolaSwara()
									+ AksharaAjanta
											.get(SizeOfAjanta - 1)
											.getSamyuktakshara();
						}
						// ಉವ gives present tense with ವಿಧ ಕಾಲ; the other two-character entry, ಅದ,
						// gives negative meaning with ವಿಧ ಅರ್ಥ.
						if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].equals(ಪದ_ಆಗಮ)) {

							if (ಪದ_ಆಗಮ.equals("ಉವ")) {
								this.set_ಕಾಲ("ವರ್ತಮಾನ");
								this.set_ಕೃದಂತ_ವಿಧ("ಕಾಲ");
							} else {
								this.set_ಅರ್ಥ("ನಿಷೆದ");
								this.set_ಕೃದಂತ_ವಿಧ("ಅರ್ಥ");
							}
							_bValid = true;
							break;
						}
					} else {
						ಪದ_ಆಗಮ = AksharaAjanta.get(SizeOfAjanta - 1)
								.getSamyuktakshara();
						// ವ gives present tense and ದ gives past tense, both with ವಿಧ ಕಾಲ.
						if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].equals(ಪದ_ಆಗಮ)) {

							if (ಪದ_ಆಗಮ.equals("ವ")) {
								this.set_ಕಾಲ("ವರ್ತಮಾನ");
								this.set_ಕೃದಂತ_ವಿಧ("ಕಾಲ");
							} else {
								this.set_ಕಾಲ("ಭೂತ");
								this.set_ಕೃದಂತ_ವಿಧ("ಕಾಲ");
							}

							_bValid = true;
							break;
						}
					}
				}
			} else {
				// Two-akshara words run the same matching without the anuswara case and set only
				// ಕಾಲ or ಅರ್ಥ, leaving ಕೃದಂತ_ವಿಧ unchanged.
				if (SizeOfAjanta == 2) {

					for (int i = 0; i < ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ.length; i++) {

						if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].length() == 2) {
							ಪದ_ಆಗಮ = AksharaAjanta.get(SizeOfAjanta - 2)
									.getMoolaSwara()
									+ AksharaAjanta
											.get(SizeOfAjanta - 1)
											.getSamyuktakshara();
							if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].equals(ಪದ_ಆಗಮ)) {

								if (ಪದ_ಆಗಮ.equals("ಉವ")) {
									this.set_ಕಾಲ("ವರ್ತಮಾನ");
								} else {
									this.set_ಅರ್ಥ("ನಿಷೆದ");
								}
								_bValid = true;
								break;
							}
						} else {
							ಪದ_ಆಗಮ = AksharaAjanta.get(SizeOfAjanta - 1)
									.getSamyuktakshara();
							if (ಕೃದಂತ_ಉ_ಪ್ರತ್ಯಯ[i].equals(ಪದ_ಆಗಮ)) {

								if (ಪದ_ಆಗಮ.equals("ವ")) {
									this.set_ಕಾಲ("ವರ್ತಮಾನ");
								} else {
									this.set_ಕಾಲ("ಭೂತ");
								}

								_bValid = true;
								break;
							}
						}
					}
				}
			}
		}
		return _bValid;
	}

	/**
	 * @param AksharaAjanta
	 *            ಪದದ ಅಕ್ಷರಗಳು
	 * @return true/false
	 */
	public boolean is_ಕೃದಂತ_ಭಾವಾರ್ಥ(ArrayList<Akshara> AksharaAjanta) {

		boolean _bvalid = false;
		String k_pratyayaHolike = "";

		ArrayList<String> ಪ್ರತ್ಯಯ = new ArrayList<String>(
				Arrays.asList("ವುದು", "ವಿಕೆ", "ವಳಿಕೆ", "ವಣಿಗೆ", "ಇಕೆ", "ಇಗೆ", "ಗೆ","ಅವು","ವು","ತ","ಟ","ವಳಿ","ಅಪು","ಪು","ಅಲು","ಎ","ಅಕೆ","ಅತೆ","ಸು","ಅಕು","ಉಕ","ಇತ"));
		ArrayList<String> ಪದ_ಪ್ರತ್ಯಯ = new ArrayList<String>(Arrays.asList(
				"ಉ", "ಉ", "", "", "ಉ/ಇ", "ಉ", "", "ಉ/ಎ", "ಇ", "", "ಡು", "", "ಎ", " /ಎ",
				"ಉ", "ಉ", "ಎ","ಎ","","ಇ","ಗು","ಉ"));

		int i = 0;
		// Suffixes are tried in list order and the first match is stored as ಕೃದಂತ_ಪ್ರತ್ಯಯ, so ಅವು,
		// listed before ವು, wins whenever both would match.
		while (i < ಪ್ರತ್ಯಯ.size()) {

			k_pratyayaHolike = get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(AksharaAjanta, ಪ್ರತ್ಯಯ.get(i));
			// An empty result means the suffix could not fit the word, so that suffix is skipped.
			if (!k_pratyayaHolike.equals("")) {

				if (k_pratyayaHolike.equals(ಪ್ರತ್ಯಯ.get(i))) {
					_bvalid = true;
					set_ಅರ್ಥ("ಭಾವಾರ್ಥ");
					set_ಕೃದಂತ_ವಿಧ("ಅರ್ಥ");
					set_ಕೃದಂತ_ಪ್ರತ್ಯಯ(k_pratyayaHolike);
					break;
				}
			}
			i++;
		}

		return _bvalid;
	}

	

	/**
	 * @param AksharaAjanta
	 *            ಪದದ ಅಕ್ಷರಗಳು
	 * @return true/false
	 */
	public boolean is_ಕೃದಂತ_ಅವ್ಯಯ(ArrayList<Akshara> AksharaAjanta) {
		
		boolean _bvalid = false;
		
		String k_pratyayaAvyaya = "";

		ArrayList<String> ಪ್ರತ್ಯಯ = new ArrayList<String>(Arrays.asList(
				"ಉತ", "ಉತ್ತ", "ಅದೆ", "ಅಲು", "ಅಲಿಕ್ಕೆ","ಒಂಡು","ಇಂದು","ಇ","ದು"));
		int i = 0;
		// Same first-match-in-list-order search as the bhavartha test, but it records ವಿಧ ಅವ್ಯಯ
		// instead of a meaning.
		while (i < ಪ್ರತ್ಯಯ.size()) {

			k_pratyayaAvyaya = get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(AksharaAjanta, ಪ್ರತ್ಯಯ.get(i));
			if (!k_pratyayaAvyaya.equals("")) {

				if (k_pratyayaAvyaya.equals(ಪ್ರತ್ಯಯ.get(i))) {
					_bvalid = true;
					this.set_ಕೃದಂತ_ವಿಧ("ಅವ್ಯಯ");
					this.set_ಅವ್ಯಯ("ಕೃದಂತ ಅವ್ಯಯ");
					this.set_ಕೃದಂತ_ಪ್ರತ್ಯಯ(k_pratyayaAvyaya);
					break;
				}
			}
			i++;
		}
		
		return _bvalid;
		
	}

	/**
	 * @param AksharaAjanta
	 *            ಪದದ ಅಕ್ಷರಗಳು
	 * @param _ಅವ್ಯಯ_ಪ್ರತ್ಯಯ
	 *            ಅವ್ಯಯ ಪ್ರತ್ಯಯ
	 * @return ಅವ್ಯಯ ಪ್ರತ್ಯಯ
	 */
	private String get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(ArrayList<Akshara> AksharaAjanta,
			String _ಅವ್ಯಯ_ಪ್ರತ್ಯಯ) {

		int SizeOfAjanta = AksharaAjanta.size();
		String Pratyaya = "";
		int _ಪಾದಾಕ್ಷರ = 0;
		ArrayList<Akshara> _AksharaPratyaya;

		_AksharaPratyaya = Akshara.get_ಪಾದಾಕ್ಷರ(_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ);
		_ಪಾದಾಕ್ಷರ = _AksharaPratyaya.size();
		// A suffix that splits into no aksharas, or into more than the word has, cannot match.
		if (_ಪಾದಾಕ್ಷರ == 0) {
			return "";
		}

		if (_ಪಾದಾಕ್ಷರ > SizeOfAjanta) {
			return "";
		}

		// Walks the word's last n aksharas from earliest to last, where n is the suffix's akshara
		// count, so the rebuilt tail reads in word order.
		for (int i = _ಪಾದಾಕ್ಷರ; i >= 1; i--) {
			
			
			// Only the earliest of these aksharas is trimmed: when the suffix starts with a vowel,
			// just its vowel is kept (plus ಂ if it carries an anuswara); otherwise, and for a
			// plain vowel akshara, it is taken whole or as its vowel.
			if (i == _ಪಾದಾಕ್ಷರ) {
				if (AksharaAjanta.get(SizeOfAjanta - i).getIsAnuswara()) {
					if (_AksharaPratyaya.get(0).getIsSwara()) {
						Pratyaya = Pratyaya
								+ AksharaAjanta.get(SizeOfAjanta - i)
										.getMoolaSwara() + "ಂ";
					} else {
						Pratyaya = Pratyaya
								+ AksharaAjanta.get(SizeOfAjanta - i)
										.getSamyuktakshara();
					}
				} else {
					if (AksharaAjanta.get(SizeOfAjanta - i).getIsSwara()) {
						Pratyaya = Pratyaya
								+ AksharaAjanta.get(SizeOfAjanta - i)
										.getMoolaSwara();
					} else {
						if (_AksharaPratyaya.get(0).getIsSwara()) {

							Pratyaya = Pratyaya
									+ AksharaAjanta.get(SizeOfAjanta - i)
											.getMoolaSwara();
						} else {
							Pratyaya = Pratyaya
									+ AksharaAjanta.get(SizeOfAjanta - i)
											.getSamyuktakshara();
						}
					}
				}
			} else {
				
				// The remaining aksharas are appended whole, so with n of 2 and a suffix starting
				// with a vowel the result is the vowel of the next-to-last akshara plus the last
				// akshara.
				Pratyaya = Pratyaya
						+ AksharaAjanta.get(SizeOfAjanta - i)
								.getSamyuktakshara();
			}
		}

		return Pratyaya;
	}
}
