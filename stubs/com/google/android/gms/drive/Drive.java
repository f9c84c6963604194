/*
 * Stand-in for the Google Drive Android API (com.google.android.gms.drive), which no registry
 * serves. Google Drive is a server: here it is a folder in the app's private storage
 * ("googledrive"), where folders and files are created, found by title, written and read for real.
 * The GoogleApiClient handed in is not needed and may be null. Results come on the main thread.
 */
package com.google.android.gms.drive;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class Drive {
    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public DriveFolder getRootFolder(GoogleApiClient client) {
            return new DriveId("").asDriveFolder();
        }

        // Only each item's title is tested against the query, and items in any subfolder are found
        // too; no server is asked and the results never come in pages.
        @Override
        public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
            List<Metadata> encontrados = new ArrayList<>();
            buscar(raiz(), query, true, encontrados);
            return respuesta(buffer(encontrados));
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
            DriveContents nuevo = new DriveContents(null);
            return respuesta(new DriveContentsResult() {
                @Override
                public DriveContents getDriveContents() {
                    return nuevo;
                }

                @Override
                public Status getStatus() {
                    return Status.RESULT_SUCCESS;
                }
            });
        }
    };

    private Drive() {
    }

    /** The folder that holds this app's drive. */
    static File raiz() {
        try {
            android.content.Context app = (android.content.Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return app.getDir("googledrive", android.content.Context.MODE_PRIVATE);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static String ruta(File archivo) {
        return raiz().toURI().relativize(archivo.toURI()).getPath().replaceAll("/$", "");
    }

    static void buscar(File carpeta, Query query, boolean recursivo, List<Metadata> encontrados) {
        File[] hijos = carpeta.listFiles();
        if (hijos == null) return;
        java.util.Arrays.sort(hijos);
        for (File hijo : hijos) {
            if (query.cumple("title", hijo.getName())) encontrados.add(() -> new DriveId(ruta(hijo)));
            if (recursivo && hijo.isDirectory()) buscar(hijo, query, true, encontrados);
        }
    }

    static DriveApi.MetadataBufferResult buffer(List<Metadata> encontrados) {
        MetadataBuffer buffer = new MetadataBuffer(encontrados);
        return new DriveApi.MetadataBufferResult() {
            @Override
            public MetadataBuffer getMetadataBuffer() {
                return buffer;
            }

            // Releasing does nothing here, so the buffer stays usable afterwards.
            @Override
            public void release() {
            }

            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }
        };
    }

    /** A result that is ready at once and is delivered on the main thread. */
    static <R extends Result> PendingResult<R> respuesta(R resultado) {
        return new PendingResult<R>() {
            private boolean cancelado;

            @Override
            public R await() {
                return resultado;
            }

            @Override
            public R await(long tiempo, TimeUnit unidad) {
                return resultado;
            }

            @Override
            public void cancel() {
                cancelado = true;
            }

            @Override
            public boolean isCanceled() {
                return cancelado;
            }

            @Override
            public void setResultCallback(ResultCallback<? super R> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (!cancelado) callback.onResult(resultado);
                });
            }

            // The timeout is ignored, so the callback never gets a timed-out status as the real
            // PendingResult can deliver.
            @Override
            public void setResultCallback(ResultCallback<? super R> callback, long tiempo, TimeUnit unidad) {
                setResultCallback(callback);
            }
        };
    }
}
