package renbenex;

import commons.Custom;
import commons.FontSettings;

import configuration.ConfigsKavana;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import teldaZa.kavanaDataBase;
import teldaZa.processDBData;

/**
 * Analyses a block of verse. It splits the text into paadas, marks each akshara laghu or guru,
 * identifies the renbenex, and builds the report lines. Several fields keep their values between
 * calls on the same instance.
 */
public class Renbenex {  

    private boolean ArdhaVyanjana = false;
    private int Matregalu = 0;
    /**
     * Holds the longest line length in chars seen so far. It only grows and is never reset.
     */
    private int MaxWidth = 0;
    public final String getOttuMatregalu() {
        return SaalinaOttuMatregalu;
    }
    private String SaalinaOttuMatregalu = "";
    private String getSaalinaOttuMatregalu() {
        return SaalinaOttuMatregalu;
    }
    private void setSaalinaOttuMatregalu(String value) {
       // Appends rather than replaces, building a ';'-terminated list that getOttuMatregalu
       // returns as it stands.
       SaalinaOttuMatregalu = SaalinaOttuMatregalu + value + ";";
    }
    private final String LAGU = "\u222a";
    private final String GURU = "_";
    
    private String _VrittaSutra = "";
    private boolean _Lagvaadi = true;
        
    //Main page controls
    private boolean _chkRenbenexMain;
    private boolean _chkShitilaDwitva;
    private boolean _chkPoorvaDwitva;
    private boolean _chkKramaSankye;
    private boolean _chkPadantyaGuru;
    private boolean _chkPadaToPadayugma;
    
    private boolean IsShatpadi = false;
    private String RenbenexFamily = "";
    
    private String defaultFont = FontSettings.defaultFontName;
    
    //Settings page properties
    Properties settingsRenbenex = new Properties();
    private ConfigsKavana kavanaConfigurations;
        
    // Constructor
    public Renbenex(){      
        // Initialise variables
        initialise();   
    }
    
    private void initialise() { 
        
        kavanaConfigurations = new ConfigsKavana();
        settingsRenbenex = kavanaConfigurations.getConfiguration();

        // A property missing from the settings parses as false.
        _chkRenbenexMain = Boolean.parseBoolean(settingsRenbenex.getProperty("chkRenbenexMain"));
        _chkShitilaDwitva = Boolean.parseBoolean(settingsRenbenex.getProperty("chkShitilaDwitva"));
        _chkPoorvaDwitva = Boolean.parseBoolean(settingsRenbenex.getProperty("chkPoorvaDwitva"));
        _chkKramaSankye = Boolean.parseBoolean(settingsRenbenex.getProperty("chkKramaSankye"));
        _chkPadantyaGuru = Boolean.parseBoolean(settingsRenbenex.getProperty("chkPadantyaGuru"));
        _chkPadaToPadayugma = Boolean.parseBoolean(settingsRenbenex.getProperty("chkPadaToPadayugma"));        
    }
        
