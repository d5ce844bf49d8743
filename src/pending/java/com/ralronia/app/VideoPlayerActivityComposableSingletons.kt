/*
 * Wraps six Compose content lambdas with composableLambdaInstance, each under its own fixed key
 * and with tracking off. Kotlin builds the object on first access, so every reader of a field
 * shares that one wrapper. Fields with a RowScope receiver fit slots that run inside a row.
 */
package com.ralronia.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * The casts from the wrapper type to plain generic function types are unchecked, hence the
 * suppression.
 */
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$VideoPlayerActivityKt` {
  internal val lambda_1: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1093102444, false, VideoPlayerActivityLambda1) as Function2<Composer, Int, Unit>

  /**
   * Because RowScope comes first, this can only be passed where a row scope is supplied.
   */
  internal val lambda_2: Function3<RowScope, Composer, Int, Unit> =
    composableLambdaInstance(-1899442921, false, VideoPlayerActivityLambda2) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_3: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1818570718, false, VideoPlayerActivityLambda3) as Function2<Composer, Int, Unit>

  internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
    composableLambdaInstance(-890996928, false, VideoPlayerActivityLambda4) as Function3<RowScope, Composer, Int, Unit>

  internal val lambda_5: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1292680121, false, VideoPlayerActivityLambda5) as Function2<Composer, Int, Unit>

  /**
   * Like lambda_1, lambda_3 and lambda_5, this has no receiver and takes only the Composer and an
   * Int.
   */
  internal val lambda_6: Function2<Composer, Int, Unit> =
    composableLambdaInstance(260407240, false, VideoPlayerActivityLambda6) as Function2<Composer, Int, Unit>
}
