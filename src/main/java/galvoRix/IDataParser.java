package galvoRix;

import com.zendeto.androidlelibrary.BinaryReader;
import com.zendeto.androidlelibrary.model.BLETagModel;

/**
 * Turns one event record of a device into a model.
 */
public interface IDataParser {
    BLETagModel parse(BinaryReader reader);
}
