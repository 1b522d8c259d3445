/*
 * Respells a sequence of written notes using the spellings listed in two scale texts, taking each
 * note from the arohana text where pitch rises at that note and from the avarohana text where it
 * falls. ConvertSequence reduces every input note to a bare token through recreateNotes and
 * breakString. replaceSwara then ranks each token with the getSwaraID table, compares it with its
 * neighbours and swaps it for the matching entry of one of the two maps that getMapping builds.
 * Parivartane joins the result with single spaces.
 */
package prisavik;

import java.util.HashMap;
import java.util.Map;

public class SwararohanaAvarohana {

    public String Parivartane(String[] notes, String txtArohana, String txtAvarohana) {
        String[] modifiedNotes = ConvertSequence(notes, txtArohana, txtAvarohana);
        return String.join(" ", modifiedNotes);
    }

    public String[] ConvertSequence(String[] notes, String txtArohana, String txtAvarohana) {
        String modifiedNotesStr = "";
        String[] arrayArohana = txtArohana.split(" ");
        String[] arrayAvarohana = txtAvarohana.split(" ");
        String[] tempNotes;
        modifiedNotesStr = recreateNotes(notes);
        // Each reduced note starts with a space, so the joined string does too; strip removes it
        // so that split yields no leading empty token.
        tempNotes = modifiedNotesStr.strip().split(" ");
        // With both scale texts empty there is nothing to respell, so the tokens return before any
        // pitch lookup.
        if (txtArohana.equals("") && txtAvarohana.equals(""))
            return tempNotes;
        
        return replaceSwara(tempNotes, arrayArohana, arrayAvarohana);
    }

    /**
     * Direction per note comes from the next note when it is higher or lower, otherwise from the
     * previous note, otherwise from the last direction taken. Example with IDs 8, 10, 9, -1, 9: 8
     * rises to 10 (arohana), and 10 falls to 9 (avarohana). The first 9 is followed by a
     * separator, so it is compared with the previous 10 and falls. The -1 is left as is. The last
     * 9 equals the previous 9 and keeps the falling direction set at 10.
     */
    private String[] replaceSwara(String[] modifiedNotes, String[] arrayArohana, String[] arrayAvarohana) {
        String swara = "", mundinaSwara = "";
        // hindinaSwaraID is the ID of the latest note before the current one, skipping -1
        // separators and becoming -2 after a double one; it starts at 0, below every note ID.
        int swaraID = 0, mundinaSwaraID = 0, hindinaSwaraID = 0;
        int swaraCount = modifiedNotes.length;
        HashMap<String, String> swaraMapArohana = getMapping(arrayArohana);
        HashMap<String, String> swaraMapAvarohana = getMapping(arrayAvarohana);
        HashMap<String, Integer> swaraIDs = getSwaraID();
        // IsArohana keeps the last direction taken, for use on ties; isAvartha is set again after
        // each -2 so the next token is handled like the first.
        boolean IsArohana = false, isAvartha = true;

        for (int i = 0; i < swaraCount; i++) {
            swara = modifiedNotes[i];
            // Every token must be a key of the pitch table: an unknown token makes get return
            // null, and unboxing it throws NullPointerException.
            swaraID = swaraIDs.get(swara);

            if ((i == 0 && swaraCount > 0) || isAvartha) {
                // The last token has no successor, so its own ID stands in, which forces the tie
                // path below.
                if (i < swaraCount - 1) {                    
                    mundinaSwara = modifiedNotes[i + 1];
                    mundinaSwaraID = swaraIDs.get(mundinaSwara);
                }
                else
                    mundinaSwaraID = swaraID;
                if (swaraID != -1 && swaraID != -2) {
                    // On this path a following separator counts: its negative ID is lower, so the
                    // note takes the avarohana spelling.
                    if (mundinaSwaraID > swaraID) {
                        modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                        IsArohana = true;
                    } else if (mundinaSwaraID < swaraID) {
                        modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                        IsArohana = false;

                    } else {
                        // On a tie the first later token with a different ID decides, and that
                        // answer becomes the remembered direction.
                        IsArohana = IsArohana(swaraIDs, swaraMapAvarohana, swaraMapAvarohana, modifiedNotes, swara, i);
                        if (IsArohana)
                            modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                        else
                            modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                    }
                }
                isAvartha = false;
            } else if (i > 0 && i < swaraCount - 1) {
                // A middle note lets the next token decide only when that token is a note (ID
                // above 0); a separator or an equal note falls through to the comparison with the
                // previous note.
                mundinaSwara = modifiedNotes[i + 1];
                mundinaSwaraID = swaraIDs.get(mundinaSwara);
                if (swaraID != -1 && swaraID != -2) {
                    if (mundinaSwaraID > 0 && mundinaSwaraID > swaraID) {
                        modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                        IsArohana = true;
                    } else if (mundinaSwaraID > 0 && mundinaSwaraID < swaraID) {
                        modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                        IsArohana = false;

                    } else {                        
                        // The direction found here applies to this note only; IsArohana is left
                        // unchanged on this path.
                        if (swaraID > hindinaSwaraID) {
                            modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                        }
                        else if (swaraID < hindinaSwaraID) {
                            modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                        }
                        else{
                            if (IsArohana)
                                modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                            else
                                modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                        }

                    }
                }
            } else if (i == swaraCount - 1 && swaraCount > 0 && swaraID > 0) {
                // A final separator has a negative ID and is skipped; the last note is compared
                // only with the previous note, and an equal pitch reuses the remembered direction.
                if (swaraID > hindinaSwaraID) {
                    modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                    IsArohana = true;
                } else if (swaraID == hindinaSwaraID) {
                    if (IsArohana)
                        modifiedNotes[i] = getRaagadaSwara(swaraMapArohana, swara);
                    else
                        modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                } else {
                    modifiedNotes[i] = getRaagadaSwara(swaraMapAvarohana, swara);
                    IsArohana = false;
                }
            }

            // a double bar ends the avartha; the next note starts a new one
            if (swaraID == -2) {
                // Storing -2 keeps note comparisons from reaching across the boundary, while -1
                // separators leave the previous note in place so comparisons skip over them.
                hindinaSwaraID = -2;
                isAvartha = true;
            }
            else if (swaraID != -1)
                hindinaSwaraID = swaraID;
        }
        return modifiedNotes;
    }

