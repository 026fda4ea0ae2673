import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Control that paints a whole image or one sprite from CResManager. When rgbData is set, it paints
 * from its own pixel copy so that opacity can be applied.
 */
public class CSprite extends CControl {

	short imgIndex = -1;

	byte flip;

	byte transitionProgress = 0;

	byte transitionType = 0;

	short spriteIndex;

	Image img;


	//copie proprie a pixelilor imaginii, folosita la modificarea opacitatii
	//null cand sprite-ul este desenat direct din imagine
	int[] rgbData;

	byte opacity;

	public CSprite() {
		super(new CRect(0, 0, 0, 0));
		imgIndex = NO_SPRITE;
		spriteIndex = NO_SPRITE;
		zDepth = 0;
		type = IConstants.CONTROL_SPRITE;
	}

	public CSprite(short left, //x of top-left corner
	    short top, //y of top-left corner
	    int img, //sprite id
	    byte z //z-depth for painting purposes
	) {
		super(new CRect(left, //left
		    top, //top
		    left+CResManager.images[CResManager.getSpriteImageId(img)].getWidth(), //right
		    top+CResManager.images[CResManager.getSpriteImageId(img)].getHeight() //bottom
		)
		);
		try {
			zDepth = z;
			imgIndex = (short)CResManager.getSpriteImageId(img);
			spriteIndex = (short)CResManager.getSpriteId(img);
			// getSpriteId is 0 for the whole image and 1-based for sprites, so id 3 becomes
			// spriteIndex 2.
			if (spriteIndex == 0)
				spriteIndex = NO_SPRITE;
			else {
				spriteIndex--;

				// Bounds start at the full image size and shrink to the sprite size here.
				bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
				    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
				);
			}

			opacity = -1;
			type = IConstants.CONTROL_SPRITE;
		} catch (Exception e) {
			CDebug.show("iar lipseste ceva "+imgIndex);
		}
	}

	//sprite aliniat la dreapta: marginea dreapta ajunge la coordonata right
	public CSprite(short left, //x of top-left corner
	    short right, //x right of sprite
	    short top, //y of top-left corner
	    int img, //sprite id
	    byte z
	//z-depth for painting purposes
	) {
		super(new CRect(left, //left
		    top, //top
		    left+CResManager.images[CResManager.getSpriteImageId(img)].getWidth(), //right
		    top+CResManager.images[CResManager.getSpriteImageId(img)].getHeight() //bottom
		)
		);
		zDepth = z;
		imgIndex = (short)CResManager.getSpriteImageId(img);
		spriteIndex = (short)CResManager.getSpriteId(img);
		if (spriteIndex == 0)
			spriteIndex = NO_SPRITE;
		else {
			spriteIndex--;

			bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
			    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
			);

			// The right edge is kept at right, so right 100 with width 24 gives left 76.
			bounds.moveTo(right-bounds.getWidth(), bounds.top);
		}
		opacity = -1;
		type = IConstants.CONTROL_SPRITE;
	}

	public CSprite(short left, //x of top-left corner
	    short top, //y of top-left corner
	    int img, //sprite id
	    byte opacity, byte z //z-depth for painting purposes
	) {
		super(new CRect(left, //left
		    top, //top
		    left+CResManager.images[CResManager.getSpriteImageId(img)].getWidth(), //right
		    top+CResManager.images[CResManager.getSpriteImageId(img)].getHeight() //bottom
		)
		);
		zDepth = z;
		imgIndex = (short)CResManager.getSpriteImageId(img);
		spriteIndex = (short)CResManager.getSpriteId(img);
		if (spriteIndex == 0)
			spriteIndex = NO_SPRITE;
		else {
			spriteIndex--;

			bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
			    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
			);
		}

		// getRgbData resets opacity to -1, so the following changeOpacity does not return early
		// and the alpha is applied.
		getRgbData();
		changeOpacity(opacity);
		type = IConstants.CONTROL_SPRITE;
	}

	/** Creeaza un sprite dintr-o imagine oarecare */
	public CSprite(short left, //x of top-left corner
	    short top, //y of top-left corner
	    Image img, //imaginea sursa
	    byte opacity, byte z //z-depth for painting purposes
	) {
		super(new CRect(left, //left
		    top, //top
		    left+img.getWidth(), //right
		    top+img.getHeight() //bottom
		)
		);
		zDepth = z;
		imgIndex = NO_SPRITE;
		spriteIndex = NO_SPRITE;

		this.img = img;

		getRgbData();
		changeOpacity(opacity);
		type = IConstants.CONTROL_SPRITE;
	}

	public final void changeProps(
	    short left, //x of top-left corner
	    short top, //y of top-left corner
	    int img, //sprite id
	    byte z    //z-depth for painting purposes
	) {

		bounds = new CRect(left, //left
		    top, //top
		    left+CResManager.images[CResManager.getSpriteImageId(img)].
		    getWidth(), //right
		    top+CResManager.images[CResManager.getSpriteImageId(img)].
		    getHeight() //bottom
		);
		zDepth = z;
		imgIndex = (short)CResManager.getSpriteImageId(img);
		spriteIndex = (short)CResManager.getSpriteId(img);
		if (spriteIndex == 0)
			spriteIndex = NO_SPRITE;
		else {
			spriteIndex--;

			bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
			    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
			);
		}
		opacity = -1;
		rgbData = null;
		type = IConstants.CONTROL_SPRITE;
	}

	public final void changeProps(
	    short left, //x of top-left corner
	    short top, //y of top-left corner
	    int img, //sprite id
	    byte opacity,
	    byte z //z-depth for painting purposes
	) {
		
		
		bounds = new CRect(left, //left
		    top, //top
		    left+CResManager.images[CResManager.getSpriteImageId(img)].
		    getWidth(), //right
		    top+CResManager.images[CResManager.getSpriteImageId(img)].
		    getHeight() //bottom
		);
		zDepth = z;
		imgIndex = (short)CResManager.getSpriteImageId(img);
		spriteIndex = (short)CResManager.getSpriteId(img);
		if (spriteIndex == 0)
			spriteIndex = NO_SPRITE;
		else {
			spriteIndex--;

			bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
			    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
			);
		}

		getRgbData();
		changeOpacity(opacity);
		type = IConstants.CONTROL_SPRITE;
	}

	/**
	 * Only the low 8 bits become alpha, so -1 is 0xff (opaque) and 0x40 turns pixel 0xFF123456
	 * into 0x40123456. -1 drops the pixel copy and paints from the image again.
	 */
	public final void changeOpacity(byte opacity) {
		
		
		//nimic de facut daca opacitatea nu se schimba
		
		
		if (this.opacity == opacity)
			return;
		
		// The pixel copy is made lazily, the first time a non-opaque value is set.
		if ((rgbData == null) && (opacity != -1))
			getRgbData();

		this.opacity = opacity;

		
		//opacitate -1 inseamna imagine opaca: eliberam memoria
		if ((opacity == -1) && (rgbData != null)) {
			rgbData = null;
			needsRepaint = true;

			notifyParent((byte) 30);

			return;
		}
		
		//alfa-blending, pixelii de culoare cheie (magenta) raman neschimbati
		for (int i = 0; i < rgbData.length; i++) {
			if (rgbData[i] != IColor.TRANSPARENT)
			rgbData[i] = (rgbData[i] & 0xffffff) | ((opacity & 0xff)<<24);
		}

		needsRepaint = true;

		notifyParent((byte) 30);
	}

	final static int NO_SPRITE=-1;

	/**
	 * Indexed images are copied from the shared CResManager.rgbData, so alpha edits stay local to
	 * this sprite. Opacity returns to -1 because a fresh copy carries the source alpha.
	 */
	private final void getRgbData() {

		if (imgIndex > NO_SPRITE) {
			rgbData = new int[CResManager.rgbData[imgIndex].length];
			System.arraycopy(CResManager.rgbData[imgIndex], 0, rgbData, 0, rgbData.length);
		} else {
			rgbData = new int[img.getWidth()*img.getHeight()];
			img.getRGB(rgbData, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		}
		
		opacity=-1;
	}

	public final void processEvent(byte event) {
		needsRepaint = true;
	}

	/**
	 * Resizes to the full image and keeps the previous center.
	 */
	public final void updateBounds() {
		CRect old = new CRect(bounds);

		bounds.resize(CResManager.images[imgIndex].getWidth(), CResManager.images[imgIndex].getHeight());

		bounds.center(old, false);
	}

	/**
	 * Indices here are already zero-based. Any opacity copy is dropped, so the new image paints
	 * opaque.
	 */
	public final void changeSprite(short img, short spriteIn) {

		if ((imgIndex == img) && (spriteIndex == spriteIn))
			return;

		CRect r = new CRect(bounds);

		imgIndex = img;
		spriteIndex = spriteIn;
		opacity=-1;
		rgbData=null;
		needsRepaint = true;
		
		notifyParent((byte) 30);

		if (spriteIndex != NO_SPRITE)
			bounds.resize(CResManager.getSpriteWidth(imgIndex, spriteIndex), //width
			    CResManager.getSpriteHeight(imgIndex, spriteIndex) //height
			);
		else
			bounds.resize(CResManager.images[imgIndex].getWidth(), CResManager.images[imgIndex].getHeight());

		// Keeps the sprite centered where the old bounds were.
		bounds.center(r, false);

	}

	/**
	 * Decodes a packed sprite id the same way the constructors do.
	 */
	public void changeSprite(int image) {
		short imgIndex = (short)CResManager.getSpriteImageId(image);
		short spriteIndex = (short)CResManager.getSpriteId(image);
		if (spriteIndex == 0)
			spriteIndex = NO_SPRITE;
		else
			spriteIndex--;

		changeSprite(imgIndex, spriteIndex);
	}

	public final void paint(Graphics g, CRect forcedClip) {
		if (!isVisible)
			return;

		
		// Painting is clipped to the bounds, and also to forcedClip when one is given.
		if (forcedClip == null)
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
		else {
			g.setClip(bounds.left, bounds.top, bounds.getWidth(), bounds.getHeight());
			g.clipRect(forcedClip.left, forcedClip.top, forcedClip.getWidth(), forcedClip.getHeight());
		}
		
		//conditie de paint special (transition etc)
		if ((transitionType != IConstants.TRANSITION_NONE) && (transitionProgress < 100)) {
			switch (transitionType) {
				case IConstants.TRANSITION_TYPE_POPUP: {
					int sw = CResManager.images[imgIndex].getWidth()/IConstants.TRANS_POPUP_NB_H;
					int sh = CResManager.images[imgIndex].getHeight()/IConstants.TRANS_POPUP_NB_V;

					// Each cell is inset on every side. With sw 40 and progress 50, aw = 20*50/100
					// = 10, so the centered region is 20 wide.
					int aw = (sw>>1)*(100-transitionProgress)/100;
					int ah = (sh>>1)*(100-transitionProgress)/100;

					for (int i = 0; i < IConstants.TRANS_POPUP_NB_H; i++)
						for (int j = 0; j < IConstants.TRANS_POPUP_NB_V; j++)

							g.drawRegion(CResManager.images[imgIndex], //sursa
							    (i*sw + aw), //x sursa
							    (j*sh + ah), //y sursa
							    sw-(aw<<1), sh-(ah<<1), //w,h
							    Sprite.TRANS_NONE, //transform
							    bounds.left + (i*sw + aw), //x dest
							    bounds.top + (j*sh + ah), //y dest
							    Graphics.TOP | Graphics.LEFT //dest
							);

				}
			}
			return;
		}

		//image painting
		if (spriteIndex == NO_SPRITE)
			drawImage(g, bounds.left, bounds.top, 0);
		else {
			byte[] spriteData = CResManager.spriteData[imgIndex][spriteIndex];
			
			
			// Byte 0 holds the tile count. Tile records start at offset 32, and each spans 6*10+4
			// = 64 in read units.
			int tileNr = spriteData[0];
			
			int offset = 32;

			int sLeft, sTop, sRight, sBottom, sRelLeft, sRelTop, sTrans;

			// The clip is saved once and restored before each tile, so one tile's clip never
			// narrows the next.
			CRect oldClip = new CRect(g);
			for (int t = 0; t < tileNr; t++) {

				sLeft = Bitwise.read(10, spriteData, offset); //left
				offset += 10;

				sTop =  Bitwise.read(10, spriteData, offset); //top
				offset += 10;

				sRight =  Bitwise.read(10, spriteData, offset); //right
				offset += 10;

				sBottom =  Bitwise.read(10, spriteData, offset); //bottom
				offset += 10;

				sRelLeft =  Bitwise.read(10, spriteData, offset); //relLeft
				offset += 10;

				sRelTop =  Bitwise.read(10, spriteData, offset); //relTop
				offset += 10;

				sTrans =  Bitwise.read(4, spriteData, offset); //transform
				offset += 4;

				oldClip.setClipRect(g);
				// Source coordinates are inclusive, so sLeft 8 to sRight 23 is 16 wide.
				g.clipRect(bounds.left + sRelLeft, bounds.top + sRelTop, sRight-sLeft+1, sBottom-sTop+1);

				switch (CResManager.getSpriteTrans(sTrans)) {
					case Sprite.TRANS_NONE:
						// The whole image is drawn shifted so the source tile lands at its
						// relative position, and the clip hides the rest.
						drawImage(g, bounds.left + sRelLeft - sLeft, bounds.top + sRelTop - sTop, sTrans);
						break;
					case Sprite.TRANS_MIRROR_ROT180:
						// After a vertical flip, the tile's top in the image is height-sBottom-1.
						// Height 64, sTop 10, sBottom 19 gives 44.
						int top = bounds.top + sRelTop - (CResManager.images[imgIndex].getHeight()-sTop-(sBottom-sTop+1));
						drawImage(g, bounds.left + sRelLeft - sLeft, top, sTrans);
						break;
					case Sprite.TRANS_MIRROR:
						// The horizontal mirror uses the same rule on x: width-sRight-1.
						int left = bounds.left + sRelLeft - (CResManager.images[imgIndex].getWidth()-sLeft-(sRight-sLeft+1));
						drawImage(g, left, bounds.top + sRelTop - sTop, sTrans);
						break;
					case Sprite.TRANS_ROT180:
						top = bounds.top + sRelTop - (CResManager.images[imgIndex].getHeight() - sTop-(sBottom - sTop + 1));
						left = bounds.left + sRelLeft - (CResManager.images[imgIndex].getWidth() - sLeft-(sRight - sLeft+1));
						drawImage(g, left, top, sTrans);
						
						break;
					default:						
						drawImage(g, bounds.left + sRelLeft - sLeft, bounds.top + sRelTop - sTop, sTrans);
				}
			}
		}
	}

	/** Deseneaza imaginea sprite-ului, direct sau din rgbData daca exista
	    * @param g graficele
	    * @param left leftul imaginii
	    * @param top topul imaginii
	    * @param trans transformarea aplicata
	    */
	private void drawImage(Graphics g, int left, int top, int trans) {

		// Empty clips return before any image is loaded.
		if ((g.getClipWidth() == 0) || (g.getClipHeight() == 0))
			return;

		// Images that are not yet in memory are loaded on demand.
		if (imgIndex > NO_SPRITE && CResManager.images[imgIndex] == null)
			CResManager.loadImage(imgIndex, false, null);

		if (rgbData == null)
			g.drawRegion(CResManager.images[imgIndex], //img
			    0, 0, //x,y
			    CResManager.images[imgIndex].getWidth(), CResManager.images[imgIndex].getHeight(), //
			    CResManager.getSpriteTrans(trans), //sprite trans
			    left, top, Graphics.TOP | Graphics.LEFT);
		else {
			// On this path the pixels are drawn with their alpha and trans is not applied.
			if (imgIndex>NO_SPRITE)
				g.drawRGB(rgbData, 0, CResManager.images[imgIndex].getWidth(), left, top, CResManager.images[imgIndex].getWidth(),
				    CResManager.images[imgIndex].getHeight(), true);
			else
				g.drawRGB(rgbData, 0, img.getWidth(), left, top, img.getWidth(), img.getHeight(), true);
		}
	}

	public final String toString() {
		return "adr: "+hashCode()+"; type: "+getClass()+"; img: "+imgIndex+"; sprite: "+spriteIndex+"; opacity: "+opacity
		+"; rgbData: "+rgbData+"; bounds: "+bounds;
	}

}
