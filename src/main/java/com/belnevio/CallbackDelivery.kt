package com.belnevio

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The facades hand each outcome to the caller on the dispatcher the call names (the main one by
 * default), whichever thread the work ended on.
 */
private val deliveryScope = CoroutineScope(SupervisorJob())

internal fun <T> InMobileCallback<T>.deliveredOn(dispatcher: CoroutineDispatcher) =
    InMobileCallback<T> { data, error -> deliveryScope.launch(dispatcher) { onComplete(data, error) } }

internal fun InMobileByteArrayCallback.deliveredOn(dispatcher: CoroutineDispatcher) =
    InMobileByteArrayCallback { data, error -> deliveryScope.launch(dispatcher) { onComplete(data, error) } }

internal fun InMobileStringObjectMapCallback.deliveredOn(dispatcher: CoroutineDispatcher) =
    InMobileStringObjectMapCallback { data, error -> deliveryScope.launch(dispatcher) { onComplete(data, error) } }

internal fun InMobileRootLogCallback.deliveredOn(dispatcher: CoroutineDispatcher) =
    InMobileRootLogCallback { log, error -> deliveryScope.launch(dispatcher) { onComplete(log, error) } }

internal fun InMobileMalwareLogCallback.deliveredOn(dispatcher: CoroutineDispatcher) =
    InMobileMalwareLogCallback { log, error -> deliveryScope.launch(dispatcher) { onComplete(log, error) } }
