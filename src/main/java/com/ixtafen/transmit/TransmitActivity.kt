/*
 * Passes flag bits and Bundle extras between activities that extend this class, both on launch and
 * when returning a result. Outgoing data collects in sendState and is written into an Intent as
 * its extras plus "sendCode", "transmitCode" and "transmitKeys". readTransmitExtras parses
 * incoming Intents or results into receivedState, and copies extras whose keys are in transmitKeys
 * into sendState so they travel onward. Launching resets the outgoing state, while finish and
 * onBackPressed return sendState's flags as the result code, and subclasses react through
 * onTransmitReceived then onTransmitDone.
 */
package com.ixtafen.transmit

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtafen.glibrary.common.R
import com.ixtafen.pool.StatePool
import state.value.FunctionState

open class TransmitActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes handled like the launch code in onActivityResult; an entry is removed once
         * its result is handled.
         */
        private val pendingRequestCodes = ArrayList<Int>()

        init {
            // Registers a function that reads the activity stored under "curActivity": while
            // "activityPausing" is true it reports that activity's outgoing flags, otherwise its
            // received flags, and null when no TransmitActivity is stored.
            StatePool["receivedFlags"] = FunctionState<Int?> {
                (StatePool["curActivity"] as? TransmitActivity)?.let {
                    if (StatePool.getBoolean("activityPausing")) {
                        it.sendState.getFlags()
                    } else {
                        it.getReceivedState().getFlags()
                    }
                }
            }
            StatePool["sendFlags"] = FunctionState<Int?> {
                (StatePool["curActivity"] as? TransmitActivity)?.sendState?.getFlags()
            }
        }
    }

    private val receivedState = TransmitState()
    private val sendState = TransmitState()
    private var transmitFlags = 0
    private val transmitKeys = hashSetOf<String>()
    private val inAnimations = intArrayOf(R.anim.activity_enter_of_in, R.anim.activity_exit_of_in)
    private val outAnimations = intArrayOf(0, R.anim.activity_exit_of_out)

    private var lastLaunchTime = 0L

    /**
     * Only when sendState has flags are the Intent's existing extras folded into sendState and the
     * combined set written back, with the flags as "sendCode"; mergeExtras adds bit 29 when the
     * Intent had extras, so sendCode reflects them.
     */
    private fun writeTransmitExtras(intent: Intent) {
        if (sendState.getFlags() != 0) {
            sendState.mergeExtras(intent.extras)
            sendState.putExtrasInto(intent)
            intent.putExtra("sendCode", sendState.getFlags())
        }
        if (transmitFlags != 0) {
            intent.putExtra("transmitCode", transmitFlags)
        }
        if (!transmitKeys.isNullOrEmpty()) {
            intent.putExtra("transmitKeys", transmitKeys.toTypedArray())
        }
    }

    private fun readTransmitExtras(bundle: Bundle) {
        // Works on a copy so the caller's bundle keeps its control keys while they are stripped
        // here.
        val b = Bundle(bundle)
        if (b.containsKey("sendCode")) {
            receivedState.addFlags(b.getInt("sendCode", 0))
            b.remove("sendCode")
        }
        if (b.containsKey("transmitCode")) {
            // transmitFlags accumulates across reads until resetTransmitState, so earlier flags
            // stay set when forwarding.
            transmitFlags = transmitFlags or b.getInt("transmitCode", 0)
            receivedState.addFlags(transmitFlags)
            b.remove("transmitCode")
        }
        if (b.containsKey("transmitKeys")) {
            b.getStringArray("transmitKeys")?.let { transmitKeys.addAll(it) }
            b.remove("transmitKeys")
        }
        // Everything except the three control keys goes into receivedState. Example: {sendCode=4,
        // transmitKeys=["id"], id=7, name="a"} gives received flags 4 plus bit 29 and received
        // extras id and name, while sendState gets only id.
        receivedState.mergeExtras(b)

        // Iterates over a copy of the key set because keys are removed from b inside the loop.
        HashSet<String>(b.keySet()).forEach { key ->
            if (key !in transmitKeys) {
                b.remove(key)
            }
        }
        if (!b.isEmpty) {
            sendState.mergeExtras(b)
        }
    }

    protected open fun onTransmitDone() {}

    protected open fun onTransmitReceived() {}

    open fun launchWithTransmit(intent: Intent, replace: Boolean) {
        val time = System.currentTimeMillis()
        // Throttles launches, because each launch blocks further ones for 1000 ms: a call at
        // t=5000 sets the limit to 6000, so a call at 5400 returns early, and onActivityResult and
        // onNewIntent clear the limit.
        if (lastLaunchTime > time) return
        lastLaunchTime = time + 1000
        writeTransmitExtras(intent)
        // Reset after writing so outgoing flags, keys and extras do not carry into the next
        // launch.
        resetTransmitState()
        startActivityForResult(intent, 10086)
        // replace picks inAnimations; otherwise outAnimations is used, whose enter animation is 0,
        // meaning none.
        if (replace) {
            overridePendingTransition(inAnimations[0], inAnimations[1])
        } else {
            overridePendingTransition(outAnimations[0], outAnimations[1])
        }
    }

    fun resetTransmitState() {
        transmitKeys.clear()
        transmitFlags = 0
        sendState.reset()
    }

    override fun finish() {
        // The result code is sendState's flag value, and it is set only when nonzero.
        if (sendState.getFlags() != 0) {
            val i = Intent()
            writeTransmitExtras(i)
            setResult(sendState.getFlags(), i)
        }
        super.finish()
        overridePendingTransition(outAnimations[0], outAnimations[1])
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        lastLaunchTime = 0
        if (requestCode in pendingRequestCodes || requestCode == 10086) {
            receivedState.reset()
            pendingRequestCodes.remove(requestCode)
            // RESULT_OK and RESULT_CANCELED carry no transmit data; other codes, such as the flag
            // values set by finish or onBackPressed, are parsed.
            if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
                data?.extras?.let { extras ->
                    readTransmitExtras(extras)
                }
            }
            onTransmitReceived()
            onTransmitDone()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        if (sendState.getFlags() != 0) {
            val i = Intent()
            writeTransmitExtras(i)
            setResult(sendState.getFlags(), i)
        }
        super.onBackPressed()
        overridePendingTransition(outAnimations[0], outAnimations[1])
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Received state is filled from the launching Intent before super.onCreate runs.
        intent?.extras?.let { bundle ->
            readTransmitExtras(bundle)
        }
        super.onCreate(savedInstanceState)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        lastLaunchTime = 0
        intent?.extras?.let { bundle ->
            receivedState.reset()
            readTransmitExtras(bundle)
        }
        onTransmitReceived()
        onTransmitDone()
    }

    protected fun getReceivedState() = receivedState

    protected fun getSendState() = sendState

    /**
     * Holds a bitwise OR of flags and one merged Bundle; later merges overwrite earlier values
     * under the same key.
     */
    class TransmitState {
        private var flags = 0
        private val extras = Bundle()
        fun getFlags(): Int = flags
        fun addFlags(flags: Int) {
            this.flags = this.flags or flags
        }
        fun mergeExtras(bundle: Bundle?) {
            // Null or empty input leaves the flags unchanged, so bit 29 is set only when extras
            // were actually added.
            if (bundle == null || bundle.isEmpty) return
            extras.putAll(bundle)
            // flag bit marking that extras are attached
            addFlags(1 shl 29)
        }
        fun reset() {
            flags = 0
            extras.clear()
        }

        fun putExtrasInto(data: Intent) {
            data.putExtras(extras)
        }
    }
}
