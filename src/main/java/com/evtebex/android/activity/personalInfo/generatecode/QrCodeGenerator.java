/*
 * Renders text as a QR code bitmap using ZXing. createStyledQrCode builds the encoding hints and
 * encodes the text into a square BitMatrix. It then paints each module in the dark colour, a
 * scaled background pixel or the light colour, and can draw a centred logo through overlayLogo.
 * createQrCode is a fixed preset (UTF-8, level H, margin 4, black on white) that passes its bitmap
 * as the background rather than the logo, so no centre logo is drawn. Empty text, a non-positive
 * size or an encoding failure all return null.
 */
package com.evtebex.android.activity.personalInfo.generatecode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QrCodeGenerator {

    /**
     * Draws logo, centred, over a new copy of source, scaled so that it spans radioOfLogo of the
     * width and of the height. Example: source 200×200, logo 100×100, ratio 0.2. The canvas scales
     * by 200*0.2/100 = 0.4 about (100,100), and the logo drawn at 50..150 maps to 80..120, a
     * 40-pixel box.
     */
    private static Bitmap overlayLogo(Bitmap source, Bitmap logo, float radioOfLogo) {
        if (source == null) {
            return null;
        }
        if (logo == null) {
            return source;
        }
        // Ratios outside 0..1 fall back to 0.2. The source bitmap is only read, because all
        // drawing goes to the new bitmap.
        if (radioOfLogo < 0 || radioOfLogo > 1) {
            radioOfLogo = 0.20f;
        }

        int sWidth = source.getWidth();
        int sHeight = source.getHeight();
        int lWidth = logo.getWidth();
        int lHeight = logo.getHeight();
        //logo按比例缩放后绘制在二维码中心
        Bitmap bitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(source, 0, 0, null);
        // The logo stays centred because its unscaled top-left is chosen so that its middle sits
        // exactly on the scale pivot.
        canvas.scale(sWidth * radioOfLogo / lWidth, sHeight * radioOfLogo / lHeight, sWidth / 2, sHeight / 2);
        canvas.drawBitmap(logo, sWidth / 2 - lWidth / 2, sHeight / 2 - lHeight / 2, null);
        return bitmap;
    }

    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        return createStyledQrCode(content, // 字符串内容
                size,
                "UTF-8",
                "H",
                "4",
                0xff000000, // 前景色
                0xffffffff, // 背景色
                logo,
                null, // 中间的logo
                0); // logo宽度占比
    }

    /*************************************************
     * 功能：创建一个带logo的二维码 *
     *
     * @param size           二维码尺寸,单位像素 *
     * @param characterSet   编码方式，如:"UTF-8" *
     * @param errorCorrectionLevel 二维码容错率,L:7%,M:15%,Q:25%,H:35% *
     * @param margin         二维码四周空白区域的宽度 *
     * @param colorDark      二维码黑色域色值，如：0xff000000（黑色） *
     * @param colorLight     二维码白色域色值，如:0xffffffff（白色） *
     * @param background     用于填充黑色域的图片 *
     * @param logo           logo图片 *
     * @param radioOfLogo    0-1,logo所占的大小的比例，超出范围时为0.2 *
     *
     *************************************************/
    public static Bitmap createStyledQrCode(String content,
                                            int size,
                                            String characterSet,
                                            String errorCorrectionLevel,
                                            String margin,
                                            int colorDark,
                                            int colorLight,
                                            Bitmap background,
                                            Bitmap logo,
                                            float radioOfLogo) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        if (size <= 0) {
            return null;
        }

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            // Only non-empty hints are set, so a null or empty argument leaves ZXing's default for
            // that setting.
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            // 图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            // The background is scaled to exactly size×size without filtering, so
            // background.getPixel(x, y) lines up one to one with the matrix cell read below.
            if (background != null) {
                background = Bitmap.createScaledBitmap(background, size, size, false);
            }

            int w = size;
            int h = size;
            int[] pixels = new int[size * size];

            // Pixels are filled row by row: cell (x, y) goes to index y*w + x, so (3, 2) at size
            // 200 lands at 403.
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (bitMatrix.get(x, y)) {
                        if (background != null) {
                            pixels[y * w + x] = background.getPixel(x, y);
                        } else {
                            pixels[y * w + x] = colorDark;
                        }
                    } else {
                        pixels[y * w + x] = colorLight;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            // With logo null, as createQrCode always passes, the plain bitmap is returned.
            return logo == null ? bitmap : overlayLogo(bitmap, logo, radioOfLogo);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
