package info.cyderen.picu;

import java.io.IOException;
import java.nio.file.Files;

/**
 * The host's part under Robolectric, which leaves nativeLibraryDir null: Fresco's SoLoader needs
 * a folder there.
 */
public class TestPicU extends PicU {

    @Override
    public void onCreate() {
        try {
            getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
