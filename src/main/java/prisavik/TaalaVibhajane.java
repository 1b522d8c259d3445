/*
 * Sets lyric text against a taala: each non-blank input line becomes a paada, a list of Akshara
 * objects. Its aksharas, apart from skipped half consonants, are marked laghu (∪) or guru (_)
 * while the length of every word is recorded. addTaala hands the paadas and word lengths to
 * getPrastara, which asks Taala for the per-anga akshara counts, lets TaalaGurutisuvike pad
 * aksharas with avarga dots and mark where each anga ends, then renders each paada as a text line
 * between two banner lines. The Akshara objects are changed in place, so matre marking must finish
 * before the anga pass reads it, and that pass must finish before rendering, while the
 * ArdhaVyanjana and statusJump fields carry flags between methods.
 */
package prisavik;

import renbenex.Akshara;

import commons.Custom;

import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * Per-call taala settings live in fields, so an instance handles one addTaala call at a time;
 * MaxWidth is never reset and keeps the widest line seen by any call on the instance.
 */
public class TaalaVibhajane {

    /**
     * Set by LaguGuru when the next akshara in the same paada is a half consonant; addTaala reads
     * and clears it on the very next akshara. It is only set when a next akshara exists in the
     * paada, so it never crosses a paada boundary.
     */
    private boolean ArdhaVyanjana = false;
    private int MaxWidth = 0;
    private String _SaalinaOttuMatregalu = "";
    /**
     * Raised by updateGana when a guru runs one beat past its gana or a paada ends short of a
     * gana; addTaala shows a mismatch warning when it is set after getPrastara.
     */
    private boolean statusJump = false;
    /**
     * These four fields copy the addTaala arguments so getPrastara can pass the taala, jaathi and
     * akshara kaala to Taala without extra parameters.
     */
    private String _raaga;
    private String _taala;
    private String _jaathi;
    private int _AksharaKaala;

    public final String getOttuMatregalu() {
        return _SaalinaOttuMatregalu;
    }

    private String getSaalinaOttuMatregalu() {
        return _SaalinaOttuMatregalu;
    }

    /**
     * Appends rather than replaces: each value is followed by ';', so "4" then "6" leaves "4;6;".
     */
    private void setSaalinaOttuMatregalu(String value) {
        _SaalinaOttuMatregalu = _SaalinaOttuMatregalu + value + ";";
    }

    /**
     * Returns the rendered lines, or null after a dialog when the text has more than 36 lines.
     * Word lengths are joined with ';' inside a paada and each paada ends with '|'. For example,
     * paadas "ab cd" (a, b with trailing space, c, d) and "efg" give "2;2|3|", which getPrastara
     * splits back so each entry lines up with its paada.
     */
    public final ArrayList<String> addTaala(String SelectedText, String raaga, String taala, String jaathi, int AksharaKaala, String textArohana, String textAvarohana) {
        ArrayList<ArrayList<Akshara>> Padya = new ArrayList<>();
        int padalength = 0;
        int padaCount = 0;
        String strPadaCount = "";
        String strPadaEnding = "";
        String KaalaPadaCount = "";
        _raaga = raaga;
        _taala = taala;
        _jaathi = jaathi;
        _AksharaKaala = AksharaKaala;

        // Holds the first akshara of the following paada; it is looked up only at a paada's last
        // akshara and keeps its previous value between lookups.
        Akshara MundinaSaalinaAkshara = null;
        int aksharaKaala = 0;

        // Index of the current paada in Padya, advanced after each paada; LaguGuru receives j + 1.
        int j = 0;
        // Splits on \r\n, \r or \n, so "a\r\nb" gives "a", "b", and trailing empties are dropped.
        // The limit below counts blank lines too.
        String[] LineSplitText = SelectedText.split("\r\n|\r|\n", 0);
        // The caller gets null here and must check for it before using the result.
        if (LineSplitText.length > 36) {
            JOptionPane.showMessageDialog(null, "36 ಪಾದಗಳಿಗೆ ಸೀಮಿತವಾಗಿದೆ");
            return null;
        }
        // MaxWidth is updated before the blank check, so whitespace-only lines still widen it;
        // width is the raw line's char count.
        for (String element : LineSplitText) {
            if (element.length() > MaxWidth) {
                MaxWidth = element.length();
            }
            // Whitespace-only lines are dropped, so Padya indices follow non-blank lines only, not
            // the original line positions.
            if (Custom.IsNullOrEmpty(element.strip())) {
                continue;
            }
            ArrayList<Akshara> AksharaGuna = Akshara.get_ಪಾದಾಕ್ಷರ(element);
            Padya.add(AksharaGuna);
        }

        int padyaSize = Padya.size();
        for (ArrayList<Akshara> Paada : Padya) {
            padaCount = 0;
            padalength = 0;
            int paadaSize = Paada.size();
            // At the last akshara there is no next akshara, so LaguGuru decides its matre from the
            // akshara alone.
            for (int i = 0; i < paadaSize; i++) {
                Akshara MundinaAkshara;
                if (i < Paada.size() - 1) { // ಪಾದದ ಮಧ್ಯದಲ್ಲಿರುವ ಅಕ್ಷರಗಳಿಗೆ...
                    MundinaAkshara = Paada.get(i + 1);
                } else {// ಪಾದದ ಕೊನೆಯ ಅಕ್ಷರಕ್ಕೆ...
                    MundinaAkshara = null;
                    if (j < Padya.size() - 1) {
                        MundinaSaalinaAkshara = Padya.get(j + 1).get(0);
                    }
                }

                Akshara prastutaAkshara = Paada.get(i);
                // The previous akshara flagged this one as a following half consonant: it is not
                // counted in padalength and gets no LaguGuru call, so its matre is whatever it
                // already held.
                if (ArdhaVyanjana) {
                    ArdhaVyanjana = false;
                    // A skipped akshara that ends the word still closes the word's length.
                    if (prastutaAkshara.getHasSucceedingSpace() || i == paadaSize - 1) {
                        padaCount++;
                        // A ';' separates lengths within a paada; the final akshara adds none
                        // because the paada is closed with '|'.
                        strPadaEnding += String.valueOf(padalength) + (i < paadaSize - 1 ? ";" : "");
                        padalength = 0;
                    }
                } else {
                    // ಪದದ ಉದ್ದ (ಪಾದದ ಗೀಟುಗಳಿಗೆ)
                    padalength++;
                    if (prastutaAkshara.getHasSucceedingSpace()) { // ಪ್ರಸ್ತುತ ಅಕ್ಷರದ ನಂತರ ಗೀಟಿರುವುದಾದರೆ
                        padaCount++;
                        if (i < paadaSize - 1) {
                            strPadaEnding += String.valueOf(padalength) + ";";
                        } else {
                            strPadaEnding += String.valueOf(padalength);
                        }
                        padalength = 0;
                    } else if (i == paadaSize - 1) { // ಪ್ರಸ್ತುತ ಅಕ್ಷರ ಪಾದದ ಕೊನೆಯ ಅಕ್ಷರವಾಗಿದ್ದರೂ ಗೀಟಿಲ್ಲ
                        padaCount++;
                        strPadaEnding += String.valueOf(padalength);
                        padalength = 0;
                    }

                    // Only aksharas that are not skipped half consonants get a matre here;
                    // LaguGuru may set ArdhaVyanjana, which changes the next iteration.
                    LaguGuru(prastutaAkshara, MundinaAkshara, MundinaSaalinaAkshara, j + 1);
                }
            }
            // j runs from 0 to padyaSize - 1 in this loop, so every paada adds its word count and
            // its '|' terminator.
            if (j < padyaSize) {
                strPadaCount += String.valueOf(padaCount) + ";";
                strPadaEnding += "|";
            }

            j++;
        }

        // Matre marks and word lengths are complete for all paadas at this point, which
        // getPrastara relies on.
        ArrayList<String> Prasthara = getPrastara(Padya, strPadaEnding);

        // The warning does not stop the rendered lines from being returned.
        if (statusJump) {
            JOptionPane.showMessageDialog(null, "ಆಯ್ಕೆ ಮಾಡಿದ ತಾಳವು ಸಾಹಿತ್ಯದ ಜೊತೆ ಹೊಂದುತ್ತಿಲ್ಲ.");
        }
        return Prasthara;
    }

