package com.yy.pushsvc.util;

public class ClassUtil {

    /**
     * change byte array object type to primitive type
     * @param oBytes byte array object type
     * @return byte array primitive type.
     */
    public static byte[] changeByteToPrimitives(Byte[] oBytes) {
        // A null element throws NullPointerException when unboxed; a null array fails on length.
        byte[] bytes = new byte[oBytes.length];
        for (int i = 0; i < oBytes.length; i++) {
            bytes[i] = oBytes[i];
        }
        return bytes;
    }

    /**
     * change byte array primitive type to object type
     * @param bytesPrim byte array primitive type
     * @return byte array object type.
     */
    public static Byte[] changeByteToObjects(byte[] bytesPrim) {
        Byte[] bytes = new Byte[bytesPrim.length];
        int i = 0;
        for (byte b : bytesPrim)
            bytes[i++] = b; // autoboxing
        return bytes;
    }
    
    /**
     * Returns null for a null array and "" for an empty one; {5, -1} gives "[0]=5 [1]=-1 " with a
     * trailing space.
     */
    public static String bytesToString(byte[] byteArray) {
        String ret = null;
        if (null != byteArray) {
            ret = "";
            for (int i = 0; i < byteArray.length; i++) {
                // Values print as signed decimals, so 0xFF shows as -1.
                ret += "[" + i + "]=" + byteArray[i] + " ";
            }
        }
        return ret;
    }
       
}
