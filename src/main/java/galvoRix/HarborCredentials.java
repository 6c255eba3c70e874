/*
 * Holds a username and password pair in public fields set by the constructor.
 */
package galvoRix;

public class HarborCredentials {
    public String Username;
    public String Password;

    public HarborCredentials(String username, String password)
    {
        Username = username;
        Password = password;
    }
}
