package galvoRix;

/**
 * Serial number information the server assigns to a new device.
 */
public class NewDeviceInfo {
    public String Model;
    public int HwMajor;
    public int HwMinor;
    public String SerialNumber;
    public String MacAddress;
}
