package com.norratix.earbuds.hearclarity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.norratix.earbuds.hearclarity.events.ApplicationStopEvent
import org.greenrobot.eventbus.EventBus

/**
 * Observes the whole process (ProcessLifecycleOwner): when the app's last activity stops, that is
 * when the app goes to the background, it posts ApplicationStopEvent.
 */
class MyLifeCycleObserver : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_STOP) {
            EventBus.getDefault().post(ApplicationStopEvent())
        }
    }
}
