/*
 * Tests whether a word's aksharas form a repeated pair. The String overload splits the word with
 * Akshara.get_ಪಾದಾಕ್ಷರ and passes the list on. The list overload compares the first half with the
 * second by samyuktakshara, with special handling for odd lengths.
 */
package dravalor;

import renbenex.Akshara;

import java.util.ArrayList;

public class Dwirukti
{
	public boolean Check_Dwirukti(String Pada)
	{			
		boolean is_Dwirukti = false;
		
		//Pada Aksharagalu
		ArrayList<Akshara> list = Akshara.get_ಪಾದಾಕ್ಷರ(Pada);
		
		//Aksharagalu Dwirukti Padana?
		is_Dwirukti = Check_Dwirukti(list);
		
		return is_Dwirukti;	
	}
	
	public boolean Check_Dwirukti(ArrayList<Akshara> list)
	{
		int AksharaCount = list.size();
		boolean isEven = false;
		boolean is_Dwirukti = false;
		
		//ಪೂರ್ವ / ಉತ್ತರ ಆರಂಭಾಕ್ಷರ
		String UttaraArambaAkshara;			
		
		// Zero or one akshara cannot repeat, so the result is false.
		if(list.size() <= 1)
			return is_Dwirukti;
		
		int OffsetPoint = AksharaCount / 2;
		if(AksharaCount % 2 == 0)
		{
			isEven = true;
		}			
		
		if(isEven)
		{
			//ಕಮಲಕಮಲ
			//assume Dwirukti
			is_Dwirukti = true;
			// For an even length such as 6 aksharas, OffsetPoint is 3, and the loop compares 0
			// with 3, 1 with 4 and 2 with 5, ignoring surrounding whitespace.
			for(int i = 0 ; i < OffsetPoint; i++)
			{
				if(!list.get(i).getSamyuktakshara().trim().equals(list.get(i + OffsetPoint).getSamyuktakshara().trim()))
				{
					is_Dwirukti= false;
					return is_Dwirukti;
				}
			}		
			return is_Dwirukti;
		}
		else
		{
			//1 when the first akshara is a swara, otherwise 0
			int loopOffset = 1;
			// For an odd length with a swara start, the middle akshara counts only through its
			// moola swara. loopOffset 1 extends the loop to i == OffsetPoint, where the last
			// akshara may differ if getVarnaMaale matches.
			if(list.get(0).getIsSwara())
			{
				UttaraArambaAkshara = (list.get(0 + OffsetPoint).getMoolaSwara()) + "";
			}
			else
			{
				UttaraArambaAkshara = list.get(0 + OffsetPoint).getSamyuktakshara();
				// Without a swara start the loop stops before OffsetPoint, so with 5 aksharas
				// index 4 is never compared.
				loopOffset = 0;
			}			
			
			String PoorvaArambaAkshara = list.get(0).getSamyuktakshara();	
		
			if(PoorvaArambaAkshara.equals(UttaraArambaAkshara))
			{
				is_Dwirukti = true;
				for(int i = 0 ; i < OffsetPoint + loopOffset; i++)
				{		
					PoorvaArambaAkshara = list.get(i).getSamyuktakshara();
					
					if(i == 0)
					{
						if(!UttaraArambaAkshara.equals(PoorvaArambaAkshara))
						{
							is_Dwirukti= false;
							break;
						}
					}
					else if(i == OffsetPoint)
					{
						//ಅಗಣಿತ ಗಣಿತ ogoNita gaNita
						UttaraArambaAkshara = list.get(i + OffsetPoint).getSamyuktakshara();
						if(!UttaraArambaAkshara.equals(PoorvaArambaAkshara))
						{
							if(list.get(i).getVarnaMaale() != list.get(i + OffsetPoint).getVarnaMaale())
							{
								is_Dwirukti = false; 
								break;
							}
						}					
					}	
					else
					{
						UttaraArambaAkshara = list.get(i + OffsetPoint).getSamyuktakshara();
						if(!UttaraArambaAkshara.equals(PoorvaArambaAkshara))
						{
							is_Dwirukti = false;
							break;
						}
					}
				}			
			}
			
			return is_Dwirukti;
		}
	}
}
