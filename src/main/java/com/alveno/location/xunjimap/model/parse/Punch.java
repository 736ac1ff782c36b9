/*
 * Parse model for Punch rows, registered in XJLocationSDK.init, with no accessors.
 */
package com.alveno.location.xunjimap.model.parse;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Punch")
public class Punch extends ParseObject {
}
