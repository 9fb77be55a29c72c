/*
 * Encodes byte arrays to Base64 text and decodes it back, using two lookup tables that the static
 * initializer fills once at class load. encode takes the input three bytes at a time, writes four
 * characters per group and pads a final group of one or two bytes with '='. decode compacts
 * whitespace out of a copy of the string, requires a length that is a multiple of four, and turns
 * each four characters back into up to three bytes. Malformed input makes decode return null
 * rather than throw.
 */
package app.crypto;

public abstract class Base642 {
    /**
     * Maps an ASCII code to its 6-bit value, or to -1 when the character is outside the alphabet;
     * '=' also maps to -1, so padding is recognised only through isPaddingChar.
     */
    public static final byte[] decodeTable = new byte[128];
    public static final char[] encodeTable = new char[64];

    /**
     * 去除空白字符，剩余字符前移
     *
     * @param sSrc 字符数组
     * @return 去除空白后的长度
     */
    public static int stripWhitespace(char[] sSrc) {
        if (sSrc == null) {
            return 0;
        } else {
            // The write position never passes the read position i, so copying in place never
            // overwrites a character that has not been read yet.
            int written = 0;
            int i = 0;

            for (int length = sSrc.length; i < length; ++i) {
                if (!isWhitespaceChar(sSrc[i])) {
                    sSrc[written++] = sSrc[i];
                }
            }

            // Slots from the returned count onward keep their old characters, so callers must read
            // only that many.
            return written;
        }
    }

    /**
     * 字节数组编码为base64
     *
     * @param arrayOctet 字节数组
     * @return String
     */
    public static String encode(byte arrayOctet[]) {
        if (arrayOctet == null) {
            return null;
        }
        int numOctet;
        // Length is counted in bits, so a non-empty array leaves a remainder of 0, 8 or 16 bits
        // after the whole 24-bit groups.
        if ((numOctet = arrayOctet.length * 8) == 0) {
            return "";
        }
        int numTriplet = numOctet / 24;
        int numRemainderOctet = numOctet % 24;
        // Four characters per group, plus four for a final partial group; 4 input bytes give 32
        // bits, one full group and 8 bits over, so 8 characters.
        char encodedIndexData[] = new char[(numTriplet + (numRemainderOctet != 0 ? 1 : 0)) * 4];
        byte k;
        byte l;
        byte leadingBits;
        int encodedIndex = 0;
        int dataIndex = 0;
        for (int i = 0; i < numTriplet; i++) {
            k = arrayOctet[dataIndex++];
            l = arrayOctet[dataIndex++];
            leadingBits = arrayOctet[dataIndex++];
            byte val1 = (byte) (l & 15);
            byte val2 = (byte) (k & 3);
            // Shifting a negative byte sign-extends it, so the XOR clears the copied sign bits and
            // leaves a value from 0 to 63; for k = -1 the result is 63.
            byte useHighestAndLowestOctet = (byte) ((k & 0xffffff80) != 0 ? (byte) (k >> 2) ^ 192 : k >> 2);
            byte useHighestOctetAndMidleOctet = (byte) ((l & 0xffffff80) != 0 ? (byte) (l >> 4) ^ 240 : l >> 4);
            byte useLowestOctetAndHighestOctet = (byte) ((leadingBits & 0xffffff80) == 0 ? (byte) (leadingBits >> 6) : (leadingBits >> 6) ^ 252);
            encodedIndexData[encodedIndex++] = encodeTable[useHighestAndLowestOctet];
            // Worked example: bytes 0x4D, 0x61, 0x6E give indices 19, 22, 5 and 46, which the
            // table turns into "TWFu".
            encodedIndexData[encodedIndex++] = encodeTable[useHighestOctetAndMidleOctet | val2 << 4];
            encodedIndexData[encodedIndex++] = encodeTable[val1 << 2 | useLowestOctetAndHighestOctet];
            encodedIndexData[encodedIndex++] = encodeTable[leadingBits & 63];
        }
        // One leftover byte yields two characters and "==", two leftover bytes yield three
        // characters and one '='.
        if (numRemainderOctet == 8) {
            k = arrayOctet[dataIndex];
            byte val1 = (byte) (k & 3);
            byte useHighestAndLowestOctet = (byte) ((k & 0xffffff80) == 0 ? (byte) (k >> 2) : (k >> 2) ^ 192);
            encodedIndexData[encodedIndex++] = encodeTable[useHighestAndLowestOctet];
            encodedIndexData[encodedIndex++] = encodeTable[val1 << 4];
            encodedIndexData[encodedIndex++] = '=';
            encodedIndexData[encodedIndex] = '=';
        } else if (numRemainderOctet == 16) {
            k = arrayOctet[dataIndex++];
            l = arrayOctet[dataIndex];
            byte val1 = (byte) (l & 15);
            byte val2 = (byte) (k & 3);
            byte useHighestAndLowestOctet = (byte) ((k & 0xffffff80) != 0 ? (byte) (k >> 2) ^ 192 : k >> 2);
            byte useHighestOctetAndMidleOctet = (byte) ((l & 0xffffff80) != 0 ? (byte) (l >> 4) ^ 240 : l >> 4);
            encodedIndexData[encodedIndex++] = encodeTable[useHighestAndLowestOctet];
            encodedIndexData[encodedIndex++] = encodeTable[useHighestOctetAndMidleOctet | val2 << 4];
            encodedIndexData[encodedIndex++] = encodeTable[val1 << 2];
            encodedIndexData[encodedIndex] = '=';
        }
        return new String(encodedIndexData);
    }

