/*
 * Binds a list of Clientes to a draggable RecyclerView whose position 0 is a blank full-span
 * header. Each client card shows name, address, balance, installment and two progress bars, and a
 * tap opens hacerPagosCliente. Adapter positions map to list indexes by subtracting
 * getHeaderItemCount, so every lookup goes through isHeader and toNormalItemPosition. A drag runs
 * onItemDragStarted, then onMoveItem for each step, which reorders mListaClientes and writes the
 * new posicion to the local clientes table and, when inicio.licencia is "3", to Firebase. It ends
 * with onItemDragFinished, which on success renumbers the listed clients through ordenarUnoaUno on
 * a background thread.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class AdaptadorPagos extends RecyclerView.Adapter<AdaptadorPagos.BaseViewHolder> implements DraggableItemAdapter<AdaptadorPagos.BaseViewHolder> {

    /**
     * Static, so every instance shares the list the last constructor received; index i is the
     * client shown at adapter position i + 1.
     */
    public static List<Clientes> mListaClientes;
    Context context;
    private static final boolean USE_DUMMY_HEADER = true;
    private static final boolean RANDOMIZE_ITEM_SIZE = true;

    /**
     * Normal rows get per-client types from getItemViewType, which are always at least 1, so 0 is
     * reserved for the header.
     */
    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_NORMAL_ITEM_OFFSET = 1;

    public AdaptadorPagos(Context context, List<Clientes> objects) {
        this.context = context;
        mListaClientes = objects;
        // Stable ids come from getItemId, so client ids must be numeric text and unique.
        setHasStableIds(true);


    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Any type other than 0 is a client row, which covers every per-id type returned by
        // getItemViewType.
        if (viewType != ITEM_VIEW_TYPE_HEADER) {
            View v = inflater.inflate(R.layout.item_pagos, parent, false);
            return new NormalItemViewHolder(v);
        } else {
            View v = inflater.inflate(R.layout.item_vacio_adaptador_pagos, parent, false);
            return new HeaderItemViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (isHeader(position)) {
            onBindHeaderViewHolder((HeaderItemViewHolder) holder, position);
        } else {
            // The client row is bound with the list index, not the adapter position.
            onBindNormalItemViewHolder((NormalItemViewHolder) holder, toNormalItemPosition(position));
        }
    }

    private void onBindHeaderViewHolder(HeaderItemViewHolder holder, int position) {
        // The cast requires the RecyclerView to use a StaggeredGridLayoutManager, otherwise
        // binding the header throws ClassCastException.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
        // just set item as full span
        lp.setFullSpan(true);
    }

    @SuppressLint("SetTextI18n")
    private void onBindNormalItemViewHolder(NormalItemViewHolder holder, final int position) {

        final Clientes item = mListaClientes.get(position);
        holder.mNombre.setText(item.getNombre());
        holder.pagadohace.setText(item.getPagadohace());
        holder.direccion.setText(item.getDireccion());
        holder.coutasAtraso.setText(item.getLetrasatraso() + " " + item.getAtrasado());
        holder.saldo.setText(item.getSaldo());
        holder.cota.setText(item.cota);
        String modalidad = item.getModalidad();
        double plazo = Double.valueOf(item.getPlazo());
        double cota = Double.valueOf(item.getCota());

        // plazo arrives as days; dividing by the days per period turns it into an installment
        // count, e.g. Semanal with plazo 30 gives 30 / 7 ≈ 4.29. Any other modalidad keeps the day
        // count as the multiplier, and modalidad must be non-null because equals is called on it
        // here, outside any try.
        if (modalidad.equals("Semanal")) {
            plazo = plazo / 7;

        }
        if (modalidad.equals("Quincenal")) {
            plazo = plazo / 15;

        }
        if (modalidad.equals("Mensual")) {

            plazo = plazo / 30;

        }
        // Expected total is installments times cota, e.g. 4.29 × 10000 ≈ 42857.14, truncated to
        // 42857 for the money bar's maximum.
        double totalFinalCredito = (plazo * cota);
        // barra de progreso dinero
        holder.progresoDinero.setMax((int) totalFinalCredito);
        // Progress strings are parsed as ints, so non-integer text throws NumberFormatException
        // here and aborts the bind.
        holder.progresoDinero.setProgress(Integer.parseInt(item.getProgreosdinero()));
        //barra de progreso dias
        holder.progresoDia.setMax(Integer.parseInt(item.getPlazo()));
        // The day bar runs from 0 to plazo in raw days, unlike the money bar, which uses the
        // installment count.
        holder.progresoDia.setProgress(Integer.parseInt(item.getProgresodias()));

        // colocamos el color de fondo al cliente
        String colores = item.getColor();
        holder.mCardView.setCardBackgroundColor(meTodo.mirarColorFondo(colores));

        // If either lookup throws, the card keeps the colour from mirarColorFondo and the
        // animation keeps whatever visibility a recycled holder had from its previous bind.
        try {
            // miramos si este cliente le hicieron el pago hoy
            if (meTodo.yalePagoHoy(context, item.getId())) {
                // si ya pago hoy le cambiamos el color y agregamos el mensaje
                holder.mCardView.setCardBackgroundColor(meTodo.mirarColorFondo("gris"));
                holder.pagadohace.setText("ultimo pago fue hoy");

            }
            // miramos si este cliente tiene una alarma pendiente
            if (meTodo.alarma(context, item.getId())) {
                holder.animacion.setVisibility(View.VISIBLE);

            } else {
                holder.animacion.setVisibility(View.INVISIBLE);

            }
        } catch (Exception ignored) {
        }


        try {
            // Flags come from the library holder: IS_UPDATED marks a change since the last bind,
            // IS_ACTIVE the row being dragged, DRAGGING any row while a drag is under way.
            final int dragState = holder.getDragStateFlags();

            if ((dragState & Draggable.STATE_FLAG_IS_UPDATED) != 0) {
                int bgResId;

                if ((dragState & Draggable.STATE_FLAG_IS_ACTIVE) != 0) {
                    bgResId = R.drawable.itemarrastrandoestadoactivo;

                    // need to clear drawable state here to get correct appearance of the dragging item.
                    DrawableUtils.clearState(holder.mCardView.getForeground());
                } else if ((dragState & Draggable.STATE_FLAG_DRAGGING) != 0) {
                    bgResId = R.drawable.articuloarrastrandoestado;
                } else {
                    bgResId = R.drawable.estadonormaldelelemento;
                }
                // The background is only replaced on an update, so a rebind without a state change
                // keeps the previous one.
                holder.mLayout.setBackgroundResource(bgResId);
            }
        } catch (Exception e) {
            meTodo.ERRORlog("al crear fonfo en andapter " + e.toString());
        }


        // que pase de una vez al actividad para para hacer el pago
        holder.mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the list index captured at bind time; both drag callbacks call
                // notifyDataSetChanged, so rows are rebound with their new index after reordering.
                Clientes clienteActual = mListaClientes.get(position);
                String nombre = clienteActual.getNombre();
                String id = clienteActual.getId();


                Intent i = new Intent(context, hacerPagosCliente.class);
                i.putExtra("nombre", nombre);

                i.putExtra("id", id);
                // posicion is the list index, without the header offset.
                i.putExtra("posicion", position);
                // The activity is started from a new thread, and a failure there is only logged.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(0);
                            context.startActivity(i);
                        } catch (Exception e) {
                            Log.e("-------error--->", "ir al activity hacerpagoscliente " + e.toString());

                        }
                    }
                });
                thread.start();

            }
        });


    }

    @Override
    public int getItemCount() {
        // One slot for the header plus one per client.
        return getHeaderItemCount() + mListaClientes.size();
    }

    @Override
    public long getItemId(int position) {
        if (isHeader(position)) {
            // The header gets a fixed id that cannot collide with parsed client ids as long as
            // those are non-negative.
            return -1;
        } else {
            // parseLong throws on non-numeric ids, so every id must be digits.
            return Long.parseLong(mListaClientes.get(toNormalItemPosition(position)).getId());
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            return ITEM_VIEW_TYPE_HEADER;
        } else {
            // Prefixing "1" makes each id its own type, e.g. id "25" gives 125 and id "0" gives
            // 10, never 0; an id longer than nine digits overflows int and throws.
            return Integer.parseInt("1" + mListaClientes.get(toNormalItemPosition(position)).getId());
        }
    }


    @Override
    public boolean onCheckCanStartDrag(@NonNull BaseViewHolder holder, int position, int x, int y) {
        // Only client rows can be picked up; the header at position 0 cannot.
        return !isHeader(position);
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(@NonNull BaseViewHolder holder, int position) {
        final int offset = getHeaderItemCount();
        // Drops are limited to client rows, e.g. with 5 clients the count is 6 and the range is
        // 1..5.
        return new ItemDraggableRange(offset, getItemCount() - 1);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // The id is read before the move using fromPosition - 1, which equals toNormalItemPosition
        // while the header count is 1; after moveItem that index holds a different client.
        Log.d("ARVItemMoveAnimMgr", "onMoveItem(fromPosition = " + fromPosition + ", toPosition = " + toPosition + ")");

        // guarda el id del cliente antes de moverlo
        @SuppressLint("UseValueOf") String id = mListaClientes.get(fromPosition - 1).getId();

        // obtenemos el valor de eje y pero como si fuera en el array sin el header
        fromPosition = AdaptadorPagos.toNormalItemPosition(fromPosition);
        // Both positions become list indexes, e.g. adapter 3 becomes 2, so moveItem, SQLite and
        // Firebase all see the same numbering.
        toPosition = AdaptadorPagos.toNormalItemPosition(toPosition);


        // move item
        moveItem(fromPosition, toPosition);

        // mueve el cliente en la base de datos
        moverClienteSQL(id, toPosition);
        // mueve el cliente en el server
        if (inicio.licencia.equals("3")) moverClienteServer(id, toPosition);

    }

    @Override
    public void onItemDragStarted(int position) {
        // Rebinding every row lets onBindNormalItemViewHolder apply the drag-state backgrounds.
        notifyDataSetChanged();
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
        // When result is false no renumbering runs, and the posicion values already written by
        // onMoveItem stay as they are.
        notifyDataSetChanged();
        // the whole route takes the new order
        if (result) ordenarUnoaUno();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Any drop inside the range from onGetItemDraggableRange is accepted.
        return true;
    }


    /**
     * Common holder type, so header and client rows share one adapter type and carry the library's
     * drag-state flags.
     */
    public static class BaseViewHolder extends AbstractDraggableItemViewHolder {

        public BaseViewHolder(View itemView) {

            super(itemView);
        }
    }


    /**
     * Holds no views; its bind only makes it span the full width.
     */
    public static class HeaderItemViewHolder extends BaseViewHolder {
        public HeaderItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class NormalItemViewHolder extends BaseViewHolder {
        public TextView mNombre;
        public TextView pagadohace;
        public TextView direccion;
        public TextView coutasAtraso;
        public TextView saldo;
        public TextView cota;
        public ProgressBar progresoDinero;
        public ProgressBar progresoDia;
        public CardView mCardView;
        public RelativeLayout mLayout;
        public LottieAnimationView animacion;

        /**
         * View ids refer to the item_pagos layout inflated in onCreateViewHolder.
         */
        public NormalItemViewHolder(View itemView) {
            super(itemView);

            mNombre = (TextView) itemView.findViewById(R.id.lblnombreitem);
            pagadohace = (TextView) itemView.findViewById(R.id.lblpagadohaceitem);
            direccion = (TextView) itemView.findViewById(R.id.lbldireccionitem);
            coutasAtraso = (TextView) itemView.findViewById(R.id.lblatrasadoitem);
            saldo = (TextView) itemView.findViewById(R.id.lblsaldoitem);
            cota = (TextView) itemView.findViewById(R.id.lblcotaitem);
            progresoDinero = (ProgressBar) itemView.findViewById(R.id.progresodineroitem);
            progresoDia = (ProgressBar) itemView.findViewById(R.id.progresodiasitem);
            mCardView = (CardView) itemView.findViewById(R.id.container);
            mLayout = (RelativeLayout) itemView.findViewById(R.id.containerlayout);
            animacion = (LottieAnimationView) itemView.findViewById(R.id.lottie_alarma);


        }
    }

    /**
     * Removing and then inserting shifts the items in between, e.g. [A,B,C] moved 0 to 2 becomes
     * [B,C] and then [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {

        if (fromPosition == toPosition) {
            return;
        }

        final Clientes item = mListaClientes.remove(fromPosition);
        mListaClientes.add(toPosition, item);


    }

    /**
     * Sets posicion on the clientes row whose codigo equals idCliente, which is concatenated into
     * the where clause and so must be numeric text. Cedula and name are looked up only for the log
     * line, which appears only when exactly one row changed, and each call opens and closes its
     * own helper.
     */
    public void moverClienteSQL(String idCliente, int posicion) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        SQLiteDatabase db = admin.getWritableDatabase();
        String cedula = meTodo.cedulaCliente(context, idCliente);
        String nombre = meTodo.nombreCliente(context, cedula);

        // manera facil con content

        ContentValues registro = new ContentValues();
        registro.put("posicion", posicion);


        int cantidad = db.update("clientes", registro, "codigo=" + idCliente, null);
        if (cantidad == 1) {
            Log.w("ARVItemMoveAnimMgr", "movimiento realizado exitoso " + nombre + " codigo " + idCliente);
        }


        db.close();
        admin.close();

    }

    /**
     * Column index 2 of the clientes row is taken as the cedula, and that cedula keys the Firebase
     * node under usuarios/inicio.id/rutas/inicio.ruta/clientes. A cedula of "0" shows an alert
     * instead, no matching row does nothing, and the toast fires on completion whether the update
     * succeeded or failed.
     */
    public void moverClienteServer(String idCliente, final int posicion) {
        baseDatos admin = new baseDatos(context, "admin", null, 1);
        final SQLiteDatabase db = admin.getWritableDatabase();

        // buscamos el cliente en la base de datos
        Cursor ci = db.rawQuery("select * from clientes where codigo=" + idCliente, null);
        if (ci.moveToFirst()) {
            final String cedula = ci.getString(2);

            if (!cedula.equals("0")) {
                final DatabaseReference id_append2 = FirebaseDatabase.getInstance().getReference()
                        .child("usuarios").child(inicio.id).child("rutas")
                        .child(inicio.ruta).child("clientes").child(cedula);

                //Map para hacer varias actualizaciones en cliente a la vez en el FIREBASE
                Map<String, Object> actualizaciones = new HashMap<>();
                actualizaciones.put("posicion", posicion);
                // actualizaciones al FIREBASE.
                id_append2.updateChildren(actualizaciones)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {

                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                meTodo.mensajeToast(context, "Cliente movido en el server posicion " + posicion);
                            }
                        });


            } else {
                meTodo.mensajeAlerta(context, "SIN CEDULA", "El (0) no es una cedula valida para" +
                        " el cliente " + meTodo.nombreCliente(context, cedula) + " borrelo y vuelvalo a registrar ");
            }


        }
        db.close();
        ci.close();
    }

    /**
     * Writes posicion = list index for every client that still has a positive saldo and is not
     * hidden, so SQLite and, with licencia "3", Firebase follow the order of mListaClientes. It
     * runs off the main thread and logs any exception.
     */
    public void ordenarUnoaUno() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    baseDatos admin = new baseDatos(context, "admin", null, 1);
                    final SQLiteDatabase db = admin.getWritableDatabase();
                    Cursor cli = db.rawQuery("select *  from clientes order by posicion asc  ", null);

                    // recorremos todos los clientes
                    if (cli.moveToFirst()) {

                        // The loop count comes from the list, and the cursor only has to have at
                        // least one row; an empty list makes get(0) throw, and the catch below
                        // logs it.
                        int total = mListaClientes.size();

                        int contador = 0;
                        do {


                            Clientes item = mListaClientes.get(contador);
                            final String id = item.getId();


                            // Clients are skipped but still counted, e.g. in [A with saldo 0, B,
                            // C], B gets 1, C gets 2 and A keeps its old posicion.
                            if (Double.parseDouble(item.getSaldo()) > 0
                                    && !meTodo.clienteOcultado(context, id)) {


                                final String cedula = meTodo.cedulaCliente(context, id);


                                // colocar el cliente en el nuevo orden
                                ContentValues registro = new ContentValues();
                                registro.put("posicion", contador);


                                db.update("clientes", registro, "codigo=" + id, null);
                                if (inicio.licencia.equals("3")) {
                                    Log.w("cliente reubicado ", " cedula "
                                            + cedula + " posicion " + contador + " nombre " + mListaClientes.get(contador).getNombre());


                                    // Here posicion is sent to Firebase as a String, while
                                    // moverClienteServer sends an int.
                                    actualizarPosicionServer(cedula, String.valueOf(contador));
                                }
                            }

                            contador++;
                            cli.moveToNext();
                        } while (contador < total);


                    }
                    db.close();
                    cli.close();
                } catch (Exception e) {

                    Log.e("ARVItemMoveAnimMgr", "EROR::::::AL ORDENAR CLIENTES EN EL ADAPTADOR " + e.toString());

                }
            }
        });
        thread.start();

    }

    /**
     * id is the cedula, and it is used as the key of the client node; "0" shows an alert instead
     * of writing.
     */
    private void actualizarPosicionServer(String id, String posicion) {
        DatabaseReference clientes = null;
        clientes = FirebaseDatabase.getInstance().getReference()
                .child("usuarios").child(inicio.id).child("rutas")
                .child(inicio.ruta).child("clientes").child(id);
        //Map para hacer varias actualizaciones en cliente a la vez en el FIREBASE

        if (!id.equals("0")) {
            Map<String, Object> actualizaciones = new HashMap<>();
            actualizaciones.put("posicion", posicion);
            clientes.updateChildren(actualizaciones);
        } else {
            meTodo.mensajeAlerta(context, "SIN CEDULA", "El (0) no es una cedula valida para" +
                    " el cliente " + meTodo.nombreCliente(context, id) + " borrelo y vuelvalo a registrar ");
        }
    }

    /**
     * Converts 170 dp to pixels, e.g. density 2.0 gives 340; the id is parsed, so a non-numeric id
     * throws.
     */
    static int calcItemHeight(Context context, Clientes item) {
        final float density = context.getResources().getDisplayMetrics().density;
        final int HEIGHT = 170;
        final int ampliar = Integer.parseInt(item.getId());
        return (int) (density * HEIGHT);
    }

    /**
     * The count is fixed by USE_DUMMY_HEADER, and every position conversion in the adapter depends
     * on it.
     */
    static int getHeaderItemCount() {
        if (USE_DUMMY_HEADER) {
            return 1;
        } else {
            return 0;
        }
    }

    static boolean isHeader(int position) {
        // With one header, only position 0 is a header.
        return (position < getHeaderItemCount());
    }

    static int toNormalItemPosition(int position) {
        // Adapter position 3 becomes list index 2.
        return (position - getHeaderItemCount());
    }

    /**
     * Exchanges two bits, e.g. value 5 (0101) with pos1 0 and pos2 1: p1 = 1, p2 = 2, cleared to
     * 4, bit 0 set moves to bit 1, giving 6 (0110).
     */
    static int swapBit(int value, int pos1, int pos2) {
        final int p1 = (1 << pos1);
        final int p2 = (1 << pos2);

        int result = value & ~(p1 | p2); // clear

        if ((value & p1) != 0) {
            result |= p2;
        }
        if ((value & p2) != 0) {
            result |= p1;
        }

        return result;
    }

    /**
     * Short alias giving access to the library's drag-state flag constants.
     */
    private interface Draggable extends DraggableItemConstants {
    }
}
