/**
 * Game-wide quiz, shop, scoring and minigame state, kept in static fields and written to and read
 * from the CRMSManager records by the save and load methods.
 */
public class CGame {

    /** The current pos in the quiz. */
    public static int quizStep = 0;
    /** The number of the current answer. */
    public static int quizCrtAnswer = 0;
    /**
     * -1 means no answer is saved. entryMiniQuiz restores only values above 0, so a saved 0 and a
     * saved -1 both start at the first answer.
     */
    public static byte quizSavedAnswer = -1;
    public static short[] quizQuestions;
    public static short[] usedQuestions;
    public static short[] usedMiniQuestions;
    public static int quizCrtQuestionId = 0;
    public static byte quizPoints = 0;
    public static boolean wasBackPressed = false;
    public static boolean isCorrectAnswer = false;
    public static int lastQuestionPoints = 0;
    public static boolean isCheatOn = false;
    public static int answersNb;
    public static int questionsNb;
    public static int totalQuestionsNb;
    public static int firstQuestionId;
    public static byte juryScore1;
    public static byte juryScore2;
    public static boolean hasPerfectOutfit;
    public static byte hairType;
    public static short totalScore;
    public static short spendingPoints;
    public static int scorTimer;
    public static byte[] destinationsScore = new byte[4];
    public static byte bufferScore;
    public static int crtShopItem = 0;
    /**
     * One array per shop type, holding item indexes for that type. Entries are null until
     * furnishShopItems runs, and getItemInfo needs all of them non-null.
     */
    public static int[][] shopAvailable = new int[IGame.TYPES_IN_SHOP][];
    public static int puzzleTime;
    public static byte puzzleLevel = 0;
    public static byte sniper1Level = 0;
    public static byte sniper2Level = 0;

    /**
     * Completes the array containing items to be displayed in the shops.
     * @param location the last shop whose items are added
     */
    public static void furnishShopItems(int location) {
        int i;
        // initialize the array
        for (i = 0; i < IGame.TYPES_IN_SHOP; i++) {
            // Start from empty so that calling this again for the same location does not append
            // the same items twice.
            shopAvailable[i] = null;
        }
        // Shops 1..location are appended in order; row 0 of AVAILABLE_ITEMS is never read here. A
        // location of 0 leaves every type null.
        for (i = 1; i <= location; i++) {
            addItemsInShop(i);
        }
    }

    /**
     * Adds a new list of items.
     * @param location the shop
     */
    public static void addItemsInShop(int location) {
        // Appending keeps existing items first, so the flattened positions used by getItemInfo for
        // earlier shops stay the same.
        for (int i = 0; i < IGame.TYPES_IN_SHOP; i++) {
            // the first time reserve the necessary memory
            if (shopAvailable[i] == null) {
                shopAvailable[i] = new int[IGame.AVAILABLE_ITEMS[location][i].length];
                System.arraycopy(IGame.AVAILABLE_ITEMS[location][i],
                        0, shopAvailable[i], 0, shopAvailable[i].length);
            } else {
                int[] buffer = shopAvailable[i];
                shopAvailable[i] = new int[buffer.length + IGame.AVAILABLE_ITEMS[location][i].length];
                System.arraycopy(buffer, 0, shopAvailable[i], 0, buffer.length);
                System.arraycopy(IGame.AVAILABLE_ITEMS[location][i], 0, shopAvailable[i],
                        buffer.length, IGame.AVAILABLE_ITEMS[location][i].length);
            }
        }
    }

    /** Resets all quest scores. */
    public static void resetQuest() {
        CRMSManager.resetQuest();
        totalScore = 0;
        spendingPoints = 0;
        quizPoints = 0;
        sniperPoints = 0;
        quizSavedAnswer = -1;
        for (int i = 0; i < 4; i++) {
            destinationsScore[i] = 0;
        }
    }

    /**
     * Ads a certain amount of score.
     * @param score the score to be added
     */
    public static void addToScore(int score) {
        // The compound assignment narrows to short without any check, so totals beyond 32767 wrap.
        totalScore += score;
        /* 250% is the percentage of shopping points */
        spendingPoints += score * IGame.CONVERT_RATIO / 100;
    }

    /**
     * Shifts a value inside a finite circular sequence.
     * @param crt the current value
     * @param amount the negative or positive quantity to be added
     * @param limit the overflow limit
     * @return the new value
     */
    public static int addToCircular(int crt, int amount, int limit) {
        // Java's % keeps the sign of the dividend, so a negative result is moved back into
        // 0..limit-1. For example, crt 0, amount -1, limit 5 gives -1 % 5 = -1, then 4. A limit of
        // 0 throws ArithmeticException.
        crt += amount;
        crt %= limit;
        if (crt < 0) {
            crt += limit;
        }
        return crt;
    }

    /** Sets the values to start the quiz. */
    public static void entryQuiz() {
        answersNb = IGame.QUIZ_ANSWERS_NB;
        questionsNb = IGame.QUIZ_QUEST_NB;
        totalQuestionsNb = IGame.QUIZ_TOTAL_QUEST_NB;
        firstQuestionId = IGame.QUIZ_FIRST_QUEST_ID;
        // questionsNb must be set before this call, because generateQuestions uses it to choose
        // which used-question list to avoid.
        generateQuestions();
        quizCrtQuestionId = 0;
        quizCrtAnswer = 0;
        quizPoints = 0;
        // set the array used with the current ids
        if (usedQuestions == null) {
            usedQuestions = new short[questionsNb];
            System.arraycopy(quizQuestions, 0, usedQuestions,
                    0, usedQuestions.length);
        } else {
            short[] ret = new short[usedQuestions.length + quizQuestions.length];
            System.arraycopy(usedQuestions, 0, ret, 0, usedQuestions.length);
            System.arraycopy(quizQuestions, 0, ret, usedQuestions.length,
                    ret.length - usedQuestions.length);
            usedQuestions = ret;
            // Once every question has been asked, the history is cleared so that the next quiz can
            // draw from the full set again.
            if (usedQuestions.length >= totalQuestionsNb) {
                usedQuestions = null;
            }
        }
        // The cheat replaces the drawn questions only after they have been recorded as used.
        if (isCheatOn) {
            showAllQuizTexts();
        }
    }

