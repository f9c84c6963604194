/*
 * Lists a client's pagos in a ListView, each row showing the stored pago text with buttons to edit
 * or delete it. Edit and delete both pass through a confirmation dialog, then change the row in
 * the client's own SQLite pagos table, recompute the client's saldo in the clientes table, adjust
 * the caja and the day summary through meTodo, and, when inicio.licencia is "3", repeat the change
 * in Firebase under the route held in inicio.ruta. Successful edits and deletes replace or remove
 * the matching mLista entry by row position and refresh the list.
 */
package colombia.ancorp.prestacop.Adaptadores;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.BasedeDatos.basePagos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.List;

public class adaptadorEditarPagos extends BaseAdapter {
    private Context context;
    /**
     * The caller's list, used by reference; a delete removes and an edit replaces entries in it by
     * row position, then the view is refreshed.
     */
    private  List<pagosItem> mLista;

    public adaptadorEditarPagos(Context context, List<pagosItem> mLista) {
        this.context = context;
        this.mLista = mLista;

    }

    @Override
    public int getCount() {
        return mLista.size();
    }

    @Override
    public Object getItem(int i) {
        return mLista.get(i);
    }

    @Override
    public long getItemId(int i) {

        // The item id is its pago key parsed as a long, so a non-numeric id throws
        // NumberFormatException here.
        return Long.parseLong(mLista.get(i).getId()) ;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, so the edit mode set up below lives only in this
        // view's visibility flags and is lost whenever the list redraws.
        View v = LayoutInflater.from(context).inflate(R.layout.item_pagos_lista,null);
        final TextView lblpago=(TextView)v.findViewById(R.id.lblitempagoslista);
        final Button btneditar=(Button)v.findViewById(R.id.btnitemeditarpagos);
        final Button btneliminar=(Button)v.findViewById(R.id.btnitemborrarpagos);
        final EditText txtfecha=(EditText)v.findViewById(R.id.txtitemfecha);
        final EditText txtabono=(EditText)v.findViewById(R.id.txtitemabono);
        final EditText txtsaldo=(EditText)v.findViewById(R.id.txtitemsaldo);
        final Button btnguardar=(Button)v.findViewById(R.id.btnguardaredicion);
        final pagosItem item=mLista.get(position);
        lblpago.setText(item.getPago());

        btneditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pago text holds fields joined by "--": fecha, abono, saldo, then hora and
                // clave. Only the first three go into the edit boxes; a pago with fewer than three
                // fields throws ArrayIndexOutOfBoundsException here.
                String[] separado=item.getPago().split("--");
                String elfecha=separado[0];
                String elabono=separado[1];
                String elsaldo=separado[2];
                txtfecha.setText(elfecha);
                txtabono.setText(elabono);
                txtsaldo.setText(elsaldo);
                // Edit mode hides the label and the two buttons and shows the three fields plus
                // the save button; the save handler reverses this.
                lblpago.setVisibility(View.INVISIBLE);
                btneditar.setVisibility(View.INVISIBLE);
                btneliminar.setVisibility(View.INVISIBLE);
                txtfecha.setVisibility(View.VISIBLE);
                txtabono.setVisibility(View.VISIBLE);
                txtsaldo.setVisibility(View.VISIBLE);
                btnguardar.setVisibility(View.VISIBLE);
            }
        });

        btnguardar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String cc=item.getCodigoCliente();
                String elcodigo=item.getCedula();
                String clavepago=item.getId();
                String elpago=item.getPago();
                String lafecha=txtfecha.getText().toString();
                String abono=txtabono.getText().toString();
                // Both numbers are checked before the dialog; an empty or non-numeric one gets a
                // field error and no dialog.
                double elsaldo;
                try {
                    Double.parseDouble(abono);
                } catch (NumberFormatException e) {
                    txtabono.setError("Escriba el abono");
                    return;
                }
                try {
                    elsaldo=Double.parseDouble(txtsaldo.getText().toString());
                } catch (NumberFormatException e) {
                    txtsaldo.setError("Escriba el saldo");
                    return;
                }
                // position is the row index captured when this view was built; it later picks the
                // list entry to replace.
                int accion=position;
                confirmarEdcion(cc,clavepago,elcodigo,accion,lafecha,abono,elsaldo,elpago);

                // The row goes back to display mode right away, before the dialog is answered, so
                // choosing NO leaves the old pago shown unchanged.
                lblpago.setVisibility(View.VISIBLE);
                btneditar.setVisibility(View.VISIBLE);
                btneliminar.setVisibility(View.VISIBLE);
                txtfecha.setVisibility(View.INVISIBLE);
                txtabono.setVisibility(View.INVISIBLE);
                txtsaldo.setVisibility(View.INVISIBLE);
                btnguardar.setVisibility(View.INVISIBLE);

                  }
        });
        btneliminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String elcodigo=item.getId();
                String cedula=item.getCedula();
                String codcliente=item.getCodigoCliente();
                int accion=position;
                // The full pago string is passed so the deletion can read the abono and the server
                // clave from it.
                String elpago=item.pago;
                confirmarBorrar(elcodigo,cedula,accion,codcliente,elpago);
            }
        });


    return v;
    }
    /**
     * Nothing changes until BORRAR is pressed; NO only closes the dialog.
     */
    private void confirmarBorrar(final String codigo, final String cedula, final int posicion, final String codigocliente, final String pagoborrado)
    {
        AlertDialog.Builder alert=new AlertDialog.Builder(context);
        alert.setTitle("ELIMINAR ESTE PAGO");
        alert.setMessage("Se eliminara este pago y no aparecera mas");
        alert.setPositiveButton("BORRAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                borrarPago(codigo,cedula,posicion,codigocliente,pagoborrado);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        alert.create();
        alert.show();

    }
    /**
     * Steps run in order: delete the row by id from the client's table, recompute the client saldo
     * from what is left, drop the entry from mLista and redraw, mirror to the server when licencia
     * is "3", then book the removed abono and log the day summary.
     */
    private void borrarPago(String codigo, String cedula,int posicion,String codigocliente,String pagoborrado)
    {
        basePagos adminpagos=new basePagos(context,"pagos",null,1);
        SQLiteDatabase basededatospagos=adminpagos.getWritableDatabase();
        String tabla=tablaPagos(cedula);
        String wherei="id=?";

        basededatospagos.delete(tabla,wherei,new String[]{codigo});
        basededatospagos.close();
        adminpagos.close();
        // cambiarSaldo must run after the delete so the removed row is no longer counted.
        cambiarSaldo(cedula,codigocliente);
        mLista.remove(posicion);
        notifyDataSetChanged();
        String servidor=inicio.licencia;
        if(servidor.equals("3")){borrarPagoServer(cedula,pagoborrado);}
        //contabilizar todo.
        String[]separado=pagoborrado.split("--");
        // Field 1 of the pago is the abono; with "…--5000--…" this books 5000 with flag false, the
        // same flag editarPago uses when the abono went down.
        double elabono=Double.parseDouble(separado[1]);
        //actualizar caja
        meTodo.registrarCaja(context,false,elabono);
        //resumen del dia
        String mitiempo=meTodo.tiempoActual();
        String tipo="pagoborrado";
        String nombre=meTodo.nombreCliente(context,cedula);
        meTodo.resumenDiaMixto(context,mitiempo,tipo,elabono,nombre,0,pagoborrado,0);
        meTodo.mensajeToast(context,"Pago borrado");
    }
private void confirmarEdcion(final String codigocliente,final String codigoclave, final String cedula, final int posicion, final String fecha,final String nvoabono, final double nvosaldo, final String pago)
{
    AlertDialog.Builder alert=new AlertDialog.Builder(context);
    alert.setTitle("GUARDAR ESTA EDICION?");
    alert.setMessage("Se modificara este pago, no olvide que las fechas deben estar separadas por el signo / como esta por defecto! ");
    alert.setPositiveButton("GUARDAR", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
                editarPago(codigocliente,codigoclave,cedula,posicion,fecha,nvoabono,nvosaldo,pago);
        }
    });
    alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {


        }
    });
    alert.create();
    alert.show();
}
private void editarPago(String codigocliente,String codigoclave,String cedula,int posicion,String fecha,String nvoabono,double nvosaldo,String pago)
{
    //editar pago de la tabla
    try{
        basePagos pagoss=new basePagos(context,"pagos",null,1);
        SQLiteDatabase basepagoscliente=pagoss.getWritableDatabase();
        String tabla=tablaPagos(cedula);
        // The concatenation turns a null key into the text "null" instead of failing.
        String idPago=""+codigoclave;
        ContentValues datos=new ContentValues();
        datos.put("fecha",fecha);
        datos.put("abono",nvoabono);
        datos.put("saldo",nvosaldo);
        int cantidad=  basepagoscliente.update(tabla,datos,"id=?",new String[]{idPago});
        // The follow-up steps run only when exactly one row matched the id; zero matches change
        // nothing and show no message.
        if(cantidad==1)
        {
            //actualizar caja
            double abonoviejo;
            double abononuevo=Double.parseDouble(nvoabono);
            String[]separado=pago.split("--");
            abonoviejo=Double.parseDouble(separado[1]);
            double saldoviejo=Double.parseDouble(separado[2]);
            // The caja gets only the difference: old abono 5000 and new 7000 books 2000 with true;
            // new 4000 books 1000 with false; equal abonos book 0 with false.
            if(abononuevo>abonoviejo){
                meTodo.registrarCaja(context,true,abononuevo-abonoviejo);
            }else{ meTodo.registrarCaja(context,false,//resta
                    abonoviejo-abononuevo);
            }
            //actualizar server
            String servidor=inicio.licencia;
            if(servidor.equals("3"))
            {
                editarPagoServer(cedula,fecha,nvoabono,nvosaldo,pago);
            }
            //actualizar resumen del dia
            //tipo1:pagoeditado nombre: abononuevo abonoviejo: pagoviejo: renovviejo:
            String[]separadational=pago.split("--");
            String fechaanterior=separadational[0];
            String abonoanterior=separadational[1];
            String saldoanterior=separadational[2];
            String horaanterior=separadational[3];
            String clavepagoanterior=separadational[4];
            String mitiempo=meTodo.tiempoActual();
            String tipo1="pagoeditado";
            String nombre=meTodo.nombreCliente(context,cedula);
            double abononvoint=Double.parseDouble(nvoabono);
            // pagoviejo rebuilds the old pago from its first five fields for the day summary, next
            // to the new and old abono.
            String pagoviejo= fechaanterior+"--"+abonoanterior+"--"+saldoanterior+"--"+horaanterior+"--"+clavepagoanterior;
            double abonoviejox=abonoviejo;
            meTodo.resumenDiaMixto(context,mitiempo,tipo1,abononvoint,nombre,abonoviejox,pagoviejo,0);
            meTodo.mensajeToast(context,"PAGOS CAMBIADOS");
            // The saldo is recomputed from the updated table, so the edited saldo counts only if
            // this row is the one the query returns last.
            cambiarSaldo(cedula, codigocliente);
            // The new item keeps all five fields (hora and clave as before), so a later edit or
            // delete of this row reads them. A double saldo 1500 shows as "1500.0".
            pagosItem nvo=new pagosItem(codigoclave,cedula,fecha+"--"+nvoabono+"--"+nvosaldo+"--"+horaanterior+"--"+clavepagoanterior,codigocliente);
            mLista.set(posicion,nvo);
            notifyDataSetChanged();
        }
    }catch (Exception e){
        meTodo.mensajeToast(context,"Error al editar el pago ");
    }

}
    /**
     * The client's saldo becomes column 3 of the last row the unordered select returns; with no
     * rows left it falls back to meTodo.totalPrestadoCliente. The value is written to clientes
     * where codigo matches cc, and to the server keyed by cedula.
     */
    private void cambiarSaldo(String cedula,String cc)
    {
        //revisar si quedo o no un pago en ese cliente y deacuerdo a eso cambiar su saldo
        String saldonvo="";
        //traemos los datos con ese filtro
        basePagos pagos=new basePagos(context,"pagos",null,1);
        SQLiteDatabase cobrador=pagos.getWritableDatabase();
        String etiqueta=tablaPagos(cedula);
        Cursor consulta=cobrador.rawQuery("select *  from "+etiqueta,null);
        baseDatos admin=new baseDatos(context,"admin",null,1);
        SQLiteDatabase bd=admin.getWritableDatabase();
        if(consulta.moveToFirst()){
            do{

                // Each pass overwrites saldonvo, so only the final row's value is kept.
                saldonvo=consulta.getString(3);
            }while(consulta.moveToNext());
            ContentValues c=new ContentValues();
            c.put("saldo",saldonvo);
            bd.update("clientes",c,"codigo=?",new String[]{cc});
            bd.close();
        }else {
            //aqui es cuando no quedo nada
            double saldolimpio=meTodo.totalPrestadoCliente(context,cedula);
            saldonvo=String.valueOf(saldolimpio);
            ContentValues c=new ContentValues();
            c.put("saldo",saldonvo);
            bd.update("clientes",c,"codigo=?",new String[]{cc});
            bd.close();
        }
        consulta.close();
        cobrador.close();
        //guardar el saldo en server
        String servidor=inicio.licencia;
        if(servidor.equals("3")){
           cambiarSaldoServer(cedula,saldonvo);
        }
    }
    private static String tablaPagos(String cedula)
    {
        // Builds the per-client table name as a quoted SQL identifier: cedula 123 gives "a123"
        // with the double quotes included, and an embedded quote is doubled, so x"y gives "ax""y"
        // and stays one name.
        return "\"a"+cedula.replace("\"","\"\"")+"\"";
    }
    private void editarPagoServer(String laced,String fecha, String abono ,double saldo,String pago)
    {
        // The server methods need a selected route in inicio.ruta and a non-empty cedula;
        // otherwise only a toast is shown and the local change stands.
        if(inicio.ruta.length()>0)
        {
            //solo si hay una ruta seleccionada y si hay cedula
            if(laced.length()>0){
                //traer la clave del pago tradicaional
                String[]separado=pago.split("--");
                // Field 4 of the pago is its key under clientes/cedula/pagos on the server, and
                // field 3 its hora, which is sent back unchanged.
                String clave=separado[4];
                String horapago=separado[3];
                //procedemos a editar los valores
                DatabaseReference misclientes= FirebaseDatabase.getInstance().getReference()
                        .child("usuarios")
                        .child(inicio.id)
                        .child("rutas")
                        .child(inicio.ruta)
                        .child("clientes");
                // updateChildren writes only these four keys, leaving any other children of the
                // pago node as they are; saldo is stored as text.
                HashMap<String,Object> datos=new HashMap<>();
                datos.put("fecha",fecha);
                datos.put("abono",abono);
                datos.put("hora",horapago);
                datos.put("saldo",String.valueOf(saldo));
                misclientes.child(laced).child("pagos").child(clave).updateChildren(datos)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                meTodo.mensajeToast(context,"Pago editado en el server ");
                            }
                        });

            }else{ meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor hay cedula reconocida!");}
        }else{meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor por que no hay ruta reconocida!");}


    }
    private void cambiarSaldoServer(String laced,String saldo)
    {
        if(inicio.ruta.length()>0)
        {
            //solo si hay una ruta seleccionada y si hay cedula
            if(laced.length()>0){
                //procedemos a editar los valores
                DatabaseReference misclientes= FirebaseDatabase.getInstance().getReference()
                        .child("usuarios")
                        .child(inicio.id)
                        .child("rutas")
                        .child(inicio.ruta)
                        .child("clientes");
                HashMap<String,Object> datos=new HashMap<>();
                datos.put("saldo",saldo);
                // Only the saldo key of the client node is replaced.
                misclientes.child(laced).updateChildren(datos);

            }else{ meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor hay cedula reconocida!");}
        }else{meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor por que no hay ruta reconocida!");}

    }
    private void borrarPagoServer(String cedula,String pago)
    {
        if(inicio.ruta.length()>0)
        {
            //solo si hay una ruta seleccionada y si hay cedula
            if(cedula.length()>0){
                //traer la clave del pago tradicaional
                String[]separado=pago.split("--");
                // The same field 4 key locates the node to remove.
                String clave=separado[4];
                //procedemos a borrar el pago
                DatabaseReference misclientes= FirebaseDatabase.getInstance().getReference()
                        .child("usuarios")
                        .child(inicio.id)
                        .child("rutas")
                        .child(inicio.ruta)
                        .child("clientes");
                misclientes.child(cedula).child("pagos").child(clave).removeValue()
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                meTodo.mensajeToast(context,"Pago borrado en el server");
                            }
                        });

            }else{ meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor hay cedula reconocida!");}
        }else{meTodo.mensajeToast(context,"El pago no se pudo editar en el servidor por que no hay ruta reconocida!");}


    }
}
