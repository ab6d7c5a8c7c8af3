/*
 * Declares TravelMyTeamAdapter with no fields or methods, so it has no behaviour.
 */
package com.zennora.wifidemo.adapter;

public class TravelMyTeamAdapter {
}
