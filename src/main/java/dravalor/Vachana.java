/*
 * Decides ವಚನ for a noun form by matching a group of aksharas against fixed aagama lists. The
 * group sits toSkip aksharas before the end of the word, and toSkip comes from the pratyaya
 * through get_ಬಿಡುವ_ಅಕ್ಷರಗಳು. Both check_ವಚನ overloads try the bahuvachana list and then the
 * ekavachana list, and the first match wins. match_aagama rebuilds each candidate and records a
 * hit in _aagama. Results are written only on a match, so values from an earlier call remain after
 * a later call fails.
 */
package dravalor;

import renbenex.Akshara;

import java.util.ArrayList;

public class Vachana {
	
	/**
	 * _ವಚನ stays null until a match sets it, while _aagama and _ವಾಚಕ start empty.
	 */
	private String _aagama = "";
	private String _ನಾಮಪದ;
	private String _ವಚನ;
	private String _ವಾಚಕ ="";
	//getters and setters for the properties
	public String get_aagama()
	{
		return this._aagama;
	}
	private void set_aagama(String aagama)
	{
		this._aagama = aagama;
	}
	public String get_ನಾಮಪದ()
	{
		return this._ನಾಮಪದ;
	}
	private void set_ನಾಮಪದ(String value)
	{
		this._ನಾಮಪದ= value;
	}
	
	public String get_ವಚನ()
	{
		return this._ವಚನ;
	}
	private void set_ವಚನ(String ವಚನ)
	{
		this._ವಚನ = ವಚನ;
	}
	
	public String get_ವಾಚಕ()
	{
		return this._ವಾಚಕ;
	}
	private void set_ವಾಚಕ(String value)
	{
				this._ವಾಚಕ = value;
	}
	//end of setters and getters
	
public boolean check_ವಚನ(String ನಾಮಪದ, String pratyaya)
{
	boolean vachana=false;
	ArrayList<Akshara> aksharas = new ArrayList<Akshara>();
	String[] aagama_bahuvachana = {"ಅಂದಿರುಗಳು","ಅರುಗಳು","ಅರು","ಅವು","ವು","ಕಳು","ಇರು","ವಿರು","ವರು","ಗಳು","ಅಂದಿರು"};
	String[] aagama_ekavachana = {"ಅವಳು", "ಅವನು"};
	aksharas = Akshara.get_ಪಾದಾಕ್ಷರ(ನಾಮಪದ);
	int toSkip = get_ಬಿಡುವ_ಅಕ್ಷರಗಳು(pratyaya);
	
	for(int i=0;i<aagama_bahuvachana.length;i++)
	{
		vachana = match_aagama(aksharas,aagama_bahuvachana[i],toSkip,ನಾಮಪದ);
		if(vachana)
		{
			set_ವಚನ("ಬಹುವಚನ");
			break;
		}
	}
	if(!vachana)
	{
		for(int i=0;i<aagama_ekavachana.length;i++)
		{
			vachana = match_aagama(aksharas,aagama_ekavachana[i],toSkip,ನಾಮಪದ);
			if(vachana)
			{
				set_ವಚನ("ಏಕವಚನ");
				if(aagama_ekavachana[i].equals("ಅವಳು") || aagama_ekavachana[i].equals("ಅವನು"))
				{
					set_ವಾಚಕ("ಗುಣವಾಚಕ");
				}
				break;
			}
		}
	}
	return vachana;
}

	/**
	 * This overload takes aksharas already split by the caller. Its list puts ಅಂದಿರು before
	 * ಅಂದಿರುಗಳು and checks ಅವರು before ಅರು, so an ಅವರು match both sets ಬಹುವಚನ and marks ಗುಣವಾಚಕ.
	 */
	public boolean check_ವಚನ(ArrayList<Akshara> aksharas, String pratyaya, String ನಾಮಪದ)
	{
		boolean vachana=false;
		String[] aagama_bahuvachana = {"ಅಂದಿರು","ಅಂದಿರುಗಳು", "ಅರುಗಳು","ಅವರು","ಅರು","ಅವು","ವು","ಕಳು","ಇರು","ವಿರು","ವರು","ಗಳು"};
		String[] aagama_ekavachana = {"ಅವಳು", "ಅವನು"};
		int toSkip = get_ಬಿಡುವ_ಅಕ್ಷರಗಳು(pratyaya);
		for(int i=0;i<aagama_bahuvachana.length;i++)
		{
			vachana = match_aagama(aksharas,aagama_bahuvachana[i],toSkip, ನಾಮಪದ);
			if(vachana)
			{
				set_ವಚನ("ಬಹುವಚನ");
				if(aagama_bahuvachana[i].equals("ಅವರು"))
					{
						set_ವಾಚಕ("ಗುಣವಾಚಕ");
					}
				break;
			}
		}
		if(!vachana)
		{
			for(int i=0;i<aagama_ekavachana.length;i++)
			{
				vachana = match_aagama(aksharas,aagama_ekavachana[i],toSkip, ನಾಮಪದ);
				if(vachana)
				{
					set_ವಚನ("ಏಕವಚನ");
					// Both ekavachana entries pass this test, so any ekavachana match also sets
					// ಗುಣವಾಚಕ.
					if(aagama_ekavachana[i].equals("ಅವಳು") || aagama_ekavachana[i].equals("ಅವನು"))
					{
						set_ವಾಚಕ("ಗುಣವಾಚಕ");
					}
					break;
				}
			}
		}		
		return vachana;
	}

