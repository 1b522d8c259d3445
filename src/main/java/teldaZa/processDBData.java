/*
 * Parses one tab-separated metre record into typed arrays for its name, kind, gana group, niyama
 * and yati fields. The constructor runs convertDBData once. That method splits the gana group on
 * ';' to choose one-paada (1D) or multi-paada (2D) storage, then picks a parser by comparing the
 * kind with renbenexList. The getGanaOrNiyama parsers keep field text, the matra parsers parse
 * integers, and the mishra parsers turn gana names into maatre counts through AksharaGanaDict and
 * CountMatreKaala. A blank niyama or yati field gets an empty array shaped like the gana array, so
 * gana parsing must run first.
 */
package teldaZa;

import commons.Custom;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

public class processDBData {
    String dbData;
    /**
     * Of the eight gana arrays, at most one is non-null after parsing: the one selected by the
     * kind index and the paada count. All the others stay null.
     */
    private String[] varnaGanagalu1D;
    private String[][] varnaGanagalu2D;
    private int[] matraGanagalu1D;
    private int[][] matraGanagalu2D;
    private String[] amshaGanagalu1D;
    private String[][] amshaGanagalu2D;
    private int[] mishraGanagalu1D;
    private int[][] mishraGanagalu2D;
    /**
     * Filled in 1D or 2D to match IsSamaLakshana. When the niyama field is blank, the cells are
     * null rather than empty strings.
     */
    private String[] niyamagalu1D;
    private String[][] niyamagalu2D;
    private String[] yatiNiyamagalu1D;
    private String[][] yatiNiyamagalu2D;
    private String hesaru;
    /**
     * Chooses between the 1D and 2D arrays. convertDBData always overwrites this initial value, so
     * after construction it reflects the record.
     */
    private boolean IsSamaLakshana = true;
    /**
     * Matched by index against record field 1: index 0 selects the varnaGanagalu arrays, 1
     * matraGanagalu, 2 amshaGanagalu and 3 mishraGanagalu. Reordering the entries changes which
     * parser a record gets.
     */
    private String[] renbenexList = new String[]{"ವರ್ಣ ಛಂದಸ್ಸು", "ಮಾತ್ರಾ ಛಂದಸ್ಸು", "ಅಂಶ ಛಂದಸ್ಸು",
            "ಮಿಶ್ರ ಛಂದಸ್ಸು"};

    /**
     * This and the other array getters return the stored array itself, so changes made by a caller
     * are seen by every other reader. Each returns null unless its kind and shape were parsed.
     */
    public String[] getVarnaGanagalu1D() {
        return varnaGanagalu1D;
    }

    public String[][] getVarnaGanagalu2D() {
        return varnaGanagalu2D;
    }

    public int[] getMatraGanagalu1D() {
        return matraGanagalu1D;
    }

    public int[][] getMatraGanagalu2D() {
        return matraGanagalu2D;
    }

    public String[] getAmshaGanagalu1D() {
        return amshaGanagalu1D;
    }

    public String[][] getAmshaGanagalu2D() {
        return amshaGanagalu2D;
    }

    public int[] getMishraGanagalu1D() {
        return mishraGanagalu1D;
    }

    public int[][] getMishraGanagalu2D() {
        return mishraGanagalu2D;
    }

    public String[] getNiyamagalu1D() {
        return niyamagalu1D;
    }

    public String[][] getNiyamagalu2D() {
        return niyamagalu2D;
    }

    public String[] getYatiNiyamagalu1D() {
        return yatiNiyamagalu1D;
    }

    public String[][] getYatiNiyamagalu2D() {
        return yatiNiyamagalu2D;
    }

    public String getName() {
        return hesaru;
    }

    public boolean getSamaLakshana() {
        return IsSamaLakshana;
    }

