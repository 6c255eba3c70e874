/*
 * Turns the raw byte payload of a device's command response into a list of titled display entries.
 * getCommandResponds wraps the bytes in a BinaryReader, takes the leading status byte and adds a
 * Status entry. It then runs the decoding block for the given command, which pulls fields from the
 * reader in the exact order the payload lays them out. Each field is appended as a
 * CommandDataModel through Utils.addCommandDataModel. A few blocks also read or clear static state
 * held in Utils (the calibration response list and the SH APN string), which other code must fill
 * before those responses arrive. The Eddystone block slices the raw array directly instead of
 * going through the reader.
 */
package com.zendeto.androidlelibrary;

import com.zendeto.androidlelibrary.model.CommandDataModel;
import com.zendeto.configuration.Commands;

import galvoRix.SmartDevice;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTimeZone;

import static com.zendeto.configuration.Commands.*;

public class CommandResponds {
    public static int shApnCount = 0;

    /**
     * Thin private wrapper that passes the same five arguments straight to
     * Utils.addCommandDataModel. Every entry in the result is appended through here, so the order
     * of the list follows the order of the calls.
     */
    private static void addCommandDataModel(ArrayList<CommandDataModel> listData, String title, String data, int status, Commands commands) {
        Utils.addCommandDataModel(listData, title, data, status, commands);
    }

    /**
     * Maps a numeric setting to its label, falling back to the number itself when it lies outside
     * the array. With a two-label array, index 1 returns the second label, while 2 or -1 return
     * the text "2" or "-1". An unexpected device value is therefore still shown instead of
     * throwing ArrayIndexOutOfBoundsException.
     */
    private static String itemAt(String[] items, int index) {
        return index >= 0 && index < items.length ? items[index] : Integer.toString(index);
    }

