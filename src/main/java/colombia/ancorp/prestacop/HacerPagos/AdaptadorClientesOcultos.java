/*
 * Shows each client of a shared Clientes list as a card in a RecyclerView. Unlike its siblings,
 * the last-payment label always starts with a fixed text instead of the client's pagadohace value.
 * onCreateViewHolder inflates item_clientes, and ViewHolder caches its views. onBindViewHolder
 * fills them from the client at the position, derives the progress maxima from plazo, cota and
 * modalidad, and sets the card colour. The list is static, so building any instance of this class
 * replaces the list all instances show.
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

public class AdaptadorClientesOcultos extends RecyclerView.Adapter<AdaptadorClientesOcultos.ViewHolder> {

    private Context context;
    /**
     * Static and so shared by every instance of this class; it holds the list from the most recent
     * constructor call.
     */
    public static List<Clientes> mClientes;


    public AdaptadorClientesOcultos(Context context, List<Clientes> clientes) {

        this.context = context;
        mClientes = clientes;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent without attaching it, which RecyclerView does itself
        // later.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientes,
                parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Clientes clientes = mClientes.get(position);
        holder.lblnombre.setText(clientes.getNombre());
        // Fixed text for every row of this adapter; only the payment-today check below changes it.
        holder.lblultimopagohace.setText("ultimo pago hace mucho ");
        // These run before the maxima are set, so ProgressBar limits them to the bar's current
        // max; non-numeric strings make Integer.parseInt throw.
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

        // Divides plazo by the days in one period to count instalments; other modalidad values
        // leave plazo as the count. Example: plazo 90, cota 10, Mensual gives 3 instalments and a
        // total of 30. A null modalidad throws.
        if(modalidad.equals("Semanal")){
            diascredito=diascredito/7;
        }else if(modalidad.equals("Quincenal")){
            diascredito=diascredito/15;
        }else if(modalidad.equals("Mensual")){
            diascredito=diascredito/30;
        }
        double total=diascredito*cotadiaria;

        // The (int) cast truncates, so a total of 85.7 gives a max of 85; progress is set again
        // because it is limited to the max in force when it is set.
        holder.progresodinero.setMax((int) total);
        holder.progresodinero.setProgress(Integer.parseInt(clientes.getProgreosdinero()));
        holder.progreosdias.setMax(Integer.parseInt(clientes.getPlazo()));
        holder.progreosdias.setProgress(Integer.parseInt(clientes.getProgresodias()));

        String color = clientes.getColor();
        // Applied before the payment check so that the grey colour can replace it.
        holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo(color));

        // Every bind rewrites the label and colour first, so a recycled holder does not keep the
        // grey state of an earlier client.
        if(meTodo.yalePagoHoy(context,clientes.getId())){
            holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo("gris"));
            holder.lblultimopagohace.setText("ultimo pago fue hoy");
        }

    }

    @Override
    public int getItemCount() {
        // Size of the static list stored by the latest constructor call.
        return mClientes.size();
    }

    /**
     * Keeps the views of one item_clientes row, looked up once when the holder is made.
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
