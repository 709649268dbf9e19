package com.drararix.schema.metadata;

import java.io.PipedInputStream;

/**
 * One chunk of COPY data. MTKData.getTableData writes the chunk through the connected
 * PipedOutputStream from its own thread and only then hands the stream to the loader, so the pipe
 * buffer holds the whole chunk (bufferSize bytes) and a write never waits for a reader.
 */
public class LargeBufferInputStream extends PipedInputStream {

    private int numRows = 0;

    public LargeBufferInputStream(int bufferSize) {
        super(bufferSize);
    }

    /** The number of bytes written and not read yet (before the loader reads: the chunk length). */
    public synchronized int getLength() {
        if (in < 0)
            return 0;
        if (in == out)
            return buffer.length;
        return in > out ? in - out : in + buffer.length - out;
    }

    /** The number of complete rows in the chunk. */
    public int getNumRows() {
        return numRows;
    }

    public void addRowNum() {
        numRows++;
    }

    /** Cuts the unread data back to length bytes, dropping a partly written last row. */
    public synchronized void truncateData(int length) {
        if (length <= 0)
            in = -1;
        else if (length < getLength())
            in = (out + length) % buffer.length;
    }
}
