/*
 * Supplies the English texts for the bug report dialog, the bug report display and the error
 * dialog as key and text pairs through the standard list resource bundle mechanism. ErrorDialog
 * loads this bundle by class name and reads its title, message and button keys from it.
 */
package de.torrino.support.bugreport;

import java.util.ListResourceBundle;

/**
 * The resource bundle of the bug report dialog.
 *
 * @noinspection HardCodedStringLiteral
 */
public class BugReportResourceBundle extends ListResourceBundle {
    /**
     * Each row holds a key followed by its text. A "%0" in a text is replaced by the first
     * argument given to Messages.format. For example, ErrorDialog passes the localized message of
     * its IOException into ErrorDialog.message, which then appears between the HTML line breaks.
     */
    static final Object[][] contents = {
        {"BugReportDialog.title", "Bug Report"},
        {"BugReportDialog.btSend-NAME[ACTION]", "Send"},
        {"BugReportDialog.btCancel-NAME[ACTION]", "Cancel"},
        {"BugReportDialog.okay.title", "Bug Report Sent"},
        {"BugReportDialog.okay.message", "Thank you, the bug report was sent."},
        {"BugReportDisplay.Architecture", "Architecture"},
        {"BugReportDisplay.BugReport", "Bug Report"},
        {"BugReportDisplay.BugReportIntro", "This is the information the bug report contains."},
        {"BugReportDisplay.Column.Item", "Item"},
        {"BugReportDisplay.Column.Value", "Value"},
        {"BugReportDisplay.Data", "Data"},
        {"BugReportDisplay.DataIntro_1", "%0 bytes of the file which caused the problem."},
        {"BugReportDisplay.Environment", "Environment"},
        {"BugReportDisplay.Exception1", "Exception: %0"},
        {"BugReportDisplay.Extra", "Extra"},
        {"BugReportDisplay.File", "File"},
        {"BugReportDisplay.Format", "Format"},
        {"BugReportDisplay.Info", "Info"},
        {"BugReportDisplay.Java", "Java"},
        {"BugReportDisplay.JavaRunTime", "Java Runtime"},
        {"BugReportDisplay.JavaVirtualMachine", "Java Virtual Machine"},
        {"BugReportDisplay.Name", "Name"},
        {"BugReportDisplay.OperationSystem", "Operating System"},
        {"BugReportDisplay.Stacktrace", "Stack Trace"},
        {"BugReportDisplay.Version", "Version"},
        {"ErrorDialog.title", "Bug Report Not Sent"},
        {"ErrorDialog.message", "<html>The bug report could not be sent:<br>%0<br>You can save it to a file instead.</html>"},
        {"ErrorDialog.btSave-NAME[ACTION]", "Save..."},
        {"ErrorDialog.btClose-NAME[ACTION]", "Close"},
    };

    @Override
    protected Object[][] getContents() {
        // Returns the shared static table itself rather than a copy, so the bundle and the field
        // hand out the same rows.
        return contents;
    }
}
