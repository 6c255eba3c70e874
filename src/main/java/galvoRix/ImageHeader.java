/*
 * Decodes the optional header at the start of an image byte array. The constructor checks for a
 * four-byte signature at offset 0 and only then reads the image sizes, error code, flash sequence,
 * capture time and an 18-character device serial, followed by CameraSettings blocks until one
 * lacks its marker. With exactly two blocks it also reads a type byte that marks raw images and,
 * for those, their width and height. Without the signature every field keeps its default, with
 * headerSize 0 and cameraSettings null.
 */
package galvoRix;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.Utils;

import java.io.IOException;
import java.util.ArrayList;

public class ImageHeader {
    byte[] headerPattern = new byte[] { 0x01, (byte) 0xEF, (byte) 0xCD, (byte) 0xAB};
    byte[] patternToSearch = new byte[] { (byte) 0xFF, (byte) 0xFE, (byte) 0x03};
    public long image1size;
    public long image2size;
    public long errorCode;
    public long flashSequence;
    public long captureTime;
    public String deviceSerial;
    public int headerSize = 0;
    public CameraSettings[] cameraSettings;
    public boolean IsRawImage;
    public int RawImageWidth;
    public int RawImageHeight;
    public boolean hasHeader;
    public boolean hasExtraData;

    public ImageHeader(byte[] imageData) {
        hasHeader = Utils.IsMatch(imageData, 0, headerPattern); //Image has header
        ArrayList<CameraSettings> cameraSettingList = new ArrayList<>();
        if (hasHeader) {
            BinaryReader reader = null;
            try {
                reader = new BinaryReader(imageData);
                // Skips the signature already matched above.
                reader.readUInt();
                image1size = reader.readUInt();
                image2size = reader.readUInt();
                errorCode = reader.readUInt();
                flashSequence = reader.readUInt();
                captureTime = reader.readUInt();

                try {
                    // An IOException leaves deviceSerial null while parsing goes on.
                    deviceSerial = reader.readString(18);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                reader.readWord();

                while (true) {
                    CameraSettings settings = new CameraSettings();
                    // The failed read still consumes the marker-sized value it tested.
                    if (!settings.read(reader))
                        break;
                    cameraSettingList.add(settings);
                }
                if (cameraSettingList.size() == 2) {
                    try {
                        reader.readString(4);
                        byte t = (byte) reader.read();
                        IsRawImage = (t == 2);
                        if (IsRawImage) {
                            reader.read();
                            RawImageWidth = reader.readWord();
                            RawImageHeight = reader.readWord();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // headerSize is fixed at 512, however many bytes the fields above took.
                headerSize = 512;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                    }
                }
            }
            cameraSettings = cameraSettingList.toArray(new CameraSettings[cameraSettingList.size()]);
        }
    }
}
