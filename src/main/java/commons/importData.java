/*
 * Reads a text file into a list of trimmed lines, one entry per line, in file order.
 */
package commons;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class importData {
    
    public static List<String> loadDictionaryWords(String filePath) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // On an I/O failure the stack trace is printed and the lines read before the failure are
        // returned, so a missing file yields an empty list.
        return lines;
    }

}
