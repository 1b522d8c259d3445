/*
 * Decides which Kannada compound type (samaasa) a phrase forms and, for a tatpurusha, builds the
 * compound word. analyseSamaasa parses the phrase into one attribute map per word through
 * get_ಪದಸ್ಡರೂಪ, then hands both the word array and the maps to each validator in turn, stopping at
 * the first that passes. Only the tatpurusha branch writes samaasaHesaru, so getSamaasaHesaru is
 * meaningful only after analyseSamaasa returned a tatpurusha word. Otherwise the field keeps null
 * or the label from the last tatpurusha match.
 */
package dravalor;

import commons.Custom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Samaasa {
    /**
     * Pairs each vibhakti label with its case number 1 to 8, and NONE with 0. The tatpurusha code
     * compares these numbers against the range 3 to 7.
     */
    private enum VibhaktiConst{
        NONE("",0),
        PRATAMA("ಪ್ರಥಮ", 1),
        DWITIYA("ದ್ವಿತೀಯಾ", 2),
        TRITIYA("ತೃತೀಯಾ", 3),
        CHATURTI("ಚತುರ್ಥಿ", 4),
        PANCHAMI("ಪಂಚಮಿ", 5),
        SHASHTI("ಷಷ್ಠಿ", 6),
        SAPTAMI("ಸಪ್ತಮಿ", 7),
        SAMBODANE("ಸಂಬೋಧನೆ", 8);

        private final String label;
        private final int id;

        VibhaktiConst(String label, int id) {
            this.label = label;
            this.id = id;
        }

        public String getLabel() {
            return label;
        }

        public int getId() {
            return id;
        }

        /**
         * Finds the first constant whose label equals the name, ignoring case. An unknown name or
         * null matches nothing and throws IllegalArgumentException, which then propagates out of
         * analyseSamaasa.
         */
        public static VibhaktiConst fromString(String vibhaktiName) {
            return Arrays.stream(VibhaktiConst.values())
                    .filter(vStatus -> vStatus.label.equalsIgnoreCase(vibhaktiName))
                    .findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Vibhakti with the name " + vibhaktiName + " not found"));

        }
    }
    /**
     * Holds the tatpurusha sub-type label, such as ಷಷ್ಠಿ ತತ್ಪುರುಷ, from the latest call that
     * matched a tatpurusha.
     */
    private String samaasaHesaru = null;

    public String getSamaasaHesaru(){
        return samaasaHesaru;
    }

    /**
     * The checks run in a fixed order and the first one that passes decides the result. An input
     * matching none of them returns the empty string. The tatpurusha result is the compound word;
     * its type label is kept for getSamaasaHesaru.
     */
    public String analyseSamaasa(String [] pratyekapadagalu, String padagalu){
        // The parsed maps supply ಸ್ವರೂಪ and ವಿಭಕ್ತಿ, while pratyekapadagalu supplies the word
        // count and the raw second word.
        List<HashMap<String, String>> list = get_ಪದಸ್ಡರೂಪ(padagalu);

        //ತತ್ಪುರುಷಸಮಾಸ validate
        boolean isTatpurusha = validate_ತತ್ಪುರುಷಸಮಾಸ(pratyekapadagalu, list);
        // Unlike every later check, a match here returns the compound word rather than a type
        // name.
        if(isTatpurusha){
            String samaasaPada = get_ಸಮಾಸಪದ_ತತ್ಪುರುಷ(pratyekapadagalu, list) ;
            samaasaHesaru = get_ತತ್ಪುರುಷಸಮಾಸ_type(list);
            return samaasaPada;
        }

        //ಕರ್ಮಧಾರಯ ಸಮಾಸ
        boolean isKarmadharaya = validate_ಕರ್ಮಧಾರಯಸಮಾಸ(pratyekapadagalu, list);
        if(isKarmadharaya)
            return "ಕರ್ಮಧಾರಯ ಸಮಾಸ";

        //ದ್ವಿಗು ಸಮಾಸ validate
        boolean isDwigu = validate_ದ್ವಿಗುಸಮಾಸ(pratyekapadagalu, list);
        if(isDwigu)
            return "ದ್ವಿಗು ಸಮಾಸ";

        //ಅಂಶಿಸಮಾಸ validate
        boolean isAmshi = validate_ಅಂಶಿಸಮಾಸ(pratyekapadagalu, list);
        if(isAmshi)
            return "ಅಂಶಿ ಸಮಾಸ";

        //ದ್ವಂದ್ವಸಮಾಸ validate
        boolean isDvandva = validate_ದ್ವಂದ್ವಸಮಾಸ(pratyekapadagalu, list);
        if(isDvandva)
            return "ದ್ವಂದ್ವ ಸಮಾಸ";


        //ಬಹುವ್ರೀಹಿಸಮಾಸ
        boolean isBahuvrihi = validate_ಬಹುವ್ರೀಹಿಸಮಾಸ(pratyekapadagalu, list);
        if(isBahuvrihi)
            return "ಬಹುವ್ರೀಹಿ ಸಮಾಸ";

        //ಕ್ರಿಯಾಸಮಾಸ
        boolean isKriya = validate_ಕ್ರಿಯಾಸಮಾಸ(pratyekapadagalu, list);
        if(isKriya)
            return "ಕ್ರಿಯಾ ಸಮಾಸ";

        //ಗಮಕಸಮಾಸ
        boolean isGamaka = validate_ಗಮಕಸಮಾಸ(pratyekapadagalu, list);
        if(isGamaka)
            return "ಗಮಕ ಸಮಾಸ";




        // Callers get the empty string when no check passes.
        return "";
    }
    /**
     * The poorvapada is the stem (ನಾಮಪ್ರಕೃತಿ, else ನಾಮಪದ) of the first parsed word, so ಕಾಡಿನ ಹೂವು
     * gives ಕಾಡುಹೂವು, and the uttarapada is the second
     * raw word. This is only called after validate_ತತ್ಪುರುಷಸಮಾಸ has confirmed there are exactly
     * two words.
     */
    private String get_ಸಮಾಸಪದ_ತತ್ಪುರುಷ (String []pratyekapadagalu, List<HashMap<String, String>> list){
        // Uses only the first parsed map for the poorvapada, so any later maps do not affect it.
        HashMap<String, String> map = list.get(0);
        String poorvaPada = map.get("ನಾಮಪ್ರಕೃತಿ");
        if (Custom.IsNullOrEmpty(poorvaPada))
            poorvaPada = map.get("ನಾಮಪದ");
        String uttaraPada = pratyekapadagalu[1];
        // Replaces the first consonant of the uttarapada with its sandhi form
        if(!uttaraPada.isEmpty() && "ಕತಪಪಬಮ".indexOf(uttaraPada.charAt(0)) != -1){
            char first = uttaraPada.charAt(0);
            switch(first){
                case 'ಕ': first = 'ಗ'; break;
                case 'ತ': first = 'ದ'; break;
                // The later assignment wins, so ಪ becomes ಬ.
                case 'ಪ': first = 'ವ'; first = 'ಬ'; break;
                case 'ಬ': first = 'ವ'; break;
                case 'ಮ': first = 'ವ'; break;
            }
            // Char plus String concatenates, giving the new first letter followed by the rest of
            // the word.
            uttaraPada =  first + uttaraPada.substring(1);
        }else if(!uttaraPada.isEmpty() && "ಪಬಮ".indexOf(uttaraPada.charAt(0)) != -1){
            uttaraPada =  'ವ' + uttaraPada.substring(1);
        }
        return poorvaPada + uttaraPada ;
    }
    /**
     * Picks the glide letter placed between two vowels from PoorvaSwara alone. It returns ಯ when
     * Custom.MatchCharacter finds the vowel in the first set, ವ when it finds it in the second,
     * and '\0' when neither matches.
     */
    private char get_yakara_vakara(char PoorvaSwara, char UttaraSwara){
        char result ='\0';

        char[] YakaaraSwara = {'ಆ','ಇ','ಈ','ಎ','ಏ','ಐ'};
        char[] VakaaraSwara = {'ಅ','ಉ','ಊ','ಋ','ಓ'};
        if(Custom.MatchCharacter(YakaaraSwara, PoorvaSwara)){
            result = 'ಯ';
        }else if(Custom.MatchCharacter(VakaaraSwara, PoorvaSwara)){
            result = 'ವ';
        }

        return result;
    }
    /* Returns the vaakyaswaroopa as list*/
    public List<HashMap<String, String>> get_ಪದಸ್ಡರೂಪ(String padagalu){
        String ಪದ = "";
        String cleaned="";
        String previous="";
        Padagalu padagalu1 = new Padagalu();
        Vakya vakyaSwaroopa = new Vakya();
        List<HashMap<String, String>> list = new ArrayList<>();
        Iterator <String> tokenIterator =  padagalu1.itokenize(padagalu);

        while(tokenIterator.hasNext())
        {
            ಪದ = tokenIterator.next();
            // A token equal to the previous cleaned word is treated as a reduplication, unless the
            // previous word is a verb (ಕ್ರಿಯಾಪದ). Its map is removed and the two words are
            // re-parsed as one, so ಬೇಗ ಬೇಗ yields one map instead of two.
            if(previous.equals(ಪದ) && !list.getLast().get("ಸ್ವರೂಪ").equals("ಕ್ರಿಯಾಪದ")) {
                list.removeLast();
                ಪದ = previous + " " + ಪದ;
            }

            // Removing spaces along with ! ; , and . turns a merged pair such as "ಬೇಗ ಬೇಗ" into
            // the single string ಬೇಗಬೇಗ before parsing.
            cleaned = ಪದ.replaceAll("[!;,. ]","");
            HashMap<String,String> map = vakyaSwaroopa.vakyaVibhajane(cleaned);
            list.add(map);

            // Stores the cleaned form, so the next comparison is against text without punctuation.
            previous = cleaned;

        }
        ArrayList<String> wordTypes = vakyaSwaroopa.get_ಪದ_ಸ್ವರೂಪ(list);
        wordTypes = vakyaSwaroopa.update_ಕರ್ತೃಪದ_ಕರ್ಮಪದ(wordTypes, list);
        return list;
    }

    /**
     * Derives the sub-type only from the first word's vibhakti. If that word is not a ನಾಮಪದ, or
     * its case number falls outside 3 to 7, it returns the empty string. For example, a first word
     * in ಷಷ್ಠಿ (6) gives ಷಷ್ಠಿ ತತ್ಪುರುಷ.
     */
    private String get_ತತ್ಪುರುಷಸಮಾಸ_type(List<HashMap<String, String>> list){
        int _id=0;

        String vibhaktiType="";

        HashMap<String, String> map = list.get(0);
        if( map.get("ಸ್ವರೂಪ").equals("ನಾಮಪದ")){

            String vibhakti = map.get("ವಿಭಕ್ತಿ");

                if(_id==0){
                    VibhaktiConst vibhaktiID = VibhaktiConst.fromString(vibhakti);
                    int id = vibhaktiID.getId();

                    if(id<3 || id>7) // only ತೃತೀಯಾ to ಸಪ್ತಮಿ vibhakti form a ತತ್ಪುರುಷ
                         return  vibhaktiType;

                    switch (id){
                        case 3:  vibhaktiType = "ತೃತೀಯಾ ತತ್ಪುರುಷ"; break;
                        case 4:  vibhaktiType = "ಚತುರ್ಥಿ ತತ್ಪುರುಷ"; break;
                        case 5:  vibhaktiType = "ಪಂಚಮಿ ತತ್ಪುರುಷ"; break;
                        case 6:  vibhaktiType = "ಷಷ್ಠಿ ತತ್ಪುರುಷ"; break;
                        case 7:  vibhaktiType = "ಸಪ್ತಮಿ ತತ್ಪುರುಷ"; break;
                        default: vibhaktiType = "ತತ್ಪುರುಷ";
                    }
                }
        }
        return vibhaktiType;
    }

    /* Validates ತತ್ಪುರುಷಸಮಾಸ rules*/
    private boolean validate_ತತ್ಪುರುಷಸಮಾಸ(String[] padagalu, List<HashMap<String, String>> list){
        int _id=0;
        boolean isValidated = true;
        if(padagalu.length != 2){
            System.out.println("ತತ್ಪುರುಷ ಸಮಾಸಕ್ಕೆ ಬೇಕಾದ ೨ ನಾಮಪದಗಳಿಲ್ಲ.");
            // This is the negation of the initial true, so it returns false.
            return !isValidated;
        }

        for(HashMap<String, String> map : list){
            if( map.get("ಸ್ವರೂಪ").equals("ನಾಮಪದ")){
               String vibhakti = map.get("ವಿಭಕ್ತಿ");
               // _id counts maps, so 0 means the first word, the poorvapada.
               if(_id==0){
                   VibhaktiConst vibhaktiID = VibhaktiConst.fromString(vibhakti);
                   int id = vibhaktiID.getId();
                   String vibhakti_label = vibhaktiID.getLabel();

                   if(id<3 || id>7) {
                       isValidated = false;
                       System.out.println(String.format("%s ತತ್ಪುರುಷ ಸಮಾಸಕ್ಕೆ ಬೇಕಾದ ತೃತಿಯ ಹಾಗೂ ಸಪ್ತಮಿ ವಿಭಕ್ತಿಯ ನಡುವಿನ ವಿಭಕ್ತಿ ಪೂರ್ವ ಪದದಲ್ಲಿಲ್ಲ.", vibhakti_label));
                   }

               }else {
                   vibhakti = map.get("ವಿಭಕ್ತಿ");
               }
            }else{
                // A non-noun fails the check, but the loop continues, so later words can still
                // print their messages.
                isValidated = false;
            }
            _id++;
        }
        return isValidated;
    }

    /* Validates ಕರ್ಮಧಾರಯಸಮಾಸ rules*/
    private boolean validate_ಕರ್ಮಧಾರಯಸಮಾಸ(String[] padagalu, List<HashMap<String, String>> list) {
        // Prints each raw word and returns false, so analyseSamaasa goes on to the ದ್ವಿಗು check.
        boolean isValidated = false;

        for(var item:padagalu){
            System.out.println(item);
        }
        return isValidated;
    }

    /* Validates ದ್ವಿಗುಸಮಾಸ rules*/
    private boolean validate_ದ್ವಿಗುಸಮಾಸ(String[] padagalu,List<HashMap<String, String>> list) {
        boolean isValidated = false;

        for(var item:padagalu){
            System.out.println(item);
        }
        return isValidated;
    }


    /* Validates ಅಂಶಿಸಮಾಸ rules*/
    private boolean validate_ಅಂಶಿಸಮಾಸ(String[] padagalu,List<HashMap<String, String>> list) {
        boolean isValidated = false;

        for(var item:padagalu){
            System.out.println(item);
        }
        return isValidated;
    }

    /* Validates ದ್ವಂದ್ವಸಮಾಸ rules*/
    private boolean validate_ದ್ವಂದ್ವಸಮಾಸ(String[] padagalu,List<HashMap<String, String>> list) {
        // Returns false for any input and prints nothing, unlike the neighbouring checks.
        boolean isValidated = false;


        for(HashMap map :list){


        }
        return isValidated;
    }
    /* Validates ಬಹುವ್ರೀಹಿಸಮಾಸ rules*/
    private boolean validate_ಬಹುವ್ರೀಹಿಸಮಾಸ(String[] padagalu, List<HashMap<String, String>> list) {
        boolean isValidated = false;

        for(var item:padagalu){
            System.out.println(item);
        }
        return isValidated;
    }
    /* Validates ಕ್ರಿಯಾಸಮಾಸ rules*/
    private boolean validate_ಕ್ರಿಯಾಸಮಾಸ(String[] padagalu, List<HashMap<String, String>> list) {
        // Prints each raw word and returns false, so analyseSamaasa goes on to the ಗಮಕ check.
        boolean isValidated = false;

        for(var item:padagalu){
            System.out.println(item);
        }

        return isValidated;
    }
    /* Validates ಗಮಕಸಮಾಸ rules*/
    private boolean validate_ಗಮಕಸಮಾಸ(String[] padagalu, List<HashMap<String, String>> list) {
        // Prints each raw word and returns false, which leaves analyseSamaasa with its
        // empty-string result.
        boolean isValidated = false;


        for(var item:padagalu){
            System.out.println(item);
        }

        return isValidated;
    }

}
