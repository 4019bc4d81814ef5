package com.zalbeto.android.core.services

/** Callbacks to the host app; none are registered by this app. */
class ZalbetoCallbacksService
