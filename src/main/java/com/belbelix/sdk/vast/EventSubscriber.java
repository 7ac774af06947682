package com.belbelix.sdk.vast;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.os.Bundle;

/**
 * Receives the events of the topics it subscribed to with EventManager.
 */
public interface EventSubscriber {

    void onReceive(@NonNull Context context, @NonNull String name, @Nullable Bundle extras);
}