    /**
     * Builds the output list: opening banner, a blank line, one line per paada with its aksharas,
     * avarga dots and anga marks, then the closing banner, each ending in \r\n.
     */
    private ArrayList<String> getPrastara(ArrayList<ArrayList<Akshara>> Padya, String strPadaEnding) {
        int aksharaKaalaCount = 0;
        Taala hadinaTaala;
        ArrayList<String> Prasthara = new ArrayList<>();

        String taalaGalu = "===============ತಾಳ========================\r\n";
        Prasthara.add(taalaGalu);

        hadinaTaala = new Taala();
        var angasymbols = hadinaTaala.getAngagalu(_taala);
        // talagalu holds one akshara count per anga for the chosen taala, jaathi and akshara
        // kaala; TaalaGurutisuvike consumes it per paada.
        var talagalu = hadinaTaala.getAksharaCount(_taala, _jaathi, _AksharaKaala);
        var ottuTalagalu = getTaalaksharaCount(talagalu);
        String taalaVivara = String.format("ತಾಳ = %s, ಜಾತಿ = %s, ಅಂಗಗಳು= %s\r\n", _taala, _jaathi, angasymbols);
        if (_taala.equals("ತ್ರಿಪುಟತಾಳ") && _jaathi.equals("ಚತುರಶ್ರಜಾತಿ(೪)")) {
            taalaVivara = "ತಾಳ = ಆದಿತಾಳ";
        }

        Prasthara.add("\r\n");
        String[] padaEndingInPaada;
        int countPada = 0;
        // String.split drops trailing empty strings, so "2;2|3|" gives ["2;2", "3"]: one entry per
        // paada in Padya order, since addTaala built both in the same loop.
        padaEndingInPaada = strPadaEnding.split("\\|");
        for (ArrayList<Akshara> Paada : Padya) {
            // This pass changes avarga counts and anga-end flags on the Akshara objects, which the
            // rendering loop below reads, so it must finish first.
            TaalaGurutisuvike(talagalu, Paada, padaEndingInPaada[countPada]);
            countPada++;
        }
        boolean statusEreduGere = true;
        for (ArrayList<Akshara> Paada : Padya) {
            String ellaMatregalu = "";
            if (statusEreduGere) {
                ellaMatregalu = "॥";
                statusEreduGere = false;
            }
            String Saalu = "";
            int aksharaCount = 0;

            // Each akshara's text is appended, then any avarga dots, then an anga mark if the
            // akshara closes an anga.
            for (Akshara akshara : Paada) {
                aksharaKaalaCount += akshara.getKaala();
                aksharaCount++;
                Saalu += akshara.getSamyuktakshara();

                String Maatre = akshara.getMatre() + " ";
                ellaMatregalu += Maatre;

                // Saalu is trimmed of trailing ' ' before the dots so they follow the akshara
                // directly, and a space is put back when the word ends here; an akshara with
                // avargaCount 2 at a word end renders as the akshara, "..", then a space.
                if (akshara.getHasAvarga()) {
                    Saalu = Custom.trimEnd(Saalu, ' ');
                    for (int i = 0; i < akshara.getAvargaCount(); i++) {
                        Saalu += ".";
                    }
                    if (akshara.getHasSucceedingSpace()) {
                        Saalu += " ";
                    }
                }
                // The flag comes from TaalaGurutisuvike or setNiluGeetu, so the '।' follows the
                // akshara that closes an anga.
                if (akshara.get_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ()) {
                    Saalu += "।";
                    ellaMatregalu += "।";
                }
            }
            Prasthara.add(Saalu + "\r\n");
        }

        Prasthara.add("==============ತಾಳ ಮುಕ್ತಾಯ===================\r\n");

        return Prasthara;
    }

