/*
 * A base holder for four wallet panels under one root view: add to wallet, available in wallet,
 * activate and update. showState maps a WalletCardStatus to a panel, and each show method hides
 * every panel before making its own visible, so at most one is shown. Subclasses supply bindTo for
 * styling, and the click setters attach listeners to buttons inside the add, update and activate
 * panels. A missing panel or button is skipped rather than failing.
 */
package com.obrito.plugin;

import android.view.View;

public abstract class WalletStateView {

  public View rootView;
  public View addToWalletView;
  public View availableInWalletView;
  public View activateWalletView;
  public View updateWalletView;

  /**
   * The root must not be null. Panels absent from the layout stay null, and the helpers below
   * tolerate that.
   */
  public WalletStateView(View rootView) {
    this.rootView = rootView;
    addToWalletView = rootView.findViewById(R.id.addToWallet);
    availableInWalletView = rootView.findViewById(R.id.availableInWallet);
    activateWalletView = rootView.findViewById(R.id.activateWallet);
    updateWalletView = rootView.findViewById(R.id.updateWallet);
  }

  public abstract void bindTo(ConfigManager config);
  
  public void setVisibility(int visibility) {
    rootView.setVisibility(visibility);
  }

  public void showActivateWallet() {
    hideAllViews();
    setViewVisibility(activateWalletView, View.VISIBLE);
    WalletCardStatus status = WalletCardStatus.READY_FOR_PROVISION;
  }

  public void showAddToWallet() {
    hideAllViews();
    setViewVisibility(addToWalletView, View.VISIBLE);
    WalletCardStatus status = WalletCardStatus.READY_FOR_PROVISION;
  }

  public void showInWallet() {
    hideAllViews();
    setViewVisibility(availableInWalletView, View.VISIBLE);
    WalletCardStatus status = WalletCardStatus.READY_FOR_PROVISION;
  }

  public void showUpdateWallet() {
    hideAllViews();
    setViewVisibility(updateWalletView, View.VISIBLE);
    WalletCardStatus status = WalletCardStatus.READY_FOR_PROVISION;
  }

  /**
   * Statuses other than the four listed leave the panels unchanged. A null state throws, because
   * switching on an enum dereferences it.
   */
  public void showState(WalletCardStatus state) {
    switch (state) {
      case READY_FOR_PROVISION:
        showAddToWallet();
        break;
      case IN_WALLET:
        showInWallet();
        break;
      case NEEDS_ACTIVATION_S:
        showActivateWallet();
        break;
      case NEEDS_UPDATE_S:
        showUpdateWallet();
        break;
      default:
        break;
    }
  }

  public void setAddClickListener(View.OnClickListener listener) {
    setViewClickListener(addToWalletView, R.id.addButton, listener);
  }

  public void setUpdateClickListener(View.OnClickListener listener) {
    // Update and activate both use the setupButton id, and each search is confined to its own
    // panel, so the two buttons stay distinct.
    setViewClickListener(updateWalletView, R.id.setupButton, listener);
  }

  public void setActivateClickListener(View.OnClickListener listener) {
    setViewClickListener(activateWalletView, R.id.setupButton, listener);
  }

  public void hideAllViews() {
    setViewVisibility(addToWalletView, View.GONE);
    setViewVisibility(availableInWalletView, View.GONE);
    setViewVisibility(activateWalletView, View.GONE);
    setViewVisibility(updateWalletView, View.GONE);

  }

  public void setViewVisibility(View view, int visibility) {
    if (view != null) {
      view.setVisibility(visibility);
    }
  }

  /**
   * Searches only within the given panel, so a button with the same id elsewhere in the root is
   * not picked up.
   */
  public void setViewClickListener(View view, int id, View.OnClickListener listener) {
    if (view == null) return;
    View btn = view.findViewById(id);
    if (btn != null) {
      btn.setOnClickListener(listener);
    }
  }
}
