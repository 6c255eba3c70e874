package galvoRix;

/**
 * Device family, taken from the serial prefix of the advertised name or from the vendor product
 * code of a nameless device.
 */
public enum SmartDeviceType {
    SmartVision,
    SmartEnergyMeter,
    SmartController,
    SmartHub,
    SecondGenerationSmartHub,
    SmartShelf,
    SmartBeacon,
    Eddystone,
    SmartTag,
    SecondGenerationSmartTag,
    SecondGenerationSmartVision,
    SecondGenerationSmartBeacon,
    ThirdPartyBeacon,
    EmberaDevices,
    SollatekDevices,
    SollatekDevicesFFA
}
