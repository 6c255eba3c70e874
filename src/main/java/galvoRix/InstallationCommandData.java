/*
 * Carries an installation command's text and status as strings; the public fields and their
 * getters and setters read and write the same values.
 */
package galvoRix;

public class InstallationCommandData {
    public String getCommandText() {
        return CommandText;
    }

    public void setCommandText(String commandText) {
        CommandText = commandText;
    }

    public String CommandText;

    public String getCommandStatus() {
        return CommandStatus;
    }

    public void setCommandStatus(String commandStatus) {
        CommandStatus = commandStatus;
    }

    public String CommandStatus;
}
