/*
 * Keeps the application context and credentials in lateinit fields that other SDK parts read, so
 * any use before init throws; init also registers ActivityHolder and initialises CurrentScreen.
 */
package app.nng

import android.app.Application
import android.content.Context
import app.common.ActivityHolder
import app.device.CurrentScreen
import credential.CredentialProvider

/**
 * The SDK's start: a host app calls [init] once with its context and credentials.
 */
object NNG {
    lateinit var context: Context
    lateinit var credentials: CredentialProvider

    @JvmStatic
    fun init(context: Context, credentials: CredentialProvider) {
        this.context = context.applicationContext
        this.credentials = credentials
        (this.context as Application).registerActivityLifecycleCallbacks(ActivityHolder)
        CurrentScreen.initInstance(this.context)
    }
}
