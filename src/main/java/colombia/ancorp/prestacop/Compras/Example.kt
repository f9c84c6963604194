/*
 * Defines Compose screens. ScafoldApp shows a Scaffold whose extended floating button opens a
 * snackbar, and DefaultPreview previews it. The activity sets its content to ListaCompra, which is
 * an empty LazyColumn. ScafoldApp remembers its scaffold state and its coroutine scope, so both
 * survive recomposition.
 */
package colombia.ancorp.prestacop.Compras

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ExtendedFloatingActionButton
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.coroutines.launch

@Preview
@Composable
fun DefaultPreview() {
    ScafoldApp()
}

@Composable
fun ScafoldApp() {
    val state= rememberScaffoldState()
    val scope= rememberCoroutineScope()

    Scaffold(scaffoldState = state,
        topBar = { },
        floatingActionButton = {
        ExtendedFloatingActionButton(
            text = { },
            onClick = {
                scope.launch {
                    // showSnackbar is a suspend call that waits until the snackbar is dismissed,
                    // so it has to run inside the remembered scope.
                    state.snackbarHostState.showSnackbar("Snackbar")
                }
            }
        )
    }) {

    }
}


@Composable
fun ListaCompra(){

    LazyColumn(  ) {

    }
}

class example : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent{
            ListaCompra()
        }
    }
}
