/*
 * Decodes one advertised tag record from a BinaryReader into a BLETagModel. parse reads a common
 * header (flags byte, event id, event time in seconds and device id), takes the record type from
 * the low nibble of the flags byte, reads the payload for that type, closes the reader and copies
 * every value into a new model. It returns null and builds no model when the type does not index a
 * RecordType constant. Local readings start at zero on each call, but the power-monitor values are
 * instance fields, so on a reused parser any of them the current record does not read keep the
 * previous record's values.
 */
package galvoRix;

import android.text.TextUtils;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;
import com.zendeto.androidlelibrary.model.BLETagModel;
import com.zendeto.configuration.RecordType;

import java.io.IOException;
import java.util.ArrayList;

import org.joda.time.DateTimeZone;

public class DataParserV2 implements IDataParser
{
    /**
     * Header fields, overwritten by every parse call.
     */
    private int eventId = 0;
    private byte basicInfo = 0;
    private long eventTime = 0;
    private long deviceId = 0;
    private Boolean doorStatus = false;
    private byte firstByte = 0;

    /**
     * Power-monitor readings; a record of that type fills only one group, chosen by bits 6 and 7
     * of the flags byte.
     */
    int repponseCount = 0;
    float voltage = 0;
    float instantCurrent = 0;
    float frequency = 0;
    float powerFactor = 0;
    float activePower = 0;
    float reactivePower = 0;
    float apparentPower = 0;
    long activeEnergy = 0;
    long reactivEnergy = 0;
    long apparentEnergy = 0;

