package renbenex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Matra (ಮಾತ್ರಾ) renbenex: the built-in ಷಟ್ಪದಿ, ಕಂದ and ರಗಳೆ forms, and the user forms kept in the
 * database. It reads the matre Renbenex has set on each Akshara (∪ counts 1, _ counts 2; a
 * half-consonant counts 0 and belongs to the akshara before it). On a match the last akshara of
 * each gana is marked, as AksharaRenbenex and AmshaRenbenex do, so the report draws the bars.
 *
 * A niyama cell (user forms and the built-in ಕಂದ) holds alternatives separated by '|'; an
 * alternative may start with '!' (the gana must not be so) and is a gana name (ಜಗಣ, ನಲ, ಗುರು, …), a
 * pattern of ∪ and _, or parts joined by '+', where a number stands for any aksharas of that many
 * matre (e.g. "2+ಗುರು": the gana ends in a guru). Text that is none of these is a note and no rule.
 * A non-empty yati cell asks for a word to end with that gana.
 */
public class MatraRenbenex {

    private static final char LAGU = '∪';
    private static final char GURU = '_';

    private static final HashMap<String, String> GanaDict = new HashMap<String, String>(Map.ofEntries(Map.entry("ಯಗಣ", "∪__"), Map.entry("ಮಗಣ", "___"), Map.entry("ತಗಣ", "__∪"), Map.entry("ರಗಣ", "_∪_"), Map.entry("ಜಗಣ", "∪_∪"), Map.entry("ಭಗಣ", "_∪∪"), Map.entry("ನಗಣ", "∪∪∪"), Map.entry("ಸಗಣ", "∪∪_"), Map.entry("ತೋಯ", "∪__"), Map.entry("ಧಾತ್ರಿ", "___"), Map.entry("ವ್ಯೋಮ", "__∪"), Map.entry("ಆದಿತ್ಯ", "_∪_"), Map.entry("ಶಿಖಿ", "∪_∪"), Map.entry("ಅಬ್ಜಾರಿ", "_∪∪"), Map.entry("ನಾಕ", "∪∪∪"), Map.entry("ಮಾರುತ", "∪∪_"), Map.entry("ಭೂಮಿ", "___"), Map.entry("ಜ್ವಾಲೆ", "_∪_"), Map.entry("ಇಂದು", "___"), Map.entry("ದೇವಾದಿಪಸುರ", "___"), Map.entry("ತೋಯತ್ರಯ", "___"), Map.entry("ಲಘು", "∪"), Map.entry("ಗುರು", "_"), Map.entry("ಲಘುಗುರು", "∪_"), Map.entry("ಗುರುಲಘು", "_∪"), Map.entry("ನಲ", "∪∪∪∪")));

    // ಷಟ್ಪದಿ: ganas of paadas 1, 2, 4, 5. Paadas 3 and 6 take these and half of them again, then a guru.
    private static final String[] ShatpadiHesaru = { "ಶರ ಷಟ್ಪದಿ", "ಕುಸುಮ ಷಟ್ಪದಿ", "ಭೋಗ ಷಟ್ಪದಿ", "ಭಾಮಿನಿ ಷಟ್ಪದಿ", "ಪರಿವರ್ಧಿನಿ ಷಟ್ಪದಿ", "ವಾರ್ಧಕ ಷಟ್ಪದಿ" };
    private static final int[][] ShatpadiGana = { { 4, 4 }, { 5, 5 }, { 3, 3, 3, 3 }, { 3, 4, 3, 4 }, { 4, 4, 4, 4 }, { 5, 5, 5, 5 } };

    // ಕಂದ: 3 and 5 ganas of 4 matre. Odd ganas of each half are not ಜಗಣ, the 6th is ಜಗಣ or ನಲ, the 8th ends in a guru.
    private static final String[] KandaNiyamaA = { "!ಜಗಣ", "", "!ಜಗಣ" };
    private static final String[] KandaNiyamaB = { "", "!ಜಗಣ", "ಜಗಣ|ನಲ", "!ಜಗಣ", "2+ಗುರು" };

    private static final String[] RagaleHesaru = { "ಉತ್ಸಾಹ ರಗಳೆ", "ಮಂದಾನಿಲ ರಗಳೆ", "ಲಲಿತ ರಗಳೆ" };
    private static final int[] RagaleGanaMatre = { 3, 4, 5 };

    private boolean IsShatpadi = false;

    // state of the paada being cut
    private int[] units;
    private int[] value;
    private int[] ganaEnd;
    private int[] sizes;
    private String[] niyama;
    private String[] yati;
    private boolean paadantyaGuru;
    private ArrayList<Akshara> paada;

    /** Renbenex hands on that the verse has exactly six paadas; only then are the ಷಟ್ಪದಿ forms tried. */
    public void setIsShatpadi(boolean value) {
        IsShatpadi = value;
    }

