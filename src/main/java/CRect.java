/*
 * Axis-aligned rectangle stored as four edges, where width is right minus left and height is
 * bottom minus top, so right and bottom lie one past the last covered pixel. It can be built from
 * numbers, another rectangle, a Graphics clip, an image size or a measured text, and then moved,
 * resized, clipped and aligned in place. Most methods change this object rather than return a new
 * one; only clone and zoom return a rectangle, and zoom returns this same object.
 */
import javax.microedition.lcdui.Graphics;

public class CRect
{
	int top, left, bottom, right;

	/**
	 * Arguments come in left, top, right, bottom order, which differs from the field declaration
	 * order.
	 */
	public CRect(int l, int t, int r, int b)
	{
		top = t;
		left = l;
		bottom = b;
		right = r;
	}
	
	public CRect(CRect r)
	{
		top = r.top;
		left = r.left;
		bottom = r.bottom;
		right = r.right;
	}
	
	public CRect(Graphics g)
	{
		left = g.getClipX();
		right = left + g.getClipWidth();
		top = g.getClipY();
		bottom = top + g.getClipHeight();
	}
	
	/**
	 * Yields the image's size at the origin, so it is normally moved or aligned afterwards.
	 */
	public CRect(int imageIndex)
	{
		left = 0;
		top = 0;
		right = CResManager.images[imageIndex].getWidth();
		bottom = CResManager.images[imageIndex].getHeight();
	}
	
	public CRect(byte[] text, int fontID)
	{
		left = 0;
		top = 0;
		right = CFontManager.getStringLength(text, fontID);
		bottom = CFontManager.getFontHeight(fontID);
	}

	public CRect clone()
	{
		return new CRect(this);
	}

	public void move(int dx, int dy)	// move in relative terms
	{
		if(dx != 0) 
		{
			left += dx;
			right += dx;
		}
		if(dy != 0) 
		{
			bottom += dy;
			top += dy;
		}
	}
	
	/**
	 * Right and bottom are shifted by the offset before left and top are overwritten, which keeps
	 * the size; e.g. left 10, right 30, moveTo(50, y) gives right 70, left 50, width still 20.
	 */
	public void moveTo(int x, int y)	// move in absolute terms
	{
		right += x-left;
		bottom += y-top;

		left = x;
		top = y;
	}

	/**
	 * Only right and bottom move, so the top-left corner stays put; negative values shrink.
	 */
	public void inflate(int dx, int dy)	// make larger
	{
		bottom += dy;
		right += dx;
	}
	
	public void resize(int width, int height)	// set width and height, negative values are ignored
	{
		if (width >= 0) {
			right = left + width;
		}
		if (height >= 0) {
			bottom = top + height;
		}
	}
	
	public void resize(CRect r)
	{
		left = r.left;
		right = r.right;
		top = r.top;
		bottom = r.bottom;
	}
	
	public void reset(Graphics g)
	{
        left = g.getClipX();
        right = left + g.getClipWidth();
        top = g.getClipY();
        bottom = top + g.getClipHeight();
	}
	
	/**
	 * Each axis grows by twice the given amount, e.g. width 20 with x 5 becomes 30; returns this
	 * so calls can be chained.
	 */
	public CRect zoom(int x, int y)	// make larger from the center
	{
		left -= x;
		right += x;
		top -= y;
		bottom += y;
		
		return this;
	}

	public int getWidth()
	{
		return right-left;
	}
	
	public int getHeight()
	{
		return bottom-top;
	}
	
	/**
	 * Combining rectangle with another one
	 * @param from
	 * @return true if still exists
	 */
	public boolean combine(CRect from)
	{
		// Clips this rectangle to the one given, in place; an empty overlap collapses to zero size
		// rather than going negative. E.g. 0..10 with 20..30 sets left 20, right 10, then right
		// becomes 20, so width is 0 and the result is false.
		if (from == null) return false;
		
		if (top < from.top)
			top = from.top;
        if (left < from.left)
            left = from.left;
        if (bottom > from.bottom)
            bottom = from.bottom;
        if (right > from.right)
            right = from.right;
		if (top > bottom)
			bottom = top;
        if (left > right)
            right = left;

        return (getWidth() * getHeight() != 0);
	}

	public void copy(CRect from)
	{
		left = from.left;
		top = from.top;
		right = from.right;
		bottom = from.bottom;
	}
	
