/* Stand-in for the Google Drive Android API (see Drive): a file's bytes, read or to be written. */
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final File archivo;
    final ByteArrayOutputStream escrito = new ByteArrayOutputStream();

    DriveContents(File archivo) {
        this.archivo = archivo;
    }

    public InputStream getInputStream() {
        try {
            return archivo == null ? new ByteArrayInputStream(escrito.toByteArray()) : new FileInputStream(archivo);
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public OutputStream getOutputStream() {
        return escrito;
    }
}
