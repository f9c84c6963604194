/*
 * Keeps one ExampleExpandableDataProvider, built from the shared SistemaPagos.mClientes list, in a
 * retained fragment so the grouped data outlives activity recreation.
 */
package colombia.ancorp.prestacop.SistemaPagos;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class ExampleExpandableDataProviderFragment extends Fragment {
    private ExampleExpandableDataProvider mDataProvider;

    public ExampleExpandableDataProviderFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance means the provider is not rebuilt after a configuration change.
        setRetainInstance(true);

        mDataProvider = new ExampleExpandableDataProvider(getContext(),SistemaPagos.mClientes);
    }

    public AbstractExpandableDataProvider getDataProvider() {
        return mDataProvider;
    }
}
