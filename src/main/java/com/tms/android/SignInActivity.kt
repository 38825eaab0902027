/*
 * Drives the sign-in screen. It checks that the username and password fields are not empty, sends
 * them to the server on a background coroutine scope, and on HTTP 200 stores the returned token
 * under "deviceId" and opens the welcome screen. It also runs two password-reset flows. One is a
 * forgot-password dialog that sends an email address to the server. The other starts when the
 * activity is opened with reset-link extras, and shows a dialog whose new password is posted with
 * the link's token. Network work runs on tmsDispatcher, and every UI change is posted back through
 * a launch on Dispatchers.Main. Each dialog builder fills the view fields that its buttons later
 * read, so it must run before those listeners are set.
 */
package com.tms.android

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.preference.PreferenceManager
import com.tms.android.general.LmeActivity
import com.tms.android.general.SCACLoginAction
import com.tms.android.io.TmsHttpRequestK
import com.tms.android.lib.ContextWrapper
import com.tms.android.lib.FirebaseUtil
import com.tms.android.lib.Util
import com.tms.android.lib.fireEvent
import java.net.HttpURLConnection
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class SignInActivity : LmeActivity() {
    /**
     * Value of the "scac" extra from a reset link; when present it starts a background
     * SCACLoginAction before any reset request is sent.
     */
    private var mSCAC: String? = null
    /**
     * Value of the "token" extra from a reset link, placed in the query of the reset-password
     * request.
     */
    internal var mToken: String? = null
    internal var editVerifyEmailAddress: EditText? = null
    internal var editNewPasswordOne: EditText? = null
    internal var editNewPasswordTwo: EditText? = null
    internal var btnCancelVerifyEmailAddress: Button? = null
    internal var btnOkayVerifyEmailAddress: Button? = null
    private var btnCancelNewPassword: Button? = null
    private var btnOkayNewPassword: Button? = null

    internal var mSetNewPasswordAlertDialog: AlertDialog? = null
    internal var mVerifyEmailAlertDialog: AlertDialog? = null
    /**
     * True while a login request is in flight, so submitForm ignores repeated presses;
     * userLoginAsync clears it on the success path and on the exception path.
     */
    internal var mUserLoginTask = false
    /**
     * Read from activity metadata in onCreate; it stays false when there is no metadata or no
     * "hasForgotPassword" key, which hides the reset link.
     */
    private var mHasForgotPassword: Boolean = false
    /**
     * Handle of the reset-link login; the new-password OK handler joins it so the reset waits for
     * that login, and it stays null when the link had no scac.
     */
    private var mSCACLoginJob: Job? = null

    /**
     * Address last accepted from the verify-email dialog.
     */
    internal var editEmailAddress = ""
    /**
     * Body of the most recent reset response, which is shown as the message of the info or error
     * dialog.
     */
    internal var mPasswordResetBody = ""
    internal lateinit var fireUtil: FirebaseUtil

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings; cancelling
     * it in onDestroy stops all pending work, including queued Main posts.
     */
    private val job = SupervisorJob()
    internal var tmsDispatcher = CoroutineScope(Dispatchers.IO + job)
    /**
     * Only launches that pass this handler use it; an exception escaping such a coroutine is
     * logged under the app tag.
     */
    private val asyncExceptionHandler = CoroutineExceptionHandler { _, ex ->
        Log.e(Util.getTag(), "Coroutine/Async Global Exception: Unable to do sign in", ex)
    }

    /**
     * Ignores the layout id it is given and always installs the sign-in layout through the
     * delegate.
     */
    override fun setContentView(layoutResId: Int) {
        delegate.setContentView(R.layout.activity_sign_in_constraint)
    }

    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.activity_sign_in_constraint)

        // Must be assigned before any async reset response arrives, because those branches call
        // fireUtil.fireEvent.
        fireUtil = FirebaseUtil(this)

        // need to do this method first, if reset password just grab token data and present dialog.
        handlePasswordResetIntent()

        // toggle forgot password feature on/off
        val meta = ContextWrapper.getMeta(this, false)
        // With no metadata the forgot-password flag keeps its false default.
        if (meta != null) {
            mHasForgotPassword = meta.getBoolean("hasForgotPassword", false)
        }

        // set display strings from server branding rules
        BrandingHelper.performRuntimeBrandingMenu(this, findViewById<View>(R.id.textLogoSignIn) as TextView,
                findViewById<View>(R.id.custLogoSignIn) as ImageView, R.id.mainSignInView)

        // Set up the login form.
        Util.showSoftKeyboard(findViewById<View>(R.id.userName) as EditText, this)
        (findViewById<View>(R.id.password) as EditText).setOnEditorActionListener(
                TextView.OnEditorActionListener { textView, id, keyEvent ->
                    if (id == R.id.login || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                        // Enter, done or the custom login action submits the form; returning false
                        // leaves the event unconsumed.
                        submitForm()
                    }
                    false
                })

        val userNameSignInButton = findViewById<View>(R.id.signInButton) as Button
        userNameSignInButton.setOnClickListener { submitForm() }

        if (mHasForgotPassword) {
            (findViewById<View>(R.id.textPasswordReset) as TextView).visibility = View.VISIBLE
        } else {
            (findViewById<View>(R.id.textPasswordReset) as TextView).visibility = View.GONE
        }

        val passwordReset = findViewById<View>(R.id.textPasswordReset) as TextView
        passwordReset.setOnClickListener {
            fireEvent(this@SignInActivity, "ForgotPasswordButton")

            // pop iteration of reset password
            val builder = verifyEmailAlertDialog()
            // verifyEmailAlertDialog fills the button and field references, so it must run before
            // the listeners below; the shown dialog is kept for dismiss and shake.
            mVerifyEmailAlertDialog = builder.show()

            btnCancelVerifyEmailAddress?.setOnClickListener { mVerifyEmailAlertDialog?.dismiss() }

            btnOkayVerifyEmailAddress?.setOnClickListener {
                editEmailAddress = editVerifyEmailAddress?.text.toString()
                // A valid address shows the spinner, closes the dialog and starts the request; an
                // invalid one shakes the dialog and tints the field and hint red, and the dialog
                // stays open for another try.
                if (Util.isEmailValid(editEmailAddress)) {
                    showProgressAsync(true)
                    mVerifyEmailAlertDialog?.dismiss()

                    // verifyUserEmailForPasswordResetAsync launches its own coroutine with the
                    // exception handler, so this outer launch ends at once.
                    tmsDispatcher.launch { verifyUserEmailForPasswordResetAsync(editEmailAddress) }
                } else {
                    Util.shakeDialog(mVerifyEmailAlertDialog)
                    editVerifyEmailAddress?.background?.setColorFilter(resources.getColor(R.color.redHighlightColor), PorterDuff.Mode.SRC_ATOP)
                    editVerifyEmailAddress?.setHintTextColor(resources.getColor(R.color.redHighlightColor))
                }
            }
        }
    } // end onCreate

    private fun handlePasswordResetIntent() {
        // a password reset link drops the user into SignInActivity: log into the link's SCAC in the background
        // and present the dialog for setting a new password
        if (intent != null) {
            val data = intent.extras
            // Only extras whose "host" equals this exact string start the reset flow; any other
            // intent leaves the normal sign-in screen.
            if (data != null && "resetpassword.tmsapp.example" == data.get("host")) {
                mToken = data.get("token")?.toString()
                mSCAC = data.get("scac")?.toString()
                // Without a scac no login runs, and mSCACLoginJob stays null, so the join before
                // the reset is skipped by the safe call.
                if (mSCAC != null) {
                    mSCACLoginJob = tmsDispatcher.launch(asyncExceptionHandler) {
                        showProgressAsync(true)
                        SCACLoginAction(applicationContext, mSCAC!!, true).execute()
                        // The spinner is hidden only after execute() returns.
                        showProgressAsync(false)
                    }
                }

                // setNewPasswordIntentDialog assigns the edit texts and buttons used just below.
                // Cancelling the dialog with back or an outside touch finishes the activity.
                mSetNewPasswordAlertDialog = setNewPasswordIntentDialog().create()
                mSetNewPasswordAlertDialog?.setOnCancelListener { finish() }
                mSetNewPasswordAlertDialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                mSetNewPasswordAlertDialog?.show()

                editNewPasswordOne?.requestFocus()

                // The done action on the second password field behaves like pressing OK.
                editNewPasswordTwo?.setOnEditorActionListener { _, id, _ ->
                    if (id == R.id.editNewPasswordTwo || id == EditorInfo.IME_NULL || id == EditorInfo.IME_ACTION_DONE) {
                        btnOkayNewPassword?.performClick()
                    }
                    false
                }

                btnCancelNewPassword?.setOnClickListener { finish() }

                btnOkayNewPassword?.setOnClickListener {
                    // filterNotNull yields two entries only when both password fields were
                    // inflated; otherwise the click does nothing.
                    val editTextList = listOf(editNewPasswordOne, editNewPasswordTwo).filterNotNull()
                    if (editTextList.size == 2) {
                        // The checks short-circuit: an empty first field stops before the second
                        // is checked, and a mismatch shows a toast. Any failure shakes the dialog.
                        if (validateEditText(editTextList.get(0)) && validateEditText(editTextList.get(1)) && validatePasswordsMatch()) {
                            tmsDispatcher.launch {
                                mSCACLoginJob?.join() // the reset goes to the link's company once its login is done
                                doUserPasswordResetAsync("${editNewPasswordOne?.text}", "${editNewPasswordTwo?.text}")
                            }
                        } else Util.shakeDialog(mSetNewPasswordAlertDialog)
                    }
                }
            }
        }
    }// end handlePasswordResetIntent

    /**
     * Shared by the back button and by the OK button of the successful-reset dialog; finishing
     * keeps the sign-in screen out of the back stack.
     */
    internal fun startWelcomeScreenActivity() {
        val intent = Intent(this@SignInActivity, WelcomeScreenActivity::class.java)
        startActivity(intent)
        finish()
    }// pop screen

    override fun onBackPressed() {
        super.onBackPressed()
        // Back leaves sign-in by opening the welcome screen instead of only closing this activity.
        startWelcomeScreenActivity()
    }

    override fun onDestroy() {
        // Cancels before super so that coroutines still queued for Main do not touch views of a
        // destroyed activity.
        job.cancel()
        super.onDestroy()
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If fields are missing, they are highlighted and no actual login attempt is made.
     */
    private fun submitForm() {
        // A login already in flight makes further submits no-ops until mUserLoginTask is cleared.
        if (mUserLoginTask) {
            return
        }

        val userNameEditText = findViewById<View>(R.id.userName) as EditText
        // The username is checked first; when it is empty the password is not checked, so focus
        // lands on the first empty field.
        if (!validateEditText(userNameEditText)) return
        val userPasswordEditText = findViewById<View>(R.id.password) as EditText
        if (!validateEditText(userPasswordEditText)) return

        // Show a progress spinner, and kick off a background task to perform
        // the user login attempt.
        showProgressAsync(true)

        // The field text is read again here; userLoginAsync launches its own coroutine, so this
        // outer one finishes immediately.
        tmsDispatcher.launch {
            userLoginAsync((findViewById<View>(R.id.userName) as EditText).text.toString(), (findViewById<View>(R.id.password) as EditText).text.toString())
        }
    } // end submitForm

    /**
     * Fails only on zero-length text, so "  " passes; on failure the hint turns red and the field
     * takes focus.
     */
    internal fun validateEditText(editText: EditText): Boolean {
        val value = editText.text.toString()

        // Check for a non-empty value
        if (TextUtils.isEmpty(value)) {
            editText.setHintTextColor(resources.getColor(R.color.redHighlightColor))
            requestFocus(editText)
            return false
        }
        return true
    }

    internal fun validatePasswordsMatch(): Boolean {
        // Compares the string forms of both fields; a mismatch shows a long toast and the caller
        // shakes the dialog.
        val passwordsMatch = "${editNewPasswordOne?.text}" == "${editNewPasswordTwo?.text}"
        if (!passwordsMatch) Toast.makeText(this, "Passwords do not match.", Toast.LENGTH_LONG).show()
        return passwordsMatch
    }// end validatePasswordsMatch

    private fun requestFocus(view: View) {
        // The keyboard is forced visible only when the view actually took focus.
        if (view.requestFocus()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }

    ///////// coroutine utility methods

    internal fun showProgressAsync(show: Boolean) {
        // Safe to call from any thread, since it posts to Main. The new-password fields are null
        // outside the reset flow, so only the spinner changes there. Posting true twice leaves the
        // same state.
        tmsDispatcher.launch(Dispatchers.Main) {
            if (show) {
                findViewById<ProgressBar>(R.id.signInProgressBar).visibility = View.VISIBLE
                editNewPasswordOne?.isEnabled = false
                editNewPasswordTwo?.isEnabled = false
            } else {
                findViewById<ProgressBar>(R.id.signInProgressBar).visibility = View.GONE
                editNewPasswordOne?.isEnabled = true
                editNewPasswordTwo?.isEnabled = true
            }
        }
    }

    internal fun verifyEmailAlertDialog(): AlertDialog.Builder {
        // Inflated with no parent; each call makes fresh views and overwrites the fields, so
        // listeners set after a call bind to the newest dialog.
        val promptView = layoutInflater.inflate(R.layout.dialog_verify_password_reset, null)
        editVerifyEmailAddress = promptView.findViewById<View>(R.id.editEmailAddress) as EditText
        btnCancelVerifyEmailAddress = promptView.findViewById<View>(R.id.btnCancel) as Button
        btnOkayVerifyEmailAddress = promptView.findViewById<View>(R.id.btnOkResetPassword) as Button
        return AlertDialog.Builder(this).setView(promptView)
    }// end verifyEmailAlertDialog

    private fun setNewPasswordIntentDialog(): AlertDialog.Builder {
        val promptView = layoutInflater.inflate(R.layout.dialog_set_password_reset, null)
        editNewPasswordOne = promptView.findViewById<View>(R.id.editNewPasswordOne) as EditText
        editNewPasswordTwo = promptView.findViewById<View>(R.id.editNewPasswordTwo) as EditText
        btnCancelNewPassword = promptView.findViewById<View>(R.id.btnCancel) as Button
        btnOkayNewPassword = promptView.findViewById<View>(R.id.btnOkResetPassword) as Button
        return AlertDialog.Builder(this).setView(promptView)
    }// end setNewPasswordIntentDialog

    /**
     * Returns the Job at once; the request and the UI handling run inside it.
     */
    private fun userLoginAsync(username: String, password: String) = tmsDispatcher.launch(asyncExceptionHandler) {
        mUserLoginTask = true

        showProgressAsync(true)

        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)

        // Check login cookie with server for authentication token
        val userLoginRequest = TmsHttpRequestK().loginAsync(applicationContext, username, password)
        // On a request exception the flag and spinner are reset before rethrowing, so the handler
        // logs it and the user can submit again.
        val authTokenResponse = try {
            userLoginRequest.await()
        } catch (e: Exception) {
            mUserLoginTask = false
            showProgressAsync(false)
            throw e
        }
        val authToken = authTokenResponse.body()
        // A non-empty body that is not a UUID is only logged; the outcome is still decided by the
        // response code below.
        if (authToken != null && authToken.isNotEmpty() && !Util.isUUID(authToken)) {
            Log.e(Util.getTag(), "UserLoginTask: invalid auth token")
        }

        Log.d(Util.getTag(), "Auth token/device ID received.")

        showProgressAsync(false)

        mUserLoginTask = false

        // Branches on the response code on Main: 200 signs in, 401 shows the invalid-credentials
        // error, and any other code shows an unavailable toast.
        tmsDispatcher.launch(Dispatchers.Main) {
            val fireUtil = FirebaseUtil(this@SignInActivity)
            when {
                authTokenResponse.code() == HttpURLConnection.HTTP_OK -> {
                    Log.d(Util.getTag(), "Login: Successful.")

                    fireUtil.setAudienceFlag(false)
                    fireUtil.fireEvent("LoginSuccess")

                    // apply() writes the token asynchronously; it is stored only on 200.
                    sharedPrefs.edit().putString("deviceId", authToken).apply()

                    // start welcome screen activity
                    val intent = Intent(applicationContext, WelcomeScreenActivity::class.java)
                    startActivity(intent)
                    finish()
                }
                authTokenResponse.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> {
                    fireUtil.fireEvent("LoginError")

                    Log.d(Util.getTag(), "Login: Invalid Username or Password.")

                    Util.showDialogError(this@SignInActivity, resources.getString(R.string.error_invalid), null)
                }
                else -> {
                    fireUtil.fireEvent("LoginError")

                    Toast.makeText(applicationContext, "Server is currently unavailable. Please try again later.", Toast.LENGTH_LONG).show()

                    Log.d(Util.getTag(), "Server unavailable: auth responseCode='" + authTokenResponse.code() + " '")
                }
            }
        }// end coroutine UI context
    }// end userLoginAsync

    internal fun verifyUserEmailForPasswordResetAsync(emailAddress: String) = tmsDispatcher.launch(asyncExceptionHandler) {
        showProgressAsync(true)

        val resetRequest = TmsHttpRequestK().getBlocking(applicationContext, "/users/forgotPassword?emailAddress=${URLEncoder.encode(emailAddress, "UTF-8")}", null, null, false)
        val resetResponse = resetRequest.await()
        mPasswordResetBody = resetResponse.body()

        showProgressAsync(false)

        tmsDispatcher.launch(Dispatchers.Main) {
            // 200 shows the server body as info, 406 shows it as an error, and any other code
            // shows a generic unavailable toast.
            when (resetResponse.code()) {
                HttpURLConnection.HTTP_OK -> {
                    fireUtil.fireEvent("ForgotPasswordSuccess")

                    Log.d(Util.getTag(), "Password Reset Magic Email Sent.")

                    Util.showDialogInfo(this@SignInActivity, mPasswordResetBody, null)
                }
                HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                    fireUtil.fireEvent("ForgotPasswordError")

                    Log.d(Util.getTag(), "Password Reset Magic Email Failed.")

                    Util.showDialogError(this@SignInActivity, mPasswordResetBody, null)
                }
                else -> {
                    fireUtil.fireEvent("ForgotPasswordError")

                    Toast.makeText(applicationContext, "Server is currently unavailable. Please try again later.", Toast.LENGTH_LONG).show()

                    Log.d(Util.getTag(), "Server unavailable: auth responseCode='" + resetResponse.code() + "'")
                }
            }
        }
    }// end verifyUserEmailForPasswordResetAsync

    internal fun doUserPasswordResetAsync(passwordOne: String, passwordTwo: String) = tmsDispatcher.launch(asyncExceptionHandler) {
        showProgressAsync(true)
       // The link token goes in the query string, while the two passwords are sent as the form
       // fields newPassword and confirmPassword.
       val resetRequest = TmsHttpRequestK().postAsync(applicationContext, "/users/resetPassword?token=${mToken}")
        val resetResponse = resetRequest.await().form(mapOf("newPassword" to passwordOne, "confirmPassword" to passwordTwo))
        mPasswordResetBody = resetResponse.body()

        showProgressAsync(false)

        val responseCode = resetResponse.code()
        val responseMsg = resetResponse.message()

        // Logs the code, the reason phrase and the body for every outcome before the UI branch.
        Log.d(Util.getTag(), "HTTP $responseCode $responseMsg: $mPasswordResetBody")

            // post to UI thread
            tmsDispatcher.launch(Dispatchers.Main) {
                when (responseCode) {
                    HttpURLConnection.HTTP_OK -> {
                        fireUtil.fireEvent("ResetPasswordSuccess")

                        Log.d(Util.getTag(), "Password Reset Successful.")

                        // Pressing OK on the success dialog opens the welcome screen and finishes
                        // this activity.
                        Util.showDialogInfo(this@SignInActivity, mPasswordResetBody, DialogInterface.OnClickListener { dialog, which -> startWelcomeScreenActivity() })
                    }
                    HttpURLConnection.HTTP_NOT_ACCEPTABLE -> {
                        fireUtil.fireEvent("ResetPasswordError")

                        Log.d(Util.getTag(), "Password Reset Unsuccessful.")

                        // On 406 the server's message is shown as an error.
                        Util.showDialogError(this@SignInActivity, mPasswordResetBody, null)
                    }
                    else -> {
                        // Any code other than 200 or 406 shows a generic unavailable toast.
                        fireUtil.fireEvent("ResetPasswordError")

                        Toast.makeText(applicationContext, "Server is currently unavailable. Please try again later.", Toast.LENGTH_LONG).show()

                        Log.d(Util.getTag(), "Server unavailable: auth responseCode='$responseCode'")
                    }
                }
            }// end coroutine UI context
    }// end doUserPasswordResetAsync
}// end class
