/*
 * Changes the volume of 16-bit little-endian PCM samples. The byte[] overload unpacks the buffer
 * with bytesToShorts, scales it with the short[] overload, and repacks it with shortsToBytes. The
 * scaling caps the gain by the buffer's peak, so the loudest sample cannot overflow. It then
 * clamps each scaled sample to the short range.
 */
package com.cytelix.piaoquanvideoplus.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

public class AudioUtils {

    /**
     * Bounds of a signed 16-bit sample, 32767 and -32768, used both for the gain cap and for
     * clamping.
     */
    final static short MAXD = Short.MAX_VALUE;
    final static short MIND = Short.MIN_VALUE;


    /**
     * len is in bytes, so datalen counts samples. The whole buffer is converted, and the returned
     * array has buffer.length rounded down to an even number. Samples past datalen are copied
     * through unscaled.
     */
    public static byte[] adjustmentVolume(byte[] buffer,int len,float eachAlpha) {
        short[] quotiety = bytesToShorts(buffer);
        int datalen = len / 2;

        adjustmentVolume(quotiety, datalen, eachAlpha);

        return shortsToBytes(quotiety);
    }

    /**
     * Scales the samples in place and returns datalen; negative gains become 0.
     */
    public static int adjustmentVolume(short[] quotiety, int datalen, float eachAlpha) {
        System.currentTimeMillis();

        short max = (short) 0;
        short min = (short) 0;
        // max and min start at 0, so max is never negative and min is never positive.
        for (int i = 0; i < datalen; ++i)//需要注意此处datalen不要>buffer的长度
        {
            if (max <= quotiety[i])
                max = quotiety[i];
            if (min >= quotiety[i])
                min = quotiety[i];
        }

        // Integer division gives the largest whole gain each peak allows. For example, max 10000
        // gives 3 and min -10000 gives 3, so a gain of 4 is cut to 3, while 2.5 is kept. An
        // all-zero buffer gives a limit of 1.
        short maxValue = (short) (max != 0 ? MAXD / max : 1);
        int minValue = min != 0 ? MIND / min : 1;
        float limit = Math.min(maxValue, minValue);

        // 限制倍数，避免放大后溢出
        if (eachAlpha > limit) {
            eachAlpha = limit;
        }

        if (eachAlpha < 0F) {
            // 不能取负值
            eachAlpha = 0F;
        }

        // 调整音量
        if (eachAlpha == 1F) {
            return datalen;
        } else if (0F == eachAlpha) {
            // Fills the whole array with zeros, including any samples past datalen.
            Arrays.fill(quotiety, (short) 0);
            return datalen;
        }

        for (int i = 0; i < datalen; ++i) {
            // The float product is truncated toward zero; for example, 1000 * 0.55 gives 550.
            long p = (long) (quotiety[i] * eachAlpha);
            if (p < MIND) {
                p = MIND;
            } else if (p > MAXD) {
                p = MAXD;
            }
            // After clamping, p already fits in a short, so masking and casting keep its value.
            quotiety[i] = (short) (p & 0xffff);
        }

        return datalen;
    }

    public static short[] bytesToShorts(byte[] bytesArray) {
        if (bytesArray == null) {
            return null;
        }
        // Reads the bytes as little-endian pairs; an odd trailing byte is ignored, and null input
        // returns null.
        short []shortsArray = new short[bytesArray.length / 2];
        ByteBuffer buffer = ByteBuffer.wrap(bytesArray);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = buffer.asShortBuffer();
        shortBuffer.get(shortsArray);
        return shortsArray;
    }

    public static byte[] shortsToBytes(short[] shortsArray) {
        if (shortsArray == null) {
            return null;
        }
        byte[] bytesArray = new byte[shortsArray.length * 2];
        ByteBuffer buffer = ByteBuffer.wrap(bytesArray);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = buffer.asShortBuffer();
        shortBuffer.put(shortsArray);
        return bytesArray;
    }
}
