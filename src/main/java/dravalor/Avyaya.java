/*
 * Decides whether a word is an avyaya and of which kind. check_ಅವ್ಯಯ splits the word into aksharas
 * once and records on the instance whether Dwirukti finds repetition. It then runs the kind checks
 * in a fixed order and stores the label of the first that passes. get_ಅವ್ಯಯಗುಣ calls it and copies
 * that stored state into a map with Kannada keys.
 */
package dravalor;

import renbenex.Akshara;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Avyaya
{
	/**
	 * Label written by the last passing check_ಅವ್ಯಯ call; a failing call leaves it unchanged, so
	 * it is meaningful only after a true result.
	 */
	private String _ಅವ್ಯಯ_ವಿಧ = "";
	/**
	 * check_ಅವ್ಯಯ only ever sets this to true, so on a reused instance it keeps a true from an
	 * earlier word.
	 */
	private boolean _is_ದ್ವಿರುಕ್ತಿ = false;
	
	public String get_ಅವ್ಯಯ_ವಿಧ()
	{
		return _ಅವ್ಯಯ_ವಿಧ;
	}
	
	public void set_ಅವ್ಯಯ_ವಿಧ(String value)
	{
		_ಅವ್ಯಯ_ವಿಧ = value;
	}
	
	public boolean get_is_ದ್ವಿರುಕ್ತಿ()
	{
		return _is_ದ್ವಿರುಕ್ತಿ;
	}
	
	public void set_is_ದ್ವಿರುಕ್ತಿ(boolean value)
	{
		_is_ದ್ವಿರುಕ್ತಿ = value;
	}
		
	/**
	 * check_ಅವ್ಯಯ must run first because it writes the kind and repetition values read here; a
	 * word that is not an avyaya gets only the ಅವ್ಯಯ? entry.
	 */
	public HashMap<String, String> get_ಅವ್ಯಯಗುಣ(String Pada)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		
		boolean isAvyaya = check_ಅವ್ಯಯ(Pada);
		
		if(isAvyaya)
		{
			map.put("ಅವ್ಯಯ?", "ಹೌದು");
			map.put("ಸ್ವರೂಪ", "ಅವ್ಯಯ");
			map.put("ವಿಧ", get_ಅವ್ಯಯ_ವಿಧ());
			if(get_is_ದ್ವಿರುಕ್ತಿ())
				map.put("ದ್ವಿರುಕ್ತಿ?", "ಹೌದು");
			else
				map.put("ದ್ವಿರುಕ್ತಿ?", "ಅಲ್ಲ");
		}
		else
		{
			map.put("ಅವ್ಯಯ?", "ಅಲ್ಲ");
		}
		
		return map;
	}
	
	public boolean check_ಅವ್ಯಯ(String Pada)
	{
		/*
			ಭಾವಸೂಚಕಾವ್ಯಯ - ವಿಶೇಷ ಭಾವನೆಗಳನ್ನು ಸೂಚಿಸುವ ಅವ್ಯಯಗಳು ಭಾವಸೂಚಕ ಅವ್ಯಯಗಳಾಗುತ್ತವೆ 
			ಉದಾ :  ಅಯ್ಯೋ, ಶಭಾಷ, ಚಟಿಚಟಿ.  
			
			ಸಂಬಂದಾರ್ಥಕ ಅವ್ಯಯ - ಎರಡು ವಿಧೇಯಾರ್ಥ ವಾಕ್ಯಗಳನ್ನು ಸಂಬಂದ ಪಡಿಸುವ ಅವ್ಯಯ. 
			ಇದನ್ನು ಸಂಯೋಜಕ ಅವ್ಯಯ, ಸಂಧಾನಕ್ರಿಯಾ ಅವ್ಯಯಗಳೆಂತಲೂ ಕರೆಯುತ್ತಾರೆ. 
			ಉದಾ : ಆದ್ದರಿಂದ,  ಹೀಗಾಗಿ, ಹಾಗಾದರೆ, [ಲೀಲಾ ಬಂದಳು ; ನಾನು ಹೊರಟೆ.] ಬದಲಿಗೆ ಲೀಲಾ ಬಂದಳು, ಆದ್ದುದರಿಂದ ನಾನು ಹೊರಟೆ.
			
			ಅವಧಾರಣಾರ್ಥಕ - ಸಾಮಾನ್ಯ ಅರ್ಥಗಳಿಗೆ ವಿಶೇಷ ಒತ್ತು ನೀಡಿ ಅರ್ಥ ಸ್ಪಷ್ಟಗೊಳಿಸುವ ಅವ್ಯಯ
			ಉದಾ : ಗಾಂಧೀಜಿಯೇ ಹೇಳಿಯಾರು.
		*/
		
		boolean isDwirukti = false; 
		// One akshara list serves the repetition test and every ending check below; those checks
		// read its last element, so an empty list makes them throw.
		ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(Pada);
		
		Dwirukti dwirukti = new Dwirukti();
		isDwirukti= dwirukti.Check_Dwirukti(list);
		if(isDwirukti)
		{
			set_is_ದ್ವಿರುಕ್ತಿ(true);
		}
		
		// The first passing check wins, so order matters: ಏ is in the ಭಾವಸೂಚಕ list and also passes
		// the ಆವಧಾರಣಾರ್ಥಕ check, and it is reported as ಭಾವಸೂಚಕ only because that check runs
		// earlier.
		boolean isSamanya = check_ಸಾಮಾನ್ಯ_ಅವ್ಯಯ(Pada);
		
		if(isSamanya)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಸಾಮಾನ್ಯ ಅವ್ಯಯ");
			return true;
		}
		
		boolean isAnukarana = check_ಅನುಕರಣ_ಅವ್ಯಯ(Pada);
		if(isAnukarana)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಅನುಕರಣ ಅವ್ಯಯ");
			return true;	
		}
		
		boolean isBhavasoochaka = check_ಭಾವಸೂಚಕ_ಅವ್ಯಯ(Pada);
		if(isBhavasoochaka)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಭಾವಸೂಚಕ ಅವ್ಯಯ");
			return true;	
		}
		
		boolean isKriyarthaka = check_ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯಗಳು(Pada, list);
		if(isKriyarthaka)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯ");
			return true;	
		}
		
		boolean isSambandharthaka = check_ಸಂಬಂಧಾರ್ಥಕಾವ್ಯಯಗಳು(Pada, list);
		if(isSambandharthaka)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಸಂಬಂಧಾರ್ಥಕಾವ್ಯಯ");
			return true;
		}
		
		boolean isAvadharanarthaka = check_ಆವಧಾರಣಾರ್ಥಕ(Pada, list);
		if(isAvadharanarthaka)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಆವಧಾರಣಾರ್ಥಕ ಅವ್ಯಯ");
			return true;
		}
		
		boolean isKridanta = check_ಕೃದಂತ_ಅವ್ಯಯ(list);
		if(isKridanta)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ಕೃದಂತ ಅವ್ಯಯ");
			return isKridanta;
		}
		
		Taddhitanta taddhitanta = new Taddhitanta();
		boolean isTaddhitanta = taddhitanta.is_ತದ್ಧಿತಾಂತ_ಅವ್ಯಯ(list);
		if(isTaddhitanta)
		{
			set_ಅವ್ಯಯ_ವಿಧ("ತದ್ಧಿತಾಂತ ಅವ್ಯಯ");
			return isTaddhitanta;
		}
		
		return false;
	}
	
	/**
	 * Exact whole-word lookup, with the list rebuilt on each call; inflected forms do not match.
	 */
	private boolean check_ಸಾಮಾನ್ಯ_ಅವ್ಯಯ(String pada)
	{
		//ಸಾಮಾನ್ಯ ಅವ್ಯಯಗಳು
		ArrayList<String> Samanya_Avyaya = new ArrayList<String>(Arrays.asList("ಚೆನ್ನಾಗಿ","ನೆಟ್ಟಗೆ", "ತಟ್ಟನೆ", "ಬಿಮ್ಮನೆ", "ಬಿಮ್ಮಗೆ", "ಸುಮ್ಮನೆ", "ಸುಮ್ಮಗೆ", "ಕಮ್ಮನೆ", "ಕಮ್ಮಗೆ",  "ಬೇಗನೆ", 
	                "ಮೆಲ್ಲಗೆ","ಮೆಲ್ಲನೆ", "ಸೊಗಸಾಗಿ", "ಸಲೆ", "ಕರಂ", "ಹಾಗೆ", "ಹೀಗೆ", "ಅಂತು", "ಇಂತು", "ಬೇರೆ", "ಬಳಿಕ", "ತರುವಾಯ", "ಇನ್ನು", "ಒಡನೆ",  "ಕೂಡಲೆ", "ಬೇಗ", "ಸುತ್ತಲು"));
		
		//ಪದ ಸಾಮಾನ್ಯ ಅವ್ಯಯದಲ್ಲಿ ಇದೆಯೇ ? ಇದ್ದರೆ ಸಾಮಾನ್ಯ ಅವ್ಯಯ.
		if(Samanya_Avyaya.contains(pada))
			return true;
		
		//not a samanya - avyaya
		return false;
	}
	
	private boolean check_ಅನುಕರಣ_ಅವ್ಯಯ(String pada)
	{
		ArrayList<String> Anukarana_Avyaya = new ArrayList<String>(Arrays.asList("ದಬದಬ", "ಪಟಪಟ", "ಚಟಚಟ", "ಕರಕರ", "ಚುರುಚುರು", 
	            "ಸಿಮಿಸಿಮಿ", "ಧಗಧಗ", "ತಟತಟ", "ರೊಯ್ಯನೆ", "ಸುಯ್ಯನೆ", "ಧಿಗಿಲನೆ", "ಭೋರನೆ", "ಘುಳುಘುಳು", "ಗುಡುಗುಡು", "ದಡದಡ"));
		
		//ಪದ ಅವ್ಯಯದಲ್ಲಿ ಇದೆಯೇ ? ಇದ್ದರೆ ಅನುಕರಣ ಅವ್ಯಯ.
		if(Anukarana_Avyaya.contains(pada))
			return true;
		
		//not an anukarana - avyaya
		return false;
	}
	
	private boolean check_ಭಾವಸೂಚಕ_ಅವ್ಯಯ(String pada)
	{
		// Entries appear both bare and with a trailing ! because matching is exact; duplicates
		// such as ಆಹಾ do not change the result.
		ArrayList<String> Bhavasoochaka_Avyaya = new ArrayList<String>(Arrays.asList("ಎಲಾ", "ಅಯ್ಯೋ", "ಅಯ್ಯಯ್ಯೋ", "ಅಕ್ಕಟಾ", "ಅಕಟಕಟಾ", "ಆಹಾ", "ಭಲೇ", "ಭಲಾ", "ಭಳಿರೇ", "ಛೇ", "ಥೂ",  
	            "ಅಬ್ಬಾ", "ಅಹಹಾ", "ಅಹಾ", "ಆಹಾ", "ಓಹೋ", "ಹೋ", "ಹೋಹೋ", "ಅಃ", "ಎಲೆಲಾ", "ಓ", "ಏ", "ಆಃ", "ಹಹಹ",  "ಎಲೆಲಾ", "ಎಲೆಲೆ", "ಅರೆರೇ", "ಅರೇ",  
	            "ಎಲಾ!", "ಅಯ್ಯೋ!", "ಅಯ್ಯಯ್ಯೋ!", "ಅಕ್ಕಟಾ!", "ಅಕಟಕಟಾ!", "ಆಹಾ!", "ಭಲೇ!", "ಭಲಾ!", "ಭಳಿರೇ!", "ಛೇ!", "ಥೂ!",  
	            "ಅಬ್ಬಾ!", "ಅಹಹಾ!", "ಅಹಾ!", "ಆಹಾ!", "ಓಹೋ!", "ಹೋ!", "ಹೋಹೋ!", "ಅಃ!", "ಎಲೆಲಾ!", "ಓ!",  
	            "ಏ!", "ಆಃ!", "ಹಹಹ!", "ಎಲೆಲಾ!", "ಎಲೆಲೆ!", "ಅರೆರೇ!", "ಅರೇ!"));
		
		//ಪದ ಅವ್ಯಯದಲ್ಲಿ ಇದೆಯೇ ? ಇದ್ದರೆ ಭಾವಸೂಚಕ ಅವ್ಯಯ.
		if(Bhavasoochaka_Avyaya.contains(pada))
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * After an exact match, tries each list word as the word's ending and picks the comparison by
	 * the list word's first akshara. A swara start compares an ending rebuilt by get_ಪದಾಂತ್ಯ. A
	 * start that is neither swara nor anuswara uses String.endsWith, so any word ending in ಬೇಕು
	 * passes.
	 */
	private boolean check_ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯಗಳು(String pada, ArrayList<Akshara> list)
	{
		boolean isSuccess = false;
		
		//ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯಗಳು
		ArrayList<String> list1 = new ArrayList<String>(Arrays.asList("ಉಂಟು", "ಬೇಕು", "ಬೇಡ", "ಅಲ್ಲ", "ಅಹುದು", "ಹೌದು", "ಸಾಕು", "ಇಲ್ಲ"));
		
		//ಪದ ಕ್ರಿಯಾರ್ಥಕಾವ್ಯಯದಲ್ಲಿ ಇದೆಯೇ ? ಇದ್ದರೆ ಕ್ರಿಯಾರ್ಥಕ ಅವ್ಯಯ.
		if(list1.contains(pada))
			return true;
		
		int aksharaCount = list.size();
		boolean isSwarantya = false;
		boolean isAnuswara = false;
		
		for(int i = 0; i < list1.size();i++)
		{
			//reset
			isSwarantya  = false; 
			isAnuswara = false;
						
			ArrayList<Akshara> list2 = Akshara.get_ಪಾದಾಕ್ಷರ(list1.get(i));
			int avyayaAksharaCount = list2.size();
			
			// A list word with more aksharas than the word cannot be its ending, and skipping it
			// keeps get_ಪದಾಂತ್ಯ from indexing below zero.
			if(avyayaAksharaCount <= aksharaCount)
			{
				if(list2.get(0).getIsSwara())
				{
					//swarantya 
					isSwarantya  = true; 					
					String word = get_ಪದಾಂತ್ಯ(list, aksharaCount, avyayaAksharaCount, isSwarantya, isAnuswara);
					
					//ಪದಾಂತ್ಯ ಪದದ ಹೋಲುವ list1 ಶಬ್ದ ದೊರಕಿತೇ? 
					if(list1.contains(word))
					{
						isSuccess = true;
						return isSuccess;
					}
				}
				else if(list2.get(0).getIsAnuswara())
				{
					//is anuswara
					
					isAnuswara = false;
					//check if padantya is same as anuswara
					String word = get_ಪದಾಂತ್ಯ(list, aksharaCount, avyayaAksharaCount, isSwarantya, isAnuswara);
					
					//ಪದಾಂತ್ಯ ಪದದ ಹೋಲುವ list1 ಶಬ್ದ ದೊರಕಿತೇ? 
					if(list1.contains(word))
					{
						isSuccess = true;
						return isSuccess;
					}
				}
				else
				{
					if( pada.endsWith(list1.get(i)) )
					{
						isSuccess = true;
						return isSuccess;
					}
				}
			}
		}		
		return isSuccess;
	}
	
	/**
	 * Rebuilds the word's last avyayaAksharaCount aksharas; with neither flag set it returns the
	 * empty string, which no list word equals.
	 */
	private String get_ಪದಾಂತ್ಯ(ArrayList<Akshara> list, int aksharaCount, int avyayaAksharaCount, boolean isSwarantya, boolean isAnuswara)
	{
		String result = "";
		
		//ಪದದ ಅಕ್ಷರಗಳೊಂದಿಗೆ Comparision ಗೆ ಬೇಕಾಗಿರುವ ಪೂರ್ವವೇದಿಕೆ
		//builds the last avyayaAksharaCount aksharas of the pada; the first of them contributes only its moola swara
		
		if(isSwarantya)
		{	
			// With aksharaCount 3 and avyayaAksharaCount 2, i takes 2 then 1: index 2 adds its
			// full samyuktakshara, and index 1 prepends only its moola swara, lining up with a
			// vowel-initial list word.
			for(int i = aksharaCount - 1; i > aksharaCount - avyayaAksharaCount-1;i--)
			{
				if(i > aksharaCount- avyayaAksharaCount)
				{
					result = list.get(i).getSamyuktakshara() + result;
				}
				else
				{
					result = list.get(i).getMoolaSwara() + result;
				}
			}	
			return result;
		}
		else if(isAnuswara)
		{
			for(int i = aksharaCount - 1; i > aksharaCount - avyayaAksharaCount-1;i--)
			{
				if(i > aksharaCount- avyayaAksharaCount)
				{
					result = list.get(i).getSamyuktakshara() + result;
				}
				else
				{
					result = list.get(i).getMoolaSwara() + 0x0C82 + result;
				}
			}
			return result;
		}
		
		return result;
	}
	
	/**
	 * After an exact lookup, only the last akshara matters: an anuswara akshara passes when its
	 * moola swara plus ಂ is ಉಂ, and any other passes when its moola swara is ಊ.
	 */
	private boolean check_ಸಂಬಂಧಾರ್ಥಕಾವ್ಯಯಗಳು(String pada, ArrayList<Akshara> list)
	{
		//ಸಂಬಂದಾರ್ಥಕಾವ್ಯಯಗಳು 
		        ArrayList<String> list1 = new ArrayList<String>(Arrays.asList("ಉಂ",  "ಆಗ", "ಮತ್ತು", "ಅಥವಾ", "ಆದ್ದರಿಂದ", "ಆದುದರಿಂದ", "ಆಲ್ಲದೆ", "ಹಾಗಾದರೆ", "ಹೊರತು", "ಹಾಗೂ", "ಆದರೆ", "ಇನ್ನೂ", "ಆಗಲೆ"));
		
		//ಪದ ಸಂಬಂದಾರ್ಥಕ ಅವ್ಯಯದಲ್ಲಿ ಇದೆಯೇ ? ಇದ್ದರೆ ಸಂಬಂದಾರ್ಥಕ ಅವ್ಯಯ.
		if(list1.contains(pada))
			return true;
		
		if(list.get(list.size()-1).getIsAnuswara())
		{
			if((list.get(list.size()-1).getMoolaSwara() + "ಂ").equals("ಉಂ"))
				return true;
		}
		else
		{
			if(list.get(list.size()-1).getMoolaSwara() == 'ಊ')
				return true;
		}
		
		return false;
	}
	
	private boolean check_ಆವಧಾರಣಾರ್ಥಕ(String pada, ArrayList<Akshara> list)
	{
		//ಆವಧಾರಣಾರ್ಥಕ ಅವ್ಯಯ 
		ArrayList<String> list1 = new ArrayList<String>(Arrays.asList("ಏ"));
		
		//ಪದ ಕೇವಲ ಏ ಆಗಿದೆಯೇ ?
		if(list1.contains(pada))
		{
			return true;
		}
		
		// Any word whose last akshara has moola swara ಏ passes, not just the bare ಏ.
		if(list.get(list.size()-1).getMoolaSwara() == 'ಏ')
		{
			return true;
		}
		
		return false;
	}
	
	private boolean check_ಕೃದಂತ_ಅವ್ಯಯ(ArrayList<Akshara> list)
	{
		Kridanta kridanta = new Kridanta();
		boolean isKridanta = kridanta.is_ಕೃದಂತ_ಅವ್ಯಯ(list);
		
		if(isKridanta)
		{
			return isKridanta;
		}
		return isKridanta;
	}
	
	/**
	 * Returns the word's last n aksharas, n being the suffix's akshara count, for comparison with
	 * the suffix; it is empty when the suffix has no aksharas or more than the word.
	 */
	private String get_ಅವ್ಯಯ_ಪ್ರತ್ಯಯ(ArrayList<Akshara>list, String suffix)
	{
		//Pada's aksharacount	
		int aksharaCount = list.size();
						
		String result = "";		
		
		//suffix's aksharacount
		int count = 0; 
		ArrayList<Akshara> list1 = Akshara.get_ಪಾದಾಕ್ಷರ(suffix);
		count = list1.size();
		
		if(count == 0) return "";
		
		if(count > aksharaCount) return "";
		
		// aksharaCount - i1 walks forward, so with 5 aksharas and a 2-akshara suffix it visits
		// index 3 then 4.
		for(int i1 = count; i1 >= 1; i1-- )
		{
			// An anuswara akshara gives its moola swara plus ಂ when the suffix starts with a
			// swara, and is kept whole otherwise. Any other akshara gives only its moola swara
			// when it or the suffix's first akshara is a swara, and is kept whole otherwise.
			if(i1 == count)
			{
				//first akshara of the pada's ending that lines up with the suffix
				
				if(list.get(aksharaCount- i1).getIsAnuswara())
				{
					if(list1.get(0).getIsSwara())
					{
						result = result + list.get(aksharaCount- i1).getMoolaSwara() + "ಂ";
					}
					else
					{
						result = result + list.get(aksharaCount- i1).getSamyuktakshara();
					}
				}
				else if(list.get(aksharaCount- i1).getIsSwara())
				{
					//pada ಕ್ಕೆ ಇರುವಂತೆ ಜತೆಗೂಡಿಸದಿದ್ದರೆ ಸಾಕು
					result = result + list.get(aksharaCount- i1).getMoolaSwara();
				}
				else if(list1.get(0).getIsSwara())
				{
					result = result + list.get(aksharaCount- i1).getMoolaSwara();
				}
				else
				{
					result = result + list.get(aksharaCount- i1).getSamyuktakshara();
				}
			}
			else
			{
				result = result + list.get(aksharaCount- i1).getSamyuktakshara();
			}
		}		
		return result;		
	}	
}
