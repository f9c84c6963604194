/*
 * Uploads the admin and pagos databases into a Google Drive folder named after the route read from
 * local settings. A button press searches Drive for an item with that title, and the first match
 * is used as the folder. When nothing matches, a folder of that name is created in the root.
 * subirBases then chains the two uploads through callbacks, so pagos starts only after admin's
 * file exists. Any failure stops the chain and shows a message in lblnotificaciones.
 */
package colombia.ancorp.prestacop.Drive;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

/**
 * Google Drive variant of subirCopia: uploads the admin.db and pagos.db databases into the
 * route's Drive folder (the folder titled with the route name, created in the root if missing),
 * where selecionarRuta looks for "admin.db".
 */
public class subirCopiaDrive extends AppCompatActivity {
    private GoogleApiClient apiClient;
    private TextView lblnotificaciones;
    private String ruta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subir_copia_drive);
        // The route name is both shown on screen and used as the Drive folder title.
        ruta = meTodo.getdbLocal(this, "ruta");
        ((TextView) findViewById(R.id.lblrutasubircopiadrive)).setText("RUTA: " + ruta);
        lblnotificaciones = (TextView) findViewById(R.id.lblnotificacionesdrive);
        Button btnsubircopia = (Button) findViewById(R.id.btnsubircopiadrive);
        btnsubircopia.setOnClickListener(v -> buscarCarpetaRuta());
    }

    private void buscarCarpetaRuta() {
        lblnotificaciones.setText("Buscando la ruta en Google Drive...");
        // Matches on exact title only, so any Drive item with the route name can match, not only a
        // folder.
        Query query = new Query.Builder().addFilter(Filters.eq(SearchableField.TITLE, ruta)).build();
        Drive.DriveApi.query(apiClient, query).setResultCallback(result -> {
            if (result.getStatus().isSuccess() && result.getMetadataBuffer().getCount() > 0) {
                // With several matches, only the first result is used.
                subirBases(result.getMetadataBuffer().get(0).getDriveId().asDriveFolder());
            } else {
                MetadataChangeSet carpeta = new MetadataChangeSet.Builder().setTitle(ruta).build();
                Drive.DriveApi.getRootFolder(apiClient).createFolder(apiClient, carpeta).setResultCallback(creada -> {
                    if (creada.getStatus().isSuccess()) subirBases(creada.getDriveFolder());
                    else lblnotificaciones.setText("No se pudo crear la ruta en Google Drive");
                });
            }
            result.release();
        });
    }

    private void subirBases(DriveFolder carpeta) {
        // Nests the pagos upload in admin's completion callback so that the two run one after the
        // other, and the final message appears only when both succeeded.
        subirBase(carpeta, "admin", () -> subirBase(carpeta, "pagos",
                () -> lblnotificaciones.setText("Copia subida a Google Drive")));
    }

    private void subirBase(DriveFolder carpeta, String base, Runnable siguiente) {
        lblnotificaciones.setText("Subiendo " + base + ".db...");
        Drive.DriveApi.newDriveContents(apiClient).setResultCallback(result -> {
            DriveContents contenido = result.getDriveContents();
            // getDatabasePath resolves the app's database file by name, so "admin" and "pagos"
            // must match the names the helpers open.
            try (InputStream entrada = new FileInputStream(getDatabasePath(base));
                 OutputStream salida = contenido.getOutputStream()) {
                // Copies the file in 8 KB chunks into the new Drive contents. A read error is
                // logged through meTodo.errorPrestaCOP and stops before anything is created in
                // Drive.
                byte[] buffer = new byte[8192];
                int leidos;
                while ((leidos = entrada.read(buffer)) > 0) salida.write(buffer, 0, leidos);
            } catch (IOException e) {
                meTodo.errorPrestaCOP(this, "subirCopiaDrive", "subirBase", e.toString());
                lblnotificaciones.setText("Error al leer " + base + ".db");
                return;
            }
            // The Drive title adds ".db", while the local database file is looked up without it.
            MetadataChangeSet archivo = new MetadataChangeSet.Builder().setTitle(base + ".db").build();
            carpeta.createFile(apiClient, archivo, contenido).setResultCallback(creado -> {
                // Only a successful create moves on to the next step; on failure the chain stops
                // here.
                if (creado.getStatus().isSuccess()) siguiente.run();
                else lblnotificaciones.setText("Error al subir " + base + ".db");
            });
        });
    }
}
