/*
 * Shows a list of option labels, adds a left icon to the two labels that have one, and reports
 * taps on a row to the owner. Each bind reads the label at the position and compares it with fixed
 * text. Each ViewHolder forwards click and long click with its adapter position to the static
 * ClickListener, which setOnItemClickListener must set before the first tap.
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

public class AdaptadorExtras extends RecyclerView.Adapter<AdaptadorExtras.ViewHolder>{
    private Context context;
    private ArrayList<String> mOpcion;
    /**
     * Static, so the listener set last on any AdaptadorExtras receives taps from every instance.
     */
    private static ClickListener clickListener;
    public AdaptadorExtras(Context context, ArrayList<String> mOpcion) {
        this.context=context;
        this.mOpcion=mOpcion;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_extras,parent,false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {

        String cod= mOpcion.get(i);
        holder.lblnombre.setText(cod);
        if (cod.equals("Administrar grupos")){
            // The drawable goes in the start (left) slot; the zeros leave top, right and bottom
            // empty.
            holder.lblicono.setCompoundDrawablesWithIntrinsicBounds(R.drawable.grupo,0,0,0);
        }
        if (cod.equals("Registrar gastos")){
            holder.lblicono.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gastos,0,0,0);
        }


    }

    @Override
    public int getItemCount() {
        return mOpcion.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView lblicono,lblnombre;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            lblicono=(TextView) itemView.findViewById(R.id.lblicono);
            lblnombre=(TextView) itemView.findViewById(R.id.lblnombre);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(),view);

        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so it does not also produce a click.
            clickListener.onItemLongClick(getAdapterPosition(),view);
            return true;
        }
    }

    public void setOnItemClickListener(ClickListener clickListener){
        AdaptadorExtras.clickListener=clickListener;
    }

    public interface ClickListener{
        void onItemClick(int posicion,View view);
        void onItemLongClick(int posicion,View view);
    }


}
