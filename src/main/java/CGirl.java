import javax.microedition.lcdui.Graphics;

public class CGirl extends CControl {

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

	private byte[] girlContentIDClose;

	private byte[] girlContentIDFar;

	/**
	 * available fashion elements; att - [item_type][res_id]
	 */
	public boolean[][] availableItems;

	private byte[] zDepthOrder;

	private byte[] initZDepthOrder;

	private byte eventNextItem;

	private byte eventPreviousItem;

	private boolean isInCloseView;

	public int currentItem;

	public byte[] availableItemTypes;

	public boolean wasPreviousItemPressed = false;

	public static byte[] loadData = null;

	public CGirl(byte type) {
		super(null);
		eventNextItem = -1;
		eventPreviousItem = -1;

		currentItem = 0;

		initElems(type);
	}

	public void initElems(byte type) {
		isInCloseView = false;
		girlContentClose = new int[7][];
		girlContentFar = new int[7][];
		girlContentIDClose = new byte[7];
		girlContentIDFar = new byte[7];
		zDepthOrder = new byte[7];
		initZDepthOrder = new byte[7];

		availableItems = new boolean[4][];
		currentSprite = new CSprite();

		bounds = new CRect(0, 0, 0, 0);
		updateBounds();

		for (int item = 0; item < 4; ++item) {
			availableItems[item] = new boolean[CResManager
					.getFrameCount(getAni(item + 3))];
			for (int i = 0; i < IGame.AVAILABLE_ITEMS[0][item].length; ++i) {
				availableItems[item][IGame.AVAILABLE_ITEMS[0][item][i]] = true;
			}
		}

		for (int i = 0; i < girlContentIDClose.length; ++i) {
			girlContentIDClose[i] = -1;
			girlContentIDFar[i] = -1;
			zDepthOrder[i] = -1;
		}

		girlContentFar[0] = getItemFromRes(0, type);
		isInCloseView = true;
		girlContentClose[0] = getItemFromRes(0, type);
		isInCloseView = false;
		girlContentIDClose[0] = type;
		girlContentIDFar[0] = type;

		insertZDepth(0, 0);

		switch (type) {
		case 0:
			putItem(1, 11);
			break;
		case 1:
			putItem(1, 3);
			break;
		case 2:
			putItem(1, 12);
			break;
		}

		putItem(2, 0);
		putItem(3, 13);
		putItem(4, 2);
		putItem(5, 1);
		putItem(6, 1);
	}

	public void registerEvents(byte next, byte prev) {
		eventNextItem = next;
		eventPreviousItem = prev;
		CEvents.setControlOnEvent(this, (byte) 15);
		CEvents.setControlOnEvent(this, (byte) 14);

		CEvents.setControlOnEvent(this, eventNextItem);
		CEvents.setControlOnEvent(this, eventPreviousItem);
	}

	public void unregisterEvents() {
		CEvents.removeControlFromEvent(this, (byte) 15);
		CEvents.removeControlFromEvent(this, (byte) 14);
		CEvents.removeControlFromEvent(this, eventNextItem);
		CEvents.removeControlFromEvent(this, eventPreviousItem);
	}

	public void setCloseViewMode(boolean value) {
		if (value == isInCloseView) {
			return;
		}
		isInCloseView = value;
		updateBounds();
	}

