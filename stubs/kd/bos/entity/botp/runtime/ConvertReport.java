/*
 * Stand-in for the host platform's conversion report: one message about a conversion.
 */
package kd.bos.entity.botp.runtime;

public class ConvertReport {

    private final String message;

    public ConvertReport(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
