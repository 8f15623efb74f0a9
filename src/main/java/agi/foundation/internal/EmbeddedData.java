package agi.foundation.internal;

import agi.foundation.DataUnavailableException;
import agi.foundation.Localization;
import agi.foundation.compatibility.ArgumentNullException;
import agi.foundation.compatibility.Assembly;
import agi.foundation.compatibility.RuntimeIOException;
import agi.foundation.compatibility.StreamHelper;
import agi.foundation.compatibility.annotations.Internal;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.annotation.Nonnull;

/**
 * Gives access to data files packaged with the library. The files are gzip-compressed arrays of
 * big-endian numbers (64-bit doubles or 32-bit integers), stored as resources next to the class
 * that uses them.
 */
@Internal
public final class EmbeddedData {
    private EmbeddedData() {
    }

    /**
     * Reads an array of doubles from a compressed resource.
     *
     * @param type The class whose package holds the resource.
     * @param resourceName The name of the resource.
     * @param count The number of values to read.
     * @return The values.
     * @throws DataUnavailableException The resource does not exist or holds fewer values.
     */
    @Nonnull
    public static double[] decompressDoubleArray(@Nonnull Class<?> type, @Nonnull String resourceName, int count) {
        double[] result = new double[count];
        try (DataInputStream stream = new DataInputStream(getResource(type, resourceName))) {
            for (int i = 0; i < count; ++i) {
                result[i] = stream.readDouble();
            }
        } catch (EOFException e) {
            throw new DataUnavailableException(Localization.unableToOpenRequiredDataFile(resourceName), e);
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
        return result;
    }

    /**
     * Reads an array of integers from a compressed resource.
     *
     * @param type The class whose package holds the resource.
     * @param resourceName The name of the resource.
     * @param count The number of values to read.
     * @return The values.
     * @throws DataUnavailableException The resource does not exist or holds fewer values.
     */
    @Nonnull
    public static int[] decompressIntegerArray(@Nonnull Class<?> type, @Nonnull String resourceName, int count) {
        int[] result = new int[count];
        try (DataInputStream stream = new DataInputStream(getResource(type, resourceName))) {
            for (int i = 0; i < count; ++i) {
                result[i] = stream.readInt();
            }
        } catch (EOFException e) {
            throw new DataUnavailableException(Localization.unableToOpenRequiredDataFile(resourceName), e);
        } catch (IOException e) {
            throw new RuntimeIOException(e);
        }
        return result;
    }

    private static GZIPInputStream getResource(@Nonnull Class<?> type, @Nonnull String resourceName) {
        if (type == null) {
            throw new ArgumentNullException("type");
        }
        InputStream stream = Assembly.getExecutingAssembly().getManifestResourceStream(type, resourceName);
        if (stream == null) {
            throw new DataUnavailableException(Localization.unableToOpenRequiredDataFile(resourceName));
        }
        // The resource is stored gzip-compressed, and the returned stream yields the decompressed
        // bytes.
        return StreamHelper.createGZipStream(stream);
    }
}
