/*
 * Shows a spelling-suggestion popup when the user opens the context menu on a word that carries a
 * search highlight. The constructor hooks beforeContextMenu into the shared editor. That method
 * selects the word and builds a popup with one button per suggestion from SuggestionsKan, plus a
 * button that appends the word to the user dictionary. Choosing a suggestion replaces the word's
 * span in the editor. pendingPopUp blocks a second popup until a close path (a suggestion, Escape,
 * the dictionary button or a press outside) clears it.
 */
package melnonex;

import gui.KavanaTextPane;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

public class SpellCheckPopup {

    private final KavanaTextPane editor;
    /**
     * Set just before the popup is shown, and reset by each close path, including a failed
     * replacement.
     */
    private boolean pendingPopUp = false;

    public SpellCheckPopup() {
        this.editor = KavanaTextPane.getInstance();
        this.editor.setContextMenuInterceptor(this::beforeContextMenu);
    }

    /**
     * Returns true when a popup is already open or a new one is shown. It returns false for an
     * empty word, an empty span, or a span with no search highlight.
     */
    private boolean beforeContextMenu(MouseEvent me, int wordStart, int wordEnd, String word) {
        if (pendingPopUp) {
            System.err.println("Please hide the popup and retry");
            return true;
        }
        if (word == null || word.isEmpty() || wordEnd <= wordStart) {
            return false;
        }

        // A null colour means that FindText never marked this word, so no suggestions are offered
        // for it.
        Color highlightColor = editor.getSearchHighlightColorAt(wordStart, wordEnd);
        if (highlightColor == null) {
            return false;
        }

        editor.setSelection(wordStart, wordEnd);
        showSuggestionsPopup(me, wordStart, wordEnd, word);
        return true;
    }

    private void showSuggestionsPopup(MouseEvent me, int wordStart, int wordEnd, String word) {
        JPanel popupPanel = new JPanel();
        popupPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.weightx = 1.0;
        c.weighty = 0.1;
        c.insets = new Insets(0, 0, 0, 0);
        // REMAINDER puts each added component on its own row, and BOTH stretches it across the
        // panel width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;

        SuggestionsKan spellsuggestion = new SuggestionsKan();
        List<String> suggestedWords = spellsuggestion.getSuggestions(word);
        ArrayList<JButton> words = new ArrayList<>();

        for (String suggestion : suggestedWords) {
            JButton button = new JButton(suggestion);
            button.setBorderPainted(false);
            button.setFocusPainted(false);
            button.setContentAreaFilled(false);
            popupPanel.add(button, c);
            words.add(button);
        }

        JSeparator sep = new JSeparator();
        popupPanel.add(sep, c);
        JButton addToDict = new JButton("\u0caa\u0ca6 \u0cb8\u0cc7\u0cb0\u0ccd\u0caa\u0ca1\u0cc6");
        addToDict.setBorderPainted(false);
        addToDict.setFocusPainted(false);
        addToDict.setContentAreaFilled(false);
        popupPanel.add(addToDict, c);

        // Placed at the mouse's screen position. It is built here so the listeners below can
        // capture it and hide it.
        Popup popup = PopupFactory.getSharedInstance().getPopup(editor, popupPanel, me.getXOnScreen(), me.getYOnScreen());

        words.forEach(button -> {
            button.addActionListener(e -> {
                try {
                    String newWord = ((JButton) e.getSource()).getText();
                    // wordStart and wordEnd are the offsets captured when the popup opened. For a
                    // word at 10..15, five characters are removed and the suggestion is inserted
                    // at 10. A RuntimeException from either call shows a message, and the finally
                    // block always hides the popup.
                    editor.removeText(wordStart, wordEnd - wordStart);
                    editor.insertTextAt(wordStart, newWord);
                } catch (RuntimeException x) {
                    JOptionPane.showMessageDialog(editor, "Oh..No..!");
                } finally {
                    popup.hide();
                    pendingPopUp = false;
                }
            });
        });

        InputMap inputMap = popupPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap actionMap = popupPanel.getActionMap();

        // WHEN_IN_FOCUSED_WINDOW lets Escape work even though the popup panel itself does not hold
        // focus.
        inputMap.put(KeyStroke.getKeyStroke("ESCAPE"), "closeAction");
        actionMap.put("closeAction", new AbstractAction() {
			private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                popup.hide();
                pendingPopUp = false;
            }
        });

        addToDict.addActionListener(e -> {
            popup.hide();
            pendingPopUp = false;
            // The newline is added here because addWordToDictionary writes the bytes exactly as
            // given, which keeps one word per line in the file.
            addWordToDict(word + "\n");
        });

        pendingPopUp = true;
        popup.show();

        // Close the popup on any mouse press outside of it
        AWTEventListener[] outsideClickListener = new AWTEventListener[1];
        // The one-element array holds this listener so its own body can name it for removal. It is
        // removed only when it acts on an outside press.
        outsideClickListener[0] = new AWTEventListener() {
            @Override
            public void eventDispatched(AWTEvent event) {
                if (!(event instanceof MouseEvent evt)) {
                    return;
                }
                if (evt.getID() == MouseEvent.MOUSE_PRESSED) {
                    Component clickedComponent = SwingUtilities.getDeepestComponentAt(evt.getComponent(), evt.getX(), evt.getY());
                    // The press is mapped to the deepest component under the cursor. A press on
                    // the panel or any of its children leaves the popup open, so the buttons still
                    // receive their clicks.
                    if (clickedComponent == null || !SwingUtilities.isDescendingFrom(clickedComponent, popupPanel)) {
                        popup.hide();
                        pendingPopUp = false;
                        Toolkit.getDefaultToolkit().removeAWTEventListener(outsideClickListener[0]);
                    }
                }
            }
        };

        // Registered with the toolkit, so it sees mouse events from every window in the
        // application, not just the editor.
        Toolkit.getDefaultToolkit().addAWTEventListener(outsideClickListener[0], AWTEvent.MOUSE_EVENT_MASK);
    }
	
	private void addWordToDict(String newWord) {
		AddWordsToDict wd2dict = new AddWordsToDict();
		wd2dict.addWordToDictionary(newWord);
	}
}
