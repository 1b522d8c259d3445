/*
 * Finds the case ending of a Kannada word by testing its tail against parallel tables, where one
 * index i ties together the matched ending, the displayed suffix, the karaka meaning and the case
 * name. VibhakthiPratyaya runs the Hosagannada tables first and the Halegannada tables only if
 * nothing matched. It stores the result in fields that the getters read, so the getters give
 * meaningful values only after a call.
 */
package dravalor;

import renbenex.Akshara;

import commons.Custom;

import java.util.ArrayList;

public class Vibhakti {

	// ಹೊಸಗನ್ನಡ ವಿಭಕ್ತಿ ಪ್ರತ್ಯಯಗಳು
	private String[] VibhaktiHosagannada = {"ಉ",	"ಅನ್ನು",	"ಇಂದ",	"ಇಗೆ",	"ಗೆ",	"ಕ್ಕೆ",	"ದೆಸೆಯಿಂದ",	"ಅ",	"ಅಲ್ಲಿ",	"ಏ"};

	// ಪದದ ಕೊನೆಯಲ್ಲಿ ಹೋಲಿಸುವ ಹೊಸಗನ್ನಡ ಪ್ರತ್ಯಯ ರೂಪಗಳು
	private String[] VibhaktiHosagannadaExt = {"ು",	"ನ್ನು",	"ಿಂದ",	"ಿಗೆ",	"ಗೆ",	"ಕ್ಕೆ",	"ೆಸೆಯಿಂದ",	"ಅ",	"ಲ್ಲಿ",	"ೇ"};

	// ಹಳೆಗನ್ನಡ ವಿಭಕ್ತಿ ಪ್ರತ್ಯಯಗಳು
	private String[] VibhaktiHalegannada = {"ಮ್",	"ಅಂ",	"ಇಂ",	"ಅಂಗೆ",	"ಕೆ",	"ಕ್ಕೆ",	"ಅತ್ತಣಿಂ",	"ಅ",	"ಒಳ್",	"ಏ"};
	/**
	 * Ending forms for the Halegannada pass, index-aligned with VibhaktiHalegannada; the shared
	 * Karakagalu and VibhaktiHesaru tables give the meaning and the name.
	 */
	private String[] VibhaktiHalegannadaExt = {"ಂ",	"ನಂ",	"ಿಂ",	"ಂಗೆ",	"ಕೆ",	"ಕ್ಕೆ",	"ತ್ತಣಿಂ",	"ಅ",	"ೊಳ್",	"ೇ"};

	// ಕಾರಕ ಅರ್ಥ 
	private String[] Karakagalu = {"ಕರ್ತೃ","ಕರ್ಮ","ಕರಣ","ಸಂಪ್ರಧಾನ","ಸಂಪ್ರಧಾನ","ಸಂಪ್ರಧಾನ","ಅಪಧಾನ","ಸಂಬಂಧ","ಅಧಿಕರಣ","ಸಂಬೋಧನ"};

	// ವಿಭಕ್ತಿ ಹೆಸರು 
	private String[] VibhaktiHesaru = {"ಪ್ರಥಮ","ದ್ವಿತೀಯ","ತೃತೀಯಾ","ಚತುರ್ಥಿ","ಚತುರ್ಥಿ","ಚತುರ್ಥಿ","ಪಂಚಮಿ","ಷಷ್ಠಿ","ಸಪ್ತಮಿ","ಸಂಬೋಧನ"};

	private String _Moola;
	private char _AnthimaSwara;
	private String _vibhakti;
	private String _Pratyaya;
	private String _Karaka;
	private boolean _IsHalagannada;
	private boolean _HasPratyaya = false;

//ಹಳೆಗನ್ನಡ
	public boolean isHalagannadaPada()
	{
		return _IsHalagannada;
	}

//ಮೂಲ
	public String getOrigin()
	{
		return _Moola;
	}
	public void setOrigin(String value)
	{
		_Moola = value;
	}

//ಅಂತಿಮ ಸ್ವರ
	public char getAnthimaSwara()
	{
		return _AnthimaSwara;
	}

//ವಿಭಕ್ತಿ
	public String getVibhakti()
	{
		return _vibhakti;
	}

//ಪ್ರತ್ಯಯ
	public String getPratyaya()
	{
		return _Pratyaya;
	}

//ಕಾರಕ
	public String getKaraka()
	{
		return _Karaka;
	}

