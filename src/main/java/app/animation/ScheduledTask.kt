/*
 * Runnable that stores a target and an integer kind and, when run, picks one action by kind,
 * casting the target to the type that action needs. The kind and the target must agree, because a
 * mismatched pair fails with ClassCastException inside run. Kinds 0 to 11 each have a branch, and
 * any other value, negative ones included, falls to the last branch.
 */
package app.animation

import android.os.Build
import anim.AnimationView
import com.facebook.login.DeviceAuthDialog
import com.google.firebase.perf.metrics.AppStartTrace
import com.obrito.plugin.f1_2
import com.obrito.plugin.o7_2
import com.obrito.plugin.p5_2
import com.obrito.plugin.s5_2
import consentdata.ConsentCategory
import consentui.ConsentController
import fullscreen.ActivityHolder
import metrics.PerfMetric
import metrics.Priority
import java.util.Arrays
import gesture.PickerController
import app.telemetry.UbaSessionManager
import viewcompat.ViewCompat
import viewcompat.WindowCompatApi30
import viewcompat.WindowCompatLegacy

internal class ScheduledTask(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as AnimationView
                // Does nothing when the view is detached; otherwise it records the play option,
                // drops the drawable's queued tasks and cancels its animator before rewinding to
                // progress zero.
                if (ViewCompat.AttachApi.isAttachedToWindow(view)) {
                    view.userActions.add(AnimationView.UserAction.PLAY_OPTION)
                    val drawable = view.animationDrawable
                    drawable.pendingTasks.clear()
                    drawable.animator.cancel()
                    if (!drawable.isVisible) {
                        drawable.visibleAction = 1
                    }
                    view.setProgress(0f)
                }
            }
            1 -> {
                DeviceAuthDialog.g(target as DeviceAuthDialog)
            }
            2 -> {
                val trace = target as AppStartTrace
                // Passes the built metric at FOREGROUND_BACKGROUND priority, as SwitchRunnable
                // kind 3 does.
                trace.b.c(trace.e.build() as PerfMetric, Priority.FOREGROUND_BACKGROUND)
            }
            3 -> {
                val controller = target as ConsentController
                val listener = controller.listener
                if (listener != null) {
                    // Passes every ConsentCategory value to the listener; the controller is then
                    // dismissed even when no listener is set.
                    listener.onCategoriesSelected(Arrays.asList(*ConsentCategory.values()))
                }
                controller.dismiss()
            }
            4 -> {
                (target as PickerController).reset()
            }
            5 -> {
                // Lets content draw behind the system bars, using the API 30 helper on newer
                // platforms and the legacy one below, then installs an insets listener on the
                // content view; SwitchRunnable kind 5 undoes these settings.
                val holder = target as ActivityHolder
                val view = holder.contentView()
                val window = holder.contextRef.get().getCurrentActivity().window
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowCompatApi30.setDecorFitsSystemWindows(window, false)
                } else {
                    WindowCompatLegacy.setDecorFitsSystemWindows(window, false)
                }
                val listener = com.facebook.gamingservices.d_2(view, 7)
                ViewCompat.InsetsApi.setOnApplyWindowInsetsListener(view, listener)
            }
            6 -> {
                (target as f1_2).a()
            }
            7 -> {
                com.obrito.plugin.i_2.a(target as com.obrito.plugin.i_2)
            }
            8 -> {
                o7_2.d(target as o7_2)
            }
            9 -> {
                p5_2.b(target as p5_2)
            }
            10 -> {
                (target as com.obrito.plugin.s0_2).a()
            }
            11 -> {
                s5_2.h(target as s5_2)
            }
            else -> {
                (target as UbaSessionManager).refreshSession()
            }
        }
    }
}
