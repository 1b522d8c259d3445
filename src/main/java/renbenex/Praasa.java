package renbenex;

import commons.Custom;
import commons.FontSettings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class Praasa {

	public ArrayList<String> PrasaParikshe(String SelectedText) {
		ArrayList<ArrayList<Akshara>> Padya = new ArrayList<ArrayList<Akshara>>();
		ArrayList<String> Prasthara = new ArrayList<String>();
		String[] LineSplitText = SelectedText.split("\r\n|\r|\n", -1);
		if (LineSplitText.length > 32) {
			JLabel lbl = new JLabel("32 ಪಾದಗಳನ್ನಷ್ಟೆ ವಿಶ್ಲೇಷಿಸಬಹುದು.");
			lbl.setFont(new Font(FontSettings.defaultFontName, Font.PLAIN, (int) (FontSettings.defaultFontSize * 96.0 / 72.0)));
			JOptionPane.showMessageDialog(null, lbl, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
			return null;
		}
		for (String element : LineSplitText) {
			if (element == null || element.trim().length() == 0)
				continue;
			ArrayList<Akshara> AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(element);
			Padya.add(AksharaGuna);
		}
		Praasa PadyaPrasa = new Praasa();
		String[] prasagalu = PadyaPrasa.PrasaGurutu(Padya);
		Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");
		Prasthara.add(prasagalu[0]);
		Prasthara.add(prasagalu[1]);
		Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");
		return Prasthara;
	}

	// Compares the second akshara (adi prasa) and the last akshara (antya prasa) of every
	// pada against the first pada and returns a description line for each. With no pada, or a
	// pada of fewer than two aksharas, both prasas are reported absent.
	public String[] PrasaGurutu(ArrayList<ArrayList<Akshara>> Padya) {
		String[] PadyadaPrasa = new String[2];
		String AdiPrasa = "";
		String AntyaPrasa = "";
		boolean statusAdiPrasa = true;
		boolean statusAntyaPrasa = true;
		if (Padya.isEmpty() || Padya.stream().anyMatch(p -> p.size() < 2)) {
			PadyadaPrasa[0] = "ಆದಿಪ್ರಾಸ    : -";
			PadyadaPrasa[1] = "ಅಂತ್ಯಪ್ರಾಸ  : -";
			return PadyadaPrasa;
		}
		String HindinaAdiPrasa = GetPrasa(Padya.get(0).get(1));
		String HindinaAntyaPrasa = GetPrasa(Padya.get(0).get(Padya.get(0).size() - 1));
		boolean IsPreviousDheergaAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsDheergaSwara();
		if (Padya.get(0).get(Padya.get(0).size() - 1).getHasOttakshara()) {
			IsPreviousDheergaAntya = true;
		}
		boolean IsPreviousDheergaAdi = Padya.get(0).get(0).getIsDheergaSwara();
		String AdyaksharadaKoneyaOttakshara = "";
		String DwitiyaksharadaKoneyaOttakshara = "";
		if (Padya.get(0).get(1).getHasOttakshara() && !Padya.get(0).get(1).getIsShitiladvitwa()){
			IsPreviousDheergaAdi = true;
		}
		boolean IsPreviousAnuswaraAdi = Padya.get(0).get(0).getIsAnuswara();
		boolean IsPreviousAnuswaraAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsAnuswara();
		boolean IsPreviousVisargaAdi = Padya.get(0).get(0).getIsVisarga();
		boolean IsPreviousVisargaAntya = Padya.get(0).get(Padya.get(0).size() - 2).getIsVisarga();
		boolean IsSameGroupAdi = true;
		boolean IsSameGroupAntya = true;
		String AdiPrasavariant = "";
		String AntyaPrasavariant = "";
		Akshara AntimakkeModalaAkshara = null;
		Akshara Modalakshara = null;
		for (ArrayList<Akshara> Paada : Padya) {
			Modalakshara = Paada.get(0);
			AdyaksharadaKoneyaOttakshara = "";
			Akshara Dwitiyakshara = Paada.get(1);
			boolean IsDheergaAdi = Modalakshara.getIsDheergaSwara();
			boolean IsAnuswaraAdi = Modalakshara.getIsAnuswara();
			boolean IsVisargaAdi = Modalakshara.getIsVisarga();
			if (Modalakshara.getHasOttakshara()) {
				int strlen = Modalakshara.getOttakshara().length();
				AdyaksharadaKoneyaOttakshara = Modalakshara.getOttakshara().substring(0, strlen -1);
			}
			if (Dwitiyakshara.getHasOttakshara()) {
				int strlen = Dwitiyakshara.getOttakshara().length();
				DwitiyaksharadaKoneyaOttakshara = Dwitiyakshara.getOttakshara().substring(0, strlen - 1);
			}
			AdiPrasa = GetPrasa(Dwitiyakshara);
			IsSameGroupAdi = VyanjanaGumpuParikshe(AdiPrasa, HindinaAdiPrasa, AdyaksharadaKoneyaOttakshara);
			if (Dwitiyakshara.getHasOttakshara() && !Dwitiyakshara.getIsShitiladvitwa()){
				IsDheergaAdi = true;
			}
			if (IsSameGroupAdi && !AdiPrasa.equals(HindinaAdiPrasa) && !AdyaksharadaKoneyaOttakshara.equals("")) {
				IsDheergaAdi = IsPreviousDheergaAdi;
				AdiPrasa = AdyaksharadaKoneyaOttakshara;
				AdyaksharadaKoneyaOttakshara = "";
			}
			if (IsSameGroupAdi && !AdiPrasa.equals(HindinaAdiPrasa)) {
				AdiPrasavariant = AdiPrasa;
			}
			if (!(IsDheergaAdi == IsPreviousDheergaAdi) || !IsSameGroupAdi
					|| (IsAnuswaraAdi != IsPreviousAnuswaraAdi || IsVisargaAdi != IsPreviousVisargaAdi)) {
				statusAdiPrasa = false;
			}
			Akshara AntimaAkshara = Paada.get(Paada.size()-1);
			AntimakkeModalaAkshara = Paada.get(Paada.size()-2);
			boolean IsDheergaAntya = AntimakkeModalaAkshara.getIsDheergaSwara();
			boolean IsAnuswaraAntya = AntimakkeModalaAkshara.getIsAnuswara();
			boolean IsVisargaAntya = AntimakkeModalaAkshara.getIsVisarga();
			if (AntimaAkshara.getHasOttakshara()) {
				IsDheergaAntya = true;
			}
			AntyaPrasa = GetPrasa(AntimaAkshara);
			IsSameGroupAntya = VyanjanaGumpuParikshe(AntyaPrasa, HindinaAntyaPrasa);
			if (IsSameGroupAntya && !AntyaPrasa.equals(HindinaAntyaPrasa)) {
				AntyaPrasavariant = AntyaPrasa;
			}
			if (!(IsPreviousDheergaAntya == IsDheergaAntya) || !IsSameGroupAntya
					|| (IsAnuswaraAntya != IsPreviousAnuswaraAntya || IsVisargaAntya != IsPreviousVisargaAntya)) {
				statusAntyaPrasa = false;
			}
		}
		
		if (statusAdiPrasa){
			String prasaVidha  = GetPrasaVidha(Modalakshara, AdiPrasa, IsPreviousDheergaAdi);
			if (AdiPrasavariant == null || AdiPrasavariant.length() == 0){
				PadyadaPrasa[0] =  String.format("ಆದಿಪ್ರಾಸ    : %s          --> %s", HindinaAdiPrasa,prasaVidha);
			} else {
				PadyadaPrasa[0] =  String.format("ಆದಿಪ್ರಾಸ    : %s/%s    --> %s", HindinaAdiPrasa, AdiPrasavariant, prasaVidha);
			}
			} else {
				PadyadaPrasa[0] = "ಆದಿಪ್ರಾಸ    : -";
			}
		if (statusAntyaPrasa){
			String prasaVidha  = GetPrasaVidha(AntimakkeModalaAkshara, AntyaPrasa, IsPreviousDheergaAntya);
			if (AntyaPrasavariant == null || AntyaPrasavariant.length() == 0){
				PadyadaPrasa[1] =  String.format("ಅಂತ್ಯಪ್ರಾಸ  :  %s           -->  %s", HindinaAntyaPrasa,prasaVidha);
			} else {
				PadyadaPrasa[1] =  String.format("ಅಂತ್ಯಪ್ರಾಸ  :   %s/%s    -->  %s", HindinaAntyaPrasa, AntyaPrasavariant, prasaVidha);
			}
		} else {
			PadyadaPrasa[1] = "ಅಂತ್ಯಪ್ರಾಸ  : -";
		}
		return PadyadaPrasa;
	}
		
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
		    
		    Map.entry('\u0000','\u0000')
		));
		// Aspirated and unaspirated consonant pairs, mapped both ways
		private HashMap<Character, Character> VyanjanaMap =  new HashMap<Character, Character>(Map.ofEntries(
				Map.entry('ಕ', 'ಖ'),
				Map.entry('ಗ', 'ಘ'),
				Map.entry('ಚ', 'ಛ'),
				Map.entry('ಜ', 'ಝ'),
				Map.entry('ಟ', 'ಠ'),
				Map.entry('ಡ', 'ಢ'),
				Map.entry('ತ', 'ಥ'),
				Map.entry('ದ', 'ಧ'),
				Map.entry('ಪ', 'ಫ'),
				Map.entry('ಬ', 'ಭ'),
				Map.entry('ಲ', 'ಳ'),
				
				Map.entry('ಖ', 'ಕ'),
				Map.entry('ಘ', 'ಗ'),
				Map.entry('ಛ', 'ಚ'),
				Map.entry('ಝ', 'ಜ'),
				Map.entry('ಠ', 'ಟ'),
				Map.entry('ಢ', 'ಡ'),
				Map.entry('ಥ', 'ತ'),
				Map.entry('ಧ', 'ದ'),
				Map.entry('ಫ', 'ಪ'),
				Map.entry('ಭ', 'ಬ'),
				Map.entry('ಳ', 'ಲ')
		));
		private boolean VyanjanaGumpuParikshe(String eeginaPrasa, String HindinaAdiPrasa) {
		return VyanjanaGumpuParikshe(eeginaPrasa, HindinaAdiPrasa, "");
	}
	
	private boolean VyanjanaGumpuParikshe(String eeginaPrasa, String HindinaAdiPrasa,
			String AdyaksharadaKoneyaOttakshara) {
		boolean IsSameGroup = true;
		char[] saVarga = {'ಶ','ಷ','ಸ'};
		if (eeginaPrasa.equals(HindinaAdiPrasa)) {
			return IsSameGroup;
		}
		if (eeginaPrasa.length() != HindinaAdiPrasa.length()) {
			return !IsSameGroup;
		}
		if (Custom.MatchCharacter(saVarga, eeginaPrasa.charAt(0)) && Custom.MatchCharacter(saVarga, HindinaAdiPrasa.charAt(0))) {
			return IsSameGroup;
		}
		if (VyanjanaMap.containsKey(HindinaAdiPrasa.charAt(0)) && eeginaPrasa.charAt(0) == VyanjanaMap.get(HindinaAdiPrasa.charAt(0)).charValue()) {
			return IsSameGroup;
		}
		if (AdyaksharadaKoneyaOttakshara.equals(HindinaAdiPrasa)) {
			return IsSameGroup;
		}
		return !IsSameGroup;
	}
		
	// Consonant part of the akshara, without anuswara or visarga
	private String GetPrasa(Akshara akshara) {
		String AdiOrAntyaPrasa = Character.toString(akshara.getVarnaMaale());
		if (akshara.getIsAnuswara() || akshara.getIsVisarga()){
			AdiOrAntyaPrasa = AdiOrAntyaPrasa.replace(Character.toString(akshara.getYogavahaka()), "");			
		}
		return AdiOrAntyaPrasa;
	}

