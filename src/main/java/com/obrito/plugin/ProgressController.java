/*
 * Drives a full-screen progress overlay from a shared ReferenceCounter. setMessage and onPause
 * increment the count and post a show, scheduleUpdate decrements and posts a hide only when the
 * count reaches zero, and scheduleHide resets the count and hides. View changes are posted through
 * MainThread, guarded by synchronized on this controller, and applied only while
 * config.isActive(). resetView cancels pending posts and hides at once.
 */
package com.obrito.plugin;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressController {

  public final PluginViewController config;
  /**
   * The counter may be shared with other code, and the runnables read it at run time rather than
   * when they are posted.
   */
  public final ReferenceCounter state;
  public final ViewGroup container;
  public final ProgressBar progressBar;
  public final TextView labelView;

  /**
   * Clears the count and hides the overlay however many callers are still counted.
   */
  public final Runnable dismissRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ProgressController.this) {
        state.reset();
        if (config.isActive()) {
          container.setVisibility(View.GONE);
        }
      }
    }
  };
  /**
   * Checks the count again when it runs, so an increment made between posting and running keeps
   * the overlay shown.
   */
  public final Runnable updateVisibilityRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ProgressController.this) {
        if (state.isPositive()) {
          return;
        }
        if (config.isActive()) {
          labelView.setVisibility(View.INVISIBLE);
          container.setVisibility(View.GONE);
        }
      }
    }
  };
  /**
   * Shows nothing if the count has already dropped to zero by the time it runs.
   */
  public final Runnable showRunnable = new Runnable() {
    @Override
    public void run() {
      synchronized (ProgressController.this) {
        if (!state.isPositive()) {
          return;
        }
        if (config.isActive()) {
          container.setVisibility(View.VISIBLE);
          ExternalLinks.hideKeyboard();
        }
      }
    }
  };

  public ProgressController(View root, PluginViewController config, ReferenceCounter state) {
    // Created but never stored or run.
    new Runnable() {
      @Override
      public void run() {
        synchronized (ProgressController.this) {
          if (config.isActive()) {
            synchronized (ProgressController.this) {
              container.setVisibility(View.VISIBLE);
              ExternalLinks.hideKeyboard();
            }
          }
        }
      }
    };
    this.config = config;
    this.state = state;
    // With no root view, all three view fields stay null.
    if (root == null) {
      container = null;
      progressBar = null;
      labelView = null;
      return;
    }
    labelView = root.findViewById(R.id.tvProgressLabel);
    container = root.findViewById(R.id.sypi_fragment_progress);
    progressBar = root.findViewById(R.id.progressBar);
    // Returning true consumes every touch, so the visible overlay blocks interaction with the
    // screen underneath.
    container.setOnTouchListener(new View.OnTouchListener() {
      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });
  }
  
  /**
   * Posts a refresh so that the overlay visibility matches the current count again.
   */
  public void onResume() {
    MainThread.post(new Runnable() {
      @Override
      public void run() {
        refreshVisibility();
      }
    });
  }

  public void onPause() {
    state.increment();
    MainThread.post(showRunnable);
  }

  public void scheduleHide() {
    MainThread.post(dismissRunnable);
  }

  public void scheduleUpdate() {
    // Only the decrement that lands exactly on zero posts the hide. For example, after two
    // setMessage calls the count goes 2 to 1 with no post, then 1 to 0 with a post.
    if (state.decrement() == 0) {
      MainThread.post(updateVisibilityRunnable);
    }
  }

  public void resetView() {
    // Pending posts are cancelled first so that a queued show cannot reappear after the count is
    // cleared and the views are hidden.
    MainThread.cancelAll();
    state.clear();
    synchronized (this) {
      if (container != null) {
        container.setVisibility(View.GONE);
        labelView.setVisibility(View.INVISIBLE);
      }
    }
  }

  public static void refreshVisibilityOf(ProgressController controller) {
    controller.refreshVisibility();
  }

  private void refreshVisibility() {
    synchronized (this) {
      if (!config.isActive()) {
        return;
      }
      boolean show = state.isPositive();
      container.setVisibility(show ? View.VISIBLE : View.GONE);
      if (show) {
        ExternalLinks.hideKeyboard();
      }
    }
  }
  
  private void showMessage(String message) {
    synchronized (this) {
      if (!state.isPositive()) {
        return;
      }
      if (config.isActive()) {
        labelView.setText(message);
        labelView.setVisibility(View.VISIBLE);
        container.setVisibility(View.VISIBLE);
        ExternalLinks.hideKeyboard();
      }
    }
  }

  public void setMessage(String message) {
    final String label = Logger.tagOrDefault(message, "");
    // The increment comes before posting, so showMessage finds a positive count unless the count
    // is reset or decremented in the meantime.
    state.increment();
    MainThread.post(new Runnable() {
      @Override
      public void run() {
        showMessage(label);
      }
    });
  }

  public synchronized void bindTo(ConfigManager config) {
    config.getStyles().applyBackgroundColor(container, "surface");
    config.getStyles().tintProgressBarPrimary(progressBar);
    config.getStyles().applySurfaceBackground(labelView);
  }
}
