package com.norratix.earbuds.bluetoothlibrary.event;

/**
 * Posted when the list of found devices has been filtered.
 */
public class SearchListFilteredEvent {
    public SearchListFilteredEvent() {
    }
}
