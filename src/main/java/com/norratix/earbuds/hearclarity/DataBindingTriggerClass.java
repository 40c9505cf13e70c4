/*
 * Declares an empty public class with no fields, methods or behaviour.
 */
package com.norratix.earbuds.hearclarity;

public class DataBindingTriggerClass {
}