    @Override
    public BLETagModel parse(BinaryReader reader)
    {
        int i;
        BLETagModel data = null;

        basicInfo = (byte)(reader.read());
        eventId = reader.readWord();
        eventTime = reader.readUInt();
        // The device id spans 24 bits: a word for the low part plus one byte times 0x10000, so
        // word 0x1234 and byte 0x05 give 0x051234.
        deviceId = reader.readWord() + reader.read() * 0x10000;

        firstByte = basicInfo;
        // Bit 4 carries the door status. Bits 4 to 7 are then cleared from basicInfo, leaving the
        // low nibble as the record type, while firstByte keeps bits 6 and 7 for the power-monitor
        // selector: a flags byte of 0xD3 gives record type 3, door status true and a firstByte of
        // 0xC3.
        doorStatus = BinaryReader.isBitSet(basicInfo, 4);
        basicInfo &= ~0x10;
        basicInfo &= ~0x20;
        basicInfo &= ~0x40;
        basicInfo &= ~0x80;
        firstByte &= ~0x10;
        firstByte &= ~0x20;
        int recordType = basicInfo;
        // Reset flags to default values
        float temperature = 0.0f;
        float humidity = 0.0f;
        float angle = 0.0f;
        float angle2 = 0.0f;
        float magnetX = 0.0f;
        float magnetY = 0.0f;
        float magnetZ = 0.0f;
        float latitude = 0.0f;
        float longitude = 0.0f;
        int ambientLight = 0;
        int soundLevel = 0;
        int batteryLevel = 0;

        int posX = 0;
        int posY = 0;
        int negX = 0;
        int negY = 0;

        int posZ = 0;
        int negZ = 0;
        int distanceLsb = 0;
        int distanceMsb = 0;

        long startTime = 0;
        long imageSequence = 0;
        long imageAddress = 0;
        String errorStatus = "";

        RecordType[] recordTypes = RecordType.values();
        // After masking, the value lies between 0 and 15, so this rejects types past the last
        // RecordType constant; the reader is then closed and null is returned.
        if (recordType == 0xFF || recordType < 0 || recordType >= recordTypes.length)
        {
            try
            {
                reader.close();
            } catch (Exception ex)
            {
            }
        } else
        {
            RecordType	recordTypeObject;
            recordTypeObject = recordTypes[recordType];
            switch (recordTypeObject)
            {
                case HELTHY_EVENT:
                case ENVIRONMENT:
                    // Temperature is held in tenths and divided by ten below, so a raw 235 becomes
                    // 23.5.
                    temperature = reader.readTwoByteShort();
                    humidity = reader.read();
                    ambientLight = reader.readWord();
                    batteryLevel = reader.read();
                    break;
                case DOOR_EVENT:
                    String[] errorCodes = {
                            "Camera 1 I2C configuration Fail",          //0
                            "Camera 2 I2C configuration Fail",          //1
                            "Camera 1 image capture timeout",           //2
                            "Camera 2 image capture timeout",           //3
                            "Camera 1 image over size",                 //4
                            "Camera 2 image over size",                 //5
                            "STM Flash Configuration error",            //6
                            "Door angle1 is not crossed",               //7
                            "Door angle2 is not crossed",               //8
                            "Camera 1 did not complete image capture and Camera 2 triggered",   //9
                            "Take picture disable",                                             //10
                            "Door open time out",                                               //11
                            "STM32 tunrned on but no response from it",                         //12
                            "STM Hard Fault",                                                   //13
                            "Door is opened while device is connected",                         //14
                            "Image capture time is not due"                                     //15
                    };
                    startTime = reader.readUInt();
                    // Each index from 0 to 15 that errorInfoBitSet reports as set in this word
                    // adds the message at that index; indexes 2 and 11 give "Camera 1 image
                    // capture timeout, Door open time out", and no set bits leave an empty string.
                    int errorCodeInfo = reader.readWord();
                    ArrayList<String > errorArray = new ArrayList<>();

                    for(i = 0; i < errorCodes.length; i++) {
                        if(BinaryReader.errorInfoBitSet(errorCodeInfo, i))
                            errorArray.add(errorCodes[i]);
                    }
                    errorStatus = TextUtils.join(", ", errorArray);

                    break;
                case IMAGE_EVENT:
                    imageSequence = reader.readUInt();
                    angle = reader.read();
                    angle2 = reader.read();
                    break;
                case GPS_EVENT:
                    try
                    {
                        // Each coordinate is a three-character string parsed as a whole number; an
                        // IOException leaves the unread coordinates at 0.
                        latitude = Long.parseLong(reader.readString(3));
                        longitude = Long.parseLong(reader.readString(3));
                        break;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                        break;
                    }

                case MOTION_TIME:
                    startTime = reader.readUInt();
                    break;

                case POWER_MONITOR:
                    int bitSequence = 0;

                    // Bit 6 adds 1 and bit 7 adds 2, giving a selector from 0 to 3; with only bit
                    // 7 set, the reactive group is read.
                    if(BinaryReader.isBitSet(firstByte, 6))
                        bitSequence += 1;

                    if(BinaryReader.isBitSet(firstByte, 7))
                        bitSequence += 2;

                    if(bitSequence == 0)
                    {
                        voltage = reader.readWord();
                        instantCurrent = reader.read();
                        frequency = reader.read();
                        powerFactor = reader.read();
                    }
                    else if(bitSequence == 1) // Active Energy & Power
                    {
                        activeEnergy = reader.readUInt();
                        activePower = reader.readWord();
                    }
                    else if(bitSequence == 2) // Reactive Energy & Power
                    {
                        reactivEnergy = reader.readUInt();
                        reactivePower = reader.readWord();
                    }
                    else if(bitSequence == 3) // Apparent Power & Energy
                    {
                        apparentEnergy = reader.readUInt();
                        apparentPower = reader.readWord();
                    }
                    break;
                default:
                    break;
            }

            // The reader is closed once the payload has been read, and a failure to close is
            // ignored.
            try
            {
                reader.close();
            } catch (Exception ex)
            {
            }
            data = new BLETagModel();
            data.setDeviceId(deviceId);
            data.setId(eventId);
            data.setRecordType(recordType);
            data.setDoorStatus(doorStatus);
            if (temperature != 0.0F)
                temperature = temperature / 10.0F;
            data.setTemperatureValue(temperature);
            data.setHumidityValue(humidity);
            data.setAmbientlightValue(ambientLight);
            data.setDistanceLsb(distanceLsb);
            data.setDistanceMsb(distanceMsb);
            data.setAngle(angle);
            data.setAngle2(angle2);
            data.setMagnetX(magnetX);
            data.setMagnetY(magnetY);
            data.setMagnetZ(magnetZ);
            data.setLatitude(latitude);
            data.setLongitude(longitude);
            data.setSoundLevel(soundLevel);
            data.setBatteryLevel(batteryLevel);
            data.setPosX(posX);
            data.setPosY(posY);
            data.setPosZ(posZ);
            data.setNegX(negX);
            data.setNegY(negY);
            data.setNegZ(negZ);
            // Times are read as seconds and converted in the default zone. The start time stays 0 for record types
            // that do not carry it.
            data.setEventTime(Utils.getDateFromMilliseconds(eventTime * 1000L, DateTimeZone.getDefault()));
            data.setStartTime(Utils.getDateFromMilliseconds(startTime * 1000L, DateTimeZone.getDefault()));
            data.setImageSequence(imageSequence);
            data.setImageAddress(imageAddress);
            data.setVisionErrorCodes(errorStatus);

            data.setVoltage(voltage);
            // Current is scaled by a tenth and power factor by a hundredth, so a raw power factor
            // of 95 becomes 0.95; voltage, frequency and the energy and power values pass
            // unscaled.
            data.setInstantCurrent(instantCurrent/10.0F);
            data.setFrequency(frequency);
            data.setPowerFactor(powerFactor/100.0F);
            data.setActiveEnergy(activeEnergy);
            data.setActivePower(activePower);
            data.setReactivEnergy(reactivEnergy);
            data.setReactivePower(reactivePower);
            data.setApparentEnergy(apparentEnergy);
            data.setApparentPower(apparentPower);
        }


        return data;

    }
}
