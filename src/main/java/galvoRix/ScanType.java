package galvoRix;

/**
 * Which advertisements a BluetoothLeScanner run accepts.
 */
public enum ScanType {
    All,
    DfuDevices,
    WhitelistDevices,
    SmartDevices,
    SmartVisionInstallation,
    SmartBeaconInstallation,
    SmartTagInstallation,
    SmartHubInstallation,
    NewDevices
}
