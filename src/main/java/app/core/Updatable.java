/*
 * Declares one no-argument update() method for implementing classes to provide.
 */
package app.core;

public interface Updatable {
    public void update();
}
