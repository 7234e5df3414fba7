/*
 * Connects a WebView's file-input request to Android's file pickers and capture apps, and launches
 * them through a FileChooserFragment so that results come back to it. onShowFileChooser stores the
 * page's callback in chooserCallback, turns the first accepted type into a capture mode, and calls
 * uploadFile. uploadFile asks PermissionManager for microphone or camera access and passes
 * openChooser as the follow-up. openChooser parses the accept string, looks the MIME type up in
 * mimeTypeActions, and builds a capture, get-content or chooser intent, which startActivity
 * launches with request code 128. The fragment must already be in ActivityHolder.currentActivity,
 * and the constructor adds it when given that activity.
 */
package app.webview.upload

import android.app.Activity
import android.app.Fragment
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Toast
import androidx.core.content.FileProvider
import app.device.PermissionManager
import app.common.ActivityHolder
import logging.Logger
import sdk.config.SdkConfig
import ui.FileChooserFragment
import java.io.File

class WebViewFileUploader {
    
    companion object {
        val mimeTypeActions: MutableMap<String?, String?> = HashMap<String?, String?>()
        
        init {
            mimeTypeActions["*/*"] = "selectAll"
            mimeTypeActions["image/*"] = "selectImage"
            mimeTypeActions["video/*"] = "selectVideo"
            mimeTypeActions["audio/*"] = "selectAudio"
        }
    }

    /**
     * Dereferenced with !! when the camera intent is built and cast to Activity for permission
     * requests and the fallback launch, so those paths need a non-null Activity here.
     */
    var context: Context?;
    /**
     * Holds the callback openChooser was last given; uploadFile always passes null, so on that
     * route this ends up null and the page's callback lives in chooserCallback instead.
     */
    var uploadCallback: ValueCallback<Array<Uri>>? = null;
    /**
     * Absolute path of the file the camera app is told to write. It is replaced on every
     * createCameraIntent call, including the calls made by createDefaultIntent.
     */
    var cameraImagePath: String? = null;
    val log = Logger.getLogger("WebViewFileUploader")
    /**
     * The page's callback from onShowFileChooser; the failure paths in startActivity answer it
     * with null and clear it so the page is not left waiting.
     */
    var chooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Raised just before the activity-level fallback launch and lowered again when that launch
     * fails too.
     */
    var fallbackStarted = false;

