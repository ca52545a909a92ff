/*
 * Converts between strings and zlib-compressed bytes using java.util.zip. compressZLIB encodes the
 * string as UTF-8, deflates it and logs the result three ways: as text, as one line per byte and
 * as hex. compressZLIBToStr wraps those bytes in a String, and decompressZLIB inflates a byte
 * array back into a String. Failures come back as null or as the strings "error 4" and "error"
 * rather than as exceptions, so callers must check for those values.
 */
package garradex.buslogic.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CompressionUtils {


    public static byte[] compressZLIB (String data)
    {
        byte[] output = null;

        byte[] input = new byte[0];

        try {
            input = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }


        // Compress the bytes
         Deflater deflater = new Deflater ();
         deflater.setInput(input);
         ByteArrayOutputStream byteArrOutputStream = new ByteArrayOutputStream(input.length);
         // finish() marks the input as complete, so deflate keeps producing output until the whole
         // stream, trailer included, is written and finished() becomes true.
         deflater.finish();

         // Output is drained 1024 bytes at a time; the stream's initial size is only a capacity
         // hint and grows as needed.
         byte[] buffer = new byte[1024];
         while (!deflater.finished()) {
             int byteCount = deflater.deflate(buffer);
             byteArrOutputStream.write(buffer, 0, byteCount);
         }
 try {
     byteArrOutputStream.close();
 } catch (IOException e) {
     e.printStackTrace();
 }
 output = byteArrOutputStream.toByteArray();

        deflater.end();

        // display the data
        try {

            Log.e("ZLIB", new String(output, "UTF-8"));
            for (int b : output) {
                Log.e("ZLIB Compressed output" , "Output: " + b);
            }


            // Each byte becomes two hex digits, high nibble first: for byte -1, v is 0xFF, which
            // gives "FF".
            char[] hexArray = "0123456789ABCDEF".toCharArray();
            char[] hexChars = new char[output.length * 2];
            for ( int j = 0; j < output.length; j++ ) {
                int v = output[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }

           Log.e("ZLIB", new String(hexChars));


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }


        return output;
    }




    public static String compressZLIBToStr (String data)
    {
        byte[] stringBytes = compressZLIB(data);
        String compressedData = null;

        // A null result from compressZLIB and an encoding failure both produce the text "error 4".
        if (stringBytes != null) {
            try {
                // ISO-8859-1 maps each byte to one char with the same value, so the compressed
                // bytes survive inside the String.
                compressedData = new String(stringBytes , "ISO-8859-1");
            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();
                compressedData = "error 4";
            }
        }
        else
            compressedData = "error 4";


        return compressedData;
    }
    /**
     * Decompress a compressed string
     *
     * @param compressedByteArray compressed
     * @return string format
     */
    public static String decompressZLIB(byte[] compressedByteArray) {


        String decompressedStr = "";


        Inflater inflater = new Inflater();
        inflater.setInput(compressedByteArray);

        // Create an expandable byte array to hold the decompressed data
        ByteArrayOutputStream byteArrOutputStream = new ByteArrayOutputStream(compressedByteArray.length);

        byte[] buffer = new byte[1024];
        while (!inflater.finished()) {
            int count = 0;
            try {
                count = inflater.inflate(buffer);

            } catch (DataFormatException e) {
                e.printStackTrace();
                inflater.end();
                return "error";
            }
            // A zero count while the inflater wants more input or a dictionary means the data is
            // truncated or needs a preset dictionary; returning here keeps the loop from spinning
            // forever.
            if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                inflater.end();
                return "error";
            }
            byteArrOutputStream.write(buffer, 0, count);
        }
        try {
            byteArrOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] decompressData = byteArrOutputStream.toByteArray();

        inflater.end();


        try {
            // Each decompressed byte becomes one char of the same value.
            decompressedStr = new String(decompressData, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            decompressedStr = "error";
        }

        return decompressedStr;
    }

}