	/**
	 * Counts how many trailing aksharas the pratyaya takes up, so the aagama is read just before
	 * them. One akshara gives 0 if it is a swara and 1 if not. Two aksharas give 1 if the first is
	 * an anuswara, or if the first is a swara and the second's moolaSwara is not ಆ, and 0
	 * otherwise. Four aksharas give 4. Three, or five or more, give 0.
	 */
	private int get_ಬಿಡುವ_ಅಕ್ಷರಗಳು(String pratyaya)
	{
		int toSkip = 0;
		if(pratyaya.equals(""))
		{
			return toSkip;
		}
		ArrayList<Akshara> aksharas = Akshara.get_ಪಾದಾಕ್ಷರ(pratyaya);
		if(aksharas.size()==1)
		{
			if(aksharas.get(0).getIsSwara())
			{
				toSkip = 0;
			}
			else
			{
				toSkip = 1;
			}
		}
		else
			if(aksharas.size()==2)
			{
				if(aksharas.get(0).getIsAnuswara())
				{
					toSkip = 1;
				}
				else if(aksharas.get(0).getIsSwara() && aksharas.get(1).getMoolaSwara()!= 'ಆ')
				{
					toSkip = 1;
				}
				else
				{
					toSkip = 0;
				}					
			}
			else
				if(aksharas.size() == 4)
				{
					toSkip = 4;
				}
		return toSkip;
	}
	
	/**
	 * Rebuilds the requiredlen aksharas that end toSkip before the word's end, and compares the
	 * result with aagama_ref. For example, with 6 aksharas, toSkip 1 and requiredlen 2, i runs 4
	 * then 3. When requiredlen is 1, the end-akshara branch handles the only index.
	 */
	private boolean match_aagama(ArrayList<Akshara> aksharas, String aagama_ref, int toSkip, String ನಾಮಪದ)
	{
		boolean matched = false;
		String aagama = "";

		int totalLen = aksharas.size();
		ArrayList<Akshara> aksharas_ref = Akshara.get_ಪಾದಾಕ್ಷರ(aagama_ref);
		int requiredlen = aksharas_ref.size();
		
		// Words too short to hold the aagama plus the skipped aksharas are rejected, unless the
		// whole word is the aagama itself.
		if(totalLen<=requiredlen + toSkip)
		{
			if(!aagama_ref.equals(ನಾಮಪದ))
			{
				return matched;
			}
		}
		for(int i=totalLen-toSkip-1; i>totalLen-requiredlen-toSkip-1;i--)
		{
			if(i == totalLen-toSkip-1)
			{
				// The end akshara gets its ು back, except after a ದ or when nothing is skipped,
				// because a following pratyaya replaces that vowel.
				if(aksharas.get(i).getMoolaSwara() == 'ಅ' && !aksharas.get(i).getIsAnuswara())
				{
					if(aksharas.get(i-1).getVarnaMaale() == 'ದ' || toSkip == 0)
					{
						aagama = aksharas.get(i).getSamyuktakshara()+aagama;
					}
					else
					{
						aagama = aksharas.get(i).getSamyuktakshara()+"ು" + aagama;									
					}
				}
				else
				if(aksharas.get(i).getIsAnuswara() && aksharas.get(i).getMoolaSwara() != 'ಅ')
				{
					
					if(aksharas.get(i-1).getVarnaMaale() == 'ದ')
					{
						aagama = aksharas.get(i).getSamyuktakshara().substring(0,(aksharas.get(i).getSamyuktakshara().length())-2)+aagama;
					}
					else
					{
						aagama = aksharas.get(i).getSamyuktakshara().substring(0,(aksharas.get(i).getSamyuktakshara().length())-2)+"ು" + aagama;
					}
				}
				else
				{
					aagama = aksharas.get(i).getSamyuktakshara().substring(0,(aksharas.get(i).getSamyuktakshara().length())-1)+"ು" + aagama;
				}
			}
			else if(i == totalLen-requiredlen-toSkip)
			{
				if(aksharas.get(i).getIsAnuswara())
				{
					aagama = aksharas.get(i).getMoolaSwara() + "ಂ" + aagama;
				}
				else
					if(aksharas.get(i).getIsSwara())
					{
						aagama = aksharas.get(i).getMoolaSwara() + aagama;									
					}
					else
					{
						if(aksharas_ref.get(0).getIsSwara())
						{
							aagama = aksharas.get(i).getMoolaSwara() + aagama;
						}
						else
						{
							if(aksharas.get(i).getHasOttakshara())
							{
								if(aksharas.get(i).getMoolaSwara() == 'ಅ')
								{
									aagama = aksharas.get(i).getSamyuktakshara().substring(aksharas.get(i).getSamyuktakshara().length()-1,(aksharas.get(i).getSamyuktakshara().length())) + aagama; 
								}
								else
								{
									aagama = aksharas.get(i).getSamyuktakshara().substring(aksharas.get(i).getSamyuktakshara().length()-2,(aksharas.get(i).getSamyuktakshara().length()-1)) + aagama;
								}
							}
							else
							{
								aagama = aksharas.get(i).getVarnaMaale() + aagama;
							}
						}
					}
			}
			else
			{
				aagama = aksharas.get(i).getSamyuktakshara() + aagama;
			}
		}
		
		if(aagama.equals(aagama_ref))
		{
			// ವು as a two-akshara aagama counts only when the word starts with ನಾ, ತಾ or ನೀ.
			if(aagama.equals("ವು") && requiredlen==2)
			{
				if(aksharas.get(0).getSamyuktakshara().equals("ನಾ") || aksharas.get(0).getSamyuktakshara().equals("ತಾ") || aksharas.get(0).getSamyuktakshara().equals("ನೀ"))
				{
					matched = true;
					set_aagama(aagama);
				}
				else
				{
					matched = false;
				}
			}
			else
			{
				matched = true;
				set_aagama(aagama);
			}
		}				
		
		return matched;
	}
}