    /**
     * Walks one paada, filling the beats of the current anga (sum against talagalu[anga]) word by
     * word using the lengths in strPadaEnding. When a word would end before its anga is full,
     * extra beats are given to an akshara as avarga dots. When an anga fills, setNiluGeetu marks
     * its end and the next anga starts, wrapping to the first after the last. A half consonant
     * raises both sum and the anga target by one, so it takes no beat of its own.
     */
    private void TaalaGurutisuvike(int[] talagalu, ArrayList<Akshara> Paada, String strPadaEnding) {
        int sum = 0;
        int anga = 0;
        int AngadaAksharaSankye = 0;
        int ottuMatregalu = getPaadaMatreKaala(Paada);
        int uLidaMaatregalu = ottuMatregalu;
        int PaadadaAksharagalu = Paada.size();
        int uLidaAksharagalu = PaadadaAksharagalu;
        int PadadaULidaAksharagalu = 0;
        int taalaksharaCount = getTaalaksharaCount(talagalu);
        boolean boolAvarga = false;
        boolean boolSetAvarga = false;
        sum = 0;
        anga = 0;
        int AksharaCount = 0;
        AngadaAksharaSankye = talagalu[anga];
        int ArdhaVyanjanaAksharagalu = 0;
        int ottuAngagalu = talagalu.length;

        // padaLengths are this paada's word lengths in order; padadaUddha is the current word's
        // length and mundinaPadadaUdda the next word's, 0 when there is none.
        var padaLengths = strPadaEnding.split(";");
        int ottuPada = padaLengths.length;
        int countPada = 0;
        int padadaUddha = Integer.parseInt(padaLengths[countPada]);
        int mundinaPadadaUdda = 0;
        if (countPada < padaLengths.length - 1) {
            mundinaPadadaUdda = Integer.parseInt(padaLengths[countPada + 1]);
        } else {
            mundinaPadadaUdda = 0;
        }
        // Counts aksharas of the current word after the one being handled; it is decremented at
        // the top of each iteration, so it is 0 on a word's last akshara.
        PadadaULidaAksharagalu = padadaUddha;

        int start = 0;
        // start..end is the current word's inclusive index range in Paada.
        int end = getPadadaKone(Paada, start);
        int padadaKaala = getPadadaKaala(Paada, start, end);
        // With laghu worth 1 and guru 2, kaala minus length is the number of gurus when every
        // akshara of the word is counted in its length, e.g. ∪_∪ gives 4 - 3 = 1.
        int GuruCount = padadaKaala - padadaUddha;
        // Beats of the anga beyond one per akshara of the word; when the word is longer than the
        // anga the whole taala's count is used instead, e.g. angas {4,2,2} and a 5-akshara word
        // give 8 - 5 = 3.
        int kadimeIruvaAksharagalu = (AngadaAksharaSankye - padadaUddha);
        if (kadimeIruvaAksharagalu < 0) {
            kadimeIruvaAksharagalu = taalaksharaCount - padadaUddha;
        }

        int aalaapaCount = 0;
        int avargaCount = 0;
        int padadaAksharaCount = 0;

        for (int i = 0; i < Paada.size(); i++) {
            Akshara akshara = Paada.get(i);
            AksharaCount++;
            padadaAksharaCount++;
            PadadaULidaAksharagalu--;

            // A half consonant adds one to both sum and the anga target, leaving the comparison
            // below unchanged, and it is removed from the remaining aksharas.
            if (akshara.getIsArdhaVyanjana()) {
                ArdhaVyanjanaAksharagalu++;
                sum++;
                uLidaAksharagalu--;
            }
            // Word ends at this akshara with beats left in the anga: the gap to the anga end,
            // after one beat for this akshara, becomes dots on it. E.g. anga 4, sum 0, a
            // one-akshara laghu word: aalaapaCount = 4 - (0 + 0 + 1) = 3, sum 3, then one more
            // beat for the akshara gives 4 and the anga closes.
            if (sum < (AngadaAksharaSankye + ArdhaVyanjanaAksharagalu)
                    && akshara.getHasSucceedingSpace()) {

                aalaapaCount = AngadaAksharaSankye - (PadadaULidaAksharagalu + sum + 1);
                // A guru already fills one of those beats, so one dot fewer is added.
                if (akshara.getMatre() == '_') {
                    aalaapaCount--;
                }
                if (aalaapaCount > 0) {
                    if (akshara.getHasAvarga()) {
                        // Existing dots are kept and the new ones added on top.
                        avargaCount = akshara.getAvargaCount();
                        akshara.setAvargaCount(avargaCount + aalaapaCount);
                        kadimeIruvaAksharagalu -= aalaapaCount;
                        sum += aalaapaCount;
                    } else {
                        akshara.setHasAvarga(true);
                        akshara.setAvargaCount(aalaapaCount);
                        sum += aalaapaCount;
                    }
                    // On the word's last akshara the akshara's own beat is counted after its dots.
                    if (aalaapaCount > 0 && PadadaULidaAksharagalu == 0) {
                        sum++;
                    }
                } else {
                    // No room for dots: two beats are taken when exactly one spare beat remains,
                    // otherwise one.
                    if (kadimeIruvaAksharagalu == 1) {
                        sum += 2;
                    } else {
                        sum++;
                    }
                }
            } else if (sum < (AngadaAksharaSankye + ArdhaVyanjanaAksharagalu)
                    && !akshara.getHasSucceedingSpace()
                    && akshara.getMatre() == '_') {
                // Guru inside a word with beats left in the anga. With one guru left in the word:
                // if the anga lacks exactly one beat it takes one; if spare beats remain, the guru
                // either takes two beats or gets dots and takes aalaapaCount + 1 beats.
                if (GuruCount == 1) {
                    if ((AngadaAksharaSankye + ArdhaVyanjanaAksharagalu) == sum + 1) {
                        sum++;
                        kadimeIruvaAksharagalu--;
                    } else if (kadimeIruvaAksharagalu != 0) {
                        aalaapaCount = (AngadaAksharaSankye - (PadadaULidaAksharagalu + sum + 1));

                        // A zero gap with at least as many spare beats as remaining aksharas still
                        // gives the guru one extra beat; a negative gap falls back to the anga
                        // size minus the guru count.
                        if (aalaapaCount == 0 && kadimeIruvaAksharagalu >= PadadaULidaAksharagalu) {
                            aalaapaCount = 1;
                        } else if (aalaapaCount < 0) {
                            aalaapaCount = (AngadaAksharaSankye - GuruCount);
                        }

                        if (aalaapaCount == 1) {
                            sum += 2;
                            kadimeIruvaAksharagalu--;
                        } else {
                            // One of the aalaapaCount beats is the guru's own second beat, hence
                            // the - 1 on dots.
                            if (akshara.getHasAvarga()) {
                                avargaCount = akshara.getAvargaCount();
                                akshara.setAvargaCount(avargaCount + aalaapaCount - 1);
                            } else {
                                if (aalaapaCount > 0) {
                                    akshara.setAvargaCount(aalaapaCount - 1);
                                } else {
                                    akshara.setAvargaCount(aalaapaCount);
                                }
                                akshara.setHasAvarga(true);
                            }

                            sum += aalaapaCount + 1;
                            kadimeIruvaAksharagalu -= aalaapaCount;
                        }
                    } else if (kadimeIruvaAksharagalu == 0) {
                        // No spare beats: the guru takes two beats only if the next word is longer
                        // than the next anga and the current word fits in this anga; otherwise
                        // one.
                        int MundinaAngadaAhsharaSankye = 0;
                        if (anga < (talagalu.length - 1)) {
                            MundinaAngadaAhsharaSankye = talagalu[anga + 1];
                        } else {
                            MundinaAngadaAhsharaSankye = 0;
                        }
                        if (mundinaPadadaUdda > MundinaAngadaAhsharaSankye
                                && AngadaAksharaSankye >= padadaUddha
                                && akshara.getMatre() == '_') {
                            sum += 2;
                            kadimeIruvaAksharagalu--;
                        } else {
                            sum++;
                        }
                    }
                } else if (PadadaULidaAksharagalu < (AngadaAksharaSankye - sum)) {
                    // Fewer aksharas remain in the word than beats left in the anga: if exactly
                    // one beat would remain after them the guru takes one, otherwise two, using a
                    // spare beat.
                    if (AngadaAksharaSankye - sum == PadadaULidaAksharagalu + 1) {
                        sum++;
                    } else {
                        sum += 2;
                        kadimeIruvaAksharagalu--;
                    }

                } else {
                    // The rest of the word exceeds the beats left in this anga; the next anga's
                    // size, 0 after the last anga, decides whether the word can finish across the
                    // boundary.
                    int MundinaAngadaAhsharaSankye = 0;
                    if (anga < (talagalu.length - 1)) {
                        MundinaAngadaAhsharaSankye = talagalu[anga + 1];
                    } else {
                        MundinaAngadaAhsharaSankye = 0;
                    }
                    if (PadadaULidaAksharagalu <= (AngadaAksharaSankye + MundinaAngadaAhsharaSankye) - sum) {
                        // One beat left: a long vowel, anuswara or visarga takes it; for any other
                        // akshara aalaapaCount works out to 0 here, so neither dots nor beats are
                        // added.
                        if (sum == AngadaAksharaSankye - 1) {
                            if (akshara.getIsDheergaSwara()
                                    || akshara.getIsAnuswara()
                                    || akshara.getIsVisarga()) {
                                sum++;
                            } else {
                                aalaapaCount = (AngadaAksharaSankye - (sum + 1));
                                if (aalaapaCount > 0) {
                                    avargaCount = akshara.getAvargaCount();
                                    akshara.setAvargaCount(avargaCount + aalaapaCount);
                                    akshara.setHasAvarga(true);
                                    sum++;
                                }
                            }
                        } else if (sum == AngadaAksharaSankye - 2) {
                            // Two beats left: when spare beats cover the gurus still in the word
                            // the guru fills both, a short one also getting one dot; otherwise it
                            // takes one.
                            if (kadimeIruvaAksharagalu >= GuruCount) {
                                if (akshara.getIsDheergaSwara()
                                        || akshara.getIsAnuswara()
                                        || akshara.getIsVisarga()) {
                                    sum += 2;
                                    kadimeIruvaAksharagalu--;
                                } else {
                                    aalaapaCount = (AngadaAksharaSankye - (sum + 1));
                                    if (aalaapaCount > 0) {
                                        avargaCount = akshara.getAvargaCount();
                                        akshara.setAvargaCount(avargaCount + aalaapaCount);
                                        akshara.setHasAvarga(true);
                                        sum += 2;
                                        kadimeIruvaAksharagalu--;
                                    }
                                }
                            } else {
                                sum++;
                            }
                        } else {
                            // When the rest of the word fits in the next anga, this guru gets dots
                            // to fill this anga and takes aalaapaCount + 2 beats, e.g. anga 8, sum
                            // 2 gives aalaapaCount 4, avarga 3 and sum 8.
                            if (PadadaULidaAksharagalu < MundinaAngadaAhsharaSankye) {
                                aalaapaCount = AngadaAksharaSankye - sum - 2;
                                if (akshara.getHasAvarga()) {
                                    avargaCount = akshara.getAvargaCount();
                                    akshara.setAvargaCount(avargaCount + aalaapaCount - 1);
                                } else {
                                    akshara.setHasAvarga(true);
                                    akshara.setAvargaCount(aalaapaCount - 1);
                                }
                                sum += aalaapaCount + 2;
                                kadimeIruvaAksharagalu -= (aalaapaCount + 2);
                            }
                        }
                    } else {
                        sum++;
                    }
                }
            } else {
                // Laghu inside a word, or any akshara once the anga is full. On the paada's last
                // akshara the remaining anga beats become dots and it is marked as ending a gana
                // and an avartha, e.g. anga 4, sum 1: aalaapaCount = 4 - (0 + 1 + 1) = 2, sum 4.
                if (AksharaCount == Paada.size()) {
                    if (sum < AngadaAksharaSankye) {
                        aalaapaCount = AngadaAksharaSankye - (PadadaULidaAksharagalu + sum + 1);
                        if (aalaapaCount > 0) {
                            avargaCount = akshara.getAvargaCount();
                            akshara.setAvargaCount(avargaCount + aalaapaCount);
                            akshara.setHasAvarga(true);
                            sum += aalaapaCount + 1;
                        } else {
                            sum++;
                        }
                    }
                    akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                    akshara.setAvartha(true);
                } else {
                    sum++;
                }
            }

            // GuruCount then counts the gurus still ahead in the current word.
            if (akshara.getMatre() == '_') {
                GuruCount--;
            }
            // ಅಂಗ ಪೂರ್ಣವಾದರೆ ಮುಂದಿನ ಅಂಗಕ್ಕೆ ಸಾಗು
            if (sum == (AngadaAksharaSankye + ArdhaVyanjanaAksharagalu)) {
                // Marks the akshara, or a following half consonant, that closes the anga.
                setNiluGeetu(Paada, i, AksharaCount);

                anga++;
                sum = 0;
                if (anga < ottuAngagalu) {
                    AngadaAksharaSankye = talagalu[anga];
                } else {
                    // Past the last anga the cycle restarts at the first, so a long paada spans
                    // several avartanas.
                    anga = 0;
                    AngadaAksharaSankye = talagalu[anga];
                }
                // Half-consonant credit belongs to the finished anga only.
                ArdhaVyanjanaAksharagalu = 0;

                if (akshara.getHasSucceedingSpace()) {
                    // The word also ended here: load the next word and recompute its range, kaala,
                    // guru count and spare beats against the new anga.
                    countPada++;
                    if (countPada < padaLengths.length) {
                        padadaUddha = Integer.parseInt(padaLengths[countPada]);
                        PadadaULidaAksharagalu = padadaUddha;
                        if (countPada < padaLengths.length - 1) {
                            mundinaPadadaUdda = Integer.parseInt(padaLengths[countPada + 1]);
                        } else {
                            mundinaPadadaUdda = 0;
                        }
                        if (i < Paada.size()) {
                            start = end + 1;
                            end = getPadadaKone(Paada, start);
                            padadaKaala = getPadadaKaala(Paada, start, end);
                            GuruCount = padadaKaala - padadaUddha;
                            kadimeIruvaAksharagalu = (AngadaAksharaSankye - padadaUddha);
                            if (kadimeIruvaAksharagalu < 0) {
                                kadimeIruvaAksharagalu = taalaksharaCount - padadaUddha;
                            }
                            // For the paada's last word the spare beats cover all angas from the
                            // current one to the last, e.g. remaining angas {2,2} and a 3-akshara
                            // word give 1.
                            if (end + 1 == Paada.size() && anga < ottuAngagalu) {
                                int ulidaAngagalaUdda = 0;
                                for (int k = anga; k < ottuAngagalu; k++) {
                                    ulidaAngagalaUdda += talagalu[k];
                                }
                                kadimeIruvaAksharagalu = ulidaAngagalaUdda - padadaUddha;
                            }
                        }
                    }
                }
            } else if (akshara.getHasSucceedingSpace()) {
                // Word ended inside an anga: the next word's length, range, kaala, guru count and
                // spare beats are loaded while the current anga and its sum carry on.
                countPada++;
                if (countPada < padaLengths.length) {
                    padadaUddha = Integer.parseInt(padaLengths[countPada]);
                    PadadaULidaAksharagalu = padadaUddha;
                    if (i < Paada.size()) {
                        start = end + 1;
                        end = getPadadaKone(Paada, start);
                        padadaKaala = getPadadaKaala(Paada, start, end);
                        GuruCount = padadaKaala - padadaUddha;
                        kadimeIruvaAksharagalu = (AngadaAksharaSankye - padadaUddha);
                        if (kadimeIruvaAksharagalu < 0) {
                            kadimeIruvaAksharagalu = taalaksharaCount - padadaUddha;
                        }
                    }
                }
            }
            uLidaAksharagalu--;
            uLidaMaatregalu -= getMatreKaala(akshara);
        }
    }

