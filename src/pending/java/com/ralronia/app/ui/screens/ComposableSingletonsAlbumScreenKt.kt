/*
 * Holds the album screen's composable content as shared singleton lambdas. Thirteen of them wrap
 * the INSTANCE of a numbered singleton class with composableLambdaInstance and cast the result to
 * Function2<Composer, Int, Unit> or, for row-scoped slots, Function3<RowScope, Composer, Int,
 * Unit>. The other three are ordinary @Composable lambdas defined inline. Field numbers and class
 * suffixes do not line up (lambda_3 wraps the class ending in 10, lambda_10 the one ending in 2),
 * so follow the class named in each initializer rather than matching numbers.
 */
package com.ralronia.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import com.ralronia.app.ui.icons.LynxIcons

/**
 * Internal Composable lambda singletons for the Album screen.
 */
@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$AlbumScreenKt` {

    // Lambdas whose bodies live in the numbered singleton classes of this screen
    internal val lambda_1 = composableLambdaInstance(1709495592, false, `ComposableSingletons$AlbumScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    // "Add photo" icon
    internal val lambda_2: @Composable () -> Unit = @Composable {
        // No tint is passed, so the icon takes the surrounding content color instead of a fixed
        // one.
        Icon(
            imageVector = LynxIcons.Default.addPhotoAlternate,
            contentDescription = "Добавить фото"
        )
    }

    /**
     * Each wrapper gets its own integer key and false as its tracked flag; lambda_3 through
     * lambda_8 take no receiver.
     */
    internal val lambda_3 = composableLambdaInstance(-146570985, false, `ComposableSingletons$AlbumScreenKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_4 = composableLambdaInstance(-423842075, false, `ComposableSingletons$AlbumScreenKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_5 = composableLambdaInstance(-1323481266, false, `ComposableSingletons$AlbumScreenKt$12`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_6 = composableLambdaInstance(-2077505555, false, `ComposableSingletons$AlbumScreenKt$13`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_7 = composableLambdaInstance(-1972234070, false, `ComposableSingletons$AlbumScreenKt$14`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_8 = composableLambdaInstance(-1414213784, false, `ComposableSingletons$AlbumScreenKt$15`.INSTANCE) as Function2<Composer, Int, Unit>

    /**
     * The receiver varies from here on: lambda_9, lambda_10, lambda_13 and lambda_14 expect a
     * RowScope, so they fit row content slots, while lambda_11 and lambda_12 take none.
     */
    internal val lambda_9 = composableLambdaInstance(1326274716, false, `ComposableSingletons$AlbumScreenKt$16`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_10 = composableLambdaInstance(-2065772002, false, `ComposableSingletons$AlbumScreenKt$2`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_11 = composableLambdaInstance(-1040101789, false, `ComposableSingletons$AlbumScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_12 = composableLambdaInstance(1558842148, false, `ComposableSingletons$AlbumScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_13 = composableLambdaInstance(1461002181, false, `ComposableSingletons$AlbumScreenKt$5`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_14 = composableLambdaInstance(1584283847, false, `ComposableSingletons$AlbumScreenKt$6`.INSTANCE) as Function3<RowScope, Composer, Int, Unit>

    // Delete-photo dialog title
    internal val lambda_15: @Composable () -> Unit = @Composable {
        Text("Удалить фотографию?")
    }

    // Delete-photo dialog message
    internal val lambda_16: @Composable () -> Unit = @Composable {
        // Neither dialog string passes a style argument, so each takes the text style of the slot
        // it is placed in.
        Text("Она исчезнет из этого альбома и облачного хранилища Lynx.")
    }
}
