/*
 * Reads a text asset into a UTF-8 string and produces lowercase hex SHA-1 digests of strings.
 */
package com.syrivan.skitudelibrary.Helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class JSONHelper {

    public String loadJSONFromAsset(String prmFileName, Context mActivityContext) {

        String resultJSON = null;

        try {

            InputStream inputJSON = mActivityContext.getAssets().open(prmFileName);
            int size = inputJSON.available();
            byte[] buffer = new byte[size];
            inputJSON.read(buffer);
            inputJSON.close();
            resultJSON = new String(buffer, "UTF-8");

        } catch (IOException ex) {

            ex.printStackTrace();
            // Returns null on any read error rather than throwing.
            resultJSON = null;
        }

        return resultJSON;
    }

    private static String convertToHex(byte[] data) {

        StringBuilder buf = new StringBuilder();

        for (byte b : data) {

            // The do-while runs twice per byte, writing the high nibble and then the low one, so
            // 0xAF becomes "af".
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;

            do {

                buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;

            } while(two_halfs++ < 1);
        }

        return buf.toString();
    }

    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {

        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        // ISO-8859-1 encodes each char as one byte, so text.length() equals the byte count passed
        // to the digest.
        md.update(text.getBytes("iso-8859-1"), 0, text.length());

        // SHA-1 checksum
        sha1hash = md.digest();

        return convertToHex(sha1hash);
    }
}
