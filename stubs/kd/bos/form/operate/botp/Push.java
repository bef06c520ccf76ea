/*
 * Stand-in for the host platform's push operation of a form: showReport shows a failed
 * conversion's message and bill reports to the user as an error.
 */
package kd.bos.form.operate.botp;

import kd.bos.entity.botp.runtime.ConvertArgs;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.form.IFormView;

public class Push {

    private Push() {
    }

    public static void showReport(IFormView view, ConvertArgs args, ConvertOperationResult result) {
        StringBuilder text = new StringBuilder(String.valueOf(result.getMessage()));
        result.getBillReports().forEach(report -> text.append("; ").append(report));
        view.showErrorNotification(text.toString());
    }
}
