package lorrovik;

import renbenex.Akshara;

import commons.Custom;
import commons.FontSettings;

import configuration.ConfigsKavana;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * <p>
 * ಗಣನೆಯೋಜನೆ ಮಾಡುವ ತರಗತಿ
 * </p>
 */

public class RenbenexLorrovik {
	/** ಹಿಂದಿನ ಅಕ್ಷರದೊಂದಿಗೆ ಅರ್ಧ ವ್ಯಂಜನ ಈಗಾಗಲೇ ಲೆಕ್ಕಕ್ಕೆ ಬಂದಿದ್ದರೆ */
	private boolean ArdhaVyanjana = false;

	private int Matregalu = 0;
	private int MaxWidth = 0;
	private String _SaalinaOttuMatregalu = "";

	private boolean _chkRenbenexMain;
	private boolean _chkShitilaDwitva;
	private boolean _chkPoorvaDwitva;
	private boolean _chkKramaSankye;
	private boolean _chkPadantyaGuru;
	private boolean _chkPadaToPadayugma;
	private String _VrittaSutra = "";
	private boolean _Lagvaadi = true;
	private double residueWidth;

	public final String getOttuMatregalu() {
		return _SaalinaOttuMatregalu;
	}

	private String getSaalinaOttuMatregalu() {
		return _SaalinaOttuMatregalu;
	}

	private void setSaalinaOttuMatregalu(String value) {
		// Appends rather than replaces. Setting "a" and then "b" leaves "a;b;".
		_SaalinaOttuMatregalu = _SaalinaOttuMatregalu + value + ";";
	}

	/** ಕಾವ್ಯದ ಗಣ ಪದ್ಧತಿ  */
	private String RenbenexFamily = "";


	Properties loadProps = new Properties();

	public RenbenexLorrovik() {
		residueWidth = 0;
		initialise();
	}



	private void initialise() {

		// The user's saved settings, as Renbenex reads them.
		loadProps = new ConfigsKavana().getConfiguration();
		// Keys absent from the file parse as false, so each option is off unless set
		// explicitly.
		_chkRenbenexMain = Boolean.parseBoolean(loadProps.getProperty("chkRenbenexMain"));
		_chkShitilaDwitva = Boolean.parseBoolean(loadProps.getProperty("chkShitilaDwitva"));
		_chkPoorvaDwitva = Boolean.parseBoolean(loadProps.getProperty("chkPoorvaDwitva"));
		_chkKramaSankye = Boolean.parseBoolean(loadProps.getProperty("chkKramaSankye"));
		_chkPadantyaGuru = Boolean.parseBoolean(loadProps.getProperty("chkPadantyaGuru"));
		_chkPadaToPadayugma = Boolean.parseBoolean(loadProps.getProperty("chkPadaToPadayugma"));
	}


