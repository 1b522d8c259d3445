package lorrovik;

import renbenex.Akshara;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds which Vedic metre a padya (a list of paadas, each a list of Akshara) fits, first by
 * syllable counts and then by gana rules. On a match it writes gana-end marks back into the
 * Akshara objects.
 */
public class LorrovikSwaroopa 
{
   private boolean _IsUdatta=false;//ಉದಾತ್ತ
   private boolean _IsAnudatta=false;//ಅನುದಾತ್ತ
   private boolean _IsSwarita=false;//ಸ್ವರಿತ
   private boolean _IsPrachita=false;//ಪ್ರಚಿತ

   private boolean _IsSarvaLaghu=false;
   private boolean isSarvaLaghu() {	      return _IsSarvaLaghu;	   }
   private void setSarvaLaghu(boolean value) {	    this._IsSarvaLaghu = value; } 
   private boolean isUdatta() {	      return _IsUdatta;	   }
   private void setUdatta(boolean value) {	    this._IsUdatta = value; } 
   
   private char signAnudatta='\u0951';
   private char signSwarita='\u0952';
   private ArrayList<String> _GanaSamuha;
   
   private ArrayList<String> getGanaSamuha() {	      return _GanaSamuha;	   }
   private void setGanaSamuha(ArrayList<String> value) {	    this._GanaSamuha = value; } 
   
   private HashMap<String, int[]> DictLorrovikVrittagalu;
   private HashMap<String, String[][]> DictNiyamaVishama;
   private HashMap<String, String[]> DictNiyamaSama;
   
   private String[] RenbenexList =new String[] {"ಗಾಯತ್ರಿ", "ಅನುಷ್ಟುಪ","ಬೃಹತಿ","ಬೃಹತಿ_2","ಬೃಹತಿ_3","ಬೃಹತಿ_4","ಪಙ್ಕ್ತಿ","ತ್ರಿಷ್ಟುಪ್","ತ್ರಿಷ್ಟುಪ್_2","ತ್ರಿಷ್ಟುಪ್_3","ತ್ರಿಷ್ಟುಪ್_5","ಜಗತಿ",
		   "ಕುಕುಪ್","ಸತೋಬೃಹತಿ" , "ಕಾಕುಭಪ್ರಗಾಥ" ,"ಬಾರ್ಹತಪ್ರಗಾಥ"};
   
   private String[] RenbenexList2 =new String[] {"ಅತಿಜಗತಿ", "ಶಕ್ವರಿ" , "ಅತಿಶಕ್ವರಿ" , "ಅಷ್ಟಿ" , "ಅತ್ಯಷ್ಟಿ" , "ಧೃತಿ", "ಅತಿಧೃತಿ" };
   /**
    * One entry per paada, so the array length is the required number of paadas.
    */
   private int[] ಗಾಯತ್ರಿ= new int[] {8,8,8};
   /**
    * Each string is the gana rule for one consecutive slice of a paada. "" accepts any 4
    * syllables, and "a/b" accepts either gana.
    */
   private String[] ನಿಯಮ_ಗಾಯತ್ರಿ= new String[] { "","ರುದ್ರ_6/ರುದ್ರ_11" };
   private int[] ಅನುಷ್ಟುಪ= new int[] {8,8,8,8};
   private String[] ನಿಯಮ_ಅನುಷ್ಟುಪ= new String[] { "","ರುದ್ರ_5/ರುದ್ರ_6" };
   private int[] ತ್ರಿಷ್ಟುಪ್= new int[] {11,11,11,11};
   private String[] ನಿಯಮ_ತ್ರಿಷ್ಟುಪ್= new String[] { "","","ಯಗಣ/ಜಗಣ" };   
   private int[] ತ್ರಿಷ್ಟುಪ್_2= new int[] {11,11};  
   private int[] ತ್ರಿಷ್ಟುಪ್_3= new int[] {11,11,11};
   private int[] ತ್ರಿಷ್ಟುಪ್_5= new int[] {11,11,11,11,11};
   private int[] ಜಗತಿ= new int[] {12,12,12,12};
   private String[] ನಿಯಮ_ಜಗತಿ= new String[] { "","","ರುದ್ರ_6" };   
   
