/*
 * Backs a searchable list of clients: each row shows a client's name and address, and tapping it
 * opens one of two payment screens. Two lists are kept. One is the full source that the search
 * reads, and the other is the list on screen that every adapter method reads. CustomFilter builds
 * a new on-screen list from the source and swaps it in through publishResults. That is why count,
 * item, id and row all follow the latest query.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import colombia.ancorp.prestacop.HacerPagos.hacerPagosCliente;
import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.meTodo;

import java.util.ArrayList;

public class AdaptadorBuscable extends BaseAdapter implements Filterable{

   /**
    * Full source list: the filter only reads it and never replaces it.
    */
   private ArrayList<ClienteBuscable> mClientes;
    /**
     * List shown on screen: it starts as the list passed in, and after each filter pass it is
     * replaced by the result.
     */
    private ArrayList<ClienteBuscable> mClientesTodos;
    private  CustomFilter filtro;
    private Context context;

    public AdaptadorBuscable(Context context, ArrayList<ClienteBuscable> mClientes, ArrayList<ClienteBuscable> mClientesTodos) {
        this.context = context;
        this.mClientes = mClientes;
        this.mClientesTodos = mClientesTodos;

    }

    @Override
    public int getCount() {
        return mClientesTodos.size();
    }

    @Override
    public Object getItem(int position) {
        return mClientesTodos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The client id string is parsed as a decimal int, so an id such as "12" gives row id 12,
        // and a non-numeric id throws NumberFormatException.
        return Integer.parseInt(mClientesTodos.get(position).getId());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View v = LayoutInflater.from(context).inflate(R.layout.adaptador_lista_buscable,null);

        final ClienteBuscable clienteBuscable = mClientesTodos.get(position);

        TextView lblnombre = (TextView) v.findViewById(R.id.lblnombrelistabuscable);
        TextView lbldireccion = (TextView) v.findViewById(R.id.lbldireccionlistabuscable);
        LinearLayout layout = (LinearLayout)v.findViewById(R.id.linearbuscable);

        lblnombre.setText(clienteBuscable.getNombre());
        lbldireccion.setText(clienteBuscable.getDireccion());

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClienteBuscable clientelegido = mClientesTodos.get(position);
               //Se verifica que su sistemaviejo este activado
                String viejosistema = meTodo.getdbLocal(context, "viejosistema");
                // The position sent as "posicion" is the row's index in the current filtered list,
                // not in the full source. Only the stored value "no" opens pagosCliente; any other
                // value opens hacerPagosCliente.
                if (viejosistema.equals("no")) {
                    Intent intent = new Intent(context, pagosCliente.class);
                    intent.putExtra("nombre", clientelegido.getNombre());
                    intent.putExtra("id", clientelegido.getId());
                    intent.putExtra("posicion", position);
                      context.startActivity(intent);
                } else {
                    Intent intent2 = new Intent(context, hacerPagosCliente.class);
                    intent2.putExtra("nombre", clientelegido.getNombre());
                    intent2.putExtra("id", clientelegido.getId());
                    intent2.putExtra("posicion", position);
                    context.startActivity(intent2);
                }
            }
        });
     return v;
    }

    @Override
    public Filter getFilter() {
       // Created lazily once, so repeated searches share one filter instance.
       if (filtro == null){
           filtro = new CustomFilter();
       }
        return filtro;
    }
    class CustomFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null && constraint.length() > 0){
                // Both the query and each field are upper-cased, so matching ignores case. For
                // example, "cal" matches the address "Calle 5" because "CALLE 5" contains "CAL".
                constraint = constraint.toString().toUpperCase();
                ArrayList<ClienteBuscable> filtro = new ArrayList<>();

                for (int i = 0; i < mClientes.size(); i++){

                    if (mClientes.get(i).getNombre().toUpperCase().contains(constraint)||mClientes.get(i).getDireccion().toUpperCase().contains(constraint)){
                        // A match on either the name or the address is enough; each match is
                        // copied into a new ClienteBuscable with the same id, name and address.
                        ClienteBuscable clientelegido = new ClienteBuscable(mClientes.get(i).getId(),mClientes.get(i).getNombre(),mClientes.get(i).getDireccion());
                        filtro.add(clientelegido);

                    }
                }
                filterResults.count = filtro.size();
                filterResults.values = filtro;

            }else {
                // An empty query brings back the whole list.
                filterResults.count = mClientes.size();
                // The source list object itself becomes the shown list, not a copy.
                filterResults.values = mClientes;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the shown list and then notifying makes getCount, getItem and getView use
            // the new results.
            mClientesTodos = (ArrayList<ClienteBuscable>) results.values;
            notifyDataSetChanged();
        }
    }
}
