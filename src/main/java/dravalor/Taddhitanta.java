/*
 * Recognises a Kannada word, given as a list of Akshara, as a taddhitanta by matching its ending
 * against fixed suffix lists, and records what it finds in its string fields. validate_ತದ್ಧಿತಾಂತ
 * is the entry point. It first asks is_ತದ್ಧಿತಾಂತ_ಅವ್ಯಯ, which rebuilds the word's tail through
 * get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ. Otherwise it tries each suffix through is_ತದ್ಧಿತಾಂತ. On a match,
 * get_ನಾಮಪದ_ತದ್ಧಿತಾಂತ cuts the suffix off, and the remaining stem is stored as ನಾಮಪ್ರಕೃತಿ. Fields
 * are written only on a match, so an instance keeps whatever the last successful call wrote.
 */
package dravalor;

import renbenex.Akshara;

import java.util.ArrayList;
import java.util.Arrays;

public class Taddhitanta {
	
	/**
	 * All seven fields start as empty strings and change only through the setters, which the
	 * matching methods call on a hit.
	 */
	private String _ತದ್ಧಿತಾಂತ_ವಿಧ;
	private String _ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ;
	private String _ಅರ್ಥ;
	private String _ಲಕ್ಷಣ;
	private String _ನಾಮಪ್ರಕೃತಿ;
	private String _ಲಿಂಗ;
	private String _ಅವ್ಯಯ;
	
	//setters and getters for all the properties
	
	public Taddhitanta()
	{
		this._ತದ್ಧಿತಾಂತ_ವಿಧ = "";
		this._ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ = "";
		this._ಅರ್ಥ = "";
		this._ಲಕ್ಷಣ = "";
		this._ನಾಮಪ್ರಕೃತಿ = "";
		this._ಲಿಂಗ = "";
		this._ಅವ್ಯಯ = "";
	}
	
	public String get_ತದ್ಧಿತಾಂತ_ವಿಧ()
	{
		return this._ತದ್ಧಿತಾಂತ_ವಿಧ;
	}
	public void set_ತದ್ಧಿತಾಂತ_ವಿಧ(String value)
	{
		this._ತದ್ಧಿತಾಂತ_ವಿಧ = value;
	}
	
	public String get_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ()
	{
		return this._ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ;
	}
	public void set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(String value)
	{
		this._ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ = value;
	}
	
	public String get_ಅರ್ಥ()
	{
		return this._ಅರ್ಥ;
	}
	public void set_ಅರ್ಥ(String value)
	{
		this._ಅರ್ಥ = value;
	}
	
	public String get_ಲಕ್ಷಣ()
	{
		return this._ಲಕ್ಷಣ;
	}
	public void set_ಲಕ್ಷಣ(String value)
	{
		this._ಲಕ್ಷಣ = value;
	}
	
	public String get_ನಾಮಪ್ರಕೃತಿ()
	{
		return this._ನಾಮಪ್ರಕೃತಿ;
	}
	public void set_ನಾಮಪ್ರಕೃತಿ(String value)
	{
		this._ನಾಮಪ್ರಕೃತಿ = value;
	}
	
	public String get_ಲಿಂಗ()
	{
		return this._ಲಿಂಗ;
	}
	public void set_ಲಿಂಗ(String value)
	{
		this._ಲಿಂಗ = value;
	}
	
	public String get_ಅವ್ಯಯ()
	{
		return this._ಅವ್ಯಯ;
	}
	public void set_ಅವ್ಯಯ(String value)
	{
		this._ಅವ್ಯಯ = value;
	}
	//end of setters and getters
	
