/*
 * Shows each client of a shared Clientes list as a card in a RecyclerView, filling text views and
 * two progress bars. onCreateViewHolder inflates item_clientes, and ViewHolder looks up its views
 * once. onBindViewHolder reads the client at the position, computes the money bar's max from
 * plazo, cota and modalidad, sets the day bar's max to plazo, and picks the card colour. The list
 * is a static field, so any new instance of this class replaces the list every instance reads.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import java.util.List;

public class AdaptadorClientesSemanles extends RecyclerView.Adapter<AdaptadorClientesSemanles.ViewHolder> {

    private Context context;
    /**
     * Shared through static by all instances of this class; each constructor call overwrites it.
     */
    public static List<Clientes> mClientes;


    public AdaptadorClientesSemanles(Context context, List<Clientes> clientes) {

        this.context = context;
        mClientes = clientes;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView adds the item view to the parent itself; the
        // parent still supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientes,
                parent, false);
        return new ViewHolder(view);




    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Clientes clientes = mClientes.get(position);
        holder.lblnombre.setText(clientes.getNombre());
        holder.lblultimopagohace.setText("ultimo pago hace " + clientes.getPagadohace());
        // These values are set while the bars keep their previous or default max and may be
        // limited by it; they are set again after setMax. parseInt throws on non-integer text.
        holder.progreosdias.setProgress(Integer.parseInt(clientes.getProgresodias()));
        holder.progresodinero.setProgress(Integer.parseInt(clientes.getProgreosdinero()));
        holder.lbldireccion.setText(clientes.getDireccion());
        holder.lblatraso.setText(clientes.getLetrasatraso() + " " + clientes.getAtrasado());
        holder.lblsaldo.setText(clientes.getSaldo());
        holder.lblcota.setText(clientes.getCota());

        //calcular monto total
        double diascredito = Double.parseDouble(clientes.getPlazo());
        double cotadiaria = Double.parseDouble(clientes.getCota());
        String modalidad = clientes.getModalidad();

        // Converts plazo from days into instalments by the period length; any other modalidad
        // keeps plazo unchanged. Example: plazo 28, cota 30, Semanal gives 4 instalments and a
        // total of 120. equals on a null modalidad throws.
        if(modalidad.equals("Semanal")){
            diascredito=diascredito/7;
        }else if(modalidad.equals("Quincenal")){
            diascredito=diascredito/15;
        }else if(modalidad.equals("Mensual")){
            diascredito=diascredito/30;
        }
        double total=diascredito*cotadiaria;

        // Casting truncates, for example 85.7 becomes 85; progress has to be set again because
        // ProgressBar limits it to the max in force when it is set.
        holder.progresodinero.setMax((int) total);
        holder.progresodinero.setProgress(Integer.parseInt(clientes.getProgreosdinero()));
        holder.progreosdias.setMax(Integer.parseInt(clientes.getPlazo()));
        holder.progreosdias.setProgress(Integer.parseInt(clientes.getProgresodias()));

        String color = clientes.getColor();
        // The base colour is set before the check below so that a payment today can override it.
        holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo(color));

        // The label and colour are written on every bind before this point, so a reused holder
        // does not keep another client's grey state.
        if(meTodo.yalePagoHoy(context,clientes.getId())){
            holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo("gris"));
            holder.lblultimopagohace.setText("ultimo pago fue hoy");
        }



    }

    @Override
    public int getItemCount() {
        // Follows the static list, so the count reflects whichever adapter instance was
        // constructed last.
        return mClientes.size();
    }

    /**
     * Caches the row's views once so that onBindViewHolder can fill them directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView lblnombre, lblultimopagohace, lbldireccion, lblatraso,lblsaldo, lblcota;
        ProgressBar progreosdias,progresodinero;
        CardView mCardview;

        public ViewHolder(View itemView) {
            super(itemView);

            lblnombre = (TextView) itemView.findViewById(R.id.lblnombrecliente);
            lblultimopagohace = (TextView) itemView.findViewById(R.id.lblpagadohacecliente);
            progreosdias = (ProgressBar) itemView.findViewById(R.id.progresodiascliente);
            progresodinero = (ProgressBar) itemView.findViewById(R.id.progresodinerocliente);
            lbldireccion = (TextView) itemView.findViewById(R.id.lbldireccioncliente);
            lblatraso = (TextView) itemView.findViewById(R.id.lblatrasadocliente);
            lblsaldo=(TextView) itemView.findViewById(R.id.lblsaldocliente);
            lblcota=(TextView) itemView.findViewById(R.id.lblcotacliente);

            mCardview = (CardView) itemView.findViewById(R.id.containercliente);

        }
    }


}