    /**
     * Returns the report lines in order: heading, the matre and text lines for each paada, prasa,
     * laya, dvitva options and a closing rule.
     */
    public final ArrayList<String> RenbenexShastra(String SelectedText) {
        ArrayList<ArrayList<Akshara>> Padya = new ArrayList<>();
        //This is gonna be the final output 
        ArrayList<String> Prasthara = new ArrayList<>();

        String[] LineSplitText;
        // Split the selected text into lines
        LineSplitText = SelectedText.split("\r\n|\r|\n", -1);
                
        if(LineSplitText.length > 32) { 
            JLabel lbl = new JLabel("32 ಪಾದಗಳ ಮಿತಿಯನ್ನು ಮೀರಿದೆ.");
            // Converts points to pixels at 96 dpi. For example, 12 pt becomes 16.
            lbl.setFont(new Font(defaultFont, Font.PLAIN, (int)(FontSettings.defaultFontSize * 96.0 / 72.0)));            
            
            JOptionPane.showMessageDialog(null, lbl, "ಸೂಚನೆ", JOptionPane.WARNING_MESSAGE);
            // Callers get null, not an empty list, when the paada limit is exceeded.
            return null;
        }
        
        //if exactly 6 lines then its a Shatpadi Renbenex (empty lines are not paadas)
        IsShatpadi = Arrays.stream(LineSplitText).filter(s -> !s.isBlank()).count() == 6;
                
        Prasthara = new ArrayList<>();
        String ChhandassuType = null;
        boolean verifyRenbenex;
        verifyRenbenex = true;
     
         //First check for Vrutta Renbenex else if varnachandassu then shitiladvitwa varient & then anya settings 
        if(_chkRenbenexMain) {
            // Each pass overwrites both dvitva flags, whatever the settings file said, and re-runs
            // the whole analysis; the first pass that names a renbenex wins. The order sets the
            // preference: plain, then shithila, then poorva, then both. When no pass matches, the
            // flags are left as in pass 4, and that is what the report below prints.
            for(int i = 0; i < 4; i++){
                // override the dvitva settings for each attempt
                switch (i + 1) {
                    case 1:
                        // Vrutta Renbenex - no settings
                        _chkShitilaDwitva = false;
                        _chkPoorvaDwitva = false;

                        break;
                    case 2:
                        // Shithila Dvitva Renbenex
                        _chkShitilaDwitva = true;
                        _chkPoorvaDwitva = false;

                        break;
                    case 3:
                        // Poorvadvitva Renbenex
                        _chkShitilaDwitva = false;
                        _chkPoorvaDwitva = true;

                        break;
                    case 4:
                        // Poorvadvitva & Shithiladvitva combined
                        _chkShitilaDwitva = true;
                        _chkPoorvaDwitva = true;

                        break;
                    default:
                        break;
                }

                // An exception leaves ChhandassuType null, so the next pass is tried.
                try {
                    // ಮೊದಲಿಗೆ ಲೌಕಿಕ ಛಂದಸ್ಸುಗಳನ್ನು ಪರಿಶೀಲಿಸಿ. ಸಾಧ್ಯವಿಲ್ಲದ ಪಕ್ಷ ಕನಜ ಛಂದಸ್ಸನ್ನು ಪರಿಶೀಲಿಸಿ
                     ChhandassuType = getRenbenexHesaru(LineSplitText, Padya, verifyRenbenex);
                } catch (Exception e) {
                      System.out.printf("Error Code:",e.toString());
                }

                if (ChhandassuType != null) {
                    break;
                }
            }
        }
        else {
            try {
                // An exception here leaves ChhandassuType null, and the report then says the form
                // could not be identified.
                ChhandassuType = getRenbenexHesaru(LineSplitText, Padya, verifyRenbenex);
            } catch (Exception ex) {
                // this may or may not be an error.. we can mostly ignore this exception
            }            
        }
        
        Prasthara.add("===============ವಿಶ್ಲೇಷಣೆ========================");        
        if (ChhandassuType != null) {  
            Prasthara.add(String.format("%s", RenbenexFamily + " ಛಂದಸ್ಸು"));
            Prasthara.add(String.format("[%s]", ChhandassuType));
            if(!Custom.IsNullOrEmpty(_VrittaSutra))
                Prasthara.add(String.format("[%s]", _VrittaSutra));                
            Prasthara.add("");            
        } else {
            String textMsg = "ಸೂಚನೆ: ಛಂದಃಸ್ವರೂಪವನ್ನು ಗುರುತಿಸಲು ಸಾಧ್ಯವಾಗಿಲ್ಲ. ದಯವಿಟ್ಟು ಕಾವ್ಯವನ್ನು ಪರೀಕ್ಷಿಸಿ ಅಥವಾ ಪ್ರಾಶಸ್ತ್ಯಗಳನ್ನು ಬದಲಿಸಿ";
            Prasthara.add(String.format("[%s]", textMsg));  
            Prasthara.add("");
        }
        
        // this part adds the matre line and the text line of each paada
        for (ArrayList<Akshara> Paada : Padya) {
        
            String ellaMatregalu ="";
            String Saalu = "";
            double[] cumulWidth = new double[1];
            cumulWidth[0] = 0;            
            // Ardhavyanjana aksharas are not counted. For example, 8 aksharas with one
            // ardhavyanjana give 7.
            int AksharaCount = Paada.size();            
            for (Akshara akshara : Paada) {
                if (akshara.getHasSucceedingSpace())
                    Saalu = Saalu + akshara.getSamyuktakshara();
                else
                    Saalu = Saalu + akshara.getSamyuktakshara();
                
                String Maatre = MatreWithWidth(akshara, cumulWidth) + " ";
                ellaMatregalu = ellaMatregalu + Maatre;
                // A bar is written after the akshara that ends a gana, in both the text line and
                // the matre line.
                if (akshara.get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ()) {
                    Saalu = Saalu + "| ";
                    ellaMatregalu = ellaMatregalu + "| ";
                }
                // ardhavyanjana aksharas ನ್ನು ಪ್ರತ್ಯೇಕ ಅಕ್ಷರಗಳಾಗಿ ಲೆಕ್ಕಿಸಲಾಗುವುದಿಲ್ಲಾ
                if (akshara.getIsArdhaVyanjana())
                    AksharaCount--;                
            }
            // This is counted from the display string, which is safe because the separators it
            // contains are ignored.
            Matregalu = CountMatreKaala(ellaMatregalu);
            
            // ಮಾತ್ರಾ ಛಂದಸ್ಸಿಗಾದರೆ ಪ್ರತಿ ಪಾದದ ಮಾತ್ರೆಗಳೆಷ್ಟೆಂದು ಲೆಕ್ಕಿಸಿ.
            // ಇಲ್ಲವಾದರೆ ಪ್ರತಿ ಪಾದದಲ್ಲಿನ ಅಕ್ಷರಗಳೆಷ್ಟೆಂದು ಲೆಕ್ಕಿಸಿ.                                    
            if(RenbenexFamily.equals("ಮಾತ್ರಾ"))
                ellaMatregalu = String.format("%s \t(%d ಮಾತ್ರೆಗಳು)", ellaMatregalu, Matregalu);
            else
                ellaMatregalu = String.format("%s \t(%d ಅಕ್ಷರಗಳು)", ellaMatregalu, AksharaCount);                                                        
            Prasthara.add(ellaMatregalu);
            // then the actual line with the gana separators
            Prasthara.add(Saalu);
        }

        //add the prAsa line 
        Praasa PadyaPrasa = new Praasa();

        String[] prasagalu = PadyaPrasa.PrasaGurutu(Padya);

        Prasthara.add("");
        // Only the first two entries of the prasa result are added.
        Prasthara.add(prasagalu[0]);
        Prasthara.add(prasagalu[1]);            

        // ಲಯ ನಿರ್ಣಯ
        String dwitaOptions="";
        String layaType = "";
        if(!RenbenexFamily.equals("")) {
            if(RenbenexFamily.equals("ಲೌಕಿಕ"))
                layaType = "ಲಯ      : ಆರೋಹ-ಅವರೋಹ ಲಯ";
            else if(RenbenexFamily.equals("ಮಾತ್ರಾ"))
                layaType = "ಲಯ      : ತಾಳಲಯ";
            else if(RenbenexFamily.equals("ಅಂಶ"))
                layaType = "ಲಯ      : ರಾಗಲಯ" ;
        }
        
        if(!layaType.equals(""))
            Prasthara.add(layaType);          

        // ಶಿಥಿಲ/ಪೂರ್ವ ದ್ವಿತ್ವ ನಿರ್ಣಯ                
        if(_chkShitilaDwitva) 
            dwitaOptions =  dwitaOptions + "ಶಿತಿಲದ್ವಿತ್ವ : ಬಳಸಿದೆ             ";  
        if(_chkPoorvaDwitva)
            dwitaOptions =  dwitaOptions + "ಪೂರ್ವಾಂತ್ಯ ದ್ವಿತ್ವ : ಬಳಸಿದೆ             ";
        if(!dwitaOptions.equals(""))          
            Prasthara.add(dwitaOptions); 

        // ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯದ ನಿರ್ಣಯ ಗೆರೆ        
        Prasthara.add("==============ವಿಶ್ಲೇಷಣೆ ಮುಕ್ತಾಯ===================");                                   

        return Prasthara;
    }
          