    /**
     * Inclusive Paada index of the last akshara of the word starting at start: the first akshara
     * with a succeeding space, or the last akshara of the paada.
     */
    private int getPadadaKone(ArrayList<Akshara> Paada, int start) {
        // E.g. a, b with trailing space, c, d: start 0 gives 1, start 2 gives 3.
        int end = start;
        while (end < Paada.size() - 1 && !Paada.get(end).getHasSucceedingSpace()) {
            end++;
        }
        return end;
    }

    /**
     * Total akshara count of one avartana, e.g. {4, 2, 2} gives 8; an empty array gives 0.
     */
    private int getTaalaksharaCount(int[] talagalu) {
        int taalaksharaCount = 0;
        for (int element : talagalu) {
            taalaksharaCount += element;
        }
        return taalaksharaCount;
    }

    /**
     * Starts from laghu and makes the akshara guru when it has a long vowel, anuswara, visarga or
     * avarga, or when the next akshara carries an ottakshara or is a half consonant. Only the
     * first char of the chosen string is stored. A null MundinaAkshara, as at a paada's end,
     * leaves only the akshara's own properties to decide.
     */
    private void LaguGuru(Akshara prastutaAkshara, Akshara MundinaAkshara, Akshara MundinaSaalinaAkshara, int paada) {
        String LAGU = "∪";
        String GURU = "_";
        String Matre = LAGU;

        if (prastutaAkshara.getIsDheergaSwara()) {
            Matre = GURU;
        }

        if (MundinaAkshara != null && MundinaAkshara.getHasOttakshara()) {
            Matre = GURU;
        }
        if (prastutaAkshara.getIsAnuswara()) {
            Matre = GURU;
        }
        if (prastutaAkshara.getIsVisarga()) {
            Matre = GURU;
        }
        if (prastutaAkshara.getHasAvarga()) {
            Matre = GURU;
        }

        if (MundinaAkshara != null && MundinaAkshara.getIsArdhaVyanjana()) {
            Matre = GURU;
            // Tells addTaala to skip that half consonant on its next step.
            ArdhaVyanjana = true;
        }

        prastutaAkshara.setMatre(Matre.charAt(0));
    }

