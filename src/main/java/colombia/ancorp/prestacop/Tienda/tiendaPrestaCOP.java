/*
 * Hosts the store screen and swaps a single fragment in the contenedortienda container as the
 * bottom bar changes. The recharge item shows NotificationsFragment, and any other item shows
 * HomeFragment.
 */
package colombia.ancorp.prestacop.Tienda;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import colombia.ancorp.prestacop.R;
import colombia.ancorp.prestacop.Tienda.ui.home.HomeFragment;
import colombia.ancorp.prestacop.Tienda.ui.notifications.NotificationsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * La tienda: los planes (HomeFragment) y la recarga de saldo (NotificationsFragment), que la
 * barra de abajo cambia.
 */
public class tiendaPrestaCOP extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tienda);
        BottomNavigationView barra = findViewById(R.id.navegaciontienda);
        barra.setOnNavigationItemSelectedListener(item -> {
            // Each selection builds a new fragment, so a page does not keep its state when the
            // user switches back to it.
            mostrar(item.getItemId() == R.id.navigation_recargar ? new NotificationsFragment() : new HomeFragment());
            return true;
        });
        // This runs only on a first creation. After a recreation the fragment manager restores the
        // page that was shown, and adding HomeFragment again would replace it.
        if (savedInstanceState == null) {
            mostrar(new HomeFragment());
        }
    }

    private void mostrar(Fragment pagina) {
        getSupportFragmentManager().beginTransaction().replace(R.id.contenedortienda, pagina).commit();
    }
}
