/*
 * Asks whether to keep an item marked. newInstance stores the group and child positions in the
 * arguments, and either button sends them, with the answer, to the host activity.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Pregunta si el grupo o el cliente marcado se queda marcado; la respuesta va a la pantalla que
 * lo abrio (su EventListener).
 */
public class ExpandableItemPinnedMessageDialogFragment extends DialogFragment {

    /**
     * The host activity must implement this interface, because avisar casts the activity to it.
     */
    public interface EventListener {
        void onNotifyExpandableItemPinnedDialogDismissed(int groupPosition, int childPosition, boolean ok);
    }

    private static final String GRUPO = "grupo";
    private static final String CLIENTE = "cliente";

    public static ExpandableItemPinnedMessageDialogFragment newInstance(int groupPosition, int childPosition) {
        ExpandableItemPinnedMessageDialogFragment dialogo = new ExpandableItemPinnedMessageDialogFragment();
        Bundle posiciones = new Bundle();
        posiciones.putInt(GRUPO, groupPosition);
        posiciones.putInt(CLIENTE, childPosition);
        dialogo.setArguments(posiciones);
        return dialogo;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage("Dejar este elemento marcado?")
                .setPositiveButton("SI", (dialog, which) -> avisar(true))
                .setNegativeButton("NO", (dialog, which) -> avisar(false))
                .create();
    }

    /**
     * The positions come from the arguments bundle rather than from fields. If the host does not
     * implement EventListener, the cast throws ClassCastException.
     */
    private void avisar(boolean ok) {
        ((EventListener) requireActivity()).onNotifyExpandableItemPinnedDialogDismissed(
                requireArguments().getInt(GRUPO), requireArguments().getInt(CLIENTE), ok);
    }
}