    /** Sets the values to start the mini quiz. */
    public static void entryMiniQuiz() {
        answersNb = IGame.MINIQUIZ_ANSWERS_NB;
        questionsNb = IGame.MINIQUIZ_QUEST_NB;
        totalQuestionsNb = IGame.MINIQUIZ_TOTAL_QUEST_NB;
        firstQuestionId = IGame.MINIQUIZ_FIRST_QUEST_ID;
        // When coming from a load, quizQuestions and quizCrtQuestionId were already filled in by
        // loadQuest and are kept.
        quizCrtAnswer = CFlags.isComingFromLoad && quizSavedAnswer > 0 ? quizSavedAnswer : 0;
        // generate new questions only if the quiz wan't saved
        if (!CFlags.isComingFromLoad) {
            // The history is cleared before drawing when fewer than questionsNb unused questions
            // remain. Otherwise generateQuestions could not find enough fresh ids.
            if (usedMiniQuestions != null && usedMiniQuestions.length > totalQuestionsNb - questionsNb) {
                usedMiniQuestions = null;
            }
            generateQuestions();
            quizCrtQuestionId = 0;
            quizPoints = 0;
            // set the array used with the current ids
            if (usedMiniQuestions == null) {
                usedMiniQuestions = new short[questionsNb];
                System.arraycopy(quizQuestions, 0, usedMiniQuestions,
                        0, usedMiniQuestions.length);
            } else {
                short[] ret = new short[usedMiniQuestions.length + quizQuestions.length];
                System.arraycopy(usedMiniQuestions, 0, ret, 0, usedMiniQuestions.length);
                System.arraycopy(quizQuestions, 0, ret, usedMiniQuestions.length,
                        ret.length - usedMiniQuestions.length);
                usedMiniQuestions = ret;
                if (usedMiniQuestions.length >= totalQuestionsNb) {
                    usedMiniQuestions = null;
                }
            }
        }
        if (isCheatOn) {
            showAllQuizTexts();
        }
    }

    /** Puts all the quiz questions in the quiz - used when the cheat is on. */
    public static void showAllQuizTexts() {
        questionsNb = totalQuestionsNb;
        quizQuestions = new short[questionsNb];
        for (int i = 0; i < questionsNb; i++) {
            // Each question takes answersNb * 2 + 1 consecutive ids. For example, with first id
            // 100 and 3 answers the stride is 7, so question 2 is id 114.
            quizQuestions[i] = (short) (firstQuestionId + i * (answersNb * 2 + 1));
        }
    }

    /** Fills the array of quiz questions taking care not to put the same question twice. */
    public static void generateQuestions() {
        quizQuestions = new short[questionsNb];
        for (int i = 0; i < questionsNb; i++) {
            // generate a random question id (valid)
            short random = (short) (CAMARandom.abs(CAMARandom.getNextInt()) % totalQuestionsNb);
            // On a clash, random is bumped and taken mod totalQuestionsNb, so the search walks
            // forward and wraps around to the start of the set.
            boolean ok = false;
            while (!ok) {
                ok = true;
                quizQuestions[i] = (short) (firstQuestionId + (random % totalQuestionsNb) * (answersNb * 2 + 1));
                for (int j = 0; j < i; j++) {
                    if (quizQuestions[i] == quizQuestions[j]) {
                        ok = false;
                        random++;
                        break;
                    }
                }
                // check if the question was already used in a previous quiz
                short[] usedQ;
                // The used list is chosen by comparing the count against QUIZ_QUEST_NB, so the two
                // quizzes are told apart only by their question counts.
                if (questionsNb == IGame.QUIZ_QUEST_NB) {
                    usedQ = usedQuestions;
                } else {
                    usedQ = usedMiniQuestions;
                }
                if (usedQ != null && ok) {
                    for (int k = 0; k < usedQ.length; k++) {
                        if (usedQ[k] == quizQuestions[i]) {
                            ok = false;
                            random++;
                            break;
                        }
                    }
                }
            }
        }
    }

    /** Saves the sound level. */
    public static void saveSound() {
        CRMSManager.rmsSoundsLevel = CSoundManager.volIndex;
    }

    /** Saves the general settings. */
    public static void saveSettings() {
        CRMSManager.rmsGeneralSettings = (byte) (CFlags.isMinigameUnLocked ? 1 : 0);
    }

    /** Loads all settings from the rms values. */
    public static void loadAllSettings() {
        CSoundManager.volIndex = CRMSManager.rmsSoundsLevel;
        // Any stored byte other than 1 loads as locked.
        CFlags.isMinigameUnLocked = CRMSManager.rmsGeneralSettings == 1;
    }

