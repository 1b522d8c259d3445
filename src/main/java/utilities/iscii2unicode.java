package utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

/**
 * This class has two conversion paths. One is a fixed table from ISCII byte values to Kannada code
 * points (U+0C82 to U+0CEF) and the danda (U+0964). The other uses whatever charset Charset.forName
 * resolves from a name.
 */
public class iscii2unicode {

    // Map for ISCII to Unicode conversion
    private static final Map<Integer, String> isciiToUnicodeMap = new HashMap<>();
    static {
        // ISCII to Unicode mapping
        isciiToUnicodeMap.put(0xa2, "\u0C82"); // Anusvara
        // Keys are unsigned byte values from 0xA2 to 0xFA. Codes without an entry, such as 0xAE,
        // 0xC7 or 0xEB to 0xF0, are absent on purpose. They decode to "?" and are dropped when
        // encoding.
        isciiToUnicodeMap.put(0xa3, "\u0C83"); // Visarga
        isciiToUnicodeMap.put(0xa4, "\u0C85"); // a
        isciiToUnicodeMap.put(0xa5, "\u0C86"); // aa
        isciiToUnicodeMap.put(0xa6, "\u0C87"); // i
        isciiToUnicodeMap.put(0xa7, "\u0C88"); // ii
        isciiToUnicodeMap.put(0xa8, "\u0C89"); // u
        isciiToUnicodeMap.put(0xa9, "\u0C8A"); // uu
        isciiToUnicodeMap.put(0xaa, "\u0C8B"); // vocalic r
        isciiToUnicodeMap.put(0xab, "\u0C8E"); // e
        isciiToUnicodeMap.put(0xac, "\u0C8F"); // ee
        isciiToUnicodeMap.put(0xad, "\u0C90"); // ai
        isciiToUnicodeMap.put(0xaf, "\u0C92"); // o
        isciiToUnicodeMap.put(0xb0, "\u0C93"); // oo
        isciiToUnicodeMap.put(0xb1, "\u0C94"); // au
        isciiToUnicodeMap.put(0xb3, "\u0C95"); // ka
        isciiToUnicodeMap.put(0xb4, "\u0C96"); // kha etc
        isciiToUnicodeMap.put(0xb5, "\u0C97"); //   ga
        isciiToUnicodeMap.put(0xb6, "\u0C98"); //   gha
        isciiToUnicodeMap.put(0xb7, "\u0C99"); //   nga
        isciiToUnicodeMap.put(0xb8, "\u0C9A"); //   ca
        isciiToUnicodeMap.put(0xb9, "\u0C9B"); //   cha
        isciiToUnicodeMap.put(0xba, "\u0C9C"); //   ja
        isciiToUnicodeMap.put(0xbb, "\u0C9D"); //   jha
        isciiToUnicodeMap.put(0xbc, "\u0C9E"); // nj
        isciiToUnicodeMap.put(0xbd, "\u0C9F"); // tta etc
        isciiToUnicodeMap.put(0xbe, "\u0CA0"); //   ttha
        isciiToUnicodeMap.put(0xbf, "\u0CA1"); //   dda
        isciiToUnicodeMap.put(0xc0, "\u0CA2"); //   ddha
        isciiToUnicodeMap.put(0xc1, "\u0CA3"); // nna
        isciiToUnicodeMap.put(0xc2, "\u0CA4"); // ta etc
        isciiToUnicodeMap.put(0xc3, "\u0CA5"); //   tha
        isciiToUnicodeMap.put(0xc4, "\u0CA6"); //   da
        isciiToUnicodeMap.put(0xc5, "\u0CA7"); //   dha
        isciiToUnicodeMap.put(0xc6, "\u0CA8"); // na
        isciiToUnicodeMap.put(0xc8, "\u0CAA"); // pa etc
        isciiToUnicodeMap.put(0xc9, "\u0CAB"); //   pha
        isciiToUnicodeMap.put(0xca, "\u0CAC"); //   ba
        isciiToUnicodeMap.put(0xcb, "\u0CAD"); //   bha
        isciiToUnicodeMap.put(0xcc, "\u0CAE"); // ma
        isciiToUnicodeMap.put(0xcd, "\u0CAF"); // ya
        isciiToUnicodeMap.put(0xcf, "\u0CB0"); // ra
        isciiToUnicodeMap.put(0xd0, "\u0CB1"); // Ra
        isciiToUnicodeMap.put(0xd1, "\u0CB2"); // la
        isciiToUnicodeMap.put(0xd2, "\u0CB3"); // La
        isciiToUnicodeMap.put(0xd4, "\u0CB5"); // va
        isciiToUnicodeMap.put(0xd5, "\u0CB6"); // sha
        isciiToUnicodeMap.put(0xd6, "\u0CB7"); // Sa
        isciiToUnicodeMap.put(0xd7, "\u0CB8"); // sa
        isciiToUnicodeMap.put(0xd8, "\u0CB9"); // ha

        isciiToUnicodeMap.put(0xda, "\u0CBE"); // aa
        isciiToUnicodeMap.put(0xdb, "\u0CBF"); // i
        isciiToUnicodeMap.put(0xdc, "\u0CC0"); // ii
        isciiToUnicodeMap.put(0xdd, "\u0CC1"); // u
        isciiToUnicodeMap.put(0xde, "\u0CC2"); // uu
        isciiToUnicodeMap.put(0xdf, "\u0CC3"); // vr
        isciiToUnicodeMap.put(0xe0, "\u0CC6"); // e
        isciiToUnicodeMap.put(0xe1, "\u0CC7"); // ee
        isciiToUnicodeMap.put(0xe2, "\u0CC8"); // ai
        isciiToUnicodeMap.put(0xe4, "\u0CCA"); // o
        isciiToUnicodeMap.put(0xe5, "\u0CCB"); // oo
        isciiToUnicodeMap.put(0xe6, "\u0CCC"); // au
        isciiToUnicodeMap.put(0xe8, "\u0CCD"); // halanth
        isciiToUnicodeMap.put(0xe9, "\u0CBC");    // nukta
        isciiToUnicodeMap.put(0xea, "\u0964"); // danda (full stop)

        isciiToUnicodeMap.put(0xf1, "\u0CE6");    // zero
        isciiToUnicodeMap.put(0xf2, "\u0CE7");    // 1
        isciiToUnicodeMap.put(0xf3, "\u0CE8");    // 2
        isciiToUnicodeMap.put(0xf4, "\u0CE9");    // 3
        isciiToUnicodeMap.put(0xf5, "\u0CEA");    // 4
        isciiToUnicodeMap.put(0xf6, "\u0CEB");    // 5
        isciiToUnicodeMap.put(0xf7, "\u0CEC");    // 6
        isciiToUnicodeMap.put(0xf8, "\u0CED");    // 7
        isciiToUnicodeMap.put(0xf9, "\u0CEE");    // 8
        isciiToUnicodeMap.put(0xfa, "\u0CEF");    // 9

    }

