/*
 * Builds a note from a Kannada swara token and a duration mark, working out its frequency in hertz
 * and a display form. The three-argument constructor maps the token to a full swara name and looks
 * that name up in the frequency table. It then scales the result by the upper-octave factor and by
 * 2 to the power of octave minus 4. The shorter constructors pass octave 4, and the one-argument
 * form also passes the guru mark. Only setFrequency changes an instance after construction.
 */
package prisavik;

import java.util.HashMap;
import java.util.Map;

public class Swara {

    private float _frequecy;

    public final float getFrequency() {
        return _frequecy;
    }

    public final void setFrequency(float value) {
        _frequecy = value;
    }
    /**
     * Either 2 for a guru mark or 1 for any other mark, and has no setter.
     */
    private float _kaalaMatre;

    public final float getKaalaMatre() {
        return _kaalaMatre;
    }

    public final String getSwarakshara() {
        return _swara;
    }
    private String _swara;
    /**
     * Stays 1 except for the two upper-octave tokens of Sa, which set it to 2.
     */
    private float _octaveFactor = 1;
    // Frequency in Hz of each swara name
    private HashMap<String, Float> Frequencies = new HashMap<String, Float>(Map.ofEntries(
            Map.entry("ಷಡ್ಜ", 261.6256f),
            Map.entry("ಶುದ್ಧ ಋಷಭ", 277.1826f),
            Map.entry("ಚತುಶ್ರುತಿ ಋಷಭ", 293.6648f),
            Map.entry("ಶುದ್ಧ ಗಾಂಧಾರ", 293.6648f),
            Map.entry("ಷಟ್ಶ್ರುತಿ ಋಷಭ", 311.1270f),
            Map.entry("ಸಾಧಾರಣ ಗಾಂಧಾರ", 311.1270f),
            Map.entry("ಅಂತರ ಗಾಂಧಾರ", 329.6276f),
            Map.entry("ಶುದ್ಧ ಮಧ್ಯಮ", 349.2282f),
            Map.entry("ಪ್ರತಿ ಮಧ್ಯಮ", 369.9944f),
            Map.entry("ಪಂಚಮ", 391.9954f),
            Map.entry("ಶುದ್ಧ ಧೈವತ", 415.3047f),
            Map.entry("ಚತುಶ್ರುತಿ ಧೈವತ", 440.0000f),
            Map.entry("ಶುದ್ಧ ನಿಷಾದ", 440.0000f),
            Map.entry("ಷಟ್ಶ್ರುತಿ ಧೈವತ", 466.1638f),
            Map.entry("ಕೈಶಿಕಿ ನಿಷಾದ", 466.1638f),
            Map.entry("ಕಾಕಳಿ ನಿಷಾದ", 493.8833f),
            Map.entry("ಪ್ರಾಸ", 0f)
    ));
    
    public Swara(String swara){
        // Uses the guru mark, so the note lasts two matras.
        this(swara, "_", 4);
    }
    
    public Swara(String swara, String Matre){
        this(swara, Matre, 4);
    }

    /**
     * A null Matre throws NullPointerException in the duration check, and a null swara throws in
     * the switch.
     */
    public Swara(String swara, String Matre, int octave) {
        // A guru "_" lasts two matras and any other mark one, as a Pada counts them.
        _kaalaMatre = Matre.equals("_") ? 2 : 1;
        // Any token not listed below keeps this name, whose table entry is 0, so the frequency
        // comes out 0 whatever the octave.
        String swaraNama = "ಪ್ರಾಸ";
        switch (swara) {
            case "ಸ":
                swaraNama = "ಷಡ್ಜ";
                break;
            case "ಸ\u0c81", "ಸ\ue000":
                // upper octave
                swaraNama = "ಷಡ್ಜ";
                _octaveFactor = 2f;
                break;
            case "ರಿ೧":
                swaraNama = "ಶುದ್ಧ ಋಷಭ";
                break;
            case "ರಿ೨":
                swaraNama = "ಚತುಶ್ರುತಿ ಋಷಭ";
                break;
            case "ರಿ೩":
                swaraNama = "ಷಟ್ಶ್ರುತಿ ಋಷಭ";
                break;
            case "ಗ೧":
                swaraNama = "ಶುದ್ಧ ಗಾಂಧಾರ";
                break;
            case "ಗ೨":
                swaraNama = "ಸಾಧಾರಣ ಗಾಂಧಾರ";
                break;
            case "ಗ೩":
                swaraNama = "ಅಂತರ ಗಾಂಧಾರ";
                break;
            case "ಮ೧":
                swaraNama = "ಶುದ್ಧ ಮಧ್ಯಮ";
                break;
            case "ಮ೨":
                swaraNama = "ಪ್ರತಿ ಮಧ್ಯಮ";
                break;
            case "ಪ":
                swaraNama = "ಪಂಚಮ";
                break;
            case "ದ೧":
                swaraNama = "ಶುದ್ಧ ಧೈವತ";
                break;
            case "ದ೨":
                swaraNama = "ಚತುಶ್ರುತಿ ಧೈವತ";
                break;
            case "ದ೩":
                swaraNama = "ಷಟ್ಶ್ರುತಿ ಧೈವತ";
                break;
            case "ನಿ೧":
                swaraNama = "ಶುದ್ಧ ನಿಷಾದ";
                break;
            case "ನಿ೨":
                swaraNama = "ಕೈಶಿಕಿ ನಿಷಾದ";
                break;
            case "ನಿ೩":
                swaraNama = "ಕಾಕಳಿ ನಿಷಾದ";
                break;
            default:
                break;
        }
        // For "ಪ" at octave 4 this gives 391.9954 × 1 × 1 Hz, and at octave 3 half that.
        // Upper-octave Sa at octave 4 gives 261.6256 × 2 = 523.2512 Hz.
        _frequecy = Frequencies.get(swaraNama) * _octaveFactor * (float) Math.pow(2, octave - 4);

        // strip the trailing variant digit from the displayed swara
        if (swara.contains("೧") ||
                swara.contains("೨") ||
                swara.contains("೩")) {
            // Drops the last character, so "ರಿ೨" is shown as "ರಿ". The check looks for the digit
            // anywhere in the token, but only the final character is removed.
            _swara = swara.substring(0, swara.length() - 1);
        } else {
            _swara = swara;
        }
    }
}
