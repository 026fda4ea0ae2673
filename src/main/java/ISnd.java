/**
 * Sound ids chain from SPLASH at 0 to POPUP at 12, so COUNT is 13, and NONE at -1 lies outside
 * every valid id.
 */
public interface ISnd
{
    String LIBRARY = "/snd.res";
    
    int NONE = -1;
    
    //not varying
    int SPLASH = 0;
    int MENU = SPLASH + 1;
    int SHOPPING = MENU + 1;
    int JURY_POS = SHOPPING + 1;
    int JURY_NEG = JURY_POS + 1;
    int QUEST_HOME = JURY_NEG + 1;
    int QUEST_OTHER = QUEST_HOME + 1;
    int MAIN_QUIZ = QUEST_OTHER + 1;
    int FASHION_SELECT = MAIN_QUIZ + 1;
    int MAIN_QUIZ_SELECT = FASHION_SELECT + 1;
    int MINIQ_FEEDBACK = MAIN_QUIZ_SELECT + 1;
    int SOUND_LEVEL = MINIQ_FEEDBACK + 1;
    int POPUP = SOUND_LEVEL + 1;
    int COUNT = POPUP + 1;
    /**
     * NORMAL_SIZE and LAST_SIZE hold the same value.
     */
    int NORMAL_SIZE = 18006;
    int LAST_SIZE = 18006;
    int NR_FILES = 1;
}
