/*
 * A single-method contract for anything that can be displayed through show().
 */
package app.dialog;

public interface Showable {
    void show();
}
