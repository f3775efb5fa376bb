/*
 * Runnable of the same shape as ScheduledTask: a target and an integer kind select one action at
 * run time, with the target cast to that action's type. Kinds 0 to 11 have branches, and every
 * other value reaches the last one. Some kinds pair with ScheduledTask's: kind 0 pauses a view
 * that one rewinds, and kind 5 restores the window settings that one changes.
 */
package app.animation

import android.os.Build
import android.view.View
import android.widget.FrameLayout
import anim.AnimationView
import com.facebook.R
import com.facebook.appevents.codeless.CodelessManager
import com.facebook.internal.FacebookWebFallbackDialog
import com.google.firebase.perf.metrics.AppStartTrace
import com.obrito.plugin.ic_2
import com.obrito.plugin.l9_2
import com.obrito.plugin.o0_2
import com.obrito.plugin.p5_2
import com.obrito.plugin.s5_2
import com.obrito.plugin.u6_2
import com.obrito.plugin.wc_2
import com.obrito.plugin.xa_2
import fullscreen.ActivityHolder
import metrics.PerfMetric
import metrics.Priority
import picker.DefaultPickerController
import java.util.ArrayList
import viewcompat.ViewCompat
import viewcompat.WindowCompatApi30
import viewcompat.WindowCompatLegacy

internal class SwitchRunnable(
    private val target: Any,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val view = target as AnimationView
                // Only an attached view is touched, and playOnAttach is cleared before the
                // drawable is paused.
                if (ViewCompat.AttachApi.isAttachedToWindow(view)) {
                    view.playOnAttach = false
                    view.animationDrawable.pauseAnimation()
                }
            }
            1 -> {
                CodelessManager.a(target as String)
            }
            2 -> {
                FacebookWebFallbackDialog.d(target as FacebookWebFallbackDialog)
            }
            3 -> {
                val trace = target as AppStartTrace
                // Builds metric _as covering h to k, with three subtraces over the consecutive
                // spans h to i, i to j and j to k, each starting at the wallTime of its first
                // point. The spans abut, so their durations add up to the parent's: elapsed times
                // of 100, 250, 400 and 600 give 500 overall and 150, 150 and 200 for the
                // subtraces.
                val metric = PerfMetric.newBuilder()
                metric.setName("_as")
                metric.setStartTime(trace.h.wallTime)
                metric.setDuration(trace.k.elapsedTime - trace.h.elapsedTime)
                // A capacity of 3 matches the three subtraces added below.
                val subtraces = ArrayList<PerfMetric>(3)
                val uiMetric = PerfMetric.newBuilder()
                uiMetric.setName("_astui")
                uiMetric.setStartTime(trace.h.wallTime)
                uiMetric.setDuration(trace.i.elapsedTime - trace.h.elapsedTime)
                subtraces.add(uiMetric.build() as PerfMetric)
                val firstDrawMetric = PerfMetric.newBuilder()
                firstDrawMetric.setName("_astfd")
                firstDrawMetric.setStartTime(trace.i.wallTime)
                firstDrawMetric.setDuration(trace.j.elapsedTime - trace.i.elapsedTime)
                subtraces.add(firstDrawMetric.build() as PerfMetric)
                val initMetric = PerfMetric.newBuilder()
                initMetric.setName("_asti")
                initMetric.setStartTime(trace.j.wallTime)
                initMetric.setDuration(trace.k.elapsedTime - trace.j.elapsedTime)
                subtraces.add(initMetric.build() as PerfMetric)
                // Subtraces and session are written straight into metric.instance, each after its
                // own ensureMutable call, so keep that pairing for any further direct write.
                metric.ensureMutable()
                PerfMetric.addSubtraces(metric.instance, subtraces)
                val session = trace.n.build()
                metric.ensureMutable()
                PerfMetric.addSession(metric.instance, session)
                trace.b.c(metric.build(), Priority.FOREGROUND_BACKGROUND)
            }
            4 -> {
                (target as DefaultPickerController).refresh()
            }
            5 -> {
                val holder = target as ActivityHolder
                // Lets the decor fit system windows again, choosing the helper by platform level
                // as ScheduledTask kind 5 does.
                val window = holder.contextRef.get().getCurrentActivity().window
                if (Build.VERSION.SDK_INT >= 30) {
                    WindowCompatApi30.setDecorFitsSystemWindows(window, true)
                } else {
                    WindowCompatLegacy.setDecorFitsSystemWindows(window, true)
                }
                val view = holder.contentView()
                // Both the insets listener and the insets callback are cleared on the content
                // view.
                ViewCompat.InsetsApi.setOnApplyWindowInsetsListener(view, null)
                ViewCompat.setInsetsCallback(holder.contentView(), null)
                // Needs a view with id action_bar_root in the content view's tree; that view gets
                // MATCH_PARENT (-1) in both dimensions and zero margins.
                val actionBarRoot = holder.contentView().rootView.findViewById<View>(R.id.action_bar_root)
                val params = FrameLayout.LayoutParams(-1, -1)
                params.setMargins(0, 0, 0, 0)
                actionBarRoot.layoutParams = params
            }
            6 -> {
                l9_2.a(target as l9_2)
            }
            7 -> {
                o0_2.h(target as ic_2)
            }
            8 -> {
                p5_2.c(target as p5_2)
            }
            9 -> {
                (target as s5_2).f()
            }
            10 -> {
                u6_2.i(target as u6_2)
            }
            11 -> {
                wc_2.d(target as wc_2)
            }
            else -> {
                xa_2.a(target as xa_2)
            }
        }
    }
}
