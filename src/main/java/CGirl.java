/*
 * Builds, dresses and paints a layered figure that keeps two outfits side by side: one for the
 * close view and one for the far view. Each outfit stores an [image, left, top] triple and a frame
 * id for every item slot. putItem loads an item from CResManager and offsets it by slot 0's
 * position. Slots up to HAIR_STYLE are written into both views. zDepthOrder sets the paint order,
 * and handleZExceptions rebuilds it from a baseline after each change. processEvent turns key
 * events into item or item-type changes and updates the arrow animations. save and load turn the
 * ids and the unlocked items into bytes and back.
 */
import javax.microedition.lcdui.Graphics;

public class CGirl extends CControl {

	/**
	 * Indices into each item triple returned by getItemFromRes: the image reference, then the left
	 * and top coordinates.
	 */
	public static int IMG_ID = 0;
	public static int LEFT_ID = 1;
	public static int TOP_ID = 2;

	private static int ITEM_DESCR_NB = 3;

	public static CGirl theGirl = null;

	/** Content of the girl in the close view. Att - [item][IMG,LEFT,TOP] */
	private int[][] girlContentClose;

	/** Content of the girl in the long view. Att - [item][IMG,LEFT,TOP] */
	private int[][] girlContentFar;

	/**
	 * Sprite that is reused to paint every item of this girl.
	 */
	private CSprite currentSprite;

	/**
	 * Frame id chosen for each slot in the close view. It starts at IGirl.NO_ITEM and becomes -1
	 * when putItem clears a slot.
	 */
	private byte[] girlContentIDClose;

	/**
	 * Frame id chosen for each slot in the far view, kept the same way as girlContentIDClose.
	 */
	private byte[] girlContentIDFar;

	/**
	 * available fashion elements; att - [item_type][res_id]
	 */
	public boolean[][] availableItems;

	/**
	 * Paint order: each entry is a slot index, and entries are painted from index 0 upward, so
	 * later ones draw on top. -1 marks a free position, and removeZDepth shifts entries left so
	 * the used ones stay at the front.
	 */
	private byte[] zDepthOrder;

	/**
	 * Baseline order set by setZDepth. handleZExceptions copies it back into zDepthOrder before
	 * applying its rules, so rule changes never pile up across calls.
	 */
	private byte[] initZDepthOrder;

	/**
	 * Event code that moves to the next item type; it stays -1 until registerEvents.
	 */
	private byte eventNextItem;

	private byte eventPreviousItem;

	/**
	 * Picks which of the two content tables every accessor reads and writes. Several methods flip
	 * it for a moment to fill the other view and must set it back before returning.
	 */
	private boolean isInCloseView;

	/**
	 * Index into availableItemTypes of the type the arrow keys currently change.
	 */
	public int currentItem;

	public byte[] availableItemTypes;

	public boolean wasPreviousItemPressed = false;

	/**
	 * Saved bytes in the layout written by save(); load() uses them and then clears them.
	 */
	public static byte[] loadData = null;

	public CGirl(byte type) {
		super(null);
		eventNextItem = -1;
		eventPreviousItem = -1;

		currentItem = 0;

		initElems(type);
	}

