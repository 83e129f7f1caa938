/*
 * Holds one shared boxed Boolean constant whose value is true.
 */
package app.extension;

public abstract class BooleanConstants {
    public static final Boolean TRUE_VALUE = true;
}
