/*
 * Raised by the comparison engine when a comparison is asked for in a state that forbids it, such
 * as a second compare call on a CompareUnit that has already released its values.
 */
package kd.fi.cas.compare;

public class CompareException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public CompareException(String message) {
        super(message);
    }
}
