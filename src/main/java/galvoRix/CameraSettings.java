/*
 * Holds one camera's settings block from an image header, read in a fixed field order after a
 * 32-bit marker.
 */
package galvoRix;

import com.zendeto.androidlelibrary.BinaryReader;

public class CameraSettings {

    private static long headerPattern = 0x01ABCDEFL;

    public int contrast;
    public int brightness;
    public int saturation;
    public int quality;
    public int effects;
    public int lightMode;
    public int shutterSpeed;
    public int cameraClock;
    public int cdly;
    public int drive;
    public int extraLines;

    public CameraSettings()
    {
    }

    /**
     * Returns false right after reading a marker that differs from headerPattern and leaves the
     * fields untouched; ImageHeader relies on this to end its block loop.
     */
    boolean read(BinaryReader reader)
    {
        long hdr = reader.readUInt();
        if(hdr != headerPattern)
            return false;

        contrast = reader.read();
        brightness = reader.read();
        saturation = reader.read();
        quality = reader.read();
        effects = reader.read();
        lightMode = reader.read();
        shutterSpeed = reader.readWord();
        cameraClock = reader.read();
        // Read and dropped so that the following fields stay aligned.
        reader.read();
        cdly = reader.readWord();
        drive = reader.read();
        reader.read();
        extraLines = reader.readWord();
        return true;
    }

}