    /**
     * Maps each gana name to a pattern of ∪ and _ marks that CountMatreKaala turns into a maatre
     * count. Every name in the mishra methods' niyamaArray is a key here, so their lookups never
     * return null. The "null" key maps to "", which counts as 0.
     */
    private HashMap<String, String> AksharaGanaDict = new HashMap<String, String>(Map.ofEntries(Map.entry("ಯಗಣ", "∪__"), Map.entry("ಮಗಣ", "___"), Map.entry("ತಗಣ", "__∪"), Map.entry("ರಗಣ", "_∪_"), Map.entry("ಜಗಣ", "∪_∪"), Map.entry("ಭಗಣ", "_∪∪"), Map.entry("ನಗಣ", "∪∪∪"), Map.entry("ಸಗಣ", "∪∪_"), Map.entry("ತೋಯ", "∪__"), Map.entry("ಧಾತ್ರಿ", "___"), Map.entry("ವ್ಯೋಮ", "__∪"), Map.entry("ಆದಿತ್ಯ", "_∪_"), Map.entry("ಶಿಖಿ", "∪_∪"), Map.entry("ಅಬ್ಜಾರಿ", "_∪∪"), Map.entry("ನಾಕ", "∪∪∪"), Map.entry("ಮಾರುತ", "∪∪_"), Map.entry("ಭೂಮಿ", "___"), Map.entry("ಜ್ವಾಲೆ", "_∪_"), Map.entry("ಇಂದು", "___"), Map.entry("ದೇವಾದಿಪಸುರ", "___"), Map.entry("ತೋಯತ್ರಯ", "___"), Map.entry("ಲಘು", "∪"), Map.entry("ಗುರು", "_"), Map.entry("ಲಘುಗುರು", "∪_"), Map.entry("ಗುರುಲಘು", "_∪"), Map.entry("ಸರ್ವಗುರು", "__"), Map.entry("ಸರ್ವಲಘು", "∪∪"), Map.entry("null", "")));

    /**
     * Parsing happens entirely here. A record with fewer than five tab fields throws
     * ArrayIndexOutOfBoundsException from this constructor.
     */
    public processDBData(String dbData) {
        convertDBData(dbData);
    }

    /**
     * Builds a new kavanaDataBase and calls readAllDBData on it. Nothing from that call is kept on
     * this object.
     */
    public void readDB(String vidha) {
        kavanaDataBase teldaZa1 = new kavanaDataBase();
        teldaZa1.readAllDBData();
    }

