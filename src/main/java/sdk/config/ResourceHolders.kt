/*
 * Each const val copies an R value into a named constant, grouped by resource kind; as constants,
 * they are inlined wherever they are used.
 */
package sdk.config

// The SDK's resource ids under the names that its views and dialogs read.

object IdRes {
    const val titleView = R.id.titleView
    const val contentView = R.id.contentView
    const val buttonContainer = R.id.buttonContainer
    const val buttonDefaultNegative = R.id.buttonDefaultNegative
    const val buttonDefaultNeutral = R.id.buttonDefaultNeutral
    const val buttonDefaultPositive = R.id.buttonDefaultPositive
    const val input = R.id.input
    const val message = R.id.message
    const val nngRefreshLayout = R.id.nngRefreshLayout
    const val nngWebview = R.id.nngWebview
}

object LayoutRes {
    const val alertDialog = R.layout.alert_dialog
    const val prompt = R.layout.prompt
    const val nngWebviewFrag = R.layout.nng_webview_frag
}

object StringRes {
    const val defaultJsTitle = R.string.defaultJsTitle
    const val jsTitleWithHost = R.string.jsTitleWithHost
    const val ok = R.string.ok
    const val cancel = R.string.cancel
    const val beforeUnloadTitle = R.string.beforeUnloadTitle
    const val beforeUnloadMessage = R.string.beforeUnloadMessage
    const val leave = R.string.leave
    const val stay = R.string.stay
}

object ColorRes {
    const val webViewBackground = R.color.webViewBackground
}

object StyleRes {
    /**
     * The style is named DialogWindowAnimations in resources but is exposed here as
     * windowAnimations.
     */
    const val windowAnimations = R.style.DialogWindowAnimations
}

object Defaults {
    const val indicatorBackground = R.drawable.indicator_background
    const val progressDrawable = R.drawable.progress
}
