package agi.foundation.celestial.icrfdata;

import agi.foundation.compatibility.Assembly;
import agi.foundation.compatibility.StreamHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
 * Gives access to data files packaged with the library.
 */
@Internal
public final class EmbeddedData {
    private EmbeddedData() {
    }

    public static InputStream getIAU2006_XYS() {
        return getResource("IAU2006_XYS.dat.gz");
    }

    private static GZIPInputStream getResource(String resourceName) {
        // The resource is stored gzip-compressed, and the returned stream yields the decompressed
        // bytes.
        return StreamHelper.createGZipStream(Assembly.getExecutingAssembly().getManifestResourceStream(EmbeddedData.class, resourceName));
    }
}
