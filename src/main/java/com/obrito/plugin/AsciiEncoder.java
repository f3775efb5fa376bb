/*
 * Encodes the message at context.pos in encodation 0, one step per onSelected call. Two digits
 * become one codeword and other characters become one or two codewords. When lookAheadTest picks
 * another encodation, a switch codeword is written and setNewEncoding hands over.
 */
package com.obrito.plugin;

public final class AsciiEncoder implements OnStepListener {

	@Override
	public void onSelected(EncoderContext context) {
		// Digit pairs are checked before the look-ahead, so "47" becomes one codeword and pos
		// advances by 2.
		if (CharClassifier.countDigits(context.getMessage(), context.pos) >= 2) {
			char c1 = context.getMessage().charAt(context.pos);
			char c2 = context.getMessage().charAt(context.pos + 1);
			context.appendChar(encodeDigitPair(c1, c2));
			context.pos += 2;
		} else {
			int c = context.getCurrentChar();
			int n = CharClassifier.lookAheadTest(context.getMessage(), context.pos, getEncodationType());
			if (n == getEncodationType()){
				if (CharClassifier.isExtended((char) c)) {
					// upper shift, then the character from the lower half
					context.appendChar((char) 235);
					// Example: c = 200 is written as 235 and then 200 - 128 + 1 = 73.
					context.appendChar((char) (c - 128 + 1));
					context.pos++;
				} else {
					context.appendChar((char) (c + 1));
					context.pos++;
				}
			} else {
				// pos is not advanced here, so the current character is still pending after the
				// switch. Any n outside 0 to 5 throws.
				switch (n) {
					case 1:
						context.appendChar((char) 230);
						context.setNewEncoding(1);
						break;
					case 2:
						context.appendChar((char) 239);
						context.setNewEncoding(2);
						break;
					case 3:
						context.appendChar((char) 238);
						context.setNewEncoding(3);
						break;
					case 4:
						context.appendChar((char) 240);
						context.setNewEncoding(4);
						break;
					case 5:
						context.appendChar((char) 231);
						context.setNewEncoding(5);
						break;
					default:
						throw new IllegalStateException("Illegal mode: " + n);
				}
			}
		}
	}

	// Packs two decimal digits into a single codeword
	public static char encodeDigitPair(char c1, char c2) {
		if (CharClassifier.isDigit(c1) && CharClassifier.isDigit(c2)) {
			// Example: '4' and '7' give 4 * 10 + 7 + 130 = 177, so results run from 130 for "00"
			// to 229 for "99".
			return (char) (((c1 - 48) * 10) + (c2 - 48) + 130);
		} else {
			throw new IllegalArgumentException("not digits: " + c1 + c2);
		}
	}

	public int getEncodationType(){
		return 0;
	}
}
