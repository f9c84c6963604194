package colombia.ancorp.prestacop.Compras

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

/**
 * Hosts the List composable directly, without the PrestaCOPTheme wrapper.
 */
class example : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent{
            List()
        }
    }
}