// Names the kind of prasa from the preceding akshara and the prasa consonants
private String GetPrasaVidha(Akshara Hindinaakshra, String prasaVyanjana, boolean dheerga){
	if (Hindinaakshra.getIsAnuswara()){
		return "ವೃಷಭಪ್ರಾಸ";
	} else if(Hindinaakshra.getIsVisarga()){
		return "ಅಜಪ್ರಾಸ";
	}
	if (prasaVyanjana.length() == 1){
		if (dheerga){
			return "ಸಿಂಹಪ್ರಾಸ";
		}
		else return "ಗಜಪ್ರಾಸ";
	}
	char[] vyanjanaksharagalu;
	char[] kaVarghiyaVyanjanagalu = { 'ಕ', 'ಖ', 'ಗ', 'ಘ', 'ಙ' };
	char[] chaVarghiyaVyanjanagalu = { 'ಚ', 'ಛ', 'ಜ', 'ಝ', 'ಞ' };
	char[] taVarghiyaVyanjanagalu = { 'ಟ', 'ಠ', 'ಡ', 'ಢ', 'ಣ' };
	char[] thaVarghiyaVyanjanagalu = { 'ತ', 'ಥ', 'ದ', 'ಧ', 'ನ' };
	char[] paVarghiyaVyanjanagalu = { 'ಪ', 'ಫ', 'ಬ', 'ಭ', 'ಮ' };
	char[] saVyanjanagalu = { 'ಶ', 'ಷ', 'ಸ'};
	int i = 0;
	int[] CountArray = new int[6];
	vyanjanaksharagalu = new char[5]; 
	for (char chr : prasaVyanjana.toCharArray()){
		if (chr == '್'){
			continue;
		}
		vyanjanaksharagalu[i] = chr;
		if (Custom.MatchCharacter(kaVarghiyaVyanjanagalu, chr)){
			CountArray[0] += 1;
		} else if (Custom.MatchCharacter(chaVarghiyaVyanjanagalu, chr)){
			CountArray[1] += 1;
		}else if (Custom.MatchCharacter(taVarghiyaVyanjanagalu, chr)){
			CountArray[2] += 1;
		}else if (Custom.MatchCharacter(thaVarghiyaVyanjanagalu, chr)){
			CountArray[3] += 1;
		}else if (Custom.MatchCharacter(paVarghiyaVyanjanagalu, chr)){
			CountArray[4] += 1;
		}else if (Custom.MatchCharacter(saVyanjanagalu, chr)){
			CountArray[5] += 1;
		}
		i += 1;
	}
for (int element: CountArray){
	if (element >= 2){
		return "ಹಯಪ್ರಾಸ";
	}
}
if (i >= 2){
	return "ಶರಭಪ್ರಾಸ";
}
	return "";
}
}
