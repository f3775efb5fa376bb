/*
 * Drives the card freeze and unfreeze screen. createView builds or reuses one weakly held view,
 * and toggleFreeze picks a path from the requested state. Freezing goes through a confirmation
 * dialog: freezeCard sends the request on a ShopperSdk background task and posts the result to the
 * main thread, where a status refetch updates the toggle and label. Unfreezing sends the request
 * directly when the selection state holds the unfreeze id. Otherwise it first runs OTP
 * verification, whose callbacks open delivery-method and passcode screens. The cached view's timer
 * is paused before each request.
 */
package com.obrito.plugin

import android.content.Context
import android.support.v4.media.a_2
import android.support.v4.media.d_2
import com.obrito.plugin.otp.DeliveryMethodPresenter
import com.obrito.plugin.otp.OtpRequestFactory.OtpCallbacks
import com.obrito.plugin.otp.OtpRequestFactory.OtpFlow
import com.obrito.plugin.otp.OtpPhoneAndDeliveryMethods
import com.obrito.plugin.otp.PasscodePresenter
import java.lang.ref.WeakReference

class FreezeCardFeature(val sypi: SypiSdk) : ToolbarConfigurable, ScreenFactory<FreezeCardView>, ScreenFactory.TitleProvider {

    /**
     * Held weakly so the feature does not keep a discarded view alive; every UI method reads it
     * through get()?., so calls become no-ops once the view is gone.
     */
    var viewRef = WeakReference<FreezeCardView>(null)
    /**
     * Both labels are read once, when the feature is constructed.
     */
    val frozenLabel = sypi.configManager.getContent("freezeUnfreezeCard", "frozenLabel").value
    val unfrozenLabel = sypi.configManager.getContent("freezeUnfreezeCard", "cardHasBeenUnfrozen").value
    /**
     * Its frozen flag decides which path toggleFreeze takes and which label is shown.
     */
    val freezeState = sypi.getFreezeController()

    override fun createView(context: Context): FreezeCardView {
        d_2.k(sypi, "freeze account")
        val view = viewRef.get()
        // Returning the live view skips rebinding, so repeated createView calls share one bound
        // instance.
        if (view != null) return view
        val newView = FreezeCardView(context)
        // Stored before updateCardStatus and showFrozenLabel run, since both reach the view only
        // through viewRef.
        viewRef = WeakReference(newView)
        val banner = sypi.bannerManager.findDigitalCardBanner()
        // With no digital card banner, bind receives an empty URL.
        val bannerUrl = banner?.imageUrl ?: ""
        newView.bind(sypi.configManager, bannerUrl)
        newView.setControl(this)
        updateCardStatus()
        if (freezeState.frozen) showFrozenLabel()
        return newView
    }

    override fun configureToolbar(toolbarControl: ActionBarController) {
        toolbarControl.setTitle(sypi.configManager.getContent("freezeUnfreezeCard", "freezeCardTitle").value)
    }

    override fun getTitle(): String = "p5"

    override fun isPersistent(): Boolean = true

    fun trackMoreInfoTap() {
        a_2.logEvent(sypi, "freeze account", "more info", "tap")
    }

    fun updateCardStatus() {
        viewRef.get()?.setToggleChecked(sypi.getFreezeController().frozen)
    }

    fun showFrozenLabel() {
        viewRef.get()?.showMessage(frozenLabel)
    }

    fun showUnfrozenLabel() {
        viewRef.get()?.showMessage(unfrozenLabel)
    }

    fun toggleFreeze(freeze: Boolean) {
        // A request for the state the card already has only resyncs the toggle. For example,
        // freeze=true while frozen is true sends no request and no analytics event.
        if (freeze == freezeState.frozen) {
            updateCardStatus()
            return
        }
        val analyticsScreen = if (freeze) "freeze" else "unfreeze"
        // For freeze=true this sends event("freeze account", "freeze", "tap").
        sypi.metricsTracker.event(String.format("%s account", analyticsScreen), analyticsScreen, "tap").send()
        if (freeze) {
            showFreezeConfirmation()
        } else {
            startVerification()
        }
    }

    fun startVerification() {
        viewRef.get()?.hideMessage()
        val serviceUnfreezeId = "credit_card_unfreeze"
        // When the id is present, OTP is skipped and the unfreeze request goes out at once.
        if (sypi.selectionState.items.contains(serviceUnfreezeId)) {
            resetSession()
        } else {
            startOtpFlow()
        }
    }

    fun startOtpFlow() {
        val flow = UnfreezeVerifyPresenter(sypi, DigitalCardPreferences(), this, createOtpCallback())
        flow.startVerification()
    }

