/*
 * Adapts a sign-in response callback to one of two owners chosen by kind: kind 0 passes the
 * response to a SignInController, and any other kind passes it to a LoginPresenter's login prompt.
 * Both interfaces lead to the same handle method, so route and handle behave alike.
 */
package com.obrito.plugin;

public final class ResultDispatcher implements SignInController.SignInRouter, SignInController.ResponseHandler {
    public final int kind;
    public final Object owner;

    public ResultDispatcher(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // com.obrito.plugin.SignInController.SignInRouter
    public final void route(ApiResponse response) {
        handle(response);
    }

    @Override // com.obrito.plugin.SignInController.ResponseHandler
    public final void handle(ApiResponse response) {
        switch (this.kind) {
            case 0:
                ((SignInController) this.owner).handleResponse(response);
                return;
            default:
                LoginPresenter.invokeLoginPrompt((LoginPresenter) this.owner, response);
                return;
        }
    }
}