    /**
     * Laghu counts 1 and guru counts 2; spaces and gana bars are ignored. For example, "∪ _ | ∪ "
     * gives 4.
     */
    private int CountMatreKaala(String Matregalu){
        int sum = 0;
        for (char Matre : Matregalu.toCharArray()) {
            if(Matre==LAGU.charAt(0)) {
                sum += 1;
            } else if(Matre==GURU.charAt(0)){
                sum += 2;
            }            
        }
        return sum;
    }

    // getRenbenexHesaru is the everything controlling function. This function should call all of the other objects like
    // matra, varna and amsha renbenex functions. It should also create the matregalu for aksharas
    // 
    private String getRenbenexHesaru(String[] LineSplitText, ArrayList<ArrayList<Akshara>> Padya, boolean verifyRenbenex) {
        String ChhandassuType = null;    
        Akshara MundinaSaalinaAkshara = null;
        int j = 0, i;
        _VrittaSutra = "";
        RenbenexFamily = "";
        Akshara EeginaAkshara;
        Akshara MundinaAkshara;
        
        // Ignore empty lines, as they are not a part of renbenex
        LineSplitText = Arrays.stream(LineSplitText).
            filter(s -> (s != null && !s.isEmpty())).
            toArray(String[]::new);
                
        // Whitespace-only lines survive the filter above and are counted here, but the loop below
        // skips them.
        int lineCount = LineSplitText.length;
        
        // temporary list to store half paadas 
        ArrayList<Akshara> HindinaPaada = new ArrayList<>();
        
        // Convert each line into collection of Akshara
        Padya.clear();
        for (i = 0; i < LineSplitText.length; i++) {
            ArrayList<Akshara> Paada = new ArrayList<>();
            if (LineSplitText[i].length() > MaxWidth)
                MaxWidth = LineSplitText[i].length();
            if(!Custom.IsNullOrEmpty(LineSplitText[i].strip())) {
                Paada = Akshara.get_ಪಾದಾಕ್ಷರ(LineSplitText[i]);
                // Pairing of lines applies only when the option is on and the line count is even.
                // For example, 8 lines become 4 paadas, each a line joined with the one after it.
                // With an odd count, every line is its own paada.
                if(!_chkPadaToPadayugma || lineCount % 2 != 0)  {                                    
                    Padya.add(Paada);
                    
                } else {
                    if((i+1) % 2 == 0) {
                        // join the two half paadas if already 2 lines are stored in temporary list
                        HindinaPaada.addAll(Paada);
                        Padya.add(HindinaPaada);
                        // clear the temp list for next two half paadas 
                        HindinaPaada = new ArrayList<>();
                    }
                    else {
                        HindinaPaada = Paada;                    
                    }                    
                }                
            }
        }
        
        // In Padya each akshara is evaluated using the selected conditions
        // i.e is a guru / laghu, if dwitva akshara etc..
        for (ArrayList<Akshara> Paada1 : Padya) {
            for (i = 0; i < Paada1.size(); i++) {
                if (i < Paada1.size() - 1) {
                    MundinaAkshara = Paada1.get(i + 1);

                } else{
                    MundinaAkshara = null;
                    // MundinaSaalinaAkshara is updated only at a paada end and keeps its value
                    // between paadas.
                    if(j < Padya.size() - 1)
                        MundinaSaalinaAkshara = Padya.get(j+1).get(0);
                }
                EeginaAkshara = Paada1.get(i);

                // MatraParivarthane sets ArdhaVyanjana when the next akshara is an ardhavyanjana.
                // This skips that akshara entirely, with no dvitva check and no matre, because its
                // weight was already given to the previous akshara. The flag is never set at a
                // paada end, because MundinaAkshara is null there.
                if (ArdhaVyanjana) {
                    ArdhaVyanjana = false;
                } 
                else    { 
                    // Evaluate and modify the akshara state for dvitva options if selected by user
                    if(_chkShitilaDwitva) 
                        ShitilaDvitwa(EeginaAkshara, MundinaAkshara, MundinaSaalinaAkshara);
                                
                    // Set the Maatre of the akshara.
                    MatraParivarthane(EeginaAkshara, MundinaAkshara, MundinaSaalinaAkshara, j+1, i);
                }
            }
            // j must stay equal to the index of Paada1 in Padya, because the next-line lookup uses
            // j+1.
            j++;
        }

        // if renbenex is required to be verified the type of Renbenex          
        if (verifyRenbenex) {
            AksharaRenbenex ValidateAksharaGana;            
            MatraRenbenex ValidateMatraGana;
            AmshaRenbenex ValidateAmshaGana;
            
            // For lowkika 
            if (true) {
                // Check if vrutta sama and arthsama renbenex
                ValidateAksharaGana = new AksharaRenbenex();
                
                ChhandassuType = ValidateAksharaGana.AksharaGanaLakshana(Padya);
                if (ChhandassuType != null)   {
                    // _VrittaSutra is assigned only on akshara gana and amsha matches. Other
                    // matches leave it empty, and the report then prints no sutra.
                    _VrittaSutra = ValidateAksharaGana.getVrittaSuthra();
                    RenbenexFamily = "ಲೌಕಿಕ";
                    return ChhandassuType;
                }
                
                ValidateMatraGana = new MatraRenbenex();
                ValidateMatraGana.setIsShatpadi(IsShatpadi);
                ChhandassuType = ValidateMatraGana.MatraGanaLakshana(Padya); 
                                
                if (ChhandassuType != null) {
                    RenbenexFamily = "ಮಾತ್ರಾ";
                    return ChhandassuType;
                }                
                
                ValidateAmshaGana = new AmshaRenbenex();
                
                ChhandassuType = ValidateAmshaGana.AmshaganaLakshana(Padya);
                if (ChhandassuType != null)   {
                    _VrittaSutra = ValidateAmshaGana.getSuthra();
                    RenbenexFamily = "ಅಂಶ";
                    return ChhandassuType;
                }
                // The user's own chandas definitions come before the unnamed vritta by krama number,
                // which would otherwise name the verse first.
                if(ChhandassuType == null) { 
                    ChhandassuType = KanajaMatchChadassu(Padya);
                    if(ChhandassuType != null) 
                        return ChhandassuType;
                }
                // check for other Renbenex with varying paada lengths
                if(_chkKramaSankye) {             
                    ChhandassuType = ValidateAksharaGana.ValidateItareArdhaSamaGanaLakshana(Padya);
                        if (ChhandassuType != null)   {
                        RenbenexFamily = "ಲೌಕಿಕ";
                        return ChhandassuType;
                    }
                }
                // If still not found match then make the ಪಾದಾಂತ್ಯದ laghu a guru
                if(_chkPadantyaGuru) {
                    
                    // This rewrites matre in place in Padya, so the retries below, and the matre
                    // lines shown in the report, see the paadantya guru.
                    for (ArrayList<Akshara> Paada: Padya) {
                        Akshara PaadantyaAkshara = Paada.get(Paada.size() - 1);
                        if (PaadantyaAkshara.getMatre() == LAGU.charAt(0)) {
                            PaadantyaAkshara.setMatre(GURU.charAt(0));
                        }
                    }
                    
                    ChhandassuType = ValidateAksharaGana.AksharaGanaLakshana(Padya);
                    if (ChhandassuType != null)   {
                        RenbenexFamily = "ಲೌಕಿಕ";
                        _VrittaSutra = ValidateAksharaGana.getVrittaSuthra();
                        return ChhandassuType;
                    }                
                    // check for varying paada sama renbenex with the paadantya guru
                    if (_chkKramaSankye) {
                        ChhandassuType = ValidateAksharaGana.ValidateItareArdhaSamaGanaLakshana(Padya);
                        if (ChhandassuType != null)   {
                            RenbenexFamily = "ಲೌಕಿಕ";
                            return ChhandassuType;
                        }
                    }
                }
                return ChhandassuType;                
            }                           
        }
     
        return ChhandassuType;
    }
    
