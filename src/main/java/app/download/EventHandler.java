package app.download;

/**
 * Receives commands in three shapes: a float with text, a pair of ints, or an id alone.
 */
public interface EventHandler {


    /**
     * @param commandType    the command type
     * @param commandValue1f the float value
     * @param commandValue2s the string value
     */
    void onTextEvent(int commandType, float commandValue1f, String commandValue2s);

    /**
     * @param commandType   the command type
     * @param commandValue2 the command value
     */
    void onPairEvent(int commandType, int commandValue2);

    /**
     * @param id the command type
     */
    void onIndexEvent(int id);

}
