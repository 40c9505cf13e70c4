package com.norratix.earbuds.hearclarity.events;

/**
 * Posted by MyLifeCycleObserver when the whole app goes to the background. Carries no data.
 */
public class ApplicationStopEvent {
}