    /**
     * Only an Activity context gets the fragment; commitNow adds it synchronously, so a lookup
     * right after construction already finds it.
     */
    constructor(context: Context?) {
        this.context = context;
        // The chooser works from this activity's FileChooserFragment, added here once.
        (context as? Activity)?.fragmentManager?.run {
            // The tag check keeps a second uploader built on the same activity from adding a
            // duplicate fragment.
            if (findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) == null) {
                beginTransaction().add(FileChooserFragment(), FileChooserFragment.LIFECYCLE_FRAGMENT_TAG).commitNow()
            }
        }
    }

    fun createCameraIntent() : Intent {
        val cameraIntent = Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // use file provider and put path where we want to save image to be able to find it later
        log.debug("createCameraIntent start nougat")
        val storageDir: File = context!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!;
        // Naming the file by the current milliseconds gives each capture its own file; for
        // example, a call at 1234567 ms targets .../Pictures/1234567.jpg.
        cameraImagePath = storageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        // The authority is the package name plus ".provider", so a FileProvider with that
        // authority must be declared and must cover the external Pictures directory, or
        // getUriForFile throws.
        val pathUri: Uri = FileProvider.getUriForFile(context!!, context!!.getPackageName() + ".provider", File(cameraImagePath))
        log.debug("createCameraIntent end path=" + pathUri.toString())
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, pathUri);
        return cameraIntent;
    }

    /**
     * CATEGORY_OPENABLE limits results to content that can be opened as a stream; the type is set
     * as given, so a null type leaves the intent untyped.
     */
    fun createGetContentIntent(mimeType: String?) : Intent{
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = mimeType;
        return intent
    }

    /**
     * Callers put the main intent under "android.intent.extra.INTENT" themselves, as openChooser
     * and createDefaultIntent do; the intents passed here are only the extra entries.
     */
    fun createChooserIntent(vararg intents: Intent) : Intent {
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Select File")
        return chooserIntent
    }

    /**
     * Launching through the fragment makes the result reach it under request code 128; if no app
     * matches, the broad default intent is tried, and if that fails too the page is answered.
     */
    fun startActivity(fragment: android.app.Fragment, intentPar: Intent) {
        log.debug("startActivityWithFragment start")
        try {
            fragment.startActivityForResult(intentPar, 128)
        }  catch (e: ActivityNotFoundException) {
            try {
                // The flag is set before the call, so it stays true only when the activity launch
                // succeeds. That launch goes through the Activity, so its result arrives at the
                // activity rather than the fragment.
                fallbackStarted = true;
                (context as Activity?)!!.startActivityForResult(createDefaultIntent(), 128);
            } catch (e1: ActivityNotFoundException) {
                Toast.makeText(
                    context,
                    SdkConfig.noFileChooserMessage,
                    Toast.LENGTH_LONG
                ).show();
                // Nothing was started: the page is answered now, so it can open a chooser again.
                fallbackStarted = false
                chooserCallback?.onReceiveValue(null)
                chooserCallback = null
            }
        } catch (ex: Exception) {
            // Any other launch error answers the page with null without trying the default intent.
            ex.printStackTrace();
            chooserCallback?.onReceiveValue(null)
            chooserCallback = null
        }
    }

    /**
     * With both arguments null it opens a plain any-file chooser. Otherwise the accept type and
     * the capture mode choose between a capture app, a get-content picker, or a chooser offering
     * both.
     */
    fun openChooser(filePathCallback: ValueCallback<Array<Uri>>?, acceptType: String?, capture: String?) {
        log.debug("openChooser start")

        var cap = capture;
        if(acceptType == null && capture == null) {
            uploadCallback = filePathCallback;
            var fragment: FileChooserFragment? = null;
            if(ActivityHolder.currentActivity?.getFragmentManager() != null) {
                fragment = ActivityHolder.currentActivity?.getFragmentManager()!!.findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
            }
            (fragment as FileChooserFragment).setFileUploader(this)
            startActivity(fragment, Intent.createChooser(createGetContentIntent("*/*"), "Select File"));
        } else {
            val acceptTypeFixed = if(acceptType == null || acceptType.trim { it <= ' ' }.isEmpty()) "*/*" else acceptType

            val acceptTypeArray =
                acceptTypeFixed.split(";").toTypedArray()
            val mimeType = acceptTypeArray[0]
            // An explicit capture argument wins, because the accept-type parameters are read only
            // while cap is "filesystem".
            if (capture == null || capture.length <= 0) {
                cap = "filesystem"
            }
            // read "capture=..." parameters from the accept type
            if (cap == "filesystem") {
                for (i in acceptTypeArray.indices) {
                    val x =
                        acceptTypeArray[i].split("=")
                            .toTypedArray()
                    // Segments without exactly one '=' are skipped, and the key must equal
                    // "capture" exactly, with no trimming.
                    if (x.size == 2) {
                        when (x[0]) {
                            "capture" -> cap = x[1]
                        }
                    }
                }
            }
            uploadCallback = filePathCallback

            when (mimeTypeActions[mimeType]) {
                "selectImage" -> {
                    log.debug("selectImage start");
                    // openChooser checks the permission again itself, so it builds a usable intent
                    // whether or not the earlier request was granted; without camera access only a
                    // file picker is offered.
                    if(PermissionManager.hasPermission(context, Permission.CAMERA)) {
                        var intent = createCameraIntent();
                        // Capture mode "camera" launches the camera directly. Any other mode puts
                        // the camera in a chooser as an extra entry beside a get-content picker
                        // for the same MIME type.
                        if (cap != "camera") {
                            intent = createChooserIntent(intent)
                            intent.putExtra("android.intent.extra.INTENT", createGetContentIntent(mimeType))
                        }

                        var fragment: FileChooserFragment? = null;
                        if(ActivityHolder.currentActivity?.getFragmentManager() != null) {
                            fragment = ActivityHolder.currentActivity?.getFragmentManager()!!.findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
                        }
                        (fragment as FileChooserFragment).setFileUploader(this);
                        startActivity(fragment, intent);
                    } else {
                        var fragment: FileChooserFragment? = null;
                        if(ActivityHolder.currentActivity?.getFragmentManager() != null) {
                            fragment = ActivityHolder.currentActivity?.getFragmentManager()!!.findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
                        }
                        (fragment as FileChooserFragment).setFileUploader(this);
                        startActivity(fragment, createGetContentIntent(mimeType));
                    }
                }
                "selectVideo" -> if (PermissionManager.hasPermission(
                        context,
                        Permission.CAMERA
                    )
                ) {
                    // Unlike the image branch, no output URI is set, so the video app decides
                    // where the recording is stored.
                    var intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    if (cap != "camcorder") {
                        intent = createChooserIntent(intent)
                        intent.putExtra(
                            "android.intent.extra.INTENT",
                            createGetContentIntent(mimeType)
                        )
                    }
                    var fragment: FileChooserFragment? = null;
                    if (ActivityHolder.currentActivity
                            ?.getFragmentManager() != null
                    ) {
                        fragment =
                            ActivityHolder.currentActivity?.getFragmentManager()!!
                                .findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
                    }
                    (fragment as FileChooserFragment).setFileUploader(this);
                    startActivity(fragment, intent);
                } else {
                    var fragment: FileChooserFragment? = null;
                    if(ActivityHolder.currentActivity?.getFragmentManager() != null) {
                        fragment = ActivityHolder.currentActivity?.getFragmentManager()!!.findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
                    }
                    (fragment as FileChooserFragment).setFileUploader(this);
                    startActivity(fragment, createGetContentIntent(mimeType));
                }
                "selectAudio" -> {
                    // This branch checks no permission and builds the recorder intent in every
                    // case.
                    var intent = Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
                    if (cap != "microphone") {
                        intent = createChooserIntent(intent)
                        intent.putExtra(
                            "android.intent.extra.INTENT",
                            createGetContentIntent(mimeType)
                        )
                    }

                    var fragment: FileChooserFragment? = null;
                    if (ActivityHolder.currentActivity
                            ?.getFragmentManager() != null
                    ) {
                        fragment =
                            ActivityHolder.currentActivity?.getFragmentManager()!!
                                .findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
                    }
                    (fragment as FileChooserFragment).setFileUploader(this);
                    startActivity(fragment, intent);
                }
                else ->
                    openFallbackChooser();
            }
        }
    }


    /**
     * Always returns true, telling the WebView the request is handled; with null params the
     * callback is only stored and nothing is launched.
     */
    fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?,
                          fileChooserParams: WebChromeClient.FileChooserParams?) : Boolean {
        log.debug("onShowFileChooser")
        chooserCallback = filePathCallback

        // In capture mode the first accept type picks the mode by substring; for example,
        // "image/jpeg" gives "camera" and "text/plain" gives "filesystem".
        if(fileChooserParams?.isCaptureEnabled == true) {
            val accepts = fileChooserParams?.getAcceptTypes()
            var accept = "*/*"
            if(accepts != null) {
                accept = accepts[0]
            }

            if(accept.contains("image")) {
                uploadFile(null, accept, "camera");
            } else if(accept.contains("video")) {
                uploadFile(null, accept, "camcorder");
            } else if(accept.contains("audio")) {
                uploadFile(null, accept, "microphone");
            } else {
                uploadFile(null, accept, "filesystem");
            }
        } else if (fileChooserParams != null) {
            val accepts = fileChooserParams?.getAcceptTypes()
            var accept = "*/*"
            if(accepts != null && accepts.isNotEmpty()) {
                accept = accepts[0];
            }
            // No capture is passed, so openChooser uses "filesystem" unless the accept string
            // carries a capture= parameter; both routes hand uploadFile a null callback.
            uploadFile(null, accept, null);
        }
        return true;
    }

    /**
     * Offers capture apps according to the granted permissions, with an openable any-file picker
     * as the chooser's main intent. With neither camera nor microphone granted, it returns the
     * plain picker without a chooser.
     */
    fun createDefaultIntent() : Intent {
        val intentDef =  Intent(Intent.ACTION_GET_CONTENT).also {
            it.addCategory(Intent.CATEGORY_OPENABLE)
            it.type = "*/*"
        }

        val camera = PermissionManager.hasPermission(context, Permission.CAMERA)
        val mic = PermissionManager.hasPermission(context, Permission.MIC)
        var intent: Intent? = null;
        if(camera && !mic) {
            intent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE))
        } else if(!camera && mic) {
            intent = createChooserIntent(Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else if(camera && mic) {
            intent = createChooserIntent(createCameraIntent(), Intent(MediaStore.ACTION_VIDEO_CAPTURE),
                    Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
        } else {
            return createGetContentIntent("*/*")
        }
        // Only the three chooser branches reach this line, so intent is non-null here.
        intent.putExtra("android.intent.extra.INTENT", intentDef);
        return intent;
    }

    /**
     * Hands openChooser to PermissionManager as the follow-up to the camera request, with the same
     * arguments.
     */
    fun checkCameraPermission(filePathCallback: ValueCallback<Array<Uri>>?, acceptType: String?, capture: String?) {
        PermissionManager.requestPermission(context as Activity, Permission.CAMERA) {
            openChooser(filePathCallback, acceptType, capture)
        }
    }

    /**
     * Used for MIME types with no mimeTypeActions branch; the launch still goes through the
     * fragment found in ActivityHolder.currentActivity.
     */
    fun openFallbackChooser() {
        var fragment: FileChooserFragment? = null;
        if(ActivityHolder.currentActivity?.getFragmentManager() != null) {
            fragment = ActivityHolder.currentActivity?.getFragmentManager()!!.findFragmentByTag(FileChooserFragment.LIFECYCLE_FRAGMENT_TAG) as FileChooserFragment?;
        }

        (fragment as FileChooserFragment).setFileUploader(this)
        startActivity(fragment, createDefaultIntent());
    }

    /**
     * Has the same parameters as WebChromeClient.onShowFileChooser, so a client can forward its
     * call to an implementation.
     */
    interface FileChooserHandler {
        fun showFileChooser(view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?,
                            fileChooserParams: WebChromeClient.FileChooserParams?) : Boolean;
    }

    /**
     * Chooses which permission to request before the chooser opens. Each branch returns, so only
     * one request is made, and the callback handed to openChooser is always null.
     */
    fun uploadFile(filePathCallback: ValueCallback<Array<Uri>>?, acceptType: String?, capture: String?) {
        log.debug("uploadFile start")
        if (acceptType != null && acceptType.isNotEmpty()) {
            if (acceptType == "audio/*") {
                PermissionManager.requestPermission(context as Activity, Permission.MIC) {
                    openChooser(null, acceptType, capture)
                }
                return
            } else if (capture == "microphone") {
                PermissionManager.requestPermission(context as Activity, Permission.MIC) {
                    openChooser(null, acceptType, capture)
                }
                return
            } else if (acceptType == "video/*" || acceptType == "image/*" || capture == "camera" || capture == "camcorder") {
                PermissionManager.requestPermission(context as Activity, Permission.CAMERA) {
                    openChooser(null, acceptType, capture)
                }
                return
            } else if (acceptType == "*/*") {
                // all types go on to the camera permission request below
            }
        }
        checkCameraPermission(null, acceptType, capture)
    }
}
