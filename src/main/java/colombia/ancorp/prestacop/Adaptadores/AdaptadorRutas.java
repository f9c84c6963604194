/*
 * Binds a list of Rutas to RecyclerView rows, putting each route's nombre and cobrador into two
 * TextViews of the adaptador_rutas layout. A tap on a row goes through that row's ViewHolder to
 * one listener shared by the whole class, which receives the row's adapter position and the tapped
 * view.
 */
package colombia.ancorp.prestacop.Adaptadores;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;

import java.util.ArrayList;

public class AdaptadorRutas extends RecyclerView.Adapter<AdaptadorRutas.ViewHolder> {
    private ArrayList<Rutas> mRutas;
    /**
     * Static, so one listener serves every instance of this adapter and the last call to
     * setOnItemClickListener wins; it must be set before any row is tapped, since onClick calls it
     * with no null check.
     */
    private static ClickListener clickListener;
    public AdaptadorRutas(ArrayList<Rutas> rutas) {
        this.mRutas = rutas;
    }

    @Override
    public AdaptadorRutas.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adaptador_rutas,parent,false);

        ViewHolder vh = new ViewHolder(view);
        return vh;
    }
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView ruta,cobrador;

        public ViewHolder(View itemView){
            super(itemView);
            // The holder itself is the row's click listener, so a tap anywhere on the row reaches
            // onClick below.
            itemView.setOnClickListener(this);
            ruta=(TextView)itemView.findViewById(R.id.lblnombreruta);
            cobrador=(TextView)itemView.findViewById(R.id.lblcobradorruta);

        }
        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the row's current place in the adapter, which is
            // RecyclerView.NO_POSITION (-1) while the row is being removed or before a pending
            // layout runs.
            clickListener.onItemClick(getAdapterPosition(),v);
        }
    }


    @Override
    public void onBindViewHolder(AdaptadorRutas.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final  Rutas rutas=mRutas.get(position);

        String elnombre=rutas.getNombre();
        String elcobrador=rutas.getCobrador();
        holder.ruta.setText(elnombre);
        holder.cobrador.setText(elcobrador);

    }

    @Override
    public int getItemCount() {

        // The count follows the list passed to the constructor, which is held by reference, so
        // changes to it show only after a notify call.
        return mRutas.size();
    }
    public void setOnItemClickListener(ClickListener clickListener){
        AdaptadorRutas.clickListener=clickListener;
    }
    public interface ClickListener
    {
        void onItemClick(int position,View v);
        void onItemLongClick(int position,View v);
    }
}