    // Reverse map for Unicode to ISCII conversion
    private static final Map<String, Integer> unicodeToISCII = new HashMap<>();
    static {
        // Inverting the table works because every value is distinct. A repeated code point would
        // keep whichever key HashMap iteration reaches last.
        for (Map.Entry<Integer, String> entry : isciiToUnicodeMap.entrySet()) {
            unicodeToISCII.put(entry.getValue(), entry.getKey());
        }
    }

    // Unicode string to ISCII byte array conversion
    public byte[] unicodeToISCIIBytes(String unicodeString) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        for (char c : unicodeString.toCharArray()) {
            String unicodeChar = String.valueOf(c);
            Integer isciiByte = unicodeToISCII.get(unicodeChar);

            if (isciiByte != null) {
                // write(int) keeps only the low 8 bits, and every table key fits, since the
                // largest is 0xFA.
                outputStream.write(isciiByte);
            } else if (c < 0x80) {
                outputStream.write(c);
            } else {
                System.err.println("Unicode character not found: " + c);
            }
        }

        return outputStream.toByteArray();
    }

    public String convertISCIIBytesToUnicode(byte[] isciiBytes) {
        StringBuilder unicodeString = new StringBuilder();

        // Java bytes are signed, so 0xB3 arrives as -77. Masking with 0xFF turns it back into 179,
        // which matches the map's keys.
        for (byte isciiByte : isciiBytes) {
            // Convert negative bytes to their unsigned equivalent
            int unsignedByte = isciiByte & 0xFF;

            // Look up Unicode equivalent in the map
            String unicodeChar = isciiToUnicodeMap.get(unsignedByte);

            if (unicodeChar != null) {
                // Debugging: print ISCII byte and mapped Unicode char
                System.out.println("ISCII Byte: " + unsignedByte + ", Unicode Char: " + unicodeChar);
                unicodeString.append(unicodeChar);
            } else if (unsignedByte < 0x80) {
                unicodeString.append((char) unsignedByte);
            } else {
                // Debugging: Log which byte was not found in the map
                System.err.println("ISCII byte not found: " + isciiByte);
                // Each unmapped byte yields one "?". The output therefore
                // has exactly one char per input byte.
                unicodeString.append("?");  // Placeholder for not found
            }
        }

        return unicodeString.toString();
    }

    // ISCII to Unicode conversion (String-based for simplicity)
    public String isciiToUnicode1(String isciiText) throws IOException {
        StringBuilder unicodeText = new StringBuilder();

        for (int i = 0; i < isciiText.length(); i++) {
            // Each char is widened to its code unit, so only chars from U+00A2 to U+00FA can match
            // the table, for example text decoded as Latin-1. Every other char passes through
            // unchanged.
            int isciiChar = isciiText.charAt(i);
            String unicodeChar = isciiToUnicodeMap.get(isciiChar);

            if (unicodeChar != null) {
                unicodeText.append(unicodeChar);
            } else {
                unicodeText.append(isciiText.charAt(i));
            }
        }

        return unicodeText.toString();
    }

    public String isciiToUnicode(String isciiText) throws IOException {
        // The text is encoded and then decoded with this one charset name. The name must be known
        // to the running JVM.
        String isciiCharsetName = "ISCII";  // ISCII charset name

        // Convert ISCII string to byte array using the ISCII charset
        byte[] isciiBytes = isciiStringToByteArray(isciiText, isciiCharsetName);

        // Convert the byte array from ISCII to Unicode
        return convertISCIItoUnicode(isciiBytes, isciiCharsetName);
    }

    /**
     * Unlike convertUnicodeToISCII, an unsupported charset here returns null instead of throwing.
     * An illegal name still throws IllegalCharsetNameException.
     */
    public byte[] isciiStringToByteArray(String isciiString, String isciiCharsetName) throws CharacterCodingException {
        try {
            // Get the ISCII charset
            Charset isciiCharset = Charset.forName(isciiCharsetName);

            // Create an encoder for the ISCII charset
            CharsetEncoder encoder = isciiCharset.newEncoder();

            // Set the encoder to replace malformed input and unmappable characters
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            // With REPLACE set, encode does not fail on unmappable input. It substitutes the
            // encoder's replacement bytes instead.
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

            // Encode the string to a byte buffer
            ByteBuffer encodedBytes = encoder.encode(CharBuffer.wrap(isciiString));

            // Convert the byte buffer to a byte array
            byte[] bytes = new byte[encodedBytes.remaining()];
            // encode returns a buffer whose remaining bytes are the result. Its backing array may
            // be larger, so only those bytes are copied.
            encodedBytes.get(bytes);
            return bytes;

        } catch (java.nio.charset.UnsupportedCharsetException e) {
            System.err.println("Unsupported ISCII charset: " + isciiCharsetName);
            return null;
        }
    }

    public String convertISCIItoUnicode(byte[] isciiBytes, String isciiCharsetName) throws IOException {

        try {
            // Get the ISCII charset
            Charset isciiCharset = Charset.forName(isciiCharsetName);

            // Create a decoder for the ISCII charset
            CharsetDecoder decoder = isciiCharset.newDecoder();

            // Set the decoder to replace malformed input and unmappable characters
            decoder.onMalformedInput(CodingErrorAction.REPLACE);
            decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

            // Decode the byte array to a CharBuffer
            CharBuffer charBuffer = CharBuffer.allocate(isciiBytes.length);
            // The output buffer holds one char per input byte. Passing true marks this array as
            // the whole input.
            CoderResult result = decoder.decode(ByteBuffer.wrap(isciiBytes), charBuffer, true);
            if (!result.isUnderflow()) {
                result.throwException();
            }
            result = decoder.flush(charBuffer);
            if (!result.isUnderflow()) {
                result.throwException();
            }
            // flip moves the limit to the last written char, so toString returns only the decoded
            // text.
            charBuffer.flip();

            return charBuffer.toString();

        } catch (java.nio.charset.UnsupportedCharsetException e) {
            // A missing charset is rethrown as an unchecked exception, with the cause attached.
            throw new IllegalArgumentException("Unsupported ISCII charset: " + isciiCharsetName, e);
        }
    }

    /**
     * Converts a Unicode string to a byte array using the specified ISCII charset.
     *
     * @param unicodeString the Unicode string to convert
     * @param isciiCharsetName the name of the ISCII charset to use for encoding (e.g., "ISCII-DEVANAGARI")
     * @return the encoded byte array
     * @throws IOException if an error occurs during encoding
     */
    public byte[] convertUnicodeToISCII(String unicodeString, String isciiCharsetName) throws IOException {
        // This is the same encoding as isciiStringToByteArray, except that an unsupported charset
        // throws instead of returning null.
        try {
            // Get the specified ISCII charset
            Charset isciiCharset = Charset.forName(isciiCharsetName);

            // Create an encoder for the specified ISCII charset
            CharsetEncoder encoder = isciiCharset.newEncoder();

            // Set the encoder to replace malformed input and unmappable characters
            encoder.onMalformedInput(CodingErrorAction.REPLACE);
            encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);

            // Encode the Unicode string to a byte buffer
            ByteBuffer encodedBytes = encoder.encode(CharBuffer.wrap(unicodeString));

            // Convert the byte buffer to a byte array
            byte[] bytes = new byte[encodedBytes.remaining()];
            // This copies only the encoded bytes, not the whole backing array.
            encodedBytes.get(bytes);
            return bytes;

        } catch (UnsupportedCharsetException e) {
            // If the specified ISCII charset is unsupported, throw an exception
            throw new IllegalArgumentException("Unsupported ISCII charset: " + isciiCharsetName, e);
        }
    }

}