    /**
     * Saves information regarding the state of the quest: the current state, the current quiz position
     * and points.
     * @param currentState the state to be saved
     */
    public static void saveQuest(short currentState) {
        // Record layout: 0 state, 1 points, 2 question id, 3-16 mini ids, 17 destination, 18-21
        // destination scores, 22-23 spending, 24-25 sniper, 26 saved answer, 27 onward girl data.
        int offset = 0;
        CRMSManager.rmsQuest = new byte[IGame.RMS_QUEST_SIZE];
        // saves the state before going to menu
        CFlags.stateBeforeMenu = currentState;
        // these states are saved as state 14
        if (currentState == IState.JURY || currentState == IState.JURY_FEEDBACK) {
            // stateBeforeMenu was set above with the unmapped state. loadQuest reads it to tell a
            // jury state apart from a plain destination.
            currentState = IState.DESTINATION;
        }
        // loadQuest reads this byte back as a signed value, so a state reads back unchanged only
        // if it is in 0..127.
        CRMSManager.rmsQuest[offset++] = Bitwise.intToBytes(currentState)[3];
        // save the current points and question position
        CRMSManager.rmsQuest[offset++] = quizPoints;
        // This is read back as a signed byte, so ids above 127 come back negative.
        CRMSManager.rmsQuest[offset++] = (byte) quizCrtQuestionId;
        // save the list of mini ids
        if (currentState == IState.MINIQUIZ) {
            for (int i = 0; i < IGame.MINIQUIZ_QUEST_NB; i++) {
                // Each id is stored low byte first, and loadQuest rebuilds it in the same order.
                CRMSManager.rmsQuest[offset++] = (byte) (0xff & quizQuestions[i]);
                CRMSManager.rmsQuest[offset++] = (byte) (0xff & (quizQuestions[i] >> 8));
            }
        } else {
            // The skipped bytes must equal 2 * MINIQUIZ_QUEST_NB, so that every later field sits
            // at the same offset in both branches.
            offset += 14;
        }
        // the chosen destination
        CRMSManager.rmsQuest[offset++] = CFlags.questDestination;
        // the shops scores
        for (int i = 0; i < 4; i++) {
            CRMSManager.rmsQuest[offset++] = destinationsScore[i];
        }
        // the spending points
        CRMSManager.rmsQuest[offset++] = (byte) (0xff & spendingPoints);
        // Spending and sniper points are stored as little-endian 16 bits; higher bits are dropped.
        CRMSManager.rmsQuest[offset++] = (byte) (0xff & (spendingPoints >> 8));
        // the sniper points
        CRMSManager.rmsQuest[offset++] = (byte) (0xff & sniperPoints);
        CRMSManager.rmsQuest[offset++] = (byte) (0xff & (sniperPoints >> 8));
        CRMSManager.rmsQuest[offset++] = quizSavedAnswer;
        // The girl's data must fit in RMS_QUEST_SIZE minus the 27 bytes written before it.
        byte[] g = CGirl.theGirl.save();
        System.arraycopy(g, 0, CRMSManager.rmsQuest, offset, g.length);
    }

    /**
     * Loads the state saved.
     * @return the current state
     */
    public static short loadQuest() {
        CFlags.wasFashionExplShown = true;
        int offset = 0;
        // The byte is sign-extended into the short, which matches saveQuest only for states
        // 0..127.
        short currentState = CRMSManager.rmsQuest[offset++];
        // these states continue from the loaded data
        if (currentState == IState.SNIPER || currentState == IState.QUEST_STATUS || currentState == IState.MINIQUIZ) {
            CFlags.isComingFromLoad = true;
        }
        // these states are not part of the saved quest
        if (currentState == IState.SNIPER || currentState == IState.END_SCREEN || currentState == IState.HALL_OF_FAME) {
            // These states set isInQuestForSave to false; it is never set to true here.
            CFlags.isInQuestForSave = false;
        }
        // if the state is a destination states, then we should decide if we go on or not
        if (currentState == IState.DESTINATION) {
            // if the game should continuing from a minigame exit
            if (CFlags.stateBeforeMenu == IState.JURY || CFlags.stateBeforeMenu == IState.JURY_FEEDBACK) {
                CFlags.isComingFromLoad = true;
            }
            // if the destination has no back, continue from the loaded data
            if (!CFlags.destinationHasBack) {
                CFlags.isComingFromLoad = true;
            }
        }

        // the quiz points
        quizPoints = CRMSManager.rmsQuest[offset++];
        // the question id
        quizCrtQuestionId = CRMSManager.rmsQuest[offset++];
        // the list of quiz questions
        if (currentState == IState.MINIQUIZ) {
            // Every read here must mirror the offsets in saveQuest exactly. The mini ids are
            // rebuilt low byte first.
            quizQuestions = new short[IGame.MINIQUIZ_QUEST_NB];
            CFlags.wasMiniQuizPopupShown = true;
            CFlags.isComingFromLoad = true;
            for (int i = 0; i < IGame.MINIQUIZ_QUEST_NB; i++) {
                quizQuestions[i] = (short) ((CRMSManager.rmsQuest[offset++] & 0xff)
                        + ((CRMSManager.rmsQuest[offset++] & 0xff) << 8));
            }
        } else {
            offset += 14;
        }
        // the chosen destination
        CFlags.questDestination = CRMSManager.rmsQuest[offset++];
        // The total is rebuilt rather than stored, which needs quizPoints to be read first. An
        // unfinished mini quiz adds nothing yet. For example, 3 quiz points plus destination
        // scores 5,0,0,0 and 12 sniper points give 3 * MINIQUIZ_POINTS + 17.
        totalScore = (currentState == IState.MINIQUIZ) ? 0 : (short) (quizPoints * IGame.MINIQUIZ_POINTS);
        // the destination scores
        for (int i = 0; i < 4; i++) {
            destinationsScore[i] = CRMSManager.rmsQuest[offset++];
            // the total points are the sum of the points from these shops
            totalScore += destinationsScore[i];
        }
        // the spending points
        spendingPoints = (short) ((CRMSManager.rmsQuest[offset++] & 0xff)
                + ((CRMSManager.rmsQuest[offset++] & 0xff) << 8));
        // the sniper points
        sniperPoints = (short) ((CRMSManager.rmsQuest[offset++] & 0xff) + ((CRMSManager.rmsQuest[offset++] & 0xff) << 8));
        // add the sniper points to the totals
        totalScore += sniperPoints;
        // put the last clicked answer
        quizSavedAnswer = CRMSManager.rmsQuest[offset++];
        // This can be -1 when no answer was saved; entryMiniQuiz turns that into 0.
        quizCrtAnswer = quizSavedAnswer;
        byte[] load = new byte[IGirl.RMS_GIRL_SIZE];
        // rmsQuest must hold at least offset + RMS_GIRL_SIZE bytes, or arraycopy throws.
        System.arraycopy(CRMSManager.rmsQuest, offset, load, 0, IGirl.RMS_GIRL_SIZE);
        CGirl.loadData = load;
        return currentState;
    }

