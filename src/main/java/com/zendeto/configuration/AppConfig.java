/*
 * Resolves which entry from SmartDevice.getSmartDeviceTypeList applies to a device. Two entry
 * points, one taking a SmartDevice and one taking a serial number, each reduce the question to a
 * reference string plus hardware major and minor numbers. They pass these to the three-argument
 * overload, which does the actual search. Every path returns an object: either a matching list
 * entry or a new empty SqLiteSmartDeviceTypeModel.
 */
package com.zendeto.configuration;

import com.zendeto.androidlelibrary.model.SqLiteSmartDeviceTypeModel;

import galvoRix.SmartDevice;

import java.util.ArrayList;

public class AppConfig {

    private static AppConfig config;

    public String configJson;

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(SmartDevice smartDevice)
    {
        String short_reference = smartDevice.getDeviceIdentifier();
        Integer hwMajor = smartDevice.getHardwareMajor() ;
        Integer hwMinor = smartDevice.getHardwareMinor() ;
        return getHardwareRevisionInfo(short_reference,hwMajor,hwMinor);
    }
    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String smartDeviceSerialNumber)
    {
        Integer hwMajor = 0 ;
        Integer hwMinor = 0 ;
        SqLiteSmartDeviceTypeModel hwRevisionInfo = new SqLiteSmartDeviceTypeModel();
        ArrayList<SqLiteSmartDeviceTypeModel> hwRevisionList = SmartDevice.getSmartDeviceTypeList();
        if (smartDeviceSerialNumber.length() > 10 )
        {
            String SerialNumberPrefix = smartDeviceSerialNumber.substring(0,10);
            for (SqLiteSmartDeviceTypeModel hardwareRevision : hwRevisionList) {
                if (hardwareRevision.SerialNumberPrefix.equalsIgnoreCase(SerialNumberPrefix))
                {
                    hwRevisionInfo=hardwareRevision;
                    return getHardwareRevisionInfo(hwRevisionInfo.Reference,hwMajor,hwMinor);
                }
            }
        }
        else
        {
            // A short serial gets a built-in default entry, whose Reference is then looked up with
            // hardware 0 and 0.
            hwRevisionInfo.SerialNumberPrefix = "SBB-ST0000";
            hwRevisionInfo.HwMajor = 0;
            hwRevisionInfo.HwMinor = 0;
            hwRevisionInfo.Reference = "ST";
            hwRevisionInfo.FileName = "";
            return getHardwareRevisionInfo(hwRevisionInfo.Reference,hwMajor,hwMinor);
        }
        // Reached only when no prefix matched. The Reference passed on is whatever a freshly
        // constructed model holds.
        return getHardwareRevisionInfo(hwRevisionInfo.Reference,hwMajor,hwMinor);
    }

    public SqLiteSmartDeviceTypeModel getHardwareRevisionInfo(String short_reference, Integer hwMajor, Integer hwMinor)
    {
        SqLiteSmartDeviceTypeModel result;
        ArrayList<SqLiteSmartDeviceTypeModel> hwRevisionList = SmartDevice.getSmartDeviceTypeList();
        for (SqLiteSmartDeviceTypeModel hardwareRevision : hwRevisionList)
        {
            if (hardwareRevision.HwMajor == hwMajor.intValue() && hardwareRevision.HwMinor == hwMinor.intValue() && hardwareRevision.SerialNumberPrefix.substring(0,6).equals(short_reference))
                return hardwareRevision;
        }
        result  = new SqLiteSmartDeviceTypeModel();
       return result;
    }
}
