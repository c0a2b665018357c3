package com.ixtafen.policy

import android.app.Dialog
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.ixtafen.event.EwEventSDK
import com.ixtafen.policy.EwPolicySDK.AuthMode
import com.ixtafen.policy.dialog.RealNameAuthDialog.AuthFailedMsg
import com.ixtafen.policy.util.IdCardValidator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import ui.callback.AuthListener
import java.util.Calendar

class RealNameAuthTest : PolicyTestBase() {
    /**
     * Counts onExit calls from the listener.
     */
    private var exits = 0

    private fun showAuth(): Dialog {
        EwPolicySDK.newRealNameAuthBuilder(activity)
            .withListener(object : AuthListener { override fun onExit() { exits++ } })
            .withAppId("app-1").show2()
        idle()
        return latestDialog()
    }

    private fun Dialog.submit(name: String, idCardNo: String) {
        findViewById<EditText>(R.id.ew_policy_real_name).setText(name)
        findViewById<EditText>(R.id.ew_policy_id_card_no).setText(idCardNo)
        click(R.id.ew_policy_auth_submit)
    }

    @Test
    fun aValidNameAndIdPassTheServerAndSaveTheUser() {
        startServer()
        val dialog = showAuth()
        // Birth date digits 20160101 make this user a minor.
        dialog.submit("张小红", "110105201601011244")
        // waitUntil keeps running the main looper, so the result of the server call can close the
        // dialog.
        waitUntil { !dialog.isShowing }
        assertEquals(AuthMode.RealAuth, EwPolicySDK.getAuthMode(app))
        assertEquals(AuthMode.RealAuth._value, prefs.getInt("auth_state", 0))
        // Age is compared with the validator's own result for the same number, so the check holds
        // on any run date.
        assertEquals(IdCardValidator.getAge(IdCardValidator.parseBirthday("110105201601011244")!!), EwPolicySDK.getAge(app))
        assertTrue(EwPolicySDK.isMinor(app))
        // getUserSex is a nullable Boolean. It is true for this number and null while no check has
        // passed, as the next test shows.
        assertEquals(true, EwPolicySDK.getUserSex(app))
        assertEquals("RealAuth", EwEventSDK.getUserProperty("auth_mode"))
    }

    @Test
    fun anInvalidIdIsRefusedHereAndAMismatchByTheServer() {
        startServer()
        val dialog = showAuth()
        val message = dialog.findViewById<TextView>(R.id.ew_policy_auth_msg)
        // Changing only the last digit breaks the checksum. The message is already set when submit
        // returns, with no wait.
        dialog.submit("张小红", "110105201601011245")
        assertEquals(AuthFailedMsg.IdCardInvalid.message, message.text.toString())
        // This number passes the local checks, but the server reports a mismatch, so its message
        // is read only after waiting.
        dialog.submit("张", "110105199003071239")
        waitUntil { message.text.toString() == AuthFailedMsg.NotMatched.message }
        assertTrue(dialog.isShowing)
        assertNull(EwPolicySDK.getUserSex(app))
    }

    @Test
    fun closingAsksFirstContinueReopensAndExitTellsTheListener() {
        val dialog = showAuth()
        // Close hides the auth dialog and shows a confirm. Continue brings back an auth dialog
        // without telling the listener.
        dialog.click(R.id.ew_policy_close)
        assertFalse(dialog.isShowing)
        latestDialog().click(R.id.ew_policy_continue)
        val again = latestDialog()
        assertTrue(again.isShowing)
        assertEquals(0, exits)
        again.click(R.id.ew_policy_close)
        // Exit from the confirm calls onExit once and leaves the mode UnAuth.
        latestDialog().click(R.id.ew_policy_exit)
        assertEquals(1, exits)
        assertEquals(AuthMode.UnAuth, EwPolicySDK.getAuthMode(app))
    }

    @Test
    fun theDeleteKeyErasesTheLastDigitOfTheIdNumber() {
        val dialog = showAuth()
        val idCardNo = dialog.findViewById<EditText>(R.id.ew_policy_id_card_no)
        idCardNo.setText("1101052016")
        // The cursor at the end and the focus on the field make the delete key act on the last of
        // the ten digits.
        idCardNo.setSelection(idCardNo.length())
        assertTrue(idCardNo.requestFocus())
        // The key goes through the dialog rather than straight to the field, and it must not close
        // the dialog.
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        assertEquals("110105201", idCardNo.text.toString())
        assertTrue(dialog.isShowing)
    }

    @Test
    fun idCardNumbersAreCheckedByChecksumDateAndYearRange() {
        // The first two numbers differ only in the final character, so the check character decides
        // the result. X is accepted as a check character.
        assertTrue(IdCardValidator.isValidChecksum("110105199003071239"))
        assertFalse(IdCardValidator.isValidChecksum("110105199003071238"))
        assertTrue(IdCardValidator.isValidChecksum("11010519491231002X"))
        // 20230230 is a day that February lacks, and 2099 lies in the future.
        assertFalse(IdCardValidator.isValidBirthday("110105202302301231"))
        assertFalse(IdCardValidator.isValidBirthday("110105209901011231"))
        // matchesFormat rejects the birth years 1899 and 2040.
        assertFalse(IdCardValidator.matchesFormat("110105189901011231"))
        assertFalse(IdCardValidator.matchesFormat("110105204001011231"))
        assertEquals(false, IdCardValidator.isFemale("110105199003071239"))

        // Born exactly 18 years ago gives age 18, and one second earlier is not a minor. One day
        // later gives 17 and counts as a minor.
        val eighteen = Calendar.getInstance().apply { add(Calendar.YEAR, -18) }
        assertEquals(18, IdCardValidator.getAge(eighteen.timeInMillis))
        assertFalse(IdCardValidator.isMinor(eighteen.timeInMillis - 1000))
        eighteen.add(Calendar.DAY_OF_MONTH, 1)
        assertEquals(17, IdCardValidator.getAge(eighteen.timeInMillis))
        assertTrue(IdCardValidator.isMinor(eighteen.timeInMillis))
    }
}