	/**
	 * Resets both outfits for a body type. type becomes the skin frame and also picks the default
	 * hair; a value other than 0, 1 or 2 leaves the hair unset. The skin must be placed before any
	 * other item, because putItem offsets every item by slot 0's position.
	 */
	public void initElems(byte type) {
		isInCloseView = false;
		girlContentClose = new int[IGirl.ITEMS_COUNT][];
		girlContentFar = new int[IGirl.ITEMS_COUNT][];
		girlContentIDClose = new byte[IGirl.ITEMS_COUNT];
		girlContentIDFar = new byte[IGirl.ITEMS_COUNT];
		zDepthOrder = new byte[IGirl.ITEMS_COUNT];
		initZDepthOrder = new byte[IGirl.ITEMS_COUNT];

		availableItems = new boolean[IGame.TYPES_IN_SHOP][];
		currentSprite = new CSprite();

		bounds = new CRect(0, 0, 0, 0);
		// With every slot still empty, no item is found, so the bounds are placed at 65000, 65000
		// until items arrive.
		updateBounds();

		// One row per shop type, counted from TOP. Each row is sized by the far-view frame count,
		// since isInCloseView is false here. Only the indices listed in IGame.AVAILABLE_ITEMS[0]
		// start unlocked.
		for (int item = 0; item < IGame.TYPES_IN_SHOP; ++item) {
			availableItems[item] = new boolean[CResManager
					.getFrameCount(getAni(item + IGirl.TOP))];
			for (int i = 0; i < IGame.AVAILABLE_ITEMS[0][item].length; ++i) {
				availableItems[item][IGame.AVAILABLE_ITEMS[0][item][i]] = true;
			}
		}

		for (int i = 0; i < girlContentIDClose.length; ++i) {
			girlContentIDClose[i] = IGirl.NO_ITEM;
			girlContentIDFar[i] = IGirl.NO_ITEM;
			zDepthOrder[i] = -1;
		}

		// getItemFromRes reads isInCloseView to choose the animation, so the flag is flipped to
		// load the skin once for each view.
		girlContentFar[IGirl.SKIN_COLOR] = getItemFromRes(IGirl.SKIN_COLOR, type);
		isInCloseView = true;
		girlContentClose[IGirl.SKIN_COLOR] = getItemFromRes(IGirl.SKIN_COLOR, type);
		isInCloseView = false;
		girlContentIDClose[IGirl.SKIN_COLOR] = type;
		girlContentIDFar[IGirl.SKIN_COLOR] = type;

		// The skin goes to the bottom of the paint order.
		insertZDepth(0, IGirl.SKIN_COLOR);

		switch (type) {
		case 0:
			putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_AFRO);
			break;
		case 1:
			putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_CAUCASIAN);
			break;
		case 2:
			putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_ASIAN);
			break;
		}

		// These defaults are placed while the far view is active. Only slots up to HAIR_STYLE are
		// copied into the close view as well.
		putItem(IGirl.UNDERWEAR, IGirl.DEFAULT_UNDERWEAR);
		putItem(IGirl.TOP, IGirl.DEFAULT_TOP);
		putItem(IGirl.BOTTOM, IGirl.DEFAULT_BOTTOM);
		putItem(IGirl.FOOTWEAR, IGirl.DEFAULT_FOOTWEAR);
		putItem(IGirl.ACCESSORIES, IGirl.DEFAULT_ACCESSORIES);
	}

	/**
	 * Listens to the arrow keys to cycle items and to the two given codes to switch item type. The
	 * codes are kept in fields so unregisterEvents can remove the same ones.
	 */
	public void registerEvents(byte next, byte prev) {
		eventNextItem = next;
		eventPreviousItem = prev;
		CEvents.setControlOnEvent(this, IEvents.KEY_RIGHT);
		CEvents.setControlOnEvent(this, IEvents.KEY_LEFT);

		CEvents.setControlOnEvent(this, eventNextItem);
		CEvents.setControlOnEvent(this, eventPreviousItem);
	}

	public void unregisterEvents() {
		CEvents.removeControlFromEvent(this, IEvents.KEY_RIGHT);
		CEvents.removeControlFromEvent(this, IEvents.KEY_LEFT);
		CEvents.removeControlFromEvent(this, eventNextItem);
		CEvents.removeControlFromEvent(this, eventPreviousItem);
	}

	/**
	 * Bounds are recomputed only when the view really changes.
	 */
	public void setCloseViewMode(boolean value) {
		if (value == isInCloseView) {
			return;
		}
		isInCloseView = value;
		updateBounds();
	}

	/**
	 * The size comes from the control of frame 0 of slot 0's animation in the current view. The
	 * position is the smallest left and the smallest top among the filled slots.
	 */
	public void updateBounds() {
		notifyParent((byte) 30);
		CControl ctrl = CResManager
				.getControl(CResManager.getControlDate(getAni(0), 0, 1));
		bounds.resize(ctrl.bounds.getWidth(), ctrl.bounds.getHeight());
		int x = 65000, y = 65000;

		for (int i = 0; i < IGirl.ITEMS_COUNT; ++i) {
			if (getItemImg(i) == -1) {
				continue;
			}
			if (getItemLeft(i) < x) {
				x = getItemLeft(i);
			}
			if (getItemTop(i) < y) {
				y = getItemTop(i);
			}
		}

		bounds.moveTo(x, y);
		notifyParent((byte) 30);
	}

	/**
	 * Slot 0 is the reference point. For example, with slot 0 at (10,20), moveTo(50,60) shifts
	 * everything by (40,40).
	 */
	public void moveTo(int x, int y) {
		int ax = x - getItemLeft(0);
		int ay = y - getItemTop(0);

		move(ax, ay);
	}

	/**
	 * Shifts the base bounds and every filled slot, but only in the current view's table; the
	 * other view keeps its old coordinates.
	 */
	public void move(int addX, int addY) {
		super.move(addX, addY);
		for (int i = 0; i < IGirl.ITEMS_COUNT; ++i) {
			if (getItemImg(i) == -1) {
				continue;
			}
			if (isInCloseView) {
				girlContentClose[i][LEFT_ID] += addX;
				girlContentClose[i][TOP_ID] += addY;
			} else {
				girlContentFar[i][LEFT_ID] += addX;
				girlContentFar[i][TOP_ID] += addY;
			}
		}
	}

	/**
	 * A frame number outside 0 to frameCount-1 clears the slot and stores id -1. Slots up to
	 * HAIR_STYLE are the exception and are left unchanged. Loaded coordinates are relative, so
	 * they are offset by slot 0's current position.
	 */
	public void putItem(int item, int no) {
		int[] itemContent = null;

		if (CResManager.getFrameCount(getAni(item)) > no && no >= 0) {
			itemContent = getItemFromRes(item, no);
		} else {
			if (item <= IGirl.HAIR_STYLE) {
				return;
			}
			no = -1;
		}

		if (itemContent != null) {
			itemContent[LEFT_ID] += getItemLeft(0);
			itemContent[TOP_ID] += getItemTop(0);
		}

		// For slots up to HAIR_STYLE, the same frame number is also loaded into the other view by
		// flipping the flag, and the flag is restored afterwards.
		if (isInCloseView) {
			girlContentClose[item] = itemContent;
			girlContentIDClose[item] = (byte) no;
			// Summon the long_view item as well!
			if (item <= IGirl.HAIR_STYLE) {
				isInCloseView = false;
				itemContent = getItemFromRes(item, no);
				if (itemContent != null) {
					itemContent[LEFT_ID] += getItemLeft(0);
					itemContent[TOP_ID] += getItemTop(0);
				}
				girlContentFar[item] = itemContent;
				girlContentIDFar[item] = (byte) no;
				isInCloseView = true;
			}

		} else {
			girlContentFar[item] = itemContent;
			girlContentIDFar[item] = (byte) no;

			// Summon the close_view item as well!
			if (item <= IGirl.HAIR_STYLE) {
				isInCloseView = true;
				itemContent = getItemFromRes(item, no);
				if (itemContent != null) {
					itemContent[LEFT_ID] += getItemLeft(0);
					itemContent[TOP_ID] += getItemTop(0);
				}
				girlContentClose[item] = itemContent;
				girlContentIDClose[item] = (byte) no;
				isInCloseView = false;
			}
		}

		// The paint-order rules depend on the whole outfit, so they run after every change and
		// before the bounds are recomputed.
		handleZExceptions();

		updateBounds();
		// each body gets its matching item of type 1
		if (item == IGirl.SKIN_COLOR) {
			switch (no) {
			case 0:
				putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_AFRO);
				break;
			case 1:
				putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_CAUCASIAN);
				break;
			case 2:
				putItem(IGirl.HAIR_STYLE, IGirl.DEFAULT_HAIR_ASIAN);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Drops the cached image of the close-view hair so that paint reloads it on demand. It does
	 * nothing in the far view and expects a hair item to be present in the close view.
	 */
	public void releaseHairBig() {
		if (isInCloseView) {
			CResManager.images[CResManager.getSpriteImageId(girlContentClose[IGirl.HAIR_STYLE][IMG_ID])] = null;
		}
	}

	/**
	 * Performs necessary changes in z-depth when girlContent is modified.
	 */
	public void handleZExceptions() {

		// restore initial z_depth table
		for (int i = 0; i < initZDepthOrder.length; ++i) {
			zDepthOrder[i] = initZDepthOrder[i];
		}

		// apply special z_depth rules

		if (!isInCloseView) {

			// Rules apply only in the far view. A top with a frame id up to TOPS_LAST_DRESS_FRAME
			// removes BOTTOM from painting and moves FOOTWEAR, then ACCESSORIES, to the end so
			// they draw last.
			int top_id = getItemID(IGirl.TOP);
			int bottom_id = getItemID(IGirl.BOTTOM);
			int foot_id = getItemID(IGirl.FOOTWEAR);

			if (getZDepth(IGirl.TOP) > -1 && top_id <= IGirl.TOPS_LAST_DRESS_FRAME) {
				removeZDepth(IGirl.BOTTOM);

				addZDepth(IGirl.FOOTWEAR);
				addZDepth(IGirl.ACCESSORIES);

			}

			if (getZDepth(IGirl.FOOTWEAR) > -1 && getZDepth(IGirl.TOP) > -1) {

				// When footwear and a top are both present, the listed footwear and bottom pairs
				// also push footwear and accessories to the end.
				if ((foot_id == IGirl.FOOTWEAR_F01_FRAME || foot_id == IGirl.FOOTWEAR_F10_FRAME)
						&& (bottom_id == IGirl.BOTTOM_P01_FRAME || bottom_id == IGirl.BOTTOM_S02_FRAME)) {
					addZDepth(IGirl.FOOTWEAR);
					addZDepth(IGirl.ACCESSORIES);

				}
			}

		}
	}

	/**
	 * Picks the next frame for the type and wraps at the end. In the close view, types above
	 * HAIR_STYLE count only a third of the frames and wrap to -1, meaning empty. For example, with
	 * 30 frames the max is 9, so id 9 gives 10, and putItem receives -1. Far-view ACCESSORIES also
	 * wraps to -1.
	 */
	public void getNextItem(int type) {
		int maxItemNumber = CResManager.getFrameCount(getAni(type)) - 1;
		int valToPutIfTooBig = 0;

		int newNo = getItemID(type) + 1;

		// close view frames are split in three blocks, one per body
		if (isInCloseView && type > IGirl.HAIR_STYLE) {
			maxItemNumber = CResManager.getFrameCount(getAni(type)) / 3 - 1;
			valToPutIfTooBig = -1;
		}
		if (!isInCloseView && type == IGirl.ACCESSORIES) {
			valToPutIfTooBig = -1;
		}

		// skip the items that are not available
		if (!isInCloseView && type >= IGirl.TOP) {
			newNo = getItemID(type);
			do {
				++newNo;
				if (newNo > maxItemNumber) {
					newNo = valToPutIfTooBig;
				}
			} while ((newNo != -1)
					&& !availableItems[type - IGirl.TOP][newNo]);
		}

		if (newNo > maxItemNumber) {
			putItem(type, valToPutIfTooBig);
		} else {
			putItem(type, newNo);
		}
	}

	/**
	 * Mirrors getNextItem: going below the wrap value jumps to the last frame. With a wrap value
	 * of -1, id 0 gives -1 (empty), and the next press gives -2, which becomes the max.
	 */
	public void getPreviousItem(int type) {
		int maxItemNumber = CResManager.getFrameCount(getAni(type)) - 1;
		int valToPutIfTooBig = 0;

		int newNo = getItemID(type) - 1;

		// close view frames are split in three blocks, one per body
		if (isInCloseView && type > IGirl.HAIR_STYLE) {
			maxItemNumber = CResManager.getFrameCount(getAni(type)) / 3 - 1;
			valToPutIfTooBig = -1;
		}
		if (!isInCloseView && type == IGirl.ACCESSORIES) {
			valToPutIfTooBig = -1;
		}

		// skip the items that are not available
		if (!isInCloseView && type >= IGirl.TOP) {
			newNo = getItemID(type);
			do {
				--newNo;

				if (newNo < valToPutIfTooBig) {
					newNo = maxItemNumber;
				}
			} while ((newNo != -1)
					&& !availableItems[type - IGirl.TOP][newNo]);
		}

		if (newNo < valToPutIfTooBig) {
			putItem(type, maxItemNumber);
		} else {
			putItem(type, newNo);
		}
	}

	/**
	 * Removes item if needed, places it in the position specified(shifting the
	 * others forward), no 'collision' check!
	 * 
	 * @param position
	 * @param item
	 */
	public void insertZDepth(int position, int item) {
		removeZDepth(item);
		int lastFreePosition = 0;
		// The scan has no bound and relies on the removal above having left at least one -1.
		for (lastFreePosition = 0; zDepthOrder[lastFreePosition] != -1; ++lastFreePosition)
			;

		// A position past the used entries simply appends, so no gap appears. For example,
		// [3,5,-1] with item 1 inserted at 0 becomes [1,3,5].
		if (lastFreePosition <= position) {
			zDepthOrder[lastFreePosition] = (byte) item;
		} else {
			// shift items forward
			for (int i = lastFreePosition; i > position; --i) {
				zDepthOrder[i] = zDepthOrder[i - 1];
			}
			// put the item
			zDepthOrder[position] = (byte) item;
		}
	}

	/**
	 * @param item
	 * @return index of removed item, -1 if item was not found.
	 */
	public int removeZDepth(int item) {
		int zLevelOfRemoval = -1;
		// Once the item is found, each later entry moves one place left. The loop stops one short
		// so it never reads past the end, which is why the last position is checked and cleared on
		// its own. For example, [2,4,6] with 4 removed becomes [2,6,-1] and returns 1.
		for (int i = 0; i < (zDepthOrder.length - 1); ++i) {
			if (zLevelOfRemoval < 0) {
				if (zDepthOrder[i] == item) {
					zLevelOfRemoval = i;
				}
			}
			if (zLevelOfRemoval >= 0) {
				zDepthOrder[i] = zDepthOrder[i + 1];
			}
		}
		if (zLevelOfRemoval < 0) {
			if (zDepthOrder[zDepthOrder.length - 1] == item) {
				zDepthOrder[zDepthOrder.length - 1] = -1;
				zLevelOfRemoval = zDepthOrder.length - 1;
			}
		} else {
			zDepthOrder[zDepthOrder.length - 1] = -1;
		}

		return zLevelOfRemoval;
	}

	/**
	 * Removes item if needed, then adds it to the z_depth table
	 * 
	 * @param item
	 */
	public int addZDepth(int item) {
		removeZDepth(item);
		int lastFreePosition = 0;
		// Appends at the first free position. If the table is full it logs a message and returns
		// -1 without changing anything.
		for (lastFreePosition = 0; lastFreePosition < zDepthOrder.length
				&& zDepthOrder[lastFreePosition] != -1; ++lastFreePosition)
			;

		if (lastFreePosition == zDepthOrder.length) {
			CDebug.show(getClass(), "No available positions");
			return -1;
		} else {
			zDepthOrder[lastFreePosition] = (byte) item;
		}

		return lastFreePosition;
	}

	/**
	 * Sets both the live order and the baseline order. A shorter zDepth leaves the remaining
	 * positions at -1.
	 */
	public void setZDepth(byte[] zDepth) {
		resetZDepth();
		System.arraycopy(zDepth, 0, zDepthOrder, 0, zDepth.length);
		System.arraycopy(zDepth, 0, initZDepthOrder, 0, zDepth.length);
	}

	public void resetZDepth() {
		for (int i = 0; i < zDepthOrder.length; ++i) {
			zDepthOrder[i] = -1;
			initZDepthOrder[i] = -1;
		}
	}

	public int getZDepth(int item) {
		for (int i = 0; i < zDepthOrder.length; ++i) {
			if (zDepthOrder[i] == item) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Draws the filled slots in zDepthOrder order with one shared sprite and reloads any image
	 * that was released. A null clip falls back to a copy of the control's own bounds.
	 */
	public void paint(Graphics g, CRect forcedClip) {
		if (forcedClip == null) {
			forcedClip = new CRect(bounds);
		}
		for (int i = 0; i < IGirl.ITEMS_COUNT; ++i) {
			if (zDepthOrder[i] == -1) {
				continue;
			}
			if (getItemImg(zDepthOrder[i]) == -1) {
				continue;
			}
			int img = getItemImg(zDepthOrder[i]);

			short imgIndex = (short) CResManager.getSpriteImageId(img);
			short spriteIndex = (short) CResManager.getSpriteId(img);
			// Sprite id 0 means the whole image, stored as index -1. Other ids are one-based and
			// become zero-based.
			if (spriteIndex == 0) {
				spriteIndex = -1;
			} else {
				--spriteIndex;
			}

			currentSprite.imgIndex = imgIndex;
			currentSprite.spriteIndex = spriteIndex;
			if (CResManager.images[imgIndex] == null) {
				CResManager.loadImage(imgIndex, false, null);

				System.out.println("girl stuff " + imgIndex);
			}

			// If the size lookup fails, the failure is logged and the sprite keeps the size of the
			// previous item.
			try {
				if (spriteIndex != -1) {
					currentSprite.bounds.resize(CResManager.getSpriteWidth(
							imgIndex, spriteIndex), CResManager.getSpriteHeight(
							imgIndex, spriteIndex));
				} else {
					currentSprite.bounds
							.resize(CResManager.images[imgIndex].getWidth(),
									CResManager.images[imgIndex].getHeight());
				}
			} catch (Throwable t) {
				CDebug.show("missing img " + imgIndex);
			}

			// Item coordinates already include slot 0's offset, so they are used as they are.
			currentSprite.bounds.moveTo(getItemLeft(zDepthOrder[i]),
					getItemTop(zDepthOrder[i]));

			currentSprite.paint(g, forcedClip);
		}
	}

	/**
	 * The arrow keys change the item of the current type and first release the cached hair and
	 * fashion images. The next and previous codes change the type, wrapping at either end and
	 * raising LIST_DOWN_ENDED or LIST_UP_ENDED.
	 */
	public void processEvent(byte eventCode) {

		if ((availableItemTypes == null) || (availableItemTypes.length == 0)) {
			return;
		}

		if (eventCode == IEvents.KEY_RIGHT) {

			releaseHairBig();
			releaseFashionItems();
			getNextItem(availableItemTypes[currentItem]);
		} else if (eventCode == IEvents.KEY_LEFT) {

			releaseHairBig();
			releaseFashionItems();
			getPreviousItem(availableItemTypes[currentItem]);
		} else if (eventCode == eventPreviousItem) {
			wasPreviousItemPressed = true;
			lightArrows();
			if ((currentItem - 1) >= 0) {
				--currentItem;
			} else {
				currentItem = availableItemTypes.length - 1;
				CEvents.setEvent(IEvents.LIST_UP_ENDED);
			}
			updateSimpleArrows();

		} else if (eventCode == eventNextItem) {
			wasPreviousItemPressed = false;
			lightArrows();
			if ((currentItem + 1) < availableItemTypes.length) {
				++currentItem;
			} else {
				currentItem = 0;
				CEvents.setEvent(IEvents.LIST_DOWN_ENDED);
			}

		}
		// Simple arrows are refreshed for every type except skin; the previous-type branch has
		// already refreshed once.
		if (availableItemTypes[currentItem] != IGirl.SKIN_COLOR)
			updateSimpleArrows();
		if (CEvents.getEvent(IEvents.LIGHT_DOWN))
			updateLightenArrows();
	}

	/**
	 * Replaces the list of types cycled by processEvent and restarts at its first entry.
	 * updateSimpleArrows compares this array by identity with the IGirl lists.
	 */
	public void setAvailableItems(byte[] available) {
		availableItemTypes = available;
		currentItem = 0;
		updateSimpleArrows();
		updateLightenArrows();
	}

	private int getAni(int item) {
		if (isInCloseView) {
			return IGirl.ANIS_CLOSE[item];
		} else {
			return IGirl.ANIS_FAR[item];
		}
	}

	/**
	 * Reads the triple directly, so callers such as updateBounds and move check getItemImg for an
	 * empty slot first.
	 */
	private int getItemLeft(int item) {
		if (isInCloseView) {
			return girlContentClose[item][LEFT_ID];
		} else {
			return girlContentFar[item][LEFT_ID];
		}
	}

	private int getItemTop(int item) {
		if (isInCloseView) {
			return girlContentClose[item][TOP_ID];
		} else {
			return girlContentFar[item][TOP_ID];
		}
	}

	/**
	 * -1 stands for an empty slot in every caller.
	 */
	private int getItemImg(int item) {
		if (isInCloseView) {
			if (girlContentClose[item] == null) {
				return -1;
			}
			return girlContentClose[item][IMG_ID];
		} else {
			if (girlContentFar[item] == null) {
				return -1;
			}
			return girlContentFar[item][IMG_ID];
		}
	}

	public int getItemID(int item) {
		if (isInCloseView) {
			return girlContentIDClose[item];
		} else {
			return girlContentIDFar[item];
		}
	}

	/**
	 * Returns null when no is out of range. In the close view, types above HAIR_STYLE hold one
	 * equal block of frames per body, so no is shifted into the current skin's block. For example,
	 * with 30 frames, skin 2 and no 4, the frame used is 24.
	 */
	public int[] getItemFromRes(int item, int no) {
		if (no < 0 || no >= CResManager.getFrameCount(getAni(item))) {
			return null;
		}
		if (isInCloseView && item > IGirl.HAIR_STYLE) {
			no += CResManager.getFrameCount(getAni(item)) / 3 * getItemID(IGirl.SKIN_COLOR);

			// skip items outside the block of the current body
			if (no >= CResManager.getFrameCount(getAni(item)) / 3
					* (getItemID(IGirl.SKIN_COLOR) + 1)) {
				return null;
			}
		}

		return CResManager.getSpriteProps(CResManager.getControlDate(
				getAni(item), no, 0));
	}

	/**
	 * Works only in the far view. It starts a timer that raises LIGHT_DOWN after
	 * FASHION_LIGHT_ARROW_TIME, listens for that event, and shows the lit arrow frame for the
	 * current type.
	 */
	public void lightArrows() {
		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {
			CTimers.startTimer(CTimers.newTimer(IConstants.FASHION_LIGHT_ARROW_TIME, IEvents.LIGHT_DOWN, false));
			CEvents.setControlOnEvent(this, IEvents.LIGHT_DOWN);
			switch (availableItemTypes[currentItem]) {
			case IGirl.TOP:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 9);
				break;
			case IGirl.BOTTOM:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 3);
				break;
			case IGirl.FOOTWEAR:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 5);
				break;
			case IGirl.ACCESSORIES:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 7);
				break;
			}
		}
	}

	/**
	 * Uses the frame one below the one lightArrows shows for the same type.
	 */
	public void updateLightenArrows() {
		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {

			switch (availableItemTypes[currentItem]) {
			case IGirl.TOP:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 8);
				break;
			case IGirl.BOTTOM:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 2);
				break;
			case IGirl.FOOTWEAR:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 4);
				break;
			case IGirl.ACCESSORIES:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 6);
				break;
			}

		}
	}

	/**
	 * The far view only handles skin and underwear. The close view chooses BEAUTY_SELECT frames,
	 * and for some types checks which IGirl list is active by array identity.
	 */
	public void updateSimpleArrows() {

		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {
			switch (availableItemTypes[currentItem]) {
			case IGirl.SKIN_COLOR:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 0);
				break;
			case IGirl.UNDERWEAR:
				CAnimation.instantJumpTo(IHardcoded.FASHION_SELECT, 1);
				break;

			}
		} else {
			switch (availableItemTypes[currentItem]) {
			case IGirl.HAIR_STYLE:
				if (availableItemTypes == IGirl.AVAILABLE_BEAUTY_2) {
					CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 7);
				} else
					CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 0);
				break;
			case 2:
				if (availableItemTypes == IGirl.AVAILABLE_CUSTOM_AVATAR) {
					CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 1);
				} else {
					CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 6);
				}
				break;
			case IGirl.MAKEUP_LIPS:
				CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 4);
				break;
			case IGirl.MAKEUP_BLUSH:
				CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 5);
				break;
			case IGirl.MAKEUP_SHADOW_1:
				CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 2);
				break;
			case IGirl.MAKEUP_SHADOW_2:
				CAnimation.instantJumpTo(IHardcoded.BEAUTY_SELECT, 3);
				break;
			}
		}

	}

	/**
	 * @return A representation of the girl in a byte array: the item ids of
	 *         the close view, the item ids of the long view, then one 4-byte
	 *         mask of available items per item type.
	 */
	public byte[] save() {
		// For example, if frames 0 and 3 of the first shop type are unlocked, its mask is 9 and is
		// written at bytes 14 to 17.
		byte[] rez = new byte[IGirl.RMS_GIRL_SIZE];
		int available;

		for (int i = 0; i < 14; ++i) {

			if (i < 7) {
				rez[i] = this.girlContentIDClose[i];
			} else {
				rez[i] = this.girlContentIDFar[i - 7];
			}
		}

		for (int i = 0; i < 4; ++i) {
			available = 0;
			for (int k = 0; k < availableItems[i].length; ++k) {
				if (availableItems[i][k]) {
					available |= 1 << k;
				}
			}
			byte[] b = Bitwise.intToBytes(available);

			System.arraycopy(b, 0, rez, 14 + (4 * i), 4);
		}

		return rez;
	}

	/**
	 * Restores the girl from loadData - puts the saved items in place.
	 */

	public void load() {

		if (loadData == null) {
			return;
		}

		// Starts again from body type 0, then replays the far ids and then the close ids through
		// putItem, so positions, shared slots and paint order are all recomputed.
		initElems((byte) 0);

		setCloseViewMode(false);
		for (int i = 7; i < 14; ++i) {
			putItem(i - 7, loadData[i]);

		}
		setCloseViewMode(true);
		for (int i = 0; i < 7; ++i) {
			putItem(i, loadData[i]);
		}

		setCloseViewMode(false);

		int available;
		for (int i = 0; i < 4; ++i) {
			available = Bitwise.bytesToInt(loadData, 14 + (4 * i), true);

			for (int k = 0; k < availableItems[i].length; ++k) {
				// Masks only add unlocks, so frames unlocked by the defaults in initElems stay
				// unlocked.
				if ((available & (1 << k)) != 0) {
					availableItems[i][k] = true;
				}
			}

		}
		// Cleared so that a second call does nothing.
		loadData = null;
	}

	/**
	 * Releases the cached fashion item images
	 */

	public void releaseFashionItems() {
		// Nulls every cached image from TOPS1 to HAINE3 inclusive; paint reloads whichever one it
		// needs next.
		for (int i = IGfx.TOPS1; i <= IGfx.HAINE3; i++) {
			CResManager.images[i] = null;
		}
	}

}
