/*
 * Packs Speex data and a list of URLs into one message made of a 4-byte big-endian data length,
 * the data bytes, then the URLs joined by commas in UTF-8. buildSPXMessage and addHeadersToSpx
 * produce this same layout. The first uses manual copies and lets exceptions escape, while the
 * second writes through a ByteArrayOutputStream and returns null on any error.
 */
package com.garnovan.easytaxi.spx;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class VoiceMessageHelper {

    public static byte[] buildSPXMessage(List<String> urls, byte[] bdata, int dataLength) throws UnsupportedEncodingException {
        // dataLength must not exceed bdata.length, or the copy below throws
        // ArrayIndexOutOfBoundsException.
        if (urls == null || urls.size() == 0 || bdata == null || dataLength == 0) return null;

        StringBuilder sb = new StringBuilder();
        for (String s : urls) {
            // Every URL gets a leading comma and substring(1) drops the first one, so ["a","b"]
            // becomes "a,b".
            sb.append(",");
            sb.append(s);
        }
        byte[] data1 = sb.toString().substring(1).getBytes("UTF8");

        //Message byte array
        byte[] urlBytes = new byte[data1.length + 4 + dataLength];

        //Data block size
        arrayCopy(intToByte(dataLength), 0, 4, urlBytes, 0);

        //Data block
        arrayCopy(bdata, 0, dataLength, urlBytes, 4);

        //Data block urls
        arrayCopy(data1, 0, data1.length, urlBytes, dataLength + 4);

        return urlBytes;
    }


    public static void main(String[] args) throws UnsupportedEncodingException {

        buildSPXMessage(Arrays.asList("dispatch_server@host.example"), new byte[100], 50);
    }

    private static void arrayCopy(byte[] source, int startFromSource, int count, byte[] dest, int startFromDest) {
        for (int i = 0; i < count; i++)
            dest[startFromDest + i] = source[startFromSource + i];
    }

    public static byte[] addHeadersToSpx(List<String> urls, byte[] bdata, int dataLength) {
        if (urls == null || urls.size() == 0 || bdata == null || dataLength == 0) return null;

        try {
            // copyOfRange pads with zeros when dataLength exceeds bdata.length, and a negative
            // length throws, which the catch turns into null.
            byte[] dataToSend = Arrays.copyOfRange(bdata, 0, dataLength);

            byte[] lengthInBytes = intToByte(dataLength);

            StringBuilder sb = new StringBuilder();
            // The comma is added only between items, so ["a","b"] gives "a,b", the same as
            // buildSPXMessage.
            for (int i = 0; i < urls.size(); i++) {
                sb.append(urls.get(i));
                if (i != urls.size() - 1)
                    sb.append(",");
            }

            byte[] urlBytes = sb.toString().getBytes("UTF8");

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(lengthInBytes);
            outputStream.write(dataToSend);
            outputStream.write(urlBytes);

            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }


    private static String printByteArray(byte[] myByte) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0, size = myByte.length; i < size; i++)
            buf.append(String.format("%8s", Integer.toBinaryString((myByte[i] + 256) % 256))
                    .replace(' ', '0'));
        return buf.toString();
    }

    private static byte[] intToByte(int number) {
        // ByteBuffer is big-endian by default, so 50 becomes {0,0,0,50}.
        return ByteBuffer.allocate(4).putInt(number).array();
    }

    private static int byteArrToInt(byte[] mybytearray) {
        ByteBuffer wrapped = ByteBuffer.wrap(mybytearray); // big-endian by default
        return wrapped.getInt();
    }

    private int byteArrToInt1(byte[] bytes) {
        // The top byte is left unmasked so its sign carries, while the others are masked to stop
        // sign extension.
        return (bytes[0] << 24) | ((bytes[1] & 0xFF) << 16) |
                ((bytes[2] & 0xFF) << 8) | (bytes[3] & 0xFF);
    }

    private static byte[] intToByte1(int input) {
        byte[] ret = new byte[4];
        // The most significant byte comes first, the same order as intToByte.
        ret[0] = (byte) (input >> 24);
        ret[1] = (byte) (input >> 16);
        ret[2] = (byte) (input >> 8);
        ret[3] = (byte) (input);
        return ret;
    }
}
