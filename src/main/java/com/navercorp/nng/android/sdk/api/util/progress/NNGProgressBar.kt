/*
 * Shows an always-spinning progress bar whose indeterminate drawable is
 * `Defaults.progressDrawable`, set up as soon as the view is built.
 */
package com.navercorp.nng.android.sdk.api.util.progress

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import sdk.config.Defaults

class NNGProgressBar(context: Context, attrs: AttributeSet?) :
    ProgressBar(context, attrs) {
    
    init {
        initIndeterminate(context)
    }

    fun initIndeterminate(context: Context) {
        // Make indeterminate
        isIndeterminate = true
        indeterminateDrawable = context.resources.getDrawable(Defaults.progressDrawable)
    }
}
