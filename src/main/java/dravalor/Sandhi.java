/*
 * Joins a preceding word and a following word into one by vowel or consonant joining rules chosen
 * by word origin ("ಕನ್ನಡ" or "ಸಂಸ್ಕೃತ"), and records the name of the rule used. Sandhisu gets the
 * boundary vowels and consonants from Pada, takes the origin from a dialog or a parameter, and
 * refuses certain "ಕನ್ನಡ" words. It then classifies the join with SwaraSandhiHudukuvike or
 * VyanjanaSandhiHudukuvike, which store the rule name in sandhiHesaru and return a SandhiVidha
 * code. The helper for that code returns the vowel sign or consonant to insert, and Sandhisu
 * splices the strings around it. PadadaMoola, ArthaVyatyasa and sandhiHesaru are instance fields
 * shared by all calls on one instance, and the result is "" whenever no rule applies or joining is
 * refused.
 */
package dravalor;

import renbenex.Akshara;
import renbenex.Pada;

import commons.Custom;
import commons.FontSettings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Sandhi {
	private String selectedText;
	/**
	 * Set only when a classifier matches, so it is null on a fresh instance and keeps the previous
	 * call's name after a call that finds no rule.
	 */
	private String sandhiHesaru;
	public String getSandhiHesaru() {
		return sandhiHesaru;
	}
	public Sandhi(String selectedTextref)
	{
		selectedText=selectedTextref;
	}
	/**
	 * Integer codes that the classifiers return and Sandhisu compares against getValue(); None (0)
	 * means no rule matched.
	 */
	private enum SandhiVidha
	{
		None(0),
		LopaSandhi(1),
		YaKarAgamaSandhi(2),
		VaKarAgamaSandhi(3),
		SavarnaDheergaSandhi(4),
		GunaSandhi(5),
		VriddiSandhi(6),
		YanSandhi(7),
		AdeshaSandhi(8),
		JashthvaSandhi(9),
		SchutvaSandhi(10),
		AnuNasikaSandhi(11);
		
		/**
		 * Each constant registers itself while being constructed. Enum constants are built before
		 * the enum's static initializers run, so the map is created lazily in getMappings. Because
		 * mappings has no initializer, the map filled during construction is not reset afterwards.
		 */
		SandhiVidha(int value)
	    {
	        this.intValue = value;
	        SandhiVidha.getMappings().put(value, this);
	    }

	    private int intValue;
	    private static HashMap<Integer, SandhiVidha> mappings;
	    private static HashMap<Integer, SandhiVidha> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (SandhiVidha.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new HashMap<Integer, SandhiVidha>();
	                }
	            }
	        }
	        return mappings;
	    }

	    public int getValue()
	    {
	        return intValue;
	    }

	    /**
	     * Returns null for a value that no constant registered, for example forValue(12).
	     */
	    public static SandhiVidha forValue(int value)
	    {
	        return getMappings().get(value);
	    }
		
		public static final int SIZE = Integer.SIZE;	
	}
	/**
	 * Built the same way as SandhiVidha, with one constant for each of the values 1 to 3.
	 */
	private enum MatreKaala
	{
		OnduMatre(1),
		EraduMatre(2),
		MooruMatre(3);
		
		MatreKaala(int value)
	    {
	        this.intValue = value;
	        MatreKaala.getMappings().put(value, this);
	    }

	    private int intValue;
	    private static HashMap<Integer, MatreKaala> mappings;
	    private static HashMap<Integer, MatreKaala> getMappings()
	    {
	        if (mappings == null)
	        {
	            synchronized (MatreKaala.class)
	            {
	                if (mappings == null)
	                {
	                    mappings = new HashMap<Integer, MatreKaala>();
	                }
	            }
	        }
	        return mappings;
	    }

	    public int getValue()
	    {
	        return intValue;
	    }

	    public static MatreKaala forValue(int value)
	    {
	        return getMappings().get(value);
	    }
	    public static final int SIZE = Integer.SIZE;
	}

	/**
	 * Overwritten at each Sandhisu call, either by the origin dialog or by the padadaMoola
	 * argument. If the dialog is closed without a choice, the value from the previous call or this
	 * default stays.
	 */
	private String PadadaMoola="ಸಂಸ್ಕೃತ";	
	private Custom cMethods=new Custom();
	/**
	 * Passes true as ArthaVyatyasa, so the "ಲೋಪ ಸಂಧಿ" test in SwaraSandhiHudukuvike never matches.
	 * A "ಕನ್ನಡ" vowel join then falls to the ಯ or ವ insertion rules.
	 */
	public String Sandhisu(String PoorvaPada,String UttaraPada,String padadaMoola,boolean clarifyWithUser)
	{
		String SandhisidaPada="";		
		boolean Arthavyatyasa1=true;
		SandhisidaPada=Sandhisu(PoorvaPada,UttaraPada,padadaMoola,clarifyWithUser,Arthavyatyasa1);
		return SandhisidaPada;
	}
	/**
	 * While true, SwaraSandhiHudukuvike excludes the "ಲೋಪ ಸಂಧಿ" pairs. ValidateSandisidaPada can
	 * flip it during a call, which is why Sandhisu classifies again after the ಲೋಪ branch.
	 */
	private boolean ArthaVyatyasa;
	private char[] HrasvaSwara= new char[] {'ಅ', 'ಇ', 'ಉ', 'ಋ', 'ಎ', 'ಒ'};
	private char[] DheergaSwara= new char[] {'ಆ', 'ಈ', 'ಊ', 'ಏ', 'ಓ', 'ಐ', 'ಔ'};
	private char[] PratamaVyanjanakshara= new char[] {'ಕ', 'ಚ', 'ಟ', 'ತ', 'ಪ'};
	/**
	 * Maps an independent vowel to its dependent sign. ಅ maps to itself because the inherent vowel
	 * has no sign, and callers test for ಅ before appending. The '\0' entry makes a lookup of '\0'
	 * return '\0' rather than null, which would otherwise throw when unboxed into a char.
	 */
	private HashMap<Character, Character> SwaraMap = new HashMap<Character, Character>(Map.ofEntries(
			Map.entry('ಅ', 'ಅ'),
			Map.entry('ಆ', 'ಾ'),
			Map.entry('ಇ', 'ಿ'),
			Map.entry('ಈ', 'ೀ'),
			Map.entry('ಉ', 'ು'),
			Map.entry('ಊ', 'ೂ'),
			Map.entry('ಋ', 'ೃ'),
			Map.entry('ೠ', 'ೄ'),
			Map.entry('ಎ', 'ೆ'),
			Map.entry('ಏ', 'ೇ'),
			Map.entry('ಐ', 'ೈ'),
			Map.entry('ಒ', 'ೊ'),
			Map.entry('ಓ', 'ೋ'),
			Map.entry('ಔ', 'ೌ'),
			Map.entry('\0', '\0')
			));
	char[] PlutaSwara= new char[] {
			
	};
	public Sandhi(){}
	/**
	 * At least one boolean must be passed, because index 0 is read unconditionally. The method
	 * returns "" when joining is refused or when no branch builds a result.
	 */
	public String Sandhisu(String PoorvaPada,String UttaraPada,String padadaMoola,boolean clarifyWithUser,boolean... Arthavyatyasa1)
	{
		String SandhisidaPada="";
		boolean HasArdhaVyanjana=false;
		ArthaVyatyasa=Arthavyatyasa1[0];
		Pada bpUttaraPada=new Pada(UttaraPada);
		Pada bpPoorvaPada=new Pada(PoorvaPada);
		HasArdhaVyanjana=bpPoorvaPada.getArdhaVyanjana();
		// uttaraArambaVyanjana == '\0' is treated below as "the following word starts with a
		// vowel".
		char PoorvaSwara=bpPoorvaPada.getAnthimaSwara();
		char UttaraSwara=bpUttaraPada.getPrathamaSwara();
		char uttaraArambaVyanjana=bpUttaraPada.getPrathamaVyanjana();
		char purvantyaVyanjana=bpPoorvaPada.getAnthimaVyanjana();
		bpUttaraPada.getKaalaMatre();
		bpPoorvaPada.getKaalaMatre();
		if(clarifyWithUser)
		{
			Object[] options = {"ಕನ್ನಡ", "ಸಂಸ್ಕೃತ"};
			JLabel label=new JLabel("ಪದಗಳ ಮೂಲವನ್ನು ಗುರುತಿಸಲು ಕೆಳಕಂಡ ಆಯ್ಕೆಯಲ್ಲೂಂದನ್ನು ಆಯ್ಕೆ ಮಾಡಿ");
			// Converts points to pixels at 96 per 72. For example, with a default size of 12 it
			// computes (12+2)*96/72 = 18.67, which the cast truncates to 18.
			label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC,(int)((FontSettings.defaultFontSize+2)*96.0/72.0)));
			// The result is 0 for the first option and 1 for the second. Closing the dialog gives
			// -1, which matches neither branch.
			int n = JOptionPane.showOptionDialog(null,
			label,
			"ಪದದಮೂಲ",
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE,
			null,
			options,
			options[0]);
			if(n==0) { PadadaMoola="ಕನ್ನಡ"; }
			else if(n==1) { PadadaMoola="ಸಂಸ್ಕೃತ"; }
		}
		else
		{ PadadaMoola=padadaMoola; }
		boolean isBhavaSoochaka=false;
		// These exact whole words count as exclamations. Only the "ಕನ್ನಡ" branch below acts on
		// this flag.
		if(("ಅಯ್ಯೋ".equals(PoorvaPada))||("ಅಬ್ಬಾ".equals(PoorvaPada))||("ಅಕ್ಕಟಾ".equals(PoorvaPada))||("ಒಹೋ".equals(PoorvaPada)) || ("ಎಲಾ".equals(PoorvaPada)) || ("ಛೇ".equals(PoorvaPada)))			
		{isBhavaSoochaka=true;}
		// Each refusal shows a message and returns "" before any classification, so sandhiHesaru
		// is left unchanged.
		if(PadadaMoola.equals("ಕನ್ನಡ"))
		{	
			if(bpPoorvaPada.getEndsWithPluta())
			{
				JLabel label=new JLabel("ಪೂರ್ವ ಪದದ ಕೊನೆಯ ಸ್ವರವು ಪ್ರಕೃತಿ ಭಾವದಿಂದ (ಪ್ಲುತದಿಂದ) ಕೂಡಿದ್ದು ಸಂಧಿ ಸಾಧ್ಯವಿಲ್ಲ");
				label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC,(int)((FontSettings.defaultFontSize+2)*96.0/72.0)));
				JOptionPane.showMessageDialog(null,label);
				return SandhisidaPada;
			}
			else if(PoorvaPada.equals("ಆ")&& (UttaraSwara=='ಅ'||UttaraSwara=='ಆ'||UttaraSwara=='ಐ'||UttaraSwara=='ಔ'))
			{
				JLabel label=new JLabel("ಪೂರ್ವ ಪದವು ಪ್ರಕೃತಿ ಭಾವದಿಂದ ಕೂಡಿದ್ದು ಸಂಧಿ ಸಾಧ್ಯವಿಲ್ಲ");
				label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC,(int)((FontSettings.defaultFontSize+2)*96.0/72.0)));
				JOptionPane.showMessageDialog(null,label);
				return SandhisidaPada;
			}
			else if (isBhavaSoochaka) 
			{
				JLabel label=new JLabel("ಪೂರ್ವ ಪದದ ಕೊನೆಯ ಸ್ವರವು ಪ್ರಕೃತಿ ಭಾವದಿಂದ (ಭಾವ ಸೂಚಕದಿಂದ) ಕೂಡಿದ್ದು ಸಂಧಿ ಸಾಧ್ಯವಿಲ್ಲ");
				label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC,(int)((FontSettings.defaultFontSize+2)*96.0/72.0)));
				JOptionPane.showMessageDialog(null,label );
				return SandhisidaPada;
			}
		}
		//ಇಲ್ಲಿ ಸ್ವರಸಂಧಿಯನ್ನು ಪ್ರಾರಂಭ 	ಮಾಡೋಣ
		if((Custom.MatchCharacter(HrasvaSwara,UttaraSwara)||Custom.MatchCharacter(DheergaSwara,UttaraSwara))&& uttaraArambaVyanjana=='\0'
				&& !(Custom.MatchCharacter(PratamaVyanjanakshara,purvantyaVyanjana) && bpPoorvaPada.getArdhaVyanjana()))
		{			
			// "ಲೋಪ ಸಂಧಿ" is returned only for "ಕನ್ನಡ" pairs and only while ArthaVyatyasa is false.
			int SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);			
			if(SandhiVingadane==SandhiVidha.LopaSandhi.getValue()){				
				char replacechar= LopaSandhi(PoorvaSwara,UttaraSwara);
					if((UttaraSwara!='ಅ'))
					{
						if(replacechar=='ಅ')
						{
							// The preceding vowel's sign is passed to trimEnd and the following
							// vowel's sign is appended. For example, with UttaraSwara ಇ and
							// UttaraPada "ಇಲ್ಲ", ಿ is appended and then "ಲ್ಲ", because
							// replaceFirst drops the first ಇ.
							SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
						else {SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
					}
					else
					{SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
				// Without a dialog the false ArthaVyatyasa stays, so the ಲೋಪ result is returned
				// directly.
				if(clarifyWithUser)
				{
					ArthaVyatyasa= ValidateSandisidaPada(SandhisidaPada,PoorvaPada);;
				}
			// If the user rejects the result, ArthaVyatyasa is now true and control goes on to the
			// checks below.
			if(!ArthaVyatyasa)
			{
				return SandhisidaPada;				
			}
			}
			//ಯಕಾರಾಗಮ ಸಂಧಿ
			SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.YaKarAgamaSandhi.getValue()){				
					
					// replacechar is ಯ only when UttaraSwara is ಅ. For example, with PoorvaPada
					// "ಮನೆ" and UttaraPada "ಅಲ್ಲಿ", the result is "ಮನೆ"+"ಯ"+"ಲ್ಲಿ" = "ಮನೆಯಲ್ಲಿ";
					// any other vowel adds ಯ followed by that vowel's sign.
					char replacechar= YakarAgamaSandhi(PoorvaSwara,UttaraSwara);
						if((replacechar=='ಯ'))
						{
							SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
						else 
						{SandhisidaPada=PoorvaPada+"ಯ"+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
					return SandhisidaPada;
				}
				//ವಕಾರಾಗಮ ಸಂಧಿ
				SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.VaKarAgamaSandhi.getValue()){				
					
					// Same splice as the ಯ case, with ವ inserted. ಅ as the preceding vowel lands
					// here because it is in VakaaraSwara.
					char replacechar= VakarAgamaSandhi(PoorvaSwara,UttaraSwara);
						if((replacechar=='ವ'))
						{
							SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
						else
						{
							SandhisidaPada=PoorvaPada+"ವ"+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
					return SandhisidaPada;
				}
				//ಸವರ್ಣದೀರ್ಘ ಸಂಧಿ
				SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.SavarnaDheergaSandhi.getValue()){				
					
					// A preceding ಅ has no sign to trim, so the long sign is simply appended. For
					// example, with PoorvaPada "ದೇವ" and UttaraPada "ಆಲಯ", the result is
					// "ದೇವ"+"ಾ"+"ಲಯ" = "ದೇವಾಲಯ".
					char replacechar= SavarnaDheergaSandhi(PoorvaSwara,UttaraSwara);
						if((PoorvaSwara!='ಅ'))
						{
							if(replacechar=='ಅ')
							{
								SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
							}
							else
							{
								SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
							}
						}
						else 
						{
							SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
					return SandhisidaPada;
				}
				//ಗುಣ ಸಂಧಿ
				SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.GunaSandhi.getValue()){				
					
					// GunaSandhi yields ೇ, ೋ or ೃ. For ೃ the code writes "ರ್" instead, so "ಮಹಾ"
					// and "ಋಷಿ" give the trimmed "ಮಹಾ" followed by "ರ್" and "ಷಿ". With a preceding
					// ಅ, "ದೇವ"+"ಇಂದ್ರ" gives "ದೇವೇಂದ್ರ".
					char replacechar= GunaSandhi(PoorvaSwara,UttaraSwara);
						if((PoorvaSwara!='ಅ'))
						{
							if(replacechar=='ೃ')
							{ SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+"ರ್"+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
							else
							{
								SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
							}
						}
						else
						{
							if(replacechar=='ೃ')
							{ SandhisidaPada=PoorvaPada+"ರ್"+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
							else {SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");	}
						}
					return SandhisidaPada;
				}
				//ವೃದ್ಧಿ ಸಂಧಿ
				SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.VriddiSandhi.getValue()){				
					
					// With PoorvaPada "ಏಕ" and UttaraPada "ಏಕ", replacechar is ೈ, so the result is
					// "ಏಕ"+"ೈ"+"ಕ" = "ಏಕೈಕ".
					char replacechar= VriddiSandhi(PoorvaSwara,UttaraSwara);
						if((PoorvaSwara!='ಅ'))
						{
							SandhisidaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara))+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
						else
						{
							SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
						}
					return SandhisidaPada;
				}
				//ಯಣ್ ಸಂಧಿ
				SandhiVingadane=SwaraSandhiHudukuvike(PoorvaSwara,UttaraSwara);
				if(SandhiVingadane==SandhiVidha.YanSandhi.getValue()){				
					
					// YanSandhi returns the consonant ಯ, ವ or ಋ itself, not a vowel sign. The
					// switch below builds the consonant cluster around it.
					char replacechar= YanSandhi(PoorvaSwara,UttaraSwara);
					ArrayList<Akshara> AksharaGuna=new ArrayList<Akshara>();
					char uttarswaraMatre='\0';
					// The aksharas are taken before PoorvaPada loses its vowel sign below.
					// get(size-2) is read only when PoorvaPada has at least two aksharas.
					AksharaGuna=Akshara.get_ಪಾದಾಕ್ಷರ(PoorvaPada);
					if(PoorvaSwara!='ಅ')
					{ PoorvaPada=Custom.trimEnd(PoorvaPada,SwaraMap.get(PoorvaSwara));}					
					if(UttaraSwara!='ಅ')
					{uttarswaraMatre= SwaraMap.get(UttaraSwara);	}
					switch(replacechar)
					{
						case 'ಯ':
						case 'ವ':							
							// When the akshara before the last has a long vowel, the fixed sign ಾ
							// is written whatever UttaraSwara is. Otherwise the following vowel's
							// own sign is used. For example, if "ಇತಿ" trims to "ಇತ", joining with
							// "ಆದಿ" gives "ಇತ"+"್"+"ಯ"+"ಾ"+"ದಿ" = "ಇತ್ಯಾದಿ".
							if(AksharaGuna.size()>1 && AksharaGuna.get(AksharaGuna.size()-2).getIsDheergaSwara())
							{
								SandhisidaPada=PoorvaPada+"್"+replacechar+"ಾ"+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
							}
							else { 
								
								if(UttaraSwara!='ಅ')
								{
								SandhisidaPada=PoorvaPada+"್"+replacechar+uttarswaraMatre+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
								}
								else
								{SandhisidaPada=PoorvaPada+"್"+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
							}
							break;						
						case 'ಋ':
							// Builds a ರ cluster from the trimmed word. For example, a trimmed
							// "ಪಿತ" with UttaraPada "ಆಜ್ಞೆ" gives "ಪಿತ"+"್ರ"+"ಾ"+"ಜ್ಞೆ".
							SandhisidaPada=PoorvaPada+"್ರ"+(UttaraSwara!='ಅ'?Character.toString(uttarswaraMatre):"")+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
							break;
						// For these cases SandhisidaPada stays "", and that is what the method
						// returns.
						case 'ೠ':
							
							break;
						case '\0':
							break;
							default:
								break;											
						
					}
					
				return SandhisidaPada;
				}
		}
		else
		{
		/**
		 * ಇಲ್ಲಿ ವ್ಯಂಜನ ಸಂಧಿಯನ್ನು ಪ್ರಾರಂಭ ಮಾಡೋಣ
		 */
		int SandhiVingadane=VyanjanaSandhiHudukuvike(purvantyaVyanjana,uttaraArambaVyanjana,bpPoorvaPada);
		// VyanjanaSandhiHudukuvike checks the "ಕನ್ನಡ" rule first; otherwise it tries ಶ್ಚುತ್ವ, then
		// ಅನುನಾಸಿಕ, then ಜಶ್ತ್ವ, and the first match wins.
		if(SandhiVingadane==SandhiVidha.AdeshaSandhi.getValue()){	
			char replacechar= AdeshaSandhi(uttaraArambaVyanjana);
			// A trailing ಣ್ or ನ್ (two chars) becomes the single anusvara ಂ before the voiced
			// consonant is added.
			if(PoorvaPada.endsWith("ಣ್")||PoorvaPada.endsWith("ನ್"))
			{PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()-2)+"ಂ";}
			// The initial consonant of UttaraPada is replaced by its voiced form. For example,
			// "ಮಳೆ" and "ಕಾಲ" give "ಮಳೆ"+"ಗ"+"ಾಲ" = "ಮಳೆಗಾಲ".
			SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(uttaraArambaVyanjana),"");
			return SandhisidaPada;
		}
		else if(SandhiVingadane==SandhiVidha.JashthvaSandhi.getValue())
		{
			char replacechar= JashthvaSandhi(purvantyaVyanjana,uttaraArambaVyanjana);
			// Ending in virama means the last two chars are consonant plus ್, and both are removed
			// so the voiced consonant can take their place.
			if(PoorvaPada.endsWith("್"))
			{
				PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()-2);	
				// When the following word begins with a vowel, its sign attaches to the new
				// consonant. For example, "ವಾಕ್" and "ಈಶ" give "ವಾ"+"ಗ"+"ೀ"+"ಶ" = "ವಾಗೀಶ".
				if(uttaraArambaVyanjana=='\0')
				{
					if(UttaraSwara!='ಅ')
					{
						char uttaraswaramatre= SwaraMap.get(UttaraSwara);
						SandhisidaPada=PoorvaPada+replacechar+uttaraswaramatre+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");
					}
					else {SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(UttaraSwara),"");}
				}
				else
				{
					// When the following word begins with a consonant, the cluster is kept. For
					// example, "ದಿಕ್" and "ದರ್ಶನ" give "ದಿಗ್ದರ್ಶನ".
					SandhisidaPada=PoorvaPada+replacechar+"್"+UttaraPada;
				}
			}
			else
			{
				SandhisidaPada=PoorvaPada+replacechar+UttaraPada.replaceFirst(Character.toString(uttaraArambaVyanjana),"");
			}
				
			return SandhisidaPada;
		}
		else if(SandhiVingadane==SandhiVidha.SchutvaSandhi.getValue()){	
			// For ತ before the ಚ row the replacement is the initial of UttaraPada itself, which
			// doubles it; before ಶ it is ಚ. For ಸ
			// the replacement is ಶ.
			char replacechar= SchutvaSandhi(purvantyaVyanjana,uttaraArambaVyanjana);
			// Both inner branches produce the same text, because substring(1) drops the initial
			// consonant that is re-added just before it. For example, "ಸತ್" and "ಚಿತ್" give
			// "ಸ"+"ಚ"+"್"+"ಚಿತ್" = "ಸಚ್ಚಿತ್".
			if(PoorvaPada.endsWith("್"))
			{
				PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()-2);
				if(UttaraSwara!='ಅ')
				{
					char uttaraswaramatre= SwaraMap.get(UttaraSwara);
					SandhisidaPada=PoorvaPada+replacechar+"್"+uttaraArambaVyanjana+UttaraPada.substring(1);
					
				}
				else {SandhisidaPada=PoorvaPada+replacechar+"್"+UttaraPada;}
			}
			else
			{
				// Without a final virama, only the last char is dropped before replacechar is
				// added.
				PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()-1);
				SandhisidaPada=PoorvaPada+replacechar+UttaraPada;
			}
			return SandhisidaPada;
		}
		else if(SandhiVingadane==SandhiVidha.AnuNasikaSandhi.getValue())
		{
			char replacechar= AnuNasikaSandhi(purvantyaVyanjana,uttaraArambaVyanjana);
			// The stop becomes the nasal of its row. For example, "ವಾಕ್" and "ಮಯ" give
			// "ವಾ"+"ಙ"+"್"+"ಮಯ" = "ವಾಙ್ಮಯ".
			if(PoorvaPada.endsWith("್"))
			{
				PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()-2);
				if(UttaraSwara!='ಅ')
				{
					char uttaraswaramatre= SwaraMap.get(UttaraSwara);
					SandhisidaPada=PoorvaPada+replacechar+"್"+uttaraArambaVyanjana+UttaraPada.replaceFirst(Character.toString(uttaraArambaVyanjana),"");					
				}
				else {SandhisidaPada=PoorvaPada+replacechar+"್"+UttaraPada;}
			}
			else
			{				
				// A char always converts to a one-char string, so exactly one char is removed.
				PoorvaPada=PoorvaPada.substring(0,PoorvaPada.length()- Character.toString(purvantyaVyanjana).length());
				SandhisidaPada=PoorvaPada+replacechar+UttaraPada;
			}
			return SandhisidaPada;
		}
		}
		// Reached when a vowel join matches no branch, or the consonant classifier returns None,
		// so the result is "".
		return SandhisidaPada;
	}

	/**
	 * Shows the ಲೋಪ result and asks yes or no. Only the first option ("ಹೌದು", index 0) returns
	 * false. The second option and closing the dialog both return true, which makes Sandhisu try
	 * the insertion rules.
	 */
	private boolean ValidateSandisidaPada(String sandhisidaPada, String PoorvaPada) {
		boolean IsMeaningChanged=true;
		Object[] options = {"ಹೌದು", "ಇಲ್ಲ"};
		JLabel label=new JLabel("ಅಕ್ಷರ ಲೋಪವಾದಗ ಸಂಧಿಸಿದ ಪದ: \""+sandhisidaPada+"\" \n ಅರ್ಥವು ಸರಿಯಿದೆಯೆ?.");
		label.setFont(new Font(FontSettings.defaultFontName, Font.ITALIC,(int)((FontSettings.defaultFontSize+2)*96.0/72.0)));
		int n = JOptionPane.showOptionDialog(null,
				label, "ಸರಿಯಾದ ಆಯ್ಕೆ ಮಾಡಿ",
		JOptionPane.YES_NO_OPTION,
		JOptionPane.QUESTION_MESSAGE,
		null,
		options,
		options[0]);
		if(n==0) { IsMeaningChanged=false; }
		return IsMeaningChanged;
	}
	/**
	 * Looks up the voiced form of the following word's initial consonant. Any consonant outside
	 * the five falls to the '\0' key and yields '\0', but the classifier only chooses this rule
	 * for the five.
	 */
	private char AdeshaSandhi(char uttaraVyanjana) {
		char badaliVyanjana='\0';
		char moolaVyanjana='\0';
		char[] Vyanjana = new char[] {'ಕ', 'ಚ', 'ಟ', 'ತ', 'ಪ'};
		HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(Map.ofEntries(
				Map.entry('ಕ', 'ಗ'),
				Map.entry('ಚ', 'ಜ'),
				Map.entry('ಟ', 'ಡ'),
				Map.entry('ತ', 'ದ'),
				Map.entry('ಪ', 'ಬ'),
				Map.entry('\0', '\0')
				));
		if(Custom.MatchCharacter(Vyanjana,uttaraVyanjana))
		{
			moolaVyanjana=uttaraVyanjana;
		}
		badaliVyanjana=VyanjanaMap.get(moolaVyanjana);		
		return badaliVyanjana;
	}
	
	/**
	 * Only the preceding consonant decides the result, for example ತ gives ದ; uttaraVyanjana is
	 * not read.
	 */
	private char JashthvaSandhi(char poorvaVyanjana, char uttaraVyanjana) {
		char badaliVyanjana='\0';
		char moolaVyanjana='\0';
		char[] Vyanjana = new char[] {'ಕ', 'ಚ', 'ಟ', 'ತ', 'ಪ'};
		HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(Map.ofEntries(
				Map.entry('ಕ', 'ಗ'),
				Map.entry('ಚ', 'ಜ'),
				Map.entry('ಟ', 'ಡ'),
				Map.entry('ತ', 'ದ'),
				Map.entry('ಪ', 'ಬ'),
				Map.entry('\0', '\0')
				));
		if(Custom.MatchCharacter(Vyanjana,poorvaVyanjana))
		{
			moolaVyanjana=poorvaVyanjana;
		}
		badaliVyanjana=VyanjanaMap.get(moolaVyanjana);		
		return badaliVyanjana;
	}
	private char SchutvaSandhi(char poorvaVyanjana, char uttaraVyanjana) {
		char badaliVyanjana='\0';		
		char[] ChaVargaVyanjana = new char[] {'ಚ', 'ಛ', 'ಜ', 'ಝ', 'ಞ'};
		
		if(poorvaVyanjana=='ತ' && Custom.MatchCharacter(ChaVargaVyanjana,uttaraVyanjana))
		{
			badaliVyanjana=uttaraVyanjana;
		}
		else if(poorvaVyanjana=='ತ' && uttaraVyanjana=='ಶ')
		{
			badaliVyanjana='ಚ';
		}
		else if(poorvaVyanjana =='ಸ' && (uttaraVyanjana=='ಶ')||(poorvaVyanjana =='ಸ' && Custom.MatchCharacter(ChaVargaVyanjana,uttaraVyanjana)))
		{
			badaliVyanjana='ಶ';
		}
		return badaliVyanjana;
	}
	/**
	 * Maps a preceding stop to its row's nasal, for example ಪ to ಮ, but only when the following
	 * consonant is ಮ; otherwise it returns '\0' through the '\0' key.
	 */
	private char AnuNasikaSandhi(char poorvaVyanjana, char uttaraVyanjana) 
	{
		char badaliVyanjana='\0';
		char moolaVyanjana='\0';
		char[] pratamaVyanjana = new char[] {'ಕ', 'ಚ', 'ಟ', 'ತ', 'ಪ'};
		
		char[] adeshaVyanjana = new char[] {'ಙ', 'ಞ', 'ನ', 'ಣ', 'ಮ'};
		HashMap<Character, Character> VyanjanaMap = new HashMap<Character, Character>(Map.ofEntries(
				Map.entry('ಕ', 'ಙ'),
				Map.entry('ಚ', 'ಞ'),
				Map.entry('ಟ', 'ಣ'),
				Map.entry('ತ', 'ನ'),
				Map.entry('ಪ', 'ಮ'),
				Map.entry('\0', '\0')
				));
		if(Custom.MatchCharacter(pratamaVyanjana,poorvaVyanjana) && uttaraVyanjana=='ಮ')
		{
			moolaVyanjana=poorvaVyanjana;
		}
		badaliVyanjana=VyanjanaMap.get(moolaVyanjana);		
		return badaliVyanjana;
	}
	/**
	 * Returns a SandhiVidha code and sets sandhiHesaru as a side effect. The "ಕನ್ನಡ" rules are
	 * tried in order ಲೋಪ, ಯ, ವ. Any other origin string returns None.
	 */
	private int SwaraSandhiHudukuvike(char PoorvaSwara,char UttaraSwara)
	{
		char[] YakaaraSwara= new char[] { 'ಆ','ಇ', 'ಈ', 'ಎ', 'ಏ', 'ಐ'  };
		char[] VakaaraSwara= new char[] { 'ಅ', 'ಉ', 'ಊ', 'ಋ',  'ಓ'   };
		if(PadadaMoola.equals("ಕನ್ನಡ"))
		{
			// This fixed list of vowel pairs applies only while ArthaVyatyasa is false. For
			// example, ಎ+ಅ is ಲೋಪ when it is false, and ಯ insertion when it is true.
			if(((PoorvaSwara=='ಅ' && UttaraSwara =='ಆ')||(PoorvaSwara=='ಅ' && UttaraSwara =='ಇ')		||'ಆ'==PoorvaSwara && 'ಈ'==UttaraSwara||'ಇ'==PoorvaSwara && 'ಈ'==UttaraSwara			||'ಉ'==PoorvaSwara && 'ಇ'==UttaraSwara||'ಉ'==PoorvaSwara && 'ಊ'==UttaraSwara		||'ಇ'==PoorvaSwara && 'ಒ'==UttaraSwara ||'ಉ'==PoorvaSwara && 'ಅ'==UttaraSwara		||'ಎ'==PoorvaSwara && 'ಅ'==UttaraSwara ||'ಎ'==PoorvaSwara && 'ಆ'==UttaraSwara 		||'ಎ'==PoorvaSwara && 'ಒ'==UttaraSwara ||'ಎ'==PoorvaSwara && 'ಓ'==UttaraSwara 		||'ಉ'==PoorvaSwara && 'ಎ'==UttaraSwara||'ಎ'==PoorvaSwara && 'ಐ'==UttaraSwara 		||'ಎ'==PoorvaSwara && 'ಔ'==UttaraSwara||(PoorvaSwara=='ಅ' && UttaraSwara =='ಔ'))&& !ArthaVyatyasa) 		 
			{ sandhiHesaru="ಲೋಪ ಸಂಧಿ";return SandhiVidha.LopaSandhi.getValue(); }
			else if(Custom.MatchCharacter(YakaaraSwara,PoorvaSwara)) 		 
			{ sandhiHesaru="ಯ ಕಾರ ಆಗಮ ಸಂಧಿ";return SandhiVidha.YaKarAgamaSandhi.getValue(); }
			else if(Custom.MatchCharacter(VakaaraSwara,PoorvaSwara)) 		 
			{ sandhiHesaru="ವ ಕಾರ ಆಗಮ ಸಂಧಿ";return SandhiVidha.VaKarAgamaSandhi.getValue(); }			
		}
		else if(PadadaMoola.equals("ಸಂಸ್ಕೃತ"))
		{	
			char[] aaSwara = new char[] {'ಅ', 'ಆ'};
			char[] eeSwara = new char[] {'ಇ', 'ಈ'};
			char[] ooSwara = new char[] {'ಉ', 'ಊ'};			
			// Both vowels must be in the same short/long pair, for example ಇ+ಈ.
			if((Custom.MatchCharacter(aaSwara,PoorvaSwara)&&Custom.MatchCharacter(aaSwara,UttaraSwara)) || (Custom.MatchCharacter(eeSwara,PoorvaSwara)&&Custom.MatchCharacter(eeSwara,UttaraSwara)) || (Custom.MatchCharacter(ooSwara,PoorvaSwara)&&Custom.MatchCharacter(ooSwara,UttaraSwara)) ) 		 
			{ sandhiHesaru="ಸವರ್ಣ ದೀರ್ಘ ಸಂಧಿ";return SandhiVidha.SavarnaDheergaSandhi.getValue(); }
			/**
			 *गुणसन्धिः - अकारस्य वा आकारस्य उच्चारः असवर्णन स्वरेण सह आवश्यसि, तर्हि अग्रिमं स्वरः गुणरुपं संभवति। गुणरुपं अकारस्य सवर्णम् वा आकारस्य सवर्णम्।  इ-ई-उ -ऊ-ऋ करपरः
			 */
			char[] uttaraSwaraGuna = new char[] {  'ಇ', 'ಈ', 'ಉ', 'ಊ','ಋ'};
			// A preceding ಅ or ಆ with a following ಇ, ಈ, ಉ, ಊ or ಋ. Savarna pairs were already
			// caught above, so ಅ+ಆ never reaches this test.
			if(Custom.MatchCharacter(aaSwara,PoorvaSwara) && Custom.MatchCharacter(uttaraSwaraGuna,UttaraSwara) )				 
			{ sandhiHesaru="ಗುಣ ಸಂಧಿ";return SandhiVidha.GunaSandhi.getValue(); }
			char[] uttaraSwaraVriddi = new char[] {  'ಏ', 'ಐ', 'ಓ', 'ಔ','ಒ'};
			if(Custom.MatchCharacter(aaSwara,PoorvaSwara) && Custom.MatchCharacter(uttaraSwaraVriddi,UttaraSwara) )				 
			{ sandhiHesaru="ವೃದ್ಧಿ ಸಂಧಿ";return SandhiVidha.VriddiSandhi.getValue(); }
			/**
			 * ಯಣ್ ಸಂಧಿ
			 */
			char[] poorvaSwaraYan = new char[] { 'ಇ', 'ಈ','ಉ', 'ಊ','ಋ' };			
			// Covers ಇ/ಈ/ಉ/ಊ/ಋ before ಅ/ಆ, and ಇ/ಈ before ಉ/ಊ.
			if((Custom.MatchCharacter(poorvaSwaraYan,PoorvaSwara)&& Custom.MatchCharacter(aaSwara,UttaraSwara)) || (Custom.MatchCharacter(eeSwara,PoorvaSwara)&&Custom.MatchCharacter(ooSwara,UttaraSwara)))				 
			{ sandhiHesaru="ಯಣ್ ಸಂಧಿ";return SandhiVidha.YanSandhi.getValue(); }
		}
		return SandhiVidha.None.getValue();
	}
	/**
	 * For "ಕನ್ನಡ", only a following ಕ/ಚ/ಟ/ತ/ಪ counts, and every other pair returns None. The other
	 * rules run only for any other origin value.
	 */
	private int VyanjanaSandhiHudukuvike(char purvantyaVyanjana,char uttaraArambaVyanjana, Pada poorvapada) {
		char[] Vyanjana = new char[] {'ಕ', 'ಚ', 'ಟ', 'ತ', 'ಪ'};
		char[] stchuVarghaVyanjana = new char[] {'ಶ', 'ಚ', 'ಛ', 'ಜ', 'ಝ', 'ಞ'};
		if(PadadaMoola.equals("ಕನ್ನಡ"))
		{
			if(Custom.MatchCharacter(Vyanjana,uttaraArambaVyanjana))
			{ sandhiHesaru="ಆದೇಶ ಸಂಧಿ";return SandhiVidha.AdeshaSandhi.getValue(); }
		}	
		else if((purvantyaVyanjana=='ಸ'||purvantyaVyanjana=='ತ')&& poorvapada.getArdhaVyanjana() && Custom.MatchCharacter(stchuVarghaVyanjana,uttaraArambaVyanjana))
		{
			sandhiHesaru="ಶ್ಚುತ್ವ ಸಂಧಿ";return SandhiVidha.SchutvaSandhi.getValue();
		}
		else if(Custom.MatchCharacter(Vyanjana,purvantyaVyanjana) && uttaraArambaVyanjana=='ಮ' && poorvapada.getArdhaVyanjana())
		{ sandhiHesaru="ಅನುನಾಸಿಕ ಸಂಧಿ";return SandhiVidha.AnuNasikaSandhi.getValue(); }
		else if(Custom.MatchCharacter(Vyanjana,purvantyaVyanjana))
		{ sandhiHesaru="ಜಶ್ತ್ವ ಸಂಧಿ";return SandhiVidha.JashthvaSandhi.getValue(); }
		
		return SandhiVidha.None.getValue();		
	}
	/**
	 * The result depends only on the following vowel, for example ಇ gives ಿ; PoorvaSwara is not
	 * read.
	 */
	private char LopaSandhi(char PoorvaSwara, char UttaraSwara) {
		return SwaraMap.get(UttaraSwara);
	}	
	/**
	 * Returns ಯ itself for a following ಅ, which has no sign, and the following vowel's sign
	 * otherwise; Sandhisu adds ಯ in both cases.
	 */
	private char YakarAgamaSandhi(char purvaSwara, char uttaraSwara) {		
		char SandhiSwara='ಯ';
		if(uttaraSwara!='ಅ')
		{
			SandhiSwara=SwaraMap.get(uttaraSwara);
		}
		return SandhiSwara;
	}
	private char VakarAgamaSandhi(char purvaSwara, char uttaraSwara) {
		char SandhiSwara='ವ';
		if(uttaraSwara!='ಅ')
		{
			SandhiSwara=SwaraMap.get(uttaraSwara);
		}
		return SandhiSwara;
	}
	/**
	 * Gives the long sign of the shared pair, for example ಉ+ಊ gives ೂ. A pair that is not savarna
	 * leaves SwaraBase at '\0' and returns '\0'.
	 */
	private char SavarnaDheergaSandhi(char PoorvaSwara, char UttaraSwara) {
		
		char SandhiSwara='\0';
		char SwaraBase='\0';
		char[] aaSwara = new char[] {'ಅ', 'ಆ'};
		char[] eeSwara = new char[] {'ಇ', 'ಈ'};
		char[] ooSwara = new char[] {'ಉ', 'ಊ'};
		if((Custom.MatchCharacter(aaSwara,PoorvaSwara)&&Custom.MatchCharacter(aaSwara,UttaraSwara)))
		{	SwaraBase='ಆ';}
		else if((Custom.MatchCharacter(eeSwara,PoorvaSwara)&&Custom.MatchCharacter(eeSwara,UttaraSwara)))
		{	SwaraBase='ಈ';}
		else if((Custom.MatchCharacter(ooSwara,PoorvaSwara)&&Custom.MatchCharacter(ooSwara,UttaraSwara)))
		{	SwaraBase='ಊ';}		
		SandhiSwara=SwaraMap.get(SwaraBase);
		return SandhiSwara;
	}
	/**
	 * ಅ/ಆ before ಇ/ಈ gives ೇ, before ಉ/ಊ gives ೋ, and before ಋ gives ೃ. Any other pair gives '\0'.
	 */
	private char GunaSandhi(char PoorvaSwara, char UttaraSwara) {
		
		char SandhiSwara='\0';
		char SwaraBase='\0';
		char[] aaSwara = new char[] {'ಅ', 'ಆ'};
		char[] eeSwara = new char[] {'ಇ', 'ಈ'};
		char[] ooSwara = new char[] {'ಉ', 'ಊ'};
		if(Custom.MatchCharacter(aaSwara,PoorvaSwara)&&Custom.MatchCharacter(eeSwara,UttaraSwara))
		{	SwaraBase='ಏ';}
		else if(Custom.MatchCharacter(aaSwara,PoorvaSwara)&&Custom.MatchCharacter(ooSwara,UttaraSwara))
		{	SwaraBase='ಓ';}
		else if(Custom.MatchCharacter(aaSwara,PoorvaSwara)&&UttaraSwara=='ಋ')
		{	SwaraBase='ಋ';}
		SandhiSwara=SwaraMap.get(SwaraBase);
		return SandhiSwara;
	}
	private char VriddiSandhi(char PoorvaSwara, char UttaraSwara) {
		char SandhiSwara='\0';
		char SwaraBase='\0';
		// ಅ/ಆ + ಏ/ಐ gives ಐ (ೈ), and ಅ/ಆ + ಒ/ಓ/ಔ gives ಔ (ೌ).
		if((PoorvaSwara=='ಅ'&&UttaraSwara=='ಏ')||(PoorvaSwara=='ಆ'&&UttaraSwara=='ಏ')||(PoorvaSwara=='ಅ'&&UttaraSwara=='ಐ')||(PoorvaSwara=='ಆ'&&UttaraSwara=='ಐ'))
		{	SwaraBase='ಐ';}
		else if((PoorvaSwara=='ಅ'&&UttaraSwara=='ಓ')||(PoorvaSwara=='ಆ'&&UttaraSwara=='ಓ')||(PoorvaSwara=='ಅ'&&UttaraSwara=='ಔ')||(PoorvaSwara=='ಆ'&&UttaraSwara=='ಔ')||((PoorvaSwara=='ಅ'||PoorvaSwara=='ಆ')&&UttaraSwara=='ಒ'))
		{	SwaraBase='ಔ'; }		
		SandhiSwara=SwaraMap.get(SwaraBase);
		return SandhiSwara;
	}
	/**
	 * The result is not passed through SwaraMap. Pairs with none of these shapes return '\0',
	 * which hits the empty cases in Sandhisu's switch.
	 */
	private char YanSandhi(char PoorvaSwara, char UttaraSwara) {
		char SandhiSwara='\0';
		char SwaraBase='\0';
		char[] aaSwara = new char[] {   'ಅ', 'ಆ'    };
		char[] eeSwara = new char[] { 'ಇ', 'ಈ' };
		char[] ooSwara = new char[] {   'ಉ', 'ಊ'  };
		if(Custom.MatchCharacter(eeSwara,PoorvaSwara)&&Custom.MatchCharacter(aaSwara,UttaraSwara)  || (Custom.MatchCharacter(eeSwara,PoorvaSwara)&&Custom.MatchCharacter(ooSwara,UttaraSwara))  )
		{	SwaraBase='ಯ';}
		else if(Custom.MatchCharacter(ooSwara,PoorvaSwara)&&Custom.MatchCharacter(aaSwara,UttaraSwara) )
		{	SwaraBase='ವ'; }
		else if(PoorvaSwara=='ಋ' && Custom.MatchCharacter(aaSwara,UttaraSwara))
		{	SwaraBase='ಋ'; }
		
		return SwaraBase;
	}	

}