    /**
     * _Lagvaadi carries across calls, paadas and analyses. It turns on at an akshara preceded by a
     * space and off after an akshara followed by a space, so it marks aksharas within one word. It
     * starts true for a new instance.
     */
    private void ShitilaDvitwa(Akshara EeginaAkshara, Akshara MundinaAkshara, Akshara MundinaSaalinaAkshara){                
        
            // set the lagvadi property for the akshara
            if (EeginaAkshara.getHasPreceedingSpace() && !EeginaAkshara.getLagvaadi()) {
                _Lagvaadi = true;            
            }
            EeginaAkshara.setLagvaadi(_Lagvaadi);
            
            // ರ/ಱ with a single ottakshara ending in ಗ, ದ, ವ or ಜ
            if ((EeginaAkshara.getVarnaMaale() == 0x0cb0 || EeginaAkshara.getVarnaMaale() == 0x0cb1) && EeginaAkshara.getOttaksharaCount() != 0 && EeginaAkshara.getLagvaadi()) {
                if (EeginaAkshara.getOttaksharaCount() == 1 && (EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0c97") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0ca6") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0cb5") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0c9c"))) {
                    EeginaAkshara.setIsShitiladvitwa(true);
                }                    
            } // ಳ/ೞ with a single ottakshara ending in ಗ, ದ or ವ, followed by a space or anuswara
            else if ((EeginaAkshara.getVarnaMaale() == 0x0cb3 || EeginaAkshara.getVarnaMaale() == 0x0cde) && EeginaAkshara.getOttaksharaCount() != 0 && EeginaAkshara.getLagvaadi()) {
                if (EeginaAkshara.getOttaksharaCount() == 1 && (EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0c97") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0ca6") || EeginaAkshara.getOttakshara().stripTrailing().endsWith("\u0cb5")) && (EeginaAkshara.getHasSucceedingSpace() || EeginaAkshara.getIsAnuswara())) {
                    // ಶಿಥಲದ್ವಿತ್ವ akshara
                    EeginaAkshara.setIsShitiladvitwa(true);
                }
            }

        // ಶಿಥಿಲ ದ್ವಿತ್ವ ಹೊಂದಿರುವ ಅಕ್ಷರ
        // ಹಾಗೂ ನಂತರದ ಅಕ್ಷರ ಒತ್ತು ವ್ಯಂಜನ ಹೊಂದಿರಬೇಕು
                
        if(EeginaAkshara.getLagvaadi() && MundinaAkshara != null && !EeginaAkshara.getHasSucceedingSpace()) {    
            
            /*  Same checks as above, applied to the next akshara in the same word.
            */
           if ((MundinaAkshara.getVarnaMaale() == 0x0cb0 || MundinaAkshara.getVarnaMaale() == 0x0cb1) && MundinaAkshara.getOttaksharaCount() != 0) {
               if (MundinaAkshara.getOttaksharaCount() == 1 && (MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0c97") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0ca6") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0cb5") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0c9c"))) {
                   MundinaAkshara.setIsShitiladvitwa(true);
               }
           }
           else if ((MundinaAkshara.getVarnaMaale() == 0x0cb3 || MundinaAkshara.getVarnaMaale() == 0x0cde) && MundinaAkshara.getOttaksharaCount() != 0) {
               if (MundinaAkshara.getOttaksharaCount() == 1 && (MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0c97") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0ca6") || MundinaAkshara.getOttakshara().stripTrailing().endsWith("\u0cb5")) && (MundinaAkshara.getHasSucceedingSpace() || MundinaAkshara.getIsAnuswara())) {
                   // ಶಿಥಲದ್ವಿತ್ವ akshara
                   MundinaAkshara.setIsShitiladvitwa(true);
               }
           }
        }
                
        // a space ends the lagvaadi run
        if (EeginaAkshara.getHasSucceedingSpace()) {            
            _Lagvaadi = false;        
        }
    }
    
    /**
     * Starts from laghu and only ever raises to guru. The dvitva rules come first, and then
     * anuswara, visarga, avagraha and a following ardhavyanjana each force guru whatever the
     * dvitva result was. Ardhavyanjana aksharas are never given a matre here.
     */
    private void MatraParivarthane(Akshara EeginaAkshara, Akshara MundinaAkshara, Akshara MundinaSaalinaAkshara, int paada, int posAkshara) {                                
        char LAGU = '\u222a';
        char GURU = '_';
        char Matre = LAGU;
        
        // Long vowels get changed to guru right away. Short versions changed to Laghu
        if (EeginaAkshara.getIsDheergaSwara()) {
            Matre = GURU;
        }

        // in case of dvitva make it guru. Don't change if ಶಿಥಿಲ ದ್ವಿತ್ವ is selected (i.e isDvitwa) 
        if (MundinaAkshara != null && MundinaAkshara.getHasOttakshara()) {
            // A word-final akshara before a conjunct takes this branch only when poorva dvitva is
            // off. It is then guru and marked as laghu vikalpa. With poorva dvitva on, it falls
            // through to the two branches below.
            if (EeginaAkshara.getHasSucceedingSpace() && MundinaAkshara != null && !_chkPoorvaDwitva) {
                if((MundinaAkshara.getOttaksharaCount() != 0)){
                    Matre = GURU;
                    EeginaAkshara.setLaguVikalpa(true);
                }                    
            } else if(!_chkShitilaDwitva){                    
                Matre = GURU;
            } else if(!(MundinaAkshara.getIsShitiladvitwa())) {
                if(!EeginaAkshara.getHasSucceedingSpace())
                    Matre = GURU;
            }
        }

        if (EeginaAkshara.getIsAnuswara()) {
            Matre = GURU;
        }
        // if an akara has visarga then akshara becomes dirgha/guru
        if(EeginaAkshara.getIsVisarga()) {
            Matre = GURU;
        }        
        // if the akshara has a avagraha then guru
        if (EeginaAkshara.getHasAvarga()) {
            Matre = GURU;
        }        
        // if next akshara is a ardavyanjansa then make this to guru. it should be joint to this akshara
        if(MundinaAkshara != null && MundinaAkshara.getIsArdhaVyanjana()) {
            Matre = GURU;
            ArdhaVyanjana = true;
        }
        
        // If no more aksharas in this paada
        if (MundinaAkshara == null && MundinaSaalinaAkshara != null && MundinaSaalinaAkshara.getHasOttakshara()) {
            if(!EeginaAkshara.getHasPaadantya()) {
                Matre = GURU;
            }                                
        }

        if(!(EeginaAkshara.getIsArdhaVyanjana())) EeginaAkshara.setMatre(Matre);    
    }
    
    private String MatreWithWidth(Akshara akshara, double[] cumulWidth){
        
        String Matre;
                
        // An akshara whose matre was never set ('\0') shows as a single space.
        if(akshara.getMatre() != '\0') {        
            Matre = Character.toString(akshara.getMatre());
            if(akshara.getHasSucceedingSpace()) Matre = Matre + " ";

        } else {
            Matre = " ";
        }
      
        return Matre;
    }
        
    private boolean IsDBRead = false;
    private kavanaDataBase kdb;
    // Match the padya against the renbenex stored in the database
    //
    private String KanajaMatchChadassu(ArrayList<ArrayList<Akshara>> Padya) {
    
        ArrayList<String> matraRenbenex = new ArrayList<>();
        ArrayList<String> varnaRenbenex = new ArrayList<>();
        ArrayList<String> amshaRenbenex = new ArrayList<>();
        ArrayList<String> mishraRenbenex = new ArrayList<>();
        
        // The database is read once per Renbenex instance and then reused from kdb on later
        // calls.
        if(!IsDBRead){
            kdb = new kavanaDataBase();
            kdb.readAllDBData();
            IsDBRead = true;
        }
        matraRenbenex = kdb.getListMatraRenbenex();
        varnaRenbenex = kdb.getListVarnaRenbenex();
        amshaRenbenex = kdb.getListAmshaRenbenex();
        mishraRenbenex = kdb.getListMishraRenbenex();
        
        //---- Matra Section -----------
        //
        if(!matraRenbenex.isEmpty()) {
            MatraRenbenex ValidateMatraGana;
            ValidateMatraGana = new MatraRenbenex();
            for (String dbItem : matraRenbenex) {
                processDBData dbData;
                dbData = new processDBData(dbItem);
                String hesaru = dbData.getName();
                boolean IsSamaLakshana = dbData.getSamaLakshana();
                
                if(IsSamaLakshana) {
                    int[] Ganagalu = dbData.getMatraGanagalu1D();
                    String[] niyama = dbData.getNiyamagalu1D();
                    String[] yatiNiyama = dbData.getYatiNiyamagalu1D();
                    String ChhandassuType = ValidateMatraGana.getKanajaMatraLakshana1D(hesaru, Ganagalu, niyama, yatiNiyama, Padya);
                    if (ChhandassuType != null)   {
                        RenbenexFamily = "ಮಾತ್ರಾ";
                        return ChhandassuType;
                    } 
                } else {
                    int[][] Ganagalu = dbData.getMatraGanagalu2D();
                    String[][] niyama = dbData.getNiyamagalu2D();
                    String[][] yatiNiyama = dbData.getYatiNiyamagalu2D();
                    // The 2D matra check returns only true or false, so the entry's own name is
                    // returned on a match.
                    boolean IsMatch = ValidateMatraGana.getKanajaMatraLakshana2D(Ganagalu, niyama, yatiNiyama, Padya);
                    if (IsMatch)   {
                        RenbenexFamily = "ಮಾತ್ರಾ";
                        return hesaru;
                    }                    
                }
            }
            
        }
        //---- Varna Section -----------
        //
        if(!varnaRenbenex.isEmpty()) {
            AksharaRenbenex ValidateAksharaGana;
            ValidateAksharaGana = new AksharaRenbenex();
            // The same in-place conversion as in getRenbenexHesaru. From here on the varna, amsha
            // and mishra checks all see the final laghu turned to guru.
            if(_chkPadantyaGuru)
                for (ArrayList<Akshara> Paada: Padya) {
                    Akshara PaadantyaAkshara = Paada.get(Paada.size() - 1);
                    if (PaadantyaAkshara.getMatre() == LAGU.charAt(0)) {
                        PaadantyaAkshara.setMatre(GURU.charAt(0));
                    }
                } 
            for (String dbItem : varnaRenbenex) {
                processDBData dbData;
                dbData = new processDBData(dbItem);
                String hesaru = dbData.getName();
                boolean IsSamaLakshana = dbData.getSamaLakshana();
                
                if(IsSamaLakshana) {
                    String[] Ganagalu = dbData.getVarnaGanagalu1D();
                    String ChhandassuType = ValidateAksharaGana.KanajadaAksharaGanaLakshana1D(Padya, hesaru, Ganagalu);
                    if (ChhandassuType != null)   {
                        _VrittaSutra = ValidateAksharaGana.getVrittaSuthra();
                        RenbenexFamily = "ಲೌಕಿಕ";
                        return ChhandassuType;
                    } 

                } else {
                    String[][] Ganagalu = dbData.getVarnaGanagalu2D();
                    String ChhandassuType = ValidateAksharaGana.KanajadaAksharaGanaLakshana2D(Padya, hesaru, Ganagalu);
                    if (ChhandassuType != null)   {
                        _VrittaSutra = ValidateAksharaGana.getVrittaSuthra();
                        RenbenexFamily = "ಲೌಕಿಕ";
                        return ChhandassuType;
                    }                                        
                }
            }            
        }
        
        //---- Amsha Section -----------
        //
        if(!amshaRenbenex.isEmpty()) {
            AmshaRenbenex ValidateAmshaGana;
            ValidateAmshaGana = new AmshaRenbenex();
            
            for (String dbItem : amshaRenbenex) {
                processDBData dbData;
                dbData = new processDBData(dbItem);
                String hesaru = dbData.getName();
                boolean IsSamaLakshana = dbData.getSamaLakshana();
                
                if(IsSamaLakshana) {
                    String[] Ganagalu = dbData.getAmshaGanagalu1D();
                    // convert the amsha 1D to amsha 2D
                    // and then reuse the amsha algoritham
                    String[][] ganagalu2D = new String[1][Ganagalu.length];
                    for(int i = 0; i < Ganagalu.length; i++)
                        ganagalu2D[0][i] = Ganagalu[i];
                    String ChhandassuType = ValidateAmshaGana.KanajadaAmshaganaLakshana(Padya, hesaru, ganagalu2D);
                    if (ChhandassuType != null)   {
                        _VrittaSutra = ValidateAmshaGana.getSuthra();
                        RenbenexFamily = "ಅಂಶ";
                        return ChhandassuType;
                    } 
                } else {
                    String[][] Ganagalu = dbData.getAmshaGanagalu2D();
                    String ChhandassuType = ValidateAmshaGana.KanajadaAmshaganaLakshana(Padya, hesaru, Ganagalu);
                    if (ChhandassuType != null)   {
                        _VrittaSutra = ValidateAmshaGana.getSuthra();
                        RenbenexFamily = "ಅಂಶ";
                        return ChhandassuType;
                    }                                        
                }
            }
        }
        
        //--- Mishra Renbenex ------
        //
        if(!mishraRenbenex.isEmpty()) {
            // A new matra validator is created for each mishra entry, and mishra ganas are checked
            // with the matra routines.
            for (String dbItem : mishraRenbenex) {
                MatraRenbenex ValidateMatraGana;
                ValidateMatraGana = new MatraRenbenex();
                processDBData dbData;
                dbData = new processDBData(dbItem);
                String hesaru = dbData.getName();
                boolean IsSamaLakshana = dbData.getSamaLakshana();
                
                if(IsSamaLakshana) {
                    int[] Ganagalu = dbData.getMishraGanagalu1D();
                    String[] niyama = dbData.getNiyamagalu1D();
                    String[] yatiNiyama = dbData.getYatiNiyamagalu1D();
                    String ChhandassuType = ValidateMatraGana.getKanajaMatraLakshana1D(hesaru, Ganagalu, niyama, yatiNiyama, Padya);
                    if (ChhandassuType != null)   {
                        RenbenexFamily = "ಮಿಶ್ರ";
                        return ChhandassuType;
                    } 
                } else {
                    int[][] Ganagalu = dbData.getMishraGanagalu2D();
                    String[][] niyama = dbData.getNiyamagalu2D();
                    String[][] yatiNiyama = dbData.getYatiNiyamagalu2D();
                    boolean IsMatch = ValidateMatraGana.getKanajaMatraLakshana2D(Ganagalu, niyama, yatiNiyama, Padya);
                    if (IsMatch)   {
                        RenbenexFamily = "ಮಿಶ್ರ";
                        return hesaru;
                    }                    
                }
            }
            return null;
        }    
        
        return null;
    }
}
