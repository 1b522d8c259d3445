/*
 * Plays a sequence of text tokens as MIDI notes on the Java Sound synthesizer. Each token is
 * looked up in a table that maps it to a MIDI note number or to a negative or zero marker, built
 * from the base note ShrutiNote. A caller sets the tokens and timing through a constructor or a
 * SaraniNuditha overload, then runs the object as a Runnable on its own thread. While run walks
 * the tokens, stopThread, pauseThread and playThread steer it from another thread, and getStatus
 * reports how it ended. The lookup table, timing fields and MIDI channel are shared state: setters
 * write them and run reads them.
 */
package player;

import commons.Custom;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Synthesizer;
import javax.swing.JFrame;

/**
 * Being Runnable, playback happens only when run is called, usually on a separate thread; the
 * constructors and SaraniNuditha just prepare fields.
 */
public class MidiPlayer extends JFrame implements Runnable {
    private static final long serialVersionUID = 1L;
    final int OCTAVES = 4;
    // Shruti is tuned according to C
    int ShrutiNote = 60;
    String shruti;
    final int octave = 12;
    // velocity is how hard the note is struck
    private int vel = 127;
    /**
     * Starts true. run sets it false on an unknown token, an interrupt or a non-stop exit, and
     * true only on the stop path, so a false left by an earlier run stays through a later clean
     * run.
     */
    private boolean swaraStatus = true;
    /**
     * Ordered tokens that run looks up one by one with getNote; run also peeks at the neighbours
     * of each token.
     */
    private String[] notes;
    // Speed of song
    private int ShrutiKaala = 450;
    // Divisor of ShrutiKaala giving the delay of one swara
    private int SwaraKaala = 1;
    private boolean boolPlay = true;
    /**
     * Field initializers run in textual order, so ShrutiNote is already 60 when this call builds
     * the table; moving this line above ShrutiNote would build every note from 0.
     */
    private HashMap<String, Integer> swaraDict = getSwaraDict();
    /**
     * First non-null channel found by initialisemidi; it stays null if MIDI cannot be opened, and
     * then note on and off calls do nothing.
     */
    MidiChannel channel;
    private Synthesizer synthesizer;