    /**
     * Saves a picture and the girl into a rms.
     * @param poz the position in the rms
     * @param name the name of the girl
     * @param destination its destination
     * @param girl the girl
     */
    public static void savePicture(int poz, byte[] name, byte destination, CGirl girl) {
        // The name must be at most MAX_PICTURE_NAME bytes. A longer name moves the destination
        // byte away from where loadPicture reads it.
        CRMSManager.rmsPictures[poz] = new byte[IGame.RMS_PICTURE_SIZE];
        int offset = 0;
        // add the name
        System.arraycopy(name, 0, CRMSManager.rmsPictures[poz], offset, name.length);
        offset += name.length;
        // if the name is less then 8 characters then fill the rest with spaces
        while (offset < IGame.MAX_PICTURE_NAME) {
            CRMSManager.rmsPictures[poz][offset++] = IConstants.SPACE_CODE;
        }
        // add the destination
        CRMSManager.rmsPictures[poz][offset++] = destination;
        // add the girl
        byte[] savedGirl = girl.save();
        System.arraycopy(savedGirl, 0, CRMSManager.rmsPictures[poz], offset, savedGirl.length);
        offset += savedGirl.length;
    }

    /**
     * Loads a girl from a rms.
     * @param poz the position from where to load
     * @param girl the girl
     * @return the collection destination where the girl posed
     */
    public static int loadPicture(int poz, CGirl girl) {
        // A record of any other length, such as an unfilled slot, returns -1 and leaves the girl
        // untouched.
        if (CRMSManager.rmsPictures[poz].length != IGame.RMS_PICTURE_SIZE) {
            return -1;
        }
        // The name is skipped; the destination byte is read back signed.
        int offset = IGame.MAX_PICTURE_NAME;
        // read the destination
        int destination = CRMSManager.rmsPictures[poz][offset++];
        byte[] girlData = new byte[IGirl.RMS_GIRL_SIZE];
        System.arraycopy(CRMSManager.rmsPictures[poz], offset, girlData, 0, girlData.length);
        CGirl.loadData = girlData;
        girl.load();
        return destination;
    }

    /**
     * Creates a predefined picture.
     * @param poz the number of the predefined picture
     * @param girl the girl to be modified
     */
    public static void createPredefinedPicture(int poz, CGirl girl) {
        // initialize the girl
        girl.initElems((byte) 1);
        girl.setCloseViewMode(false);
        for (int i = 0; i < IGame.PREDEFINED_PICTURES[poz].length; i++) {
            // Column i maps to slot i + TOP. ANY_ITEM leaves whatever initElems put in that slot.
            if (IGame.PREDEFINED_PICTURES[poz][i] != IGame.ANY_ITEM) {
                girl.putItem(i + IGirl.TOP, IGame.PREDEFINED_PICTURES[poz][i]);
            }
        }
    }

