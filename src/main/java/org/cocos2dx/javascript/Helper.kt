package org.cocos2dx.javascript

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.core.content.ContextCompat

import app.recorder.OpusRecorder

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.birjuvachhani.locus.Locus
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

import java.io.File
import java.io.InputStream

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

/**
 * Files live under filesDir/voice, named by id; mkdirs runs on every call so the directory exists
 * before the file is used.
 */
fun getVoiceFile(id:String, ctx: Context):File {
    val dir = File(ctx.filesDir,"voice")
    dir.mkdirs()
    return File(dir,id);
}

fun playVoice(url:String,opHelper: OpusRecorder,ctx: Context,onDone:()->Unit) {

    // The download blocks, so it runs on its own thread; onDone is called on that thread after
    // stopTrack, or after a failure.
    Thread{
        try {
            opHelper.setEnabled(true)
            val player=AudioTrackPlayer()
            player.initTrack(2,false);
            Log.d("playVoice","streaming vice file in from internet")
            // FalseSupplier always returns false, so streaming ends only at end of stream or on a
            // zero length byte.
            streamingVoice(url, VoiceFrameWriter(opHelper, player), FalseSupplier);
            player.stopTrack();

            onDone();
        }
        catch (e : Throwable) {
            // A failed download (an IOException) ends playback too, so the game is still told.
            Log.d("playVoice", "playVoice: error ${e}")
            onDone();
        }

    }.start()
}

fun stopPlayingVoice(opHelper: OpusRecorder) {
    opHelper.setEnabled(true);
    AudioTracker.stop();
}

/**
 * A missing file is skipped: File.delete returns false rather than throwing.
 */
fun deleteVoice(ids: Array<String>,ctx: Context){
    ids.forEach { id->
        getVoiceFile(id,ctx).delete();
    }
}

/**
 * ret receives the referrer string on OK and "" on the two failure codes; any other code leaves
 * ret uncalled.
 */
fun queryInstallReferrer(ctx:Context, ret:(referer:String)->Unit) {
    var referrerClient : InstallReferrerClient?=null;
    referrerClient=InstallReferrerClient.newBuilder(ctx).build()

    referrerClient?.startConnection(object : InstallReferrerStateListener {
        override fun onInstallReferrerSetupFinished(responseCode: Int)
        {
            when (responseCode)
            {
                InstallReferrerClient.InstallReferrerResponse.OK->
                {
                    // Connection established
                    if(referrerClient==null)
                    {
                        ret("")
                    }
                    val referrerDetails: ReferrerDetails = referrerClient!!.installReferrer

                    val referrerUrl: String = referrerDetails.installReferrer

                    Log.d("referer", referrerUrl)

                    ret(referrerUrl)

                }
                InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED->
                {
                    // API not available on the current Play Store app
                   ret("")
                }
                InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE->
                {
                    // Connection couldn't be established
                    ret("")
                }
            }
            referrerClient?.endConnection()
        }
        override fun onInstallReferrerServiceDisconnected()
        {
        }
    })

}

/**
 * Blocking network call that must not run on the main thread. Stream format: one length byte, then
 * that many frame bytes, repeated.
 */
fun streamingVoice(url: String, frameDecoder: (dat: ByteArray) -> Unit, stop: ()->Boolean){
    val okHttpClient = OkHttpClient()
    val request: Request = Request.Builder().url(url).build()
    val response: Response = okHttpClient.newCall(request).execute()
    val body: ResponseBody? = response.body()
    val inputStream: InputStream? = body?.byteStream()

    // Closed in finally, so a failed read or decode does not leave the connection open.
    try {
        // Each frame is prefixed with a single unsigned length byte
        val headByte = ByteArray(1)
        while (true) {
            if (inputStream?.read(headByte)==-1) break;
            // Checked once per frame, before its body is read, so a stop takes effect before the next
            // frame is decoded.
            if(stop()){
                Log.d("streamingVoice", "streaming stopped by callback");
                break;
            }
            // Read as unsigned so lengths above 127 stay positive, e.g. byte -56 gives 200.
            val len = headByte[0].toUByte()
            // A zero length byte ends the stream.
            if (len <= 0u) break;
            val dat = ByteArray(len.toInt())

            var size = len.toInt()
            var start = 0
            // read may return fewer bytes than asked, so it loops until the frame is full.
            while (size > 0) {

                val s = inputStream?.read(dat, start, size);
                if(s==-1) break;
                size -= s!!
                start += s
            }
            frameDecoder(dat);
        }
    } finally {
        inputStream?.close()
    }
    Log.d("streamingVoice", "voice streaming done");
}

fun openStore(ctx: Activity,url:String){
    val intent = Intent(Intent.ACTION_VIEW)
    intent.data = Uri.parse(url)
    // Only the Play Store app may handle this; startActivity throws ActivityNotFoundException if
    // it is absent.
    intent.setPackage("com.android.vending")
    ctx.startActivity(intent);
}

fun toMiChatPage(ctx:Activity,url: String) {

    val intent = Intent()
    intent.action = Intent.ACTION_VIEW
    Log.d("michat","url before send "+url);
    intent.data = Uri.parse(url);
    intent.setPackage("com.valrotec.im")
    ctx.startActivity(intent);
}
fun openURL(ctx:Activity,url:String){
    ContextCompat.startActivity(ctx,Intent(Intent.ACTION_VIEW, Uri.parse(url)),null)
}

fun review(ctx: Activity){
    val manager = ReviewManagerFactory.create(ctx)
    // reviewCallback gets true once the flow completes, whatever the user did, and false if the
    // request fails.
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener(OnCompleteListener { task ->
        if (task.isSuccessful) {
            // We got the ReviewInfo object
            val reviewInfo = task.result
            val flow: Task<Void> = manager.launchReviewFlow(ctx, reviewInfo)

            flow.addOnCompleteListener(OnCompleteListener { _ ->
                // The flow has finished. The API does not indicate whether the user
                // reviewed or not, or even whether the review dialog was shown. Thus, no
                // matter the result, we continue our app flow.
                GameHelper.reviewCallback(true)
            })
        } else {
            // There was some problem, continue regardless of the result.
            GameHelper.reviewCallback(false)
        }
    })
}

fun getLocation(ctx: Activity){
    Locus.getCurrentLocation(ctx, LocationCallback)
}
