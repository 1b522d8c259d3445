/*
 * Takes a block of selected text, checks it, passes it to a Kannada processing class and turns the
 * reply into text for display. Every public method first rejects null or empty input with a Swing
 * message dialog. After that, the String-returning methods give back an empty string and the
 * StringBuilder ones give null, so callers must handle both. Sandisu joins words through Sandhi,
 * Vibhajisu splits them through visthara, GroupAkshara lists aksharas per line, and the Add
 * methods gather lines from Renbenex, Praasa or RenbenexLorrovik. No state changes between calls;
 * the fields are fixed.
 */
package renbenex;

import commons.Custom;

import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.swing.JOptionPane;

import lorrovik.RenbenexLorrovik;

import dravalor.Sandhi;
import dravalor.visthara;

public class Arambika {
    /**
     * Vibhajisu tests these with contains, so one match anywhere in the text is enough, whether it
     * is a cluster or a single sign.
     */
    private String[] SamskritaAkshara = { "ಋ",  "ಶ",  "ಷ",   "ಕ್ಷ",  "ಜ್ಞ",  "ತ್ರ",   "ಃ",   "ಸ್ತ್ರೀ",  "ಸ್ತ್ರ",  "ೃ" };
    
    public String Sandisu(String SelectedText) {

        if (Custom.IsNullOrEmpty (SelectedText)) {
            // Unlike the other dialogs, this one uses the four-argument form, with the English
            // hint as the title and message type 0, which is JOptionPane.ERROR_MESSAGE.
            JOptionPane.showMessageDialog (null,  "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n", "Please select the words before clicking the button.",0);
            return "";
        }
        try {
            // Words must be separated by a plus followed by a space: "ಅ+ ಬ" gives two pieces, but
            // "ಅ+ಬ" stays one and hits the two-word check below. The -1 limit keeps trailing empty
            // pieces, so "ಅ+ " yields "ಅ" and "", and the empty one then fails IsKannada.
            String[] PratyekaPadagalu = SelectedText.split("\\+ ", -1);

            if (PratyekaPadagalu.length < 2) {
                JOptionPane.showMessageDialog (null, "ದಯವಿಟ್ಟು 2 ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
                return "";
            }
            // Only the first two pieces are checked, since only they go to Sandhisu; any further
            // pieces are appended unchanged.
            if (!IsKannada(PratyekaPadagalu[0]) || !IsKannada(PratyekaPadagalu[1])) {
                JOptionPane.showMessageDialog (null, "ಆಯ್ದ ಪದಗಳಲ್ಲಿ ಕನ್ನಡ ಅಕ್ಷರಗಳಿಲ್ಲ. \n Please select the words written : Kannada Script.");
                return "";
            }

            Sandhi sandhi = new Sandhi();
            // The sandhi name is read later from this same instance, so getSandhiHesaru must come
            // after this call.
            String combinedword = sandhi.Sandhisu(PratyekaPadagalu[0], PratyekaPadagalu[1], "ಕನ್ನಡ", true, false);

            // ನಂತರ ಉಳಿದ ಪದಗಳನ್ನು ಜೋಡಿಸಿ.
            if (PratyekaPadagalu.length > 2) {
                // Example: "ಅ+ ಬ+ ಕ" joins ಅ and ಬ, then appends " ಕ".
                for (int i = 2; i < PratyekaPadagalu.length; i++)
                {
                    combinedword = combinedword + " " + PratyekaPadagalu[i];
                }
            }
            if (Custom.IsNullOrEmpty(combinedword))
                return "";

            // The result has the form "joined [name]".
            SelectedText = String.format("%1$s [%2$s]", combinedword, sandhi.getSandhiHesaru());
            return SelectedText;
        } catch (Exception ex) {
            // Any exception is shown through its cause and becomes an empty result, the same value
            // callers get for rejected input.
            JOptionPane.showMessageDialog (null, String.format("error: %s", ex.getCause()));
            return "";
        }
    }

    Pattern KANNADAPATTERN = Pattern.compile("[\\u0C80-\\u0CFF]*+");
    
    /**
     * True when at least one char lies in 0xC80..0xCFF, whatever the other chars are. text must
     * not be null.
     */
    public boolean IsKannada(String text)
    {
        boolean result = false;
        // value= 0xC80 - 0xCFF
        if (text.chars().anyMatch(c -> c >= 0xc80 && c <=0xCFF))
            result = true;
        return result;
    }

    public StringBuilder GroupAkshara(String SelectedText)
    {
        if (Custom.IsNullOrEmpty(SelectedText)) {
            JOptionPane.showMessageDialog (null, "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
            return null;
        }

        // Lines are cut at CR, LF, the danda and the double danda. A CRLF ending leaves an empty
        // piece between the two characters, which adds a blank output line.
        String[] LinesplitText = SelectedText.split("\r|\n|।|॥", -1);
        StringBuilder buildString = new StringBuilder();
        buildString.append("\n\n");
        for (String element : LinesplitText) {
            ArrayList<Akshara> AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(element);
            // A null list is treated as empty, so the segment still ends with its newline; each
            // akshara is followed by one space.
            for (Akshara Akshara1 : AksharaGuna == null ? new ArrayList<Akshara>() : AksharaGuna) {
                buildString.append(Akshara1.getSamyuktakshara() + " ");
            }
            buildString.append("\n");
        }
        return buildString;
    }

    public StringBuilder AddRenbenex(String SelectedText) {
        if (Custom.IsNullOrEmpty(SelectedText)) {
            JOptionPane.showMessageDialog (null, "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
            return null;
        }
        Renbenex BuildRenbenex = new Renbenex();
        // A null reply is passed on as null. Otherwise the strings are joined with no separator
        // added, after two leading newlines; AddPrasa and AddRenbenexLorrovik follow the same
        // pattern.
        ArrayList<String> Prasthara = BuildRenbenex.RenbenexShastra(SelectedText);
        if (Prasthara == null) return null;
        
        StringBuilder buildString = new StringBuilder();
        buildString.append("\n\n");
        for(String result: Prasthara){
        buildString.append(result);
        }
        return buildString;        
    }

    public StringBuilder AddPrasa(String SelectedText) {
        if (Custom.IsNullOrEmpty(SelectedText)) {
            JOptionPane.showMessageDialog (null, "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
            return null;
        }

        Praasa CheckPrasa = new Praasa();
        ArrayList<String> Prasthara = CheckPrasa.PrasaParikshe(SelectedText);
        if (Prasthara == null) return null;
        
        StringBuilder buildString = new StringBuilder();
        buildString.append("\n\n");
        for(String result: Prasthara){
            buildString.append(result);
        }
        return buildString;        
    }

    public String Vibhajisu(String SelectedText) {
        String origin = "ಕನ್ನಡ";
        boolean ClarifywithUser = true;
        if (Custom.IsNullOrEmpty (SelectedText)) {
            JOptionPane.showMessageDialog (null,  "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
            return "";
        }

        // Sanskrit-only letters mark the text as Sanskrit
        if (Stream.of(SamskritaAkshara).anyMatch(c -> SelectedText.contains(c))) {
            origin = "ಸಂಸ್ಕೃತ";
            ClarifywithUser = false;
        }        

        // By default the origin is Kannada and the user is asked to clarify; a Sanskrit marker
        // switches the origin and turns asking off.
        visthara vibhajane = new visthara();
        String temstr = vibhajane.VibhajisidaPadagalu(SelectedText, origin, ClarifywithUser);
        // A null reply becomes an empty string, matching the empty-input case.
        if (temstr == null) return "";
        return temstr;
    }

    public StringBuilder AddRenbenexLorrovik(String SelectedText) {
        if (Custom.IsNullOrEmpty(SelectedText)) {
            JOptionPane.showMessageDialog (null, "ದಯವಿಟ್ಟು ಪದಗಳನ್ನು ಆಯ್ಕೆ ಮಾಡಿದ ನಂತರ ಮುಂದುವರೆಸಿ. \n Please select the words before clicking the button.");
            return null;
        }
        RenbenexLorrovik lorrovikRenbenex = new RenbenexLorrovik();
        ArrayList<String> Prasthara = lorrovikRenbenex.lorrovikRenbenexShastra(SelectedText);
        if (Prasthara == null) return null;
        
        StringBuilder buildString = new StringBuilder();
        buildString.append("\n\n");
        for(String result: Prasthara){
        buildString.append(result);
        }
        return buildString;        
    }

}
