/*
 * Lets the user edit the HTML template for loan contracts, restore the built-in one, save it and
 * preview it as a PDF. On start the editor is filled from row id=1 of the local datospdf table, or
 * from getHtmldefecto when that row is missing or its html is empty. Saving needs licencia "3". It
 * updates or inserts row id=1 with the html, the contract lettering and today's date, then uploads
 * the html to Firebase. For the preview, palabras finds the @ tags, mensaje swaps each known tag
 * for fixed sample client data or the stored company name and phone, and the result is converted
 * to a PDF file that mostrarPDF opens in an outside viewer.
 */
package colombia.ancorp.prestacop.Ajustes;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PdfConverter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.baseLocal;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DisenoContrato extends AppCompatActivity {

    private Context context;

    private EditText txtcontratohtml;

    private Button btnguardar,btnver, btnoriginal;
    private FirebaseAuth mAuth;
    /**
     * Firebase uid of the signed-in user, set in onCreate and used by guardarServer to build the
     * upload path.
     */
    private String idUser="n0";

    private String htmldefecto=getHtmldefecto();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_diseno_contrato);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        context=this;

        mAuth = FirebaseAuth.getInstance();
        // getCurrentUser() is dereferenced directly, so the screen expects a user who is already
        // signed in.
        idUser = mAuth.getCurrentUser().getUid();

        txtcontratohtml=findViewById(R.id.txtcontratohtml);
        btnoriginal=findViewById(R.id.btnoriginal);
        btnguardar=findViewById(R.id.btnguardarhtml);
        btnver=findViewById(R.id.btnverhtml);

        // Puts the built-in template in the editor in place of the current text; nothing is stored
        // until the save button is pressed.
        btnoriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                txtcontratohtml.setText(getHtmldefecto());
            }
        });


        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                guardarhtml();
            }
        });

        btnver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                generarhtmlpdf();
            }
        });

        // Runs after the views are bound, because leerdatos writes straight into txtcontratohtml.
        leerdatos();

    }

    private void leerdatos(){

        try {

            // Reads through the baseDatos helper, while guardarhtml writes through baseLocal; both
            // open the database named "admin" at version 1.
            baseDatos baseDatos=new baseDatos(context,"admin",null,1);
            SQLiteDatabase database=baseDatos.getWritableDatabase();

            String query="select * from  datospdf where id=1";
            Cursor cursor=database.rawQuery(query,null);

            if (cursor.moveToFirst()){

                // Column 1 of the row holds the saved html. An empty string counts as no template,
                // so the editor falls back to the default.
                String html=cursor.getString(1);

                if (html.length()>0){
                    txtcontratohtml.setText(html);
                }else {
                    txtcontratohtml.setText(getHtmldefecto());
                }


            }else {
                txtcontratohtml.setText(getHtmldefecto());
            }

            baseDatos.close();
            database.close();
            cursor.close();

        }catch (Exception e){

            // On failure the editor keeps whatever text the layout gave it.
            Log.e("error--->"," "+e.toString());

        }

    }

    private void guardarhtml(){

        // Only licencia "3" may save; every other value gets the plan alert and nothing is written
        // locally or to Firebase.
        if (inicio.licencia.equals("3")){

        }else {
            meTodo.mensajeAlerta(context,"NO DISPONIBLE EN TU PLAN","Para usar esta funcion debes tener un plan  ORO ");
            return;
        }

        try {

            // EditText.length() is the length of its text, so an empty editor stops here before
            // any database work.
            if (txtcontratohtml.length()<=0){
                meTodo.mensajeToast(context,"Falta el codigo html ");
                return;
            }

            String contratohtml=txtcontratohtml.getText().toString();

            String letrasdefecto=getResources().getString(R.string.letracontrato);

            String contratocode= meTodo.getdbLocal(context,"contrato");

            String letrascontrato="";

            // The contrato setting decides where the contract lettering comes from: "si" takes the
            // stored letrascontrato text, and any other value takes the string resource
            // letracontrato.
            if (contratocode.equals("si")){

                String letras=meTodo.getdbLocal(context,"letrascontrato");

                letrascontrato=letras;

            }else {

                letrascontrato=letrasdefecto;

            }


            baseLocal baseLocal=new baseLocal(context,"admin",null,1);
            SQLiteDatabase database=baseLocal.getWritableDatabase();

            String query="select *  from datospdf where id=1";
            Cursor cursor=database.rawQuery(query,null);

            // The same values serve both branches. If a row with id=1 exists it is updated by its
            // id, otherwise a new row with id 1 is inserted, so a later save finds it and updates.
            ContentValues datos=new ContentValues();
            datos.put("id","1");
            datos.put("html",contratohtml);
            datos.put("contrato",letrascontrato);
            datos.put("fecha", meTodo.fechaActual());


            if (cursor.moveToFirst()){

                String id=cursor.getString(0);
                database.update("datospdf",datos,"id="+id,null);

                meTodo.mensajeToast(context,"ACTUALIZADO EXITOSO");

            }else {
                database.insert("datospdf",null,datos);

                meTodo.mensajeToast(context,"GUARDADO EXITOSO");
            }

            baseLocal.close();
            database.close();
            cursor.close();

            // Runs only after the local write succeeds; an exception above skips the upload and
            // shows the exception text as a toast.
            guardarServer(contratohtml);


        }catch (Exception e){
            meTodo.mensajeToast(context,"Error=> "+e.toString());
        }

    }


    /**
     * Builds a preview from the current editor text, not from the saved row, so unsaved edits show
     * up in the PDF.
     */
    private void generarhtmlpdf(){
        PdfConverter converter= PdfConverter.getInstance();

        // Written to desin.pdf in PrestaCOP/Prestamos under external storage; mostrarPDF rebuilds
        // this same path from the file name, so the folder and name must stay in step.
        File true_file=new File(Environment.getExternalStorageDirectory().toString(),"PrestaCOP/Prestamos/"+"desin.pdf");

        String htmlach=txtcontratohtml.getText().toString();

        // The tokens are only logged here; mensaje scans the html again on its own.
        ArrayList<String> palabrasdades=palabras(htmlach,"@"," ");
        for (int i=0;i<palabrasdades.size();i++){

            Log.w("palabras "+i, " " +palabrasdades.get(i));

        }

        // Fixed sample values show how each tag renders without needing a real client.
        String nombre="Mario";
        String telefono="3001112233";
        String modalidad="Diario";
        String capital="100000";
        String interes="20";
        String interemora="3";
        String cedula="1007";
        String plazo="30";
        String total="120000";
        String cuota="4000";

        String direccion="calle 40";
        String observaciones="observacion nada";


        String htmlhabilitado=mensaje(htmlach,nombre,telefono,modalidad,capital,interes,interemora,cedula,plazo,total,cuota,direccion,observaciones);

        converter.convert(context,htmlhabilitado,true_file);

        mostrarPDF(context,"desin.pdf");

    }


    /**
     * Works on a copy of html. For each token from palabras it replaces the token when it is
     * exactly one of the known tags, and skips unknown tokens and the extra variants palabras
     * emits. Interest values get a percent sign, so "20" becomes "20%". Date and time come from
     * meTodo at call time, and the company name and phone are read from local settings once,
     * before the loop.
     */
    private String mensaje(String html,String nombre,String telefono,String modalidad,String moncapital,String interes,String intermora,String cedula,String plazo,String total,String cuota,String direccion,String observaciones){

        String htmlacambiar=html;

        ArrayList<String> palabrasdades=palabras(html,"@"," ");

        String nombreempresa=meTodo.getdbLocal(context,"nombreempresa");
        String telefonoempresa=meTodo.getdbLocal(context,"telefonoempresa");

        for (int c=0;c<palabrasdades.size();c++){

            String palabradade=palabrasdades.get(c);

            if (palabradade.equals("@nombre")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,nombre);

            }else  if (palabradade.equals("@telefono")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,telefono);

            }else  if (palabradade.equals("@modalidad")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,modalidad);

            }else  if (palabradade.equals("@capital")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,moncapital);

            }else  if (palabradade.equals("@interes")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,interes+"%");

            }else  if (palabradade.equals("@interesmora")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,intermora+"%");

            }else  if (palabradade.equals("@cedula")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,cedula);

            }else  if (palabradade.equals("@plazo")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,plazo);

            }else  if (palabradade.equals("@total")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,total);

            }else  if (palabradade.equals("@cuota")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,cuota);

            }else  if (palabradade.equals("@direccion")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,direccion);

            }else  if (palabradade.equals("@observaciones")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,observaciones);

            }else  if (palabradade.equals("@fechaactual")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar, palabradade, meTodo.fechaActual());

            }else  if (palabradade.equals("@horaactual")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar, palabradade, meTodo.horaActual());

            }else  if (palabradade.equals("@nombreempresa")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,nombreempresa);

            }else  if (palabradade.equals("@telefonoempresa")){

                htmlacambiar=meTodo.reemplazarEtiqueta(htmlacambiar,palabradade,telefonoempresa);

            }

        }

        return htmlacambiar;
    }

    // Extrae las palabras que empiezan con la palabra clave hasta un espacio, coma o punto
    private ArrayList<String> palabras(String palabras,String palabraclave,String laultima){

        // For each tag found it adds three variants of the collected text, each with one kind of
        // terminator removed. Example: "@cedula," yields "@cedula,", "@cedula" and "@cedula,", and
        // only the second is a bare tag that mensaje can match. A tag at the very end of the text,
        // with nothing after it, is never added.
        ArrayList<String> palabra=new ArrayList<>();

        String acumula="";
        boolean leer=false;
        for (int c=0;c<palabras.length();c++){

            // Takes one character at a time as a String, so it can be compared with the
            // one-character keyword and terminator.
            int d=c+1;

            String lee=palabras.substring(c,d);

            // After an @ is seen, leer keeps every following character, including another @, until
            // a space, comma or period closes the token and clears the state.
            if (lee.equals(palabraclave) || leer==true){

                acumula=acumula+lee;

                if (lee.equals(laultima) || lee.equals(",") || lee.equals(".")){
                    String guarda=acumula.replace(" ","");
                    palabra.add(guarda);

                    String guarda1=acumula.replace(",","");
                    palabra.add(guarda1);

                    String guarda2=acumula.replace(".","");
                    palabra.add(guarda2);

                    acumula="";
                    leer=false;

                }else {

                    leer=true;

                }

            }

        }

        return palabra;
    }

    private void mostrarPDF(Context context, String nombreArchivo){

        // The same folder and file name that generarhtmlpdf wrote to.
        String pdfPath = Environment.getExternalStorageDirectory() + "/PrestaCOP/Prestamos/" + nombreArchivo;

        File file = new File(pdfPath);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The authority must match a FileProvider declared in the app manifest, or getUriForFile
        // throws IllegalArgumentException. The content URI with the read-grant flag lets the
        // outside viewer open a file it could not reach by path.
        Uri uri = FileProvider.getUriForFile(context,"colombia.ancorp.prestacop.providers.FileProvider", file);

        intent.setDataAndType(uri, "application/pdf");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // El dispositivo no tiene una aplicación compatible para abrir PDF.
            Toast.makeText(context, "No existe una aplicación para abrir el PDF", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes only the contratohtml child under usuarios/<uid>/rutas/datos and leaves the other
     * children of that node as they are. The success toast appears only when the write completes
     * on the server.
     */
    private void guardarServer(String htmlcontrato){

        // Repeats the licencia "3" gate that guardarhtml has already applied before calling here.
        if (inicio.licencia.equals("3")){

        }else {
            return;
        }

        DatabaseReference mdata= FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(idUser).child("rutas").child("datos");

        Map<String,Object> mapdata=new HashMap<>();

        mapdata.put("contratohtml",htmlcontrato);
        mdata.updateChildren(mapdata).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

                meTodo.mensajeToast(context,"Datos subidos al servidor!");

            }
        });

    }

    @Override
    public boolean onSupportNavigateUp() {

        // Returns false after onBackPressed has already handled the up navigation.
        onBackPressed();
        return false;
    }

    private String getHtmldefecto(){
        // Every @ tag in this template is followed by a space, which is the terminator palabras
        // needs to close it. The tags used are @nombreempresa, @nombre, @cedula, @telefono,
        // @fechaactual, @modalidad, @plazo, @total and @horaactual, and mensaje handles all of
        // them.
        String  htmldefecto="<!DOCTYPE html>\n" +
                "<html lang=\"es\">\n" +
                "<head>\n" +
                "\t<meta charset=\"UTF-8\">\n" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">\n" +
                "\t<meta http-equiv=\"X-UA-Compatible\" content=\"ie=edge\">\n"+
                "\t<title>Contrato</title>\n" +
                "\n" +
                "</head>\n" +
                "<body>\n" +
                "\n" +

                "  <table style=\"max-width: 700px; padding: 10px; margin:0 auto; border-collapse: collapse; background-color: #f1f1f1; border-radius: 1%;\">\n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #f3f5f5; text-align: left; padding: 0\">\n" +
                "        <a style=\"background-color: #34495e;\">\n" +
                "        </a>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "  \n" +
                "    <tr>\n" +
                "      <td style=\"margin: 4% 5% 2%; text-align: center; font-size: 25px; font-weight: bold; font-family: sans-serif\" >\n" +
                "        <h5 style=\"color: #3c1d75; \"> @nombreempresa </h5>\n" +
                "      </td>\n" +
                "    </tr>\n" +
                "    \n" +
                "    <tr>\n" +
                "      <td style=\"background-color: #fdfdfd\">\n" +
                "        <div style=\"color: #34495e; margin: 4% 10% 2%; text-align: justify;font-family: sans-serif\">\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Señor(a). @nombre </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Cedula. @cedula </p>\n" +
                "          <p style=\"color: #2abb77; margin: 0 0 7px; font-size: 15px;\">Telefono. @telefono </p>\n" +
                "          <br>\n" +
                "          <p style=\"margin: 2px; font-size: 12px\">Este prestamo se realiza por solicitud expresa del beneficiario y para el beneficiario,\n" +
                "            el interes y plazo acordado sera estipulado al momento de hacer el prestamo y quedara registrado en este recibo,\n" +
                "            Despues de vencido el plazo se cobrara interes por mora y el pago de este prestamo influye en el siguiente prestamo,\n" +
                "            1.1- El beneficiario acepta y entiende las politicas de esta empresa sin derecho a protestar\n" +
                "            1.2- El cobro prejudicial se inicia en el momento de incumplimiento en el pago de sus obligaciones hasta el momento en que se cancelen los valores en mora\n" +
                "            1.3- Revisar los términos y condiciones del contrato y sus anexos, y conservar las copias que le suministren de dichos documentos.\n" +
                "            1.4- Suministrar información cierta, suficiente y oportuna en los eventos que sea solicitada.\n" +
                "            2.0- Este documento se basa en todas las normas legales vigentes\n" +
                "            2.1- Este escrito puede ser presentado ante una autoridad competente\n" +
                "            2.2- El no pago puede generar reporte en DATACREDITO\n" +
                "            2.3- Para cualquier reclamacion debe presentar los comprobantes de pago, conservar este recibo. <br><br><br> </p>\n" +
                "\n" +
                "          <div class=\"table-title\">\n" +
                "            </div>\n" +
                "            <table class=\"table-fill\">\n" +
                "            <thead>\n" +
                "            <tr>\n" +
                "            <th class=\"text-left\">Nombre</th>\n" +
                "            <th class=\"text-left\">Dato</th>\n" +
                "            </tr>\n" +
                "            </thead>\n" +
                "            <tbody class=\"table-hover\">\n" +
                "              <tr>\n" +
                "                <td class=\"text-left\">Fecha</td>\n" +
                "                <td class=\"text-left\">@fechaactual </td>\n" +
                "              </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Modalidad</td>\n" +
                "                <td class=\"text-left\">@modalidad </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Plazo</td>\n" +
                "                <td class=\"text-left\">@plazo </td>\n" +
                "            </tr>\n" +
                "            <tr>\n" +
                "                <td class=\"text-left\">Total</td>\n" +
                "                <td class=\"text-left\">@total </td>\n" +
                "            </tr>\n" +
                "            </tbody>\n" +
                "            </table>\n" +
                "\n" +
                "          <p style=\"font-size: 12px;\">Impreso @fechaactual : @horaactual </p>\n" +
                "          <div style=\"width: 100%;margin:20px 0; display: inline-block;text-align: center\">\n" +
                "            <p style=\"font-size: 9px; text-align: center;\">Recuerde pagar puntualmente</p>\n" +
                "          </div>\n" +
                "          <div style=\"width: 100%; text-align: center\">\n" +
                "            <p>_______________________________________________</p>\n" +
                "           <p>Firma y C.C</p>\n" +
                "          </div>\n" +
                "          <br><br>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 9px; text-align: center;\">Todos los abonos que se haga debe solisitar el comprobante, impreso o virtual.</p>\n" +
                "          <p style=\"color: #b3b3b3; font-size: 12px; text-align: center; margin: 0px 0 0\">@nombreempresa </p>\n" +
                "        </div>\n" +
                "      </td>\n" +
                "      </tr>\n" +
                "</table>\n" +

                "\n" +
                "\n" +
                "</body>\n" +
                "</html>";

        return htmldefecto;
    }

}
