package com.norratix.earbuds.hearclarity.tuning;

/**
 * A settings panel of TuningActivity bound to the earbuds: open reads the device state into its
 * views, close ends the panel's use, destroy releases it (e.g. its EventBus registration).
 */
public interface IOperatorOpenClose
{
    void open();

    void close();

    void destroy();
}