    /** Names the built-in matra renbenex of the padya, or null. */
    public String MatraGanaLakshana(ArrayList<ArrayList<Akshara>> padya) {
        if (padya == null || padya.isEmpty()) {
            return null;
        }
        int n = padya.size();
        if (IsShatpadi && n == 6) {
            for (int k = 0; k < ShatpadiHesaru.length; k++) {
                int[] sanna = ShatpadiGana[k];
                int[] dodda = new int[sanna.length + sanna.length / 2 + 1];
                for (int i = 0; i < dodda.length - 1; i++) {
                    dodda[i] = sanna[i % sanna.length];
                }
                dodda[dodda.length - 1] = 2;
                String[] doddaNiyama = new String[dodda.length];
                doddaNiyama[dodda.length - 1] = "ಗುರು";
                ArrayList<int[][]> fits = new ArrayList<>();
                for (int p = 0; p < 6 && fits.size() == p; p++) {
                    boolean dodd = (p == 2 || p == 5);
                    addFit(fits, padya.get(p), dodd ? dodda : sanna, dodd ? doddaNiyama : null, null, dodd);
                }
                if (fits.size() == 6) {
                    apply(padya, fits);
                    return ShatpadiHesaru[k];
                }
            }
        }
        if (n == 4) {
            int[] a = { 4, 4, 4 };
            int[] b = { 4, 4, 4, 4, 4 };
            ArrayList<int[][]> fits = new ArrayList<>();
            for (int p = 0; p < 4 && fits.size() == p; p++) {
                boolean odd = (p % 2 == 0);
                addFit(fits, padya.get(p), odd ? a : b, odd ? KandaNiyamaA : KandaNiyamaB, null, !odd);
            }
            if (fits.size() == 4) {
                apply(padya, fits);
                return "ಕಂದ ಪದ್ಯ";
            }
        }
        if (n >= 2) {
            for (int k = 0; k < RagaleHesaru.length; k++) {
                int m = RagaleGanaMatre[k];
                if (matchAll(padya, new int[][] { { m, m, m, m } }, null, null)) {
                    return RagaleHesaru[k];
                }
            }
        }
        return null;
    }

    /** A user (database) rule that every paada follows; returns hesaru on a match, else null. */
    public String getKanajaMatraLakshana1D(String hesaru, int[] ganaMatre, String[] niyama, String[] yatiNiyama, ArrayList<ArrayList<Akshara>> padya) {
        if (ganaMatre == null || padya == null || padya.isEmpty()) {
            return null;
        }
        if (matchAll(padya, new int[][] { ganaMatre }, new String[][] { niyama }, new String[][] { yatiNiyama })) {
            return hesaru;
        }
        return null;
    }

    /** A user rule given per paada; rows repeat when the padya has a multiple of their number of paadas. */
    public boolean getKanajaMatraLakshana2D(int[][] ganaMatre, String[][] niyama, String[][] yatiNiyama, ArrayList<ArrayList<Akshara>> padya) {
        if (ganaMatre == null || ganaMatre.length == 0 || padya == null || padya.isEmpty() || padya.size() % ganaMatre.length != 0) {
            return false;
        }
        return matchAll(padya, ganaMatre, niyama, yatiNiyama);
    }

    private boolean matchAll(ArrayList<ArrayList<Akshara>> padya, int[][] rows, String[][] niyamaRows, String[][] yatiRows) {
        ArrayList<int[][]> fits = new ArrayList<>();
        for (int p = 0; p < padya.size() && fits.size() == p; p++) {
            int r = p % rows.length;
            addFit(fits, padya.get(p), rows[r], row(niyamaRows, r), row(yatiRows, r), false);
        }
        if (fits.size() != padya.size()) {
            return false;
        }
        apply(padya, fits);
        return true;
    }

    private static String[] row(String[][] rows, int r) {
        return (rows == null || rows.length == 0) ? null : rows[r % rows.length];
    }