    /**
     * Builds seven blocks of tokens, each block adding a fixed octave offset to ShrutiNote (-24,
     * -12, -12, 0, +12, +24, +12) plus a semitone step of 0 to 11, so with ShrutiNote 60 the notes
     * span 36 to 95; for example an offset of +7 in the lowest block gives 60 - 24 + 7 = 43.
     * Tokens that share an offset and step map to the same note. The punctuation entries are
     * markers, not notes: 0 holds the previous note, and -1, -2 and -4 set extra waits in run. No
     * entry maps to -3, because getNote returns that value for unknown tokens.
     */
    private HashMap<String, Integer> getSwaraDict() {
        // Map.ofEntries throws IllegalArgumentException if any key appears twice, so a new entry
        // needs a key not already present. The values are fixed at call time, so the table has to
        // be rebuilt whenever ShrutiNote changes.
        HashMap<String, Integer> swaraDictCalc = new HashMap<String, Integer>(Map.ofEntries(
                Map.entry("\u0cb8\ue003", ShrutiNote - octave * 2 + 0),
                Map.entry("\u0cb0\u0cbf\ue003", ShrutiNote - octave * 2 + 1),
                Map.entry("\u0cb0\u0cbf\ue003\u0ce7", ShrutiNote - octave * 2 + 1),
                Map.entry("\u0cb0\u0cbf\ue003\u0ce8", ShrutiNote - octave * 2 + 2),
                Map.entry("\u0cb0\u0cbf\ue003\u0ce9", ShrutiNote - octave * 2 + 3),
                Map.entry("\u0c97\ue003", ShrutiNote - octave * 2 + 2),
                Map.entry("\u0c97\ue003\u0ce7", ShrutiNote - octave * 2 + 2),
                Map.entry("\u0c97\ue003\u0ce8", ShrutiNote - octave * 2 + 3),
                Map.entry("\u0c97\ue003\u0ce9", ShrutiNote - octave * 2 + 4),
                Map.entry("\u0cae\ue003", ShrutiNote - octave * 2 + 5),
                Map.entry("\u0cae\ue003\u0ce7", ShrutiNote - octave * 2 + 5),
                Map.entry("\u0cae\ue003\u0ce8", ShrutiNote - octave * 2 + 6),
                Map.entry("\u0caa\ue003", ShrutiNote - octave * 2 + 7),
                Map.entry("\u0ca6\ue003", ShrutiNote - octave * 2 + 8),
                Map.entry("\u0ca6\ue003\u0ce7", ShrutiNote - octave * 2 + 8),
                Map.entry("\u0ca6\ue003\u0ce8", ShrutiNote - octave * 2 + 9),
                Map.entry("\u0ca6\ue003\u0ce9", ShrutiNote - octave * 2 + 10),
                Map.entry("\u0ca8\u0cbf\ue003", ShrutiNote - octave * 2 + 9),
                Map.entry("\u0ca8\u0cbf\ue003\u0ce7", ShrutiNote - octave * 2 + 9),
                Map.entry("\u0ca8\u0cbf\ue003\u0ce8", ShrutiNote - octave * 2 + 10),
                Map.entry("\u0ca8\u0cbf\ue003\u0ce9", ShrutiNote - octave * 2 + 11),

                Map.entry("\u0cb8\u0cbc", ShrutiNote - octave * 1 + 0),
                Map.entry("\u0cb0\u0cbf\u0cbc", ShrutiNote - octave * 1 + 1),
                Map.entry("\u0cb0\u0cbf\u0cbc\u0ce7", ShrutiNote - octave * 1 + 1),
                Map.entry("\u0cb0\u0cbf\u0cbc\u0ce8", ShrutiNote - octave * 1 + 2),
                Map.entry("\u0cb0\u0cbf\u0cbc\u0ce9", ShrutiNote - octave * 1 + 3),
                Map.entry("\u0c97\u0cbc", ShrutiNote - octave * 1 + 2),
                Map.entry("\u0c97\u0cbc\u0ce7", ShrutiNote - octave * 1 + 2),
                Map.entry("\u0c97\u0cbc\u0ce8", ShrutiNote - octave * 1 + 3),
                Map.entry("\u0c97\u0cbc\u0ce9", ShrutiNote - octave * 1 + 4),
                Map.entry("\u0cae\u0cbc", ShrutiNote - octave * 1 + 5),
                Map.entry("\u0cae\u0cbc\u0ce7", ShrutiNote - octave * 1 + 5),
                Map.entry("\u0cae\u0cbc\u0ce8", ShrutiNote - octave * 1 + 6),
                Map.entry("\u0caa\u0cbc", ShrutiNote - octave * 1 + 7),
                Map.entry("\u0ca6\u0cbc", ShrutiNote - octave * 1 + 8),
                Map.entry("\u0ca6\u0cbc\u0ce7", ShrutiNote - octave * 1 + 8),
                Map.entry("\u0ca6\u0cbc\u0ce8", ShrutiNote - octave * 1 + 9),
                Map.entry("\u0ca6\u0cbc\u0ce9", ShrutiNote - octave * 1 + 10),
                Map.entry("\u0ca8\u0cbf\u0cbc", ShrutiNote - octave * 1 + 9),
                Map.entry("\u0ca8\u0cbf\u0cbc\u0ce7", ShrutiNote - octave * 1 + 9),
                Map.entry("\u0ca8\u0cbf\u0cbc\u0ce8", ShrutiNote - octave * 1 + 10),
                Map.entry("\u0ca8\u0cbf\u0cbc\u0ce9", ShrutiNote - octave * 1 + 11),

                Map.entry("\u0cb8\ue002", ShrutiNote - octave + 0),
                Map.entry("\u0cb0\u0cbf\ue002", ShrutiNote - octave + 1),
                Map.entry("\u0cb0\u0cbf\ue002\u0ce7", ShrutiNote - octave + 1),
                Map.entry("\u0cb0\u0cbf\ue002\u0ce8", ShrutiNote - octave + 2),
                Map.entry("\u0cb0\u0cbf\ue002\u0ce9", ShrutiNote - octave + 3),
                Map.entry("\u0c97\ue002", ShrutiNote - octave + 2),
                Map.entry("\u0c97\ue002\u0ce7", ShrutiNote - octave + 2),
                Map.entry("\u0c97\ue002\u0ce8", ShrutiNote - octave + 3),
                Map.entry("\u0c97\ue002\u0ce9", ShrutiNote - octave + 4),
                Map.entry("\u0cae\ue002", ShrutiNote - octave + 5),
                Map.entry("\u0cae\ue002\u0ce7", ShrutiNote - octave + 5),
                Map.entry("\u0cae\ue002\u0ce8", ShrutiNote - octave + 6),
                Map.entry("\u0caa\ue002", ShrutiNote - octave + 7),
                Map.entry("\u0ca6\ue002", ShrutiNote - octave + 8),
                Map.entry("\u0ca6\ue002\u0ce7", ShrutiNote - octave + 8),
                Map.entry("\u0ca6\ue002\u0ce8", ShrutiNote - octave + 9),
                Map.entry("\u0ca6\ue002\u0ce9", ShrutiNote - octave + 10),
                Map.entry("\u0ca8\u0cbf\ue002", ShrutiNote - octave + 9),
                Map.entry("\u0ca8\u0cbf\ue002\u0ce7", ShrutiNote - octave + 9),
                Map.entry("\u0ca8\u0cbf\ue002\u0ce8", ShrutiNote - octave + 10),
                Map.entry("\u0ca8\u0cbf\ue002\u0ce9", ShrutiNote - octave + 11),

                Map.entry("\u0cb8", ShrutiNote + 0),
                Map.entry("\u0cb0\u0cbf", ShrutiNote + 1),
                Map.entry("\u0cb0\u0cbf\u0ce7", ShrutiNote + 1),
                Map.entry("\u0cb0\u0cbf\u0ce8", ShrutiNote + 2),
                Map.entry("\u0cb0\u0cbf\u0ce9", ShrutiNote + 3),
                Map.entry("\u0c97", ShrutiNote + 2),
                Map.entry("\u0c97\u0ce7", ShrutiNote + 2),
                Map.entry("\u0c97\u0ce8", ShrutiNote + 3),
                Map.entry("\u0c97\u0ce9", ShrutiNote + 4),
                Map.entry("\u0cae", ShrutiNote + 5),
                Map.entry("\u0cae\u0ce7", ShrutiNote + 5),
                Map.entry("\u0cae\u0ce8", ShrutiNote + 6),
                Map.entry("\u0caa", ShrutiNote + 7),
                Map.entry("\u0ca6", ShrutiNote + 8),
                Map.entry("\u0ca6\u0ce7", ShrutiNote + 8),
                Map.entry("\u0ca6\u0ce8", ShrutiNote + 9),
                Map.entry("\u0ca6\u0ce9", ShrutiNote + 10),
                Map.entry("\u0ca8\u0cbf", ShrutiNote + 9),
                Map.entry("\u0ca8\u0cbf\u0ce7", ShrutiNote + 9),
                Map.entry("\u0ca8\u0cbf\u0ce8", ShrutiNote + 10),
                Map.entry("\u0ca8\u0cbf\u0ce9", ShrutiNote + 11),

                Map.entry("\u0cb8\ue000", ShrutiNote + octave + 0),
                Map.entry("\u0cb0\u0cbf\ue000", ShrutiNote + octave + 1),
                Map.entry("\u0cb0\u0cbf\ue000\u0ce7", ShrutiNote + octave + 1),
                Map.entry("\u0cb0\u0cbf\ue000\u0ce8", ShrutiNote + octave + 2),
                Map.entry("\u0cb0\u0cbf\ue000\u0ce9", ShrutiNote + octave + 3),
                Map.entry("\u0c97\ue000", ShrutiNote + octave + 2),
                Map.entry("\u0c97\ue000\u0ce7", ShrutiNote + octave + 2),
                Map.entry("\u0c97\ue000\u0ce8", ShrutiNote + octave + 3),
                Map.entry("\u0c97\ue000\u0ce9", ShrutiNote + octave + 4),
                Map.entry("\u0cae\ue000", ShrutiNote + octave + 5),
                Map.entry("\u0cae\ue000\u0ce7", ShrutiNote + octave + 5),
                Map.entry("\u0cae\ue000\u0ce8", ShrutiNote + octave + 6),
                Map.entry("\u0caa\ue000", ShrutiNote + octave + 7),
                Map.entry("\u0ca6\ue000", ShrutiNote + octave + 8),
                Map.entry("\u0ca6\ue000\u0ce7", ShrutiNote + octave + 8),
                Map.entry("\u0ca6\ue000\u0ce8", ShrutiNote + octave + 9),
                Map.entry("\u0ca6\ue000\u0ce9", ShrutiNote + octave + 10),
                Map.entry("\u0ca8\u0cbf\ue000", ShrutiNote + octave + 9),
                Map.entry("\u0ca8\u0cbf\ue000\u0ce7", ShrutiNote + octave + 9),
                Map.entry("\u0ca8\u0cbf\ue000\u0ce8", ShrutiNote + octave + 10),
                Map.entry("\u0ca8\u0cbf\ue000\u0ce9", ShrutiNote + octave + 11),

                Map.entry("\u0cb8\ue001", ShrutiNote + octave * 2 + 0),
                Map.entry("\u0cb0\u0cbf\ue001", ShrutiNote + octave * 2 + 1),
                Map.entry("\u0cb0\u0cbf\ue001\u0ce7", ShrutiNote + octave * 2 + 1),
                Map.entry("\u0cb0\u0cbf\ue001\u0ce8", ShrutiNote + octave * 2 + 2),
                Map.entry("\u0cb0\u0cbf\ue001\u0ce9", ShrutiNote + octave * 2 + 3),
                Map.entry("\u0c97\ue001", ShrutiNote + octave * 2 + 2),
                Map.entry("\u0c97\ue001\u0ce7", ShrutiNote + octave * 2 + 2),
                Map.entry("\u0c97\ue001\u0ce8", ShrutiNote + octave * 2 + 3),
                Map.entry("\u0c97\ue001\u0ce9", ShrutiNote + octave * 2 + 4),
                Map.entry("\u0cae\ue001", ShrutiNote + octave * 2 + 5),
                Map.entry("\u0cae\ue001\u0ce7", ShrutiNote + octave * 2 + 5),
                Map.entry("\u0cae\ue001\u0ce8", ShrutiNote + octave * 2 + 6),
                Map.entry("\u0caa\ue001", ShrutiNote + octave * 2 + 7),
                Map.entry("\u0ca6\ue001", ShrutiNote + octave * 2 + 8),
                Map.entry("\u0ca6\ue001\u0ce7", ShrutiNote + octave * 2 + 8),
                Map.entry("\u0ca6\ue001\u0ce8", ShrutiNote + octave * 2 + 9),
                Map.entry("\u0ca6\ue001\u0ce9", ShrutiNote + octave * 2 + 10),
                Map.entry("\u0ca8\u0cbf\ue001", ShrutiNote + octave * 2 + 9),
                Map.entry("\u0ca8\u0cbf\ue001\u0ce7", ShrutiNote + octave * 2 + 9),
                Map.entry("\u0ca8\u0cbf\ue001\u0ce8", ShrutiNote + octave * 2 + 10),
                Map.entry("\u0ca8\u0cbf\ue001\u0ce9", ShrutiNote + octave * 2 + 11),

                Map.entry("\u0cb8\u0c81", ShrutiNote + octave * 1 + 0),
                Map.entry("\u0cb0\u0cbf\u0c81", ShrutiNote + octave * 1 + 1),
                Map.entry("\u0cb0\u0cbf\u0c81\u0ce7", ShrutiNote + octave * 1 + 1),
                Map.entry("\u0cb0\u0cbf\u0c81\u0ce8", ShrutiNote + octave * 1 + 2),
                Map.entry("\u0cb0\u0cbf\u0c81\u0ce9", ShrutiNote + octave * 1 + 3),
                Map.entry("\u0c97\u0c81", ShrutiNote + octave * 1 + 2),
                Map.entry("\u0c97\u0c81\u0ce7", ShrutiNote + octave * 1 + 2),
                Map.entry("\u0c97\u0c81\u0ce8", ShrutiNote + octave * 1 + 3),
                Map.entry("\u0c97\u0c81\u0ce9", ShrutiNote + octave * 1 + 4),
                Map.entry("\u0cae\u0c81", ShrutiNote + octave * 1 + 5),
                Map.entry("\u0cae\u0c81\u0ce7", ShrutiNote + octave * 1 + 5),
                Map.entry("\u0cae\u0c81\u0ce8", ShrutiNote + octave * 1 + 6),
                Map.entry("\u0caa\u0c81", ShrutiNote + octave * 1 + 7),
                Map.entry("\u0ca6\u0c81", ShrutiNote + octave * 1 + 8),
                Map.entry("\u0ca6\u0c81\u0ce7", ShrutiNote + octave * 1 + 8),
                Map.entry("\u0ca6\u0c81\u0ce8", ShrutiNote + octave * 1 + 9),
                Map.entry("\u0ca6\u0c81\u0ce9", ShrutiNote + octave * 1 + 10),
                Map.entry("\u0ca8\u0cbf\u0c81", ShrutiNote + octave * 1 + 9),
                Map.entry("\u0ca8\u0cbf\u0c81\u0ce7", ShrutiNote + octave * 1 + 9),
                Map.entry("\u0ca8\u0cbf\u0c81\u0ce8", ShrutiNote + octave * 1 + 10),
                Map.entry("\u0ca8\u0cbf\u0c81\u0ce9", ShrutiNote + octave * 1 + 11),

                Map.entry("|", -1),
                Map.entry("||", -2),
                Map.entry(".", 0),
                Map.entry(",", 0),
                Map.entry(";", -4),
                Map.entry("null", 0)
        ));
        return swaraDictCalc;
    }