	public boolean getHasPratyaya()
	{
		return _HasPratyaya;
	}

	// ಪದದ ಕೊನೆಯ ಪ್ರತ್ಯಯದಿಂದ ವಿಭಕ್ತಿ, ಪ್ರತ್ಯಯ ಮತ್ತು ಕಾರಕವನ್ನು ಗುರುತಿಸುತ್ತದೆ; ಕೊನೆಯದಾಗಿ ಹೊಂದಿದ ಪ್ರತ್ಯಯ ಉಳಿಯುತ್ತದೆ
	public void VibhakthiPratyaya(String pada)
	{
		int pos = 0;
		// Only this flag is reset; when nothing matches, the other result fields keep the values
		// from the previous call.
		_HasPratyaya = false;
		// The word must yield at least one akshara, since an empty list makes the get on the next
		// line throw IndexOutOfBoundsException.
		ArrayList<Akshara> aksharagalu = Akshara.get_ಪಾದಾಕ್ಷರ(pada);
		Akshara koneyaAkshara = aksharagalu.get(aksharagalu.size() - 1);
		_AnthimaSwara = koneyaAkshara.getMoolaSwara();

		//ಹೊಸಗನ್ನಡ
		for (int i =0;i < VibhaktiHosagannadaExt.length; i++)
		{
			// The loop has no break, so a later index overwrites an earlier match, and the two
			// exclusions stop that: a word ending in ಿಗೆ also ends in ಗೆ, and without the second
			// test index 4 would replace index 3.
			if ((pada.endsWith(VibhaktiHosagannadaExt[i]) ||VibhaktiHosagannadaExt[i].equals("ಅ")) 
					&&(!(VibhaktiHosagannadaExt[i].equals("ಿಂದ") && pada.endsWith("ೆಸೆಯಿಂದ")))
					&& !(VibhaktiHosagannadaExt[i].equals("ಗೆ") && pada.endsWith("ಿಗೆ")))
			{
				if (VibhaktiHosagannadaExt[i].equals("ಅ"))
				{
					// The ಅ entry always passes the ending test, so it is taken only when no
					// earlier ending matched, the last vowel is ಅ and the last akshara is one of
					// the listed letters.
					if (_HasPratyaya || _AnthimaSwara != 'ಅ' || !Custom.MatchString((new String[] { "ನ", "ಯ", "ರ", "ಳ", "ದ" }),koneyaAkshara.getSamyuktakshara()))
						continue;
					pos = i;
				}
				_IsHalagannada = false;
				_HasPratyaya = true;
				_vibhakti = VibhaktiHesaru[i];
				_Pratyaya = VibhaktiHosagannada[i];
				_Karaka = Karakagalu[i];
				_Moola = "ಕನ್ನಡ";
			}
		}

		//ಹಳೆಗನ್ನಡ
		if (!_HasPratyaya)
		{
			// Runs only when no Hosagannada suffix matched. _HasPratyaya is reset at the start of
			// each call, so earlier matches on this object do not affect this pass.
			for (int i = 0; i < VibhaktiHalegannadaExt.length; i++)
			{

				if ((pada.endsWith(VibhaktiHalegannadaExt[i]) || VibhaktiHalegannadaExt[i].equals("ಅ"))
						&& (!(VibhaktiHalegannadaExt[i].equals("ಿಂದ") && pada.endsWith("ೆಸೆಯಿಂದ")))
						&& !(VibhaktiHalegannadaExt[i].equals("ಗೆ") && pada.endsWith("ಂಗೆ")))
				{
					if (VibhaktiHalegannadaExt[i].equals("ಅ"))
					{
						// Same guard as the Hosagannada pass, with ಱ and ೞ added to the accepted
						// last letters.
						if (_HasPratyaya || _AnthimaSwara != 'ಅ' || !Custom.MatchString((new String[] { "ನ", "ಯ", "ರ","ಳ","ಱ","ೞ","ದ" }), koneyaAkshara.getSamyuktakshara()))
							continue;
						pos = i;
					}
					_IsHalagannada = true;
					_HasPratyaya = true;
					_vibhakti = VibhaktiHesaru[i];
					_Pratyaya = VibhaktiHalegannada[i];
					_Karaka = Karakagalu[i];
					_Moola = "ಕನ್ನಡ";
				}
			}
		}

			
	}

}
