/*
 * Describes each taala as an ordered list of anga names and derives from it either an akshara
 * count per anga or a string of anga symbols. getAksharaCount looks the list up in angagalu and
 * multiplies each count from getAkshara by kaala; getAngagalu concatenates the symbols that
 * GetAnga returns. Both expect a taala name that is a key of angagalu.
 */
package prisavik;

import java.util.HashMap;
import java.util.Map;

public class Taala {

    /**
     * Names ending in a number, such as ದ್ರುತ-4, carry their own count in getAkshara, independent
     * of jathi.
     */
    private HashMap<String,String[]> angagalu=new HashMap<>(Map.ofEntries(
        Map.entry("ಧ್ರುವತಾಳ", new String[] {"ಲಘು","ದ್ರುತ","ಲಘು","ಲಘು"}),
        Map.entry("ಮಠ್ಯತಾಳ", new String[] {"ಲಘು","ದ್ರುತ","ಲಘು"}),
        Map.entry("ರೂಪಕತಾಳ", new String[] {"ದ್ರುತ","ಲಘು"}),
        Map.entry("ಝಂಪೆತಾಳ", new String[] {"ಲಘು","ಅನುದ್ರುತ","ದ್ರುತ"}),
        Map.entry("ತ್ರಿಪುಟತಾಳ", new String[] {"ಲಘು","ದ್ರುತ","ದ್ರುತ"}),
        Map.entry("ಅಟತಾಳ", new String[] {"ಲಘು","ಲಘು","ದ್ರುತ","ದ್ರುತ"}),
        Map.entry("ಏಕತಾಳ", new String[] {"ಲಘು"}),
        Map.entry("ತಿಶ್ರಛಾಪು",new String[] {"ಅನುದ್ರುತ","ಅನುದ್ರುತ-2"}),
        Map.entry("ಖಂಡಛಾಪು",new String[] {"ಅನುದ್ರುತ-2","ಅನುದ್ರುತ-3"}),
        Map.entry("ಮಿಶ್ರಛಾಪು",new String[] {"ಅನುದ್ರುತ-3","ಅನುದ್ರುತ-4"}),
        Map.entry("ಸಂಕೀರ್ಣಛಾಪು",new String[] {"ಅನುದ್ರುತ-4","ಅನುದ್ರುತ-5"}),
        Map.entry("ದೇಶಾದಿ",new String[] {"ದ್ರುತ-4","ಅನುದ್ರುತ-4","ಅನುದ್ರುತ-4","ಅನುದ್ರುತ-4"}),
        Map.entry("ಮಧ್ಯಾದಿತಾಳ",new String[] {"ದ್ರುತ-4","ಅನುದ್ರುತ-4","ಅನುದ್ರುತ-4","ಅನುದ್ರುತ-4"})
        ));    

    /**
     * Returns the stored array itself, so changes to it alter later results; an unknown name gives
     * null.
     */
    public String [] getTaladaAngagalu(String taaladaHesaru) {
        return angagalu.get(taaladaHesaru);
    }

    /**
     * Example: ಮಠ್ಯತಾಳ with ಚತುರಶ್ರಜಾತಿ(೪) and kaala 2 gives {8, 4, 8}, since ಲಘು counts 4 and
     * ದ್ರುತ 2. An unknown taala makes the lookup null, and reading its length throws
     * NullPointerException.
     */
    public final int[] getAksharaCount(String taala, String jathi, int kaala){
        String[] talaSwaroopa=angagalu.get(taala);
        int[] taaladaAkshara=new int[talaSwaroopa.length];
        for(int i =0;i<talaSwaroopa.length;i++ ){
            String anga = talaSwaroopa[i];
            taaladaAkshara[i]=getAkshara(anga, jathi)*kaala;
        }
        return taaladaAkshara;
    }

    /**
     * Example: ಧ್ರುವತಾಳ gives "।೦।।"; names with a numeric suffix have no symbol, so ತಿಶ್ರಛಾಪು
     * gives only "∪".
     */
    public String getAngagalu(String taala){
        String angasymbols="";
        String[] talaSwaroopa=angagalu.get(taala);
        for(String anga:talaSwaroopa) {
            angasymbols+=GetAnga(anga);
        }
        return angasymbols;
    }
    /**
     * The count for ಲಘು depends on jathi matched exactly, and any unlisted jathi string counts 9;
     * unknown anga names count 0.
     */
    private int getAkshara(String anga,String jathi){
        int countAkshara=0;
        switch(anga){
            case "ಲಘು":countAkshara=jathi.equals("ತ್ರಿಶ್ರಜಾತಿ(೩)")?3:(jathi.equals("ಚತುರಶ್ರಜಾತಿ(೪)")?4:(jathi.equals("ಖಂಡಜಾತಿ(೫)")?5:(jathi.equals("ಮಿಶ್ರಜಾತಿ(೭)")?7:9)));break;            
			case "ದ್ರುತ":countAkshara=2;break;
			case "ದ್ರುತ-4":countAkshara=4;break;            
			case "ಅನುದ್ರುತ-5":countAkshara=5;break;            
			case "ಅನುದ್ರುತ-4":countAkshara=4;break;            
			case "ಅನುದ್ರುತ-3":countAkshara=3;break;            
			case "ಅನುದ್ರುತ-2":countAkshara=2;break;            
			case "ಅನುದ್ರುತ":countAkshara=1;break;            
			case "ಗುರು":countAkshara=8;break;
			case "ಪ್ಲುತ":countAkshara=12;break;
			case "ಕಾಕಪಾದ":countAkshara=16;break;	
            default:countAkshara=0;
        }
        return countAkshara;
    }
    private String GetAnga(String anga){
        String angasymbols="";
		
        switch(anga){
            case "ಲಘು":angasymbols=angasymbols+"।";break;            
			case "ಕಾಕಪಾದ":angasymbols=angasymbols+"x";break;            
			case "ಅನುದ್ರುತ":angasymbols=angasymbols+"∪";break;            
			case "ಗುರು":angasymbols=angasymbols+"೮";break;                        
			case "ಪ್ಲುತ":angasymbols=angasymbols+"೩";break;                        
			case "ದ್ರುತ":angasymbols=angasymbols+"೦";break;                        
            default:angasymbols=angasymbols+"";
        }
        return angasymbols;
    }

    
}