    /**
     * Prefix matched against each loaded instrument's toString text in applyInstrument.
     */
    private String instrIDText = "";

    /**
     * Opens no synthesizer and leaves notes null, so notes must be given through SaraniNuditha
     * before run; even then channel stays null and playback keeps its timing but makes no sound.
     */
    public MidiPlayer() {
    }

    // Convert swara lists and delays to sound
    public MidiPlayer(String[] notes, int ShrutiKaala, int ShrutiNote, int SwaraKaala, String instrIDText) {
        // Defaults, unchecked
        this.notes = notes;
        this.ShrutiKaala = ShrutiKaala;
        // run divides ShrutiKaala by this value, so zero makes run throw ArithmeticException.
        this.SwaraKaala = SwaraKaala;
        this.instrIDText = instrIDText;

        // Rebuild swaraDict only when the shruti differs from the default
        if (ShrutiNote != this.ShrutiNote) {
            this.ShrutiNote = ShrutiNote;
            swaraDict = getSwaraDict();
        }

        // Comes after instrIDText is stored, because initialisemidi ends in applyInstrument, which
        // reads that prefix to choose the program.
        initialisemidi();
    }

    /**
     * Both flags are volatile so that writes from the controlling thread are seen by the loop in
     * run without further locking.
     */
    private volatile boolean isStop = false;
    private volatile boolean isPause = false;

