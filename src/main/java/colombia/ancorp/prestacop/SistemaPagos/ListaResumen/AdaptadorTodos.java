/*
 * Shows all clients as rows with name, address and a one-letter badge taken from the name, and
 * reports taps on a row to the owner. Each bind reads the client at the position from the list
 * given to the constructor. Each ViewHolder forwards click and long click with its adapter
 * position to the static ClickListener, which setOnItemClickListener must set before the first
 * tap.
 */
package colombia.ancorp.prestacop.SistemaPagos.ListaResumen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class AdaptadorTodos extends RecyclerView.Adapter<AdaptadorTodos.ViewHolder>{
    private Context context;
    private ArrayList<Clientes> mClientes;
    /**
     * Static, so the listener set last on any AdaptadorTodos receives taps from all instances.
     */
    private static ClickListener clickListener;
    public AdaptadorTodos(Context context, ArrayList<Clientes> mClientes) {
        this.context=context;
        this.mClientes=mClientes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_todos_clientes,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        String name= mClientes.get(i).getNombre();
        // Replacing an empty name with "-" before the badge is set gives substring(0,1) a
        // character to take: "Ana" gives badge "A", and an empty name shows "-" in both the name
        // label and the badge.
        if (name.length()==0){name="-";}
        String direccion= mClientes.get(i).getDireccion();

        holder.lblname.setText(name);
        holder.lbldireccion.setText(direccion);

        holder.abc.setText(name.substring(0,1));
    }

    @Override
    public int getItemCount() {
        return mClientes.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView lblname,lbldireccion,abc;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            lblname=(TextView) itemView.findViewById(R.id.lblnombre);
            lbldireccion=(TextView) itemView.findViewById(R.id.lbldireccion);
            abc=(TextView) itemView.findViewById(R.id.lblabc);

        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(),view);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(),view);
            // Returning false leaves the long press unconsumed, so a normal click can follow on
            // release and the listener may see both callbacks.
            return false;
        }
    }

    public void setOnItemClickListener(ClickListener clickListener){
        AdaptadorTodos.clickListener=clickListener;
    }

    public interface ClickListener{
        void onItemClick(int posicion,View view);
        void onItemLongClick(int posicion,View view);
    }


}
