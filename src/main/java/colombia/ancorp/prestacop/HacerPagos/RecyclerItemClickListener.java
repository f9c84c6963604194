/*
 * Turns a completed single tap on a RecyclerView row into an onItemClick call with the row view
 * and its adapter position. Only a tap over a row is consumed; other touches pass through to the
 * list and its children.
 */
package colombia.ancorp.prestacop.HacerPagos;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Avisa el toque sencillo sobre una fila de la lista, con la vista y su posicion.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        // Because onSingleTapUp returns true, the detector reports true only for the lifting event
        // of a tap, not for scrolls or long presses.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView lista, MotionEvent evento) {
        View fila = lista.findChildViewUnder(evento.getX(), evento.getY());
        if (fila != null && detector.onTouchEvent(evento)) {
            // The position can be RecyclerView.NO_POSITION (-1) while the row is being removed or
            // the adapter has changed, so a listener indexing a list with it must allow for that.
            listener.onItemClick(fila, lista.getChildAdapterPosition(fila));
            // Returning true consumes the lifting event, so the row's own views do not also treat
            // it as a click.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView lista, MotionEvent evento) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