    private fun freezeCard() {
        viewRef.get()?.hideMessage()
        a_2.logEvent(sypi, "freeze account", "freeze account alert", "tap freeze")
        // The timer stays paused while the request is in flight; onFreezeResult or
        // postStatusUpdate starts it again.
        sypi.getCachedView().resetTimer()
        val request = CreditCardRequests.freezeRequest()
        ShopperSdk.execute {
            val response = ApiResponse.parse(request)
            // The response is handled on the main thread because the handlers touch the view.
            MainThread.post { onFreezeResult(response) }
        }
    }

    fun onFreezeResult(response: ApiResponse) {
        val code = response.statusCode
        // Any status of 400 or above counts as failure, and the toggle is set back to the
        // controller's flag.
        if (code >= 400) {
            showError(response)
            updateCardStatus()
            sypi.getCachedView().startTimer()
            return
        }
        sypi.metricsTracker.event("freeze account", "successful freeze account", "alert").setValue(frozenLabel).send()
        // On success the status is fetched again rather than assumed, and the label follows the
        // fetched value.
        postStatusUpdate()
    }

    fun postStatusUpdate() {
        ShopperSdk.execute {
            val isFrozen = freezeState.fetchFrozenStatus()
            MainThread.post {
                updateCardStatus()
                sypi.getCachedView().startTimer()
                if (isFrozen) showFrozenLabel()
            }
        }
    }

    fun resetCardView() {
        // If another model, such as an OTP screen, is on top, it is popped first.
        if (sypi.getCachedView().currentModel != this) {
            sypi.getCachedView().goBack()
        }
        updateCardStatus()
        if (freezeState.frozen) showFrozenLabel()
    }

    fun refreshState() {
        updateCardStatus()
        if (freezeState.frozen) {
            showFrozenLabel()
        } else {
            showUnfrozenLabel()
        }
        sypi.getCachedView().startTimer()
    }

    fun onUnfreezeResult(response: ApiResponse) {
        if (response.statusCode >= 400) {
            updateCardStatus()
            showError(response)
            return
        }
        trackUnfreezeSuccess()
        // resetToggle calls fetchFrozenStatus, so it runs on a background task and posts
        // refreshState back to the main thread.
        ShopperSdk.execute { resetToggle(this@FreezeCardFeature) }
    }

    fun trackUnfreezeSuccess() {
        sypi.metricsTracker.event("unfreeze account", "successful unfreeze account", "alert").setValue(unfrozenLabel).send()
    }

    fun showFreezeConfirmation() {
        d_2.k(sypi, "freeze account alert")
        val ss = sypi.configManager
        val dialog = FreezeConfirmDialog(
            ss,
            ss.getContent("freezeUnfreezeCard", "freezeAccountConfirmationConfirm").value,
            ss.getContent("freezeUnfreezeCard", "freezeAccountConfirmationCancel").value,
            this
        )
        DialogUtils.postDialogProvider(dialog)
    }

    fun resetSession() {
        sypi.getCachedView().resetTimer()
        ShopperSdk.execute {
            val response = ApiResponse.parse(CreditCardRequests.unfreezeRequest())
            MainThread.post { onUnfreezeResult(response) }
        }
    }

    fun createOtpCallback(): OtpCallbacks = object : OtpCallbacks {
        override fun getScreenName(): String = ""

        override fun isHandledByHost(response: ApiResponse): Boolean = false

        override fun getTitle2(): String = ""

        override fun onOptionsReady(info: OtpPhoneAndDeliveryMethods?, isFallback: Boolean) {
            // Passing the callbacks object lets the passcode screen report dismissal and errors
            // back here.
            val passcodePresenter = PasscodePresenter(this, sypi, info, isFallback, OtpFlow.UNFREEZE_ACCOUNT)
            sypi.getCachedView().navigateToModel(passcodePresenter)
        }

        override fun onDismiss() {
            resetCardView()
        }

        override fun onRequestError(error: ApiResponse) {
            resetSession()
            // Pops the account section back to the screen tagged with this feature's title.
            sypi.getCachedView().navigateTo(OperationList.OperationListBuilder().popToTag(PluginSection.ACCOUNT, this@FreezeCardFeature.title).build())
        }

        override fun onDeliveryOptions(info: OtpPhoneAndDeliveryMethods?) {
            sypi.getCachedView().navigateToModel(DeliveryMethodPresenter(this, sypi, info, OtpFlow.UNFREEZE_ACCOUNT))
        }

    }

    fun showError(response: ApiResponse) {
        DialogUtils.showDefaultApiError(response)
    }

    fun isEnabled(): Boolean = true

    companion object {
        /**
         * Called by the confirm button of FreezeConfirmDialog; it is the route to the private
         * freezeCard.
         */
        fun resetToggleOnError(feature: FreezeCardFeature) {
            feature.freezeCard()
        }

        fun resetToggle(feature: FreezeCardFeature) {
            feature.freezeState.fetchFrozenStatus()
            MainThread.post { feature.refreshState() }
        }
    }
}
