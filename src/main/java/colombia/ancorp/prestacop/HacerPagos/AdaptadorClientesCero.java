/*
 * Shows each client of a shared Clientes list as a card in a RecyclerView, with name, address,
 * arrears, balance, instalment and two progress bars. onCreateViewHolder inflates item_clientes,
 * and ViewHolder caches its views. onBindViewHolder fills them from the client at the position,
 * derives the bar maxima from plazo, cota and modalidad, and chooses the card colour. Because the
 * list is static, constructing any instance of this class replaces the list that every instance
 * shows.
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

public class AdaptadorClientesCero extends RecyclerView.Adapter<AdaptadorClientesCero.ViewHolder> {

    private Context context;
    /**
     * Static and shared by all instances of this class; each constructor call overwrites it, and
     * both getItemCount and onBindViewHolder read it.
     */
    public static List<Clientes> mClientes;


    public AdaptadorClientesCero(Context context, List<Clientes> clientes) {

        this.context = context;
        mClientes = clientes;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; parent is still
        // passed so the row's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_clientes,
                parent, false);
        return new ViewHolder(view);


    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Clientes clientes = mClientes.get(position);
        holder.lblnombre.setText(clientes.getNombre());
        holder.lblultimopagohace.setText("ultimo pago hace " + clientes.getPagadohace());
        // At this point the bars still have their previous or default max, so ProgressBar may
        // limit these values; parseInt throws NumberFormatException on text that is not a whole
        // number.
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

        // The plazo in days becomes a count of instalments by dividing by the period length;
        // unknown modalidad values keep plazo as is. Example: plazo 60, cota 50, Quincenal gives
        // 60/15 = 4 instalments and a total of 200. A null modalidad throws NullPointerException.
        if(modalidad.equals("Semanal")){
            diascredito=diascredito/7;
        }else if(modalidad.equals("Quincenal")){
            diascredito=diascredito/15;
        }else if(modalidad.equals("Mensual")){
            diascredito=diascredito/30;
        }
        double total=diascredito*cotadiaria;

        // Truncating to int drops the fraction, for example 85.7 becomes 85; the second
        // setProgress is needed because progress is limited to the max in force when it is set.
        holder.progresodinero.setMax((int) total);
        holder.progresodinero.setProgress(Integer.parseInt(clientes.getProgreosdinero()));
        holder.progreosdias.setMax(Integer.parseInt(clientes.getPlazo()));
        holder.progreosdias.setProgress(Integer.parseInt(clientes.getProgresodias()));

        String color = clientes.getColor();
        // The card colour comes from the client's colour name and must be applied before the
        // payment check so that the check can replace it.
        holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo(color));

        // The label and colour are rewritten on every bind above, so reused holders do not carry
        // this grey state over to other clients.
        if(meTodo.yalePagoHoy(context,clientes.getId())){
            holder.mCardview.setCardBackgroundColor(meTodo.mirarColorFondo("gris"));
            holder.lblultimopagohace.setText("ultimo pago fue hoy");
        }

    }

    @Override
    public int getItemCount() {
        // Count of whichever list the latest constructor stored in the static field.
        return mClientes.size();
    }

    /**
     * Caches the views of one item_clientes row once, at creation.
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