	public boolean intersect(CRect r)
	{
		// Using <= and >= means rectangles that only share an edge count as not overlapping.
		if (this.bottom <= r.top)
			return false;
		if (this.top >= r.bottom)
			return false;
		if (this.right <= r.left)
			return false;
		if (this.left >= r.right)
			return false;
		return true;
	}
	
	public boolean intersect(int left, int top, int right, int bottom)
	{
		if (this.bottom <= top)
			return false;
		if (this.top >= bottom)
			return false;
		if (this.right <= left)
			return false;
		if (this.left >= right)
			return false;
		return true;
	}

	// Expand rectangle to include other
	public void expand(CRect from)
	{
		if (top > from.top)
			top = from.top;
        if (left > from.left)
            left = from.left;
        if (bottom < from.bottom)
            bottom = from.bottom;
        if (right < from.right)
            right = from.right;
	}
	
	public void getClipRect(Graphics g)
	{
		left = g.getClipX();
		right = left + g.getClipWidth();
		top = g.getClipY();
		bottom = top + g.getClipHeight();
	}

	public void setClipRect(Graphics g)
	{
		// The clip is first reset to the whole screen, so the result is this rectangle limited by
		// the screen, not by any earlier clip.
		g.setClip(0, 0, IConstants.SCREEN_WIDTH, IConstants.SCREEN_HEIGHT);
		g.clipRect(left, top, getWidth(), getHeight());
	}
	
	public boolean combineClipRect(Graphics g)
	{
		// Narrows the existing clip instead of replacing it; false tells the caller nothing is
		// left to draw.
		g.clipRect(left, top, getWidth(), getHeight());
		return (g.getClipWidth()*g.getClipHeight() != 0);
	}
	
	public void centerHorizontally(CRect r, boolean zeroRelative)
	{
		// With zeroRelative, the position is relative to r's own origin instead of r.left. E.g. r
		// 20..120 and this width 40: left becomes 20 + 30 = 50, or 30 when zeroRelative; odd
		// differences round toward zero.
		int dx1 = r.right - r.left;
		int dx2 = right - left;
		
		left = (zeroRelative ? 0 : r.left) + ((dx1-dx2)/2);
		right = left + dx2;
	}

	public void centerVertically(CRect r, boolean zeroRelative)
	{
		int dy1 = r.bottom - r.top;
		int dy2 = bottom - top;
		
		top = (zeroRelative ? 0 : r.top) + ((dy1-dy2)/2);
		bottom = top + dy2;
	}

	public void center(CRect r, boolean zeroRelative)
	{
		centerHorizontally(r, zeroRelative);
		centerVertically(r, zeroRelative);
	}

	public void center(CRect r)
	{
		centerHorizontally(r, false);
		centerVertically(r, false);
	}
	
	public final void alignLeft(CRect r)
	{
		int dx2 = right - left;
		
		left = r.left;
		right = left + dx2;
	}

	public void alignRight(CRect r)
	{
		int dx2 = right - left;
		
		right = r.right;
		left = right - dx2;
	}

	public void alignTop(CRect r)
	{
		int dy2 = bottom - top;
		
		top = r.top;
		bottom = top + dy2;
	}

	public void alignBottom(CRect r)
	{
		int dy2 = bottom - top;
		
		bottom = r.bottom;
		top = bottom - dy2;
	}
	
	public boolean isEqual(CRect comp)
	{
		return (left == comp.left &&
				top == comp.top &&
				right == comp.right &&
				bottom == comp.bottom);
	}

	/**
	 * Edges are inclusive, so a rectangle equal to the main one counts as included.
	 */
	public static boolean includes(short mainLeft, short mainTop, short mainRight, short mainBottom, short inLeft, short inTop, short inRight, short inBottom)
	{
		if ((mainLeft <= inLeft) &&
			(mainTop <= inTop) &&
			(mainRight >= inRight) &&
			(mainBottom >= inBottom))
			return true;
		else
			return false;
	}
	
	public boolean includes(CRect inside)
	{
		if ((left <= inside.left) &&
			(top <= inside.top) &&
			(right >= inside.right) &&
			(bottom >= inside.bottom))
			return true;
		else
			return false;
	}
	
	public boolean includes(int inLeft, int inTop, int inRight, int inBottom)
	{
		if ((left <= inLeft) &&
			(top <= inTop) &&
			(right >= inRight) &&
			(bottom >= inBottom))
			return true;
		else
			return false;
	}
}
