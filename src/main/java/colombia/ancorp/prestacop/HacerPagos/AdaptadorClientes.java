/*
 * Shows each client of a shared Clientes list as a card in a RecyclerView, with name, address,
 * arrears, balance and instalment text and two progress bars. onCreateViewHolder inflates
 * item_clientes, and ViewHolder looks up the row's views once. onBindViewHolder reads the client
 * at the position, works out the progress maxima from plazo, cota and modalidad, and picks the
 * card colour. The list is a static field, so building any instance of this adapter replaces the
 * list that every instance reads.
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

public class AdaptadorClientes extends RecyclerView.Adapter<AdaptadorClientes.ViewHolder> {

    private Context context;
    /**
     * Static, so all instances of this class share it, and it holds the list passed to the most
     * recent constructor call; getItemCount and onBindViewHolder both read it.
     */
    public static List<Clientes> mClientes;


    public AdaptadorClientes(Context context, List<Clientes> clientes) {

        this.context = context;
        mClientes = clientes;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row the RecyclerView's layout params
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientes,
                parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Clientes clientes = mClientes.get(position);
        holder.lblnombre.setText(clientes.getNombre());
        holder.lblultimopagohace.setText("ultimo pago hace " + clientes.getPagadohace());
        // These calls run before the maxima are set below, so ProgressBar limits them to whatever
        // max the bar currently has; Integer.parseInt throws NumberFormatException if the strings
        // are not whole numbers.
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

        // plazo is divided by the days in one period to get the instalment count; any other
        // modalidad keeps plazo unchanged. Example: plazo 30, cota 20, Semanal gives 30/7 ≈ 4.29
        // instalments and a total of about 85.7. A null modalidad throws here.
        if(modalidad.equals("Semanal")){
            diascredito=diascredito/7;
        }else if(modalidad.equals("Quincenal")){
            diascredito=diascredito/15;
        }else if(modalidad.equals("Mensual")){
            diascredito=diascredito/30;
        }
        double total=diascredito*cotadiaria;

        // The cast truncates, so 85.7 becomes a max of 85; progress is set again after each setMax
        // because ProgressBar limits progress to the current max.
        holder.progresodinero.setMax((int) total);
        holder.progresodinero.setProgress(Integer.parseInt(clientes.getProgreosdinero()));
        holder.progreosdias.setMax(Integer.parseInt(clientes.getPlazo()));
        holder.progreosdias.setProgress(Integer.parseInt(clientes.getProgresodias()));

        String color = clientes.getColor();
        // The base colour is set first so that the check below can override it.
        holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo(color));

        // Text and colour are written on every bind before this override, so a recycled holder
        // never keeps the grey card or the today label from another client.
        if(meTodo.yalePagoHoy(context,clientes.getId())){
            holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo("gris"));
            holder.lblultimopagohace.setText("ultimo pago fue hoy");
        }

    }

    @Override
    public int getItemCount() {
        // Reads the static list, so the count follows whichever list the latest constructor call
        // stored.
        return mClientes.size();
    }

    /**
     * Holds the views of one item_clientes row so that binding does not search the layout again.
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
