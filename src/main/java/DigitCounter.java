/**
 * Shows an integer as a row of tiles, one shade per slot: slot 0 is a sign slot and the later
 * slots hold digits, each stored as shade digit+1. setValue and add rebuild the digits array
 * through updateDigits, and draw walks that array, moving offsetX by step for each tile.
 */
public class DigitCounter extends Tiles
{
  private int value;
  private int step;
  private int displayMode;
  private int digitCount;
  private int[] digits;
  private int maxValue;
  /**
   * Mode 2 keeps maxValue as the cap and leaves value unset; other modes take maxValue as the
   * start value and cap at digitCount-1 nines, e.g. 4 slots give 999.
   */
  private void configure(int length, int maxValue, int step, int x, int y, int displayMode)
  {
    this.digitCount = length;
    this.digits = new int[this.digitCount];
    this.step = step;
    this.displayMode = displayMode;
    if (this.displayMode == 2)
    {
      this.maxValue = maxValue;
    }
    else
    {
      setValue(maxValue);
      this.maxValue = 1;
      for (int i = 1; i < this.digitCount; i++)
        this.maxValue *= 10;
      this.maxValue -= 1;
    }
    super.setOffset(x, y);
  }
  public DigitCounter(String filename, int length, int maxValue, int step, int x, int y, int displayMode) {
    super(filename);
    configure(length, maxValue, step, x, y, displayMode);
  }

  public void setValue(int value)
  {
    this.value = value;
    updateDigits();
  }

  public int add(int amount)
  {
    this.value += amount;
    int i = countDigits(this.value);
    // A positive value with as many digits as slots, or more, no longer fits beside the sign
    // slot, e.g. 4 slots and 998+5=1003 clamps to 999.
    if ((this.value > 0) && (i >= this.digitCount)) {
      this.value = this.maxValue;
    } else if ((this.value < 0) && (i > this.digitCount)) {
      this.value = (-this.maxValue);
    }
    updateDigits();
    return this.value;
  }

  public int getValue() {
    return this.value;
  }

  public int getMax() {
    return this.maxValue;
  }

  private void updateDigits()
  {
    int i = this.value;

    if (i < 0)
    {
      i = -i;
      // Shade 12 in slot 0 marks a negative value, and 0 there marks a non-negative one, which
      // draw then skips.
      this.digits[0] = 12;
    }
    else {
      this.digits[0] = 0;
    }

    int j = countDigits(i);

    // Digits fill slots j down to 1, most significant first, so -42 gives 12, 5, 3 and then 0 in
    // any later slots.
    for (int k = j; k >= 1; k--)
    {
      this.digits[k] = (1 + i % 10);
      i /= 10;
    }

    for (int k = j + 1; k < this.digitCount; k++)
    {
      this.digits[k] = 0;
    }
  }

  public boolean resetTime() {
    int i = 0;
    // With i fixed at 0, value ends at 0, so the call returns true. The slots get j/60+1, shade 11
    // and the two seconds digits, and then all four are set to 0 because 0 <= 10 and i is even. It
    // needs at least four slots.
    this.value = (i >> 1);
    if (this.value < 0) this.value = 0;
    int j = this.value;

    this.digits[0] = (1 + j / 60);
    j %= 60;
    this.digits[1] = 11;
    this.digits[2] = (1 + j / 10);
    this.digits[3] = (1 + j % 10);

    if ((this.value <= 10) && (i % 2 == 0))
      for (int k = 0; k < 4; k++) this.digits[k] = 0;
    return this.value == 0;
  }
  private int countDigits(int number) {
    int j = 0;
    if (number < 0) {
      number = 0 - number;

      j++;
    }
    // The do-while makes 0 count as one digit, and -305 gives 4.
    do
    {
      number /= 10;

      j++;
    }
    while (number != 0);
    return j;
  }

  public void draw()
  {
    int j = this.offsetX;

    int k = this.digitCount;
    int i = 0;

    if (this.displayMode != 2)
    {
      k = countDigits(this.value);
      // Drawing starts at slot 1 when there is no sign and at slot 0 for a negative value, whose
      // minus is already counted in k.
      i = this.digits[0] == 0 ? 1 : 0;
    }

    if (this.displayMode == 1) {
      // Mode 1 right-aligns the number: with k=2, step 8 and x 100, the tiles go at 92 and 100.
      this.offsetX = (j - this.step * (k - 1));
    }
    do
    {
      super.setShade(this.digits[i]);
      super.draw();
      this.offsetX += this.step;
      i++; k--; } while (k != 0);

    // offsetX is put back so that repeated draws do not drift.
    this.offsetX = j;
  }
}