    /**
     * Separators and notes absent from the scale text come back unchanged.
     */
    private String getRaagadaSwara(HashMap<String, String> swaraMapArohanaAvarohana, String swara) {
        String raagadaSwara = swara;
        if (swaraMapArohanaAvarohana.containsKey(swara))
            raagadaSwara = swaraMapArohanaAvarohana.get(swara);
        return raagadaSwara;
    }

    /**
     * Scans forward from pos+1 for the first token whose ID differs: a higher ID gives true and a
     * lower one false. Separators are negative, so reaching one gives false, as does reaching the
     * end with only equal IDs; a lone note therefore takes the avarohana spelling.
     */
    private boolean IsArohana(HashMap<String, Integer> swaraIDs, HashMap<String, String> swaraMapArohana,
            HashMap<String, String> swaraMapAvarohana, String[] modifiedNotes, String swara, int pos) {
        int mundinaSwaraID = 0, notesLen = modifiedNotes.length;
        boolean IsArohana = false;
        String mundinaSwara;
        int swaraID = swaraIDs.get(swara);

        for (int i = pos + 1; i < notesLen; i++) {
            mundinaSwara = modifiedNotes[i];
            mundinaSwaraID = swaraIDs.get(mundinaSwara);
            if (swaraID != -1 && swaraID != -2) {
                if (mundinaSwaraID > swaraID) {
                    IsArohana = true;
                    break;
                } else if (mundinaSwaraID < swaraID) {
                    IsArohana = false;
                    break;
                }
            }
        }
        return IsArohana;
    }

    /**
     * Keys are scale notes reduced the same way as input notes, except that the three characters
     * breakString keeps only for input notes are dropped; values are the notes as written. When
     * two notes reduce to the same key, the first one is kept.
     */
    private HashMap<String, String> getMapping(String[] ArohanaOrAvarohana) {
        HashMap<String, String> arohanaAvarohanaMap = new HashMap<String, String>();
        int swaraCount = ArohanaOrAvarohana.length;
        for (int i = 0; i < swaraCount; i++) {
            String RecreatedNote = breakString(ArohanaOrAvarohana[i], true).strip();
            if (!RecreatedNote.equals(" ") && !arohanaAvarohanaMap.containsKey(RecreatedNote)) {
                arohanaAvarohanaMap.put(RecreatedNote, ArohanaOrAvarohana[i]);
            }
        }
        return arohanaAvarohanaMap;
    }

    /**
     * Each reduced form normally begins with a space that acts as the separator for the later
     * split; a note reducing to only that starting space is omitted.
     */
    private String recreateNotes(String[] modifiedNotes) {
        String RecreatedNote = " ", RecreatedNotes = "";
        int swaraCount = modifiedNotes.length;
        for (int i = 0; i < swaraCount; i++) {
            RecreatedNote = breakString(modifiedNotes[i], false);
            if (!RecreatedNote.equals(" "))
                RecreatedNotes += RecreatedNote;
        }
        return RecreatedNotes;
    }

