// Stand-in for SAILS's map marker manager: the project only holds it.
package com.sails.engine;

public class MarkerManager {
}
