import javax.microedition.lcdui.Graphics;

/*
 * Clasa CControl este clasa de baza pentru toate obiectele afisabile pe ecran
 * Fiecare controal are asociat un rectangle; pentru a putea fi afisat un control
 *	trebuie inclus intr-o fereastra CWindow sau AnimatedControl;
 */

public abstract class CControl
{
	public	CRect		bounds;			//este rectangle-ul controalului
	boolean				isVisible;		// daca este vizibil controalul?
	boolean				needsRepaint;	//daca are nevoie acest control de un repaint?
	byte				zDepth;			// asta e folosit in redraw
	byte				indexInWindow;	//indexul control-ului in fereastra curenta (CWindow)
	byte				ani;			//animatia de care face parte controlul
	byte type;
	boolean				isVisored;		// daca e true controlul se redeseneaza doar cand se intersecteaza cu visorul
	
	/**
	 * The rect is copied, so later changes to bnd do not move the control. A null bnd leaves
	 * bounds null, yet the other methods read bounds.
	 */
	public CControl(CRect bnd)
	{
		if (bnd != null)
			bounds = new CRect(bnd);
		else
			bounds = null;
			
		isVisible = true;
		needsRepaint = true;
	}
	
	public abstract void processEvent(byte event);

	/**
	 * Notifying before and after the change marks both the old and the new area for repaint;
	 * dropping either leaves a stale or unpainted region.
	 */
	public void move(int dleft, int dtop)
	{
		notifyParent((byte) 30);
		bounds.move(dleft, dtop);
		needsRepaint = true;
		notifyParent(zDepth);		
	}
	
	public void moveTo(int left, int top)
	{
		notifyParent((byte) 30);
		bounds.moveTo(left, top);
		needsRepaint = true;
                notifyParent((byte) 30);
	}
	
	public void center()
	{
		notifyParent((byte) 30);
		int l = ((IConstants.SCREEN_WIDTH - bounds.getWidth()) >> 1);
		int t = ((IConstants.SCREEN_HEIGHT - bounds.getHeight()) >> 1);
		bounds.moveTo(l, t);
		needsRepaint = true;
		notifyParent(zDepth);		
	}
	
	public void centerHorizontally(CRect ref, boolean relative)
	{
		notifyParent((byte) 30);
		bounds.centerHorizontally(ref, relative);
		needsRepaint = true;
		notifyParent(zDepth);		
	}
	
	public void centerVertically(CRect ref, boolean relative)
	{
		notifyParent((byte) 30);
		bounds.centerVertically(ref, relative);
		needsRepaint = true;
		notifyParent(zDepth);		
	}
	
	public void resize(int width, int height)
	{
		notifyParent((byte) 30);
		bounds.resize(width, height);
		needsRepaint = true;
                notifyParent((byte) 30);
	}
		
	/**
	 * Showing only sets the global repaint flag. Hiding notifies before the flag is cleared, so
	 * the old area gets redrawn.
	 */
	public void setVisible(boolean vis)
	{
		if (vis)
		{		
			if (!isVisible)
			{
				needsRepaint = true;
				CWindowManager.needsRepaint = true;
				isVisible = true;
			}
		}
		else
		{
			if (isVisible)
			{
				notifyParent((byte) 30);
				isVisible = false;
			}
		}		
	}

	/**
	 * Nothing is reported for a control fully off screen, or for a visored control outside the
	 * visor. The rect passed on is a copy.
	 */
	public void notifyParent(byte zmin)
	{
		// daca controalul nu se intersecteaza cu screen nu mai are sens
		// sa il notificam
		if (!bounds.intersect(0, 0, IConstants.SCREEN_WIDTH, IConstants.SCREEN_HEIGHT))
			return;
		
		// daca are legatura cu visorul
		if (!isVisored || bounds.intersect(CWindowManager.visor))
		{
			// ii spunem parintelui CWindowManager ca avem un REPAINT			
			needsRepaint = true;
			// creem real BOUNDS ca sa nu fie distrus atunci cand il modificam
			CRect realBounds = new CRect(bounds);		
			CWindowManager.addNotify(realBounds, ani, zmin);		
		}
	}

	/**
	 * ani is set before the notify because notifyParent passes it on.
	 */
	public void addToWindow(int index, int animation)
	{
		indexInWindow = (byte) index;
		ani = (byte) animation;
		notifyParent((byte) 30);
	}	
	
	public abstract void paint(Graphics g, CRect forcedClip);	
} // end class CControl