	public void updateBounds() {
		notifyParent((byte) 30);
		CControl ctrl = CResManager
				.getControl(CResManager.getControlDate(getAni(0), 0, 1));
		bounds.resize(ctrl.bounds.getWidth(), ctrl.bounds.getHeight());
		int x = 65000, y = 65000;

		for (int i = 0; i < 7; ++i) {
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

	public void moveTo(int x, int y) {
		int ax = x - getItemLeft(0);
		int ay = y - getItemTop(0);

		move(ax, ay);
	}

	public void move(int addX, int addY) {
		super.move(addX, addY);
		for (int i = 0; i < 7; ++i) {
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

	public void putItem(int item, int no) {
		int[] itemContent = null;

		if (CResManager.getFrameCount(getAni(item)) > no && no >= 0) {
			itemContent = getItemFromRes(item, no);
		} else {
			if (item <= 1) {
				return;
			}
			no = -1;
		}

		if (itemContent != null) {
			itemContent[LEFT_ID] += getItemLeft(0);
			itemContent[TOP_ID] += getItemTop(0);
		}

		if (isInCloseView) {
			girlContentClose[item] = itemContent;
			girlContentIDClose[item] = (byte) no;
			// Summon the long_view item as well!
			if (item <= 1) {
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
			if (item <= 1) {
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

		handleZExceptions();

		updateBounds();
		// each body gets its matching item of type 1
		if (item == 0) {
			switch (no) {
			case 0:
				putItem(1, 11);
				break;
			case 1:
				putItem(1, 3);
				break;
			case 2:
				putItem(1, 12);
				break;
			default:
				break;
			}
		}

	}

	public void releaseHairBig() {
		if (isInCloseView) {
			CResManager.images[CResManager.getSpriteImageId(girlContentClose[1][IMG_ID])] = null;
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

			int top_id = getItemID(3);
			int bottom_id = getItemID(4);
			int foot_id = getItemID(5);

			if (getZDepth(3) > -1 && top_id <= 3) {
				removeZDepth(4);

				addZDepth(5);
				addZDepth(6);

			}

			if (getZDepth(5) > -1 && getZDepth(3) > -1) {

				if ((foot_id == 0 || foot_id == 9)
						&& (bottom_id == 7 || bottom_id == 1)) {
					addZDepth(5);
					addZDepth(6);

				}
			}

		}
	}

	public void getNextItem(int type) {
		int maxWeiraNumber = CResManager.getFrameCount(getAni(type)) - 1;
		int valToPutIfTooBig = 0;

		int newNo = getItemID(type) + 1;

		// close view frames are split in three blocks, one per body
		if (isInCloseView && type > 1) {
			maxWeiraNumber = CResManager.getFrameCount(getAni(type)) / 3 - 1;
			valToPutIfTooBig = -1;
		}
		if (!isInCloseView && type == 6) {
			valToPutIfTooBig = -1;
		}

		// skip the items that are not available
		if (!isInCloseView && type >= 3) {
			newNo = getItemID(type);
			do {
				++newNo;
				if (newNo > maxWeiraNumber) {
					newNo = valToPutIfTooBig;
				}
			} while ((newNo != -1)
					&& !availableItems[type - 3][newNo]);
		}

		if (newNo > maxWeiraNumber) {
			putItem(type, valToPutIfTooBig);
		} else {
			putItem(type, newNo);
		}
	}

	public void getPreviousItem(int type) {
		int maxWeiraNumber = CResManager.getFrameCount(getAni(type)) - 1;
		int valToPutIfTooBig = 0;

		int newNo = getItemID(type) - 1;

		// close view frames are split in three blocks, one per body
		if (isInCloseView && type > 1) {
			maxWeiraNumber = CResManager.getFrameCount(getAni(type)) / 3 - 1;
			valToPutIfTooBig = -1;
		}
		if (!isInCloseView && type == 6) {
			valToPutIfTooBig = -1;
		}

		// skip the items that are not available
		if (!isInCloseView && type >= 3) {
			newNo = getItemID(type);
			do {
				--newNo;

				if (newNo < valToPutIfTooBig) {
					newNo = maxWeiraNumber;
				}
			} while ((newNo != -1)
					&& !availableItems[type - 3][newNo]);
		}

		if (newNo < valToPutIfTooBig) {
			putItem(type, maxWeiraNumber);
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
		for (lastFreePosition = 0; zDepthOrder[lastFreePosition] != -1; ++lastFreePosition)
			;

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

	public void paint(Graphics g, CRect forcedClip) {
		if (forcedClip == null) {
			forcedClip = new CRect(bounds);
		}
		for (int i = 0; i < 7; ++i) {
			if (zDepthOrder[i] == -1) {
				continue;
			}
			if (getItemImg(zDepthOrder[i]) == -1) {
				continue;
			}
			int img = getItemImg(zDepthOrder[i]);

			short imgIndex = (short) CResManager.getSpriteImageId(img);
			short spriteIndex = (short) CResManager.getSpriteId(img);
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

			currentSprite.bounds.moveTo(getItemLeft(zDepthOrder[i]),
					getItemTop(zDepthOrder[i]));

			currentSprite.paint(g, forcedClip);
		}
	}

	public void processEvent(byte eventCode) {

		if ((availableItemTypes == null) || (availableItemTypes.length == 0)) {
			return;
		}

		if (eventCode == 15) {

			releaseHairBig();
			releaseFashionItems();
			getNextItem(availableItemTypes[currentItem]);
		} else if (eventCode == 14) {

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
				CEvents.setEvent(70);
			}
			updateSimpleArrows();

		} else if (eventCode == eventNextItem) {
			wasPreviousItemPressed = false;
			lightArrows();
			if ((currentItem + 1) < availableItemTypes.length) {
				++currentItem;
			} else {
				currentItem = 0;
				CEvents.setEvent(69);
			}

		}
		if (availableItemTypes[currentItem] != 0)
			updateSimpleArrows();
		if (CEvents.getEvent(73))
			updateLightenArrows();
	}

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

	public int[] getItemFromRes(int item, int no) {
		if (no < 0 || no >= CResManager.getFrameCount(getAni(item))) {
			return null;
		}
		if (isInCloseView && item > 1) {
			no += CResManager.getFrameCount(getAni(item)) / 3 * getItemID(0);

			// skip items outside the block of the current body
			if (no >= CResManager.getFrameCount(getAni(item)) / 3
					* (getItemID(0) + 1)) {
				return null;
			}
		}

		return CResManager.getSpriteProps(CResManager.getControlDate(
				getAni(item), no, 0));
	}

	public void lightArrows() {
		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {
			int Timer = CTimers.newTimer(80, 73, false);
			CTimers.startTimer(Timer);
			CEvents.setControlOnEvent(this, (byte) 73);
			switch (availableItemTypes[currentItem]) {
			case 3:
				CAnimation.instantJumpTo(19, 9);
				break;
			case 4:
				CAnimation.instantJumpTo(19, 3);
				break;
			case 5:
				CAnimation.instantJumpTo(19, 5);
				break;
			case 6:
				CAnimation.instantJumpTo(19, 7);
				break;
			}
		}
	}

	public void updateLightenArrows() {
		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {

			switch (availableItemTypes[currentItem]) {
			case 3:
				CAnimation.instantJumpTo(19, 8);
				break;
			case 4:
				CAnimation.instantJumpTo(19, 2);
				break;
			case 5:
				CAnimation.instantJumpTo(19, 4);
				break;
			case 6:
				CAnimation.instantJumpTo(19, 6);
				break;
			}

		}
	}

	public void updateSimpleArrows() {

		if (availableItemTypes == null) {
			return;
		}
		if (!isInCloseView) {
			switch (availableItemTypes[currentItem]) {
			case 0:
				CAnimation.instantJumpTo(19, 0);
				break;
			case 2:
				CAnimation.instantJumpTo(19, 1);
				break;

			}
		} else {
			switch (availableItemTypes[currentItem]) {
			case 1:
				if (availableItemTypes == IGirl.AVAILABLE_BEAUTY_2) {
					CAnimation.instantJumpTo(27, 7);
				} else
					CAnimation.instantJumpTo(27, 0);
				break;
			case 2:
				if (availableItemTypes == IGirl.AVAILABLE_CUSTOM_AVATAR) {
					CAnimation.instantJumpTo(27, 1);
				} else {
					CAnimation.instantJumpTo(27, 6);
				}
				break;
			case 3:
				CAnimation.instantJumpTo(27, 4);
				break;
			case 4:
				CAnimation.instantJumpTo(27, 5);
				break;
			case 5:
				CAnimation.instantJumpTo(27, 2);
				break;
			case 6:
				CAnimation.instantJumpTo(27, 3);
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
		byte[] rez = new byte[30];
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
				if ((available & (1 << k)) != 0) {
					availableItems[i][k] = true;
				}
			}

		}
		loadData = null;
	}

	/**
	 * Releases the cached fashion item images
	 */

	public void releaseFashionItems() {
		for (int i = 48; i <= 55; i++) {
			CResManager.images[i] = null;
		}
	}

}
