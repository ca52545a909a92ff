/*
 * Seven distinct int codes, 0 through 6, naming multi-select display states and commands; nothing
 * here checks that callers pass only these values.
 */
package garradex.buslogic;

public class MultiSelectAction {
    public static final int HIDE_ACTIONS = 0;
    public static final int SHOW_SELECT_OFF = 1;
    public static final int SHOW_SELECT_ALL = 2;
    public static final int SHOW_ACTIONS = 3;
    public static final int SELECT_ALL = 4;
    public static final int DELETE_SELECTED = 5;
    public static final int CLEAR_SELECTION = 6;
}