    /**
     * Inclusive range; a matre other than ∪ or _ adds 0, e.g. ∪, _, ∪ gives 4.
     */
    private int getPadadaKaala(ArrayList<Akshara> Paada, int start, int end) {
        char Matre;
        int maatraKaala = 0;
        for (int i = start; i <= end; i++) {
            Akshara akshara = Paada.get(i);
            Matre = akshara.getMatre();
            if (Matre == '∪') {
                maatraKaala += 1;
            } else if (Matre == '_') {
                maatraKaala += 2;
            }
        }
        return maatraKaala;
    }

    /**
     * Same weights as getPadadaKaala, summed over the whole paada.
     */
    private int getPaadaMatreKaala(ArrayList<Akshara> Paada) {
        char Matre;
        int maatraKaala = 0;
        for (Akshara akshara : Paada) {
            Matre = akshara.getMatre();
            if (Matre == '∪') {
                maatraKaala += 1;
            } else if (Matre == '_') {
                maatraKaala += 2;
            }
        }
        return maatraKaala;
    }

    /**
     * 1 for ∪, 2 for _, 0 otherwise.
     */
    private int getMatreKaala(Akshara akshara) {
        char Matre;
        int maatraKaala = 0;
        Matre = akshara.getMatre();
        if (Matre == '∪') {
            maatraKaala = 1;
        } else if (Matre == '_') {
            maatraKaala = 2;
        }
        return maatraKaala;
    }

