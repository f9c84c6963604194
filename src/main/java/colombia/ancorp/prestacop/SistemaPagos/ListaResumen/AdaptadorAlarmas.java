/*
 * Shows a list of client records as rows of name, address and modality, and passes taps on a row
 * back to the screen that owns it. The adapter keeps the list it was given and reads it on each
 * bind, so changes to that list appear only after the owner notifies the adapter. Each ViewHolder
 * registers itself for click and long click and forwards its adapter position to the ClickListener
 * held in a static field, which setOnItemClickListener must fill before the first tap.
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

public class AdaptadorAlarmas extends RecyclerView.Adapter<AdaptadorAlarmas.ViewHolder>{
    private Context context;
    private ArrayList<Clientes> mClientes;
    /**
     * Static, so one listener is shared by every instance of this adapter: the one set last, on
     * any instance, receives taps from all of them.
     */
    private static ClickListener clickListener;
    public AdaptadorAlarmas(Context context, ArrayList<Clientes> mClientes) {
        this.context=context;
        this.mClientes=mClientes;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_alarmas,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        String name= mClientes.get(i).getNombre();
        if (name.length()==0){name="-";}
        String direccion= mClientes.get(i).getDireccion();
        String modalidad= mClientes.get(i).getModalidad();


        holder.lblname.setText(name);
        holder.lbldireccion.setText(direccion);
        holder.lblmodalidad.setText(modalidad);
    }

    @Override
    public int getItemCount() {
        return mClientes.size();
    }

    /**
     * Listens on the whole row rather than on single labels, so a tap anywhere in the row counts.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView lblname,lbldireccion,lblmodalidad;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            lblname=(TextView) itemView.findViewById(R.id.lblnombre);
            lbldireccion=(TextView) itemView.findViewById(R.id.lbldireccion);
            lblmodalidad=(TextView) itemView.findViewById(R.id.lblmodalidad);

        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(),view);

        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(),view);
            return true;
        }
    }

    public void setOnItemClickListener(ClickListener clickListener){
        AdaptadorAlarmas.clickListener=clickListener;
    }

    public interface ClickListener{
        void onItemClick(int posicion,View view);
        void onItemLongClick(int posicion,View view);
    }


}