    /**
     * Returns null when data is null or empty; otherwise it returns a new list whose first entry
     * is always the Status line. What follows the status byte is decoded only by the block whose
     * constant matches command. A command with no block yields just the Status entry. The blocks
     * are separate ifs, each testing its own constant.
     */
    public static ArrayList<CommandDataModel> getCommandResponds(byte[] data, Commands command, int packetId) {
        ArrayList<CommandDataModel> listData = null;
        if (data != null && data.length != 0) {
            BinaryReader reader = new BinaryReader(data);

            // The status byte is read before any command-specific field, and every later read
            // assumes the reader sits just past it. The same value is attached to every entry
            // added below.
            final int iStatus = reader.read();
            listData = new ArrayList<>();

            /**
             * Add status for all the command and sub command
             */
            if (command == SET_VALIDATE_PASSWORD) {
                // A status of 1 means success. Any other value reads as a wrong password here and
                // as a generic failure for every other command.
                addCommandDataModel(listData, "Status", iStatus == 1 ? "Success" : "Invalid Password", iStatus, command);
            } else {
                addCommandDataModel(listData, "Status", iStatus == 1 ? "Success" : "Fail", iStatus, command);
            }


            // These three event commands share one layout: a single word holding the event total
            // right after the status.
            if (command == FETCH_DATA || command == READ_AVAILABLE_UNREAD_EVENT || command == READ_OLDEST_N_EVENT) {
                long selectedDeviceTotalEvent = 0;
                selectedDeviceTotalEvent = reader.readWord();
                addCommandDataModel(listData, "Total Event", Long.toString(selectedDeviceTotalEvent), iStatus, command);
            }

            // The order of these reads is the payload layout: four word-sized angles, then seven
            // single values. Moving a read shifts every later field onto the wrong bytes.
            if (command == READ_GYROSCOPE_DATA) {
                long angle1 = reader.readWord();
                long angle2 = reader.readWord();
                long openAngle1 = reader.readWord();
                long openAngle2 = reader.readWord();
                int trigeerDelta = reader.read();
                int imageCaptureMode = reader.read();
                int camSequence = reader.read();
                int doorOpenCount = reader.read();
                int currentDoorOpenCound = reader.read();
                int imageCaptureEnableOption = reader.read();
                int imageCapturePerTimeSlot = reader.read();
                addCommandDataModel(listData, "Angle 1(Door open, image trigger)", Long.toString(angle1), iStatus, command);
                addCommandDataModel(listData, "Angle 2(Door close, image trigger)", Long.toString(angle2), iStatus, command);
                addCommandDataModel(listData, "Door Open Angle 1", Long.toString(openAngle1), iStatus, command);
                addCommandDataModel(listData, "Door Close Angle 2", Long.toString(openAngle2), iStatus, command);
                addCommandDataModel(listData, "Trigger Delta", Integer.toString(trigeerDelta), iStatus, command);
                addCommandDataModel(listData, "Image Capture Mode", Integer.toString(imageCaptureMode), iStatus, command);
                addCommandDataModel(listData, "Cam Sequence", Integer.toString(camSequence), iStatus, command);
                addCommandDataModel(listData, "Door Open Count", Integer.toString(doorOpenCount), iStatus, command);
                addCommandDataModel(listData, "Current Door Open Count", Integer.toString(currentDoorOpenCound), iStatus, command);
                addCommandDataModel(listData, "Image Capture Enable Option", Integer.toString(imageCaptureEnableOption), iStatus, command);
                addCommandDataModel(listData, "Image Capture Per Time Slot", Integer.toString(imageCapturePerTimeSlot), iStatus, command);
            }


            // Versions are built as major.minor, so 2 and 7 give "2.7". The vision firmware line
            // is added only when its major number is above zero; a zero major hides that version
            // even though its bytes were read.
            if (command == FIRMWARE_DETAIL) {
                int firmwareMajor = reader.read();
                int firmwareMinor = reader.read();
                int visionMajor = reader.read();
                int visionMinor = reader.read();
                addCommandDataModel(listData, "Firmware", Integer.toString(firmwareMajor) + "." + Integer.toString(firmwareMinor), iStatus, command);
                if (visionMajor > 0) {
                    addCommandDataModel(listData, "Vision Firmware", Integer.toString(visionMajor) + "." + Integer.toString(visionMinor), iStatus, command);
                }
            }

            if (command == READ_CAMERA_SETTING || command == READ_CAMERA2_SETTING) {
                int brightness = reader.read();
                int contrast = reader.read();
                int saturation = reader.read();
                // Shutter speed and the later cdly value are taken with readWordReverse, unlike
                // the single-value reads around them. They must stay on that call to match the
                // word-sized fields in this response.
                int shutterSpeed = reader.readWordReverse();
                int cameraQuality = reader.read();
                int effect = reader.read();
                int lightMode = reader.read();
                int cameraClock = reader.read();
                int cdly = reader.readWordReverse();
                int drive = reader.read();
                addCommandDataModel(listData, "Brightness", Integer.toString(brightness), iStatus, command);
                addCommandDataModel(listData, "Contrast", Integer.toString(contrast), iStatus, command);
                addCommandDataModel(listData, "Saturation", Integer.toString(saturation), iStatus, command);
                addCommandDataModel(listData, "Shutter Speed", Integer.toString(shutterSpeed), iStatus, command);
                addCommandDataModel(listData, "Camera Quality", Integer.toString(cameraQuality), iStatus, command);
                addCommandDataModel(listData, "Effect", Integer.toString(effect), iStatus, command);
                addCommandDataModel(listData, "Light Mode", Integer.toString(lightMode), iStatus, command);
                addCommandDataModel(listData, "Camera Clock", Integer.toString(cameraClock), iStatus, command);
                addCommandDataModel(listData, "Cdly", Integer.toString(cdly), iStatus, command);
                addCommandDataModel(listData, "Drive", Integer.toString(drive), iStatus, command);
            }

            // Unlike FETCH_DATA, the event total here comes from readWordReverse. A fixed header
            // follows (a 17-long string, a 4-long string and a 32-bit value) that is read only to
            // move past it. An IOException there is printed and decoding carries on.
            if (command == READ_IMAGE_FILE_TABLE) {
                long selectedDeviceTotalEvent = 0;
                selectedDeviceTotalEvent = reader.readWordReverse();
                addCommandDataModel(listData, "Total Event", Long.toString(selectedDeviceTotalEvent), iStatus, command);

                try {
                    reader.readString(17);
                    reader.readString(4);
                    reader.readInt32BE();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The file count drives the loop below, so a zero or negative count adds no image
                // entries. The 32-bit value after it is skipped.
                long numberOfFile = reader.readInt32BE();
                reader.readInt32BE();

                // Each table slot begins with a 32-bit status. A zero status marks an empty slot
                // and consumes only that one value. A non-zero slot consumes three more: one
                // skipped, then size, then sequence number. The loop index i, counting from 1, is
                // reported as the image number, so empty slots passed over still advance it.
                for (int i = 1; i <= numberOfFile; i++) {
                    char imageStatus = 0;
                    int iImageStatus = reader.readInt32BE();

                    if (iImageStatus != 0) {
                        // The status value is narrowed to a char and shown as the single character
                        // with that code, not as a number.
                        imageStatus = (char) iImageStatus;

                        addCommandDataModel(listData, "ImageNumber", Integer.toString(i), iStatus, command);
                        addCommandDataModel(listData, "Image Status", Character.toString(imageStatus), iStatus, command);
                        reader.readInt32BE();
                        addCommandDataModel(listData, "Image File Size", Integer.toString(reader.readInt32BE()), iStatus, command);
                        addCommandDataModel(listData, "Image Sequence Number", Integer.toString(reader.readInt32BE()), iStatus, command);
                    }
                }
            }


            if (command == READ_ENERGY_SAVING_VALUE) {
                String finalResult = "";
                long startTime = 0;
                long endTime = 0;
                startTime = reader.readWord();
                endTime = reader.readWord();

                // 65535 in both fields is treated as no schedule and shown as --:--. If only one
                // field is 65535, it is still converted like any other value.
                if ((startTime == 65535) && (endTime == 65535)) {
                    finalResult = "--:--";
                } else {

                    // The words are minutes since midnight, split into hours and minutes with
                    // two-digit padding. For example, start 510 and end 1020 give 8 h 30 min and
                    // 17 h 0 min, so the entry reads 08:30-17:00.
                    int startingHourBin = (int) (startTime / 60);
                    int startingMinBin = (int) (startTime % 60);
                    int endingHourBin = (int) (endTime / 60);
                    int endingMinBin = (int) (endTime % 60);
                    String startHour = String.format("%02d", startingHourBin);
                    String startMin = String.format("%02d", startingMinBin);
                    String endHour = String.format("%02d", endingHourBin);
                    String endMin = String.format("%02d", endingMinBin);
                    finalResult = startHour + ":" + startMin + "-" + endHour + ":" + endMin;
                }
                addCommandDataModel(listData, "data", finalResult.toString(), iStatus, command);
            }


            if (command == CURRENT_TIME) {
                long currnetTime = 0;
                String date = "";
                long image1EnableDate = 0;
                long image2EnableDate = 0;
                long image3EnableDate = 0;
                String image1EnableDateString = "";
                String image2EnableDateString = "";
                String image3EnableDateString = "";

                // Four unsigned 32-bit timestamps in a row: the device time first, then the three
                // image enable dates.
                currnetTime = reader.readUInt();
                image1EnableDate = reader.readUInt();
                image2EnableDate = reader.readUInt();
                image3EnableDate = reader.readUInt();

                // The device time is formatted in the phone's default zone, while the three enable
                // dates use UTC. The same raw value can therefore show different clock times in
                // the two kinds of entry. The enable dates are also upper-cased.
                date = Utils.getDate(currnetTime, DateTimeZone.getDefault());
                image1EnableDateString = Utils.getDate(image1EnableDate, DateTimeZone.UTC);
                image2EnableDateString = Utils.getDate(image2EnableDate, DateTimeZone.UTC);
                image3EnableDateString = Utils.getDate(image3EnableDate, DateTimeZone.UTC);
                addCommandDataModel(listData, "Time of device", date.toString(), iStatus, command);
                addCommandDataModel(listData, "Image 1 Enable Date", image1EnableDateString.toString().toUpperCase(), iStatus, command);
                addCommandDataModel(listData, "Image 2 Enable Date", image2EnableDateString.toString().toUpperCase(), iStatus, command);
                addCommandDataModel(listData, "Image 3 Enable Date", image3EnableDateString.toString().toUpperCase(), iStatus, command);
            }


            // Only the stored event count follows the status in this response.
            if (command == CURRENT_SENSOR_DATA) {
                long numberOfStoredEvent = reader.readWord();
                addCommandDataModel(listData, "Number of stored events", Long.toString(numberOfStoredEvent), iStatus, command);
            }


            // Two words in order: the current index first, then the id range.
            if (command == EVENT_COUNT) {
                long currentEventIndex = reader.readWord();
                long rangeOfEventId = reader.readWord();
                addCommandDataModel(listData, "Current Event Index", Long.toString(currentEventIndex), iStatus, command);
                addCommandDataModel(listData, "RangeOf Event Id", Long.toString(rangeOfEventId), iStatus, command);
            }
            if (command == LATEST_N_EVENTS) {
                long latestNEvent = reader.readWord();
                addCommandDataModel(listData, "Number of event that will be sent", Long.toString(latestNEvent), iStatus, command);
            }

            // Each read happens as its argument is evaluated, so the statement order below is the
            // payload order. That order is three single values, three words, one single value,
            // then two unsigned 32-bit values. Latitude and longitude are shown as the raw
            // unsigned integers with no scaling.
            if (command == READ_CONFIGURATION_PARAMETER) {

                addCommandDataModel(listData, "Periodic Interval (In Minutes)", Integer.toString(reader.read()), iStatus, command);
                addCommandDataModel(listData, "Movement threshold G Value", Integer.toString(reader.read()), iStatus, command);
                addCommandDataModel(listData, "Movement threshold Time", Integer.toString(reader.read()), iStatus, command);
                addCommandDataModel(listData, "Advertising Period (Milliseconds)", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "Temperature out of threshold", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "Light out of threshold", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "Humidity out of threshold", Integer.toString(reader.read()), iStatus, command);
                addCommandDataModel(listData, "Latitude", Long.toString(reader.readUInt()), iStatus, command);
                addCommandDataModel(listData, "Longitude", Long.toString(reader.readUInt()), iStatus, command);

            }


            if (command == SET_ENERGY_METER_CALIBRATION) {
                // The calibration type byte selects the layout. Type 1 carries completion and
                // result codes, then voltage and current as 32-bit patterns passed through
                // Utils.LongToIEEE754. Any type other than 1 or 2 adds nothing beyond Status.
                int calibrationType = reader.read();
                if (calibrationType == 1) {
                    String calibrationCompletionStatus;
                    String calibrationResultStatus;
                    final String[] defrostmodeItems = {"Electrical heating", "Thermal-air"};
                    final String[] tempOnDisplayItems = {"Real-Time temp", "Temp before defrosting"};
                    final String[] fanModeItems = {"Working with compressor and fan stop temp", "Working fan stop temp"};
                    calibrationCompletionStatus = Integer.toString(reader.read());
                    calibrationResultStatus = Integer.toString(reader.read());
                    addCommandDataModel(listData, "Completion status", calibrationCompletionStatus, iStatus, command);
                    addCommandDataModel(listData, "Result status", calibrationResultStatus, iStatus, command);
                    addCommandDataModel(listData, "Voltage", Double.toString(Utils.LongToIEEE754(reader.readUInt())), iStatus, command);
                    addCommandDataModel(listData, "Current", Double.toString(Utils.LongToIEEE754(reader.readUInt())), iStatus, command);
                } else if (calibrationType == 2) {
                    // Type 2 relies on Utils.calibrationStatusResponse having been filled earlier
                    // by other code. Its list is searched for the voltage and current entries to
                    // copy into this list before the power factor is read. When the stored list is
                    // null, only the PF entry is added.
                    if (Utils.calibrationStatusResponse != null) {
                        for (CommandDataModel cmd : Utils.calibrationStatusResponse) {
                            if (cmd.Title == "Voltage") {
                                addCommandDataModel(listData, "Calibrated voltage", cmd.Data, iStatus, command);
                            }
                            if (cmd.Title == "Current") {
                                addCommandDataModel(listData, "current", cmd.Data, iStatus, command);
                            }
                        }
                    }
                    addCommandDataModel(listData, "Calibrated PF", Double.toString(Utils.LongToIEEE754(reader.readUInt())), iStatus, command);
                    // Clearing the stored list after use means a stored result feeds at most one
                    // type 2 response. A repeated type 2 finds null and shows only PF.
                    Utils.calibrationStatusResponse = null;
                }
            }

            if (command == READ_ALL_PROGRAMMING_PARAMETERS) {
                // Parameter type 0 carries the programming settings, and type 1 carries live
                // sensor readings and state flags. Other types add nothing beyond Status.
                int parameterType = reader.read();
                if (parameterType == 0) {
                    final String[] defrostmodeItems = {"Electrical heating", "Thermal-air"};
                    final String[] tempOnDisplayItems = {"Real-Time temp", "Temp before defrosting"};
                    final String[] fanModeItems = {"Working with compressor and fan stop temp", "Working fan stop temp"};
                    // Temperatures are sent in tenths of a degree, so a raw 45 becomes 4.5 and -35
                    // becomes -3.5. Control difference uses the same scale but comes from a single
                    // signed byte. Forcible refrigeration and fan stop temperatures are signed
                    // bytes shown whole. The alarm values and the evaporator stop temperature come
                    // from plain read calls.
                    float startUpTemp = reader.readTwoByteShort() / 10f;
                    float shutDownTemp = reader.readTwoByteShort() / 10f;
                    int compressorDelayTime = reader.read(); // 1 byte
                    int highTempAlarmValue = reader.read(); //1 byte
                    int LowTempAlarmValue = reader.read(); //1 byte
                    float controlDifference = reader.readSignedByte() / 10f; //1 byte
                    int defrostCycleTime = reader.read(); //1 byte
                    int defrostLastingTime = reader.read(); //1 byte
                    int dripTimeBeforeRecooling = reader.read(); //1 byte
                    int defrostMode = reader.read(); //1 byte
                    int tempDisplayWhenDefrosting = reader.read(); //1 byte
                    int forcibleRefrigerationTemp = reader.readSignedByte(); //1 byte
                    int tempOfEvap1ToStopDefrost = reader.read(); //1 byte
                    int fanMode = reader.read(); //1 byte
                    int fanStopTempValue = reader.readSignedByte(); //1 byte


                    addCommandDataModel(listData, "Start Up Temp value(℃)", Float.toString(startUpTemp), iStatus, command);
                    addCommandDataModel(listData, "Shut Down Temp Value(℃)", Float.toString(shutDownTemp), iStatus, command);
                    addCommandDataModel(listData, "Compressor Delay Time(Min)", Integer.toString(compressorDelayTime), iStatus, command);
                    addCommandDataModel(listData, "High Temp Alarm Value(℃)", Integer.toString(highTempAlarmValue), iStatus, command);
                    addCommandDataModel(listData, "Low Temp Alarm Value(℃)", Integer.toString(LowTempAlarmValue), iStatus, command);
                    addCommandDataModel(listData, "Control Differential(℃)", Float.toString(controlDifference), iStatus, command);
                    addCommandDataModel(listData, "Defrosting Cycle Time(Hour)", Integer.toString(defrostCycleTime), iStatus, command);
                    addCommandDataModel(listData, "Defrost Lasting Time(Min)", Integer.toString(defrostLastingTime), iStatus, command);
                    addCommandDataModel(listData, "Dripping Time Before Re-cooling(Min)", Integer.toString(dripTimeBeforeRecooling), iStatus, command);
                    // Mode values index the label arrays above, and itemAt shows any value outside
                    // them as its number.
                    addCommandDataModel(listData, "Defrost Mode", itemAt(defrostmodeItems, defrostMode), iStatus, command);
                    addCommandDataModel(listData, "Temp On Display When Defrosting", itemAt(tempOnDisplayItems, tempDisplayWhenDefrosting), iStatus, command);
                    addCommandDataModel(listData, "Forcible refrigeration Temp(℃)", Integer.toString(forcibleRefrigerationTemp), iStatus, command);
                    addCommandDataModel(listData, "Temp Of Evap To Stop Defrosting(℃)", Integer.toString(tempOfEvap1ToStopDefrost), iStatus, command);
                    addCommandDataModel(listData, "Fan Mode", itemAt(fanModeItems, fanMode), iStatus, command);
                    addCommandDataModel(listData, "Fan Stop Temp Value(℃)", Integer.toString(fanStopTempValue), iStatus, command);

                } else if (parameterType == 1) {
                    long refrigerationSensorTemp = 0;
                    long evaporatorSensorTemp = 0;

                    // Both sensor readings are also in tenths of a degree and are divided by 10
                    // only when formatted, so a raw 231 shows as 23.1.
                    refrigerationSensorTemp = reader.readTwoByteShort();
                    evaporatorSensorTemp = reader.readTwoByteShort();

                    addCommandDataModel(listData, "Refrigeration Sensor Temp(℃)", Float.toString(refrigerationSensorTemp / 10f), iStatus, command);
                    addCommandDataModel(listData, "Evaporator Sensor Temp(℃)", Float.toString(evaporatorSensorTemp / 10f), iStatus, command);


                    String finalCompressorState = "";
                    String finalSystemError = "";

                    // Four flag bytes come in fixed order: two compressor state bytes, then two
                    // system error bytes. Each set bit adds one label, and labels from the same
                    // byte are joined with ", ".
                    byte CompressorState1Byte = (byte) reader.read();
                    byte CompressorState2Byte = (byte) reader.read();
                    byte SystemError1Byte = (byte) reader.read();
                    byte SystemError2Byte = (byte) reader.read();
                    String CompressorState1Text = "";
                    String CompressorState2Text = "";
                    String SystemError1Text = "";
                    String SystemError2Text = "";

                    // Only bits 0, 2 and 4 of the first state byte have labels; other set bits are
                    // ignored. With bits 0 and 2 set, the text is Refrigeration, Compressor Delay.
                    if (BinaryReader.isBitSet(CompressorState1Byte, 0)) {
                        CompressorState1Text = "Refrigeration";
                    }
                    if (BinaryReader.isBitSet(CompressorState1Byte, 2)) {
                        if (CompressorState1Text.isEmpty()) {
                            CompressorState1Text = "Compressor Delay";
                        } else {
                            CompressorState1Text += ", Compressor Delay";
                        }
                    }
                    if (BinaryReader.isBitSet(CompressorState1Byte, 4)) {
                        if (CompressorState1Text.isEmpty()) {
                            CompressorState1Text = "Defrost";
                        } else {
                            CompressorState1Text += ", Defrost";
                        }
                    }

                    // The second state byte has labels for bits 0 and 1 only.
                    if (BinaryReader.isBitSet(CompressorState2Byte, 0)) {
                        CompressorState2Text = "Fan State";
                    }
                    if (BinaryReader.isBitSet(CompressorState2Byte, 1)) {
                        if (CompressorState2Text.isEmpty()) {
                            CompressorState2Text = "Defrost Droplet Time";
                        } else {
                            CompressorState2Text += ", Defrost Droplet Time";
                        }
                    }


                    // The first error byte labels bits 0 to 3, each naming a sensor 1 fault.
                    // Several can be set together, and all of them are listed.
                    if (BinaryReader.isBitSet(SystemError1Byte, 0)) {
                        SystemError1Text = "Sensor 1 Break Off";
                    }
                    if (BinaryReader.isBitSet(SystemError1Byte, 1)) {
                        if (SystemError1Text.isEmpty()) {
                            SystemError1Text = "Sensor 1 Short Circuit";
                        } else {
                            SystemError1Text += ", Sensor 1 Short Circuit";
                        }
                    }
                    if (BinaryReader.isBitSet(SystemError1Byte, 2)) {
                        if (SystemError1Text.isEmpty()) {
                            SystemError1Text = "Sensor 1 Exceed Upper Limit";
                        } else {
                            SystemError1Text += ", Sensor 1 Exceed Upper Limit";
                        }
                    }
                    if (BinaryReader.isBitSet(SystemError1Byte, 3)) {
                        if (SystemError1Text.isEmpty()) {
                            SystemError1Text = "Sensor 1 Exceed Lower Limit";
                        } else {
                            SystemError1Text += ", Sensor 1 Exceed Lower Limit";
                        }
                    }


                    // The second error byte also labels bits 0 to 3 with its own texts, two of
                    // which repeat labels from the first error byte.
                    if (BinaryReader.isBitSet(SystemError2Byte, 0)) {
                        SystemError2Text = "Proceed Forcible Refrigeration";
                    }
                    if (BinaryReader.isBitSet(SystemError2Byte, 1)) {
                        if (SystemError2Text.isEmpty()) {
                            SystemError2Text = "Proceed";
                        } else {
                            SystemError2Text += ", Proceed";
                        }
                    }
                    if (BinaryReader.isBitSet(SystemError2Byte, 2)) {
                        if (SystemError2Text.isEmpty()) {
                            SystemError2Text = "Sensor 1 Break Off";
                        } else {
                            SystemError2Text += ", Sensor 1 Break Off";
                        }
                    }
                    if (BinaryReader.isBitSet(SystemError2Byte, 3)) {
                        if (SystemError2Text.isEmpty()) {
                            SystemError2Text = "Sensor 1 Short Circuit";
                        } else {
                            SystemError2Text += ", Sensor 1 Short Circuit";
                        }
                    }

                    // For each group, the two byte texts are merged with a bare comma and no
                    // space, skipping an empty side. With Refrigeration, Compressor Delay from the
                    // first byte and Fan State from the second, the entry reads Refrigeration,
                    // Compressor Delay,Fan State. With no labelled bits set, it is an empty
                    // string.
                    if (CompressorState2Text.isEmpty()) {
                        finalCompressorState = CompressorState1Text;
                    } else if (CompressorState1Text.isEmpty()) {
                        finalCompressorState = CompressorState2Text;
                    } else {
                        finalCompressorState = CompressorState1Text + "," + CompressorState2Text;
                    }

                    addCommandDataModel(listData, "Compressor State", finalCompressorState, iStatus, command);


                    if (SystemError2Text.isEmpty()) {
                        finalSystemError = SystemError1Text;
                    } else if (SystemError1Text.isEmpty()) {
                        finalSystemError = SystemError2Text;
                    } else {
                        finalSystemError = SystemError1Text + "," + SystemError2Text;
                    }
                    addCommandDataModel(listData, "System Error", finalSystemError, iStatus, command);
                }
            }

            if (command == GET_DISTANCE) {
                // Only type 0 is decoded: a distance word in millimetres and a removed-bottle
                // value. Any other type leaves just the Status entry.
                int type = reader.read();
                if (type == 0) {
                    addCommandDataModel(listData, "Distance(mm)", Integer.toString(reader.readWord()), iStatus, command);
                    addCommandDataModel(listData, "Removed bottle", Integer.toString(reader.read()), iStatus, command);
                }
            }

            if (command == READ_WATER_METER_CONFIG) {
                // The first byte after the status is read and discarded. The four area bounds
                // follow as words in the order X start, X end, Y start, Y end.
                reader.read();
                addCommandDataModel(listData, "X Width Start", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "X Width End", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "Y Height Start", Integer.toString(reader.readWord()), iStatus, command);
                addCommandDataModel(listData, "Y Height End", Integer.toString(reader.readWord()), iStatus, command);
            }

            if (command == GET_SH_APN) {
                // The type byte selects what the rest of the payload holds, and types without a
                // case add nothing beyond Status. Any exception while decoding is printed, and
                // entries added before it stay in the list.
                int type = reader.read();

                try {
                    String finalShApnData = "";
                    switch (type) {
                        case 1:
                        case 2:
                            // For types 1 and 2, nothing further is read from the payload. The
                            // text comes from Utils.shApnResponseString, filled by other code
                            // before this response. It is reset to empty afterwards so the next
                            // read starts fresh. Type 2 labels it as the URL and type 1 as the
                            // APN.
                            finalShApnData = Utils.shApnResponseString;
                            addCommandDataModel(listData, type == 2 ? "Smarthub URL" : "Smarthub APN", finalShApnData, iStatus, command);
                            Utils.shApnResponseString = "";
                            break;
                        // Three interval words, in the order GPRS, GPS, health.
                        case 3:
                            /*GPRS Interval*/
                            addCommandDataModel(listData, "GPRS Interval", Integer.toString(reader.readWord()), iStatus, command);

                            /*GPS Interval*/
                            addCommandDataModel(listData, "GPS Interval", Integer.toString(reader.readWord()), iStatus, command);

                            /*Health Interval*/
                            addCommandDataModel(listData, "Health Interval", Integer.toString(reader.readWord()), iStatus, command);
                            break;
                        // Two interval words: without motion first, then with motion.
                        case 4:
                            /*GPS without motion Interval*/
                            addCommandDataModel(listData, "GPS without motion Interval", Integer.toString(reader.readWord()), iStatus, command);

                            /*GPS with motion Interval*/
                            addCommandDataModel(listData, "GPS with motion Interval", Integer.toString(reader.readWord()), iStatus, command);
                            break;
                        // Three event count words, in the order hub-only, total, uploaded.
                        case 5:
                            /*Only Hub Event*/
                            addCommandDataModel(listData, "Only Hub Event", Integer.toString(reader.readWord()), iStatus, command);

                            /*Total Hub Event*/
                            addCommandDataModel(listData, "Total Hub Event", Integer.toString(reader.readWord()), iStatus, command);

                            /*Upload Event*/
                            addCommandDataModel(listData, "Upload Event", Integer.toString(reader.readWord()), iStatus, command);
                            break;
                        // Two single values: the store flag, then the upload flag.
                        case 6:
                            /*Store Image*/
                            addCommandDataModel(listData, "Store Image", Integer.toString(reader.read()), iStatus, command);

                            /*Upload Image*/
                            addCommandDataModel(listData, "Upload Image", Integer.toString(reader.read()), iStatus, command);
                            break;
                        case 7:
                            int shPowerStatus = reader.read();
                            // Only 1 means battery; any other value, including 0, is shown as
                            // Mains.
                            addCommandDataModel(listData, "SH Power Status", shPowerStatus == 1 ? "Battery" : "Mains", iStatus, command);
                            break;
                        case 8:
                            // Types 8 and 9 each carry one packet count, read as a single value.
                            long totalPingPachet = reader.read();
                            addCommandDataModel(listData, "Total ping data packet", Long.toString(totalPingPachet), iStatus, command);
                            break;
                        case 9:
                            long totalSDPachet = reader.read();
                            addCommandDataModel(listData, "Total SD version data packet", Long.toString(totalSDPachet), iStatus, command);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (command == SET_SH_APN) {
                // A set response only confirms the write. Types 1 and 2 add an entry with empty
                // data, labelled URL for 2 and APN for 1; other types add only Status.
                int type = reader.read();
                switch (type) {
                    case 1:
                    case 2:
                        addCommandDataModel(listData, type == 2 ? "SET SH URL" : "SET SH APN", "", iStatus, command);
                        break;
                }
            }

            if (command == READ_EDDYSTONE) {

                // Every Eddystone response starts with a sub-command id and a parameter id, both
                // listed as entries before their payload. Sub-command 1 gives four enable flags.
                // Sub-commands 2, 3 and 4 decode identity data for parameter 1, and sub-command 2
                // gives major, minor and RSSI for parameter 2. Parameter 3 with sub-commands 2 to
                // 5 gives the power and interval settings at the end.
                int subCommandId = reader.read();
                int parameterId = reader.read();

                addCommandDataModel(listData, "SubCommandId", Integer.toString(subCommandId), iStatus, command);
                addCommandDataModel(listData, "ParameterId", Integer.toString(parameterId), iStatus, command);

                if (subCommandId == 1) {
                    addCommandDataModel(listData, "Enable I Beacon", Integer.toString(reader.read()), iStatus, command);
                    addCommandDataModel(listData, "Enable Eddystone Beacon UID", Integer.toString(reader.read()), iStatus, command);
                    addCommandDataModel(listData, "Enable Eddystone Beacon URL", Integer.toString(reader.read()), iStatus, command);
                    addCommandDataModel(listData, "Enable Eddystone Beacon TLM", Integer.toString(reader.read()), iStatus, command);

                } else if (subCommandId == 2) {
                    if (parameterId == 1) {
                        // The UUID is cut from the raw array, not from the reader, so the reader
                        // is not advanced by this slice. Offset 3 is the first byte after status,
                        // sub-command id and parameter id, and the 16 bytes run to offset 19.
                        String iBeaconUuid = SmartDevice.calculateUuidString(Arrays.copyOfRange(data, 3, 19));
                        addCommandDataModel(listData, "UUID", iBeaconUuid, iStatus, command);
                    } else if (parameterId == 2) {
                        addCommandDataModel(listData, "Major", Integer.toString(reader.readWord()), iStatus, command);
                        addCommandDataModel(listData, "Minor", Integer.toString(reader.readWord()), iStatus, command);
                        addCommandDataModel(listData, "RSSI", Integer.toString(reader.readSignedByte()), iStatus, command);
                    }


                } else if (subCommandId == 3) {
                    if (parameterId == 1) {
                        // The namespace takes 10 bytes from offset 3 and the instance takes the
                        // next 6. Both pass through SmartDevice.calculateUuidString and have their
                        // dashes stripped, so each is shown as one unbroken string.
                        String uidNameSpace = SmartDevice.calculateUuidString(Arrays.copyOfRange(data, 3, 13));
                        String uidInstance = SmartDevice.calculateUuidString(Arrays.copyOfRange(data, 13, 19));
                        addCommandDataModel(listData, "UID NameSpace", uidNameSpace.replace("-", ""), iStatus, command);
                        addCommandDataModel(listData, "UID Instance", uidInstance.replace("-", ""), iStatus, command);
                    }

                } else if (subCommandId == 4) {
                    if (parameterId == 1) {
                        // The scheme byte sits at offset 3, and the encoded URL sits in the 16
                        // bytes from offset 4. A Java byte is signed, so scheme values above 127
                        // become negative here, and the bounds check below maps them to an empty
                        // prefix. If the array is shorter than 20 bytes, copyOfRange pads the URL
                        // slice with zero bytes.
                        int schemeByte = data[3];
                        int domainCodeIndex = -1;
                        int domainCodeValueIndex = -1;
                        byte[] urlData = Arrays.copyOfRange(data, 4, 20);

                        // Index of the last non-zero byte
                        int validLength = -1;
                        // Trailing zero padding is dropped by keeping everything up to the last
                        // non-zero byte; zeros in the middle stay. An all-zero slice leaves
                        // validLength at -1 and the URL empty.
                        for (int i = 0, uLength = urlData.length; i < uLength; i++) {
                            if (urlData[i] != (byte) 0) {
                                validLength = i;
                            }
                        }

                        urlData = Arrays.copyOfRange(urlData, 0, validLength + 1);

                        // Find the first byte that is an encoded domain suffix
                        out:
                        for (int i = 0, cLength = Utils.urlDomainCode.length; i < cLength; i++) {
                            // The outer loop walks the code values from 0 upward and the inner
                            // loop scans the bytes. The match is therefore the lowest code value
                            // present anywhere in the URL, at its first position, not necessarily
                            // the earliest code byte. If code 7 is at position 5 and code 2 at
                            // position 8, code 2 at position 8 wins. Only values below
                            // Utils.urlDomainCode.length can match.
                            for (int j = 0, dLength = urlData.length; j < dLength; j++) {
                                if (i == (int) urlData[j]) {
                                    domainCodeIndex = j;
                                    domainCodeValueIndex = i;
                                    break out;
                                }
                            }
                        }

                        // The tail starts at the code byte itself and runs to the end, and it is
                        // empty when no code was found. The URL text keeps only the bytes before
                        // the code, or all of them when none was found.
                        byte[] extraData = Arrays.copyOfRange(urlData, domainCodeIndex == -1 ? urlData.length : domainCodeIndex, urlData.length);

                        domainCodeIndex = domainCodeIndex == -1 ? urlData.length : domainCodeIndex;
                        urlData = Arrays.copyOfRange(urlData, 0, domainCodeIndex);

                        String url = new String(urlData);
                        // trim() removes characters at or below the space character from both ends
                        // of the tail. A code byte with a value of 32 or less at its start is
                        // dropped along with any spaces.
                        String extraString = new String(extraData).trim();
                        String DomainCodeValue = domainCodeValueIndex == -1 ? "" : Utils.urlDomainCode[domainCodeValueIndex];
                        // With no code found, ".com" is added only when the URL has no slash, does
                        // not contain eiot.co and there is no tail. Otherwise nothing is appended
                        // here.
                        if (domainCodeValueIndex == -1) {
                            if (url.indexOf("/") == -1) {
                                if (url.indexOf("eiot.co") == -1) {
                                    if (extraString.isEmpty() || extraString.equalsIgnoreCase("")) {
                                        DomainCodeValue = ".com";
                                    }
                                }
                            }
                        }

                        // For eiot.co URLs with a path, the text after the first slash is parsed
                        // as a long and replaced by Utils.decodeSerial's result. Non-numeric text
                        // there throws NumberFormatException, which is not caught in this block.
                        // replace swaps every occurrence of that text in the URL, not only the one
                        // in the path.
                        if (url.indexOf("eiot.co") > -1 && url.indexOf('/') > -1) {
                            String serialNumberToReplace = url.substring(url.indexOf('/') + 1);
                            if (!serialNumberToReplace.equalsIgnoreCase("")) {
                                String serialNumber = String.valueOf(Utils.decodeSerial(Long.parseLong(url.substring(url.indexOf('/') + 1))));
                                url = url.replace(serialNumberToReplace, serialNumber);
                            }
                        }

                        // The scheme byte indexes Utils.urlSchemePrefix, and any index outside
                        // that array adds no prefix.
                        String schemePrefix = schemeByte >= 0 && schemeByte < Utils.urlSchemePrefix.length ? Utils.urlSchemePrefix[schemeByte] : "";
                        String finalUrl = schemePrefix + url + DomainCodeValue;

                        // A non-empty tail is appended after the domain suffix. When the built URL
                        // contains eiot.co, the tail is first parsed as a long and decoded with
                        // Utils.decodeSerial, which throws NumberFormatException for non-numeric
                        // text.
                        if (extraString.isEmpty() || extraString.equalsIgnoreCase("")) {
                        } else {
                            if (finalUrl.indexOf("eiot.co") > -1) {
                                extraString = Utils.decodeSerial(Long.parseLong(extraString));
                            }
                            finalUrl += extraString;
                        }
                        addCommandDataModel(listData, "URL", finalUrl, iStatus, command);
                    }
                }

                // Parameter 3 shares one layout across sub-commands 2 to 5: a signed power byte
                // and an interval word, then the energy saving power and interval as a second pair
                // in the same order.
                if ((subCommandId == 2 || subCommandId == 3 || subCommandId == 4 || subCommandId == 5) && parameterId == 3) {
                    addCommandDataModel(listData, "Broadcast Tx Power", Integer.toString(reader.readSignedByte()), iStatus, command);
                    addCommandDataModel(listData, "Advertising Interval", Integer.toString(reader.readWord()), iStatus, command);
                    addCommandDataModel(listData, "Energy Saving Power Tx", Integer.toString(reader.readSignedByte()), iStatus, command);
                    addCommandDataModel(listData, "Energy Saving Advertising Interval", Integer.toString(reader.readWord()), iStatus, command);
                }
            }


            if (command == READ_GLOBAL_TX_POWER) {
                // Two leading bytes are read and discarded before the signed power value.
                reader.read();
                reader.read();
                addCommandDataModel(listData, "Global Tx Power", Integer.toString(reader.readSignedByte()), iStatus, command);
            }

            if (command == READ_ENERGY_METER_ALL_PARAMETER) {
                double Voltage = 0;
                double Current = 0;
                double PF = 0;
                double Frequency = 0;
                double KWatt = 0;
                double KVATa = 0;
                double KVAR = 0;
                double KWh = 0;
                double KVARh = 0;
                double KVAh = 0;

                // Utils.decimalFormat is a shared instance, not a fresh one. It is used only for
                // the three energy totals at the end.
                DecimalFormat decimalFormat = Utils.decimalFormat;


                // Voltage, current, power factor and frequency come first as 32-bit patterns
                // converted by Utils.LongToIEEE754. The 3-long string and single value after them
                // are skipped so the next conversion starts on the power fields.
                Voltage = Utils.LongToIEEE754(reader.readUInt());
                Current = Utils.LongToIEEE754(reader.readUInt());
                PF = Utils.LongToIEEE754(reader.readUInt());
                Frequency = Utils.LongToIEEE754(reader.readUInt());


                try {
                    reader.readString(3);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader.read();

                KWatt = Utils.LongToIEEE754(reader.readUInt());
                KVATa = Utils.LongToIEEE754(reader.readUInt());
                KVAR = Utils.LongToIEEE754(reader.readUInt());

                // The totals sit between skipped filler: 7 characters and a value before KWh and
                // KVARh, 3 characters and a value before KVAh, and 11 characters after it. An
                // IOException anywhere here is printed and leaves the remaining totals at 0.
                try {
                    reader.readString(7);
                    reader.read();
                    KWh = reader.readDouble();
                    KVARh = reader.readDouble();
                    reader.readString(3);
                    reader.read();
                    KVAh = reader.readDouble();
                    reader.readString(11);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                addCommandDataModel(listData, "Voltage", Double.toString(Voltage), iStatus, command);
                addCommandDataModel(listData, "Current", Double.toString(Current), iStatus, command);
                addCommandDataModel(listData, "PF", Double.toString(PF), iStatus, command);
                addCommandDataModel(listData, "Frequency", Double.toString(Frequency), iStatus, command);

                addCommandDataModel(listData, "KW(Active power)", Double.toString(KWatt), iStatus, command);
                addCommandDataModel(listData, "KVA(Apparent power)", Double.toString(KVATa), iStatus, command);
                addCommandDataModel(listData, "KVAR(reactive power)", Double.toString(KVAR), iStatus, command);
                // The totals are rounded by formatting through Utils.decimalFormat and parsing the
                // text back into a double before display. The other values are shown unrounded.
                addCommandDataModel(listData, "KWh", Double.toString(Double.valueOf(decimalFormat.format(KWh))), iStatus, command);
                addCommandDataModel(listData, "KVARh", Double.toString(Double.valueOf(decimalFormat.format(KVARh))), iStatus, command);
                addCommandDataModel(listData, "KVAh", Double.toString(Double.valueOf(decimalFormat.format(KVAh))), iStatus, command);

            }
            if (command == READ_DIAGNOSTIC_PARAMETER) {
                int deviceResetCount = 0;
                long powerOnTIme = 0;
                // A reset count word is followed by an unsigned 32-bit power-on time in minutes.
                deviceResetCount = reader.readWord();
                powerOnTIme = reader.readUInt();
                addCommandDataModel(listData, "Device reset count", Integer.toString(deviceResetCount), iStatus, command);
                addCommandDataModel(listData, "Power On Time (Minutes)", Long.toString(powerOnTIme), iStatus, command);
            }

            if (command == GET_SERIAL_NUMBER_OF_DEVICE) {
                try {
                    // The serial is a fixed 18-long string. If reading it fails, no serial entry
                    // is added.
                    String deviceSerial = reader.readString(18);
                    addCommandDataModel(listData, "Device Serial", deviceSerial, iStatus, command);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            try {
                // The reader is closed only in the non-empty path, after whichever block ran. A
                // failure here is printed and the list is still returned.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return listData;
    }

}
