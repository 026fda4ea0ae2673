/*
 * Loads a game's packed resources from five ".res" resource files (animations, sounds, graphics,
 * texts, state machine) and serves the decoded results through shared static arrays. The sound,
 * graphics and text files start with an offset table that cacheHeader reads, and cacheData then
 * copies entries into the data cache, reading the stream forward and reopening it when it must go
 * back. loadNext drives progressive loading one library at a time and returns a progress count:
 * animation controls become hardcode, library and byteCounts, and images are decoded through CPNG
 * into images, rgbData and spriteData. getControlDate and unpack turn a frame's packed control
 * bytes into int fields that getControl and changeControlProps apply. cacheFSM must run before
 * getStateDescriptors, which must run before getFSMResource, and manageResources, initiateLoading
 * and loadNextImage use those descriptors to free and reload images on a state change.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class CResManager {

    static final String MIDI_FORMAT   = "audio/midi";
    /**
     * Order matches the *_LIB constants; the resource path is "/" + name + ".res", so GFX_LIB (2)
     * opens "/gfx.res".
     */
    private static final String[] RES_FILE_NAMES = {"ani", "snd", "gfx", "txt", "fsm"};
    public static final byte ANI_LIB = 0;
    public static final byte SND_LIB = 1;
    public static final byte GFX_LIB = 2;
    public static final byte TXT_LIB = 3;
    public static final byte FSM_LIB = 4;
    public static final int    RES_FILES_NO   = 5;
    /**
     * Passed to cacheData as the index to read every entry from 0 upward and then drop the header.
     */
    public static final int ALL_AT_ONCE = -1;

    // pointer to the next byte to be read from the stream
    private static int[] currentOffset = new int[RES_FILES_NO];

    // caching data
    private static byte[][][] data   = new byte[RES_FILES_NO][][];
    /**
     * Absolute file offsets per entry: entry i spans header[i] up to header[i+1], so the last
     * offset only marks the end and data[lib] holds length-1 entries.
     */
    private static int[][] header     = new int[RES_FILES_NO][];

    /**
     * One stream per library; a null slot means closed, which getData checks to decide whether to
     * open and close a stream itself.
     */
    static InputStream[] streams = new InputStream [RES_FILES_NO];
    /**
     * Loading progress per library, compared with elementCount by hasMoreElements and returned
     * (plus one) by loadNext.
     */
    static int[]         indexes = new int [RES_FILES_NO];

    /**
     * Entry totals per library; sounds and the state machine count as 1 because loadNext handles
     * each in a single call.
     */
    static int[] elementCount     = {IHardcoded.COUNT, 1, IGfx.IMG_NO, 936, 1};
    /**
     * Entries loadNext handles per call; the graphics and text branches use their values here.
     */
    public static int[] elementIncrement = {IConstants.LOADING_ANI_INCREMENT, IConstants.LOADING_SND_INCREMENT, IConstants.LOADING_GFX_INCREMENT, IConstants.LOADING_TXT_INCREMENT, IConstants.LOADING_FSM_INCREMENT};

    /**
     * Per graphics id: true when the current or a related state needs that image; set by
     * manageResources, trimmed by initiateLoading, consumed by loadNextImage.
     */
    static boolean[] neededImages = new boolean[IGfx.IMG_NO];
    /**
     * loadNextImage state: imgPointer is the next id to scan, imgCount the images handled so far
     * and imgNumber how many initiateLoading found missing.
     */
    static short imgPointer, imgCount, imgNumber;

    /**
     * Sized by IImg.COUNT, not IGfx.IMG_NO, because loadImage also fills the IImg.FONT_TEXT_WHITE
     * and IImg.FONT_TEXT_MARON slots from the text font image.
     */
    public static Image[]    images  = new Image[IImg.COUNT];
    /**
     * Filled only for images decoded with saveRGBArray set, which loadNext does for ids marked in
     * imgNeedsRGB.
     */
    public static int[][] rgbData  = new int[IGfx.IMG_NO][];
    /**
     * Per image, the sprite records split out by loadSpriteChunk; getSpriteWidth and
     * getSpriteHeight read them.
     */
    public static byte[][][] spriteData = new byte[IGfx.IMG_NO][][];

    /**
     * hardcode[animation][frame] holds three descriptor values (the third is the control count)
     * followed by that frame's control bytes.
     */
    public static short[][][] hardcode;
    /**
     * All shared controls laid end to end; an indirect control reference is resolved by walking
     * this array by control sizes.
     */
    public static short[] library;
    /**
     * byteCounts[type] is the full size in bytes of a control of that type, first byte included.
     */
    public static short[] byteCounts;

    /**
     * Bit set over image ids: id >> 5 picks the int, id & 31 the bit, so four ints cover ids 0 to
     * 127.
     */
    public static final int IMG_NEEDS_RGB_VECTOR_LENGTH = 4; // accounting for a length of 125
    public static int[] imgNeedsRGB = new int[IMG_NEEDS_RGB_VECTOR_LENGTH];

    private static int openLib = -1;
    public static final char PARAGRAPH_MARKER = '|';

    //fsm stuff
    private static byte[] cachedFSM;
    /**
     * Per state: a flags byte, then a 2-byte parent if HAS_PARENT, then a count byte and one byte
     * per animation if HAS_ANIMATIONS, then a 2-byte count and 2 bytes per image if HAS_GRAPHICS.
     */
    public static byte[][] stateDescriptors;

    //flags bits
        private static final byte HAS_ANIMATIONS = (byte)(1 << 0); //bit0
        private static final byte HAS_GRAPHICS   = (byte)(1 << 1); //bit1
        /**
         * manageResources keeps every loaded image when the next state has this flag.
         */
        public static final byte KEEP_WINDOW    = (byte)(1 << 2); //bit2
        public static final byte KEEP_TIMERS    = (byte)(1 << 3); //bit3
        public static final byte HAS_ENTRY      = (byte)(1 << 4); //bit4
        public static final byte HAS_DO         = (byte)(1 << 5); //bit5
        public static final byte HAS_EXIT       = (byte)(1 << 6); //bit6
        public static final byte HAS_PARENT     = (byte)(1 << 7); //bit7

    // states params
        public static final short TYPE_ANIMATIONS = 0;
        /**
         * These select which part of a state descriptor getFSMResource returns.
         */
        public static final short TYPE_GRAPHICS   = 1;
        public static final short TYPE_FLAGS      = 2;
        public static final short TYPE_PARENT     = 3;

    // --------------------------------------------------------------------------------//
    // -------------------------------[ STREAM METHODS ]------------------------------//
    // --------------------------------------------------------------------------------//

    public static void openStreams () {
        // Opens all five files from the start; getResourceAsStream returns null for a missing
        // resource, leaving that slot null rather than throwing.
        try {
            for (int i = 0; i < RES_FILES_NO; i++) {
                streams[i] = "".getClass().getResourceAsStream("/" + RES_FILE_NAMES[i] + ".res");
                currentOffset[i] = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            CDebug.show("openStreams exception!");
        }
    }

    /**
     * Opens from the start of the file and resets the read position to 0 even if the open failed;
     * it does not close a stream already in the slot, so cacheHeader and cacheData close before
     * calling it.
     */
    public static void openStream (int lib) {
        try {
            streams[lib] = "".getClass().getResourceAsStream("/" + RES_FILE_NAMES[lib] + ".res");
        } catch (Exception ex) {ex.printStackTrace();}
        if(streams[lib] == null) {CDebug.show("Eroare la deschiderea streamului!");}
        currentOffset[lib] = 0;
    }

    /**
     * Nulls the slot so later calls see the library as closed; the read position is left as is and
     * reset by the next openStream.
     */
    public static void closeStream(int lib) {
        try {
            if (streams[lib] != null) {
                streams[lib].close();
                streams[lib] = null;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            CDebug.show("closeStream exception!");
        }
    }

    public static void closeStreams() {
        try {
            for (int i = 0; i < RES_FILES_NO; i++) {
                if (streams[i] != null) {
                    streams[i].close();
                    streams[i] = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CDebug.show("closeStreams() exception!");
        }
    }

    /**
     * Returns the cached entry if present; otherwise reads every entry of the library into the
     * cache (which also drops its header), so one miss, such as getString(5) on a cold cache,
     * loads the whole text file. A stream opened here is closed again; one that was already open
     * stays open.
     */
    public static byte[] getData(byte lib, int id) {
        boolean closeStream = false;

        if(data[lib] != null && data[lib][id] != null)
            return data[lib][id];

        if(streams[lib] == null) {
            openStream(lib);
            closeStream = true;
        }
        // The offsets are needed to locate entries; cacheHeader reopens the stream itself.
        if(header[lib] == null)
            cacheHeader(lib);

        cacheData(lib, ALL_AT_ONCE);

        if(closeStream) closeStream(lib);

        return data[lib][id];
    }

    // loads one (or more) elements of data from the library
    public static int loadNext(byte lib) {
        // Each call performs one loading step for lib and returns indexes[lib] plus one;
        // animations, sounds and the state machine finish in one call, while graphics and texts
        // advance by elementIncrement entries.
        switch(lib) {
            case ANI_LIB:
                try {
                    // The animation file starts with the number of control types.
                    int value = streams[ANI_LIB].read();
                    CDebug.show("No ctrl types: "+value);
                    int noCtrlTypes = value;

                    // how many bytes does each type take
                    byteCounts = new short[noCtrlTypes];
                    // Sizes are packed two per byte: an even type reads a new byte and uses its
                    // high nibble, the next odd type reuses that byte's low nibble, so 0x35 gives
                    // type 0 three bytes and type 1 five bytes.
                    for(int i=0; i<noCtrlTypes; i++) {
                        if((i & 1) == 0) value = streams[ANI_LIB].read();
                        byteCounts[i] = (short)((value >> ((i & 1) == 0 ? 4 : 0)) & 0xf);
                    }

                    // loading the library
                    short[] buf = new short[IConstants.MAX_BYTES_PER_ANIMATION];
                    // Library control count as a 16-bit little-endian value.
                    int libCnt = streams[ANI_LIB].read() & 0xff;
                    libCnt |= (streams[ANI_LIB].read() & 0xff) << 8;
                    if(libCnt > 0) {
                        int ctrl=0;
                        int copyPos=0;
                        int length=0;
                        short[][] controls = new short[libCnt][];
                        for(ctrl=0; ctrl<libCnt; ctrl++) {
                            // A control's first byte has its type in the high nibble; byteCounts
                            // for that type is the total size, so the loop reads the remaining
                            // bytes.
                            short byteRead = (short)streams[ANI_LIB].read();
                            int type = (byteRead >> 4) & 0xf;
                            controls[ctrl] = new short[byteCounts[type]];
                            length += controls[ctrl].length;
                            controls[ctrl][0] = byteRead;
                            for(int k=1; k<controls[ctrl].length; k++)
                                controls[ctrl][k] = (short)streams[ANI_LIB].read();
                            // Fade controls carry a 10-bit image id starting at bit 24 (after the
                            // 4-bit type and two 10-bit coordinates, as in unpack); marking it
                            // makes the graphics pass keep that image's RGB array.
                            switch(type) {
                                case IConstants.HG_CONTROL_SPRITE_FADE:
                                    short imageID = (short)Bitwise.read(10, controls[ctrl], 3 * 8);
                                    markImageNeedsRGBArray(imageID);
                                    break;
                            }
                        }
                        // Flattened into one array so getControlDate can find library control n by
                        // summing sizes.
                        library = new short[length];
                        for(ctrl=0; ctrl<libCnt; ctrl++) {
                            System.arraycopy(controls[ctrl], 0, library, copyPos, controls[ctrl].length);
                            copyPos += controls[ctrl].length;
                        }
                    }

                    // Next comes the animation count, then for each animation a frame count byte
                    // and for each frame three descriptor bytes, the last being the control count.
                    int noAni = streams[ANI_LIB].read();
                    hardcode = new short[noAni][][];
                    for(int i=0; i<noAni ; i++) {
                        value = streams[ANI_LIB].read();
                        int descrCount = value;
                        hardcode[i] = new short[descrCount][];
                        hardcode[i][0] = library;
                        for(int j=0; j<descrCount; j++) {
                            // descriptor
                            short[] descr = new short[3];
                            int bit;
                            for(bit=0; bit<descr.length; bit++)
                                descr[bit] = (short)streams[ANI_LIB].read();

                            // controls
                            int ctrlCount = descr[descr.length - 1];
                            int bufPos = 0;
                            // A control with bit 7 set is an indirect reference of exactly 3 bytes
                            // (library index in 15 bits plus a z byte); any other is a direct
                            // control of byteCounts[type] bytes.
                            for(int k=0; k<ctrlCount; k++) {
                                buf[bufPos++] = (short)streams[ANI_LIB].read();
                                if((buf[bufPos-1] & 0x80) != 0) {
                                    buf[bufPos++] = (short)streams[ANI_LIB].read();
                                    buf[bufPos++] = (short)streams[ANI_LIB].read();
                                }
                                else {
                                    int type = ((buf[bufPos-1] >> 4) & 0xf);
                                    int pointer = bufPos-1;
                                    int length = byteCounts[type] - 1;
                                    for(bit=0; bit<length; bit++)
                                        buf[bufPos++] = (short)streams[ANI_LIB].read();
                                    switch(type) {
                                        case IConstants.HG_CONTROL_SPRITE_FADE:
                                            short imageID = (short)Bitwise.read(10, buf, pointer*8 + 3*8);
                                            markImageNeedsRGBArray(imageID);
                                            break;
                                    }
                                }
                            }

                            // Descriptor first, controls after it, so getControlDate can start its
                            // walk at offset 3.
                            hardcode[i][j] = new short[bufPos + descr.length];
                            System.arraycopy(descr, 0, hardcode[i][j], 0, descr.length);
                            System.arraycopy(buf, 0, hardcode[i][j], descr.length, bufPos);
                        }
                    }
                    // Marks the library as complete; the return below then yields elementCount +
                    // 1.
                    indexes[ANI_LIB] = elementCount[ANI_LIB];
                } catch (IOException ex) {
                    ex.printStackTrace();
                    CDebug.show("loadNext exception! lib: "+lib+" index: "+indexes[lib]);
                }
                break;
            case SND_LIB:
                // Every sound entry is cached before the sound manager is set up; the cache and
                // header are then dropped, so a later getData(SND_LIB, …) reads the file again.
                if(header[SND_LIB] == null)
                    cacheHeader(SND_LIB);
                for(int i=0; i<ISnd.COUNT; i++)
                    cacheData(SND_LIB, i);
                new CSoundManager();
                CSoundManager.initVolumeValues();
                CSoundManager.initPlayers();
                data[SND_LIB]   = null;
                header[SND_LIB] = null;
                break;

            // Up to elementIncrement images per call are read, decoded and their raw bytes
            // released at once.
            case GFX_LIB:
                if(header[GFX_LIB] == null) cacheHeader(GFX_LIB);
                for(int i=0; i<elementIncrement[GFX_LIB]; i++) {
                    if(!hasMoreElements(GFX_LIB)) break;

                    cacheData(GFX_LIB, indexes[GFX_LIB]);
                    // Only ids marked during animation loading get an RGB array, so the animation
                    // library must be loaded before graphics for fades to have one.
                    if(imageNeedsRGB(indexes[GFX_LIB]))
                        loadImage(indexes[GFX_LIB], true, null);
                    else
                        loadImage(indexes[GFX_LIB], false, null);
                    data[GFX_LIB][indexes[GFX_LIB]] = null;
                    indexes[GFX_LIB]++;
                }
                // Undoes the last increment because the shared return adds one: from 0 with
                // increment 3, entries 0..2 are done, the index drops from 3 to 2 and the call
                // returns 3.
                indexes[GFX_LIB]--;
                break;

            // Text entries stay cached so getString can serve them without touching the stream.
            case TXT_LIB:
                if(header[TXT_LIB] == null) cacheHeader(TXT_LIB);
                for(int i=0; i<elementIncrement[TXT_LIB]; i++) {
                    if(!hasMoreElements(TXT_LIB)) break;

                    cacheData(TXT_LIB, indexes[TXT_LIB]);
                    indexes[TXT_LIB]++;
                }
                indexes[TXT_LIB]--;
                break;
            // Only the raw block is read here; getStateDescriptors must be called afterwards to
            // split it into states.
            case FSM_LIB:
                if(cachedFSM == null) {
                    cacheFSM();
                }
                break;
        }

        return ++(indexes[lib]);
    }

    /**
     * True while the progress index is below the library's total.
     */
    public static boolean hasMoreElements(int library) {
        return indexes[library] < elementCount[library];
    }

    public static int getLibCount(int library) {
        return elementCount[library];
    }

    // --------------------------------------------------------------------------------//
    // ----------------------------[ IMAGES AND SPRITES ]----------------------------//
    // --------------------------------------------------------------------------------//

    public static void loadImage(int image, boolean saveRGBArray, byte[] newPalette) {
        System.out.println("l img "+image);
        // With saveRGBArray the image is decoded with arguments (0, 8, true) and its RGB array
        // kept; otherwise it is decoded with the given palette and its font chunk read, and the
        // text font image is decoded twice more (arguments 1 and 2) into two extra slots. Any
        // Throwable is caught and reported through CDebug.setDebug, so a failed slot may stay
        // null.
        try {
            byte[] fontChunk = null;

            if(saveRGBArray) {
                images[image] = CPNG.loadImage(getData(GFX_LIB, image), 0, 8, true, null);
                rgbData[image] = CPNG.getRGBArray();
            }
            else {
                images[image] = CPNG.loadImage(getData(GFX_LIB, image), 0, 0, false, newPalette);
                fontChunk = CPNG.getFontChunk();
                // Each extra decode calls getData again; after a graphics loadNext has cleared the
                // entry, that refills it from the file.
                if(image == IGfx.FONT_TEXT) {
                    images[IImg.FONT_TEXT_WHITE] = CPNG.loadImage(getData(GFX_LIB, image), 1, 0, false, null);
                    images[IImg.FONT_TEXT_MARON] = CPNG.loadImage(getData(GFX_LIB, image), 2, 0, false, null);
                }
            }

            byte[] spriteChunk = CPNG.getSpriteChunk();
            if(spriteChunk != null)
                spriteData[image] = loadSpriteChunk(spriteChunk);

            if(fontChunk != null) {
                int currentFont;
                // The font index is the position of this image in CFontManager.FONT_IMAGES; when
                // no entry matches, the loop ends with currentFont at 5.
                for(currentFont=0; currentFont<5; currentFont++)
                    if(image == CFontManager.FONT_IMAGES[currentFont])
                        break;
                CFontManager.loadFontChunk(fontChunk, currentFont, 0);
            }

            // Called last, after the sprite and font chunks have been taken from the decoder.
            CPNG.deallocate();
        } catch (Throwable t) {
            CDebug.setDebug("img "+image+" "+t);
        }
    }

    // 8 bytes for tile
    public static byte[][] loadSpriteChunk(byte[] data) {
        // The chunk starts with a sprite count; each sprite record starts with its tile count and
        // is 4 + 8 * tiles bytes long, so 2 tiles give 20 bytes, copied whole including its
        // header.
        int startIndex = 0;
        int spriteNumber = data[startIndex++];
        byte[][] spriteBytes = new byte[spriteNumber][];
        for(int i=0; i<spriteNumber; i++) {
            int tileCount = data[startIndex];
            int spriteLen = 4 + 8 * tileCount;
            spriteBytes[i] = new byte[spriteLen];
            for(int j=startIndex; j<startIndex+spriteLen; j++)
                spriteBytes[i][j-startIndex] = data[j];
            startIndex += spriteLen;
        }

        return spriteBytes;
    }

    /**
     * Width is 12 bits: record byte 1 as the high 8 bits and the high nibble of byte 2 as the low
     * 4, so bytes 0x01, 0x40 give 16 | 4 = 20.
     */
    public static int getSpriteWidth(int imageIdx, int spriteIdx) {
        return ((spriteData[imageIdx][spriteIdx][1] & 0xff) << 4) |
               ((spriteData[imageIdx][spriteIdx][2] & 0xf0) >> 4);
    }

    /**
     * Height is 12 bits: the low nibble of byte 2 as the high 4 bits and byte 3 as the low 8, so
     * 0x41, 0x02 give 256 + 2 = 258.
     */
    public static int getSpriteHeight(int imageIdx, int spriteIdx) {
        return ((spriteData[imageIdx][spriteIdx][2] & 0xf) << 8) |
               (spriteData[imageIdx][spriteIdx][3] & 0xff);
    }

    /**
     * A packed id has the image in the low 16 bits and the sprite field in the high 16; getControl
     * stores sprite index + 1 there, so image 7 with sprite 2 packs to (3 << 16) | 7 and
     * getSpriteId returns 3.
     */
    public static int getSpriteImageId(int interfaceID) {
        return interfaceID & 0xffff;
    }

    public static int getSpriteId(int interfaceID) {
        return (interfaceID >> 16) & 0xffff;
    }

    /**
     * Maps the stored transform codes to TRANS constants; codes outside the listed eight fall back
     * to TRANS.NONE, the same as code 3.
     */
    public static int getSpriteTrans(int trans) {
        switch(trans) {
            case 1:
                return TRANS.MIRROR_ROT180;
            case 3:
                return TRANS.NONE;
            case 4:
                return TRANS.ROT270;
            case 6:
                return TRANS.MIRROR_ROT90;
            case 9:
                return TRANS.ROT180;
            case 11:
                return TRANS.MIRROR;
            case 12:
                return TRANS.MIRROR_ROT270;
            case 14:
                return TRANS.ROT90;
            default:
                return TRANS.NONE;
        }
    }

    /**
     * Id 37 sets bit 5 of imgNeedsRGB[1].
     */
    public static void markImageNeedsRGBArray(int imageId) {
        imgNeedsRGB[imageId >> 5] |= (1 << (imageId & 0x1f));
    }

    public static boolean imageNeedsRGB(int imageId) {
        return (imgNeedsRGB[imageId >> 5] & (1 << (imageId & 0x1f))) != 0;
    }


    //--------------------------------------------------------------//
    // ---------------------------[ TEXT ]--------------------------//
    //--------------------------------------------------------------//

    public static String getString(int stringID) {
        // The bytes are decoded with the platform default charset.
        return new String(getData(TXT_LIB, stringID));
    }

    /**
     * Raw bytes of a text entry, loading the whole text file on a cache miss.
     */
    public static byte[] getTextBytes(int id) {
        return getData(TXT_LIB, id);
    }

    /**
     * First byte of text entry offset; the argument is an entry id, not a byte position.
     */
    public static byte getByte(int offset) {
        return getData(TXT_LIB, offset)[0];
    }

    // --------------------------------------------------------------------------------//
    // ----------------------------[ ANIMATION CAPABILITIES ]--------------------------//
    // --------------------------------------------------------------------------------//

    public static int getFrameCount(int animation) {
        return hardcode[animation].length;
    }

    /**
     * A null frame counts as having no controls; otherwise the third descriptor value is the
     * count.
     */
    public static int getControlNumber(int animation, int frame) {
        if(hardcode[animation][frame] == null)
            return 0;
        return hardcode[animation][frame][2];
    }

    // -- método central ----------------------------------------------------------------------------------------------
    public static CControl getControl(int[] date) {
        // date comes from getControlDate: [0] type, [1] left, [2] top, type-specific fields after,
        // z last. Only plain sprites load a missing image on demand; types without a case here,
        // such as buttons, give null.
        int type = date[0];
        int left = date[1];
        int top  = date[2];
        int image, width, height, z = date[date.length-1];
        byte spriteIndex;
        CControl c = null;

        switch(type) {
            case IConstants.HG_CONTROL_SPRITE:
                image        = date[3];
                spriteIndex  = (byte)date[4];
                if(images[image] == null) {
                    loadImage(image, false, null);
                    System.out.println("extraloading "+image);
                }
                // The sprite field is 8 bits, so the byte cast turns 255 into -1, which means no
                // sprite and leaves the high half zero.
                if(spriteIndex >= 0)
                    image |= ((spriteIndex + 1) << 16); // sprite index goes 1-based into the high half
                c = new CSprite((short)left, (short)top, image, (byte)z);
                break;
            case IConstants.HG_CONTROL_SPRITE_FADE:
                image = date[3];
                spriteIndex = (byte)date[4];
                if(spriteIndex >= 0)
                    image |= ((spriteIndex + 1) << 16);

                // date[5] holds the opacity
                byte opacity = (byte)date[5];
                c = new CSprite((short)left, (short)top, image, opacity, (byte)z);
                break;
            case IConstants.HG_CONTROL_RECTANGLE:
                width = date[3];
                height = date[4];
                // Rectangles always get colour 0xff00ff; the stored fields hold only size and z.
                c = new CColorRect((short)left, (short)top, (short)width, (short)height, 0xff00ff);
                c.zDepth = (byte)z;
                break;
            case IConstants.HG_CONTROL_LABEL:
                width = date[3];
                height = date[4];
                byte font = (byte)date[5];
                byte alignment = (byte)date[6];

                c = new CLabel((short)left, (short)top, (short)width, (short)height, -1, font, alignment, (byte)z);
                break;
        }

        return c;
    }

    /**
     * Applies the same field decoding as getControl to an existing control, which must be of the
     * class matching date[0] or the cast throws; no image is loaded here.
     */
    public static void changeControlProps(CControl c, int[] date) {
        int type = date[0];
        int left = date[1];
        int top  = date[2];
        int image, width, height, z = date[date.length-1];
        byte spriteIndex;

        switch(type) {
            case IConstants.HG_CONTROL_SPRITE:
                image       = date[3];
                spriteIndex = (byte)date[4];
                if(spriteIndex >= 0) image |= ((spriteIndex + 1) << 16); // sprite index goes 1-based into the high half
                ((CSprite)c).changeProps((short)left, (short)top, image, (byte)z);
                break;
            case IConstants.HG_CONTROL_SPRITE_FADE:
                image = date[3];
                spriteIndex = (byte)date[4];
                if(spriteIndex >= 0)
                    image |= ((spriteIndex+1) << 16);
                byte opacity = (byte)date[5];
                ((CSprite)c).changeProps((short)left, (short)top, image, opacity, (byte)z);
                break;
             case IConstants.HG_CONTROL_RECTANGLE:
                width = date[3];
                height = date[4];
                ((CColorRect)c).changeProps((short)left, (short)top, (short)width, (short)height, 0xff00ff);
                c.zDepth = (byte)z;
                break;
            case IConstants.HG_CONTROL_LABEL:
                width = date[3];
                height = date[4];
                byte font = (byte)date[5];
                byte alignment = (byte)date[6];

                ((CLabel)c).changeProps((short)left, (short)top, (short)width, (short)height, -1, font, alignment, (byte)z);
                break;
        }
    }

    /**
     * Folds the file's control codes into runtime control kinds, with both sprite types and both
     * button types sharing one kind; unknown codes give -1.
     */
    public static int convertType(int t) {
        switch(t) {
            case IConstants.HG_CONTROL_SPRITE:
            case IConstants.HG_CONTROL_SPRITE_FADE:
                return IConstants.CONTROL_SPRITE;
            case IConstants.HG_CONTROL_RECTANGLE:
                return IConstants.CONTROL_COLOR_RECT;
            case IConstants.HG_CONTROL_LABEL:
                return IConstants.CONTROL_LABEL;
            case IConstants.HG_CONTROL_BUTTON_IMAGE:
            case IConstants.HG_CONTROL_BUTTON_TEXT:
                return IConstants.CONTROL_BUTTON;
            default:
                return -1;
        }
    }

    /**
     * Walks to control number index in the frame (indirect entries are 3 bytes, direct ones
     * byteCounts[type]), unpacks it into int fields, and for an indirect entry copies the library
     * control and overrides its z. For a frame holding a 5-byte direct control then an indirect
     * one, index 1 lands at offset 3 + 5 = 8.
     */
    public static int[] getControlDate(int animation, int frame, int index) {
        int newZ = -1;

        int realAni = animation;
        int offset = 3; // all the controls start from this offset

        for(int ctrl=0; ctrl<index; ctrl++) {
            if((hardcode[realAni][frame][offset] & 0x80) != 0)
                offset += 3;
            else {
                // Bit 7 is clear on this path, so the shift yields a type from 0 to 7.
                int type = hardcode[realAni][frame][offset] >> 4;
                offset += byteCounts[type];
            }
        }
        int type;
        short[] info;
        if((hardcode[realAni][frame][offset] & 0x80) != 0) { //indirect
            int indLib = hardcode[realAni][frame][offset++] & ~0x80;
            // The low 7 bits of the first byte and all of the second form the library index: bytes
            // 0x81, 0x02 give (1 << 8) | 2 = 258.
            indLib = (indLib << 8) | (hardcode[realAni][frame][offset] & 0xff);
            int libOffset = 0;
            // Library controls have different sizes, so reaching control indLib means summing the
            // sizes of all before it.
            for(int i=0; i<indLib; i++) {
                int type1 = library[libOffset] >> 4;
                libOffset += byteCounts[type1];
            }
            type = library[libOffset] >> 4;
            info = new short[byteCounts[type]];
            System.arraycopy(library, libOffset, info, 0, info.length);
            // offset already points at the second byte, so offset + 1 is the third byte, the z
            // override.
            newZ = hardcode[realAni][frame][offset+1];
        }
        else {
            type = hardcode[realAni][frame][offset] >> 4;
                info = new short[byteCounts[type]];
                System.arraycopy(hardcode[realAni][frame], offset, info, 0, info.length);
        }

        int[] date = unpack(info, type);

        if(newZ != -1) // the zIndex was set
            date[date.length-1] = newZ;

        return date;
    }

    // just for the sprite image
    public static int[] getSpriteProps(int[] date) {
        // Returns {packed image id, left, top} for a plain sprite only; fade sprites and every
        // other type give null.
        int type = date[0];
        int left = date[1];
        int top = date[2];

        switch(type) {
            case IConstants.HG_CONTROL_SPRITE:
                int image = date[3];
                byte spriteIndex = (byte)date[4];
                if(spriteIndex >= 0)
                    image |= ((spriteIndex + 1) << 16); // sprite index goes 1-based into the high half
                return new int[] { image, left, top };
            case IConstants.HG_CONTROL_SPRITE_FADE:
                break;
        }

        return null;
    }

    // --------------------------------------------------------------------------------//
    // ------------------------------[ TO BE FIDDLED WITH ]----------------------------//
    // --------------------------------------------------------------------------------//

    public static void isRead (InputStream is, byte[] buf) {
        // read may return fewer bytes than asked, so it loops until buf is full; exceptions are
        // printed and reported instead of thrown.
        try {
            int bytesRead = 0;
            while(bytesRead < buf.length) {
                bytesRead += is.read(buf, bytesRead, buf.length - bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CDebug.show("isRead exception!");
        }
    }

    /**
     * Reopens the stream at the start and reads a 2-byte little-endian entry count and one 4-byte
     * offset per entry, each relative to the end of the table and turned into a file offset: with
     * 3 entries the table is 2 + 12 = 14 bytes, so a stored 0 becomes 14.
     */
    public static void cacheHeader(int lib) {
        try {
            closeStream(lib);
            openStream(lib);

            int nItems  = streams[lib].read() & 0xff;
            nItems     += (streams[lib].read() & 0xff) << 8;
            header[lib] = new int[nItems];

            byte[] buffer = new byte[4 * nItems];
            isRead(streams[lib], buffer);

            int startOffset = 2 + 4 * nItems;
            for(int i=0; i< nItems; i++)
                header[lib][i] = startOffset + Bitwise.bytesToInt(buffer, i * 4, false);

            // The stream now sits right after the table, which cacheData relies on when it skips
            // to an entry.
            currentOffset[lib] = startOffset;
        } catch(Exception e) {
            CDebug.show("ERROR: cache header");
        }
    }

    /**
     * Copies entry index into data[lib], or every entry from 0 when index is ALL_AT_ONCE;
     * cacheHeader must have run first since sizes and positions come from header[lib].
     */
    public static void cacheData(byte lib, int index) {
        if(data[lib] == null)
            data[lib] = new byte[header[lib].length - 1][];

        boolean allAtOnce = false;
        if(index == ALL_AT_ONCE) {
            allAtOnce = true;
            index = 0;
        }
        do {
            // Entry size is the distance to the next offset, which is why the table holds one more
            // offset than there are entries.
            data[lib][index] = new byte[header[lib][index+1] - header[lib][index]];

            // The stream only moves forward, so an entry behind the current position needs a
            // reopen: at position 500 with the entry at 300, the stream restarts at 0 and skips
            // 300.
            if(currentOffset[lib] > header[lib][index]) {
                closeStream(lib);
                openStream(lib);
            }
            try {
                streams[lib].skip(header[lib][index] - currentOffset[lib]);
                isRead(streams[lib], data[lib][index]);
            } catch (IOException ex) {
                CDebug.show("cacheData exception!");
            }

            // The position is set to the end of the entry, taking the full read for granted.
            currentOffset[lib] = header[lib][index+1];

            index++;
        } while(index < data[lib].length && allAtOnce);

        // The whole library is now cached, so the header is released; a later single-entry call
        // must read it again, which loadNext and getData check for.
        if(allAtOnce)
            header[lib] = null;
    }

    /**
     * Reads the packed fields in the order shown, each starting where the previous ended, with the
     * 4-bit type first and the 6-bit z last. Totals: sprite, rectangle and image button 48 bits (6
     * bytes), fade and label 56 bits (7 bytes), text button 64 bits (8 bytes); an unknown type
     * returns null.
     */
    public static int[] unpack(short[] bits, int type) {
        int[] rez = null;
        int offset = 0;

        switch(type) {
            case IConstants.HG_CONTROL_SPRITE:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[4] = Bitwise.read(8, bits, offset);   offset += 8;
                rez[5] = Bitwise.read(6, bits, offset);
            break;
            case IConstants.HG_CONTROL_SPRITE_FADE:
                rez = new int[7];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[4] = Bitwise.read(8, bits, offset);   offset += 8;
                rez[5] = Bitwise.read(8, bits, offset);   offset += 8;
                rez[6] = Bitwise.read(6, bits, offset);
            break;
            case IConstants.HG_CONTROL_RECTANGLE:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[5] = Bitwise.read(6, bits, offset);
            break;
            case IConstants.HG_CONTROL_LABEL:
                rez = new int[8];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[5] = Bitwise.read(5, bits, offset);   offset += 5;
                rez[6] = Bitwise.read(3, bits, offset);   offset += 3;
                rez[7] = Bitwise.read(6, bits, offset);
                break;
            case IConstants.HG_CONTROL_BUTTON_IMAGE:
                rez = new int[6];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[4] = Bitwise.read(8, bits, offset);   offset += 8;
                rez[5] = Bitwise.read(6, bits, offset);
                break;
            case IConstants.HG_CONTROL_BUTTON_TEXT:
                rez = new int[9];
                rez[0] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[1] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[2] = Bitwise.read(10, bits, offset);  offset += 10;
                rez[3] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[4] = Bitwise.read(9, bits, offset);   offset += 9;
                rez[5] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[6] = Bitwise.read(4, bits, offset);   offset += 4;
                rez[7] = Bitwise.read(8, bits, offset);   offset += 8;
                rez[8] = Bitwise.read(6, bits, offset);
        }

        return rez;
    }

    /**
     * Reads the raw bytes of every graphics entry into the cache so later getData(GFX_LIB, …)
     * calls are served from memory; the header is dropped by the whole-library read.
     */
    public void precacheImages() {
        cacheHeader(GFX_LIB);
        cacheData(GFX_LIB, ALL_AT_ONCE);
        closeStream(GFX_LIB);
        System.gc();
    }

    // fsm stuff
    public static void cacheFSM(){
        // The block is preceded by a 16-bit little-endian length; the stream is opened and closed
        // here around the read.
        openStream(FSM_LIB);
        try {
        short len = (short)streams[FSM_LIB].read();
        len|=(short)(streams[FSM_LIB].read()<<8);
        cachedFSM = new byte[len];
        isRead(streams[FSM_LIB], cachedFSM);
        }catch(IOException ioe){ioe.printStackTrace();}
        closeStream(FSM_LIB);
    }

    /**
     * Walks the cached block state by state, using the flags to work out each state's size, copies
     * each descriptor out and then releases the block, so it can run only once per cacheFSM. A
     * state flagged HAS_PARENT and HAS_ANIMATIONS with 2 animations takes 1 + 2 + 1 + 2 = 6 bytes.
     */
    public static void getStateDescriptors() {
        int offset = 0;
        // read first 2 bytes - nr of states
        int nrState = Bitwise.readShort(cachedFSM, offset);
        offset += 2;
        stateDescriptors = new byte[nrState][];
        for(int i=0; i<nrState; i++) {
            int startOffset = offset;
            int nrbytes = 0;
            // 1 byte flag
            byte flags = cachedFSM[offset++];
            // The field order (parent, animations, graphics) must match the order getFSMResource
            // reads them in.
            if((flags & HAS_PARENT) != 0)
                offset += 2;
            if((flags & HAS_ANIMATIONS) != 0) {
                int nrAnimations = cachedFSM[offset++];
                offset += nrAnimations;
            }
            if((flags & HAS_GRAPHICS) != 0) {
                int nrGfx = Bitwise.readShort(cachedFSM, offset);
                offset += 2;
                offset += nrGfx * 2;
            }
            nrbytes = offset - startOffset;
            stateDescriptors[i] = new byte[nrbytes];
            System.arraycopy(cachedFSM, startOffset, stateDescriptors[i], 0, nrbytes);
        }

        cachedFSM = null;
        System.gc();
    }
    //flags,parent,images,animations
    public static short[] getFSMResource(int state, int type) {

        // Returns the requested part of a state's descriptor, skipping the parts before it; a part
        // whose flag is not set gives an empty array. Animation ids are one byte each, graphics
        // ids two.
        short flags = stateDescriptors[state][0];
        if(type == TYPE_FLAGS)
            return new short[]{flags};
        int offset = 1;
        // Returning an empty array for TYPE_PARENT when there is no parent is what ends the parent
        // walk in manageResources.
        if((flags & HAS_PARENT) != 0) {
            if(type == TYPE_PARENT) {
                short[] rez = new short[1];
                rez[0] = Bitwise.readShort(stateDescriptors[state], offset);
                return rez;
            }
            offset += 2;
        }
        if((flags & HAS_ANIMATIONS) != 0) {
            int nrAnis = stateDescriptors[state][offset++];
            if(type == TYPE_ANIMATIONS) {
                short[] rez = new short[nrAnis];
                for(int i=0; i<nrAnis; i++)
                    rez[i] = stateDescriptors[state][i+offset];
                return rez;
            }
            offset += nrAnis;
        }
        if((flags & HAS_GRAPHICS) != 0) {
            int nrGfx = Bitwise.readShort(stateDescriptors[state], offset);
            offset += 2;
            if(type == TYPE_GRAPHICS) {
                short[] rez = new short[nrGfx];
                for(int i=0; i<nrGfx; i++)
                    rez[i] = Bitwise.readShort(stateDescriptors[state], 2*i+offset);
                return rez;
            }
            offset += 2 * nrGfx;
        }

        return new short[]{};
    }

    /**
     * Marks the images needed by the starting state, the next state and every ancestor of the next
     * state; unless the next state has KEEP_WINDOW, loaded images not marked are released. Returns
     * true when any marked image is not loaded. Only slots below neededImages.length are examined.
     */
    public static boolean manageResources(short nextState) {
        boolean ret=false;//if true, images to be loaded
        boolean keepImg=false;
        short[] data = getFSMResource(nextState,TYPE_FLAGS);
        if((data[0] & KEEP_WINDOW)!=0) keepImg=true;
        //1.get current needed images
        int i;
        for(i=0; i< neededImages.length; i++)
            neededImages[i]=false;//set to 0 all needed image markers
        // Starting-state images are always marked, so they are never released on a state change.
        short[] needed = getFSMResource(IState.STARTING, TYPE_GRAPHICS);//mark state 0 images
        for(i=0; i<needed.length; i++)
            neededImages[needed[i]] = true;
        needed = getFSMResource(nextState, TYPE_GRAPHICS);//mark next state images
        for(i=0; i< needed.length; i++)
            neededImages[needed[i]] = true;
        // mark the images of all the parent states
        short[] parImg=getFSMResource(nextState, TYPE_PARENT);
        // Follows parent links until a state without one returns an empty array.
        while(parImg.length>0) {
            needed = getFSMResource(parImg[0], TYPE_GRAPHICS);
            for(i=0; i<needed.length; i++)
                neededImages[needed[i]] = true;
            parImg = getFSMResource(parImg[0], TYPE_PARENT);
        }
        //2.unload useless images and check what to load
        for(i=0; i< neededImages.length; i++)
            if(!keepImg && images[i]!=null && !neededImages[i])
                images[i] = null;
            else if(!ret && neededImages[i] && images[i]==null)
                ret = true;
        return ret;
    }

    /**
     * Counts the marked images still missing and clears the marks of those already loaded, so
     * loadNextImage visits only missing images; it relies on marks set by manageResources.
     */
    public static void initiateLoading() {
        imgPointer=0;
        imgCount=0;
        imgNumber=0;
        for(int i=0; i< neededImages.length; i++)
            if(neededImages[i])
                if(images[i]==null)
                    imgNumber++;
                else
                    neededImages[i]=false;
    }
    /**
     * Loads one image per call and returns false once imgNumber images have been handled. A
     * failure adds the id to CWindowManager.debug but still counts, so progress always reaches the
     * end.
     */
    public static boolean loadNextImage() {
        if(imgCount==imgNumber)
            return false;
        // Skips unmarked ids; marks left by initiateLoading are exactly the missing images still
        // to load.
        while(!neededImages[imgPointer])
            imgPointer++;
        if(images[imgPointer]==null)
            try {
                loadImage(imgPointer, imageNeedsRGB(imgPointer), null);
            } catch (Throwable e) {
                CWindowManager.debug += imgPointer;
            }
        imgPointer++;
        imgCount++;
        return true;
    }
}
