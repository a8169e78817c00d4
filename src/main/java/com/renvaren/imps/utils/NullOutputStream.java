package com.renvaren.imps.utils;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
    /**
     * Throw away everything sent to us by doing nothing.
     *
     * @param b the int holding the data to discard.
     */
    @Override
    public void write(int b) throws IOException {
    }
}