   private int[] ಬೃಹತಿ= new int[] {12,8,8,8};
   /**
    * Row i applies to paada i. Every row must be as wide as row 0, which alone sets the column
    * count.
    */
   private String[][] ನಿಯಮ_ಬೃಹತಿ= new String[][] { {"","","ರುದ್ರ_6"},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""}};
   
   private int[] ಬೃಹತಿ_2= new int[] {8,12,8,8};
   private String[][] ನಿಯಮ_ಬೃಹತಿ_2= new String[][] { {"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "", "ರುದ್ರ_6"},	   													
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""}};
   private int[] ಬೃಹತಿ_3= new int[] {8,8,12,8};
   private String[][] ನಿಯಮ_ಬೃಹತಿ_3= new String[][] { {"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},	   													
	   													{"", "", "ರುದ್ರ_6"},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""}};
   private int[] ಬೃಹತಿ_4= new int[] {8,8,8,12};
   private String[][] ನಿಯಮ_ಬೃಹತಿ_4= new String[][] { {"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},	   													
	   													{"", "ರುದ್ರ_5/ರುದ್ರ_6", ""},
	   													{"", "", "ರುದ್ರ_6"}};
   
    
   private int[] ಪಙ್ಕ್ತಿ= new int[] {8,8,8,8,8};
   /**
    * Only two columns, so each 8-syllable paada is checked as two slices of 4.
    */
   private String[][] ನಿಯಮ_ಪಙ್ಕ್ತಿ= new String[][] { {"", ""},
	   													{"ರುದ್ರ_6", ""},	   													
	   													{"", "ರುದ್ರ_6"},
	   													{"", "ರುದ್ರ_6/ರುದ್ರ_11"},
	   													{"", "ರುದ್ರ_6/ರುದ್ರ_11"}};
   private int[] ಕುಕುಪ್= new int[] {8,12,8};
   private int[] ಸತೋಬೃಹತಿ= new int[] {12,8,12,8};
   /**
    * These four have counts but no rule entry; their rules are built per paada from ಗಾಯತ್ರಿ and
    * ಜಗತಿ.
    */
   private int[] ಕಾಕುಭಪ್ರಗಾಥ= new int[] {8,12,8,12,8,12,8};
   private int[] ಬಾರ್ಹತಪ್ರಗಾಥ= new int[] {8,8,12,8,12,8,12,8};
   
   /**
    * For these metres the array is {total syllables, short paada length, long paada length}, not
    * per-paada counts.
    */
   private int[] ಅತಿಜಗತಿ= new int[] {52,8,12};
   private int[] ಶಕ್ವರಿ= new int[] {56,8,12};
   private int[] ಅತಿಶಕ್ವರಿ= new int[] {60,8,12};
   private int[] ಅಷ್ಟಿ= new int[] {64,8,12};
   private int[] ಅತ್ಯಷ್ಟಿ= new int[] {68,8,12};
   private int[] ಧೃತಿ= new int[] {72,8,12};
   private int[] ಅತಿಧೃತಿ= new int[] {76,8,12};
   
   /**
    * Each pattern has one character per syllable, '∪' for laghu and '_' for guru, and its length
    * is the slice width used by getBekadaAksharagalu. Several names share a pattern. Map.ofEntries
    * throws on a duplicate key, so new names must be unique.
    */
   private HashMap<String, String> AksharaGanaDict = new  HashMap<String,String >(Map.ofEntries(
	Map.entry("ರುದ್ರ_1","____"),
	Map.entry("ರುದ್ರ_2","∪___"),
	Map.entry("ರುದ್ರ_3","_∪__"),
	Map.entry("ರುದ್ರ_4","∪∪__"),
	Map.entry("ರುದ್ರ_5","__∪_"),
	Map.entry("ರುದ್ರ_6","∪_∪_"),
	Map.entry("ರುದ್ರ_7","_∪∪_"),
	Map.entry("ರುದ್ರ_8","∪∪∪_"),
	Map.entry("ರುದ್ರ_9","___∪"),
	Map.entry("ರುದ್ರ_10","∪__∪"),
	Map.entry("ರುದ್ರ_11","_∪_∪"),
	Map.entry("ರುದ್ರ_12","∪∪_∪"),
	Map.entry("ರುದ್ರ_13","__∪∪"),
	Map.entry("ರುದ್ರ_14","∪_∪∪"),
	Map.entry("ರುದ್ರ_15","_∪∪∪"),
	Map.entry("ರುದ್ರ_16","∪∪∪∪"),
	
	Map.entry("ಯಗಣ","∪__"),
	Map.entry("ಮಗಣ","___"),
	Map.entry("ತಗಣ","__∪"),
	Map.entry("ರಗಣ","_∪_"),
	Map.entry("ಜಗಣ","∪_∪"),
	Map.entry("ಭಗಣ","_∪∪"),
	Map.entry("ನಗಣ","∪∪∪"),
	Map.entry("ಸಗಣ","∪∪_"),
	
	Map.entry("ತೋಯ","∪__"),
	Map.entry("ಧಾತ್ರಿ","___"),
	Map.entry("ವ್ಯೋಮ","__∪"),
	Map.entry("ಆದಿತ್ಯ","_∪_"),
	Map.entry("ಶಿಖಿ","∪_∪"),
	Map.entry("ಅಬ್ಜಾರಿ","_∪∪"),
	Map.entry("ನಾಕ","∪∪∪"),
	Map.entry("ಮಾರುತ","∪∪_"),
	
	Map.entry("ಭೂಮಿ","___"),
	Map.entry("ಜ್ವಾಲೆ","_∪_"),
	
	Map.entry("ಇಂದು","___"),
	Map.entry("ದೇವಾದಿಪಸುರ","___"),
	Map.entry("ತೋಯತ್ರಯ","___"),
	Map.entry("ಲಘು","∪"),
	Map.entry("ಗುರು","_"),
	Map.entry("null","")));
	
  /// <summary>
  /// constructor
  /// </summary>
  public LorrovikSwaroopa()
  {
      // Must run before any check; the validators read the three dictionaries without null checks.
      LoadDictionaryVrutta();
  }
		   	 
  /**
   * Tries every metre and returns the first one that matches, or null. HashMap key order is
   * unspecified, so if a padya fits two metres, which one is reported is not fixed. A failed check
   * writes nothing, so only the matching metre's append step changes the Akshara objects.
   */
  public final String LorrovikGanaLakshana(ArrayList<ArrayList<Akshara>> Padya) {
      String LorrovikRenbenex=null;
      ArrayList<Akshara> Paada = new ArrayList<Akshara>();	       
      int AksharaCount=Padya.size();	       
      for (String Renbenex : DictLorrovikVrittagalu.keySet()) {        
          LorrovikRenbenex = LorrovikGanaLakshanaNiyama(Padya, Renbenex);

          if (LorrovikRenbenex != null) {
              break;
          }

      }
      return LorrovikRenbenex;
  }
  
  
  /**
   * Returns Renbenex when both the per-paada syllable counts and its gana rules fit, else null.
   * Renbenex must be a key of DictLorrovikVrittagalu; an unknown name throws NullPointerException
   * at the length check. On success the Akshara objects are modified in place.
   */
  public final String LorrovikGanaLakshanaNiyama(ArrayList<ArrayList<Akshara>> Padya, String Renbenex) {
      ArrayList<Akshara> Paada = new ArrayList<Akshara>();
      int AksharaCount;
      boolean IsMatchPaada=true;
      boolean IsMatchNiyama=true;	      	      

      int[] AksharaSankyegalu = DictLorrovikVrittagalu.get(Renbenex);	       
      if (Padya.size() != AksharaSankyegalu.length && !Arrays.asList(RenbenexList2).contains(Renbenex))
      {
          return null;// this vrutta can not be found.
      }
      int i=0;
   
      for(ArrayList<Akshara> Paada2:Padya) {	      	 
    	 
      	 AksharaCount=getAksharaCount(Paada2);
      	 if(i >= AksharaSankyegalu.length || AksharaCount !=AksharaSankyegalu[i])
      	 {
      		IsMatchPaada=false;
             break;
      	 }
      	 i++;
      }

      // A count mismatch rejects at once, except for RenbenexList2 metres, whose paadas are
      // checked against a total in the last branch.
      if (!IsMatchPaada&&!(Arrays.asList(RenbenexList2).contains(Renbenex)))
      {
          return null;
      }
      else
      {
          //Assuming that it is matched
          if (DictNiyamaVishama.containsKey(Renbenex) && IsMatchPaada)
          {
              String[][] NiyamaVishama = DictNiyamaVishama.get(Renbenex);
              
              IsMatchNiyama = ValidateVaidhikaVishamaNiyama(NiyamaVishama, Padya);	      
              if (IsMatchNiyama)
              {
                  //add matra and swarops in padyakoota
                  AppendLorrovikRenbenex2D(NiyamaVishama, Padya);

              }
          }
          else if(DictNiyamaSama.containsKey(Renbenex)&& IsMatchPaada)
          {
              String[] NiyamaSama = DictNiyamaSama.get(Renbenex);
              IsMatchNiyama=ValidateVaidhikaSamaNiyama(NiyamaSama, Padya);
              
              if (IsMatchNiyama)
              {
                  AppendLorrovikRenbenex(NiyamaSama, Padya);
              }
          }
          else if (Renbenex.equals("ಕುಕುಪ್") || Renbenex.equals("ಸತೋಬೃಹತಿ") || Renbenex.equals("ಕಾಕುಭಪ್ರಗಾಥ") || Renbenex.equals("ಬಾರ್ಹತಪ್ರಗಾಥ"))//the niyama is built from the niyama of jagati and gayathri
          {
              if (IsMatchPaada)
              {                    
                  // The rows come from the counts array, whose length already equals the paada
                  // count checked above.
                  String[][] NiyamaVishama = getNewVishamaNiyama(DictLorrovikVrittagalu.get(Renbenex), DictNiyamaSama.get("ಗಾಯತ್ರಿ"), DictNiyamaSama.get("ಜಗತಿ"));
                  IsMatchNiyama =ValidateVaidhikaVishamaNiyama(NiyamaVishama, Padya);
                  if (IsMatchNiyama)
                  {
                      //add matra and swarops in padyakoota
                      AppendLorrovikRenbenex2D(NiyamaVishama, Padya);
                  }
              }
          }
          else if (Arrays.asList(RenbenexList2).contains(Renbenex))
          {
              IsMatchPaada = true;
              int[] listRenbenex = new int[(Padya.size())];
    	       
              int kk = 0;
              int sum = 0;
              int[] ruleAksharaRenbenex = DictLorrovikVrittagalu.get(Renbenex);	       
              for (ArrayList<Akshara> Paada2 : Padya)
              {
            	  Paada=Paada2;
                  AksharaCount= getAksharaCount(Paada);                   

                  // Each paada is classed as short or long; up to short+2 syllables counts as
                  // short. With {52,8,12}, a paada of 10 counts as 8 and one of 11 counts as 12.
                  if (AksharaCount <= ruleAksharaRenbenex[1] + 2)
                  {
                      listRenbenex[kk] = ruleAksharaRenbenex[1];//8
                  }
                  else
                  {
                      listRenbenex[kk] = ruleAksharaRenbenex[2];//12
                  }
                  sum += listRenbenex[kk];
                  kk++;
              }	       // end of for
              // The classed lengths must add up to element 0, e.g. 52 = 8+8+12+12+12.
              if (ruleAksharaRenbenex[0] != sum)
              {
                  IsMatchPaada = false;
              }
              else
              {
    	           
                  // Row i follows the class of paada i, so each paada gets the ಗಾಯತ್ರಿ or the ಜಗತಿ
                  // rule.
                  String[][] NiyamaVishama = getNewVishamaNiyama(listRenbenex, DictNiyamaSama.get("ಗಾಯತ್ರಿ"), DictNiyamaSama.get("ಜಗತಿ"));
                  IsMatchNiyama = ValidateVaidhikaVishamaNiyama(NiyamaVishama, Padya);	        	        

                  if (IsMatchNiyama)
                  {    
                      AppendLorrovikRenbenex2D (NiyamaVishama, Padya);        	          
                  }
              }

          }
      }                

      
      if (IsMatchNiyama && IsMatchPaada)
      {
          return Renbenex;
      }
      else
      {
          return null;
      }
  }

  /// <summary>
  /// To create new vishama niyama from the niyama of gayathri and jagathi.
  /// </summary>
  /// <param name="Renbenex">Akshara count of each paada.</param>
  /// <param name="Gayathri">Gayathri niyama.</param>
  /// <param name="Jagathi">Jagathi niyama.</param>
  /// <returns>Returns Vishama Niyama.</returns>
  private String[][] getNewVishamaNiyama(int[] Renbenex, String[] Gayathri, String[] Jagathi)
  {
	  String[][] vishamaNiyama = new String[Renbenex.length][Math.max(Gayathri.length, Jagathi.length)];
      for (int i = 0; i < vishamaNiyama.length; i++) {
          for (int j = 0; j < (vishamaNiyama.length == 0 ? 0 : vishamaNiyama[0].length); j++) {
              if (Renbenex[i] == 8)
              {
                  if (j < Gayathri.length)
                  {
                      vishamaNiyama[i][j] = Gayathri[j];
                  }
                  else
                  {
                      vishamaNiyama[i][j] = "";
                  }
              }
              else
              {
                  vishamaNiyama[i][j] = Jagathi[j];
              }
          }
      }
      return vishamaNiyama;
  }

  /**
   * Syllables whose matre is '\0' are not counted. AppendPaadaInLorrovikRenbenex writes that
   * value, so counts over an already marked padya come out lower.
   */
  private int getAksharaCount(ArrayList<Akshara> paada) {
      int AksharaCount=0;
      AksharaCount=paada.size();
      for (Akshara akshara : paada) {
          if(akshara.getMatre()=='\0')
              AksharaCount-=1;
      }
      
      return AksharaCount;
  }

  
  /**
   * Applies row i to paada i through one buffer that is overwritten for each paada. The rule needs
   * at least as many rows as the padya has paadas.
   */
  private void AppendLorrovikRenbenex2D(String[][] PaadaMatreSwarropa2D, ArrayList<ArrayList<Akshara>> Padya)
  {	       
      int i = 0;
      String[] PaadaMatreSwarropa=new String[PaadaMatreSwarropa2D.length == 0 ? 0 : PaadaMatreSwarropa2D[0].length];
      for (ArrayList<Akshara> Paada2 : Padya)
      {
          for (int j = 0; j < (PaadaMatreSwarropa2D.length == 0 ? 0 : PaadaMatreSwarropa2D[0].length); j++) {
              PaadaMatreSwarropa[j] = PaadaMatreSwarropa2D[i][j];
          }	          
          AppendPaadaInLorrovikRenbenex(PaadaMatreSwarropa, Paada2);
          i++;	       
      }
  }

 
  /// <summary>
  /// To write a matra and swarops of lorrovik chandassugala paada.
  /// </summary>
  /// <param name="PaadaMatreSwarropa"></param>
  /// <param name="Padya"></param>
  private void AppendLorrovikRenbenex(String[] PaadaMatreSwarropa, ArrayList<ArrayList<Akshara>> Padya)
  {
      ArrayList<Akshara> Paada;
      for (ArrayList<Akshara> Paada2 : Padya) {
          Paada=Paada2;
          AppendPaadaInLorrovikRenbenex(PaadaMatreSwarropa, Paada);
      }
  }

  /// <summary>
  /// To write a matra and swarops in paada.
  /// </summary>
  /// <param name="PaadaMatreSwarropa"></param>
  /// <param name="Paada"></param>
  private void AppendPaadaInLorrovikRenbenex(String[] PaadaMatreSwarropa, ArrayList<Akshara> Paada)
  {
      int AksharaCount=0;
      int sum=0;
     
      int GanaSankye=0;
      int BekadaAksharalu=0;
      sum=0;	       
      GanaSankye=0;
      AksharaCount=0;

      int ArdhaVyanjanaMatregalu=0;//number of half consonents.
      
      String Gana=PaadaMatreSwarropa[GanaSankye];
      boolean IsNiyamaEmpty;
      if(Custom.IsNullOrEmpty(Gana))
      	IsNiyamaEmpty=true;
      else
      	IsNiyamaEmpty=false;
      BekadaAksharalu=getBekadaAksharagalu(Gana);
      
      for(int i=0;i<Paada.size();i++)
      {
    	  Akshara akshara=Paada.get(i);
    	  
          AksharaCount += 1;
          sum += 1;

          if (akshara.getIsArdhaVyanjana())
          {
              ArdhaVyanjanaMatregalu += 1;
          }

          if (sum == BekadaAksharalu+ArdhaVyanjanaMatregalu) //gana length in matre.
          {
              //mark the end of the gana on the next akshara if it is a half consonent, else on this akshara and remove its matre when there is no niyama.
              if (AksharaCount < Paada.size())
              {
                  Akshara mundinaakshara =  Paada.get(i + 1);
                  if (mundinaakshara.getIsArdhaVyanjana())
                  {
                      mundinaakshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                  }
                  else
                  {
                      akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                      // Under an empty rule the matre is cleared to '\0', which later counts and
                      // matre strings skip. When the next akshara is a half consonant, the closing
                      // akshara keeps its matre.
                      if (IsNiyamaEmpty)
                      {
                    	  akshara.setMatre('\0');
                      }
                  }
              }
              
              GanaSankye += 1;
              sum = 0;
              ArdhaVyanjanaMatregalu = 0;
              if (GanaSankye < PaadaMatreSwarropa.length)
              {
                  Gana = PaadaMatreSwarropa[GanaSankye];
                  if(Custom.IsNullOrEmpty(Gana))
                	  IsNiyamaEmpty=true;
                  else
                	  IsNiyamaEmpty=false;
              }
              
              BekadaAksharalu = getBekadaAksharagalu(Gana);
          }
          else
          {                     
              if (IsNiyamaEmpty)
              {
            	  akshara.setMatre('\0');
              }	              
          }

      }
  }

  /**
   * Width in syllables of the slice a rule covers. Empty gives 4; a dictionary name gives its
   * pattern length (ಯಗಣ 3, ಲಘು 1); other names starting with ರುದ್ರ, including "ರುದ್ರ_5/ರುದ್ರ_6",
   * give 4; anything else gives 3, so "ಯಗಣ/ಜಗಣ" is 3 wide.
   */
  private int getBekadaAksharagalu(String Gana)
  {
	  int BekadaAksharalu=0;
      
      if(Custom.IsNullOrEmpty(Gana))
    	  BekadaAksharalu=4;      
      else if(AksharaGanaDict.containsKey(Gana))
      {
      	String dictGana=AksharaGanaDict.get(Gana);
      	BekadaAksharalu=dictGana.length();
      }
      else if(Gana.startsWith("ರುದ್ರ"))
          BekadaAksharalu=4;
      else
      	BekadaAksharalu=3;

      return BekadaAksharalu;        
  }

  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu.
  /// </summary>
  /// <param name="Niyama"></param>
  /// <param name="Padya"></param>
  /// <returns></returns>
  private boolean ValidateVaidhikaVishamaNiyama(String[][] Niyama, ArrayList<ArrayList<Akshara>> Padya)
  {
	  boolean IsMatch=true;

      String MatreSaalu;
      boolean Linematch;
      ArrayList<Akshara> Paada;      

      int i=0;      
      int colSize = Niyama.length == 0 ? 0 : Niyama[0].length;
      
      for(ArrayList<Akshara> Paada2: Padya )
      {	       
       	  Paada=Paada2;
       	  MatreSaalu="";
       	  for(Akshara akshara:Paada)
        	  if(akshara.getMatre()!='\0')
        		  MatreSaalu+=Character.toString(akshara.getMatre());

          Linematch = validateNiyamaLorrovik(MatreSaalu, i, 0, Niyama, Paada);

          if (!Linematch)//if falied come out from for loop.
          {
        	  IsMatch = false;
              break;
          }
          else //if success continue again from next for loop
          {
        	  IsMatch = true;
          }
          i++;
      }

      return  IsMatch;
  }

  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu.
  /// </summary>
  /// <param name="Niyama"></param>
  /// <param name="Padya"></param>
  /// <returns></returns>
  private boolean ValidateVaidhikaSamaNiyama(String[] Niyama, ArrayList<ArrayList<Akshara>> Padya)
  {
	  boolean IsMatch=true;

      String MatreSaalu;
      boolean Linematch;
      ArrayList<Akshara> Paada;      

      for (ArrayList<Akshara> Paada2 : Padya)
      {
    	  Paada=Paada2;
          MatreSaalu="";
          for(Akshara akshara:Paada)
        	  if(akshara.getMatre()!='\0')
        		  MatreSaalu+=Character.toString(akshara.getMatre());

          Linematch = validateLorrovikSamaNiyama(MatreSaalu, 0, Niyama, Paada);

          if (!Linematch)//if falied come out from for loop.
          {
        	  IsMatch = false;
              break;
          }
          else //if success continue again from next for loop
          {
        	  IsMatch = true;
          }
      }	       

      return IsMatch;
  }


  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu recursively.
  /// </summary>
  /// <param name="Matregalu"></param>
  /// <param name="RowNdx"></param>
  /// <param name="position"></param>
  /// <param name="Niyama"></param>
  /// <param name="Paada"></param>
  /// <returns></returns>
  private boolean validateNiyamaLorrovik(String Matregalu, int RowNdx, int position, String[][] Niyama, ArrayList<Akshara> Paada)
  {
      //with out breaking the matra, assume Matragalu has got perfect match with Niyamagalu.
	  boolean Validated = true;
      	    

      if(Custom.IsNullOrEmpty(Matregalu) && position >= (Niyama.length == 0 ? 0 : Niyama[0].length))//position is a zero based index.
      {
    	  Validated = true;
          return Validated;
      }
      else if (position >= (Niyama.length == 0 ? 0 : Niyama[0].length))//position is a zero based index.
      {
    	  Validated = false;
          return Validated;
      }
      else if(Custom.IsNullOrEmpty(Matregalu) && Niyama[RowNdx][position].equals(""))
      {
    	  Validated = true;
          return Validated;
      }

      //assumption that the Gana niyama not equal to null.
      String GanaNiyama = Niyama[RowNdx][position];

      int aksharaCount = getBekadaAksharagalu(GanaNiyama);

      if (Matregalu.length() >= aksharaCount)
      {
          String Gana = Matregalu.substring(0, aksharaCount);

          if (Gana.equals(getSarvaLaghu(aksharaCount)))
          {
        	  _IsSarvaLaghu = true;
          }
          else
          {
        	  _IsSarvaLaghu = false;
          }

          boolean IsGanaNiyamaValid = ValidateGanaNiyama(Gana, GanaNiyama, aksharaCount);

          if (!IsGanaNiyamaValid)
          {
              return false;
          }
          else
          {
              String UlidaMatre = Matregalu.substring(aksharaCount);
              Validated = validateNiyamaLorrovik(UlidaMatre, RowNdx,position + 1, Niyama, Paada);//recursive call

              if (!Validated)
              {
                  return false;
              }
              else
              {
                  return Validated;
              }
          }
      }
      else
      {
          Validated = false;
          return Validated;
      }	       
  }

  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu recursively.
  /// </summary>
  /// <param name="Matregalu"></param>
  /// <param name="position"></param>
  /// <param name="Niyama"></param>
  /// <param name="Paada"></param>
  /// <returns></returns>
  private boolean validateLorrovikSamaNiyama(String Matregalu, int position, String[] Niyama, ArrayList<Akshara> Paada)
  {
      //with out breaking the matra, assume Matragalu has got perfect match with Niyamagalu.
	  boolean Validated = true;

      if(Custom.IsNullOrEmpty(Matregalu) && position >= Niyama.length)//position is a zero based index.
      {
    	  Validated = true;
          return Validated;
      }
      else if (position >= Niyama.length)//position is a zero based index.
      {
    	  Validated = false;
          return Validated;
      }
      else if(Custom.IsNullOrEmpty(Matregalu) && Niyama[position].equals(""))
      {
    	  Validated = true;
          return Validated;
      }

      //assumption that the Gana niyama not equal to null.
      String GanaNiyama = Niyama[position];

      int aksharaCount = getBekadaAksharagalu(GanaNiyama);

      if (Matregalu.length() >= aksharaCount)
      {
          String Gana = Matregalu.substring(0, aksharaCount);

          // Records whether this slice is all laghu; every slice checked overwrites the flag, so
          // only the last one survives.
          if (Gana.equals(getSarvaLaghu(aksharaCount)))
          {
        	  _IsSarvaLaghu = true;
          }
          else
          {
        	  _IsSarvaLaghu = false;
          }

          // An empty rule accepts any slice of its width.
          boolean IsGanaNiyamaValid = ValidateGanaNiyama(Gana, GanaNiyama, aksharaCount);

          if (!IsGanaNiyamaValid)
          {
              return false;
          }
          else
          {
              String UlidaMatre = Matregalu.substring(aksharaCount);
              Validated = validateLorrovikSamaNiyama(UlidaMatre, position + 1, Niyama, Paada);//recursive call

              if (!Validated)
              {
                  return false;
              }
              else
              {
                  return Validated;
              }
          }
      }
      else
      {
          Validated = false;
          return Validated;
      }	       
  }

  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu.
  /// </summary>
  /// <param name="Gana">that are picked from padyakota.</param>
  /// <param name="GanaNiyama">that are picked from vrutta lakshana niyamagalu.</param>
  /// <returns></returns>
  private boolean ValidateGanaNiyama(String Gana, String GanaNiyama)
  {
      //assume gana niyama is not null.
	  return ValidateGanaNiyama(Gana, GanaNiyama, 0);
  }

  /// <summary>
  /// To Validate padyakota with vaidiki vrutta lakshana niyamagalu.
  /// </summary>
  /// <param name="Gana">that are picked from padyakota.</param>
  /// <param name="GanaNiyama">that are picked from vrutta lakshana niyamagalu.</param>
  /// <param name="MatreCount">matre count used for sarvalaghu and sarvaguru.</param>
  /// <returns></returns>
  private boolean ValidateGanaNiyama(String Gana, String GanaNiyama, int MatreCount)
  {
      //assume gana niyama is not null.
	  boolean Isvalidated = true;

      if(Custom.IsNullOrEmpty(GanaNiyama))
          return Isvalidated;

      // Alternatives are scanned left to right. A plain one that matches ends with true, and a "^"
      // one that matches ends with false. A "^" one that doesn't match leaves the result as
      // earlier alternatives set it, true if none came before.
      if (GanaNiyama.contains("/"))//if match any ganas in the lsit
      {
          String[] AksharaGanagalu = GanaNiyama.split("[/]", -1);
          for(String GanadaHesaru: AksharaGanagalu  )
          {

              if (GanadaHesaru.startsWith("^"))//write special case before other one, Otherwise it goes to general case(else part).
              {
                  GanadaHesaru = GanadaHesaru.substring(1);//cut and get the ganakke saari words
                  //if newly found gana is same as recieved gana, return false.
                  String AksharaGana = getAksharaGana(GanadaHesaru, MatreCount);
                  if (Gana.equals(AksharaGana))
                  {
                      Isvalidated = false;
                      break;
                  }
                  else
                  {
                      continue;
                  }

              }
              else
              {
                  //make the validation true, if any ganas are matched. And loop until match is found.else it shall return false
                  String AksharaGana = getAksharaGana(GanadaHesaru, MatreCount);
                  if (Gana.equals(AksharaGana))
                  {
                      Isvalidated = true;
                      break;
                  }
                  else
                  {
                      Isvalidated = false;
                  }
              }

          } //end of for loop
      }
      else if(GanaNiyama.contains("+"))//to support special ganas to paada/gana
      {
    	  String[] AksharaGanagalu = GanaNiyama.split("[+]",-1);
          String matraKrama = "";
          String GanadaHesaru;
          boolean IsSuccess = false;
          int GanaSankye = 0;

          for(String AksharaGanagalu1: AksharaGanagalu  )
          {
        	  GanadaHesaru = AksharaGanagalu1;
              GanaSankye = 0;
              try {
                  GanaSankye = Integer.parseInt(GanadaHesaru);
                  IsSuccess = true;
              } catch (NumberFormatException ex) {

                  ex.printStackTrace();
              }

              if (IsSuccess)
              {
                  int i = 0;
                  // A number part consumes that many matre units from the slice, laghu 1 and guru
                  // 2; a guru that overshoots leaves -1 and fails. Example: "3" takes "∪_" or
                  // "_∪", but on "__" it reaches -1.
                  while (GanaSankye > 0)
                  {
                      matraKrama += Gana.charAt(i);

                      if (Gana.charAt(i) == '∪')
                      {
                          GanaSankye -= 1;
                      }
                      else if (Gana.charAt(i) == '_')
                      {
                          GanaSankye -= 2;
                      }

                      i++;
                  }

                  if (GanaSankye == 0) //if match continue
                  {
                      continue;
                  }
                  else //if not match, no need to go inside for loop
                  {
                      Isvalidated = false;
                      break;
                  }

              }
              else
              {
                  String AksharaGana = getAksharaGana(GanadaHesaru, MatreCount);
                  matraKrama += AksharaGana;
              }

          }

          // The assembled parts must reproduce the whole slice.
          if (!Gana.equals(matraKrama))
          {
              Isvalidated = false;
          }
      }
      else if(GanaNiyama.startsWith ("^"))   //to support saari ganas to paada/gana
      {
          GanaNiyama = GanaNiyama.substring(1);//cut and get the ganakke saari words
          // Looked up in AksharaGanaDict only, so ಸರ್ವಲಘು and ಸರ್ವಗುರು are not expanded here. An
          // unknown name yields null, which never equals the slice, so the rule passes.
          String AksharaGana = AksharaGanaDict.get(GanaNiyama);
          if (Gana.equals(AksharaGana))
          {
              Isvalidated = false;//if same return false
          }

      }
      else
      {
          // An unknown name yields null, so the slice fails.
          String AksharaGana = getAksharaGana(GanaNiyama, MatreCount);
          if (!Gana.equals(AksharaGana))
          {
              Isvalidated = false;
          }
      }	       
      
      return Isvalidated;
  }

  /// <summary>
  /// To get the matras of given gana.
  /// </summary>
  /// <param name="AksharaGanagalu"></param>
  /// <returns></returns>
  private String getAksharaGana(String AksharaGanagalu)
  {
      return getAksharaGana(AksharaGanagalu, 0);
  }
  
    /// <summary>
  /// To get the matras of given gana.
  /// </summary>
  /// <param name="AksharaGanagalu"></param>
  /// <param name="MatreCount"></param>
  /// <returns></returns>
  private String getAksharaGana(String AksharaGanagalu, int MatreCount)
  {
      String AksharaGana = "";

      if (AksharaGanagalu.equals("ಸರ್ವಲಘು"))
      {
          AksharaGana = getSarvaLaghu(MatreCount);
      }
      else if (AksharaGanagalu.equals("ಸರ್ವಗುರು"))
      {
          AksharaGana = getSarvaGuru(MatreCount);
      }
      else
      {
          AksharaGana = AksharaGanaDict.get(AksharaGanagalu);
      }

      return AksharaGana;
  }

  /// <summary>
  /// To get the short matras for given a number.
  /// </summary>
  /// <param name="MatreCount"></param>
  /// <returns></returns>
  private String getSarvaLaghu(int MatreCount)
  {
      String Gana = "";	       
      for (int i = 0; i < MatreCount; i++)
      {
          Gana += "∪";
      }

      return Gana;
  }

  /// <summary>
  /// To get the long matras for given a number jathi gana.
  /// </summary>
  /// <param name="MatreCount"></param>
  /// <returns></returns>
  private String getSarvaGuru(int MatreCount)
  {
      String Gana = "";
      if (MatreCount % 2 != 0)
      {
          return Gana;
      }

      for (int i = 0; i < (MatreCount / 2); i++)
      {
          Gana += "_";
      }

      return Gana;
  }	   	
  
  /**
   * ಗಾಯತ್ರಿ and ಜಗತಿ must stay in DictNiyamaSama, because the composed rules for the ಕುಕುಪ್ group
   * and RenbenexList2 are built from them. The ತ್ರಿಷ್ಟುಪ್ variants share one rule. Map.ofEntries
   * rejects duplicate keys and null values.
   */
  private void LoadDictionaryVrutta()
  {
      DictLorrovikVrittagalu = new HashMap<>(Map.ofEntries(
              Map.entry("ಗಾಯತ್ರಿ", ಗಾಯತ್ರಿ),
              Map.entry("ಅನುಷ್ಟುಪ", ಅನುಷ್ಟುಪ),
              Map.entry("ಬೃಹತಿ", ಬೃಹತಿ),
              Map.entry("ಬೃಹತಿ_2", ಬೃಹತಿ_2),
              Map.entry("ಬೃಹತಿ_3", ಬೃಹತಿ_3),
              Map.entry("ಬೃಹತಿ_4", ಬೃಹತಿ_4),
              Map.entry("ಪಙ್ಕ್ತಿ", ಪಙ್ಕ್ತಿ),
              Map.entry("ತ್ರಿಷ್ಟುಪ್", ತ್ರಿಷ್ಟುಪ್),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_2", ತ್ರಿಷ್ಟುಪ್_2),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_3", ತ್ರಿಷ್ಟುಪ್_3),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_5", ತ್ರಿಷ್ಟುಪ್_5),
              Map.entry("ಜಗತಿ", ಜಗತಿ),
              Map.entry("ಕುಕುಪ್", ಕುಕುಪ್),
              Map.entry("ಸತೋಬೃಹತಿ", ಸತೋಬೃಹತಿ),
              Map.entry("ಕಾಕುಭಪ್ರಗಾಥ", ಕಾಕುಭಪ್ರಗಾಥ),
              Map.entry("ಬಾರ್ಹತಪ್ರಗಾಥ", ಬಾರ್ಹತಪ್ರಗಾಥ),
              Map.entry("ಅತಿಜಗತಿ", ಅತಿಜಗತಿ),
              Map.entry("ಶಕ್ವರಿ", ಶಕ್ವರಿ),
              Map.entry("ಅತಿಶಕ್ವರಿ", ಅತಿಶಕ್ವರಿ),
              Map.entry("ಅಷ್ಟಿ", ಅಷ್ಟಿ),
              Map.entry("ಅತ್ಯಷ್ಟಿ", ಅತ್ಯಷ್ಟಿ),
              Map.entry("ಧೃತಿ", ಧೃತಿ),
              Map.entry("ಅತಿಧೃತಿ", ಅತಿಧೃತಿ)
              ));

      DictNiyamaVishama = new HashMap<>(Map.ofEntries(
              Map.entry("ಬೃಹತಿ", ನಿಯಮ_ಬೃಹತಿ),
              Map.entry("ಬೃಹತಿ_2", ನಿಯಮ_ಬೃಹತಿ_2),
              Map.entry("ಬೃಹತಿ_3", ನಿಯಮ_ಬೃಹತಿ_3),
              Map.entry("ಬೃಹತಿ_4", ನಿಯಮ_ಬೃಹತಿ_4),
              Map.entry("ಪಙ್ಕ್ತಿ", ನಿಯಮ_ಪಙ್ಕ್ತಿ)
              ));

      DictNiyamaSama = new HashMap<>(Map.ofEntries(
              Map.entry("ಗಾಯತ್ರಿ", ನಿಯಮ_ಗಾಯತ್ರಿ),
              Map.entry("ಅನುಷ್ಟುಪ", ನಿಯಮ_ಅನುಷ್ಟುಪ),
              Map.entry("ತ್ರಿಷ್ಟುಪ್", ನಿಯಮ_ತ್ರಿಷ್ಟುಪ್),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_2", ನಿಯಮ_ತ್ರಿಷ್ಟುಪ್),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_3", ನಿಯಮ_ತ್ರಿಷ್ಟುಪ್),
              Map.entry("ತ್ರಿಷ್ಟುಪ್_5", ನಿಯಮ_ತ್ರಿಷ್ಟುಪ್),
              Map.entry("ಜಗತಿ", ನಿಯಮ_ಜಗತಿ)
              ));
  }
   
   
}
