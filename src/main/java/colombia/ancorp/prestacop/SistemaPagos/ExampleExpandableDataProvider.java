/*
 * Builds and edits the two-level data behind a reorderable client list. cargarGruposClientes reads
 * the grupos table in posicion order and puts each client of the given list under the group whose
 * name equals the client's grupo value. Moving a group or a client writes back to the posicion and
 * grupo columns of the local SQLite tables. When inicio.licencia is "3", it also writes to
 * Firebase under usuarios/<inicio.id>/rutas/<inicio.ruta>. Removals stay in memory, and only the
 * latest one is kept for undoLastRemoval. getColor turns a client row into a status color name,
 * using static day-count helpers that drop the weekend days each client does not work.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.widget.Toast;

import androidx.core.util.Pair;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ExampleExpandableDataProvider extends AbstractExpandableDataProvider {
    /**
     * Groups in display order, each paired with its children. getGroupCount, getChildCount and
     * every position argument index into this list, and each load replaces the whole list.
     */
    private List<Pair<GroupData, List<ChildData>>> mData;

    // for undo a removeGroup item
    private Pair<GroupData, List<ChildData>> mLastRemovedGroup;
    private int mLastRemovedGroupPosition = -1;

    // for undo a removeChild item
    private ChildData mLastRemovedChild;
    /**
     * The parent is kept by group id, not by index, so undoChildRemoval can still find it after
     * groups are reordered. The value is -1 when no child removal is pending.
     */
    private long mLastRemovedChildParentGroupId = -1;
    private int mLastRemovedChildPosition = -1;
    private Context context;
    /**
     * This is the caller's list, not a copy. recargar clears and refills this same object, and
     * cargarGruposClientes sorts its entries into groups.
     */
    private ArrayList<Client> mClientes;


    public ExampleExpandableDataProvider(Context context, ArrayList<Client> clientes) {
        this.context = context;
        this.mClientes = clientes;
        // mData exists only after this runs, so every count and getter depends on it. The call
        // opens the local database synchronously on the calling thread.
        cargarGruposClientes();
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        return mData.get(groupPosition).second.size();
    }

    @Override
    public GroupData getGroupItem(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final Pair<GroupData, List<ChildData>> item = mData.get(groupPosition);
        return item.first;
    }

    @Override
    public ChildData getChildItem(int groupPosition, int childPosition) {
        if (groupPosition < 0 || groupPosition >= getGroupCount()) {
            throw new IndexOutOfBoundsException("groupPosition = " + groupPosition);
        }

        final Pair<GroupData, List<ChildData>> group = mData.get(groupPosition);
        final List<ChildData> children = group.second;

        if (childPosition < 0 || childPosition >= children.size()) {
            throw new IndexOutOfBoundsException("childPosition = " + childPosition);
        }

        return children.get(childPosition);
    }

    @Override
    public void moveGroupItem(int fromGroupPosition, int toGroupPosition) {
        if (fromGroupPosition == toGroupPosition) {
            return;
        }

        // The group is removed first and then inserted, so toGroupPosition is read against the
        // list without the moved group. Moving A from 0 to 2 in A,B,C gives B,C,A.
        final Pair<GroupData, List<ChildData>> item = mData.remove(fromGroupPosition);

        mData.add(toGroupPosition, item);



        // Every group's row gets its place in the new order, so a reload shows what was arranged.
        String nombreGrupo=item.first.getNombre();
        // Rewrites the posicion of every group, not only the moved one: for B,C,A the rows get
        // B=0, C=1, A=2. Each call opens the database and, with licencia "3", also sends one
        // Firebase update, so n groups cost n writes of each kind.
        for (int p = 0; p < mData.size(); p++) {
            moverGrupoSQL(p, mData.get(p).first.getNombre());
        }
        consola(" gruposiscion "+toGroupPosition+" nombre "+nombreGrupo);
    }

    @Override
    public void moveChildItem(int fromGroupPosition, int fromChildPosition, int toGroupPosition, int toChildPosition) {
        if (fromGroupPosition == toGroupPosition && fromChildPosition == toChildPosition) {
            return;
        }

        final Pair<GroupData, List<ChildData>> fromGroup = mData.get(fromGroupPosition);
        final Pair<GroupData, List<ChildData>> toGroup = mData.get(toGroupPosition);

        final ConcreteChildData item = (ConcreteChildData) fromGroup.second.remove(fromChildPosition);

        // Child ids come from the owning group's counter. A client entering another group
        // therefore takes a fresh id from that group, so it stays unique among its new siblings.
        // Within one group the id is kept.
        if (toGroupPosition != fromGroupPosition) {
            // assign a new ID
            final ConcreteGroupData newGroup = (ConcreteGroupData) toGroup.first;
            ((ConcreteChildData) item).setChildId(newGroup.generateNewChildId());
        }


        // Only the moved client's row is updated, with its target index and the target group's
        // name. The database write happens before the in-memory insert.
        String codigo= item.getCodigo();
        moverClienteSQL(codigo,toChildPosition,mData.get(toGroupPosition).first.getNombre());
        toGroup.second.add(toChildPosition, item);
    }

    @Override
    public void removeGroupItem(int groupPosition) {

        // Nothing is written to the database here; the group and its children leave only mData.
        // Recording this removal drops any pending child removal, so undo restores only the most
        // recent removal of either kind.
        final Pair<GroupData, List<ChildData>> removedItem = mData.remove(groupPosition);
        mLastRemovedGroup = removedItem;
        mLastRemovedGroupPosition = groupPosition;
        mLastRemovedChild = null;
        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;


    }


    @Override
    public void removeChildItem(int groupPosition, int childPosition) {

        // The client row stays in the database and only the in-memory list changes. Any pending
        // group undo is discarded.
        final ChildData removedItem = mData.get(groupPosition).second.remove(childPosition);
        mLastRemovedChild = removedItem;
        mLastRemovedChildParentGroupId = mData.get(groupPosition).first.getGroupId();
        mLastRemovedChildPosition = childPosition;
        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;


    }


    /** Reads the clients with a balance again, as SistemaPagos loads them, and rebuilds the groups. */
    public void recargar() {
        // Clears the list the constructor received, so any other holder of that same list sees it
        // emptied and refilled.
        mClientes.clear();
        SQLiteDatabase bd = new baseDatos(context, "admin", null, 1).getReadableDatabase();
        // Keeps clients whose saldo is above zero and whose diapago is not 'oculto'. ifnull keeps
        // rows with a null diapago, because in SQL a comparison with null is never true and would
        // drop them.
        try (Cursor fila = bd.rawQuery("select codigo, nombre, direccion, grupo from clientes where saldo > 0"
                + " and ifnull(diapago, '') <> 'oculto' order by posicion asc", null)) {
            while (fila.moveToNext()) {
                // getColor opens the database again for every client row while this cursor is
                // still open.
                mClientes.add(new Client(fila.getString(0), fila.getString(1), fila.getString(2), fila.getString(3),
                        getColor(fila.getString(0), context)));
            }
        }
        bd.close();
        // Rebuilds mData from the refreshed list, so group ids and each group's child ids start
        // again from zero.
        cargarGruposClientes();
    }

    @Override
    public String getColor(String codigo, Context context) {

        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Stays "blanco" when no row has this codigo.
        String color = "blanco";
        Cursor fila = bd.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
        if (fila.moveToFirst()) {

            //consulta si ese usuario ya fue pagado
            String fechaUltimoPago = fila.getString(13);
            // Column 13 holds the last payment date in the dd/MM/yyyy form that fechaActual
            // produces. A match marks the client as paid today and skips every other rule.
            if (fechaUltimoPago.equals(fechaActual())) {

                // este usuario  YA HIZO ABONO
                color = "pago";

            } else {
                // este usuario aun NO HA HECHO ABONO
                // calcula el color
                color = "blanco";

                // Columns are read by index: 4 capital, 5 total paid, 9 credit date, 10 term in
                // days, 12 frequency. Changing the column order of clientes changes what is read
                // here.
                double capital = fila.getDouble(4);
                double totalpagado = fila.getDouble(5);
                String fechaCredito = fila.getString(9);
                int numdias = fila.getInt(10);
                String frecuencia = fila.getString(12);
                // A null frequency counts as daily. A value other than the four names checked
                // below leaves the color "blanco".
                if (frecuencia == null) {
                    frecuencia = "Diario";
                }

                int diasCorridos = diasCorridos(fechaCredito);
                int diasdomingos = descontarSabadosDomingos(context, codigo);
                // Elapsed days minus the weekend days the client does not work. For example, 22
                // elapsed days with 3 Sundays off gives 19.
                diasCorridos = diasCorridos - diasdomingos;


                // cuantocumple is the number of instalments covered (totalpagado/capital), and
                // mCuantoDebe works out to diasCorridos - numdias + cuantocumple. With numdias 20,
                // diasCorridos 10 and 60000 paid on a capital of 10000: cuantocumple is 6 and
                // mCuantoDebe is 10 - 14 = -4.
                double mCuantoDebe = numdias - (totalpagado / capital);
                mCuantoDebe = diasCorridos - mCuantoDebe;
                double cuantocumple = totalpagado / capital;

                // Daily rule: cuantocumple < mCuantoDebe reduces to diasCorridos > numdias and
                // gives "rojo". Otherwise a mCuantoDebe over 5 gives "naranja", and any negative
                // mCuantoDebe then overrides with "verde". The example above gives verde; with
                // diasCorridos 22 and cuantocumple 3, mCuantoDebe is 5 and the result is rojo.
                if (frecuencia.equals("Diario")) {

                    color = "blanco";
                    if (cuantocumple < mCuantoDebe) {
                        color = "rojo";
                    } else if (mCuantoDebe > 5) {
                        color = "naranja";
                    }

                    if (mCuantoDebe < 0) {
                        color = "verde";
                    }

                }

                if (frecuencia.equals("Semanal")) {

                    // Weekly rule: the term and the elapsed days become whole weeks by integer
                    // division before the same formula, so 28 and 13 days become 4 and 1. Passing
                    // the term gives "rojooscuro", a mCuantoDebe of 1 or more gives "azul", and a
                    // negative value still wins as "verde".
                    numdias = numdias / 7;
                    diasCorridos = diasCorridos / 7;

                    mCuantoDebe = numdias - (totalpagado / capital);
                    mCuantoDebe = diasCorridos - mCuantoDebe;
                    cuantocumple = totalpagado / capital;
                    color = "blanco";
                    if (cuantocumple < mCuantoDebe) {
                        color = "rojooscuro";
                    } else if (mCuantoDebe >= 1) {
                        color = "azul";
                    }

                    if (mCuantoDebe < 0) {
                        color = "verde";
                    }

                }

                if (frecuencia.equals("Quincenal")) {

                    // Fortnightly form of the weekly rule. Both day counts are divided by 15 with
                    // truncation, so 14 elapsed days still count as 0 periods.
                    numdias = numdias / 15;
                    diasCorridos = diasCorridos / 15;

                    mCuantoDebe = numdias - (totalpagado / capital);
                    mCuantoDebe = diasCorridos - mCuantoDebe;
                    cuantocumple = totalpagado / capital;
                    color = "blanco";
                    if (cuantocumple < mCuantoDebe) {
                        color = "rojooscuro";
                    } else if (mCuantoDebe >= 1) {
                        color = "azul";
                    }

                    if (mCuantoDebe < 0) {
                        color = "verde";
                    }

                }

                if (frecuencia.equals("Mensual")) {

                    // Monthly form, dividing by 30. A term under 30 days becomes 0 periods, so
                    // once a month has elapsed the result is rojooscuro unless mCuantoDebe is
                    // negative.
                    numdias = numdias / 30;
                    diasCorridos = diasCorridos / 30;

                    mCuantoDebe = numdias - (totalpagado / capital);
                    mCuantoDebe = diasCorridos - mCuantoDebe;
                    cuantocumple = totalpagado / capital;
                    color = "blanco";
                    if (cuantocumple < mCuantoDebe) {
                        color = "rojooscuro";
                    } else if (mCuantoDebe >= 1) {
                        color = "azul";
                    }

                    if (mCuantoDebe < 0) {
                        color = "verde";
                    }

                }

            }

        }

        admin.close();
        bd.close();
        fila.close();
        return color;
    }

    @Override
    public Context getContext() {
        return context;
    }


    /**
     * Builds one child from datos (index 0 id, 1 name, 2 address, 4 codigo) with a color freshly
     * computed by getColor, and inserts it at childPosition. Nothing already in the group is
     * removed or replaced, and a non-numeric datos[0] makes Long.parseLong throw.
     */
    public void actualizarColor(ArrayList<String> datos, String color, int groupPosition, int childPosition) {
        Pair<GroupData, List<ChildData>> group = mData.get(groupPosition);
        long id = Long.parseLong(datos.get(0));
        String nombre = datos.get(1);
        String direccion = datos.get(2);
        String clicolor = this.getColor(datos.get(4), context);
        String codigo = datos.get(4);
        ConcreteChildData item = new ConcreteChildData(id, nombre, direccion, clicolor, codigo);
        group.second.add(childPosition, item);


    }


    private void cargarGruposClientes() {

        // A new list is built on every load, so changes made only in memory, such as removals, are
        // gone after recargar.
        mData = new LinkedList<>();
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();
        Cursor fila1 = bd.rawQuery("select * " +
                "from grupos order by posicion asc ", null);

        if (fila1.moveToFirst()) {
            // creando grupo
            int numero = fila1.getCount();
            String[] nombres = new String[numero];
            String[] colores = new String[numero];
            int i = 0;

            do {

                // Column 1 is the group name and column 3 its color. Names are copied into arrays
                // so the cursor can close before clients are matched.
                String nombre = fila1.getString(1);
                String color = fila1.getString(3);
                nombres[i]=nombre;
                colores[i]=color;
                i++;


            } while (fila1.moveToNext());


            fila1.close();




            for (int l = 0; l < numero; l++) {

                String nombre=nombres[l];
                String color=colores[l];

                // The group id is the group's index in posicion order at load time, so ids run
                // 0..n-1 for each load.
                final ConcreteGroupData group = new ConcreteGroupData(l, nombre, color);


                // creando hijos del grupo
                final List<ChildData> children = new ArrayList<>();
                // mire los clientes y si pertenecen a este grupo lo agrega al arrayList children


                for (int c = 0; c < mClientes.size(); c++) {

                    // Membership is an exact name match on the client's grupo, and children keep
                    // the order of mClientes. A client whose group has no row in grupos appears in
                    // no group.
                    if (mClientes.get(c).grupo.equals(nombre)) {

                        String codigo = mClientes.get(c).codigo;
                        String nclinete = mClientes.get(c).nombre;
                        String direccion = mClientes.get(c).direccion;
                        String colore = mClientes.get(c).color;

                        // Child ids start at 0 within each group and grow with that group's
                        // counter.
                        final long currentChildIdBase = group.generateNewChildId();
                        ConcreteChildData item = new ConcreteChildData(currentChildIdBase, nclinete, direccion, colore, codigo);
                        children.add(item);

                    }

                }

                mData.add(new Pair<GroupData, List<ChildData>>(group, children));
            }


            // Runs on a separate thread, so groups it creates for unmatched clients reach mData
            // only on the next load.
            verificarGruposEnClientes();




        } else {

            // With no group rows, mData stays empty. The check still runs, and the toast asks for
            // a reload so that any groups it creates get shown.
            verificarGruposEnClientes();
            Toast.makeText(context, "No hay grupos registrados, verificando grupos en los clientes, recargue esto", Toast.LENGTH_SHORT).show();

        }


    }

    private void verificarGruposEnClientes() {

        // Reads and writes only the database and, through registrarGrupo, Firebase; mData is not
        // touched from this thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                baseDatos admin = new baseDatos(context, "admin", null, 1);
                SQLiteDatabase bd = admin.getWritableDatabase();

                Cursor fila = bd.rawQuery
                        ("select * from clientes order by nombre asc ", null);

                ArrayList<String> listagrupos = new ArrayList<>();
                Cursor fila2 = bd.rawQuery("select * " +
                        "from grupos order by posicion asc ", null);
                if (fila2.moveToFirst()) {
                    do {
                        String nombg = fila2.getString(1);
                        listagrupos.add(nombg);
                    } while (fila2.moveToNext());
                    fila2.close();
                }


                if (fila.moveToFirst()) {

                    do {

                        // Column 22 holds the client's group name. Every client row is scanned,
                        // including those left out of the list by the saldo or diapago filter.
                        String grupo = fila.getString(22);

                        boolean registrado = false;
                        for (int j = 0; j < listagrupos.size(); j++) {
                            String nombreg = listagrupos.get(j);
                            if (nombreg.equals(grupo)) {
                                registrado = true;
                            }
                        }
                        if (registrado == false) {


                            // Appending the new name stops later clients of the same missing group
                            // from inserting it again, so each missing name is registered once per
                            // run.
                            listagrupos.add(grupo);
                            registrarGrupo(grupo, "Gris");

                        }



                    } while (fila.moveToNext());

                }

                admin.close();
                bd.close();
                fila.close();

            }
        }).start();

    }

    private void consola(String text) {

        Log.e("data--------->", text);

    }


    // dias transcurridos desde la fecha dada hasta hoy, aproximando meses de 30 dias
    public static int diasCorridos(String fechaInicio) {

        int dias = 0;
        try {
            Date fecha = new Date();
            String hoy = new SimpleDateFormat("dd/MM/yyyy").format(fecha);

            String[] partesInicio = fechaInicio.split("/");
            int diaInicio = Integer.parseInt(partesInicio[0]);
            int mesInicio = Integer.parseInt(partesInicio[1]);
            int anioInicio = Integer.parseInt(partesInicio[2]);

            String[] partesHoy = hoy.split("/");
            int diaHoy = Integer.parseInt(partesHoy[0]);
            int mesHoy = Integer.parseInt(partesHoy[1]);
            int anioHoy = Integer.parseInt(partesHoy[2]);

            // Treats years as 365 days and months as 30 days. From 15/01 to 10/03 of the same
            // year: 70 - 15 = 55 days before the month correction below.
            int diasInicio = anioInicio * 365 + (mesInicio - 1) * 30 + diaInicio;
            dias = anioHoy * 365 + (mesHoy - 1) * 30 + diaHoy - diasInicio;

            // ajusta segun la duracion real del mes inicial
            if (mesHoy > mesInicio) {
                int mes = mesInicio;
                if (mes != 1) {
                    if (mes == 2) {
                        dias -= 2;
                    } else if (mes == 3 || mes == 5 || mes == 10 || mes == 12 || mes == 7
                            || mes == 8) {
                        // Continuing the example, a January start adds 1, giving 56.
                        dias++;
                    }
                } else {
                    dias++;
                }
                // && binds tighter than ||, so a start year divisible by 400 adds a day whatever
                // the start month; otherwise only a February start in a leap year adds one.
                if (anioInicio % 4 == 0 && mes == 2 && anioInicio % 100 > 0
                        || anioInicio % 400 == 0) {
                    dias++;
                }
            } else if (mesInicio == 12 && mesHoy == 1) {
                // A December start with a January today subtracts 4. Other year-crossing cases,
                // and any case where today's month is not later than the start month, get no
                // correction.
                dias -= 4;
            }
        } catch (Exception e) {
        }
        // A null or malformed start date throws before the count is computed; the empty catch
        // swallows it and 0 is returned.
        return dias;
    }

    // sabados y domingos a descontar segun los dias no laborables del cliente ("S/D")
    public static int descontarSabadosDomingos(Context context, String codigo) {

        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        Cursor fila = bd.rawQuery("select * from clientes where codigo=?", new String[]{codigo});
        int dias = 0;
        if (fila.moveToFirst()) {
            String fechaCredito = fila.getString(9);
            // Column 19 holds the non-working days as text split on "/". An "S" in the first part
            // adds the Saturdays since the credit date (column 9), and a "D" in the second part
            // adds the Sundays. Both parts are read before counting, so a null value or one
            // without a slash returns 0.
            String diasNoLaborables = fila.getString(19);
            try {
                String[] partes = diasNoLaborables.split("/");
                String sabado = partes[0];
                String domingo = partes[1];
                if (sabado.equals("S")) {
                    dias = diasSabado(fechaCredito);
                }
                if (domingo.equals("D")) {
                    dias += diasDomingo(fechaCredito);
                }
            } catch (Exception e) {
            }
        }

        admin.close();
        bd.close();
        fila.close();
        return dias;
    }

    public static int diasDomingo(String fechaCredito) {

        int domingos = 0;
        try {
            String hoy = fechaActual();
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            Calendar fechaInicio = Calendar.getInstance();
            try {
                fechaInicio.setTime(formato.parse(fechaCredito));
                Calendar fechaFin = Calendar.getInstance();
                fechaFin.setTime(formato.parse(hoy));

                // The loop counts both end days, so starting at -1 excludes a credit date that
                // falls on a Sunday. With a credit date on a Sunday and today the Monday eight
                // days later, the result is -1 + 2 = 1.
                if (fechaInicio.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    domingos = -1;
                }
                // Both dates are parsed from dd/MM/yyyy strings, so both sit at midnight and
                // equals matches on the last day. A credit date after today skips the loop and
                // returns 0, or -1 if that date is a Sunday.
                while (fechaFin.after(fechaInicio) || fechaFin.equals(fechaInicio)) {
                    if (fechaInicio.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        domingos++;
                    }
                    fechaInicio.add(Calendar.DATE, 1);
                }
                return domingos;
            } catch (ParseException e) {
                // A malformed credit date is logged and gives 0. A null date makes parse throw, so
                // it falls to the outer catch with the same result.
                Log.w("falla obtener domingos", e.toString());
            }
        } catch (Exception e) {
        }
        return domingos;
    }

    public static int diasSabado(String fechaCredito) {

        int sabados = 0;
        try {
            String hoy = fechaActual();
            SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy");
            Calendar fechaInicio = Calendar.getInstance();
            try {
                fechaInicio.setTime(formato.parse(fechaCredito));
                Calendar fechaFin = Calendar.getInstance();
                fechaFin.setTime(formato.parse(hoy));

                // Same counting as diasDomingo, but for Saturdays: a credit date on a Saturday
                // starts at -1 so that day is excluded.
                if (fechaInicio.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                    sabados = -1;
                }
                while (fechaFin.after(fechaInicio) || fechaFin.equals(fechaInicio)) {
                    if (fechaInicio.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        sabados++;
                    }
                    fechaInicio.add(Calendar.DATE, 1);
                }
                return sabados;
            } catch (ParseException e) {
                Log.w("falla obtener domingos", e.toString());
            }
        } catch (Exception e) {
        }
        return sabados;
    }

    public static String fechaActual() {
        Date fecha = new Date();
        // Produces the same dd/MM/yyyy text stored in the database, in the default time zone, so
        // getColor can compare it directly and the weekend counters can parse it.
        return new SimpleDateFormat("dd/MM/yyyy").format(fecha);
    }


    public void moverClienteSQL(String codigoClie, int posicion, String grupo) {

        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        // Stores the new index and group name in the client's row by codigo. With licencia "3", it
        // then sends the same pair to Firebase, keyed by the cedula that meTodo.cedulaCliente
        // returns.
        ContentValues registro = new ContentValues();
        registro.put("posicion", posicion);
        registro.put("grupo", grupo);

        if (codigoClie.length() == 0) {
            Toast.makeText(context, "No se pudo mover! No se le encontro el codigo", Toast.LENGTH_SHORT).show();
            return;
        }

        // update returns the number of rows changed. Only exactly one row is logged as success;
        // zero rows (an unknown codigo) still go on to the server step.
        int cant = bd.update("clientes", registro, "codigo=?", new String[]{codigoClie});

        if (cant == 1) {
            Log.w("ARVItemMoveAnimMgr", "movimiento realizado exitoso codig" + codigoClie + " grupo " + grupo);

        }

        bd.close();
        admin.close();

        String cedela = meTodo.cedulaCliente(context, codigoClie);
        if (inicio.licencia.equals("3")) {
            moverClienteServer(cedela, grupo, String.valueOf(posicion));
        }

    }


    public void moverGrupoSQL(int nuevaposicion, String nombreGrupo) {

        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase bd = admin.getWritableDatabase();

        int idGrupo = -1;

        // Groups are addressed by name, and column 0 is taken as the row id. A name with no row
        // leaves -1, which stops with a toast before any update.
        Cursor fila = bd.rawQuery("select *  from grupos where nombre=?", new String[]{nombreGrupo});

        if (fila.moveToFirst()) {
            idGrupo = fila.getInt(0);

        }


        ContentValues registro = new ContentValues();
        registro.put("posicion", nuevaposicion);


        if (idGrupo < 0) {
            Toast.makeText(context, "No se pudo mover! No se le encontro el codigo", Toast.LENGTH_SHORT).show();
            return;
        }

        // If two rows share a name, only the first row the query returns is repositioned.
        int cant = bd.update("grupos", registro, "id=" + idGrupo, null);

        if (cant == 1) {
            Log.w("ARVItemMoveAnimMgr", "movimiento realizado exitoso " + nombreGrupo + " grupo " + nombreGrupo);

        }

        bd.close();
        fila.close();
        admin.close();

        if (inicio.licencia.equals("3")) {
            moverGrupoServer(String.valueOf(nuevaposicion), nombreGrupo);
        }

    }


    public void registrarGrupo(String nombre, String color) {

        baseDatos admin = new baseDatos(context, "admin", null, 1);

        SQLiteDatabase bd = admin.getWritableDatabase();


        ContentValues registro = new ContentValues();
        registro.put("nombre", nombre);
        // New groups start at posicion 0 and sort next to any group already holding 0, until
        // moveGroupItem renumbers every row.
        int posicion = 0;
        registro.put("posicion", posicion);
        registro.put("color", color);
        registro.put("dato1", 0);
        registro.put("dato2", 0);
        bd.insert("grupos", null, registro);
        bd.close();

        if (inicio.licencia.equals("3")) {
            registrarGrupoServer(nombre, color);
        }
        Log.w("grupo registrado ", "" + nombre);


    }


    private void moverClienteServer(String ccClienteCambiado,
                                    String grupoNuevo,
                                    String posicionNuevo) {


        // The path is usuarios/<inicio.id>/rutas/<inicio.ruta>/clientes/<cedula>. When the cedula
        // is empty, an alert is shown and nothing is sent.
        DatabaseReference vista = FirebaseDatabase.getInstance().getReference().child("usuarios");
        vista = vista.child(inicio.id).child("rutas");
        vista = vista.child(inicio.ruta).child("clientes");
        vista = vista.child(ccClienteCambiado);

        if (ccClienteCambiado.length() == 0) {

            meTodo.mensajeAlerta(context, "SIN CEDULA", "No se encontro una cedula valida para el cliente " + meTodo.nombreCliente(context, ccClienteCambiado) + " borrelo y vuelvalo a registrar ");
            return;
        }

        Map<String, Object> actualizarDatos = new HashMap<>();
        actualizarDatos.put("posicion", posicionNuevo);
        actualizarDatos.put("grupo", grupoNuevo);
        // updateChildren changes only posicion and grupo, both stored as strings, and leaves the
        // node's other fields as they are. onComplete runs on success and on failure alike, so the
        // toast appears either way.
        vista.updateChildren(actualizarDatos).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {


                meTodo.mensajeToast(context, "Cliente movido en el servidor");

            }
        });
    }


    private void moverGrupoServer(String nuevaposicion, String nombreGrupoCambiado) {

        DatabaseReference vista = FirebaseDatabase
                .getInstance().getReference().child("usuarios");
        vista = vista.child(inicio.id).child("rutas");
        vista = vista.child(inicio.ruta).child("grupos");
        vista = vista.child(nombreGrupoCambiado);

        if (nombreGrupoCambiado == null) {
            meTodo.mensajeAlerta(context, "NO SE PUEDE", "Este grupo no se le encontro el nombre");
            return;
        }


        // On the server, groups are keyed by name under .../grupos, and only posicion is merged,
        // as a string.
        Map<String, Object> actualizarDatos = new HashMap<>();
        actualizarDatos.put("posicion", nuevaposicion);
        vista.updateChildren(actualizarDatos).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                meTodo.mensajeToast(context, "Grupo movido en el servidor");


            }
        });
    }

    private void registrarGrupoServer(String nombre, String color) {

        if (nombre == null) {

            return;
        }

        DatabaseReference vista = FirebaseDatabase
                .getInstance().getReference().child("usuarios");
        vista = vista.child(inicio.id).child("rutas");
        vista = vista.child(inicio.ruta).child("grupos");
        vista = vista.child(nombre);


        // Merges posicion "0", nombre and color into the node named after the group, creating the
        // node if it is absent. No completion listener is attached.
        Map<String, Object> actualizarDatos = new HashMap<>();
        actualizarDatos.put("posicion", "0");
        actualizarDatos.put("nombre", nombre);
        actualizarDatos.put("color", color);
        vista.updateChildren(actualizarDatos);

    }


    @Override
    public long undoLastRemoval() {
        // Returns the packed adapter position of the restored item, or -1 when nothing is pending.
        // Each removal clears the other kind, so at most one of these branches has data.
        if (mLastRemovedGroup != null) {
            return undoGroupRemoval();
        } else if (mLastRemovedChild != null) {
            return undoChildRemoval();
        } else {
            return -1;
        }
    }

    private long undoGroupRemoval() {
        final int insertedPosition;
        // A stored index at or past the current size restores at the end, so add never throws; for
        // example, index 3 with 2 groups left restores at 2.
        if (mLastRemovedGroupPosition >= 0 && mLastRemovedGroupPosition < mData.size()) {
            insertedPosition = mLastRemovedGroupPosition;
        } else {
            insertedPosition = mData.size();
        }

        mData.add(insertedPosition, mLastRemovedGroup);

        mLastRemovedGroup = null;
        mLastRemovedGroupPosition = -1;

        return RecyclerViewExpandableItemManager.getPackedPositionForGroup(insertedPosition);
    }

    private long undoChildRemoval() {
        Pair<GroupData, List<ChildData>> group = null;
        int groupPosition = -1;

        // busca el grupo al que pertenecia el hijo eliminado
        for (int i = 0; i < mData.size(); i++) {
            // Matching by group id finds the parent even after groups have moved. If the parent
            // group is gone, -1 is returned and the pending child stays stored.
            if (mData.get(i).first.getGroupId() == mLastRemovedChildParentGroupId) {
                group = mData.get(i);
                groupPosition = i;
                break;
            }
        }

        if (group == null) {
            return -1;
        }

        final int insertedPosition;
        // Same clamping as for groups: an index past the group's current size appends at the end.
        if (mLastRemovedChildPosition >= 0 && mLastRemovedChildPosition < group.second.size()) {
            insertedPosition = mLastRemovedChildPosition;
        } else {
            insertedPosition = group.second.size();
        }

        group.second.add(insertedPosition, mLastRemovedChild);

        mLastRemovedChildParentGroupId = -1;
        mLastRemovedChildPosition = -1;
        mLastRemovedChild = null;

        return RecyclerViewExpandableItemManager.getPackedPositionForChild(groupPosition, insertedPosition);
    }


    /**
     * Fixed id, name and color, plus a counter that hands out child ids from 0 for this group.
     * getCodigo and getDireccion always return null.
     */
    public static final class ConcreteGroupData extends GroupData {

        private final long mId;
        private final String mNombreGrupo;
        private final String mColor;
        private long mNextChildId;
        private boolean mPinned;

        ConcreteGroupData(long mId, String mNombreGrupo, String mColor) {

            this.mId = mId;
            this.mNombreGrupo = mNombreGrupo;
            this.mColor = mColor;
            this.mNextChildId = 0;

        }

        @Override
        public long getGroupId() {
            return mId;
        }

        @Override
        public String getNombre() {
            return mNombreGrupo;
        }

        @Override
        public String getColor() {
            return mColor;
        }

        @Override
        public boolean isSectionHeader() {
            return false;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        public long generateNewChildId() {
            // Post-increment returns the current value, so successive calls yield 0, 1, 2 and so
            // on.
            return mNextChildId++;
        }

        @Override
        public String getCodigo() {
            return null;
        }

        @Override
        public String getDireccion() {
            return null;
        }
    }

    /**
     * setChildId is the only setter apart from setPinned; moveChildItem uses it when a client
     * changes group.
     */
    public static final class ConcreteChildData extends ChildData {

        private long mId;
        private final String mNombreCliente;
        private final String mDireccion;
        private final String mColor;
        private String mCodigo;
        private boolean mPinned;

        ConcreteChildData(long id, String nombreCliente, String direccion, String color, String codigo) {


            mId = id;
            mNombreCliente = nombreCliente;
            mDireccion = direccion;
            mColor = color;
            mCodigo = codigo;

        }

        @Override
        public String getNombre() {
            return mNombreCliente;
        }

        @Override
        public String getDireccion() {
            return mDireccion;
        }

        @Override
        public String getColor() {
            return mColor;

        }

        @Override
        public long getChildId() {
            return mId;
        }

        @Override
        public void setPinned(boolean pinned) {
            mPinned = pinned;
        }

        @Override
        public boolean isPinned() {
            return mPinned;
        }

        @Override
        public String getCodigo() {
            return mCodigo;
        }

        public void setChildId(long id) {
            mId = id;
        }
    }
}
