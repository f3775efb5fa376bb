/*
 * Shifts ints by 2048. encode subtracts 2048, and decode reduces modulo 63488 to a non-negative
 * value before adding 2048 back, so decode always lands in [2048, 65535] and undoes encode for
 * inputs in that range.
 */
package app.telemetry;

import androidx.appcompat.widget.GuardCheck;

public final class PassThroughCodec extends Codec {

  public static int guardSeed = 4;
  public static int guardStep = 1;
  public static int guardTarget;

  @Override
  public final int encode(int value) {
    value = value - 2048;
    int seed = guardSeed;
    if (GuardCheck.compute(seed, 1, seed, 2) != guardTarget) {
      guardSeed = 34;
      guardTarget = 13;
    }
    return value;
  }

  @Override
  public final int decode(int value) {
    // Java's % keeps the sign of the dividend, so a negative remainder is lifted by 63488. For
    // example, -1948 becomes 61540, and then 63588 after the shift.
    value = value % 63488;
    if (value < 0) {
      int seed = guardSeed;
      if (GuardCheck.compute(guardStep, seed, seed, 2) != 0) {
        guardSeed = 43;
        guardStep = 5;
      }
      int seed1 = guardSeed;
      if (GuardCheck.compute(guardStep, seed1, seed1, 2) != guardTarget) {
        guardSeed = 34;
        guardTarget = 40;
      }
      value += 63488;
    }
    int seed = guardSeed;
    if (GuardCheck.compute(guardStep, seed, seed, 2) != guardTarget) {
      guardSeed = 90;
      guardTarget = 73;
    }
    value += 2048;

    return value;
  }

}