    /**
     * Cuts one paada into ganas of the given matre (0 slots are skipped) and adds {units, values,
     * gana ends} to fits when it fits. With lastGuru the paada's final laghu may count as a guru.
     */
    private void addFit(ArrayList<int[][]> fits, ArrayList<Akshara> Paada, int[] ganaMatre, String[] niyamaRow, String[] yatiRow, boolean lastGuru) {
        if (Paada == null || ganaMatre == null) {
            return;
        }
        int count = 0;
        for (int m : ganaMatre) {
            if (m > 0) count++;
        }
        if (count == 0) {
            return;
        }
        sizes = new int[count];
        niyama = new String[count];
        yati = new String[count];
        for (int i = 0, g = 0; i < ganaMatre.length; i++) {
            if (ganaMatre[i] > 0) {
                sizes[g] = ganaMatre[i];
                niyama[g] = (niyamaRow != null && i < niyamaRow.length) ? niyamaRow[i] : null;
                yati[g] = (yatiRow != null && i < yatiRow.length) ? yatiRow[i] : null;
                g++;
            }
        }
        paada = Paada;
        paadantyaGuru = lastGuru;
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < Paada.size(); i++) {
            if (kaala(Paada.get(i)) > 0) list.add(i);
        }
        units = list.stream().mapToInt(Integer::intValue).toArray();
        value = new int[units.length];
        ganaEnd = new int[count];
        if (units.length > 0 && cut(0, 0, 0, 0)) {
            fits.add(new int[][] { units, value, ganaEnd });
        }
    }

    private static int kaala(Akshara akshara) {
        return akshara.getMatre() == GURU ? 2 : (akshara.getMatre() == LAGU ? 1 : 0);
    }

    /** Matre a unit may take: its own, then a laghu for a laghu-vikalpa guru, or a guru for a paadantya laghu. */
    private int[] options(int u) {
        Akshara akshara = paada.get(units[u]);
        int own = kaala(akshara);
        if (own == 2 && akshara.getLaguVikalpa()) {
            return new int[] { 2, 1 };
        }
        if (own == 1 && paadantyaGuru && u == units.length - 1) {
            return new int[] { 1, 2 };
        }
        return new int[] { own };
    }

    private boolean cut(int u, int g, int sum, int start) {
        if (g == sizes.length) {
            return u == units.length;
        }
        if (u == units.length) {
            return false;
        }
        for (int v : options(u)) {
            value[u] = v;
            int s = sum + v;
            if (s < sizes[g]) {
                if (cut(u + 1, g, s, start)) return true;
            } else if (s == sizes[g] && matchesNiyama(niyama[g], pattern(start, u)) && yatiOK(yati[g], u)) {
                ganaEnd[g] = u;
                if (cut(u + 1, g + 1, 0, u + 1)) return true;
            }
        }
        return false;
    }

    private String pattern(int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int u = from; u <= to; u++) {
            sb.append(value[u] == 2 ? GURU : LAGU);
        }
        return sb.toString();
    }

    // a word must end with the gana: a space follows its last akshara (or its half-consonants), or the paada ends
    private boolean yatiOK(String rule, int u) {
        if (rule == null || rule.isBlank() || u == units.length - 1) {
            return true;
        }
        for (int i = units[u]; i < units[u + 1]; i++) {
            if (paada.get(i).getHasSucceedingSpace()) return true;
        }
        return false;
    }

    static boolean matchesNiyama(String rule, String gana) {
        if (rule == null || rule.isBlank()) {
            return true;
        }
        boolean anyPositive = false, positiveMatched = false;
        for (String alt : rule.split("\\|")) {
            alt = alt.strip();
            boolean neg = alt.startsWith("!");
            if (neg) alt = alt.substring(1).strip();
            if (alt.isEmpty()) continue;
            String[] parts = alt.split("\\s*\\+\\s*");
            for (String part : parts) {
                if (!GanaDict.containsKey(part) && !part.matches("[∪_]+|\\d+")) {
                    return true; // a note, not a rule
                }
            }
            boolean m = matchParts(parts, 0, gana);
            if (neg && m) return false;
            if (!neg) {
                anyPositive = true;
                positiveMatched |= m;
            }
        }
        return !anyPositive || positiveMatched;
    }

    private static boolean matchParts(String[] parts, int k, String gana) {
        if (k == parts.length) {
            return gana.isEmpty();
        }
        String part = parts[k];
        if (part.matches("\\d+")) {
            int need = Integer.parseInt(part), sum = 0;
            for (int i = 0; i < gana.length() && sum < need; i++) {
                sum += gana.charAt(i) == GURU ? 2 : 1;
                if (sum == need && matchParts(parts, k + 1, gana.substring(i + 1))) return true;
            }
            return need == 0 && matchParts(parts, k + 1, gana);
        }
        String p = GanaDict.getOrDefault(part, part);
        return gana.startsWith(p) && matchParts(parts, k + 1, gana.substring(p.length()));
    }

    /** Writes the matre each akshara was counted with and marks the gana ends, never the paada's last akshara. */
    private void apply(ArrayList<ArrayList<Akshara>> padya, ArrayList<int[][]> fits) {
        for (int p = 0; p < padya.size(); p++) {
            ArrayList<Akshara> Paada = padya.get(p);
            int[] u = fits.get(p)[0], v = fits.get(p)[1], ends = fits.get(p)[2];
            for (Akshara akshara : Paada) {
                akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(false);
            }
            for (int i = 0; i < u.length; i++) {
                Paada.get(u[i]).setMatre(v[i] == 2 ? GURU : LAGU);
            }
            for (int g = 0; g < ends.length - 1; g++) {
                int last = u[ends[g]];
                // the mark moves onto following half-consonants, which close this gana
                while (last + 1 < Paada.size() && Paada.get(last + 1).getIsArdhaVyanjana()) {
                    last++;
                }
                if (last < Paada.size() - 1) {
                    Paada.get(last).set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                }
            }
        }
    }
}
