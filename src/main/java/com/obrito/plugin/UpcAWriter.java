/*
 * Encodes UPC-A barcodes by converting 11- or 12-digit contents into 13 EAN-13 digits and handing
 * them to ZXing's EAN13Writer through BarcodeWriter.encodeWith. Any format other than UPC_A is
 * rejected before any conversion.
 */
package com.obrito.plugin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class UpcAWriter implements BarcodeReader {

  public final EAN13Writer ean13Writer = new EAN13Writer();

  @Override
  public BitMatrix decode(String contents,
                             BarcodeFormat format,
                             int width, int height, Map<EncodeHintKey,?> hints) throws PluginException {
    if (format != BarcodeFormat.UPC_A) {
      throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
    }
    return BarcodeWriter.encodeWith(ean13Writer, toEan13Digits(contents),
        BarcodeFormat.EAN_13,
        width,
        height,
        hints);
  }

  public static String toEan13Digits(String contents) {
    int length = contents.length();
    // For example, "12345678901" has even-index digits 1,3,5,7,9,1 summing to 26, times 3 gives
    // 78, plus odd-index digits 2,4,6,8,0 summing to 20, for a total of 98.
    if (length == 11) { // No check digit present
      int val = 0;
      for (int i = 0; i < 11; i++) {
        int next = contents.charAt(i) - '0';
        val += (i % 2 == 0) ? next * 3 : next;
      }
      // The sum is at most 207, so 1000 minus it stays positive and % 10 yields 0 to 9. In the
      // example, 902 % 10 gives check digit 2, making "123456789012" and finally "0123456789012".
      contents += (1000 - val) % 10;
    } else if (length != 12) {
      throw new IllegalArgumentException(
          "Requested contents should be 11 or 12 digits long, but got " + contents.length());
    }
    // Otherwise we have a UPC-A with all 12 digits.
    // A leading 0 turns it into EAN-13 digits.
    return '0' + contents;
  }

}
