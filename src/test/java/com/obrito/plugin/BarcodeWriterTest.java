package com.obrito.plugin;

import static org.junit.Assert.assertEquals;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Reader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.datamatrix.DataMatrixReader;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.util.Collections;

/** The barcode writers' symbols, read back with ZXing's readers. */
public class BarcodeWriterTest {

    @Test
    public void dataMatrixCarriesTheWholeMessage() throws Exception {
        String reward = "FPD-6011000012345678";
        BitMatrix symbol = new BarcodeWriter().encode(reward, BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(reward, read(symbol, new DataMatrixReader()));
    }

    @Test
    public void dataMatrixMacro05MessageKeepsHeaderAndTrailer() throws Exception {
        String macro = "[)>\u001E05\u001DABC123\u001E\u0004";
        BitMatrix symbol = new BarcodeWriter().encode(macro, BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(macro, read(symbol, new DataMatrixReader()));
    }

    @Test
    public void dataMatrixX12RunFollowedByOtherTextReadsBack() throws Exception {
        String text = "ABC*DEF>GHI*JKL>MNO\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9\u00e9";
        BitMatrix symbol = new BarcodeWriter().encode(text, BarcodeFormat.DATA_MATRIX, 0, 0);
        assertEquals(text, read(symbol, new DataMatrixReader()));
    }

    @Test
    public void qrCodeCarriesTheMessage() throws Exception {
        String card = "Reward 6011 0000 1234 first purchase";
        BitMatrix symbol = new BarcodeWriter().encode(card, BarcodeFormat.QR_CODE, 0, 0);
        assertEquals(card, read(symbol, new QRCodeReader()));
    }

    @Test
    public void oneDimensionalAndPdf417SymbolsCarryTheirMessages() throws Exception {
        Object[][] cases = {
                {BarcodeFormat.EAN_13, "5901234123457", "5901234123457"},
                {BarcodeFormat.UPC_A, "03600029145", "036000291452"},
                {BarcodeFormat.CODE_39, "CARD-1234", "CARD-1234"},
                {BarcodeFormat.CODE_128, "Card 6011-1234", "Card 6011-1234"},
                {BarcodeFormat.ITF, "60110000001234", "60110000001234"},
                {BarcodeFormat.PDF_417, "6011000000001234 12/29", "6011000000001234 12/29"}};
        for (Object[] c : cases) {
            BitMatrix symbol = new BarcodeWriter().encode((String) c[1], (BarcodeFormat) c[0], 0, 40);
            assertEquals(c[0] + "", c[2], read(symbol, new MultiFormatReader()));
        }
    }

    /** Draws the symbol 4 pixels a module with a 4-module quiet zone and reads it as a pure barcode. */
    static String read(BitMatrix symbol, Reader reader) throws Exception {
        int quiet = 4, scale = 4;
        int width = (symbol.getWidth() + 2 * quiet) * scale, height = (symbol.getHeight() + 2 * quiet) * scale;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x / scale - quiet, my = y / scale - quiet;
                boolean dark = mx >= 0 && my >= 0 && mx < symbol.getWidth() && my < symbol.getHeight() && symbol.get(mx, my);
                pixels[y * width + x] = dark ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        return reader.decode(bitmap, Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