    public static boolean isWhitespaceChar(char sChar) {
        return sChar == ' ' || sChar == '\r' || sChar == '\n' || sChar == '\t';
    }

    public static boolean isBase64Char(char sChar) {
        // The range check comes first, so a character at 128 or above never indexes past the
        // table.
        return sChar < 128 && decodeTable[sChar] != -1;
    }

    /**
     * base64解码
     *
     * @param s 解码的字符串
     * @return byte[]
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }
        char sArr[] = s.toCharArray();
        // Works on the array made by toCharArray, so the caller's string is untouched; sLen counts
        // only the non-whitespace characters.
        int sLen = stripWhitespace(sArr);
        // Returns null for any length that is not a multiple of four, such as the three characters
        // "TWF".
        if (sLen % 4 != 0) {
            return null;
        }
        int numberQuadruple = sLen / 4;
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        // Sized for full groups; when the text ends in padding, the bytes are copied into a
        // shorter array below.
        byte decodedData[] = new byte[numberQuadruple * 3];
        char d5;
        char d6;
        char d7;
        char d8;
        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        {
            // Every group but the last must be four alphabet characters; a '=' here fails
            // isBase64Char and makes the method return null.
            for (i = 0; i < numberQuadruple - 1; i++) {
                if (!isBase64Char(d5 = sArr[dataIndex++]) || !isBase64Char(d6 = sArr[dataIndex++])
                        || !isBase64Char(d7 = sArr[dataIndex++]) || !isBase64Char(d8 = sArr[dataIndex++])) {
                    return null;
                }
                byte b1 = decodeTable[d5];
                byte b2 = decodeTable[d6];
                byte b3 = decodeTable[d7];
                byte b4 = decodeTable[d8];
                decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | (b3 >> 2 & 15));
                decodedData[encodedIndex++] = (byte) (b3 << 6 | b4);
            }

            // After the loop, i is numberQuadruple - 1 and encodedIndex equals i * 3, which is
            // where the last group's bytes are written.
            if (!isBase64Char(d5 = sArr[dataIndex++]) || !isBase64Char(d6 = sArr[dataIndex++])) {
                return null;
            } else {
                d7 = sArr[dataIndex++];
                d8 = sArr[dataIndex++];
                byte b1 = decodeTable[d5];
                byte b2 = decodeTable[d6];
                if (isBase64Char(d7) && isBase64Char(d8)) {
                    byte b3 = decodeTable[d7];
                    byte b4 = decodeTable[d8];
                    decodedData[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    decodedData[encodedIndex++] = (byte) ((b2 & 15) << 4 | (b3 >> 2 & 15));
                    decodedData[encodedIndex] = (byte) (b3 << 6 | b4);
                    return decodedData;
                }
                if (isPaddingChar(d7) && isPaddingChar(d8)) {
                    // With "==" only the top 8 of 12 bits are kept, so the low bits of the second
                    // character must be zero; "TQ==" passes and decodes to the single byte 77.
                    if ((b2 & 15) != 0) {
                        return null;
                    }
                    byte tmp[] = new byte[i * 3 + 1];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[encodedIndex] = (byte) (b1 << 2 | b2 >> 4);
                    return tmp;
                }
                if (isBase64Char(d7) && isPaddingChar(d8)) {
                    byte b3 = decodeTable[d7];
                    // With one '=' the low two bits of the third character would be dropped, so
                    // they must be zero.
                    if ((b3 & 3) != 0) {
                        return null;
                    }
                    byte tmp[] = new byte[i * 3 + 2];
                    System.arraycopy(decodedData, 0, tmp, 0, i * 3);
                    tmp[encodedIndex++] = (byte) (b1 << 2 | b2 >> 4);
                    tmp[encodedIndex] = (byte) ((b2 & 15) << 4 | (b3 >> 2 & 15));
                    return tmp;
                } else {
                    return null;
                }
            }
        }
    }

    public static boolean isPaddingChar(char c) {
        return c == '=';
    }

    static {
        int i;
        for (i = 0; i < 128; i++) {
            decodeTable[i] = -1;
        }

        // Builds the standard Base64 alphabet: A to Z take 0 to 25, a to z take 26 to 51, digits
        // take 52 to 61, and '+' and '/' take 62 and 63; the encode table below is the inverse.
        for (i = 65; i <= 90; i++) {
            decodeTable[i] = (byte) (i - 65);
        }

        for (i = 97; i <= 122; i++) {
            decodeTable[i] = (byte) (i - 97 + 26);
        }

        for (i = 48; i <= 57; i++) {
            decodeTable[i] = (byte) (i - 48 + 52);
        }

        decodeTable[43] = 62;
        decodeTable[47] = 63;

        for (i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (65 + i);
        }

        i = 0;

        int j;
        for (j = 26; j <= 51; i++) {
            encodeTable[j] = (char) (97 + i);
            j++;
        }

        i = 0;

        for (j = 52; j <= 61; i++) {
            encodeTable[j] = (char) (48 + i);
            j++;
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }
}
