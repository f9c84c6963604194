/*
 * Binds a list of client groups to cards showing the group's name, its client count and a
 * background picked from its stored color name. A group with zero clients gets a delete button.
 * Pressing it removes the row from the local "grupos" table, removes the group from Firebase when
 * the license value is "3", and then marks the list entry as deleted in place. Taps and long
 * presses on a card are passed, with the adapter position, to one listener shared by every
 * instance.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.BasedeDatos.baseDatos;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.inicio;
import colombia.ancorp.prestacop.meTodo;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class AdaptadorColorGrupo extends RecyclerView.Adapter<AdaptadorColorGrupo.ViewHolder>{

    /**
     * Static, so the last listener set through any instance receives clicks from all instances;
     * one must be set before a card is tapped or long-pressed.
     */
    private static ClickListener clickListener;

    private Context context;
    private ArrayList<Grupos> mGrupos;

    public AdaptadorColorGrupo(Context c, ArrayList<Grupos> grupos) {
        this.context = c;
        this.mGrupos = grupos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layaut_grupo, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final String id = mGrupos.get(position).getId();
                        final String name = mGrupos.get(position).getNombre();
                        holder.name.setText(name);
                        final int clientes = mGrupos.get(position).getClientes();
                        holder.lbltotalclientes.setText(String.valueOf(clientes));

                        // seleccionamos el color de acuerdo al que esta guardado
                        final String color = mGrupos.get(position).getColor();
                          // Maps the Spanish color name to its background drawable. The match is
                          // exact and case-sensitive. Any other value, such as "rojo", gives 0.
                          int colorres = color.equals("Rojo")?R.drawable.fondo_grupo_normal_rojo:
                                color.equals("Verde")? R.drawable.fondo_grupo_normal_verde:
                                color.equals("Azul")? R.drawable.fondo_grupo_normal_azul:
                                color.equals("Amarillo")? R.drawable.fondo_grupo_normal_amarillo:
                                color.equals("Gris")? R.drawable.fondo_grupo_normal_gris:
                                color.equals("Morado")? R.drawable.fondo_grupo_normal_morado:
                                color.equals("Blanco")? R.drawable.fondo_grupo_normal_blanco:
                                        0;
         // A resource id of 0 clears the card's background.
         holder.mcolorView.setBackgroundResource(colorres);
        if (clientes == 0) {
            holder.btnborrar.setVisibility(View.VISIBLE);
            //un grupo sin clientes se puede borrar
            holder.btnborrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseDatos basedb = new baseDatos(context, "admin", null, 1);
                    SQLiteDatabase db = basedb.getWritableDatabase();
                    // The row is deleted by the group's id; the returned count is how many rows
                    // matched.
                    int borrados = db.delete("grupos", "id=?", new String[]{String.valueOf(id)});
                    basedb.close();
                    db.close();
                    // The button is hidden and the toast shown only when exactly one row was
                    // deleted. The steps after this block run whatever the count was.
                    if (borrados == 1) {

                        holder.btnborrar.setVisibility(View.INVISIBLE);

                        Toast.makeText(context, "Grupo " + mGrupos.get(position).getNombre() + " eliminado", Toast.LENGTH_SHORT).show();
                    }
                    // The remote copy is deleted by group name, not by id, under the user's
                    // current route.
                    if (inicio.licencia.equals("3")) {
                        // borrando datos en servidor
                        eliminarGrupoServer(name);
                    }
                    // The entry is overwritten rather than removed, so positions and the item
                    // count stay the same. The rebound card then shows the text "eliminado" and
                    // its delete button stays hooked as long as the client count is still 0.
                    mGrupos.set(position, new Grupos(id, "eliminado", color, "0", -1));
                    // Sets a static flag on SistemaPagos as part of the delete.
                    SistemaPagos.actualizar = true;
                    notifyDataSetChanged();
                }
            });
        } else {
            // a recycled holder of an empty group loses its delete button and its listener
            holder.btnborrar.setVisibility(View.INVISIBLE);
            holder.btnborrar.setOnClickListener(null);
        }

    }


    @Override
    public int getItemCount() {
        return mGrupos.size();
    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView lbltotalclientes,name;
        private View mcolorView;
        private Button btnborrar;
        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);


             lbltotalclientes = (TextView) itemView.findViewById(R.id.lbltotalclientes);
            name = (TextView) itemView.findViewById(R.id.lblnombrecolor);
            mcolorView = itemView.findViewById(R.id.mview);
            btnborrar = (Button) itemView.findViewById(R.id.btneliminargrupo);



        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which can differ from the position it
            // was bound at.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning false leaves the long press unconsumed, so Android may also deliver the
            // ordinary click on release.
            return false;
        }
    }
    public void setOnItemClickListener(ClickListener clickListener) {
        AdaptadorColorGrupo.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }
    private void  eliminarGrupoServer(String nombre){
        DatabaseReference mBase = FirebaseDatabase.getInstance().getReference();
        mBase.child("usuarios").child(inicio.id).child("rutas").child(inicio.ruta).
                child("grupos").child(nombre).removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // onComplete fires on both success and failure, so this toast appears without
                // checking task.isSuccessful().
                meTodo.mensajeToast(context,"Grupo eliminado en el servidor");
            }
        });
    }
}
