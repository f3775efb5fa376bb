/*
 * Holds the mutable state shared while a message is encoded into a ZXing Data Matrix symbol. The
 * message is stored as one char per ISO-8859-1 byte, and pos marks the next character to encode.
 * Encoded characters are appended to codewords, newEncoding carries a requested encodation switch,
 * and symbolInfo holds the smallest symbol found so far within the optional min/max size limits.
 * skipAtEnd shortens the part of the message treated as remaining.
 */
package com.obrito.plugin;

import com.google.zxing.Dimension;
import com.google.zxing.datamatrix.encoder.SymbolInfo;
import com.google.zxing.datamatrix.encoder.SymbolShapeHint;

import java.nio.charset.Charset;

public final class EncoderContext {

  public final String msg;
  public SymbolShapeHint shape;
  public final StringBuilder codewords;
  public int pos;
  public int newEncoding;
  public SymbolInfo symbolInfo;
  /**
   * Counts trailing message characters excluded from getTotalLength, and therefore from
   * hasMoreCharacters and getRemainingCharacters.
   */
  public int skipAtEnd;
  public GridDimensions minInfo;
  public GridDimensions maxInfo;

  public EncoderContext(String message) {
    byte[] bytes = message.getBytes(Charset.forName("ISO-8859-1"));
    StringBuilder builder = new StringBuilder(bytes.length);
    int length = bytes.length;

    // Every character has to map to a single ISO-8859-1 byte.
    for(int index = 0; index < length; ++index) {
      // Masking with 255 turns the signed byte into a char from 0 to 255, for example byte -23
      // becomes 233.
      char ch = (char)(bytes[index] & 255);
      // getBytes replaces an unmappable character with '?', so a '?' byte where the input has some
      // other character means it cannot be encoded: "é" passes, "€" throws. ISO-8859-1 is one byte
      // per char, which keeps index aligned with message.
      if (ch == '?' && message.charAt(index) != '?') {
        throw new IllegalArgumentException("Message contains characters outside ISO-8859-1 encoding.");
      }

      builder.append(ch);
    }

    this.msg = builder.toString();
    this.shape = SymbolShapeHint.FORCE_NONE;
    this.codewords = new StringBuilder(message.length());
    // A value of -1 means no encodation switch is pending.
    this.newEncoding = -1;
  }

  public void setShape(SymbolShapeHint shape) {
    this.shape = shape;
  }

  public StringBuilder getCodewords() {
    return this.codewords;
  }

  public char getCurrentChar() {
    return this.msg.charAt(this.pos);
  }

  public String getMessage() {
    return this.msg;
  }

  public int getNewEncoding() {
    return this.newEncoding;
  }

  public int getRemainingCharacters() {
    // Example: with a 10-character message, skipAtEnd 2 and pos 3, this returns 10-2-3 = 5.
    return this.getTotalLength() - this.pos;
  }

  public SymbolInfo getSymbolInfo() {
    return this.symbolInfo;
  }

  public final int getTotalLength() {
    return this.msg.length() - this.skipAtEnd;
  }

  public boolean hasMoreCharacters() {
    return this.pos < this.getTotalLength();
  }

  public void resetEncodation() {
    this.newEncoding = -1;
  }

  public void resetSymbolInfo() {
    this.symbolInfo = null;
  }

  public void updateSymbolInfo() {
    this.updateSymbolInfo(this.getCodewordCount());
  }

  public void setSymbolInfoLimits(GridDimensions minInfo, GridDimensions maxInfo) {
    this.minInfo = minInfo;
    this.maxInfo = maxInfo;
  }

  public void setNewEncoding(int encoding) {
    this.newEncoding = encoding;
  }

  public void updateSymbolInfo(int length) {
    // The symbol is only looked up again when none is chosen yet or the codeword count outgrows
    // its data capacity, so it can grow but never shrinks. The final true asks ZXing to throw when
    // no symbol within the limits fits.
    if (this.symbolInfo == null || length > this.symbolInfo.getDataCapacity()) {
      this.symbolInfo = SymbolInfo.lookup(length, this.shape, toDimension(this.minInfo), toDimension(this.maxInfo), true);
    }

  }

  public void setSkipAtEnd(int count) {
    this.skipAtEnd = count;
  }

  public void appendString(String codewords) {
    this.codewords.append(codewords);
  }

  public void appendChar(char codeword) {
    this.codewords.append(codeword);
  }

  public int getCodewordCount() {
    return this.codewords.length();
  }

  /**
   * The size limits as ZXing's Dimension for the symbol lookup; null stays null (no limit).
   */
  public static Dimension toDimension(GridDimensions size) {
    return size == null ? null : new Dimension(size.width, size.height);
  }
}