	public boolean validate_ತದ್ಧಿತಾಂತ(ArrayList<Akshara> aksharas)
	{
		boolean isTaddhitanta = false;
		String temp = "";
		// The first match ends the search, so where one ending fits two entries, such as ಇತಿ and
		// ತಿ, the entry listed earlier wins.
		String[] taddhitanta_pratyaya={"ಗಾರ್ತಿ","ಗಾರ","ಕಾರ್ತಿ","ಕಾರ","ಆಡಿಗ","ಇಗ","ವಂತ","ವಳ","ವಾಳ","ಇಕೆ","ಇಕ","ಆಳಿ","ಗುಳಿ","ಅನೆಯ","ಆರ","ಇತಿ","ಗಿತ್ತಿ","ಇತ್ತಿ","ವಂತೆ","ತಿ","ಇರ್ತಿ","ತನ","ಪು","ಮೆ","ಉ","ಇ","ಎ"};
		ArrayList<String> streelinga = new ArrayList<String>(Arrays.asList("ಇತಿ","ಇತ್ತಿ","ಗಿತ್ತಿ","ವಂತೆ","ಇರ್ತಿ","ತಿ","ಇ","ಎ"));
		ArrayList<String> avyaya = new ArrayList<String>(Arrays.asList("ತನ","ಇಕೆ","ಪು","ಮೆ","ಉ"));	
		// Avyaya endings are tried first. On a hit, that method has already set ವಿಧ, ಅವ್ಯಯ,
		// ಪ್ರತ್ಯಯ and ನಾಮಪ್ರಕೃತಿ, so the suffix list is skipped.
		isTaddhitanta = is_ತದ್ಧಿತಾಂತ_ಅವ್ಯಯ(aksharas);
		if(isTaddhitanta)
		{
			return isTaddhitanta;
		}
		for(int i=0;i<taddhitanta_pratyaya.length;i++)
		{
			ArrayList<Akshara> pratyaya_aksharas = Akshara.get_ಪಾದಾಕ್ಷರ(taddhitanta_pratyaya[i]);
			// The akshara count of the suffix decides how many trailing aksharas of the word
			// is_ತದ್ಧಿತಾಂತ reads.
			int requiredlength = pratyaya_aksharas.size();			
			isTaddhitanta = is_ತದ್ಧಿತಾಂತ(aksharas,pratyaya_aksharas ,taddhitanta_pratyaya[i], requiredlength);
			// Any match ends the search. Suffixes in streelinga set ಲಿಂಗ to ಸ್ತ್ರಿಲಿಂಗ.
			// Suffixes in avyaya mark a ಭಾವನಾಮ, except ಉ, which turns the match into a false
			// result.
			if(isTaddhitanta)
			{
				if(streelinga.contains(taddhitanta_pratyaya[i]))
				{
					set_ಲಿಂಗ("ಸ್ತ್ರಿಲಿಂಗ");
					set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(taddhitanta_pratyaya[i]);
				}
				else if(avyaya.contains(taddhitanta_pratyaya[i]))
				{
					if(taddhitanta_pratyaya[i].equals("ಉ"))
					{
						isTaddhitanta = false;
					}
					else
					{
						set_ತದ್ಧಿತಾಂತ_ವಿಧ("ಭಾವನಾಮ");
						set_ಅರ್ಥ("ಭಾವನಾಮ");
						set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(taddhitanta_pratyaya[i]);
					}
				}
				// Suffixes in neither list, such as ಗಾರ or ವಂತ, reach here without setting ಲಿಂಗ or
				// ಪ್ರತ್ಯಯ, so only ಲಕ್ಷಣ and ನಾಮಪ್ರಕೃತಿ are written for them.
				if(isTaddhitanta)
				{
					//Call method to get the nama prAkruti
					temp = get_ನಾಮಪದ_ತದ್ಧಿತಾಂತ(aksharas, pratyaya_aksharas, taddhitanta_pratyaya[i]);
					set_ಲಕ್ಷಣ("ತದ್ಧಿತಾಂತ");
					set_ನಾಮಪ್ರಕೃತಿ(temp);
				}
				// This break also runs after a ಉ match is rejected, so ಇ and ಎ, which are listed
				// after ಉ, are never tried for that word.
				break;
			}
		}
		return isTaddhitanta;
	}
	
