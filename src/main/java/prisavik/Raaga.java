/*
 * Holds three string properties of a raga, each with a plain getter and setter, and walks a verse
 * of Akshara lines in AddSwara. The walk visits every Akshara line by line and looks ahead to the
 * one that follows it, crossing into the next line at a line's end. An instance flag is cleared on
 * the way.
 */
package prisavik;

import renbenex.Akshara;

import java.util.ArrayList;

public class Raaga {

    private String _ಆರೋಹಣ;

    public final String getಆರೋಹಣ() {
        return _ಆರೋಹಣ;
    }

    public final void setಆರೋಹಣ(String value) {
        _ಆರೋಹಣ = value;
    }
    private String _ಅವರೋಹಣ;

    public final String getಅವರೋಹಣ() {
        return _ಅವರೋಹಣ;
    }

    public final void setಅವರೋಹಣ(String value) {
        _ಅವರೋಹಣ = value;
    }
    private String _ಚಕ್ರ;

    public final String getಚಕ್ರ() {
        return _ಚಕ್ರ;
    }

    public final void setಚಕ್ರ(String value) {
        _ಚಕ್ರ = value;
    }
    
    /**
     * Instance state, so a true value survives between calls until the walk clears it.
     */
    private boolean ArdhaVyanjana = false;
    public final void AddSwara(ArrayList<ArrayList<Akshara>> Padya, String textArohana, String textAvarohana){
        
        Akshara MundinaSaalinaAkshara = null;
        Akshara EeginaAkshara = null;
        int j = 0;
        for(ArrayList<Akshara> Paada : Padya){
            for (int i = 0; i < Paada.size(); i++){
                Akshara MundinaAkshara = null;
                
                // The look-ahead comes from the same line, or for a line's last Akshara from the
                // next line, whose index j tracks the outer loop. That next line must be
                // non-empty, or get(0) throws.
                if (i < Paada.size() - 1)
                    MundinaAkshara = Paada.get(i+1);
                else if(j < Padya.size() - 1)
                    MundinaSaalinaAkshara = Padya.get(j+1).get(0);
                
                EeginaAkshara = Paada.get(i);
                if(ArdhaVyanjana){            
                    
                    ArdhaVyanjana = false;
                }                
            }
            j += 1;
        }
    }
}
