/*
 * Stand-in for androidx.compose.material (the Material 2 API), which no registry serves here:
 * only the members the app calls, drawn with the served Compose foundation and ui packages.
 */
package androidx.compose.material

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

class Colors(val primary: Color, val primaryVariant: Color, val secondary: Color, val isLight: Boolean)

fun lightColors(
    primary: Color = Color(0xFF6200EE),
    primaryVariant: Color = Color(0xFF3700B3),
    secondary: Color = Color(0xFF03DAC6)
) = Colors(primary, primaryVariant, secondary, true)

fun darkColors(
    primary: Color = Color(0xFFBB86FC),
    primaryVariant: Color = Color(0xFF3700B3),
    secondary: Color = Color(0xFF03DAC6)
) = Colors(primary, primaryVariant, secondary, false)

class Shapes(
    val small: CornerBasedShape = RoundedCornerShape(4.dp),
    val medium: CornerBasedShape = RoundedCornerShape(4.dp),
    val large: CornerBasedShape = RoundedCornerShape(0.dp)
)

class Typography(val body1: TextStyle = TextStyle(fontSize = 16.sp))

private val LocalColors = staticCompositionLocalOf { lightColors() }

@Composable
fun MaterialTheme(
    colors: Colors = lightColors(),
    typography: Typography = Typography(),
    shapes: Shapes = Shapes(),
    content: @Composable () -> Unit
) {
    // Only colors reach the content here, while the real MaterialTheme also provides typography
    // and shapes.
    CompositionLocalProvider(LocalColors provides colors, content = content)
}

/** Holds the message a Scaffold shows; showSnackbar keeps it up for four seconds. */
class SnackbarHostState {
    var mensaje by mutableStateOf<String?>(null)
        private set

    suspend fun showSnackbar(message: String) {
        // The real host state queues messages one at a time. Here a second call overwrites the
        // first, and the first call's finally clears it early.
        mensaje = message
        try {
            delay(4000)
        } finally {
            mensaje = null
        }
    }
}

class ScaffoldState(val snackbarHostState: SnackbarHostState)

@Composable
fun rememberScaffoldState() = remember { ScaffoldState(SnackbarHostState()) }

@Composable
fun Scaffold(
    scaffoldState: ScaffoldState = rememberScaffoldState(),
    topBar: @Composable () -> Unit = {},
    floatingActionButton: @Composable () -> Unit = {},
    content: @Composable (PaddingValues) -> Unit
) {
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize()) {
            topBar()
            // Content always gets zero padding, while the real Scaffold passes the space taken by
            // the top bar.
            content(PaddingValues(0.dp))
        }
        Box(Modifier.align(Alignment.BottomEnd).padding(16.dp)) { floatingActionButton() }
        scaffoldState.snackbarHostState.mensaje?.let {
            BasicText(it, Modifier.align(Alignment.BottomStart).background(Color.DarkGray).padding(12.dp),
                style = TextStyle(color = Color.White))
        }
    }
}

@Composable
fun ExtendedFloatingActionButton(text: @Composable () -> Unit, onClick: () -> Unit) {
    val colors = LocalColors.current
    Box(
        Modifier.background(colors.secondary, RoundedCornerShape(50)).clickable(onClick = onClick).padding(16.dp)
    ) { text() }
}