    private void convertDBData(String dbData) {
        // A record is tab-separated as name, renbenex kind, gana group, niyama, yati, read at
        // indexes 0 to 4. Limit -1 keeps empty trailing fields.
        String[] dbSplitData = dbData.split("\t", -1);
        String renbenexVidha = dbSplitData[1];
        hesaru = dbSplitData[0];
        // A gana group with one paada (no ';') counts as sama. For example, "ಯಗಣ,ಮಗಣ" gives one
        // paada and 1D arrays, while "4,4;4,4" gives two paadas and 2D arrays. An empty group also
        // splits to one element, so it is treated as sama.
        IsSamaLakshana = false;
        // Ganagalu
        String ganaSamuha = dbSplitData[2];
        String[] paadagalu = ganaSamuha.split(";");
        if (paadagalu.length == 1) {
            IsSamaLakshana = true;
        }
        // ವರ್ಣ ಛಂದಸ್ಸು ಅಥವಾ ಮಾತ್ರಾ ಛಂದಸ್ಸು ಅಥವಾ ಅಂಶ ಛಂದಸ್ಸು ಅಥವಾ ಮಿಶ್ರ ಛಂದಸ್ಸು
        if (!ganaSamuha.equals("")) {
            // Only the 1D or the 2D array of the matching kind is filled and every other gana
            // array stays null. A kind matching no renbenexList entry leaves all gana arrays
            // null.
            if (IsSamaLakshana) {
                if (renbenexVidha.equals(renbenexList[0])) {
                    varnaGanagalu1D = getGanaOrNiyama1D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[1])) {
                    matraGanagalu1D = getMatraGana1D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[2])) {
                    amshaGanagalu1D = getGanaOrNiyama1D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[3])) {
                    mishraGanagalu1D = getMishraGana1D(ganaSamuha, "ಗಣ");
                }
            } else {
                if (renbenexVidha.equals(renbenexList[0])) {
                    varnaGanagalu2D = getGanaOrNiyama2D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[1])) {
                    matraGanagalu2D = getMatraGana2D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[2])) {
                    amshaGanagalu2D = getGanaOrNiyama2D(ganaSamuha, "ಗಣ");
                } else if (renbenexVidha.equals(renbenexList[3])) {
                    mishraGanagalu2D = getMishraGana2D(ganaSamuha, "ಗಣ");
                }
            }
        }
        // Niyamagalu
        String Niyamagalu = dbSplitData[3];
        if (!Niyamagalu.equals("")) {
            // For index 3 the niyama list is built from both the raw gana text and the niyama
            // text, so that blank niyama cells can inherit the gana names.
            if (!renbenexVidha.equals(renbenexList[3])) {
                if (IsSamaLakshana) {
                    niyamagalu1D = getGanaOrNiyama1D(Niyamagalu, "ನಿಯಮ");
                } else {
                    niyamagalu2D = getGanaOrNiyama2D(Niyamagalu, "ನಿಯಮ");
                }
            } else {
                if (IsSamaLakshana) {
                    niyamagalu1D = getMishraNiyama1D(ganaSamuha, Niyamagalu);
                } else {
                    niyamagalu2D = getMishraNiyama2D(ganaSamuha, Niyamagalu);
                }
            }
        } else {
            // A blank niyama gets a null-filled array shaped like the gana array parsed above. For
            // 2D, the column count comes from row 0. This reads the gana arrays, so the gana step
            // must come first.
            if (renbenexVidha.equals(renbenexList[0])) {
                if (IsSamaLakshana) {
                    niyamagalu1D = reSizeNiyamagalu1D(varnaGanagalu1D.length);
                } else {
                    niyamagalu2D = reSizeNiyamagalu2D(varnaGanagalu2D.length, varnaGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[1])) {
                if (IsSamaLakshana) {
                    niyamagalu1D = reSizeNiyamagalu1D(matraGanagalu1D.length);
                } else {
                    niyamagalu2D = reSizeNiyamagalu2D(matraGanagalu2D.length, matraGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[2])) {
                if (IsSamaLakshana) {
                    niyamagalu1D = reSizeNiyamagalu1D(amshaGanagalu1D.length);
                } else {
                    niyamagalu2D = reSizeNiyamagalu2D(amshaGanagalu2D.length, amshaGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[3])) {
                if (IsSamaLakshana) {
                    niyamagalu1D = reSizeNiyamagalu1D(mishraGanagalu1D.length);
                } else {
                    niyamagalu2D = reSizeNiyamagalu2D(mishraGanagalu2D.length, mishraGanagalu2D[0].length);
                }
            }
        }
        // yatiNiyamagalu
        String yatiNiyama = dbSplitData[4];
        // Unlike niyama, a yati field is parsed as plain text for every kind, including index 3.
        if (!yatiNiyama.equals("")) {
            if (IsSamaLakshana) {
                yatiNiyamagalu1D = getGanaOrNiyama1D(yatiNiyama, "ಯತಿ");
            } else {
                yatiNiyamagalu2D = getGanaOrNiyama2D(yatiNiyama, "ಯತಿ");
            }
        } else {
            // Same sizing as the blank-niyama branch: null cells, with the shape taken from the
            // already-parsed gana array.
            if (renbenexVidha.equals(renbenexList[0])) {
                if (IsSamaLakshana) {
                    yatiNiyamagalu1D = reSizeNiyamagalu1D(varnaGanagalu1D.length);
                } else {
                    yatiNiyamagalu2D = reSizeNiyamagalu2D(varnaGanagalu2D.length, varnaGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[1])) {
                if (IsSamaLakshana) {
                    yatiNiyamagalu1D = reSizeNiyamagalu1D(matraGanagalu1D.length);
                } else {
                    yatiNiyamagalu2D = reSizeNiyamagalu2D(matraGanagalu2D.length, matraGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[2])) {
                if (IsSamaLakshana) {
                    yatiNiyamagalu1D = reSizeNiyamagalu1D(amshaGanagalu1D.length);
                } else {
                    yatiNiyamagalu2D = reSizeNiyamagalu2D(amshaGanagalu2D.length, amshaGanagalu2D[0].length);
                }
            } else if (renbenexVidha.equals(renbenexList[3])) {
                if (IsSamaLakshana) {
                    yatiNiyamagalu1D = reSizeNiyamagalu1D(mishraGanagalu1D.length);
                } else {
                    yatiNiyamagalu2D = reSizeNiyamagalu2D(mishraGanagalu2D.length, mishraGanagalu2D[0].length);
                }
            }
        }
    }

    /**
     * The new array's cells are null, not "". Callers reading these arrays must handle null.
     */
    private String[] reSizeNiyamagalu1D(int rowSize) {
        return new String[rowSize];
    }

    private String[][] reSizeNiyamagalu2D(int rowSize, int colSize) {
        return new String[rowSize][colSize];
    }

    /**
     * Normalises one field. The literal "null" becomes "". Gana fields pass through untouched,
     * while niyama and yati fields are trimmed, with blank results returned as "". Any other type
     * yields null.
     */
    private String getTBInput(String gana, String type) {
        if (gana.equals("null")) {
            gana = "";
        }
        if (type.equals("ಗಣ")) {
            return gana;
        } else if (type.equals("ನಿಯಮ")) {
            String niyama = gana.trim();
            if (Custom.IsNullOrEmpty(niyama)) {
                niyama = "";
            }
            return niyama;
        } else if (type.equals("ಯತಿ")) {
            String yati = gana.trim();
            if (Custom.IsNullOrEmpty(yati)) {
                yati = "";
            }
            return yati;
        } else {
            return null;
        }
    }

    private int[] getMatraGana1D(String Listganagalu, String type) {
        // The commas are padded with spaces so that String.split keeps trailing empty fields. For
        // example, "4,4," becomes "4 , 4 , " and splits into three parts, the last trimming to ""
        // and storing 0. A plain split would drop it and return two parts.
        String[] ganaNiyamagalu = Listganagalu.replace(",", " , ").split(",");
        int[] outputGana = new int[ganaNiyamagalu.length];
        for (int i = 0; i < ganaNiyamagalu.length; i++) {
            String gana = getTBInput(ganaNiyamagalu[i].trim(), type);
            if (Custom.IsNullOrEmpty(gana)) {
                outputGana[i] = 0;
            } else {
                // A non-numeric field throws NumberFormatException out of the constructor.
                outputGana[i] = Integer.parseInt(gana);
            }
        }
        return outputGana;
    }

    private int[][] getMatraGana2D(String Listganagalu, String type) {
        // The ';' split is unpadded, so trailing empty paadas are dropped: "4,4;4,4;" gives two
        // rows.
        String[] paadaNiyamagalu = Listganagalu.split(";");
        int rows = paadaNiyamagalu.length;
        // The column count comes from the first paada. A later paada with more fields throws
        // ArrayIndexOutOfBoundsException, and a shorter one leaves its trailing cells at 0.
        int columns = paadaNiyamagalu[0].replace(",", " , ").split(",").length;
        int[][] outputGana = new int[rows][columns];
        for (int i = 0; i < paadaNiyamagalu.length; i++) {
            String paadaNiyama = paadaNiyamagalu[i];
            String[] ganaNiyamagalu = paadaNiyama.replace(",", " , ").split(",");
            for (int j = 0; j < ganaNiyamagalu.length; j++) {
                String gana = getTBInput(ganaNiyamagalu[j].trim(), type);
                if (Custom.IsNullOrEmpty(gana)) {
                    outputGana[i][j] = 0;
                } else {
                    outputGana[i][j] = Integer.parseInt(gana);
                }
            }
        }
        return outputGana;
    }

    private int[] getMishraGana1D(String Listganagalu, String type) {
        String[] niyamaArray = new String[]{"ಯಗಣ", "ಮಗಣ", "ತಗಣ", "ರಗಣ", "ಜಗಣ", "ಭಗಣ", "ನಗಣ", "ಸಗಣ", "ತೋಯ", "ಧಾತ್ರಿ", "ವ್ಯೋಮ",
                "ಆದಿತ್ಯ", "ಶಿಖಿ", "ಅಬ್ಜಾರಿ", "ನಾಕ", "ಮಾರುತ", "ಭೂಮಿ", "ಜ್ವಾಲೆ", "ಇಂದು", "ದೇವಾದಿಪಸುರ", "ತೋಯತ್ರಯ",
                "ಲಘು", "ಗುರು", "ಸರ್ವಲಘು", "ಸರ್ವಗುರು", "ಗುರುಲಘು", "ಲಘುಗುರು"};
        String[] ganaNiyamagalu = Listganagalu.replace(",", " , ").split(",");
        int[] outputGana = new int[ganaNiyamagalu.length];
        int i = 0;
        // Walks index i from 0 to the last field, the same as a counted for loop.
        while (true) {
            if (i < ganaNiyamagalu.length) {
                String gana = getTBInput(ganaNiyamagalu[i].trim(), type);
                if (Custom.IsNullOrEmpty(gana)) {
                    outputGana[i] = 0;
                } else {
                    // A named gana is converted to its maatre count. For example, "ಯಗಣ" maps to
                    // "∪__", giving 1+2+2=5.
                    if (Arrays.asList(niyamaArray).contains(gana)) {
                        int value = CountMatreKaala(AksharaGanaDict.get(gana));
                        outputGana[i] = value;
                    } else {
                        if (gana.contains("+")) {
                            // A compound such as "ಗುರು + 3" splits on '+' with any surrounding
                            // spaces into "ಗುರು" and "3", giving 2+3=5. Each part may be a gana
                            // name or an integer.
                            String[] ganaVibhajane = gana.split("\\s*\\+\\s*");
                            int sumGana = 0;
                            for (int j = 0; j < ganaVibhajane.length; j++) {
                                if (Arrays.asList(niyamaArray).contains(ganaVibhajane[j])) {
                                    sumGana += CountMatreKaala(AksharaGanaDict.get(ganaVibhajane[j]));
                                } else {
                                    try {
                                        sumGana += Integer.parseInt(ganaVibhajane[j]);
                                    } catch (Exception e) {
                                        // An unparsable part shows a dialog and adds nothing, and
                                        // the sum continues with the next part. The message always
                                        // names paada 1 and gives the 0-based field index i.
                                        JOptionPane.showMessageDialog(null,
                                                new JLabel(MessageFormat.format("ಪಾದ 1,ಗಣ {0}: ಗಣ ನಿಯಮ ಉಲ್ಲಂಗಿಸಿದೆ", i)));
                                    }
                                }
                            }
                            outputGana[i] = sumGana;
                        } else {
                            // A field that is neither a name nor a compound must be an integer.
                            // Otherwise NumberFormatException escapes with no dialog.
                            outputGana[i] = Integer.parseInt(gana);
                        }
                    }
                }
                i++;
                continue;
            } else {
                break;
            }
        }
        return outputGana;
    }

    private int[][] getMishraGana2D(String Listganagalu, String type) {
        String[] niyamaArray = new String[]{"ಯಗಣ", "ಮಗಣ", "ತಗಣ", "ರಗಣ", "ಜಗಣ", "ಭಗಣ", "ನಗಣ", "ಸಗಣ", "ತೋಯ", "ಧಾತ್ರಿ", "ವ್ಯೋಮ",
                "ಆದಿತ್ಯ", "ಶಿಖಿ", "ಅಬ್ಜಾರಿ", "ನಾಕ", "ಮಾರುತ", "ಭೂಮಿ", "ಜ್ವಾಲೆ", "ಇಂದು", "ದೇವಾದಿಪಸುರ", "ತೋಯತ್ರಯ",
                "ಲಘು", "ಗುರು", "ಸರ್ವಲಘು", "ಸರ್ವಗುರು", "ಗುರುಲಘು", "ಲಘುಗುರು"};
        // Rows are counted like getMatraGana2D: an unpadded ';' split, with columns sized from the
        // first paada.
        String[] paadaNiyamagalu = Listganagalu.split(";");
        int rows = paadaNiyamagalu.length;
        // column count is taken from the first paada
        int columns = paadaNiyamagalu[0].replace(",", " , ").split(",").length;
        int[][] outputGana = new int[rows][columns];
        int i = 0, j = 0;
        while (true) {
            if (i < paadaNiyamagalu.length) {
                String paadaNiyama = paadaNiyamagalu[i];
                String[] ganaNiyamagalu = paadaNiyama.replace(",", " , ").split(",");
                j = 0;
                while (true) {
                    if (j < ganaNiyamagalu.length) {
                        String gana = getTBInput(ganaNiyamagalu[j].trim(), type);
                        // Blank fields are checked last here: "" is not a gana name and has no
                        // '+', so it reaches the final branch and stores 0.
                        if (Arrays.asList(niyamaArray).contains(gana)) {
                            int value = CountMatreKaala(AksharaGanaDict.get(gana));
                            outputGana[i][j] = value;
                        } else {
                            if (gana.contains("+")) {
                                String[] ganaVibhajane = gana.split("\\s*\\+\\s*");
                                int sumGana = 0;
                                int k = 0;
                                while (k < ganaVibhajane.length) {
                                    if (Arrays.asList(niyamaArray).contains(ganaVibhajane[k])) {
                                        sumGana += CountMatreKaala(AksharaGanaDict.get(ganaVibhajane[k]));
                                    } else {
                                        try {
                                            sumGana += Integer.parseInt(ganaVibhajane[k]);
                                        } catch (Exception e) {
                                            // Both the paada index i and the field index j in the
                                            // message are 0-based.
                                            JOptionPane.showMessageDialog(null, new JLabel(
                                                    MessageFormat.format("ಪಾದ {0},ಗಣ {1}: ಗಣ ನಿಯಮ ಉಲ್ಲಂಗಿಸಿದೆ", i, j)));
                                        }
                                    }
                                    k++;
                                }
                                outputGana[i][j] = sumGana;
                            } else {
                                outputGana[i][j] = Custom.IsNullOrEmpty(gana) ? 0 : Integer.parseInt(gana);
                            }
                        }
                        j++;
                        continue;
                    } else {
                        i++;
                        break;
                    }
                }
            } else {
                break;
            }
        }
        return outputGana;
    }

    // Varna or Amsha padagalo gatimana ganagalanu 1D array halli irisuvudakke
    private String[] getGanaOrNiyama1D(String Listganagalu, String type) {
        // Blank or "null" fields become "" rather than null, so every cell of the result is
        // non-null.
        String[] ganaNiyamagalu = Listganagalu.replace(",", " , ").split(",");
        String[] outputGana = new String[ganaNiyamagalu.length];
        for (int i = 0; i < ganaNiyamagalu.length; i++) {
            String gana = getTBInput(ganaNiyamagalu[i].trim(), type);
            if (Custom.IsNullOrEmpty(gana)) {
                outputGana[i] = "";
            } else {
                outputGana[i] = gana;
            }

        }
        return outputGana;
    }

    // Varna or Amsha paadagalo gatimana ganagalanu 2D array halli irisuvudakke
    private String[][] getGanaOrNiyama2D(String Listganagalu, String type) {
        String[] paadaNiyamagalu = Listganagalu.split(";");
        int rows = paadaNiyamagalu.length;
        // column count is taken from the first paada
        int columns = paadaNiyamagalu[0].replace(",", " , ").split(",").length;
        // If a later paada has fewer fields than the first, its trailing cells stay null. If it
        // has more, an ArrayIndexOutOfBoundsException is thrown.
        String[][] outputGana = new String[rows][columns];
        for (int i = 0; i < paadaNiyamagalu.length; i++) {
            String paadaNiyama = paadaNiyamagalu[i];
            String[] ganaNiyamagalu = paadaNiyama.replace(",", " , ").split(",");
            for (int j = 0; j < ganaNiyamagalu.length; j++) {
                String gana = getTBInput(ganaNiyamagalu[j].trim(), type);
                if (Custom.IsNullOrEmpty(gana)) {
                    outputGana[i][j] = "";
                } else {
                    outputGana[i][j] = gana;
                }

            }
        }
        return outputGana;
    }

    // Mishra padagalo gatimana niyamagalanu 1D array halli irisuvudakke
    private String[] getMishraNiyama1D(String Listganagalu, String ListNiyamagalu) {
        String[] niyamaArray = new String[]{"ಯಗಣ", "ಮಗಣ", "ತಗಣ", "ರಗಣ", "ಜಗಣ", "ಭಗಣ", "ನಗಣ", "ಸಗಣ", "ತೋಯ", "ಧಾತ್ರಿ", "ವ್ಯೋಮ",
                "ಆದಿತ್ಯ", "ಶಿಖಿ", "ಅಬ್ಜಾರಿ", "ನಾಕ", "ಮಾರುತ", "ಭೂಮಿ", "ಜ್ವಾಲೆ", "ಇಂದು", "ದೇವಾದಿಪಸುರ", "ತೋಯತ್ರಯ",
                "ಲಘು", "ಗುರು", "ಸರ್ವಲಘು", "ಸರ್ವಗುರು", "ಗುರುಲಘು", "ಲಘುಗುರು"};
        String[] ganagalu = Listganagalu.replace(",", " , ").split(",");
        // The loop runs over the gana fields, so the niyama text needs at least as many comma
        // fields as the gana text, or indexing throws.
        String[] Niyamagalu = ListNiyamagalu.replace(",", " , ").split(",");
        String[] outputGana = new String[ganagalu.length];
        for (int i = 0; i < ganagalu.length; i++) {
            String niyama = Niyamagalu[i].trim();
            String gana = ganagalu[i].trim();
            // A blank niyama cell inherits the gana text when that gana is a known name or a '+'
            // compound. Otherwise it becomes "", and a non-blank niyama is kept trimmed. For
            // example, gana "ಯಗಣ,4" with niyama "," gives ["ಯಗಣ", ""].
            if (Arrays.asList(niyamaArray).contains(gana) && Custom.IsNullOrEmpty(niyama)) {
                niyama = gana;
            } else if (gana.contains("+") && Custom.IsNullOrEmpty(niyama)) {
                niyama = gana;
            } else if (Custom.IsNullOrEmpty(niyama)) {
                niyama = "";
            }
            outputGana[i] = niyama;
        }
        return outputGana;
    }

    // Mishra paadagalo gatimana niyamagalanu 2D array halli irisuvudakke
    private String[][] getMishraNiyama2D(String Listganagalu, String ListNiyamagalu) {
        String[] niyamaArray = new String[]{"ಯಗಣ", "ಮಗಣ", "ತಗಣ", "ರಗಣ", "ಜಗಣ", "ಭಗಣ", "ನಗಣ", "ಸಗಣ", "ತೋಯ", "ಧಾತ್ರಿ", "ವ್ಯೋಮ",
                "ಆದಿತ್ಯ", "ಶಿಖಿ", "ಅಬ್ಜಾರಿ", "ನಾಕ", "ಮಾರುತ", "ಭೂಮಿ", "ಜ್ವಾಲೆ", "ಇಂದು", "ದೇವಾದಿಪಸುರ", "ತೋಯತ್ರಯ",
                "ಲಘು", "ಗುರು", "ಸರ್ವಲಘು", "ಸರ್ವಗುರು", "ಗುರುಲಘು", "ಲಘುಗುರು"};
        // Unlike getMishraGana2D, the ';' here is padded, so a trailing empty paada is kept:
        // "a;b;" splits into three parts.
        String[] ganagalu = Listganagalu.replace(";", " ; ").split(";");
        String[] Niyamagalu = ListNiyamagalu.replace(";", " ; ").split(";");
        int rows = ganagalu.length;
        int columns = ganagalu[0].replace(",", " , ").split(",").length;
        String[][] outputGana = new String[rows][columns];
        // Iterates over the niyama paadas and their fields, reading the gana cell at the same i
        // and j. Extra niyama fields beyond the gana shape throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < Niyamagalu.length; i++) {
            String paadaNiyama = Niyamagalu[i];
            String[] ganaNiyamagalu = paadaNiyama.replace(",", " , ").split(",");
            String[] paadadaGanagalu = ganagalu[i].replace(",", " , ").split(",");
            for (int j = 0; j < ganaNiyamagalu.length; j++) {
                String niyama = ganaNiyamagalu[j].trim();
                String gana = paadadaGanagalu[j].trim();
                if (Arrays.asList(niyamaArray).contains(gana) && Custom.IsNullOrEmpty(niyama)) {
                    niyama = gana;
                } else if (gana.contains("+") && Custom.IsNullOrEmpty(niyama)) {
                    niyama = gana;
                } else if (Custom.IsNullOrEmpty(niyama)) {
                    niyama = "";
                }
                outputGana[i][j] = niyama;
            }
        }
        return outputGana;
    }

    /**
     * Parses each element with Integer.parseInt. Any non-numeric element throws
     * NumberFormatException, and an empty input gives an empty array.
     */
    public static int[] StringArrToIntArr(String[] s) {
        int[] result = new int[s.length];
        for (int i = 0; i < s.length; i++) {
            result[i] = Integer.parseInt(s[i]);
        }
        return result;
    }

    // laghu (∪) counts as one maatre, guru (_) as two
    private int CountMatreKaala(String Matregalu) {
        // Characters other than ∪ and _ add nothing, so "_∪∪" gives 2+1+1=4 and "" gives 0.
        int sum = 0;
        for (char Matre : Matregalu.toCharArray()) {
            if (Matre == '∪') {
                sum++;
            } else if (Matre == '_') {
                sum += 2;
            }
        }
        return sum;
    }
}
