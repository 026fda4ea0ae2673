/*
 * A rectangular control painted in one of four ways: a black diagonal hatch when color1 is
 * NO_COLOR, a solid or rounded fill when only color1 is set, a two-color progress bar after
 * setProgress, or a vertical gradient from color1 to color2. Constructors and setters store colors
 * and bounds; setColor and setProgress also notify the parent so the area gets redrawn. paint
 * reads the stored state each time it runs and draws within bounds, narrowed by forcedClip when
 * one is given.
 */
import javax.microedition.lcdui.Graphics;

public class CColorRect extends CControl

{

	int color1, color2;

	static final int NO_COLOR=-1;

	byte			direction=VERTICAL;

	byte 			progress;

	boolean 		isProgressBar=false;

	

    static final byte HORIZONTAL = 0;

    static final byte VERTICAL = 1;

		

	public CColorRect(short left, short top, short width, short height, int color)

	{

		// CRect takes corner coordinates, so right and bottom are computed as left+width and
		// top+height.
		super(new CRect(left, top, width+left, height+top));

		color1 = color;

		color2 = NO_COLOR;

		type = IConstants.CONTROL_COLOR_RECT;

	}


	public void changeProps(short left, short top, short width, short height, int color) {
	    bounds = new CRect(left, top, width+left, height+top);
        color1 = color;
        color2 = NO_COLOR;
	}

	public CColorRect(short left, short top, short width, short height, int color1, int color2, byte gradientDirection)

	{

		super(new CRect(left, top, width + left, height +top));

		this.color1 = color1;

		this.color2 = color2;

		this.direction = gradientDirection;

		type = IConstants.CONTROL_COLOR_RECT;

	}

		

	public void setColors(int color1, int color2, byte gradientDirection)

	{

		this.color1 = color1;

		this.color2 = color2;

		this.direction = gradientDirection;

	}

		

	public void setColor(int color)

	{

		color1 = color;

		color2 = NO_COLOR;

		notifyParent((byte) 30);

	}

		

	public void setProgress(int value)

	{

	        // paint honours this flag only when both colors are set; with NO_COLOR as color2 a
	        // plain fill is drawn instead.
	        isProgressBar = true;

			

	        // Clamping to 0..100 keeps the percentage arithmetic in paint inside the bounds, e.g.
	        // 150 is stored as 100.
	        if (value < 0) progress = (byte) 0;

	        else if (value > 100) progress = (byte) 100;

	        else progress = (byte) value;

			

                 notifyParent((byte) 30);

	}

		

		

	public byte getProgress()

	{

		return progress;

	}

		

	public void processEvent(byte event)

	{

	}

		

	public void paint(Graphics g, CRect forcedClip)

	{

	    if (!isVisible) return;



	        if (forcedClip == null)

	        {

	            g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());

	        }

	        else

	        {

	            g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());

	            // clipRect intersects with the clip just set, so drawing is limited to the overlap
	            // of bounds and forcedClip.
	            g.clipRect(forcedClip.left, forcedClip.top, forcedClip.getWidth(), forcedClip.getHeight());

	        }

			

	        // no first color: draw a hatch pattern

	        if (NO_COLOR == color1)

	        {

	          g.setColor(IColor.BLACK);

	          int myHeight = bounds.getHeight();

	          // Starting one height left of the rectangle makes the 45-degree lines, two pixels
	          // apart, cover the lower-left corner too; the clip trims the overhang.
	          for (int i = bounds.left - myHeight; i < bounds.right; i += 2)

	          {

	            g.drawLine(i, bounds.top, i + myHeight, bounds.bottom);

	          }

	        }

	        else if (color2 == NO_COLOR)

	        {

                    // draw plain color

	          g.setColor(color1);

	          // top bit of the color selects rounded corners

                    if ((color1 & IColor.ROUND_RECT) != 0)

                      g.fillRoundRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight(),10, 10);

                    else

                    g.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());



	        }

	        else if (isProgressBar)

	        {

                   if (direction == VERTICAL)

	           {

                      g.setColor(color1);

	              // color1 fills progress percent of the height from the top and color2 fills the
	              // rest, e.g. height 50 at 40 gives 20 rows of color1 and 30 of color2;
	              // horizontal bars split the width from the left the same way.
	              g.fillRect(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight() * progress / 100);

	              g.setColor(color2);

	              g.fillRect(bounds.left, bounds.top + bounds.getHeight() * progress / 100, bounds.getWidth(), bounds.getHeight() - bounds.getHeight() * progress / 100);

	           }

	           else

	           {

	              g.setColor(color1);

	              g.fillRect(bounds.left, bounds.top, bounds.getWidth() * progress /100, bounds.getHeight());

                      g.setColor(color2);

		      g.fillRect(bounds.left + bounds.getWidth() * progress /100, bounds.top, bounds.getWidth() - bounds.getWidth() * progress / 100, bounds.getHeight());

	          }

                }

                else

		{

                     // VERTICAL ONLY

		     if (direction == VERTICAL)

		     {

		         // Channel differences may be negative; each row adds diff*i/height to color1's
		         // channel, e.g. red 0 to 200 over 100 rows gives red 100 on row 50, and the last
		         // row stops just short of color2.
		         int diffA = (color2 >> 24) - (color1 >> 24);

		         int diffR = ((color2 >> 16) & 0xff) - ((color1 >> 16) & 0xff);

		         int diffG = ((color2 >> 8) & 0xff) - ((color1 >> 8) & 0xff);

		         int diffB = (color2 & 0xff) - (color1 & 0xff);

		         int height = bounds.getHeight();

		         for (int i = 0; i < height; i++)

		         {

                            int color = ((((color1 >> 24) + diffA * i / height) << 24 ) | 

		              (((((color1 >> 16) & 0xff) + diffR * i / height) << 16)) |

			      (((((color1 >> 8) & 0xff) + diffG * i / height) << 8)) |

			      ((((color1 & 0xff) + diffB * i / height))));

				g.setColor(color);

				g.drawLine(bounds.left, bounds.top + i, bounds.right, bounds.top + i);

		         }

                     }

                }

	}

	public String toString() {
	    return new StringBuffer().append("adr: ").append(hashCode()).append("; type: ").append(getClass()).append("; color1: ").append(color1).append("; color2: ").append(color2).append("; direction: ").append(direction).append("; bounds: ").append(bounds).toString();
	}
}
