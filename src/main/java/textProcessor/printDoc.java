package textProcessor;

import java.awt.print.PrinterException;

import javax.swing.JOptionPane;
import javax.swing.JTextPane;

/**
 * Prints a text pane and reports the outcome in a Kannada message dialog.
 */
public class printDoc {
    public void print(JTextPane textPane) { // Method to print the document

        try {
            // Shows the print dialog and blocks until printing ends; false means the user
            // cancelled the dialog rather than a printer failure.
            boolean complete = textPane.print();
            if (complete) {
                JOptionPane.showMessageDialog(null,"ಮುದ್ರಣ ಮುಕ್ತಾಯ","ಮಾಹಿತಿ",JOptionPane.INFORMATION_MESSAGE); // If print completed

            } else {
                JOptionPane.showMessageDialog(null,"ಮುದ್ರಣ ರದ್ದುಗೊಳಿಸಲಾಗಿದೆ", "ಮುದ್ರಕ", JOptionPane.INFORMATION_MESSAGE); // If not completed
            }
        } catch (PrinterException pe) {
            // A null parent centres the dialog on screen, and the exception's text is shown as the
            // message.
            JOptionPane.showMessageDialog(null,pe); // If exception occured
        }
    }
}