    /**
     * i is the akshara closing an anga and AksharaCount is i + 1, so the check holds when a next
     * akshara exists. A half consonant after it takes the anga-end mark so the '।' is printed
     * after that consonant; nothing is marked here for the paada's last akshara.
     */
    private void setNiluGeetu(ArrayList<Akshara> Paada, int i, int AksharaCount) {
        Akshara akshara = Paada.get(i);
        if (AksharaCount < Paada.size()) {
            Akshara mundinaakshara = Paada.get(i + 1);   // ಮುಂದಿನ ಅಕ್ಷರ
            if (mundinaakshara.getIsArdhaVyanjana()) {   // ಅರ್ಧ ವ್ಯಂಜನವಾಗಿದ್ದರೆ
                mundinaakshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);  // ಮುಂದಿನ ಅಕ್ಷರವು ಗಣದ ಕೊನೆಯಕ್ಷರ
            } else {
                akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                akshara.setAvartha(true);
            }
        }
    }

    /**
     * Per paada, walks matre beats against gana sizes from taalaMatreSwarropa, cycling through
     * them, and turns some gurus to laghu so beats fit; each akshara that fills a gana gets the
     * gana-end flag. A guru one beat past its gana, or a paada ending with an unfilled gana other
     * than one beat short, raises statusJump.
     */
    private void updateGana(int[] taalaMatreSwarropa, ArrayList<ArrayList<Akshara>> Padya, int taalaksharaCount) {
        int sum = 0;
        int PaadaCount = 0;
        int GanaSankye = 0;
        int BekadaAksharagalu = 0;
        int taalaCount = 1;
        int guruCount = 0;
        int taalaCount_Akshara = 1;
        boolean modifyGuru = false;
        Akshara mundinaAkshara = null;
        for (ArrayList<Akshara> Paada : Padya) {

            int ulidaAksharagalu = Paada.size();
            // Ceiling division: avartanas needed if each akshara took one beat, e.g. 10 aksharas
            // and 8 per taala give 2.
            int reminder = ulidaAksharagalu % taalaksharaCount;
            taalaCount = ulidaAksharagalu / taalaksharaCount;
            if (reminder != 0) {
                taalaCount++;
            }

            // Beats in those avartanas not yet given to a gana; lowered as each gana starts.
            int ulidaGanadaAkshara = taalaksharaCount * taalaCount;
            sum = 0;
            for (short i = 0; i < Paada.size(); i++) {
                Akshara akshara = Paada.get(i);
                // sum here is the paada's total kaala before the gana walk reuses it.
                sum += akshara.getKaala();
                if (akshara.getMatre() == '_') {
                    guruCount++;
                }
            }

            reminder = sum % taalaksharaCount;
            taalaCount_Akshara = sum / taalaksharaCount;
            modifyGuru = false;
            // Gurus may be demoted only when the kaala is not a whole number of avartanas, at
            // least one is full, and kaala avartanas do not exceed akshara ones; e.g. kaala 18, 8
            // per taala, taalaCount 3 gives remainder 2 and 2 ≤ 3.
            if (reminder != 0 && taalaCount_Akshara != 0 && taalaCount_Akshara <= taalaCount) {
                modifyGuru = true;
            }

            int ulidaAkshara = sum;
            sum = 0;
            GanaSankye = 0;
            // Beats still needed to fill taalaCount avartanas; each akshara lowers it by its beats
            // and each demotion gives one back.
            int TaalakkeBekadaAksharagalu = taalaksharaCount * taalaCount;
            int AksharaCount = 0;
            BekadaAksharagalu = taalaMatreSwarropa[GanaSankye];
            ulidaGanadaAkshara -= BekadaAksharagalu;
            Akshara hindinAkshara = null;

            for (short i = 0; i < Paada.size(); i++) {
                int GanaMadaluBekadaAkshara = BekadaAksharagalu;
                AksharaCount++;
                ulidaAksharagalu--;
                Akshara akshara = Paada.get(i);
                if (i < Paada.size() - 1) {
                    mundinaAkshara = Paada.get(i + 1);
                } else {
                    mundinaAkshara = null;
                }

                char Maatre = akshara.getMatre();

                if (Maatre == '∪') {
                    sum++;
                    ulidaAkshara--;
                    TaalakkeBekadaAksharagalu--;
                } else if (Maatre == '_') {
                    sum += 2;
                    ulidaAkshara -= 2;
                    TaalakkeBekadaAksharagalu -= 2;
                    // Beats left in the gana after this guru, floored at 0; used as an offset to
                    // look ahead for a word end that would meet the gana end.
                    GanaMadaluBekadaAkshara = BekadaAksharagalu - sum;
                    if (GanaMadaluBekadaAkshara < 0) {
                        GanaMadaluBekadaAkshara = 0;
                    }

                    // Remaining aksharas exactly equal the beats still needed, so each can take
                    // only one beat; this guru becomes laghu unless the remaining kaala already
                    // matches.
                    if (modifyGuru && ulidaAksharagalu == TaalakkeBekadaAksharagalu) {
                        if (ulidaAkshara != TaalakkeBekadaAksharagalu
                                && (i + GanaMadaluBekadaAkshara + 2 >= Paada.size()
                                || !Paada.get(i + GanaMadaluBekadaAkshara).getHasSucceedingSpace())) {
                            if (i + GanaMadaluBekadaAkshara + 2 < Paada.size() && Paada.get(i + GanaMadaluBekadaAkshara + 1).getHasSucceedingSpace()) {
                                sum--;
                                TaalakkeBekadaAksharagalu++;
                                akshara.setMatre('∪');
                            } else {
                                sum--;
                                TaalakkeBekadaAksharagalu++;
                                akshara.setMatre('∪');
                            }
                        }
                    } else if (modifyGuru && ulidaAkshara > TaalakkeBekadaAksharagalu) {
                        // Kaala exceeds the beats needed by ulidaAkshara -
                        // TaalakkeBekadaAksharagalu; with more gurus than that excess, demotion
                        // depends on the word end and the next akshara, and with exactly as many,
                        // each guru becomes laghu.
                        if (guruCount > ulidaAkshara - TaalakkeBekadaAksharagalu) {
                            if (i + GanaMadaluBekadaAkshara + 2 >= Paada.size()
                                    || !Paada.get(i + GanaMadaluBekadaAkshara).getHasSucceedingSpace()
                                    || sum != BekadaAksharagalu) {
                                if (sum != 2) {
                                    if (!(mundinaAkshara.getIsAnuswara() || mundinaAkshara.getIsVisarga()
                                            || mundinaAkshara.getIsDheergaSwara())) {
                                        if (!mundinaAkshara.getHasSucceedingSpace() || (sum + 1) != BekadaAksharagalu) {
                                            sum--;
                                            TaalakkeBekadaAksharagalu++;
                                            akshara.setMatre('∪');
                                        }
                                    } else {
                                        sum--;
                                        TaalakkeBekadaAksharagalu++;
                                        akshara.setMatre('∪');
                                    }
                                } else if (BekadaAksharagalu == 2 && mundinaAkshara.getHasOttakshara()
                                        && !(akshara.getIsAnuswara() || akshara.getIsVisarga()
                                        || akshara.getIsDheergaSwara() || mundinaAkshara.getIsDheergaSwara())) {
                                    sum--;
                                    TaalakkeBekadaAksharagalu++;
                                    akshara.setMatre('∪');
                                }
                            }
                        } else if (guruCount == ulidaAkshara - TaalakkeBekadaAksharagalu) {
                            sum--;
                            TaalakkeBekadaAksharagalu++;
                            akshara.setMatre('∪');
                        }
                    } else if (!modifyGuru && ulidaAksharagalu == TaalakkeBekadaAksharagalu && ulidaGanadaAkshara > 0) {
                        if (i + GanaMadaluBekadaAkshara + 2 < Paada.size() && Paada.get(i + GanaMadaluBekadaAkshara + 1).getHasSucceedingSpace()) {
                            sum--;
                            TaalakkeBekadaAksharagalu++;
                            akshara.setMatre('∪');
                        }
                    } else if (ulidaAkshara == TaalakkeBekadaAksharagalu && ulidaGanadaAkshara > 0 && i + GanaMadaluBekadaAkshara + 2 < Paada.size() && Paada.get(i + GanaMadaluBekadaAkshara + 1).getHasSucceedingSpace()) {
                        sum--;
                        TaalakkeBekadaAksharagalu++;
                        akshara.setMatre('∪');
                    }

                    // Counted down once per guru, so it holds this paada's gurus not yet reached.
                    guruCount--;
                    // A guru that overshoots the gana by one beat straddles its end.
                    if (sum == BekadaAksharagalu + 1) {
                        statusJump = true;
                    }
                }
                // The previous akshara becomes a guru ending the gana, with avarga unless already
                // long, and the current guru's two beats start the next gana. The flag is then
                // cleared, so it outlasts the loop only when raised on a paada's first akshara or
                // at its end.
                if (statusJump && hindinAkshara != null) {
                    if (AksharaCount < Paada.size()) {
                        hindinAkshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);

                        hindinAkshara.setMatre('_');
                        if (!(hindinAkshara.getIsAnuswara() || hindinAkshara.getIsVisarga() 
                                || hindinAkshara.getIsDheergaSwara())) {
                            hindinAkshara.setHasAvarga(true);
                        }
                    }
                    GanaSankye++;
                    sum = 2;
                    if (GanaSankye >= taalaMatreSwarropa.length) {
                        GanaSankye = 0;
                    }
                    BekadaAksharagalu = taalaMatreSwarropa[GanaSankye];
                    ulidaGanadaAkshara -= BekadaAksharagalu;

                    // If the rest of the kaala equals the beats needed and is one less than the
                    // new gana, this akshara becomes laghu.
                    if (ulidaAkshara == TaalakkeBekadaAksharagalu
                            && ulidaAkshara + 1 == BekadaAksharagalu
                            && ulidaAkshara > 0) {
                        sum--;
                        TaalakkeBekadaAksharagalu++;
                        akshara.setMatre('∪');
                    }
                    statusJump = false;
                }

                // An exactly filled gana gets its end mark and the next gana, wrapping to the
                // first, becomes the target.
                if (sum == BekadaAksharagalu) {
                    akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                    GanaSankye++;
                    sum = 0;
                    if (GanaSankye >= taalaMatreSwarropa.length) {
                        GanaSankye = 0;
                    }
                    BekadaAksharagalu = taalaMatreSwarropa[GanaSankye];
                    ulidaGanadaAkshara -= BekadaAksharagalu;
                }
                if (AksharaCount == Paada.size()) {
                    if (sum != BekadaAksharagalu) {
                        // One beat short at paada end: the last akshara is stretched to a guru
                        // with avarga unless already long, and the gana cycle restarts; any other
                        // shortfall raises statusJump.
                        if (sum == BekadaAksharagalu - 1) {
                            akshara.set_ದ್ವೆಯ_ಸ್ಥಿತಿ_ಗಣದಕೊನೆಯಕ್ಷರ(true);
                            if (!(akshara.getIsAnuswara() || akshara.getIsVisarga() 
                                    || akshara.getIsDheergaSwara())) {
                                akshara.setHasAvarga(true);
                            }
                            akshara.setMatre('_');
                            sum = 0;
                            GanaSankye = 0;
                            BekadaAksharagalu = taalaMatreSwarropa[GanaSankye];
                            ulidaGanadaAkshara -= BekadaAksharagalu;
                        } else if (sum != 0) {
                            statusJump = true;
                        }
                    }
                }
                hindinAkshara = akshara;
            }
            PaadaCount++;
        }
    }
}