    public boolean getStatus() {
        return swaraStatus;
    }

    /**
     * run checks the flag before each token and inside the pause wait; a note already sleeping
     * finishes its wait first.
     */
    public void stopThread() {
        isStop = true;
    }

    /**
     * Takes effect before the next token, after the current note's waits and release have
     * finished.
     */
    public void pauseThread() {
        isPause = true;
    }

    public void playThread() {
        isPause = false;
    }

    @Override
    public void run() {
        // mundinaSwara holds the next token's value and HindinaSwara the previous one's; 88 is
        // their value when no neighbour has been read. On the last token mundinaSwara is not read
        // again, so it keeps the lookup of that same token from the previous pass, or 88 for a
        // one-token array.
        int Swara = 0, mundinaSwara = 88, HindinaSwara = 88;
        // delay is worked out once per run by integer division, for example 450 / 1 = 450 ms or
        // 450 / 4 = 112 ms. The three notes seven semitones above ShrutiNote in the middle octaves
        // are 55, 67 and 79 for ShrutiNote 60; the -2 and -4 waits below skip them.
        int delay = ShrutiKaala / SwaraKaala, prakrutiNote1 = ShrutiNote - octave + 7, prakrutiNote2 = ShrutiNote + 7, prakrutiNote3 = ShrutiNote + octave + 7;
        for (int i = 0; i < notes.length; i++) {
            Swara = getNote(notes[i]);
            // -3 comes from a null, empty or unknown token. It ends playback with getStatus false.
            if (Swara == -3) {
                swaraStatus = false;
                break;
            }
            // Set mundinaSwara
            if (i < notes.length - 1)
                mundinaSwara = getNote(notes[i + 1]);
            // Set HindinaSwara
            if (i > 0) {
                // Looks up the previous token again on every pass rather than keeping the last
                // value of Swara.
                HindinaSwara = getNote(notes[i - 1]);
                if (HindinaSwara == 0)
                    pianoNoteOff(HindinaSwara);
            }

            // Plays the current token only while no stop was requested; otherwise the else branch
            // ends the loop.
            if (boolPlay && !isStop) {
                // A paused run keeps waiting until playThread clears isPause or stopThread sets
                // isStop. Resuming or stopping can lag by up to one second.
                while (isPause && !isStop) {
                    try {
                        // Polls once a second instead of waiting on a monitor, which is why
                        // resuming lags.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag that the sleep cleared, so code up the stack
                        // can still see the interruption.
                        Thread.currentThread().interrupt();
                        swaraStatus = false;
                        return;
                    }
                }
                try {
                    // Only positive values sound; a hold (0) or a bar marker (negative) adds
                    // timing without starting a note.
                    if (Swara > 0) {
                        pianoNoteOn(Swara);
                        TimeUnit.MILLISECONDS.sleep(delay);
                    }
                    // A following hold mark doubles the note duration
                    if (mundinaSwara == 0) {
                        // A following hold adds a second delay, so at the defaults a note sounds
                        // 450 + 450 = 900 ms before it is released.
                        TimeUnit.MILLISECONDS.sleep(delay);
                        pianoNoteOff(Swara);
                    } else {
                        if (mundinaSwara == -1) {
                            // Integer arithmetic: at 450 ms and SwaraKaala 1 this adds 450 / 8 * 1
                            // = 56 ms; at SwaraKaala 2 the delay is 225, giving 225 / 8 * 2 = 56
                            // ms, so the gap stays near ShrutiKaala / 8.
                            TimeUnit.MILLISECONDS.sleep(delay / 8 * SwaraKaala);
                        } else if (mundinaSwara == -2 && Swara != prakrutiNote1 && Swara != prakrutiNote2 && Swara != prakrutiNote3) {
                            // Ignore for pakrti notes
                            TimeUnit.MILLISECONDS.sleep(2 * delay * SwaraKaala);
                        } else if (mundinaSwara == -4 && Swara != prakrutiNote1 && Swara != prakrutiNote2 && Swara != prakrutiNote3) {
                            // The -2 and -4 markers both add 2 * delay * SwaraKaala, 900 ms at the
                            // defaults, unless the sounding note is one of the three notes named
                            // prakrutiNote; then the note is released at once.
                            TimeUnit.MILLISECONDS.sleep(2 * delay * SwaraKaala);
                        }
                        // Releases the current note after whichever extra wait applied; a -3
                        // lookahead matches no branch and gets no extra wait.
                        pianoNoteOff(Swara);
                    }
                    // Last note so turn off the previous one too
                    if ((Swara <= 0) && (i == notes.length - 1)) {
                        // When the final token is a marker, waits one more delay and then releases
                        // the note of the token before it, so that note can still be heard to the
                        // end.
                        TimeUnit.MILLISECONDS.sleep(delay);
                        pianoNoteOff(HindinaSwara);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    swaraStatus = false;
                    Thread.currentThread().interrupt();
                    return;
                }
                if (!boolPlay) {
                    swaraStatus = false;
                    return;
                }
            } else {
                // A stop request leaves getStatus true; any other way of reaching this branch
                // reports false.
                if (isStop)
                    swaraStatus = true;
                else
                    swaraStatus = false;
                break;
            }
        }
    }

    /**
     * Opens the default synthesizer, loads its soundbank, keeps the first usable channel and then
     * selects an instrument on it.
     */
    private void initialisemidi() {
        try {
            Synthesizer midisynthesizer = MidiSystem.getSynthesizer();
            midisynthesizer.open();
            // Loading the default soundbank is what fills getLoadedInstruments, which
            // applyInstrument searches.
            midisynthesizer.loadAllInstruments(midisynthesizer.getDefaultSoundbank());
            synthesizer = midisynthesizer;
            MidiChannel[] channels = midisynthesizer.getChannels();
            for (MidiChannel channel2 : channels) {
                if (channel2 != null) {
                    channel = channel2;
                    break;
                }
            }
            applyInstrument();
        } catch (MidiUnavailableException e) {
            // On failure synthesizer and channel stay null, so later note calls and
            // applyInstrument do nothing, while run still keeps its timing.
            e.printStackTrace();
        }
    }

    /**
     * Uses the position in the loaded-instrument array as the program number; if nothing matches,
     * the channel keeps its current program. It returns at once when MIDI was not opened.
     */
    private void applyInstrument() {
        if (synthesizer == null || channel == null)
            return;
        Instrument[] instruments = synthesizer.getLoadedInstruments();
        for (int i = 0; i < instruments.length; i++)
            // Select the first instrument whose name starts with instrIDText
            if (instruments[i].toString().startsWith(instrIDText)) {
                channel.programChange(i);
                break;
            }
    }

    /**
     * Uses the fixed velocity vel for every note.
     */
    private void pianoNoteOn(int noteID) {
        if (channel != null)
            channel.noteOn(noteID, vel);
    }

    private void pianoNoteOff(int noteID) {
        if (channel != null)
            channel.noteOff(noteID);
    }

    // Look up the MIDI note of a swara, -3 when it is empty or unknown
    private int getNote(String strNote) {
        int note;
        // Stripping comes after the emptiness check, so a token of only whitespace strips to a key
        // the table lacks and falls back to -3.
        if (!Custom.IsNullOrEmpty(strNote)) {
            strNote = strNote.strip();
            note = swaraDict.getOrDefault(strNote, -3);
        } else
            note = -3;
        return note;
    }

    /**
     * None of the SaraniNuditha overloads starts playback; each stores its arguments for the next
     * run and returns swaraStatus as the last run left it, or true if none has run.
     */
    public boolean SaraniNuditha(String[] notes) throws InterruptedException {
        this.notes = notes;
        return swaraStatus;
    }

    /**
     * delay is worked out at the start of run, so a new ShrutiKaala changes only runs that start
     * afterwards.
     */
    public boolean SaraniNuditha(String[] notes, int ShrutiKaala) throws InterruptedException {
        this.notes = notes;
        this.ShrutiKaala = ShrutiKaala;
        return swaraStatus;
    }

    /**
     * Rebuilds the table because its note values depend on ShrutiNote; the instrument is left
     * unchanged.
     */
    public boolean SaraniNuditha(String[] notes, int ShrutiKaala, int ShrutiNote) throws InterruptedException {
        this.notes = notes;
        this.ShrutiKaala = ShrutiKaala;
        this.ShrutiNote = ShrutiNote;
        swaraDict = getSwaraDict();
        return swaraStatus;
    }

    /**
     * Also reapplies the instrument, so a new prefix reaches the channel right away instead of at
     * the next construction.
     */
    public boolean SaraniNuditha(String[] notes, int ShrutiKaala, int ShrutiNote, int SwaraKaala, String instrIDText) throws InterruptedException {
        this.notes = notes;
        this.ShrutiKaala = ShrutiKaala;
        this.ShrutiNote = ShrutiNote;
        this.SwaraKaala = SwaraKaala;
        this.instrIDText = instrIDText;
        swaraDict = getSwaraDict();
        applyInstrument();
        return swaraStatus;
    }
}