    /**
     * Computes the score corresponding to the girls outfit.
     * <br>
     * A suitable hair cut, each suitable item and a perfect outfit worn together with
     * a suitable hair cut (3 extra points) add to the score.
     * @param girl the girl
     * @param destination the destination
     *
     */
    public static void computeScore(CGirl girl, int destination) {
        // Callers pass a 1-based destination; the tables are indexed from 0.
        destination--;
        // the score
        byte score = 0;
        boolean hasDress = false;
        // check for dress
        if (girl.getItemID(IGirl.TOP) <= IGirl.TOPS_LAST_DRESS_FRAME) {
            hasDress = true;
        }
        // check if the girl has hair
        int hair = girl.getItemID(IGirl.HAIR_STYLE);
        // Hair ids up to LAST_FUNKY_HAIR count as funky and never add to the score.
        if (hair > IConstants.LAST_FUNKY_HAIR) {
            hairType = IConstants.HAIR_TYPE_UNSUITABLE;
            for (int i = 0; i < IGame.SUITABLE_HAIR[destination].length; i++) {
                if (hair == IGame.SUITABLE_HAIR[destination][i]) {
                    score += IGame.SUITABLE_SCORE[IGame.HAIR_SCORE_INDEX];
                    hairType = IConstants.HAIR_TYPE_SUITABLE;
                    break;
                }
            }
        } else {
            hairType = IConstants.HAIR_TYPE_FUNKY;
        }
        // This local only records a match. The static field is set only when the hair is also
        // suitable.
        boolean hasPerfectOutfit = false;
        CGame.hasPerfectOutfit = false;
        for (int i = 0; i < IGame.PERFECT_OUTFIT[destination].length; i++) {
            int j;
            // A row matches when every slot equals the required item or the row has ANY_ITEM
            // there. The break leaves j short of the row length on the first mismatch.
            for (j = 0; j < IGame.PERFECT_OUTFIT[destination][i].length; j++) {
                if (girl.getItemID(j + IGirl.TOP) != IGame.PERFECT_OUTFIT[destination][i][j]
                        && IGame.PERFECT_OUTFIT[destination][i][j] != IGame.ANY_ITEM) {
                    break;
                }
            }
            if (j == IGame.PERFECT_OUTFIT[destination][i].length) {
                hasPerfectOutfit = true;
                break;
            }
        }
        // if the girl has a perfect outfit and also a suitable hair cut, it gets a big bonus
        if (hasPerfectOutfit && hairType == IConstants.HAIR_TYPE_SUITABLE) {
            score += IGame.PERFECT_OUTFIT_BONUS;
            CGame.hasPerfectOutfit = true;
        }
        // compute the score based on the clothes
        for (int i = IGirl.TOP; i <= IGirl.ACCESSORIES; i++) {
            // with a perfect outfit every category gets its score
            if (CGame.hasPerfectOutfit) {
                // A perfect outfit scores every category in full, including BOTTOM under a dress.
                score += IGame.SUITABLE_SCORE[i - IGirl.TOP];
            } else if (hasDress && i == IGirl.BOTTOM) {
                // with a dress the item at position 4 is not counted
                continue;
            } else {
                int currentID = girl.getItemID(i);
                for (int j = 0; j < IGame.SUITABLE_ITEMS[destination][i - IGirl.TOP].length; j++) {
                    // a suitable item adds its score, a suitable dress counts twice
                    if (currentID == IGame.SUITABLE_ITEMS[destination][i - IGirl.TOP][j]) {
                        // A suitable dress adds the TOP score twice, making up for the skipped
                        // BOTTOM.
                        if (i == IGirl.TOP && hasDress) {
                            score += IGame.SUITABLE_SCORE[i - IGirl.TOP];
                        }
                        score += IGame.SUITABLE_SCORE[i - IGirl.TOP];
                        break;
                    }
                }
            }
        }
        // save the raw score
        bufferScore = score;
        // compute the jury scores
        CAMARandom.init();
        // set the scores so that they have the same total
        juryScore1 = (byte) (score / 2);
        // The odd point goes to one juror at random. For example, 7 gives 3/4 or 4/3, and 8 gives
        // 4/4, which the step below turns into 5/3.
        juryScore2 = (byte) (score / 2);
        if ((CAMARandom.getNextInt() & 1) == 0) {
            juryScore2 += (byte) (score % 2);
        } else {
            juryScore1 += (byte) (score % 2);
        }
        // a score must not exceed 10
        if (juryScore1 > 10) {
            juryScore1 = 10;
        }
        if (juryScore2 > 10) {
            juryScore2 = 10;
        }
        // it also shouldn't be the same, except if it is an extremity value
        if (juryScore1 == juryScore2 && juryScore1 > 1 && juryScore1 < 10) {
            // Both jurors must be in 2..9 to get here, so the result stays within 10. For example,
            // 9/9 becomes 10/8, while 10/10 and 1/1 stay equal.
            juryScore1++;
            juryScore2--;
        }
    }

    /**
     * Gets the next item from the shop.
     * @param goForward if the player pressed the right or left key
     * @return the sprite of the image
     */
    public static CSprite getShopNextItem(boolean goForward) {
        // first delete the current image from ram
        int[] crt = getItemInfo();
        // The current item's image is dropped before the position changes, so that only one shop
        // image stays loaded.
        int itemIndexinAni = shopAvailable[crt[0]][crt[1]];
        int picture = CGirl.theGirl.getItemFromRes(crt[0] + IGirl.TOP, itemIndexinAni)[CGirl.IMG_ID];
        picture = CResManager.getSpriteImageId(picture);
        // delete the image
        CResManager.images[picture] = null;
        // Stepping back from 0 gives -1, which getItemInfo wraps to the last item. Stepping past
        // the end wraps to 0.
        crtShopItem = goForward ? crtShopItem + 1 : crtShopItem - 1;
        crt = getItemInfo();
        itemIndexinAni = shopAvailable[crt[0]][crt[1]];
        picture = CGirl.theGirl.getItemFromRes(crt[0] + IGirl.TOP, itemIndexinAni)[CGirl.IMG_ID];
        picture = CResManager.getSpriteImageId(picture);
        // load the image if it's not already loaded
        if (CResManager.images[CResManager.getSpriteImageId(picture)] == null) {
            CResManager.loadImage(CResManager.getSpriteImageId(picture), false, null);
        }
        // don't return items that are already available on the dressup page
        if (CGirl.theGirl.availableItems[crt[0]][itemIndexinAni]) {
            // Items already owned are skipped by recursing in the same direction.
            return getShopNextItem(goForward);
        }
        // create a sprite of the next item
        CSprite c = new CSprite((short) 0, (short) 0,
                CGirl.theGirl.getItemFromRes(crt[0] + IGirl.TOP, itemIndexinAni)[CGirl.IMG_ID], (byte) 0);
        // Footwear uses the resource control for the item instead of the plain sprite.
        if (crt[0] + IGirl.TOP == IGirl.FOOTWEAR) {
            c = (CSprite) CResManager.getControl(CResManager.getControlDate(IHardcoded.CLOTHES_FOOTWEAR_SHOP, itemIndexinAni, 0));
        }
        c.center();
        c.move(0, -20);
        return c;
    }