	/**
	 * Copies the first aksharaLength aksharas of the word, trimming the last one, to give the stem
	 * left once the suffix is removed. A vowel-initial suffix shares an akshara with the stem, so
	 * one more akshara is kept and its last character dropped. For example, a 4-akshara word with
	 * a 2-akshara vowel-initial suffix gives 4-2+1=3: aksharas 0 and 1 are copied whole and
	 * akshara 2 loses its last character.
	 */
	private String get_ನಾಮಪದ_ತದ್ಧಿತಾಂತ(ArrayList<Akshara> aksharas,ArrayList<Akshara> pratyaya_akshara,String pratyaya)
	{
		int pratyaya_length = pratyaya_akshara.size();
		//if the matching portion is svara and the last character is consonant wit hottaksharave, 
		//then get till the previous svarAksharave
		boolean getTillLastButFirst = false;
		String ನಾಮಪದ = "";
		int aksharaLength = aksharas.size()-pratyaya_length;							
		if(pratyaya_akshara.get(0).getIsSwara())
		{
			aksharaLength= aksharaLength+1;
		}
		else
		{
			// For ಮೆ on an akshara carrying an ottakshara (the ್ಮ form that is_ತದ್ಧಿತಾಂತ maps to
			// ಮೆ), that akshara stays in the stem and is cut back below.
			if(pratyaya == "ಮೆ" && aksharas.get((aksharaLength)).getHasOttakshara())
			{
				aksharaLength= aksharaLength+1;
				getTillLastButFirst = true;
			}
		}
		for(int j=0;j<aksharaLength;j++)
			{
				if(j==(aksharaLength-1))
				{
					if(pratyaya_akshara.get(0).getIsSwara())
					{
						ನಾಮಪದ = ನಾಮಪದ + aksharas.get(j).getSamyuktakshara().substring(0,(aksharas.get(j).getSamyuktakshara()).length()-1);							
					}
					else 
					{
						if (getTillLastButFirst)
						{
							// The akshara is cut by 2 characters when its moolaSwara is ಅ and by 3
							// otherwise; if what remains is ರ, ಿ is put back on.
							if(aksharas.get(j).getMoolaSwara() == 'ಅ')
								ನಾಮಪದ = ನಾಮಪದ + aksharas.get(j).getSamyuktakshara().substring(0,(aksharas.get(j).getSamyuktakshara()).length()-2);
							else
							{
								 String temp = aksharas.get(j).getSamyuktakshara().substring(0,(aksharas.get(j).getSamyuktakshara()).length()-3);
								if(temp.equals("ರ"))
									temp = temp + "ಿ";
								ನಾಮಪದ = ನಾಮಪದ + temp;
							}
						}
						else
							ನಾಮಪದ = ನಾಮಪದ + aksharas.get(j).getSamyuktakshara();							
					}
				}
				else
				{
					ನಾಮಪದ = ನಾಮಪದ + aksharas.get(j).getSamyuktakshara();
				}
			}
		return ನಾಮಪದ;
	}
	
	/**
	 * Builds matchingPortion from the last requiredlength aksharas (1 to 3) and compares it with
	 * the suffix string. For a vowel-initial suffix, the first of those aksharas contributes only
	 * getMoolaSwara, so the vowel carried by a consonant akshara can stand for the suffix's
	 * leading vowel. Any other length leaves matchingPortion empty, so the comparison fails for a
	 * non-empty suffix.
	 */
	private boolean is_ತದ್ಧಿತಾಂತ(ArrayList<Akshara> aksharas,ArrayList<Akshara> pratyaya_akshara,String pratyaya, int requiredlength)
	{		
		String matchingPortion = "";
		boolean isMatched = false;
		//compare from the tail of aksharas to the necessary length to the groups
		//check if the aksharas length is less than required length, return false
		if(requiredlength > aksharas.size())
		{
			return false;
		}
		if(requiredlength==2)
		{
			if(pratyaya_akshara.get(0).getIsSwara())
			{
			matchingPortion = aksharas.get((aksharas.size()-2)).getMoolaSwara() + aksharas.get((aksharas.size()-1)).getSamyuktakshara();					
			}
			else
			{
				matchingPortion = aksharas.get((aksharas.size()-2)).getSamyuktakshara() + aksharas.get((aksharas.size()-1)).getSamyuktakshara();
			}
		}
		else if(requiredlength==3)
		{
			if(pratyaya_akshara.get(0).getIsSwara())
			{
				matchingPortion = aksharas.get((aksharas.size()-3)).getMoolaSwara() + aksharas.get((aksharas.size()-2)).getSamyuktakshara() + aksharas.get((aksharas.size()-1)).getSamyuktakshara();					
			}
			else
			{
				matchingPortion = aksharas.get((aksharas.size()-3)).getSamyuktakshara() + aksharas.get((aksharas.size()-2)).getSamyuktakshara() + aksharas.get((aksharas.size()-1)).getSamyuktakshara();
			}
		}
		else if(requiredlength==1)
		{
			if(pratyaya_akshara.get(0).getIsSwara())
			{
				matchingPortion = aksharas.get((aksharas.size()-1)).getMoolaSwara() + "";
			}
			else
			{
				if (aksharas.get((aksharas.size()-1)).getHasOttakshara())
				{
					// A last akshara whose ottakshara is ್ಮ with moolaSwara ಎ is read as ಮೆ, so a
					// ಮೆ written as a conjunct still matches.
					if((aksharas.get((aksharas.size()-1)).getOttakshara().equals("್ಮ"))&& (aksharas.get((aksharas.size()-1)).getMoolaSwara() == 'ಎ'))
					{
						matchingPortion="ಮೆ";
					}
					else
					{
						matchingPortion = aksharas.get((aksharas.size()-1)).getSamyuktakshara();
					}
				}
				else
				{
					matchingPortion = aksharas.get((aksharas.size()-1)).getSamyuktakshara();
				}
			}
		}
		if(matchingPortion.equals(pratyaya))
		{
			isMatched = true;
			return isMatched;
		}
		if(requiredlength==1)
		{
			if(!pratyaya_akshara.get(0).getIsSwara())
			{
				matchingPortion = aksharas.get((aksharas.size()-1)).getMoolaSwara() + "";
			}
			else
			{
				matchingPortion = aksharas.get((aksharas.size()-1)).getSamyuktakshara();
			}
		}
		return isMatched;
	}
	
