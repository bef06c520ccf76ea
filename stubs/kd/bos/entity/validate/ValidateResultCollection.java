/*
 * Stand-in for the host platform's results of the validations of an operation: those with errors.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

public class ValidateResultCollection {

    private final List<ValidateResult> validateErrors = new ArrayList<>();

    public void addValidateError(ValidateResult result) {
        validateErrors.add(result);
    }

    public List<ValidateResult> getValidateErrors() {
        return validateErrors;
    }
}
