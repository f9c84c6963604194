/* Stand-in for the Google Drive Android API (see Drive): a folder of the drive. */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DriveFolder {
    private final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    public DriveId getDriveId() {
        return id;
    }

    private File carpeta() {
        return new File(Drive.raiz(), id.encodeToString());
    }

    /**
     * A folder that already has this title is reused and reported as created, where Drive would
     * make a second folder beside it.
     */
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        File nueva = new File(carpeta(), changeSet.getTitle());
        boolean hecha = nueva.isDirectory() || nueva.mkdirs();
        DriveFolder resultado = new DriveFolder(new DriveId(Drive.ruta(nueva)));
        return Drive.respuesta(new DriveFolderResult() {
            @Override
            public DriveFolder getDriveFolder() {
                return resultado;
            }

            @Override
            public Status getStatus() {
                return hecha ? Status.RESULT_SUCCESS : new Status(CommonStatusCodes.ERROR);
            }
        });
    }

    /**
     * A file with this title is overwritten, where Drive would add another file with the same
     * title.
     */
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        File nuevo = new File(carpeta(), changeSet.getTitle());
        Status estado = Status.RESULT_SUCCESS;
        try (FileOutputStream salida = new FileOutputStream(nuevo)) {
            contents.escrito.writeTo(salida);
        } catch (IOException e) {
            estado = new Status(CommonStatusCodes.ERROR, e.getMessage());
        }
        final Status fin = estado;
        DriveFile archivo = new DriveFile(new DriveId(Drive.ruta(nuevo)));
        return Drive.respuesta(new DriveFileResult() {
            @Override
            public DriveFile getDriveFile() {
                return archivo;
            }

            @Override
            public Status getStatus() {
                return fin;
            }
        });
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        List<Metadata> encontrados = new ArrayList<>();
        Drive.buscar(carpeta(), query, false, encontrados);
        return Drive.respuesta(Drive.buffer(encontrados));
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }
}
