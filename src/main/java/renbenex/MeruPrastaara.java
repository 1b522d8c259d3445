/*
 * Builds a text report of the meru triangle (binomial coefficients) for a given syllable count,
 * then labels each value of its last row. getMeruPrastara is the entry point. It calls
 * getLaguCount, which fills the shared listSambava with the last row while drawing the triangle,
 * and only then reads that list. For 3 syllables the last row is 1 3 3 1, and its sum, 8, equals
 * the 2^3 total printed above the labels.
 */
package renbenex;

import java.util.ArrayList;

public class MeruPrastaara {

    /**
     * This list is cleared at each getLaguCount call, so it only reflects the latest report.
     */
    private ArrayList<Integer> listSambava = new ArrayList<Integer>();
    private int _maxRow;
    /**
     * Index 0 labels the first entry and inner entries use their own index. The final label always
     * goes to the last entry, whatever the row length.
     */
    private String[] laguArray = new String[] { "ಸರ್ವಗುರು ವೃತ್ತ", "ಏಕಲಘು", "ದ್ವಿಲಘು", "ತ್ರಿಲಘು",
            "ಚತುರ್ಲಘು", "ಪಂಚಲಘು", "ಷಟ್ ಲಘು", "ಸಪ್ತ ಲಘು", "ಅಷ್ಟ ಲಘು", "ನವ ಲಘು", "ದಶ ಲಘು", "ಹನ್ನೊಂದು ಲಘು",
            "ಹನ್ನೆರೆಡು ಲಘು", "ಹದಿಮೂರು ಲಘು", "ಹದಿನಾಲ್ಕು ಲಘು", "ಹದಿನೈದು ಲಘು", "ಹದಿನಾರು ಲಘು", "ಹದಿನೇಳು ಲಘು",
            "ಹದಿನೆಂಟು ಲಘು", "ಹತ್ತೊಂಬತ್ತು ಲಘು", "ಇಪ್ಪತ್ತು ಲಘು", "ಇಪ್ಪತ್ತೊಂದು ಲಘು", "ಇಪ್ಪತ್ತೆರೆಡು ಲಘು",
            "ಇಪ್ಪತ್ತಮೂರು ಲಘು", "ಇಪ್ಪತ್ತನಾಲ್ಕು ಲಘು", "ಇಪ್ಪತೈದು ಲಘು", "ಸರ್ವಲಘು ವೃತ್ತ" };
 
    public final String getMeruPrastara(final int maxRow, final String renbenexType) {
        _maxRow = maxRow;
        String results;
        results = getLaguCount(_maxRow, renbenexType);
        results += "\n";
        results += "ಛಂದಸ್ಸಿನಲ್ಲಿರುವ ವೃತ್ತಗಳು : " + (int)Math.pow(2, maxRow) + "\n";
        for (int i = 0; i < listSambava.size(); i++) {
            if (i == 0)
                results += laguArray[i] + " : " + String.valueOf(listSambava.get(i)) + "\n";
            else if (i == listSambava.size() - 1)
                results += laguArray[laguArray.length - 1] + " : " + String.valueOf(listSambava.get(i)) + "\n";
            else
                results += laguArray[i] + " ವೃತ್ತಗಳು : " + String.valueOf(listSambava.get(i)) + "\n";

        }

        results += "=============== ಮೇರು ಪ್ರಸ್ತಾರ ಮುಕ್ತಾಯ ==================\n";
        return results;
    }

    private String getLaguCount(final int maxRow, final String renbenexType) {
        listSambava.clear();
        int row = maxRow, col = maxRow;
        String spc = "";
        int c = 0;
        // The column width grows with the row count: up to 6 rows use 4, up to 10 use 5, up to 13
        // use 6, up to 17 use 8, and otherwise 9.
        int width = 10;
        if (maxRow <= 6)
            width = 4;
        else if (maxRow <= 10)
            width = 5;
        else if (maxRow <= 13)
            width = 6;
        else if (maxRow <= 17)
            width = 8;
        else
            width = 9;
        String outtext = "";
        outtext += "================== ಮೇರು ಪ್ರಸ್ತಾರ =========================\n";
        outtext += "ಛಂದಸ್ಸು : " + renbenexType + "\n";
        outtext += "ಅಕ್ಷರಗಳು : " + maxRow + "\n";
        for (int i = 0; i <= maxRow; i++) {
            // Row i is indented by maxRow - i blocks of width/2 spaces. With maxRow 3 and width 4,
            // row 0 gets 6 spaces and row 3 none, which centres the triangle.
            for (int space = i; space <= maxRow - 1; space++) {
                outtext += getSpace(0, width / 2);
            }

            // binomial coefficient C(i, j) computed from the previous one in the row
            for (int j = 0; j <= i; j++) {
                if (j == 0 || i == 0) {
                    c = 1;
                } else {
                    // The division is exact because c*(i-j+1) is divisible by j. For row 3 the
                    // steps are 1*3/1=3, 3*2/2=3 and 3*1/3=1.
                    c = c * (i - j + 1) / j;
                }
                spc = getSpace(c, width);

                outtext += spc + c;
                if (i == maxRow)
                    listSambava.add(c);

            }
            outtext += "\n";
        }
        return outtext;
    }

    /**
     * Recursive triangle value with shortcuts: edge entries are 1, and the second and
     * second-to-last entries equal the row. For example, meru(4,2) = meru(3,1) + meru(3,2) = 3 + 3
     * = 6.
     */
    private int meru(int row, int col) {
        if (col == 0 || col == row)
            return 1;
        if (col == 1 || col + 1 == row) {
            return row;
        } else {
            return (meru(row - 1, col - 1) + meru(row - 1, col));
        }
    }

    /**
     * Returns width minus the decimal digit count of c, in spaces, so c=12 with width 4 gives 2
     * spaces. Zero counts no digits, so getSpace(0, n) returns n spaces, which the indentation
     * uses. A number with more digits than width gets no padding.
     */
    private String getSpace(final int c, int width) {
        int tmpVal = c;
        String spc = "";
        int numberOfDigits = 0;
        while (tmpVal != 0) {
            tmpVal /= 10;
            ++numberOfDigits;
        }
        width = width - numberOfDigits;
        for (int i = 0; i < width; i++) {
            spc += " ";
        }
        return spc;
    }
}
