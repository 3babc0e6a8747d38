/*
 * Declares an empty public class in the network package, with no fields or methods.
 */
package com.oblanix.tasker.network;

public class ServerApi {
}