    /**
     * Gets the price of the current item.
     * @return the price of the item
     */
    public static int getShopItemPrice() {
        int[] crt = getItemInfo();
        return IGame.ITEM_PRICES[crt[0]][shopAvailable[crt[0]][crt[1]]];
    }

    /** Sets the current item as available in the dressup view. */
    public static void setItemAvailable() {
        int[] crt = getItemInfo();
        CGirl.theGirl.availableItems[crt[0]][shopAvailable[crt[0]][crt[1]]] = true;
    }

    /**
     * Gets the type and the index of the current item.
     * @return a vector with the type of the item and its index inside that type
     */
    public static int[] getItemInfo() {
        // crtShopItem is a flat position across all types. For example, with type lengths 3,2,4,
        // position 4 is type 1, index 1.
        int crtType = 0;
        int crtItemIndex = crtShopItem;
        int i = 0;
        int numberOfTypes = IGame.TYPES_IN_SHOP;
        // if the position is not negative find its type
        if (crtShopItem >= 0) {
            // Types with no items are passed over, because any index is at least 0.
            while (crtItemIndex >= shopAvailable[crtType].length) {
                crtItemIndex -= shopAvailable[crtType].length;
                crtType++;
                // if the current type is out of bounds
                if (crtType == numberOfTypes) {
                    break;
                }
            }
            // Past the last item, both the result and crtShopItem go back to the first item.
            if (crtType >= numberOfTypes) {
                crtShopItem = 0;
                crtItemIndex = 0;
                crtType = 0;
            }
        } else {
            // if the item was negative go from the end
            for (i = 0; i < numberOfTypes; i++) {
                // -1 becomes total - 1, keeping crtShopItem in step with the last item returned
                // below.
                crtShopItem += shopAvailable[i].length;
            }
            crtItemIndex = shopAvailable[i - 1].length - 1;
            crtType = numberOfTypes - 1;
        }
        int[] x = new int[2];
        x[0] = crtType;
        x[1] = crtItemIndex;
        return x;
    }

    /**
     * Checks the status of the overall quest.
     * @return the current status
     */
    public static int getStatus() {
        // the starting state
        if (CFlags.questDestination == 0) {
            // No destination has been chosen yet, so the status is always 0.
            return 0;
        }
        // Thresholds are tried from the last down, so the first one reached gives the returned
        // level, counted from 1.
        for (int i = IGame.OVERALL_SCORE_LEVELS.length - 1; i >= 0; i--) {
            // the score of the current shop is added only while the scoring is not finished
            if (totalScore + ((CFlags.isScoreFinished) ? 0
                    : destinationsScore[CFlags.questDestination - 1]) >= IGame.OVERALL_SCORE_LEVELS[i]) {
                return (i + 1);
            }
        }
        return 0;
    }

    /**
     * Pads a string with dots so that it fills a certain space.
     * @param name the string to be padded
     * @param font the font of the text
     * @param size the size of the space to be filled
     * @param ch the character whose width is used for the padding
     * @return the padded string
     */
    public static byte[] fillStringWithChar(byte[] name, int font, int size, char ch) {
        // The padding character is always '.'; ch only sets the width unit, and the division
        // truncates. For example, size 100, text width 64 and char width 4 give 9 dots. size must
        // be at least the text width, or the array is too short and an exception is thrown.
        int extra = (size - CFontManager.getStringLength(name, font)) / CFontManager.getCharWidth(ch, font);
        byte[] newName = new byte[name.length + extra];
        System.arraycopy(name, 0, newName, 0, name.length);
        for (int i = name.length; i < newName.length; i++) {
            newName[i] = (byte) '.';
        }
        return newName;
    }

    /**
     * Inserts into the ranking array a new girl, if its points are grater than the existing ones.
     * @param score the score of the girl
     * @return the position where the new score was inserted, -1 if it can't be inserted
     */
    public static int insertNewFamous(int score) {
        int namesNb;
        // Filled entries run up to the first slot marked NO_SAVED_DATA.
        for (namesNb = 0; namesNb < IGame.NUM_OF_FAMOUS; namesNb++) {
            if (CRMSManager.rmsFamous[namesNb][0] == CRMSManager.NO_SAVED_DATA) {
                break;
            }
        }
        int pos;
        // The new entry goes before the first equal or lower score, so on a tie it ranks above the
        // older entry.
        for (pos = 0; pos < namesNb; pos++) {
            if (CRMSManager.getFamousScore(pos) <= score) {
                break;
            }
        }
        // positions greater then the last can't be
        if (pos >= IGame.NUM_OF_FAMOUS) {
            // Only a full table whose scores are all higher yields this.
            return -1;
        }
        // Entries shift down one place from the bottom. When the table is full, the last entry is
        // overwritten rather than copied past the end.
        for (int i = namesNb - 1; i >= pos; i--) {
            if (i == IGame.NUM_OF_FAMOUS - 1) {
                continue;
            }
            System.arraycopy(CRMSManager.rmsFamous[i], 0, CRMSManager.rmsFamous[i + 1], 0,
                    IGame.RMS_FAMOUS_SIZE);
        }
        // mark that the name has not been filled - just dots
        for (int i = 0; i < IGame.MAX_FAMOUS_NAME; i++) {
            // The name occupies bytes 0..MAX_FAMOUS_NAME-1 and must not reach byte 8, where the
            // score starts.
            CRMSManager.rmsFamous[pos][0 + i] = (byte) '.';
        }
        // set the points
        CRMSManager.rmsFamous[pos][8] = (byte) (0xff & totalScore);
        // Bytes 8 and 9 hold totalScore, low byte first.
        CRMSManager.rmsFamous[pos][9] = (byte) (0xff & (totalScore >> 8));
        return pos;
    }
    // sniper variables - common to both minigames
    public static int[] sniperTargetsUp = new int[IGame.SNIPER_TARGETS_NB];
    public static int[] sniperTargetsDown = new int[IGame.SNIPER_TARGETS_NB];
    public static int sniperBullet;
    public static int bonusPeriod;
    public static int sniperPoints;
    public static int sniperTime;
    // the number of targets for the second sniper minigame
    public static int sniper2TotalTg;
    public static int sniperGivenBonus;
    public static int[] sniper2TargetsUp;
    public static int[] sniper2TargetsDown;
    public static int[] sniper2InitialTargetsUp;
    public static int[] sniper2InitialTargetsDown;
    // the number of targets that weren't targeted in the second sniper minigame
    public static int unhitTargets;

