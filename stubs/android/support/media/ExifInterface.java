// Stand-in for the Android support library's ExifInterface (subsampling-scale-image-view reads a
// photo's orientation with it): the framework's android.media.ExifInterface under the support name.
package android.support.media;

import java.io.IOException;

public class ExifInterface extends android.media.ExifInterface {

    public ExifInterface(String filename) throws IOException {
        super(filename);
    }
}