	/**
	 * Tries each avyaya ending in list order. The first ending whose rebuilt tail equals it sets
	 * the stem through get_ನಾಮಪದ_ತದ್ಧಿತಾಂತ, marks ವಿಧ as ಅವ್ಯಯ and stops. Nothing is written when
	 * no ending matches.
	 */
	public boolean is_ತದ್ಧಿತಾಂತ_ಅವ್ಯಯ(ArrayList<Akshara> aksharas)//ಮೆಲ್ಲನೆ, ಹೆಚ್ಚು, ಒಸ್ಕರ, ಸುಲಭವಾಗಿ, ಇಂತು(ಅವ್ಯಯ ಪ್ರತ್ತಯಗಳು), 
	{			
		boolean isTaddhitanta=false;
		String avyaya= " ";
		String temp=" ";
		ArrayList<String> avyayas = new ArrayList<String>(Arrays.asList("ಅಂತೆ", "ವೊಲ್","ವೊಲು","ವೋಲು","ವೋಲ್","ತನಕ", "ವರೆಗೆ","ಮಟ್ಟಿಗೆ","ಓಸ್ಕರ","ಸಲುವಾಗಿ","ಇಂತ","ಆಗಿ","ಓಸುಗ"));
		int index = 0;
		for(index=0;index<avyayas.size();index++)
		{
			avyaya = get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(aksharas, avyayas.get(index));
			// An empty result means the ending was empty or longer than the word, so that entry is
			// skipped.
			if(!avyaya.equals(""))
			{
				if(avyaya.equals(avyayas.get(index)))
				{
					ArrayList<Akshara> pratyaya_aksharas = Akshara.get_ಪಾದಾಕ್ಷರ(avyaya);
					temp = get_ನಾಮಪದ_ತದ್ಧಿತಾಂತ(aksharas,pratyaya_aksharas,avyaya);
					isTaddhitanta = true;
					set_ನಾಮಪ್ರಕೃತಿ(temp);
					set_ತದ್ಧಿತಾಂತ_ವಿಧ("ಅವ್ಯಯ");
					set_ಅವ್ಯಯ("ತದ್ಧಿತಾಂತ ಅವ್ಯಯ");
					set_ತದ್ಧಿತಾಂತ_ಪ್ರತ್ಯಯ(avyaya);
					break;
				}
			}
		}
		return isTaddhitanta;
	}
	
	/**
	 * Rebuilds the word's last length aksharas, where length is the ending's akshara count, so the
	 * caller can compare the result with the ending. Only the first of them is adapted: an
	 * anuswara akshara becomes moolaSwara plus ಂ for a vowel-initial ending, and a swara akshara
	 * or a consonant before a vowel-initial ending gives just its moolaSwara. For example, with a
	 * 3-akshara ending and a 5-akshara word, i runs 3, 2, 1 and reads indexes 2, 3, 4.
	 */
	private String get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(ArrayList<Akshara> aksharas, String avyaya)
	{
		int aksharaLength = aksharas.size();
		String temp = "";
		int length = 0;
		ArrayList<Akshara> avyaya_aksharas = Akshara.get_ಪಾದಾಕ್ಷರ(avyaya);
		length = avyaya_aksharas.size();
		if(length==0)
		{
			return "";
		}
		if(length>aksharaLength)
		{
			return "";
		}
		for(int i=length;i>=1;i--)
		{
			if(i==length)
			{
				if(aksharas.get((aksharaLength - i)).getIsAnuswara())
				{
					if(avyaya_aksharas.get(0).getIsSwara())
					{
						temp = temp + aksharas.get((aksharaLength - i)).getMoolaSwara()+"ಂ";					
					}
					else
					{							
						temp = temp + aksharas.get((aksharaLength - i)).getSamyuktakshara();
					}
				}
				else
					if(aksharas.get((aksharaLength - i)).getIsSwara())
					{
						temp = temp + aksharas.get((aksharaLength - i)).getMoolaSwara();
					}
					else
						{
							if(avyaya_aksharas.get(0).getIsSwara())
							{
									temp = temp + aksharas.get((aksharaLength - i)).getMoolaSwara();
							}
							else
							{
								temp = temp + aksharas.get((aksharaLength - i)).getSamyuktakshara();
							}
						}
			}
			else
			{
				temp = temp + aksharas.get((aksharaLength - i)).getSamyuktakshara();
			}
		}
		return temp;
	}
}
