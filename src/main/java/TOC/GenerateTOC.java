package TOC;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Builds a numbered table of contents from input.rtf and writes the result to output.rtf. Both
 * paths are relative to the working directory.
 */
public class GenerateTOC {

    public void generate() {
        // Input RTF file path
        String inputFilePath = "input.rtf";

        // Output RTF file path
        String outputFilePath = "output.rtf";

        try {
            // Read the input RTF file
            BufferedReader reader = new BufferedReader(new FileReader(inputFilePath));
            StringBuilder rtfContent = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are rejoined with "\n", so every original line ending becomes "\n" in the
                // output.
                rtfContent.append(line).append("\n");
            }
            reader.close();

            // Find and extract headings from the RTF content
            String[] headings = extractHeadings(rtfContent.toString());

            // Generate the table of contents
            StringBuilder tableOfContents = new StringBuilder();
            for (int i = 0; i < headings.length; i++) {
                String heading = headings[i];
                tableOfContents.append((i + 1)).append(". ").append(heading).append("\n");
            }

            // Find the position to insert the table of contents in the RTF document
            int parIndex = rtfContent.indexOf("\\par");
            int closeIndex = rtfContent.lastIndexOf("}");
            int insertIndex = parIndex >= 0 ? parIndex + "\\par".length()
                    : (closeIndex >= 0 ? closeIndex : rtfContent.length());

            // Insert the table of contents into the RTF content
            rtfContent.insert(insertIndex, "\\par\nTable of Contents\n\\par\n" + tableOfContents.toString());

            // Write the updated RTF content to the output file
            PrintWriter writer = new PrintWriter(new FileWriter(outputFilePath));
            writer.print(rtfContent.toString());
            writer.close();

            System.out.println("Table of Contents generated successfully!");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The split pattern matches the literal text \head. Element 0 is whatever comes before the
     * first marker, and content with no marker yields one entry holding all of it.
     */
    private static String[] extractHeadings(String rtfContent) {
        // Extract headings from the RTF content (using simple approach: splitting by heading style)
        return rtfContent.split("\\\\head"); // Split by heading style (\head)
    }

}
