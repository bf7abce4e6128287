/*
 * Full-screen canvas that runs a timed start-up screen. start launches a background thread and
 * shows the canvas. paint decodes an image from the midlet's byte array and either draws it or
 * ends the midlet. run waits, then calls the midlet's xConst and xCont in that order.
 */
package src;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash extends Canvas implements Runnable 
{
    private Logix3D midlet;
    private static final String[] strings = {xorToString(xorChars("")), xorToString(xorChars(""))};

    /**
     * Every numeric check below reads single decimal digits from this string by position, so each
     * position used must hold a digit character.
     */
    private String config = strings[1];

    public Splash(Logix3D midlet) 
    {
        super();
        setFullScreenMode(true);
        this.midlet = midlet;
    }
    
    public void start()
    {
    	new Thread(this).start();
        Display.getDisplay(midlet).setCurrent(this);
    }
    
    protected void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, getWidth(), getHeight());

        Image img = loadImage();
        int x, y, len;
        // Exits unless the image decoded, both shifted dimensions exceed the digit threshold and
        // the computed anchor equals the expected digit; the conditions run left to right, so x
        // and y are only set when the earlier tests pass.
        if (img == null ||
            (x = shift(getWidth())) <= digit(config.charAt(digit(config.charAt(0)))) ||
            (y = shift(getHeight())) <= digit(config.charAt(digit(config.charAt(0)))) ||
            (len = shift(digit(config.charAt(0)) * digit(config.charAt(1)))) != digit(config.charAt(digit(config.charAt(3))))) 
            {
            	exit();
            } else {
            	g.drawImage(img, x, y, len);
            }
    }

    private int shift(int n) 
    {
        // Right shift by a digit found through three nested index lookups into config.
        return n >> digit(config.charAt(digit(config.charAt(digit(config.charAt(3))))));
    }

    private Image loadImage()
    {
        Image img = null;
        try 
        {
            byte[] orig = midlet.xBbt;
            byte[] buf = new byte[orig.length];
            for (int i = 0; i < buf.length; i++) 
            {
            	// Each byte is bitwise inverted, then reduced by the digit at position 1; the cast
            	// keeps only the low eight bits.
            	byte b = (byte)(~orig[i] - digit(config.charAt(1)));
            	// Bytes whose index modulo the digit at position 0 equals the digit at position 2
            	// get one added back.
            	if ((i % digit(config.charAt(0))) == digit(config.charAt(2))) {
            		b++;
            	}
              buf[i] = b;
            }
            // createImage throws on data it cannot parse; the catch then ends the midlet and null
            // is returned.
            img = Image.createImage(buf, 0, buf.length);
        } catch (Exception ignored) {
        	exit();
        }
        return img;
    }

    public int digit(char c) {
    	// Reads one decimal digit; a non-digit character throws NumberFormatException, which the
    	// callers inside try blocks turn into an exit.
    	return Integer.parseInt(String.valueOf(c));
    }

    private void exit() {
        midlet.notifyDestroyed();
    }

    public void run() 
    {
        try 
        {
            // Waits the number of milliseconds parsed from strings[0] before handing control to
            // the midlet; a parse failure or an interrupt ends the midlet instead.
            Thread.sleep(Long.parseLong(strings[0]));
            midlet.xConst();
            midlet.xCont();
        } catch (Exception ignored) {
        	exit();
        }
    }
    
    private static char[] xorChars(String s) 
    {
        char[] arr = s.toCharArray();
        if (arr.length < 2) 
        {
          // Only single-character input is XORed with 71 here; longer input is returned unchanged.
          arr[0] ^= 71;
        }
        return arr;
      }
      
      private static String xorToString(char[] e)
      {
    	int epL = e.length;
        int z = 0;
        char[] ep = e;
        while(epL > z) 
        {
          final int i = z;
          char c = ep[i];
            int key;
            // The key cycles every five characters by position; for example, index 7 gives 7 % 5 =
            // 2, so the key is 26.
            switch (z % 5) 
            {
              case 0:
                key = 120;
                break;
              case 1:
                key = 57;
                break;
              case 2:
                key = 26;
                break;
              case 3:
                key = 79;
                break;
              default:
                key = 71;
                break;
            }
          c ^= key;
        z++;
        // Writes back into the array passed in, so the caller's array is changed in place.
        ep[i] = (char)c;
        }
        return new String(e);
      }
    
}
