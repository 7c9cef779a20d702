/*
 * Declares an empty public class with no fields or methods.
 */
package com.solmetor.sample;

public class DisplayImageOptionsFactory {

}
