package melnonex;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class AddWordsToDict {


    /**
     * Resolved once per instance. DictPath copies the master dictionary here if it is absent.
     */
    private String localUrl = DictPath.getDicturl();

    public void addWordToDictionary(String word) {
        try {
            // Bytes are appended exactly as given in the default charset, with no newline added.
            // Without CREATE, a missing file makes the write fail, and that failure is passed to the caller.
            Files.write(Paths.get(localUrl),
                    word.getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Null array or entries are skipped. All words go out in a single append.
     */
    public void addWordListToDictionary(String[] words) {
        if (words == null) {
            return;
        }
        // One word per line, as in addWordToDictionary callers
        StringBuilder text = new StringBuilder();
        for (String word : words) {
            if (word != null) {
                text.append(word).append('\n');
            }
        }
        try {
            Files.write(Paths.get(localUrl), text.toString().getBytes(), StandardOpenOption.APPEND);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
