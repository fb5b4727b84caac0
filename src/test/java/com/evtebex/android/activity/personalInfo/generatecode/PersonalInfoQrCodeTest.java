/*
 * Checks the QR card screen and QrCodeGenerator. The card must show the member's nickname and an
 * image that ZXing decodes back to a fixed URL. A generated bitmap must match, pixel for pixel, a
 * reference matrix encoded here with fixed hints, and empty text or a size of zero must give null.
 */
package com.evtebex.android.activity.personalInfo.generatecode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtebex.android.R;
import com.evtebex.android.activity.personalInfo.EditPersonInfoActivity;
import com.evtebex.android.activity.personalInfo.PersonalInfoTestCase;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Hashtable;

public class PersonalInfoQrCodeTest extends PersonalInfoTestCase {
    /**
     * Opaque white in ARGB. Every module that is clear in the matrix must have exactly this value.
     */
    private static final int WHITE = 0xffffffff;

    /**
     * Encodes the reference with UTF-8, error correction H and a 4-module margin, scaled to size
     * by size. The pixel comparison holds only while the generator uses the same hints.
     */
    private static BitMatrix matrix(String text, int size) throws Exception {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, "H");
        hints.put(EncodeHintType.MARGIN, "4");
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
    }

    @Test
    public void theCodeRowShowsACardWithTheNicknameAndAReadableCode() throws Exception {
        EditPersonInfoActivity hub = openHub(false, "");
        CodeActivity card = openFromHub(hub, R.id.rela_personal_code, CodeActivity.class);
        assertEquals(server.member(PHONE).getString("nickname"),
                ((TextView) card.findViewById(R.id.tv_code_nickname)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.img_code)).getDrawable()).getBitmap();
        // Copies the shown bitmap's ARGB pixels row by row, with the stride equal to the width.
        // They are then binarized and decoded as a scanner would.
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        shown.getPixels(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(shown.getWidth(), shown.getHeight(), pixels)));
        assertEquals("https://www.baidu.com", new QRCodeReader().decode(scanned).getText());
    }

    @Test
    public void aModuleIsBlackExactlyWhereTheMatrixSaysSo() throws Exception {
        Bitmap code = QrCodeGenerator.createQrCode("138****8000", 120, null);
        BitMatrix expected = matrix("138****8000", 120);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                // For example, pixel (0,0) lies in the 4-module margin, so the matrix gives false
                // there and WHITE is expected.
                assertEquals(expected.get(x, y) ? 0xff000000 : WHITE, code.getPixel(x, y));
            }
        }
        // Both an empty text and a size of 0 must produce no bitmap.
        assertNull(QrCodeGenerator.createQrCode("", 120, null));
        assertNull(QrCodeGenerator.createQrCode("138****8000", 0, null));
    }
}