	public final ArrayList<String> lorrovikRenbenexShastra(String SelectedText) {
		ArrayList<ArrayList<Akshara>> Padya = new ArrayList<>();
		ArrayList<String> Prasthara = new ArrayList<>();


		//ಹೊಸ ಸಾಲು ಅಂದರೆ \r ಅಥವಾ \n ಗಳಿಂದ ಬಿಡಿಸುವುದು
		String[] LineSplitText = SelectedText.split("\r\n|\r|\n", -1);

		//ಗರಿಷ್ಟ ಮಿತಿ ಹೇರುವುದು
		final int MaxLineCount = 32;
		// More than 32 entries aborts with a warning dialog and a null result, so callers must
		// handle null. Because split uses \r\n, \r or \n with limit -1, "a\n\nb" gives three entries
		// ("a", "", "b"). Blank entries count toward this limit but never become padas.
		if (LineSplitText.length > MaxLineCount) {
			JLabel lbl = new JLabel(MaxLineCount + " ಪಾದಗಳ ಮಿತಿಯನ್ನು ಮೀರಿದೆ.");
			// Converts the point size to pixels at 96 dpi, so 12 pt gives 16 px.
			lbl.setFont(new Font(FontSettings.defaultFontName, Font.PLAIN, (int) ((FontSettings.defaultFontSize * 96d / 72d))));
			JOptionPane.showMessageDialog(null, lbl, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return null;
		}

		//ಶ್ಲೋಕದ ನಿರೂಪಣೆಯನ್ನು ಗುರು-ಲಘು (_) ಯೋಜನೆಯಿಂದ ಮಾಡುವುದು
		Prasthara = new ArrayList<String>();
		String ChhandassuType = null;
		
		ChhandassuType = getvaidikaRenbenexHesaru(LineSplitText, Padya);

		Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");
		if (ChhandassuType != null) {
			Prasthara.add(String.format("ವೈದಿಕ ಛಂದಸ್ಸು"));
			Prasthara.add(String.format("[%s]", ChhandassuType));

			if (!Custom.IsNullOrEmpty(_VrittaSutra))
				Prasthara.add(String.format("[%s]", _VrittaSutra));

	        Prasthara.add("");
		}
		else {
			String textMsg = "ಸೂಚನೆ: ಛಂದಃಸ್ವರೂಪವನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ";
			Prasthara.add(String.format("[%s]", textMsg));

	        Prasthara.add("");
		}

		for (ArrayList<Akshara> Paada : Padya) {
			String ellaMatregalu = "";
			String Saalu = "";
			// A one-element array lets MatreWithWidth update a running width shared across the
			// whole pada.
			double[] cumulWidth = {0};
			int AksharaCount = Paada.size();

			for (Akshara akshara : Paada) {
				if (akshara.getHasSucceedingSpace()) {
					Saalu += akshara.getSamyuktakshara();
				} else
					Saalu += akshara.getSamyuktakshara();

				String Maatre = MatreWithWidth(akshara, cumulWidth) + " ";
				ellaMatregalu += Maatre;

				if (akshara.get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ()) {
					// The marker is added to both strings so the akshara row and the matre row
					// stay aligned.
					Saalu += "| ";
					ellaMatregalu += "| ";
				}

				// Half consonants are not counted. Eight aksharas with one half consonant report
				// 7.
				if (akshara.getIsArdhaVyanjana())
					AksharaCount--;
			}
			ellaMatregalu = String.format("%s \t(%d ಅಕ್ಷರಗಳು)", ellaMatregalu, AksharaCount);
			Prasthara.add(ellaMatregalu);
			Prasthara.add(Saalu);
		}

		Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");
		return Prasthara;
	}

	/**
	 * <p>
	 * ಕಾವ್ಯದ ಅಕ್ಷರಗಳಿಗೆ ಗುರು-ಲಘು (_) ಯೋಜನೆ ಮಾಡಿ ವೈದಿಕ ಛಂದಸ್ಸಿನ ಹೆಸರನ್ನು ಗುರುತಿಸುವುದು.
	 * </p>
	 */
	private String getvaidikaRenbenexHesaru(String[] LineSplitText, ArrayList<ArrayList<Akshara>> Padya) {
		String ChhandassuType = null;
		Akshara MundinaSaalinaAkshara = null;
		int j = 0;
		Padya.clear();

		ArrayList<Akshara> AksharaGuna = new ArrayList<Akshara>();

		for (int i = 0; i < LineSplitText.length; i++) {
			// MaxWidth is never reset, so it keeps the longest line seen across all calls.
			if (LineSplitText[i].length() > MaxWidth)
				MaxWidth = LineSplitText[i].length();
			
			residueWidth = 0;

			//ಪಾದದ ಅಕ್ಷರಗಳನ್ನು ಗಣಗಳಾಗಿ ವಿಂಗಡಿಸುವುದು
			if (!Custom.IsNullOrEmpty(LineSplitText[i].strip())) {
				AksharaGuna.addAll(Akshara.get_ಪಾದಾಕ್ಷರ(LineSplitText[i]));

				//ವೈದಿಕೆಯ ಪಾದ-ಪಾದ ಯುಗಮ ಯೋಜನೆ ಮಾಡುವುದು
				if (_chkPadaToPadayugma && LineSplitText.length % 2 == 0) {
					if ((i + 1) % 2 == 0) {
						Padya.add(AksharaGuna);
						AksharaGuna = new ArrayList<Akshara>();
					}
				} else {
					Padya.add(AksharaGuna);
					AksharaGuna = new ArrayList<Akshara>();
				}
			}
		}

		//ಪ್ರತೀ ಪಾದಕ್ಕೂ ಸಮಾನಂತರವಾಗಿ-
		int i = 0;
		for (ArrayList<Akshara> Paada : Padya) {
			for (i = 0; i < Paada.size(); i++) {
				Akshara MundinaAkshara;
				if (i < Paada.size() - 1)
					MundinaAkshara = Paada.get(i + 1);
				else {
					MundinaAkshara = null;
					if (j < Padya.size() - 1) {
						MundinaSaalinaAkshara = Padya.get(j + 1).get(0);
					}
				}

				Akshara EeginaAkshara = Paada.get(i);

				// When the previous akshara already absorbed a following half consonant, this
				// akshara is skipped and gets no matre here. The flag is a field and carries over
				// from the last akshara of one pada to the first of the next.
				if (ArdhaVyanjana)
					ArdhaVyanjana = false;
				else
					MatraParivarthaneLorrovik(EeginaAkshara, MundinaAkshara, j + 1, i);
			}

			j++;
		}

		

		LorrovikSwaroopa validateLorrovik = new LorrovikSwaroopa();
		// A null name means the pattern was not recognised. The caller then prints a notice
		// instead of the name.
		ChhandassuType = validateLorrovik.LorrovikGanaLakshana(Padya);

			

		//ಛಂದಸ್ಸು ಗುರುತಿನ ಹೆಸರು ದೊರೆತಿದ್ದರೆ
		if (ChhandassuType != null)
			RenbenexFamily = "ವೈದಿಕ";
		else
			return null;


			
		return ChhandassuType;
	}

	/**
	 * <p>
	 * ಅಕ್ಷರ ಇರುವ ಸ್ಥಿತಿಯಿಂದ ಹಾಗೂ ಮುಂದಿನ ಅಕ್ಷರಗಳ ಆಧಾರದ ಮೇಲೆ ಗುರು-ಲಘು(_ಯೋಜನೆ) ಮಾಡುವುದು
	 * </p>
	 *
	 * @param EeginaAkshara
	 *            ಈಗಿನ ಅಕ್ಷರ
	 * @param MundinaAkshara
	 *            ಮುಂದಿನ ಅಕ್ಷರ
	 * @param paada
	 *            ಈಗಿನ ಪಾದ
	 * @param posAkshara
	 *            ಈಗಿನ ಅಕ್ಷರದ ಸ್ಥಾನ
	 */
	private void MatraParivarthaneLorrovik(Akshara EeginaAkshara, Akshara MundinaAkshara, int paada, int posAkshara) {
		final String LAGU = "∪", GURU = "_";
		
		// Every akshara starts as laghu. The rules below can only raise it to guru, so their order
		// does not change the result.
		String Matre = LAGU;

		//ದೀರ್ಘ ಸ್ವರ ಗುರು
			if (EeginaAkshara.getIsDheergaSwara())
				Matre = GURU;

		//ಮುಂದಿನ ಅಕ್ಷರಕ್ಕೆ ಒತ್ತಕ್ಷರವಿದ್ದರೆ ಈಗಿನ ಅಕ್ಷರ ಗುರು.
		if (MundinaAkshara != null && MundinaAkshara.getHasOttakshara()) 
			if (EeginaAkshara.getHasSucceedingSpace() && MundinaAkshara != null && !_chkPoorvaDwitva)
			{
				if (MundinaAkshara.getOttaksharaCount() != 0) {
					//ಪದಾಂತ್ಯದ ಅಕ್ಷರಕ್ಕೆ ಲಘುವಿಕಲ್ಪ
					Matre = GURU;
					EeginaAkshara.setLaguVikalpa(true);
				}

			}
			else if (!MundinaAkshara.getIsShitiladvitwa() && !EeginaAkshara.getHasSucceedingSpace())
				Matre = GURU;

		//ಅನುಸ್ವಾರ ಗುರು.
		if (EeginaAkshara.getIsAnuswara())
			Matre = GURU;

		//ವಿಸರ್ಗ ಗುರು.
		if (EeginaAkshara.getIsVisarga())
			Matre = GURU;

		//ಅವರ್ಗೀಯ ವ್ಯಂಜನವಿದ್ದರೂ ಗುರು
		if (EeginaAkshara.getHasAvarga())
			Matre = GURU;
		
		//ಮುಂದಿನದ್ದು ಅರ್ಧ ವ್ಯಂಜನ ಆಗಿದ್ದರೆ ಈಗಿನದ್ದು ಗುರು.
		if (MundinaAkshara != null && MundinaAkshara.getIsArdhaVyanjana()) {
			Matre = GURU;
			ArdhaVyanjana = true;
		}

		// Only the first character is stored, either '∪' or '_'.
		EeginaAkshara.setMatre(Matre.charAt(0));
	}

	/**
	 * <p>ಗಣಗಳ ಲಕ್ಷಣಕ್ಕೆ ಹೊಂದಿಸಲು ಗುರು-ಲಘುಗಳ ಮಾತ್ರಾ ಕಾಲವನ್ನು ಎಣಿಸುವುದು</p>
	 * <p>ಲಘು ಒಂದು ಮಾತ್ರೆ, ಗುರು ಎರಡು ಮಾತ್ರೆ ಕಾಲ.</p>
	 *
	 * @param Matregalu ಗುರು-ಲಘು ಚಿಹ್ನೆಗಳು
	 * @return  ಮಾತ್ರೆಕಾಲ
	 */
	private int CountMatreKaala(String Matregalu)
	{
		int sum = 0;
		for (char Matre : Matregalu.toCharArray())
		{
			// Laghu counts 1 and guru counts 2, and any other character is ignored. For example,
			// "_∪_" gives 5.
			if (Matre == '∪')
				sum += 1;
			else
				if (Matre == '_')
					sum += 2;
		}

		return sum;
	}

	/**
	 * ಶಿಥಿಲ ದ್ವಿತ್ವ ಯೋಜನೆ
	 *
	 * @param EeginaAkshara
	 * @param MundinaAkshara
	 * @param MundinaSaalinaAkshara
	 */
	private void ShitilaDvitwa(Akshara EeginaAkshara, Akshara MundinaAkshara, Akshara MundinaSaalinaAkshara) {

		//ಪದಾಂತ್ಯದ ಅಕ್ಷರ ಲಘ್ವಾದಿ ಅಲ್ಲದಿದ್ದರೆ ಲಘ್ವಾದಿ ಸ್ಥಿತಿಯನ್ನು ಮರುಹೊಂದಿಸುವುದು
		if (EeginaAkshara.getHasSucceedingSpace() && !EeginaAkshara.getLagvaadi())
			_Lagvaadi = true;

		//ಈಗಿನ ಅಕ್ಷರಕ್ಕೆ ಲಘ್ವಾದಿ ಸ್ಥಿತಿ ಯೋಜನೆ
		EeginaAkshara.setLagvaadi(_Lagvaadi);



		//ರಕಾರಕ್ಕೆ ಗ, ದ, ವ, ಜ ಒತ್ತಿದ್ದರೆ ಶಿಥಿಲ ದ್ವಿತ್ವ
		if (EeginaAkshara.getVarnaMaale() == 'ರ' || EeginaAkshara.getVarnaMaale() == 'ಱ') {
			// The ರ/ಱ case needs exactly one ottakshara ending in ಗ, ದ, ವ or ಜ.
			if (EeginaAkshara.getOttaksharaCount() != 0 && EeginaAkshara.getLagvaadi()) {
				if ((EeginaAkshara.getOttaksharaCount() == 1) && (EeginaAkshara.getOttakshara().stripTrailing().endsWith("ಗ") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("ದ") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("ವ") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("ಜ")))
				{
					EeginaAkshara.setIsShitiladvitwa(true);
				}
			}
		} else if (EeginaAkshara.getVarnaMaale() == 0XCB3 || EeginaAkshara.getVarnaMaale() == 0XCDE) 		// ಳ, ೞ
		{
			// The ಳ/ೞ case excludes ಜ. It also applies only at a word end or with an anusvara.
			if (EeginaAkshara.getOttaksharaCount() != 0 && EeginaAkshara.getLagvaadi() && EeginaAkshara.getOttaksharaCount() == 1 && (EeginaAkshara.getOttakshara().stripTrailing().endsWith("ಗ") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("ದ") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("ವ"))) {
				if (EeginaAkshara.getHasSucceedingSpace() || EeginaAkshara.getIsAnuswara())
					EeginaAkshara.setIsShitiladvitwa(true);
			}
		}

		//ಮುಂದಿನ ಅಕ್ಷರದ ಯೋಜನೆ
		if (EeginaAkshara.getLagvaadi() && MundinaAkshara != null && !EeginaAkshara.getHasSucceedingSpace()) {
			if (MundinaAkshara.getVarnaMaale() == 'ರ' || MundinaAkshara.getVarnaMaale() == 'ಱ') {
				if (MundinaAkshara.getOttaksharaCount() != 0) {
					if ((MundinaAkshara.getOttaksharaCount() == 1) && (MundinaAkshara.getOttakshara().stripTrailing().endsWith("ಗ")
							|| MundinaAkshara.getOttakshara().stripTrailing().endsWith("ದ")
							|| MundinaAkshara.getOttakshara().stripTrailing().endsWith("ವ")
							|| MundinaAkshara.getOttakshara().stripTrailing().endsWith("ಜ"))) {
						MundinaAkshara.setIsShitiladvitwa(true);
					}
				}
			} else if (MundinaAkshara.getVarnaMaale() == 0XCB3 || MundinaAkshara.getVarnaMaale() == 0XCDE) // ಳ, ೞ
			{
				if (MundinaAkshara.getOttaksharaCount() != 0 && MundinaAkshara.getOttaksharaCount() == 1 && (MundinaAkshara.getOttakshara().stripTrailing().endsWith("ಗ") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("ದ") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("ವ"))) {
					if (MundinaAkshara.getHasSucceedingSpace() || MundinaAkshara.getIsAnuswara())
						MundinaAkshara.setIsShitiladvitwa(true);
				}
			}
		}

		//ಪದಾಂತ್ಯದ ನಂತರ ಲಘ್ವಾದಿ ಸ್ಥಿತಿ ಕೊನೆಗೊಳ್ಳುವುದು
		if (EeginaAkshara.getHasSucceedingSpace())
			_Lagvaadi = false;
	}

	/**
	 * <p>
	 * ಅಕ್ಷರದ ಮಾತ್ರೆಗೆ ಪದಾಂತ್ಯದಲ್ಲಿ ಅಂತರ ಸೇರಿಸುವುದು.
	 * </p>
	 *
	 * @param akshara
	 *            ಈಗಿನ ಅಕ್ಷರ
	 * @return String ಮಾತ್ರಾಗಳ ಸ್ವರೂಪ
	 */
	private String MatreWithWidth(Akshara akshara, double[] cumulWidth) {
		
		// An akshara without a matre prints two spaces, the same width as a matre plus its
		// separator.
		if (akshara.getMatre() == '\0')
			return "  "; 
		
		akshara.getSamyuktakshara();

		String Matre = Character.toString(akshara.getMatre());
		if (akshara.getHasSucceedingSpace())
			Matre += " ";

		return Matre;
	}

}