    /** Initiates the values necessary to start the second scoring minigame. */
    public static void initiateSniper2Targets() {
        // The first SNIPER_TARGETS_NB steps fill the strip gradually, growing sniperFrameCount;
        // later steps rotate the full strip.
        for (int i = 0; i < sniper2TotalTg; i++) {
            // generate the necessary number of targets that will be shown
            if (i < IGame.SNIPER_TARGETS_NB) {
                sniper1AddTgsGradually(sniper2InitialTargetsUp, false);
                sniper1AddTgsGradually(sniper2InitialTargetsDown, true);
            } else {
                sniper2AddTgs(sniper2InitialTargetsUp, false);
                sniper2AddTgs(sniper2InitialTargetsDown, true);
            }
        }
    }

    /**
     * The moving of the targets, up or down.
     * @param down if the targets should be added down or up
     */
    public static void sniper2AddTgsGradually(int[] targets, boolean down) {
        // Copies the visible part of the initial strips: the first sniperFrameCount cells going
        // up, or the cells ending at index 6 going down.
        if (!down) {
            for (int i = 0; i < CFlags.sniperFrameCount; i++) {
                targets[i] = sniper2InitialTargetsUp[i];
            }
        } else {
            for (int i = 6; i > 6 - CFlags.sniperFrameCount; i--) {
                targets[i] = sniper2InitialTargetsDown[i];
            }
        }
    }

    /**
     * The moving of the targets, up or down.
     * @param down if the targets should be added down or up
     */
    public static void sniper1AddTgsGradually(int[] targets, boolean down) {
        // The visible length grows by one per call until it reaches SNIPER_TARGETS_NB.
        if (CFlags.sniperFrameCount < IGame.SNIPER_TARGETS_NB) {
            CFlags.sniperFrameCount++;
        }
        int stars = 0;
        int buls = 0;
        int empties = 0;
        // Only the visible cells are walked, moving each one a step away from the entry cell, 0
        // going up or 6 going down. With sniperFrameCount 1 nothing moves and a target is only
        // generated.
        for (int i = down ? 7 - CFlags.sniperFrameCount + 1 : CFlags.sniperFrameCount - 2; (down ? i < 7 : i >= 0); i = down ? i + 1 : i - 1) {
            if (targets[i] == IGame.SNIPER_TARGET_1) {
                stars++;
            }
            if (targets[i] == IGame.SNIPER_TARGET_2) {
                buls++;
            }
            if (targets[i] == IGame.SNIPER_TARGET_NONE) {
                empties++;
            }
            targets[down ? i - 1 : i + 1] = targets[i];
        }
        // The counts cover only the targets already on screen before the new one is placed.
        targets[down ? 6 : 0] = generateNewTarget(stars, buls, empties);
    }

    /**
     * The moving of the targets, up or down.
     * @param down if the targets should be added down or up
     */
    public static void sniper2AddTgs(int[] targets, boolean down) {
        int stars = 0;
        int buls = 0;
        int empties = 0;
        // move the targets
        sniper2ShiftTargets(targets, down);
        // count the number of targets of each type
        for (int i = 1; i < 7; i++) {
            // Bullets left by hit targets count the same as their targets. The count skips index
            // 0.
            if (targets[i] == IGame.SNIPER_TARGET_1 || targets[i] == IGame.SNIPER_BULLET_1) {
                stars++;
            }
            if (targets[i] == IGame.SNIPER_TARGET_2 || targets[i] == IGame.SNIPER_BULLET_2) {
                buls++;
            }
            if (targets[i] == IGame.SNIPER_TARGET_NONE) {
                empties++;
            }
        }
        // Writing the entry cell discards the value that the rotation wrapped round to it.
        targets[down ? 6 : 0] = generateNewTarget(stars, buls, empties);
    }

    /**
     * Generates a new target to be placed on the active part.
     * @param stars the number of stars already in the sniper minigame
     * @param buls the number of bullets already in the sniper minigame
     * @param empties the number of empty tiles already in the sniper minigame
     * @return the target to appear now
     */
    public static int generateNewTarget(int stars, int buls, int empties) {
        int what = IGame.SNIPER_TARGET_NONE;
        // repeat until the current number of targets is ok
        for (boolean isOk = false; !isOk;) {
            int r = CAMARandom.getNextInt() % IGame.SNIPER_TARGETS_TYPES;
            // Java's % can be negative, so the sign is flipped. 0 gives none, 1 gives a star, and
            // anything higher gives bullets.
            r = (r > 0) ? r : -r;
            switch (r) {
                // return nothing
                case 0:
                    what = IGame.SNIPER_TARGET_NONE;
                    break;
                // a star
                case 1:
                    what = IGame.SNIPER_TARGET_1;
                    break;
                // a group of bullets
                default:
                    what = IGame.SNIPER_TARGET_2;
                    break;
            }
            // don't add too many stars
            isOk = (what == IGame.SNIPER_TARGET_1 && (stars + buls < IGame.RANDOM_TG_MIN_NB || stars + buls < IGame.RANDOM_TG_MIN_NB))
                    // don't add too many bullets
                    || (what == IGame.SNIPER_TARGET_2 && (buls + stars < IGame.RANDOM_TG_MIN_NB || buls + stars < IGame.RANDOM_TG_MIN_NB))
                    // don't add too many empty
                    || (what == IGame.SNIPER_TARGET_NONE && (empties < IGame.RANDOM_EMP_MIN_NB || empties < IGame.RANDOM_EMP_MIN_NB));
        }
        // Only the second minigame counts generated targets as unhit.
        if (what != IGame.SNIPER_TARGET_NONE && !CFlags.isInFirstSniper) {
            unhitTargets++;
        }
        return what;
    }

