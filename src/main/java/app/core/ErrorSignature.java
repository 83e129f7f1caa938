/*
 * Compares two labelled errors: matches is true only when the labels, error messages and stack
 * traces are all equal.
 */
package app.core;

import java.util.Arrays;

/**
 * Pairs a label with the error it describes.
 */
public class ErrorSignature {

    public String label;

    public Throwable error;

    public ErrorSignature(String label, Throwable error) {
        this.label = label;
        this.error = error;
    }

    /**
     * A null label or null error message on this signature makes the equals call throw
     * NullPointerException.
     */
    public boolean matches(ErrorSignature otherSignature) {
        return this.label.equals(otherSignature.label)
            && this.error.getMessage().equals(otherSignature.error.getMessage())
            && Arrays.equals(this.error.getStackTrace(), otherSignature.error.getStackTrace());
    }
}
