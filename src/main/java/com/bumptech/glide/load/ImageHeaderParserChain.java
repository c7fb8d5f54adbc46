/*
 * Asks an ordered list of image header parsers for an image's orientation or type and stops at the
 * first parser that gives a definite answer. Each public method adapts one kind of source (a
 * rewindable file descriptor, an input stream or a byte buffer) into a small reader callback, and
 * the two private loops walk the list with it. Streams are marked once and reset after every
 * parser, and descriptors are rewound before and after every parser, so each parser reads from the
 * start of the data.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class ImageHeaderParserChain {
    /**
     * Lets the shared loops query a parser without knowing the data source; each public method
     * supplies an implementation bound to its own source.
     */
    private interface OrientationReader {
        int getOrientation(ImageHeaderParser parser) throws IOException;
    }

    private interface TypeReader {
        ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
    }

    // Returns the first orientation a parser reports, or -1 if none does
    private static int getOrientationInternal(List<ImageHeaderParser> list, OrientationReader orientationReader) throws IOException {
        // Only an answer of exactly -1 moves on to the next parser; any other value, even another
        // negative, is returned at once, and an empty list skips the loop.
        int i = -1;
        int size = list.size();
        int index = 0;
        while (index < size) {
            int orientation = orientationReader.getOrientation(list.get(index));
            if (orientation == i) {
                index++;
                i = -1;
            } else {
                return orientation;
            }
        }
        return i;
    }

    // Returns the first type a parser recognizes, or UNKNOWN if none does
    private static ImageHeaderParser.ImageType getTypeInternal(List<ImageHeaderParser> list, TypeReader typeReader) throws IOException {
        int size = list.size();
        // List order sets priority: if two parsers both recognise the data, the first one's type
        // is returned and the second is never called.
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType type = typeReader.getType(list.get(i));
            if (type != ImageHeaderParser.ImageType.UNKNOWN) {
                return type;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                int orientation;
                try {
                    // Rewinding before opening makes each parser start at the beginning of the
                    // file, even after an earlier parser advanced the shared descriptor.
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    orientation = imageHeaderParser.getOrientation(inputStream, arrayPool);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                // Close errors are ignored so a successfully read orientation is not lost; the
                // last rewind leaves the descriptor at its start for the next parser or the
                // caller.
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    public static int getOrientation(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream answers -1 without consulting any parser.
        if (inputStream == null) {
            return -1;
        }
        // Parsers share one stream through mark and reset, so a stream without mark support is
        // wrapped in a buffered stream that takes its buffers from the array pool.
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // The mark limit is 5 MiB (5 × 1024 × 1024 bytes); a parser that reads past it before
        // returning may make the following reset fail with an IOException.
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        return getOrientationInternal(list, new OrientationReader() {
            @Override
            public int getOrientation(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    int orientation = imageHeaderParser.getOrientation(inputStream2, arrayPool);
                    return orientation;
                } finally {
                    // Resetting in finally returns the stream to the mark whether the parser
                    // answers or throws, so the next parser, or the caller, starts at the same
                    // position.
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final ArrayPool arrayPool) throws IOException {
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                InputStream inputStream = null;
                ImageHeaderParser.ImageType type;
                try {
                    inputStream = new RecyclableBufferedInputStream(new FileInputStream(parcelFileDescriptorRewinder.rewindAndGet().getFileDescriptor()), arrayPool);
                    type = imageHeaderParser.getType(inputStream);
                } catch (Throwable th) {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException unused2) {
                        }
                    }
                    parcelFileDescriptorRewinder.rewindAndGet();
                    throw th;
                }
                try {
                    inputStream.close();
                } catch (IOException unused) {
                }
                parcelFileDescriptorRewinder.rewindAndGet();
                return type;
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream inputStream, final ArrayPool arrayPool) throws IOException {
        // A null stream is reported as UNKNOWN rather than as an error.
        if (inputStream == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new RecyclableBufferedInputStream(inputStream, arrayPool);
        }
        // Same mark limit and per-parser reset as the stream-based orientation lookup.
        inputStream.mark(5242880);
        final InputStream inputStream2 = inputStream;
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    ImageHeaderParser.ImageType type = imageHeaderParser.getType(inputStream2);
                    return type;
                } finally {
                    inputStream2.reset();
                }
            }
        });
    }

    public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        // A byte buffer needs no mark or rewind here; each parser is handed the same buffer object
        // directly.
        if (byteBuffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return getTypeInternal(list, new TypeReader() {
            @Override
            public ImageHeaderParser.ImageType getType(ImageHeaderParser imageHeaderParser) throws IOException {
                return imageHeaderParser.getType(byteBuffer);
            }
        });
    }
}
