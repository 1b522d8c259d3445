package TOC;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes a fixed sample table of contents to output.rtf, replacing any existing file.
 */
public class WriteTOC {

    public void writeTableOfContents() {
        // Output file path
        String outputFilePath = "output.rtf";

        try {
            // Sample headings
            String[] headings = {"Heading 1", "Heading 2", "Heading 3"};

            // Create the RTF document with the table of contents
            createRTFWithTOC(headings, outputFilePath);

            System.out.println("Table of Contents generated successfully!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * try-with-resources closes the writer even when writing fails. An IOException from opening
     * the file passes to the caller.
     */
    private static void createRTFWithTOC(String[] headings, String outputFilePath) throws IOException {
        // Create the PrintWriter for the output RTF file with UTF-8 encoding
        try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(outputFilePath), StandardCharsets.UTF_8))) {
            // Write the RTF header
            writer.println("{\\rtf1\\ansi\\ansicpg1252\\deff0\\nouicompat\\deflang1033");

            // Write the field for TOC
            writer.println("{\\*\\toc \\o \"1-3\"}");

            // Write the TOC title
            writer.println("\\par\\b Table of Contents\\par\\plain");

            // Write the numbered headings with page number fields
            for (int i = 0; i < headings.length; i++) {
                // Heading text is written as is, so a backslash or brace in it is read as RTF
                // markup. Each line ends with a \pg field.
                writer.println("\\tab " + (i + 1) + ". " + headings[i] + "\\tab\\pg\\par");
            }

            // Write the RTF footer
            writer.println("}");
        }
    }

}
