/*
 * Draws an integer using a strip of digit images. setValue fills digits with frame numbers,
 * putting the most significant digit in slot 1 and the sign in slot 0. draw renders the slots in
 * use one spacing apart and restores posX afterwards.
 */
import javax.microedition.lcdui.Graphics;

public class NumberSprite extends Sprite {

	/**
	 * Number output state variables
	 */
	private int displayMode;
	private int maxValue, digitSpacing;
	private int[] digits;
	private int digitCount, value;
	
	/**
	 * Creates a number sprite with the specified capacity, and output position.
	 * displayMode: 1 = right-aligned, 2 = fixed number of digits
	 */
	public NumberSprite(String filename, int length, int maxValue, int digitWidth, int x, int y, int displayMode) {
		super(filename, digitWidth);
		
		// The extra pixel leaves a one-pixel gap between digits.
		configure(length, maxValue, digitWidth+1, x, y, displayMode);
	}
	
	private void configure(int length, int maxValue, int digitSpacing, int x, int y, int displayMode) {
		digitCount = length;
		digits = new int[digitCount];
		this.digitSpacing = digitSpacing;
		this.displayMode = displayMode;
		
		if (this.displayMode == 2)
			this.maxValue = maxValue;
		else {
			// Calculate maximum value
			setValue(maxValue);
			// Outside mode 2 the limit is 10^(length-1) - 1, which leaves slot 0 for the sign: a
			// length of 4 gives 999.
			this.maxValue = 1;
			for(int n = 1; n < digitCount; n++)
				this.maxValue *= 10;
			this.maxValue--;
		}
		
		// Set sprite position
		super.setPosition((short)x, (short)y);
	}
	
	/**
	 * Sets the current displayed value.
	 */
	public void setValue(int value) {
		this.value = value;
		updateDigits();
	}
	
	/**
	 * Updates the current digit graphic values.
	 */
	private void updateDigits() {
		// Set the digits
		int number = value;
		int n = 0;
		
		if(number < 0) {
	            // Minus sign
	            digits[0] = 12;
	            number = -number;	            
	        } else {
				digits[0] = 0;
	        }
	        
		int len = countDigits(number);
		
		// Example: 42 with four slots becomes 0, 5, 3, 0; the value must have fewer digits than
		// there are slots.
		for(n = len; n >= 1; n--) {
			digits[n] = 1 + (number % 10);
			number /= 10;
		}
			
		for(n = len + 1; n < digitCount; n++) {
			digits[n] = 0;
		}
	
	}
	
	/**
	 * Counts the number of digits in a number.
	 */
	private int countDigits(int number) {
		int c = 0;
	        if(number < 0) {
	            c++;
	            number = -number;
	        }
	        do {
			c++;
			number /= 10;
	        } while(number != 0);
	        return c;
	    }

	public void draw(Graphics g) {
		// Draw each digit, converting to desired format
		short oldx = posX, iterator = 0;
		
		int len = digitCount;
		
		// Only draw the digits in use, with the sign if negative
		if (displayMode != 2) {
			len = countDigits(value);
			// Positive values skip the empty sign slot, so 42 draws frames 5 and 3, while -42
			// draws 12, 5, 3 because its count includes the sign.
			iterator = (short) ((digits[0] == 0) ? 1 : 0);
		}
		
		if (displayMode == 1)
			posX = (short) (posX - (len-1) * digitSpacing);
		
		do  {
			super.setFrame(digits[iterator]);
			super.draw(g);
			posX += digitSpacing;
			++iterator;
		} while(--len != 0);
		
		posX = (oldx);
	}
}
