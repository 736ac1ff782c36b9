// Stand-in for SAILS's floor-switch step of a route: the project only receives it.
package com.sails.engine;

public class SwitchFloorInfo {
}