    /** Generates a new bonus for the sniper at first sniper minigame. */
    public static void sniperAddBonus() {
        bonusPeriod++;
        // Sharing bonusPeriod means a bonus placed on the upper lane resets it before the lower
        // check, so at most one bonus appears per call, and the upper lane goes first.
        if (sniperTargetsUp[0] == IGame.SNIPER_TARGET_NONE && bonusPeriod > IGame.SNIPER_BONUS_PERIOD) {
            // restart the period counting
            bonusPeriod = 0;
            // r is in 0..4, so SNIPER_BONUS needs at least five entries.
            int r = CAMARandom.getNextInt() % 5;
            r = (r > 0) ? r : -r;
            // add the bonus
            sniperTargetsUp[0] = IGame.SNIPER_BONUS[r];
        }
        if (sniperTargetsDown[6] == IGame.SNIPER_TARGET_NONE && bonusPeriod > IGame.SNIPER_BONUS_PERIOD) {
            // restart the period counting
            bonusPeriod = 0;
            int r = CAMARandom.getNextInt() % 5;
            r = (r > 0) ? r : -r;
            // add the bonus
            sniperTargetsDown[6] = IGame.SNIPER_BONUS[r];
        }
    }

    /**
     * Moves the targets up or down depending on which part of the screen they're to be placed.
     * @param down if the targets should be added down or up
     */
    public static void sniper2ShiftTargets(int[] targets, boolean down) {
        int what = targets[down ? 0 : targets.length - 1];
        // This is a rotation: the cell pushed off one end reappears at the other.
        for (int i = down ? 1 : targets.length - 2; (down ? i < targets.length : i >= 0); i = down ? i + 1 : i - 1) {
            targets[down ? i - 1 : i + 1] = targets[i];
        }
        targets[down ? targets.length - 1 : 0] = what;
    }

    /**
     * Changes all the items in the array from hit to not hit.
     * @param targets the targets to be changed
     */
    public static void changeItems(int[] targets) {
        for (int i = 0; i < targets.length; i++) {
            // Hit effects turn back into their bullets, and a hit bonus becomes an empty cell.
            if (targets[i] == IGame.SNIPER_EFFECT_1) {
                targets[i] = IGame.SNIPER_BULLET_1;
            } else if (targets[i] == IGame.SNIPER_EFFECT_2) {
                targets[i] = IGame.SNIPER_BULLET_2;
            } else if (targets[i] == IGame.SNIPER_EFFECT_BONUS) {
                targets[i] = IGame.SNIPER_TARGET_NONE;
            }
        }
    }

    /**
     * Gets the score corresponding to a certain level.
     * @param level the level
     * @param firstSniper if it is the firs sniper minigame
     * @return the value corresponding to the score
     */
    static int getLevelScore(int level, boolean firstSniper) {
        if (level > IConstants.LEVEL3 || level < IConstants.LEVEL1) {
            return 0;
        }
        byte[] score = firstSniper ? CRMSManager.rmsSniper1Scores : CRMSManager.rmsSniper2Scores;
        // Each level has two bytes at level * 2, low byte first. For example, level 2 uses bytes 4
        // and 5. Levels outside LEVEL1..LEVEL3 read as 0.
        return (score[level << 1] & 0xff) + ((score[(level << 1) + 1] & 0xff) << 8);
    }

    /**
     * Sets the score corresponding to a certain level.
     * @param level the level
     * @param firstSniper if it is the first sniper minigame
     * @param scr the score
     */
    static void setLevelScore(int level, boolean firstSniper, int scr) {
        if (level > IConstants.LEVEL3 || level < IConstants.LEVEL1) {
            return;
        }
        byte[] score = firstSniper ? CRMSManager.rmsSniper1Scores : CRMSManager.rmsSniper2Scores;
        // Only the low 16 bits are stored, so getLevelScore returns 0..65535.
        score[level << 1] = (byte) (0xff & scr);
        score[(level << 1) + 1] = (byte) (0xff & (scr >> 8));
    }

    /**
     * Converts a time in seconds to minutes and seconds byte array.
     * @param seconds the time in seconds
     * @return the time converted to minutes
     */
    public static byte[] timeToString(int seconds) {
        StringBuffer time = new StringBuffer();
        // Output is mm:ss with both parts zero-padded. Minutes are not capped: 125 gives "02:05"
        // and 6000 gives "100:00". seconds must not be negative.
        if ((seconds / 60) < 10) {
            time.append("0");
        }
        time.append(seconds / 60 + ":");
        if ((seconds % 60) < 10) {
            time.append("0");
        }
        time.append(seconds % 60);
        return time.toString().getBytes();
    }
}
