/*
 * Checks UPC/EAN check digits and renders EAN-13 codes at an exact pixel size. The checksum walks
 * the digits right to left with weights 3 and 1 in turn. encodeAndRender takes zxing's module
 * pattern, widens each module to a whole number of pixels, centres the result and stretches bars
 * over the full height.
 */
package com.milavio.qrcode.zxing;

import com.google.zxing.FormatException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

/**
 * EAN-13 条码：校验位检查，以及按指定宽高绘制（条高铺满整个高度）
 */
public class CustomEAN13Writer {
    /**
     * 两侧静区的模块数，同 zxing 对 UPC/EAN 的默认留白
     */
    private static final int SIDES_MARGIN = 9;

    /**
     * UPC/EAN 标准校验：最后一位为校验位，其余各位自右向左奇数位权 3、偶数位权 1，
     * 加权和与校验位之和为 10 的倍数。含非数字时抛 FormatException。
     */
    public static boolean checkStandardUPCEANChecksum(CharSequence s) throws FormatException {
        int length = s.length();
        // Fewer than two characters leave no data digit, so the answer is false rather than an
        // exception.
        if (length < 2) {
            return false;
        }
        int sum = 0;
        int weight = 3;
        // Starts next to the check digit with weight 3, and 4 - weight flips it between 3 and 1;
        // for 6921168509256 the weighted sum of the first twelve digits is 124.
        for (int i = length - 2; i >= 0; i--) {
            sum += digit(s, i) * weight;
            weight = 4 - weight;
        }
        // The outer % 10 maps a sum ending in 0 to check digit 0 instead of 10; sum 124 gives (10
        // - 4) % 10 = 6, which matches the last digit.
        return (10 - sum % 10) % 10 == digit(s, length - 1);
    }

    private static int digit(CharSequence s, int i) throws FormatException {
        // Any character outside '0'..'9' yields a value below 0 or above 9.
        int digit = s.charAt(i) - '0';
        if (digit < 0 || digit > 9) {
            throw FormatException.getFormatInstance();
        }
        return digit;
    }

    /**
     * 生成 width x height 的矩阵：条码按整数倍放大后水平居中，两侧留出静区
     */
    public BitMatrix encodeAndRender(String contents, int width, int height) {
        // One boolean per module, true for a bar; an EAN-13 pattern has 95 modules.
        boolean[] code = new EAN13Writer().encode(contents);
        // Room for the code plus nine quiet modules on each side: width 339 / (95 + 18) gives 3
        // pixels per module; width must be at least 113 for a nonzero module size.
        int multiple = width / (code.length + 2 * SIDES_MARGIN);
        // Leftover pixels are split to centre the code: (339 - 95 * 3) / 2 = 27.
        int leftPadding = (width - code.length * multiple) / 2;
        BitMatrix output = new BitMatrix(width, height);
        for (int i = 0; i < code.length; i++) {
            if (code[i]) {
                // Each bar is a column multiple pixels wide covering every row.
                output.setRegion(leftPadding + i * multiple, 0, multiple, height);
            }
        }
        return output;
    }
}