    /**
     * Characters outside the listed sets are dropped, and the three in the last test are kept only
     * when isArohanaAvarohana is false. Example: "||" gives " ||", which later splits to the token
     * "||" with ID -2.
     */
    private String breakString(String swaraString, boolean isArohanaAvarohana) {
        String tempstr = " ";
        swaraString = swaraString.strip();
        for (char chr : swaraString.toCharArray()) {
            // A character from this range starts a new token: anything gathered beyond the
            // starting space is discarded first, so only the last such character and what follows
            // it survive, and the result then lacks its leading space.
            if ((chr >= 0x0C95 && chr <= 0x0CB9) || chr == 0xCDE) {

                if (!tempstr.equals("") && !tempstr.equals(" "))
                    tempstr = "";
                tempstr += String.valueOf(chr);
            }
            else if (chr == 0x0CBE || chr == 0x0CC0 || chr == 0x0CBD) {
                // These three characters become a separate "." token: the space splits it from the
                // note, and "." has pitch ID -1.
                tempstr += " " + ".";
            }
            else if (chr == 0x0CBF)
                tempstr += String.valueOf(chr);
            else if (chr == 0x0C81 || chr == 0x0CBC)
                tempstr += String.valueOf(chr);
            else if (chr == 0xE000 || chr == 0xE002)
                tempstr += String.valueOf(chr);
            else if (chr == 0xE001 || chr == 0xE003)
                tempstr += String.valueOf(chr);
            else if (chr == '.' || chr == ',' || chr == ';')
                tempstr += String.valueOf(chr);
            else if (chr == '|' || chr == '\u0964' || chr == '\u0965')
                tempstr += String.valueOf(chr);
            else if ((chr == '\u0CE7' || chr == '\u0CE8' || chr == '\u0CE9') && !isArohanaAvarohana)
                tempstr += String.valueOf(chr);
        }
        return tempstr;
    }

    // pitch order of each swara; negative values mark separators (-2 ends an avartha)
    private HashMap<String, Integer> getSwaraID() {
        // The five groups of seven notes follow one another in pitch order; two differently marked
        // spellings share IDs 1 to 7 and two share 15 to 21, so either spelling compares as the
        // same pitch.
        HashMap<String, Integer> swaraID = new HashMap<String, Integer>(
                Map.ofEntries(
                        Map.entry("\u0cb8\u0cbc", 1),
                        Map.entry("\u0cb0\u0cbf\u0cbc", 2),
                        Map.entry("\u0c97\u0cbc", 3),
                        Map.entry("\u0cae\u0cbc", 4),
                        Map.entry("\u0caa\u0cbc", 5),
                        Map.entry("\u0ca6\u0cbc", 6),
                        Map.entry("\u0ca8\u0cbf\u0cbc", 7),
                        Map.entry("\u0cb8\u0c81", 15),
                        Map.entry("\u0cb0\u0cbf\u0c81", 16),
                        Map.entry("\u0c97\u0c81", 17),
                        Map.entry("\u0cae\u0c81", 18),
                        Map.entry("\u0caa\u0c81", 19),
                        Map.entry("\u0ca6\u0c81", 20),
                        Map.entry("\u0ca8\u0cbf\u0c81", 21),
                        Map.entry("\u0cb8\ue002", 1),
                        Map.entry("\u0cb0\u0cbf\ue002", 2),
                        Map.entry("\u0c97\ue002", 3),
                        Map.entry("\u0cae\ue002", 4),
                        Map.entry("\u0caa\ue002", 5),
                        Map.entry("\u0ca6\ue002", 6),
                        Map.entry("\u0ca8\u0cbf\ue002", 7),

                        Map.entry("\u0cb8", 8),
                        Map.entry("\u0cb0\u0cbf", 9),
                        Map.entry("\u0c97", 10),
                        Map.entry("\u0cae", 11),
                        Map.entry("\u0caa", 12),
                        Map.entry("\u0ca6", 13),
                        Map.entry("\u0ca8\u0cbf", 14),
                        Map.entry("\u0cb8\ue000", 15),
                        Map.entry("\u0cb0\u0cbf\ue000", 16),
                        Map.entry("\u0c97\ue000", 17),
                        Map.entry("\u0cae\ue000", 18),
                        Map.entry("\u0caa\ue000", 19),
                        Map.entry("\u0ca6\ue000", 20),
                        Map.entry("\u0ca8\u0cbf\ue000", 21),

                        Map.entry("|", -1),
                        Map.entry("||", -2),
                        Map.entry("\u0964", -1),
                        Map.entry("\u0965", -2),
                        Map.entry(".", -1),
                        Map.entry(",", -1),
                        Map.entry(";", -2)));

        return swaraID;
    }
}
